package com.pili.salespro.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pili.salespro.R;
import com.pili.salespro.adapter.EnterPieceAdapter;
import com.pili.uiarch.widget.AlphaButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssessCreditInfoActivity extends LcsActivity {
    private RecyclerView recycler;
    private List<JSONObject> datas = new ArrayList<>();
    private EnterPieceAdapter adapter;
    private AlphaButton btn_perfect;
    /**
     * Set in main to the most recently created instance so other screens can reach it; cleared
     * when that instance finishes.
     */
    public static AssessCreditInfoActivity getActivity;
    /**
     * Assessment id taken from data.id. optInt gives 0 when the key is absent, and the button
     * sends that 0 as well.
     */
    private int id;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_credit_info;
    }

    @Override
    protected void main() {
        super.main();
        getActivity = this;
        setTitle(getResources().getString(R.string.credit_loan_scheme));
        initView();
        initData();
    }

    private void initView() {
        recycler = (RecyclerView) findViewById(R.id.recycler);
        btn_perfect = (AlphaButton) findViewById(R.id.btn_perfect);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EnterPieceAdapter(this, datas);
        recycler.setAdapter(adapter);
        setStatusBar(true, true);
        btn_perfect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AssessCreditInfoActivity.this, CustomerPerfectActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });

        adapter.setOnClickListener(new EnterPieceAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(List<JSONObject> data, int position) {
                Intent intent = new Intent(AssessCreditInfoActivity.this, EnterProductActivity.class);
                // optInt falls back to 0 when a product row has no id.
                intent.putExtra("id", data.get(position).optInt("id"));
                startActivity(intent);
            }
        });
    }

    private void initData() {
        try {
            // Parsing failures are only logged, which leaves the list empty and the screen open.
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("data"));
            id = jsonObject.getJSONObject("data").optInt("id");
            JSONArray array = jsonObject.getJSONObject("data").getJSONArray("productList");
            datas.clear();
            for (int a = 0; a < array.length(); a++) {
                datas.add(array.getJSONObject(a));
            }
            // With an empty list, the no-data screen replaces this one, so pressing back there
            // does not return here.
            if (datas.size() > 0) {
                adapter.setEnterPieceAdapter(datas);
            } else {
                startActivity(new Intent(this, AssessNoDataActivity.class));
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A finished screen lets go of the static reference. One the system destroys under a
        // later screen stays set, so that screen can still finish its place in the back stack.
        if (isFinishing() && getActivity == this) {
            getActivity = null;
        }
    }
}
