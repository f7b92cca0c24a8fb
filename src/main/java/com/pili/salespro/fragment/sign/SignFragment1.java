/*
 * Shows check-in day cells in a five-column grid inside a page view. Data arrives only through
 * setData, because initData does nothing.
 */
package com.pili.salespro.fragment.sign;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.pili.salespro.R;
import com.pili.salespro.adapter.SignAdapter;
import com.pili.salespro.fragment.PageStyleFragment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * First page of the check-in days (days 1 to 5), five cells in a row.
 */
public class SignFragment1 extends PageStyleFragment {

    private SignAdapter adapter;

    public SignFragment1(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_sign, this);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 5));
        // Starts with an empty list so the grid is valid before setData is called.
        adapter = new SignAdapter(getContext(), new ArrayList<JSONObject>());
        recycler.setAdapter(adapter);
    }

    @Override
    public void initData() {
    }

    public void setData(List<JSONObject> datas) {
        // adapter is created in initView, so this must not run before it.
        adapter.setSignAdapter(datas);
    }

    @Override
    public String Title() {
        return null;
    }
}
