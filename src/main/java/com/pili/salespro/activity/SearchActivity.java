/*
 * Sets up a search screen with a search box, a clear button and two horizontal lists for history
 * and hot entries. initView gives each list its own LinearLayoutManager, but both lists share one
 * ItemDecoration and one SearchAdapter backed by datas, so they show the same items.
 */
package com.pili.salespro.activity;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pili.salespro.R;
import com.pili.salespro.adapter.SearchAdapter;
import com.pili.salespro.util.DensityUtils;
import com.pili.salespro.util.ItemDecoration;
import com.pili.uiarch.widget.AlphaTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchActivity extends LcsActivity {
    private RecyclerView recycler_history,recycler_hot;
    private AlphaTextView btn_clear;
    private AppCompatEditText edit_search;
    private SearchAdapter adapter;
    private ItemDecoration itemDecoration;
    /**
     * Starts empty. Both lists render from this single list through the shared adapter.
     */
    private List<JSONObject> datas = new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void main() {
        super.main();
        initView();
    }
    private void initView(){
        recycler_history = (RecyclerView) findViewById(R.id.recycler_history);
        recycler_hot = (RecyclerView) findViewById(R.id.recycler_hot);
        btn_clear = (AlphaTextView) findViewById(R.id.btn_clear);
        edit_search = (AppCompatEditText) findViewById(R.id.edit_search);
        // Each RecyclerView needs its own layout manager, because one manager cannot be attached
        // to two lists.
        recycler_history.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        recycler_hot.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        // The spacing given to ItemDecoration is whatever DensityUtils.dip2px returns for 6, and
        // the same instance is added to both lists.
        itemDecoration = new ItemDecoration(DensityUtils.dip2px(this,6));
        recycler_history.addItemDecoration(itemDecoration);
        recycler_hot.addItemDecoration(itemDecoration);
        adapter = new SearchAdapter(this,datas);
        recycler_history.setAdapter(adapter);
        recycler_hot.setAdapter(adapter);
    }
}
