/*
 * Shows a list screen backed by the shared `datas` list, which is bound to a `DeductionAdapter` on
 * a vertical `RecyclerView`. `main` sets up the views and then calls `initData`, and a
 * pull-to-refresh calls `initData` again. `initData` shows either the list or the `no_data` view,
 * depending on whether `datas` has any entries, and then ends the refresh animation.
 */
package com.pili.salespro.activity;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.pili.salespro.R;
import com.pili.salespro.adapter.DeductionAdapter;
import com.pili.salespro.custom.RefreshLayout;
import com.pili.uiarch.widget.AlphaButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 划扣列表
 */

public class DeductionActivity extends LcsActivity {

    private TextView right;
    private RefreshLayout refresh;
    private AppCompatEditText edit_search;
    private RecyclerView recycler;
    private RelativeLayout no_data;
    private AlphaButton add_friend;

    private DeductionAdapter adapter;
    /**
     * This one list instance is passed to the adapter in `initView` and handed over again in
     * `initData`, so the two always refer to the same entries.
     */
    private List<JSONObject> datas = new ArrayList<>();
    private KProgressHUD hud;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_deduction;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("划扣列表");
        initView();
        initData();
    }

    private void initView(){
        right = (TextView) findViewById(R.id.right);
        refresh = (RefreshLayout) findViewById(R.id.refresh);
        edit_search = (AppCompatEditText) findViewById(R.id.edit_search);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        no_data = (RelativeLayout) findViewById(R.id.no_data);
        add_friend = (AlphaButton) findViewById(R.id.add_friend);

        right.setText("划扣历史");
        right.setTextColor(getResources().getColor(R.color.text2));
        // The layout manager must be set before the adapter, or the `RecyclerView` cannot lay out
        // its rows.
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DeductionAdapter(this, datas);
        recycler.setAdapter(adapter);
        refresh.setScorllView(recycler);
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        setStatusBar( true, true);

        // Pull-to-refresh simply reruns `initData`. `onLoadMore` has an empty body, so paging past
        // the end changes nothing.
        refresh.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {

            }
        });

    }

    /**
     * Chooses the visible view by list size. With, say, 3 entries it rebinds the adapter and shows
     * the list. With 0 entries it hides the list and shows `no_data`.
     */
    private void initData(){
        if(datas.size()>0){
            adapter.setDeductionAdapter(datas);
            recycler.setVisibility(View.VISIBLE);
            no_data.setVisibility(View.GONE);
        }else {
            recycler.setVisibility(View.GONE);
            no_data.setVisibility(View.VISIBLE);
        }
        // Runs on both branches, so the refresh indicator stops whether or not there is data. The
        // first call from `main` passes through here as well.
        refresh.completeRefresh();
    }

}
