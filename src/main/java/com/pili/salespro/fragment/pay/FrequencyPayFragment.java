/*
 * Shows a vertical, divided list of JSON payment rows through HouseAssessPayAdapter and passes row
 * taps on to one outside listener. initView builds the list and the adapter. setData then swaps in
 * a new row list and hands it to the adapter through initData. setData, setNoCheck and initData
 * all use adapter, so initView must have run first.
 */
package com.pili.salespro.fragment.pay;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.pili.salespro.R;
import com.pili.salespro.adapter.HouseAssessPayAdapter;
import com.pili.salespro.fragment.PageStyleFragment;
import com.pili.salespro.util.DensityUtils;
import com.pili.uiarch.decorator.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FrequencyPayFragment extends PageStyleFragment {

    private HouseAssessPayAdapter adapter;
    private RecyclerView recycler;
    private KProgressHUD hud;
    private DividerItemDecoration ListItemDivider;
    /**
     * Rows shown. The list starts empty in initView, and setData replaces it with the caller's
     * list rather than copying rows into it.
     */
    private List<JSONObject> datas;
    private OnClickListener onClickListener;
    public FrequencyPayFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_monthpay,this);

        recycler= (RecyclerView) findViewById(R.id.recycler);
        datas=new ArrayList<>();
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The divider is one dip thick, converted to pixels for the screen density, and uses the
        // background2 colour.
        ListItemDivider = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, DensityUtils.dip2px(getContext(), 1), getResources().getColor(R.color.background2));
        recycler.addItemDecoration(ListItemDivider);
        adapter=new HouseAssessPayAdapter(getContext(),datas);
        recycler.setAdapter(adapter);
        hud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        // Forwards each tap, with the list and position the adapter reports, to the listener set
        // through setOnItemClickListener. A tap made before any listener is set is dropped.
        adapter.setOnItemClickListener(new HouseAssessPayAdapter.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> datas, int position) {
                if (onClickListener!=null){
                    onClickListener.onItem(datas,position);
                }
            }
        });
    }

    public void setData(List<JSONObject> jsonObjects) {
        datas=jsonObjects;
        initData();
    }

    public void setNoCheck() {
        adapter.setNoCheck();
    }

    @Override
    public void initData() {
        adapter.setHouseAssessPayAdapter(datas);
    }

    @Override
    public String Title() {
        // This page supplies no title.
        return null;
    }
  public void setOnItemClickListener(OnClickListener onClickListener){
      this.onClickListener=onClickListener;
  };
    public interface OnClickListener{
        void onItem(List<JSONObject> datas, int position);
    }
}
