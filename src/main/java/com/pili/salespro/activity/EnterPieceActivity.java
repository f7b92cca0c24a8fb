/*
 * Shows a paged product list from the server that can be filtered by up to three chips: a loan
 * type and a commission choice picked from two drop-down popups, and an institution picked in
 * MechanismActivity. Each pick stores its display text in label1, label2 or label3. initLabel then
 * rebuilds the chip list and calls Search, which turns those texts into numeric codes and asks
 * initData for page one. initData clears datas and replaces the list, while LoadData appends the
 * next page to the same datas when the user pulls up to load more. The popup builders must run
 * after initView, because they read the two adapters that initView puts into popups.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.EnterPieceAdapter;
import com.pili.salespro.adapter.LabelAdapter;
import com.pili.salespro.adapter.PopupWidowAdapter;
import com.pili.salespro.custom.BackgroundDarkPopupWindow;
import com.pili.salespro.custom.RefreshLayout;
import com.pili.salespro.util.DensityUtils;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.decorator.DividerItemDecoration;
import com.pili.uiarch.decorator.GridSpacingItemDecoration;
import com.pili.uiarch.utils.SharedPrefrenceUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state is kept in fields shared by the click listeners, the popup callbacks and both
 * network callbacks, all of which run on the UI thread.
 */
public class EnterPieceActivity extends LcsActivity {
    private RecyclerView label_recycler;//筛选
    private RelativeLayout no_data;
    private RecyclerView recycler;
    private RefreshLayout refresh;

    private LinearLayout TopView, type, mechanism, commission;
    private ImageView iv_type, iv_commission;
    private TextView type_text, commission_text;

    /**
     * Built by initTypePopupWidow and initCommissionPopupWidow, so they are null until main has
     * run those methods; the type and commission click handlers use them.
     */
    private BackgroundDarkPopupWindow TypePopupWidow, CommissionPopupWidow;//类型弹出框
    private GridSpacingItemDecoration mGridItemDivider;

    private LabelAdapter labelAdapter;
    private EnterPieceAdapter adapter;

    private KProgressHUD hud;

    /**
     * Codes of the last request. initData overwrites them, pull-to-refresh reuses them, and
     * load-more reuses them with the next page. Type 0 means any type and 1 to 3 are the three
     * types. Commission 0 means any, 1 means "有佣金" and 2 means "无佣金".
     */
    private int dtype = 0;
    private int denpId = 0;
    private int dcommission = 0;
    /**
     * Page number sent to the server, starting at 1.
     */
    private int dindex = 1;

    /**
     * An empty string means that slot has no filter; initLabel skips it and Search treats it as
     * code 0.
     */
    private String label1 = "";//类型
    private String label2 = "";//机构
    private String label3 = "";//佣金
    /**
     * Institution id returned by MechanismActivity. It is only sent when label2 is non-empty,
     * otherwise 0 is sent.
     */
    private int mid;

    /**
     * Index 0 is the type popup adapter and index 1 the commission popup adapter; the order of the
     * adds in initView fixes these indexes.
     */
    private List<PopupWidowAdapter> popups = new ArrayList<>();

    /**
     * Rows with a single "name" key. initLabText fills them after the popup adapters have been
     * built around them.
     */
    private List<JSONObject> types = new ArrayList<>();
    private List<JSONObject> comm = new ArrayList<>();

    /**
     * Chip texts shown by labelAdapter: up to three filter texts, plus a trailing "reset" entry
     * whenever at least one is present.
     */
    private List<String> label = new ArrayList<>();
    /**
     * Rows for the current query: initData clears it and both request callbacks append to it.
     */
    private List<JSONObject> datas = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enterpiece;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.enter_piece));
        // initView must come first, because the two popup builders call popups.get(0) and
        // popups.get(1), which it creates.
        initView();
        initTypePopupWidow();
        initCommissionPopupWidow();
        initLabText();
        // The first load is unfiltered, page 1.
        initData(0, 0, 0,1);
    }

    private void initView() {
        label_recycler = findViewById(R.id.label_recycler);
        no_data = findViewById(R.id.no_data);
        recycler = findViewById(R.id.recycler);
        refresh = findViewById(R.id.refresh);
        TopView = findViewById(R.id.TopView);
        type = findViewById(R.id.type);
        mechanism = findViewById(R.id.mechanism);
        commission = findViewById(R.id.commission);
        iv_type = findViewById(R.id.iv_type);
        iv_commission = findViewById(R.id.iv_commission);
        type_text = findViewById(R.id.type_text);
        commission_text = findViewById(R.id.commission_text);

        setStatusBar(true,true);
        // These adds must keep this order, because index 0 is used for types and index 1 for
        // commission everywhere else.
        popups.add(new PopupWidowAdapter(this, types));
        popups.add(new PopupWidowAdapter(this, comm));
        label_recycler.setLayoutManager(new GridLayoutManager(this, 4));
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // Chip grid has 4 columns with 10dp spacing, which matches the span count of the
        // GridLayoutManager above.
        mGridItemDivider = new GridSpacingItemDecoration(4, DensityUtils.dip2px(this, 10), true);
        label_recycler.addItemDecoration(mGridItemDivider);
        labelAdapter = new LabelAdapter(this, label);
        adapter = new EnterPieceAdapter(this, datas);

        label_recycler.setAdapter(labelAdapter);
        recycler.setAdapter(adapter);

        refresh.setScorllView(recycler);

        // Shown only by initData's requests; load-more relies on the RefreshLayout footer instead.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);

        refresh.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 with the filter codes of the last request.
                initData(dtype, denpId, dcommission,1);
            }

            @Override
            public void onLoadMore() {
                // The page number is raised before the request. For example, after page 1 the
                // first load-more asks for page 2 with the same filter codes.
                dindex += 1;
                LoadData(dtype, denpId, dcommission,dindex);
            }
        });

        type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arrow and text colour show the open state; the popup's dismiss listener puts
                // them back.
                iv_type.setImageResource(R.mipmap.icon_up);
                type_text.setTextColor(getResources().getColor(R.color.text2));
                TypePopupWidow.showAsDropDown(type);
            }
        });

        mechanism.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterPieceActivity.this,MechanismActivity.class);
                // Request code 300 is the one onActivityResult checks for.
                startActivityForResult(intent,300);
            }
        });

        commission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_commission.setImageResource(R.mipmap.icon_up);
                commission_text.setTextColor(getResources().getColor(R.color.text2));
                CommissionPopupWidow.showAsDropDown(commission);
            }
        });


        labelAdapter.setOnItemClickListener(new LabelAdapter.OnClickListener() {
            @Override
            public void onSignClear(String sign) {
                // Clears the slot whose text equals the tapped chip. Slots are checked in the
                // order type, institution, commission, so only the first match is cleared.
                if (label1.equals(sign)) {
                    label1 = "";
                } else if (label2.equals(sign)) {
                    label2 = "";
                } else if (label3.equals(sign)) {
                    label3 = "";
                }
                // initLabel rebuilds the chips and, through Search, reloads page 1 without the
                // removed filter.
                initLabel();
                // Both popup selections are reset whichever chip was removed.
                popups.get(0).setIndex(-1);
                popups.get(1).setIndex(-1);
            }

            @Override
            public void onClear() {
                // Clears every slot and the chips directly instead of going through initLabel,
                // then loads the unfiltered first page itself.
                label.clear();
                label1 = "";
                label2 = "";
                label3 = "";
                labelAdapter.setLabelAdapter(label);
                popups.get(0).setIndex(-1);
                popups.get(1).setIndex(-1);
                initData(0, 0, 0,1);
            }
        });

        adapter.setOnClickListener(new EnterPieceAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(List<JSONObject> datas, int item) {
                Intent intent = new Intent(EnterPieceActivity.this,EnterProductActivity.class);
                // optInt gives 0 when the row has no "id".
                intent.putExtra("id",datas.get(item).optInt("id"));
                startActivity(intent);
            }
        });

    }

    private void initTypePopupWidow() {
        // Both popups inflate the same view_type layout, each with its own adapter.
        View leftView = LayoutInflater.from(this).inflate(R.layout.view_type, null);
        RecyclerView recycler = leftView.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL, DensityUtils.dip2px(mContext, 1), getResources().getColor(R.color.background2)));
        recycler.setAdapter(popups.get(0));
        TypePopupWidow = new BackgroundDarkPopupWindow(leftView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TypePopupWidow.setContentView(leftView);
        TypePopupWidow.resetDarkPosition();
        // BackgroundDarkPopupWindow is set to dim the area below TopView while it is open.
        TypePopupWidow.darkBelow(TopView);
        // Focusable and outside-touchable with a background drawable, so a tap outside the popup
        // dismisses it and fires the dismiss listener.
        TypePopupWidow.setFocusable(true);
        TypePopupWidow.setOutsideTouchable(true);
        TypePopupWidow.setBackgroundDrawable(new BitmapDrawable());
        TypePopupWidow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_type.setImageResource(R.mipmap.icon_down);
                type_text.setTextColor(Color.parseColor("#9195C1"));
            }
        });
        popups.get(0).setOnItemClickListener(new PopupWidowAdapter.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> datas, int item) {
                // The stored name must match one of the type strings Search compares against, or
                // no request is sent.
                label1 = datas.get(item).optString("name");
                TypePopupWidow.dismiss();
                initLabel();
            }
        });
    }

    private void initCommissionPopupWidow() {
        View rightView = LayoutInflater.from(this).inflate(R.layout.view_type, null);
        RecyclerView recycler = rightView.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL, DensityUtils.dip2px(mContext, 1), getResources().getColor(R.color.background2)));
        recycler.setAdapter(popups.get(1));
        CommissionPopupWidow = new BackgroundDarkPopupWindow(rightView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        CommissionPopupWidow.setContentView(rightView);
        CommissionPopupWidow.resetDarkPosition();
        CommissionPopupWidow.darkBelow(TopView);
        CommissionPopupWidow.setFocusable(true);
        CommissionPopupWidow.setOutsideTouchable(true);
        CommissionPopupWidow.setBackgroundDrawable(new BitmapDrawable());
        CommissionPopupWidow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_commission.setImageResource(R.mipmap.icon_down);
                commission_text.setTextColor(Color.parseColor("#9195C1"));
            }
        });
        popups.get(1).setOnItemClickListener(new PopupWidowAdapter.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> datas, int item) {
                // The commission resource string is appended to the picked name. Search compares
                // the result with "有佣金" and "无佣金", so a commission filter only applies when the
                // result equals one of them.
                label3 = datas.get(item).optString("name")+getResources().getString(R.string.commission);
                CommissionPopupWidow.dismiss();
                initLabel();
            }
        });
    }

    /**
     * Every call sends a new page-1 request through Search, so each filter change reloads the
     * list.
     */
    private void initLabel() {
        label.clear();
        if (!label1.equals("")) {
            label.add(label1);
        }
        if (!label2.equals("")) {
            label.add(label2);
        }
        if (!label3.equals("")) {
            label.add(label3);
        }
        // Example: with label1 set, label2 empty and label3 "无佣金", the chips become label1, "无佣金",
        // "reset".
        if (label.size()!=0){
            label.add("reset");
        }
        labelAdapter.setLabelAdapter(label);
        Search();
    }

    private void initLabText() {
        // Clearing first keeps repeated calls from adding the rows twice.
        types.clear();
        comm.clear();
        // JSONObject.put declares a checked JSONException, which is why the try is here.
        try {
            types.add(new JSONObject().put("name", "信用贷款"));
            types.add(new JSONObject().put("name", "房产抵押"));
            types.add(new JSONObject().put("name", "车辆抵押"));
            comm.add(new JSONObject().put("name", "有"));
            comm.add(new JSONObject().put("name", "无"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the codes and page so that refresh and load-more reuse them, then empties datas
     * before the new response arrives.
     */
    private void initData(int type, int branchId, int commission, int index) {
        dtype = type;
        denpId = branchId;
        dcommission = commission;
        dindex = index;
        datas.clear();
        // Uses the stored "user_token", or an empty string when none is saved.
        HttpUtil.getProduct(type, branchId, commission, index,SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    // optInt returns 0 when "code" is missing, so none of the branches below runs
                    // in that case.
                    if (object.optInt("code") == 200) {
                        // getJSONObject and getJSONArray throw if "data" or "rows" is missing; the
                        // catch below only logs the error.
                        JSONArray arrys = object.getJSONObject("data").getJSONArray("rows");
                        for(int i = 0 ; i < arrys.length() ; i++){
                            datas.add(arrys.getJSONObject(i));
                        }
                        // An empty first page hides the list and shows the no-data view instead.
                        if (datas.size()>0){
                            adapter.setEnterPieceAdapter(datas);
                            recycler.setVisibility(View.VISIBLE);
                            no_data.setVisibility(View.GONE);
                        }else{
                            recycler.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                        }
                    } else if (object.optInt("code") == 401) {
                        // A 401 clears the saved token, opens the login screen in "login" mode and
                        // closes this screen.
                        SharedPrefrenceUtil.putString(EnterPieceActivity.this, "user_token", "");
                        Intent intent = new Intent(EnterPieceActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (object.optInt("code") == 500) {
                        Toast.makeText(EnterPieceActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Shown on network failure; datas has already been cleared by then.
                Toast.makeText(EnterPieceActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // onAfter runs after both success and error, so the spinner and the refresh
                // animation always stop.
                hud.dismiss();
                refresh.completeRefresh();
            }
        });
    }

    /**
     * Appends the page's rows to datas without clearing it and without the spinner. It never
     * changes the empty-view visibility, even when the page has no rows.
     */
    private void LoadData(int type, int branchId, int commission, int index) {
        HttpUtil.getProduct(type, branchId, commission, index,SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.optInt("code") == 200) {
                        JSONArray arrys = object.getJSONObject("data").getJSONArray("rows");
                        for(int i = 0 ; i < arrys.length() ; i++){
                            datas.add(arrys.getJSONObject(i));
                        }
                        // The adapter is refreshed with the whole list, old rows plus the new
                        // ones.
                        adapter.setEnterPieceAdapter(datas);
                    } else if (object.optInt("code") == 401) {
                        SharedPrefrenceUtil.putString(EnterPieceActivity.this, "user_token", "");
                        Intent intent = new Intent(EnterPieceActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (object.optInt("code") == 500) {
                        Toast.makeText(EnterPieceActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(EnterPieceActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Ends the load-more footer whether the request succeeded or failed.
                refresh.completeLoadMore();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with code 10 from the institution picker (request 300) that carries data
        // is handled.
        if (requestCode==300&&resultCode==10&&data!=null){
            label2 = data.getStringExtra("name");
            mid = data.getIntExtra("id",0);
            // The "全部机构" choice clears the institution slot, so it adds no chip and sends branch
            // id 0; both branches still reload through initLabel.
            if (label2.equals("全部机构")){
                label2 = "";
                initLabel();
            }else{
                initLabel();
            }

        }
    }

    /**
     * Maps the slot texts to request codes. Type is 0 when empty, otherwise 1, 2 or 3 for "信用贷款",
     * "房产抵押" and "车辆抵押", in the order initLabText lists them. Branch is 0 when label2 is empty,
     * otherwise mid. Commission is 0, 1 for "有佣金" or 2 for "无佣金". Example: "房产抵押", an institution
     * with mid 7 and "无佣金" gives initData(2, 7, 2, 1). A text outside these lists matches no
     * branch, so no request is sent.
     */
    private void Search(){
        if (label1.equals("")) {
            if (label2.equals("")) {
                if (label3.equals("")) {
                    initData(0, 0, 0,1);
                } else if (label3.equals("有佣金")) {
                    initData(0, 0, 1,1);
                } else if (label3.equals("无佣金")) {
                    initData(0, 0, 2,1);
                }
            } else {
                if (label3.equals("")) {
                    initData(0, mid, 0,1);
                } else if (label3.equals("有佣金")) {
                    initData(0, mid, 1,1);
                } else if (label3.equals("无佣金")) {
                    initData(0, mid, 2,1);
                }
            }
        } else if (label1.equals("信用贷款")) {
            if (label2.equals("")) {
                if (label3.equals("")) {
                    initData(1, 0, 0,1);
                } else if (label3.equals("有佣金")) {
                    initData(1, 0, 1,1);
                } else if (label3.equals("无佣金")) {
                    initData(1, 0, 2,1);
                }
            } else {
                if (label3.equals("")) {
                    initData(1, mid, 0,1);
                } else if (label3.equals("有佣金")) {
                    initData(1, mid, 1,1);
                } else if (label3.equals("无佣金")) {
                    initData(1, mid, 2,1);
                }
            }
        } else if (label1.equals("房产抵押")) {
            if (label2.equals("")) {
                if (label3.equals("")) {
                    initData(2, 0, 0,1);
                } else if (label3.equals("有佣金")) {
                    initData(2, 0, 1,1);
                } else if (label3.equals("无佣金")) {
                    initData(2, 0, 2,1);
                }
            } else {
                if (label3.equals("")) {
                    initData(2, mid, 0,1);
                } else if (label3.equals("有佣金")) {
                    initData(2, mid, 1,1);
                } else if (label3.equals("无佣金")) {
                    initData(2, mid, 2,1);
                }
            }
        } else if (label1.equals("车辆抵押")) {
            if (label2.equals("")) {
                if (label3.equals("")) {
                    initData(3, 0, 0,1);
                } else if (label3.equals("有佣金")) {
                    initData(3, 0, 1,1);
                } else if (label3.equals("无佣金")) {
                    initData(3, 0, 2,1);
                }
            } else {
                if (label3.equals("")) {
                    initData(3, mid, 0,1);
                } else if (label3.equals("有佣金")) {
                    initData(3, mid, 1,1);
                } else if (label3.equals("无佣金")) {
                    initData(3, mid, 2,1);
                }
            }
        }
    }

}
