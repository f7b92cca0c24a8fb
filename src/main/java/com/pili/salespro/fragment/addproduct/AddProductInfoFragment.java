/*
 * Builds an add-product page with two four-column grids of selectable tips and a save button.
 * initView inflates the layout, gives both grids one shared spacing decoration, and gives each
 * grid its own list and adapter. initData fills the first list with five tips and the second with
 * three, then hands each list to its adapter. Pressing save only calls the inherited
 * onSaveClickListener, and only when it is set.
 */
package com.pili.salespro.fragment.addproduct;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.pili.salespro.R;
import com.pili.salespro.adapter.AddTipsAdapter;
import com.pili.salespro.fragment.PageStyleFragment;
import com.pili.salespro.util.DensityUtils;
import com.pili.uiarch.decorator.GridSpacingItemDecoration;
import com.pili.uiarch.widget.AlphaButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddProductInfoFragment extends PageStyleFragment{

    private RecyclerView recycler1,recycler2;
    private AddTipsAdapter adapter1,adapter2;
    private List<JSONObject> datas1;
    private List<JSONObject> datas2;
    private AlphaButton btn_save;
    /**
     * A single decoration instance is added to both RecyclerViews, so both grids get the same
     * spacing.
     */
    private GridSpacingItemDecoration mGridItemDivider;

    public AddProductInfoFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_add_info, this);
        btn_save = findViewById(R.id.btn_save);
        recycler1 = findViewById(R.id.recycler1);
        recycler2 = findViewById(R.id.recycler2);

        // Built with a span of 4 to match the two GridLayoutManagers below, and with 6 dp
        // converted to pixels by DensityUtils as the spacing.
        mGridItemDivider = new GridSpacingItemDecoration(4, DensityUtils.dip2px(getContext(), 6), true);
        recycler1.setLayoutManager(new GridLayoutManager(getContext(),4));
        recycler2.setLayoutManager(new GridLayoutManager(getContext(),4));

        recycler1.addItemDecoration(mGridItemDivider);
        recycler2.addItemDecoration(mGridItemDivider);

        datas1 = new ArrayList<>();
        datas2 = new ArrayList<>();

        adapter1 = new AddTipsAdapter(getContext(),datas1);
        adapter2 = new AddTipsAdapter(getContext(),datas2);

        recycler1.setAdapter(adapter1);
        // Nested scrolling is disabled on both grids, so neither grid dispatches nested scroll
        // events to a parent.
        recycler1.setNestedScrollingEnabled(false);
        recycler2.setAdapter(adapter2);
        recycler2.setNestedScrollingEnabled(false);

        // The save click passes no data. Whatever reacts to onSave has to get the selections some
        // other way.
        btn_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSaveClickListener!=null){
                    onSaveClickListener.onSave();
                }
            }
        });
    }

    @Override
    public void initData() {
        // Each item is an object holding only a "tips" key. With four columns, the five items of
        // the first grid take two rows (4 + 1) and the three items of the second grid fit in one
        // row.
        try {
            datas1.add(new JSONObject().put("tips","房屋抵押"));
            datas1.add(new JSONObject().put("tips","车辆抵押"));
            datas1.add(new JSONObject().put("tips","特殊抵押物"));
            datas1.add(new JSONObject().put("tips","纯信用"));
            datas1.add(new JSONObject().put("tips","担保贷"));

            datas2.add(new JSONObject().put("tips","出借服务"));
            datas2.add(new JSONObject().put("tips","担保服务"));
            datas2.add(new JSONObject().put("tips","中介服务"));

            // Each adapter gets back the same list it was constructed with. A JSONException thrown
            // before this point leaves both grids with only the items added so far.
            adapter1.setAddTipsAdapter(datas1);
            adapter2.setAddTipsAdapter(datas2);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String Title() {
        return null;
    }
}
