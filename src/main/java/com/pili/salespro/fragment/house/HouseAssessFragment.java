/*
 * Shows an online house-valuation page: the user picks a city and a property, enters a building
 * area and sends a valuation request. `initView` inflates the layout and wires every button to the
 * page listener. `initData` starts two requests. The tool-info request sets `state`, which decides
 * which buttons show and whether the pickers open. The city request fills `cityIdMap` and the logo
 * grid, then starts a one-shot location fix to preselect the city. The host feeds choices back
 * through `setCityId` and `setProperty`. Once tool info has loaded, a two-step guide overlay runs
 * until it has been dismissed once.
 */
package com.pili.salespro.fragment.house;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.activity.LoginActivity;
import com.pili.salespro.adapter.HouseAssessLogoAdapter;
import com.pili.salespro.custom.GuideView;
import com.pili.salespro.custom.TimeUtils;
import com.pili.salespro.fragment.PageStyleFragment;
import com.pili.salespro.util.DensityUtils;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.decorator.GridSpacingItemDecoration;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseAssessFragment extends PageStyleFragment {
    private RelativeLayout choice_city;
    private RelativeLayout choice_property;
    private TextView city;
    private TextView property;
    private AppCompatEditText floorage;
    private RecyclerView recycler;
    private AlphaButton query;
    private LinearLayout cmcc;
    private LinearLayout share;
    private LinearLayout pay;
    private TextView validity;

    private KProgressHUD hud;
    private HouseAssessLogoAdapter adapter;
    private List<String> logo;
    /**
     * Sent unchanged as the first argument of `getToolInfo` and as the "tid" field of the
     * assessment body.
     */
    private int tid;
    /**
     * Stays 0 until `setCityId` or a location match sets it; the query checks only the city text,
     * so 0 can be sent if the text was set some other way.
     */
    private int cityId=0;
    /**
     * These three ids change only in `setProperty` and default to 0; the query sends them as
     * "constructionId", "buildingId" and "roomId".
     */
    private int propertyId;
    private int buildingId;
    private int roomId;

    private GridSpacingItemDecoration mGridItemDivider;
    /**
     * Maps each city name from the server to its id. Successful loads only add or overwrite
     * entries and never remove them. Both the city picker and the location match read it.
     */
    private HashMap<String, Integer> cityIdMap = new HashMap<>();
    private AMapLocationClient mLocationClient;
    private GuideView guideView;
    private String isNeedGuide;
    /**
     * Taken from the tool-info "data.state"; until that arrives it is 0, so the city and property
     * pickers answer only with a toast.
     */
    private int state;
    private TextView text_share;

    /**
     * `tid` is stored for later requests; the views exist only after `initView` runs.
     */
    public HouseAssessFragment(@NonNull Context context, int tid) {
        super(context);
        this.tid = tid;
    }

    @Override
    protected void initView() {
        // Inflates into this view itself, so every `findViewById` below looks up children of this
        // page.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_house_assess, this);
        choice_city = (RelativeLayout) findViewById(R.id.choice_city);
        choice_property = (RelativeLayout) findViewById(R.id.choice_property);
        city = (TextView) findViewById(R.id.city);
        property = (TextView) findViewById(R.id.property);
        floorage = (AppCompatEditText) findViewById(R.id.floorage);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        query = (AlphaButton) findViewById(R.id.query);
        cmcc = (LinearLayout) findViewById(R.id.cmcc);
        share = (LinearLayout) findViewById(R.id.share);
        pay = (LinearLayout) findViewById(R.id.pay);
        validity = (TextView) findViewById(R.id.validity);
        text_share = (TextView) findViewById(R.id.text_share);

        logo = new ArrayList<>();
        // One progress dialog is shared by all requests: each `onBefore` shows it and each
        // `onAfter` dismisses it.
        hud = KProgressHUD.create(getContext()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        choice_city.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city picker opens only when `state` is 1 and receives the whole name-to-id
                // map. Any other state shows a toast asking the user to share or open the service
                // first.
                if (onHuseAssesClickListener != null)
                    if( state==1 )
                        onHuseAssesClickListener.onLocation(cityIdMap);
                    else
                        Toast.makeText(getContext(),"请先分享或开通服务",Toast.LENGTH_SHORT).show();
            }
        });
        choice_property.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the current city text and `cityId`, which is still 0 if no city
                // was chosen or matched yet.
                if (onHuseAssesClickListener != null)
                    if( state==1 )
                        onHuseAssesClickListener.onProperty(city.getText().toString(), cityId);
                    else
                        Toast.makeText(getContext(),"请先分享或开通服务",Toast.LENGTH_SHORT).show();
            }
        });

        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onHuseAssesClickListener != null)
                    onHuseAssesClickListener.onShare();
            }
        });

        cmcc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "cmcc" row and the "pay" row below both call `onCmcc`; only `share` has its
                // own callback.
                if (onHuseAssesClickListener != null)
                    onHuseAssesClickListener.onCmcc();
            }
        });

        pay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onHuseAssesClickListener != null)
                    onHuseAssesClickListener.onCmcc();
            }
        });

        query.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The try block catches `NumberFormatException` from parsing the area and
                // `JSONException` from building the body; other exceptions pass through.
                try {
                    // The checks run in order city, property, area, and stop at the first empty
                    // field. They only reject empty text; the area text is parsed as a double
                    // below, and text that is no number (a lone ".") gets the same message.
                    if( city.getText().toString().equals("") ){
                        Toast.makeText(getContext(),"请选择城市",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if( property.getText().toString().equals("") ){
                        Toast.makeText(getContext(),"请选择物业",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if( floorage.getText().toString().equals("") ){
                        Toast.makeText(getContext(),"请填写建筑面积",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The body is built only after all three fields pass. For example, area text
                    // "85.5" with property "A" gives "buildingArea": 85.5 and "address": "A",
                    // along with the stored ids.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("tid",tid);
                    jsonObject.put("cityId",cityId);
                    jsonObject.put("constructionId",propertyId);
                    jsonObject.put("buildingId",buildingId);
                    jsonObject.put("roomId",roomId);
                    jsonObject.put("buildingArea",Double.parseDouble(floorage.getText().toString()));
                    jsonObject.put("address",property.getText().toString());
                    // The token is read from preferences on each request, with "" if none is
                    // stored.
                    HttpUtil.setAssess(jsonObject.toString(), SharedPrefrenceUtil.getString(getContext(),"user_token",""), new StringCallback() {
                        @Override
                        public void onBefore(BaseRequest request) {
                            hud.show();
                        }

                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // Code 200 hands the raw response text to `onQuery`, 401 forces a
                                // new login, and 500 shows the server's message. Any other code
                                // does nothing visible, though the dialog still closes in
                                // `onAfter`.
                                if( jsonObject.optInt("code") == 200 ){
                                    if (onHuseAssesClickListener != null)
                                        onHuseAssesClickListener.onQuery(s);
                                }else if( jsonObject.optInt("code") == 401 ) {
                                    // The stored token is blanked before `LoginActivity` opens
                                    // with type "login". The host Activity is then finished, so
                                    // the user cannot go back to this page without logging in
                                    // again.
                                    SharedPrefrenceUtil.putString(getContext(), "user_token", "");
                                    Intent intent = new Intent(getContext(), LoginActivity.class);
                                    intent.putExtra("type", "login");
                                    getContext().startActivity(intent);
                                    ((Activity) (getContext())).finish();
                                }else if( jsonObject.optInt("code") == 500){
                                    Toast.makeText(getContext(),jsonObject.optString("message"),Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Shown for transport failures; server-side error codes arrive in
                            // `onSuccess` instead.
                            Toast.makeText(getContext(),"服务器未响应",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onAfter(String s, Exception e) {
                            hud.dismiss();
                        }
                    });
                } catch (NumberFormatException e) {
                    Toast.makeText(getContext(),"请填写建筑面积",Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called by the host after a property is picked; it updates the shown name and all three ids
     * at once.
     */
    public void setProperty(String property, int propertyId, int buildingId, int roomId) {
        this.property.setText(property);
        this.propertyId = propertyId;
        this.buildingId = buildingId;
        this.roomId = roomId;
    }

    @Override
    public void initData() {

        // Clears the logos, the property text and the area text before reloading. The city,
        // `cityId`, the property ids and `cityIdMap` keep their values.
        logo.clear();
        property.setText("");
        floorage.setText("");

        HttpUtil.getToolInfo(tid, SharedPrefrenceUtil.getString(getContext(),"user_token",""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try{
                    JSONObject jsonObject = new JSONObject(s);
                    if( jsonObject.optInt("code") == 200 ){
                        // Saved for the pickers before the branches below, which read the same
                        // value again to set visibility.
                        state = jsonObject.getJSONObject("data").optInt("state");
                        // States 0 and 2 show "cmcc" and "share" and hide "pay" and the query
                        // button. State 1 hides "cmcc" and shows the other three. Any other state
                        // leaves visibility as it was.
                        if( jsonObject.getJSONObject("data").optInt("state") == 0){
                            cmcc.setVisibility(View.VISIBLE);
                            share.setVisibility(View.VISIBLE);
                            pay.setVisibility(View.GONE);
                            query.setVisibility(View.GONE);
                        }else if( jsonObject.getJSONObject("data").optInt("state") == 1){
                            cmcc.setVisibility(View.GONE);
                            share.setVisibility(View.VISIBLE);
                            pay.setVisibility(View.VISIBLE);
                            query.setVisibility(View.VISIBLE);
                            // Type 1 shows an expiry date formatted by `TimeUtils`; type 2 shows
                            // the remaining count, e.g. num 3 gives "还剩余 3次". Other types leave
                            // the validity text unchanged.
                            if( jsonObject.getJSONObject("data").optInt("type") == 1 ){
                                validity.setText("有效期至 "+ TimeUtils.getChangeTimeForm(jsonObject.getJSONObject("data").optString("expireDate")));
                            }else if( jsonObject.getJSONObject("data").optInt("type") == 2 ){
                                validity.setText("还剩余 "+jsonObject.getJSONObject("data").optInt("num")+"次");
                            }
                        }else if( jsonObject.getJSONObject("data").optInt("state") == 2){
                            cmcc.setVisibility(View.VISIBLE);
                            share.setVisibility(View.VISIBLE);
                            pay.setVisibility(View.GONE);
                            query.setVisibility(View.GONE);
                        }
                        // Runs after the state branches, so a positive "num" shows the query
                        // button even in state 0 or 2. For example, state 0 with num 2 shows
                        // "cmcc", "share" and query. The share label turns grey-ish (text1) when
                        // uses remain and blue otherwise.
                        if( jsonObject.getJSONObject("data").optInt("num")>0 ){
                            query.setVisibility(View.VISIBLE);
                            text_share.setTextColor(getResources().getColor(R.color.text1));
                        }else{
                            text_share.setTextColor(Color.parseColor("#0089FF"));
                        }
                    }else if( jsonObject.optInt("code") == 401 ) {
                        SharedPrefrenceUtil.putString(getContext(), "user_token", "");
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        intent.putExtra("type", "login");
                        getContext().startActivity(intent);
                        ((Activity) (getContext())).finish();
                    }else if( jsonObject.optInt("code") == 500){
                        Toast.makeText(getContext(),jsonObject.optString("message"),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(getContext(), "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                hud.dismiss();
                // Runs in `onAfter`, so the guide is offered after success, error or a 401 alike.
                // After a 200 the buttons are already set, which `showPop1` relies on to choose
                // its target.
                initGuide();
            }
        });

        // Runs alongside the tool-info request; the two may finish in either order.
        HttpUtil.getCity(SharedPrefrenceUtil.getString(getContext(),"user_token",""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optInt("code") == 200) {
                        // Each city's "name" becomes a key and its "id" the value; duplicate names
                        // keep the last id.
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("city");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            cityIdMap.put(jsonArray.getJSONObject(i).optString("name"), jsonArray.getJSONObject(i).optInt("id"));
                        }

                        JSONArray logoArry = jsonObject.getJSONObject("data").getJSONArray("logo");
                        for (int i = 0; i < logoArry.length(); i++) {
                            // Logos are appended to the same list that `initData` cleared and that
                            // the adapter was built with.
                            logo.add(logoArry.get(i).toString());
                        }

                        // The grid has one column per logo, capped at three (no logos keep one).
                        // For example, 2 logos give 2 columns and 5 logos give 3 rows-of-3 columns
                        // with 10dp spacing.
                        // The decoration is added only when the adapter is first created, so
                        // repeated loads reuse it instead of stacking spacing.
                        if (adapter == null) {
                            if (logo.size() <= 3) {
                                // The layout manager and the spacing are fixed on the first
                                // successful load. If the first load had 2 logos and a later one
                                // has 5, the grid keeps 2 columns.
                                recycler.setLayoutManager(new GridLayoutManager(getContext(), Math.max(logo.size(), 1)));
                                mGridItemDivider = new GridSpacingItemDecoration(Math.max(logo.size(), 1), DensityUtils.dip2px(getContext(), 10), true);
                                recycler.addItemDecoration(mGridItemDivider);
                                adapter = new HouseAssessLogoAdapter(getContext(), logo);
                                recycler.setAdapter(adapter);
                            } else {
                                recycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
                                mGridItemDivider = new GridSpacingItemDecoration(3, DensityUtils.dip2px(getContext(), 10), true);
                                recycler.addItemDecoration(mGridItemDivider);
                                adapter = new HouseAssessLogoAdapter(getContext(), logo);
                                recycler.setAdapter(adapter);
                            }
                        } else {
                            // Later loads only hand the refilled list to the existing adapter.
                            adapter.setHouseAssessLogoAdapter(logo);
                        }
                        // Location starts only after a successful city load, so the map already
                        // holds the names a fix is matched against.
                        initLocation();
                    } else if (jsonObject.optInt("code") == 500) {
                        Toast.makeText(getContext(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(getContext(), "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                hud.dismiss();
            }
        });

    }

    private void initGuide() {
        // The guide shows unless the stored flag is exactly "false"; a missing flag reads as ""
        // and shows it.
        isNeedGuide = SharedPrefrenceUtil.getString(getContext(), "need_guide", "");
        if( !isNeedGuide.equals("false") )
            showPop0();
    }

    /**
     * The first guide step highlights "share" with a 55dp ellipse under a dark translucent
     * backdrop. A 272dp-wide image sits above it, offset 20dp left and 10dp up.
     */
    public void showPop0() {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.mipmap.icon_guide_img0);
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
                DensityUtils.dip2px(getContext(),272), ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(imageViewParams);

        guideView = GuideView.Builder
                .newInstance(getContext())
                .setCustomGuideView(imageView)
                .setTargetView(share)
                .setOffset(-DensityUtils.dip2px(getContext(), 20), -DensityUtils.dip2px(getContext(), 10))
                .setDirction(GuideView.Direction.TOP)
                .setRadius(DensityUtils.dip2px(getContext(),55))
                .setShape(GuideView.MyShape.ELLIPSE_CENTER)
                .setBgColor(Color.parseColor("#cc222222"))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    // Left empty: taps on the backdrop do nothing, and the steps advance only
                    // through the image's own click listener.
                    @Override
                    public void onClickedGuideView() {

                    }
                })
                .build();
        guideView.show(false);

        // Tapping the image hides step one and reuses the same `guideView` for step two.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                guideView.hide();
                showPop1();
            }
        });
    }

    /**
     * Needs `guideView` already built by `showPop0`. It retargets "pay" when "cmcc" is gone (state
     * 1) and "cmcc" otherwise, now offset 20dp to the right.
     */
    public void showPop1() {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.mipmap.icon_guide_img1);
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
                DensityUtils.dip2px(getContext(),272), ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(imageViewParams);

        guideView.setCustomGuideView(imageView);
        if( cmcc.getVisibility() == View.GONE )
            guideView.setTargetView(pay);
        else
            guideView.setTargetView(cmcc);
        guideView.setOffsetX(DensityUtils.dip2px(getContext(),20));
        guideView.setOffsetY(-DensityUtils.dip2px(getContext(),10));
        guideView.setDirection(GuideView.Direction.TOP);
        guideView.setRadius(DensityUtils.dip2px(getContext(), 55));
        guideView.setShape(GuideView.MyShape.ELLIPSE_CENTER);
        guideView.setBgColor(Color.parseColor("#cc222222"));
        guideView.show(false);

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                guideView.hide();
                // The "false" flag is written only here, at the end of step two; leaving during
                // step one shows the guide again on the next load.
                SharedPrefrenceUtil.putString(getContext(), "need_guide", "false");
            }
        });
    }


    /**
     * `cityId` must be decimal integer text, since `Integer.parseInt` throws on anything else; no
     * catch is made here.
     */
    public void setCityId(String cityName, String cityId) {
        city.setText(cityName);
        this.cityId = Integer.parseInt(cityId);
    }

    private void initLocation() {
        // One client serves every load of the city list: later loads restart it.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.startLocation();
            return;
        }
        //声明AMapLocationClient类对象
        mLocationClient = new AMapLocationClient(getContext().getApplicationContext());
        //声明定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置只定位一次
        mLocationOption.setOnceLocation(true);
        // 设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置定位请求超时时间，单位是毫秒
        mLocationOption.setHttpTimeOut(3000);
        //设置开启定位缓存机制
        mLocationOption.setLocationCacheEnable(true);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 停止定位
        mLocationClient.stopLocation();
        // 开始定位
        mLocationClient.startLocation();

        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (null != aMapLocation) {
                    // A fix is used only when the error code is 0 and the located city name equals
                    // a server city name exactly. A good fix for an unlisted city also takes the
                    // error branch and logs code 0.
                    if (aMapLocation.getErrorCode() == 0 && cityIdMap.containsKey(aMapLocation.getCity())) {
                        // Overwrites any city the user already picked if the fix arrives later.
                        city.setText(aMapLocation.getCity());
                        // The located city name is the key into cityIdMap; a city the server does
                        // not list is left for the user to pick.
                        HouseAssessFragment.this.cityId = cityIdMap.get(aMapLocation.getCity());
                    } else {
                        //输出错误信息
                        Log.e("AmapError", "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                    }
                }
            }
        });

    }

    @Override
    public String Title() {
        // Page title, "online assessment".
        return "在线评估";
    }
}
