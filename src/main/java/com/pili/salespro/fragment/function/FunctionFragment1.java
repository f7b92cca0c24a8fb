/*
 * Shows a four-column grid of function tiles and routes taps on them. The tiles arrive through
 * initTools, which copies a JSON array into the list the adapter was built with, so initView must
 * run first because it creates both that list and the adapter. A tap first checks for a stored
 * user token and sends a user without one to LoginActivity; otherwise the tile's integer "url"
 * field picks the screen to open.
 */
package com.pili.salespro.fragment.function;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.pili.salespro.R;
import com.pili.salespro.activity.EnterPieceActivity;
import com.pili.salespro.activity.HouseAssessActivity;
import com.pili.salespro.activity.LoginActivity;
import com.pili.salespro.adapter.MainFunctionAdapter;
import com.pili.salespro.fragment.PageStyleFragment;
import com.pili.salespro.util.DensityUtils;
import com.pili.uiarch.decorator.GridSpacingItemDecoration;
import com.pili.uiarch.utils.SharedPrefrenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunctionFragment1 extends PageStyleFragment {

    private RecyclerView recycler;
    private List<JSONObject> datas;
    private GridSpacingItemDecoration mGridItemDivider;
    private MainFunctionAdapter adapter;

    public FunctionFragment1(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // The two-argument inflate attaches the layout to this view itself, so the findViewById
        // calls below search it.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_function1, this);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        datas = new ArrayList<>();
        recycler.setLayoutManager(new GridLayoutManager(getContext(),4));
        // The span count of 4 matches the layout manager's column count, and 25dp is converted to
        // pixels for the spacing.
        mGridItemDivider = new GridSpacingItemDecoration(4, DensityUtils.dip2px(getContext(), 25), true);
        recycler.addItemDecoration(mGridItemDivider);
        adapter = new MainFunctionAdapter(getContext(),datas);
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new MainFunctionAdapter.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> jsonObjects, int postion) {
                // A missing token reads back as the empty default, which is treated as logged out.
                if (SharedPrefrenceUtil.getString(getContext(),"user_token","").equals("")){
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    intent.putExtra("type","login");
                    getContext().startActivity(intent);
                }else {
                    // optInt yields 0 for a missing or non-numeric field, so a tile without "url"
                    // opens HouseAssessActivity, while values other than 0 and 1 do nothing.
                    if (jsonObjects.get(postion).optInt("url") == 0){
                        Intent intent = new Intent(getContext(), HouseAssessActivity.class);
                        // The tile's id is passed as "tid"; a missing id also becomes 0.
                        intent.putExtra("tid",jsonObjects.get(postion).optInt("id"));
                        getContext().startActivity(intent);
                    }else if (jsonObjects.get(postion).optInt("url") == 1){
                        Intent intent = new Intent(getContext(), EnterPieceActivity.class);
                        getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    public void initTools(JSONArray jsonArray){
        try {
            // Clearing first makes each call replace the tiles; if an element is not a JSON
            // object, the exception leaves only the items copied before it and skips the adapter
            // update.
            datas.clear();
            for (int i=0;i<jsonArray.length();i++){
                datas.add(jsonArray.getJSONObject(i));
            }
            adapter.setMainFunctionAdapter(datas);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String Title() {
        return null;
    }

}
