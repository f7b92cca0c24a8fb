/*
 * Builds an add-product page of multi-level conditions shown in one vertical list. initView
 * inflates the layout and wires a shared datas list to the adapter. initData fills that list with
 * two hard-coded sections and passes it on. This class attaches no click listener, so any handling
 * of selections happens in the adapter.
 */
package com.pili.salespro.fragment.addproduct;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.pili.salespro.R;
import com.pili.salespro.adapter.AddProductMultAdapter;
import com.pili.salespro.fragment.PageStyleFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddProductMultFragment extends PageStyleFragment{

    private RecyclerView recycler;
    private AddProductMultAdapter adapter;
    /**
     * Each entry has a "title" and a "list". Items in that list carry a "tips" text and a numeric
     * "type", and an item may nest a further "list" of sub-items.
     */
    private List<JSONObject> datas;

    public AddProductMultFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_add_mult, this);

        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        datas = new ArrayList<>();
        adapter = new AddProductMultAdapter(getContext(),datas);
        recycler.setAdapter(adapter);
    }

    @Override
    public void initData() {
        try {
            JSONObject object1=new JSONObject();
            object1.put("title","信用情况");
            JSONArray array1=new JSONArray();
            // The first section has four flat choices, all with type 0 and none with a nested
            // list.
            array1.put(0,new JSONObject().put("tips","信用良好，无逾期").put("type",0));
            array1.put(1,new JSONObject().put("tips","1年内逾期少于3次且少于90天").put("type",0));
            array1.put(2,new JSONObject().put("tips","无信用卡或贷款").put("type",0));
            array1.put(3,new JSONObject().put("tips","1年内逾期超过3次或超过90天").put("type",0));
            object1.put("list",array1);
            datas.add(object1);

            JSONObject object2=new JSONObject();
            object2.put("title","职业身份");
            JSONArray array2=new JSONArray();
            // Every item in the second section has type 1. The first two nest sub-items: those
            // with tipType 0 carry a "unit" string, and the one with tipType 1 carries its own
            // three-option list. The third item has type 1 but no nested list, so the adapter has
            // to handle a type-1 item without "list".
            array2.put(0,new JSONObject().put("tips","上班族").put("type",1).put("list",new JSONArray()
                    .put(0,new JSONObject().put("tips","银行卡发放工资不低于/月").put("unit","元").put("tipType",0))
                    .put(1,new JSONObject().put("tips","现金收入不低于/月").put("unit","元").put("tipType",0))
            ));
            array2.put(1,new JSONObject().put("tips","个体户").put("type",1).put("list",new JSONArray()
                    .put(0,new JSONObject().put("tips","经营注册地").put("tipType",1).put("list",new JSONArray()
                            .put(0,new JSONObject().put("tips","未注册营业执照"))
                            .put(1,new JSONObject().put("tips","本地"))
                            .put(2,new JSONObject().put("tips","外地"))
                    ))
                    .put(1,new JSONObject().put("tips","总经营流水不低于/月").put("unit","万元").put("tipType",0))
            ));
            array2.put(2,new JSONObject().put("tips","企业主").put("type",1));
            object2.put("list",array2);
            datas.add(object2);

            // Passes the same two-entry list the adapter was built with. Any exception above is
            // only logged, so a failure leaves the list partly filled.
            adapter.setAddProductMultAdapter(datas);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String Title() {
        return null;
    }
}
