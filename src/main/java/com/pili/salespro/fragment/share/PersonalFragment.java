/*
 * Shows the personal product page, which always lands in its empty state. The row list is created
 * empty in initView, so the list is hidden and no_data is shown. The add_product button only shows
 * a short notice toast.
 */
package com.pili.salespro.fragment.share;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pili.salespro.R;
import com.pili.salespro.adapter.PersonalAdapter;
import com.pili.salespro.fragment.PageStyleFragment;
import com.pili.uiarch.widget.AlphaButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonalFragment extends PageStyleFragment {
    private PersonalAdapter adapter;
    private RecyclerView recycler;
    private List<JSONObject>datas;
    private RelativeLayout no_data;
    private AlphaButton add_product;

    public PersonalFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // Inflating with this as the root attaches the layout's views to this page, so the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_personal,this);
        recycler= (RecyclerView) findViewById(R.id.recycler);
        no_data= (RelativeLayout) findViewById(R.id.no_data);
        add_product= (AlphaButton) findViewById(R.id.add_product);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        datas=new ArrayList<>();
        // datas was created empty just above, so this check is false and the else branch runs
        // every time. As a result, the adapter is never created here.
        if (datas.size()>0){
        adapter=new PersonalAdapter(getContext(),datas);
        recycler.setAdapter(adapter);
        }else{
            recycler.setVisibility(GONE);
            no_data.setVisibility(VISIBLE);
        }
        add_product.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(),"暂未开放",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public String Title() {
        // This page supplies no title and returns null.
        return null;
    }

    @Override
    public void initData() {

    }
}
