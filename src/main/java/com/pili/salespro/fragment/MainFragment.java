/*
 * Drives the home screen: it binds the layout's views, wires each shortcut to an activity, loads
 * the home payload from the server and fills the tool pager, badges, news ticker, banner, article
 * list and quick icons from it. main runs initView, initData and initLocation in that order.
 * initView must come first because initData's callbacks write into the views, adapter and pages it
 * creates. Pull-to-refresh reruns the load, and each finished home request reruns the location
 * lookup. The article list datas is shared by the home load, the change button's paging and the
 * adapter's click callback, and location_name is written by both the AMap listener and the
 * location picker result.
 */
package com.pili.salespro.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.pili.salespro.R;
import com.pili.salespro.activity.AccountActivity;
import com.pili.salespro.activity.AssessCreditActivity;
import com.pili.salespro.activity.AssessHousingActivity;
import com.pili.salespro.activity.CardActivity;
import com.pili.salespro.activity.CustomerActivity;
import com.pili.salespro.activity.FriendListActivity;
import com.pili.salespro.activity.LcsFragment;
import com.pili.salespro.activity.LocationActivity;
import com.pili.salespro.activity.LoginActivity;
import com.pili.salespro.activity.OrderActivity;
import com.pili.salespro.activity.SaveMailActivity;
import com.pili.salespro.activity.WebActivity;
import com.pili.salespro.adapter.InformationAdapter;
import com.pili.salespro.adapter.MainViewPageAdapter;
import com.pili.salespro.custom.AutoViewpager;
import com.pili.salespro.custom.BadgeView;
import com.pili.salespro.custom.MainRefreshLayout;
import com.pili.salespro.custom.MyAnimDialog;
import com.pili.salespro.custom.MyScrollview;
import com.pili.salespro.custom.RefreshLayout;
import com.pili.salespro.fragment.function.FunctionFragment1;
import com.pili.salespro.util.DensityUtils;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaTextView;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends LcsFragment {

    /**
     * Request code passed to requestPermissions for both the camera and storage prompt from the
     * scan shortcut and the location prompt from initLocation.
     */
    public static final int REQUEST_VIDEO_PERMISSION = 101;
    private AutoViewpager viewpager;
    /**
     * Pager pages. initView puts exactly one FunctionFragment1 in it, and initData casts
     * pages.get(0) to that type, so the first page must stay a FunctionFragment1.
     */
    private List<PageStyleFragment> pages;
    private MainViewPageAdapter PageAdapter;
    private MainRefreshLayout refresh;
    private MyScrollview scroll;
    /**
     * Holds the page indicator dots built by setCurPage. initData hides it when fewer than eight
     * tools arrive.
     */
    private LinearLayout PageNumber;
    private RecyclerView recycler;
    private InformationAdapter adapter;
    /**
     * Article rows shown by adapter. The same list instance is handed to the adapter and then
     * cleared and refilled in place by initData and initChange, so it must not be reassigned.
     */
    private List<JSONObject>datas;
    private ViewFlipper flipper;
    private TextView location_name;
    private EditText edit_search;
    private BGABanner banner;
    private LinearLayout location,scan,customer,card,account,function_view;
    private AlphaTextView btn_mail;
    private ImageView iv_customers,iv_card,assess,order;
    private TextView change;
    /**
     * Dot badges over the customer and card icons. initData attaches and shows them only when the
     * matching server flag reads "true".
     */
    private BadgeView  badgeView1,badgeView2;
    /**
     * Next article page for the change button. It starts at 2 because the home payload already
     * supplies the first set. initChange advances it after each shown page and resets it to 1 when
     * a page comes back short.
     */
    private int index = 2;
    private LinearLayout title_view;
    /**
     * Built lazily by StartLocation and released in onDestroy, which nulls it so a later lookup
     * would build a new one.
     */
    private AMapLocationClient mLocationClient;

    @Override
    protected void main() {
        initView();
        initData();
        initLocation();
    }

    private void initView() {
        viewpager = (AutoViewpager) view.findViewById(R.id.viewpager);
        refresh = (MainRefreshLayout) view.findViewById(R.id.refresh);
        scroll = (MyScrollview) view.findViewById(R.id.scroll);
        PageNumber = (LinearLayout) view.findViewById(R.id.PageNumber);
        recycler = (RecyclerView) view.findViewById(R.id.recycler_information);
        flipper = (ViewFlipper) view.findViewById(R.id.flipper);
        location_name = (TextView) view.findViewById(R.id.location_name);
        edit_search = (EditText) view.findViewById(R.id.edit_search);
        banner = (BGABanner) view.findViewById(R.id.banner);
        location = (LinearLayout) view.findViewById(R.id.location);
        scan = (LinearLayout) view.findViewById(R.id.scan);
        customer = (LinearLayout) view.findViewById(R.id.customer);
        card = (LinearLayout) view.findViewById(R.id.card);
        account = (LinearLayout) view.findViewById(R.id.account);
        btn_mail = (AlphaTextView) view.findViewById(R.id.btn_mail);
        iv_customers = (ImageView) view.findViewById(R.id.iv_customers);
        iv_card = (ImageView) view.findViewById(R.id.iv_card);
        assess = (ImageView) view.findViewById(R.id.assess);
        order = (ImageView) view.findViewById(R.id.order);
        change = (TextView) view.findViewById(R.id.change);
        title_view = (LinearLayout) view.findViewById(R.id.title_view);
        function_view = (LinearLayout) view.findViewById(R.id.function_view);
        // The lists are created before the adapters, so the adapter and pager keep references to
        // these same instances.
        pages = new ArrayList<>();
        datas = new ArrayList<>();
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new InformationAdapter(getContext(),datas);
        recycler.setAdapter(adapter);
        recycler.setHasFixedSize(true);
        // Nested scrolling is off so the list moves with the surrounding scroll view, which is
        // also the view the refresh layout is linked to.
        recycler.setNestedScrollingEnabled(false);
        pages.add(new FunctionFragment1(getContext()));
        PageAdapter =  new MainViewPageAdapter(getContext(), pages);
        viewpager.setAdapter(PageAdapter);
        refresh.setScorllView(scroll);
        badgeView1 = new BadgeView(getContext());
        badgeView1.setNoCount();
        badgeView2 = new BadgeView(getContext());
        badgeView2.setNoCount();

        // 默认选中第一页
        setCurPage(0, pages.size());

        // Fades the tool area out as the page scrolls. alpha is (height - |scrollY|) / height:
        // with a 200px tall area, scrollY 50 gives 0.75 and scrollY 150 gives 0.25. Once scrollY
        // reaches the height, the area is made fully transparent and removed from layout.
        // Scrolling back shows it again whenever alpha is not zero.
        scroll.setOnScrollChangeListener(new MyScrollview.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                int absolute = Math.abs(scrollY);
                int height1 = title_view.getHeight();
                int height2 = function_view.getHeight();
                float alpha = ( (float) function_view.getHeight() - Math.abs(scrollY)) / (function_view.getHeight());
                if ( scrollY >= function_view.getHeight()){
                    function_view.setAlpha(0);
                    function_view.setVisibility(View.GONE);
                }else {
                    function_view.setAlpha(alpha);
                    if (alpha != 0) function_view.setVisibility(View.VISIBLE);
                }
            }
        });

        // A pull reloads the whole home payload, and that request's onAfter ends the refresh
        // animation. Loading more does nothing.
        refresh.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {

            }
        });

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Moves the selected dot to the page now shown.
                setCurPage(position, pages.size());
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        banner.setAdapter(new BGABanner.Adapter() {
            @Override
            public void fillBannerItem(BGABanner banner, View itemView, @Nullable Object model, int position) {
                // Each banner item is an ImageView filled from its model, which is a thumbnail URL
                // from the list passed to setData in initData.
                Glide.with(getContext())
                        .load(model)
                        .centerCrop()
                        .dontAnimate()
                        .into((ImageView) itemView);
            }
        });

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), LocationActivity.class);
                // Request code 100 is matched in onActivityResult, which copies the chosen name
                // into location_name when the picker returns result code 1.
                startActivityForResult(intent, 100);
            }
        });

        btn_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty stored user_token counts as logged out. This check, repeated for each
                // gated shortcut, opens the login screen instead of the target.
                if (SharedPrefrenceUtil.getString(mContext, "user_token", "").equals("")) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("type","login");
                    startActivity(intent);
                    return;
                }

                Intent intent = new Intent(getContext(), FriendListActivity.class);
                startActivity(intent);
            }
        });

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below API 23 permissions are granted at install, so the scanner opens directly.
                // From 23 on it opens only when camera and storage are both already granted;
                // otherwise this tap only shows the permission prompt.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ){
                        Intent intent = new Intent(getContext(), CaptureActivity.class);
                        // Request code 3 routes the scan result to onActivityResult.
                        startActivityForResult(intent,3);
                    }else {
                        requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_VIDEO_PERMISSION);
                    }
                }else {
                    Intent intent = new Intent(getContext(), CaptureActivity.class);
                    startActivityForResult(intent,3);
                }
            }
        });

        customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPrefrenceUtil.getString(mContext, "user_token", "").equals("")) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("type","login");
                    startActivity(intent);
                    return;
                }

                Intent intent = new Intent(getContext(),CustomerActivity.class);
                intent.putExtra("type","main");
                startActivity(intent);
            }
        });

        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPrefrenceUtil.getString(mContext, "user_token", "").equals("")) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("type","login");
                    startActivity(intent);
                    return;
                }

                Intent intent = new Intent(getContext(),CardActivity.class);
                startActivity(intent);
            }
        });

        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPrefrenceUtil.getString(mContext, "user_token", "").equals("")) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("type","login");
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(getContext(),AccountActivity.class);
                startActivity(intent);
            }
        });

        assess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The assess shortcut opens a choice dialog instead of an activity. Each choice
                // checks login itself. When logged out, the login screen opens and the dialog
                // stays open; only a completed choice or back dismisses it.
                final MyAnimDialog animDialog = new MyAnimDialog(getContext());
                animDialog.getDialog().show();
                animDialog.setOnClickListener(new MyAnimDialog.OnClickListener() {
                    @Override
                    public void onAssess() {
                        if (SharedPrefrenceUtil.getString(mContext, "user_token", "").equals("")) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            intent.putExtra("type","login");
                            startActivity(intent);
                            return;
                        }
                        Intent intent = new Intent(getContext(),AssessCreditActivity.class);
                        startActivity(intent);
                        animDialog.getDialog().dismiss();
                    }

                    @Override
                    public void onHousing() {
                        if (SharedPrefrenceUtil.getString(mContext, "user_token", "").equals("")) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            intent.putExtra("type","login");
                            startActivity(intent);
                            return;
                        }
                        Intent intent = new Intent(getContext(),AssessHousingActivity.class);
                        startActivity(intent);
                        animDialog.getDialog().dismiss();
                    }

                    @Override
                    public void back() {
                        animDialog.getDialog().dismiss();
                    }
                });
            }
        });

        order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPrefrenceUtil.getString(mContext, "user_token", "").equals("")) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("type","login");
                    startActivity(intent);
                    return;
                }

                Intent intent = new Intent(getContext(),OrderActivity.class);
                startActivity(intent);
            }
        });

        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Replaces the article list with the next server page; see initChange.
                    initChange();
            }
        });

        adapter.setOnClickListener(new InformationAdapter.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> datas, int position) {
                // Articles open in the in-app web page using the row's url field, read from the
                // list the adapter passes back.
                Intent intent = new Intent(getContext(),WebActivity.class);
                intent.putExtra("url",datas.get(position).optString("url"));
                startActivity(intent);
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initData() {
        // Fetches the home payload with the stored token, which is empty when logged out. On code
        // 200 it fills every home section from data. The steps run in order inside one try block,
        // so a missing key throws and is printed, and the sections after it stay unchanged. Code
        // 500 shows the server message; any other code changes nothing.
        HttpUtil.getMain(SharedPrefrenceUtil.getString(mContext, "user_token", ""), new com.lzy.okgo.callback.StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.optInt("code") == 200) {
                        JSONArray toolArray = object.getJSONObject("data").getJSONArray("tools");
                        // With fewer than eight tools the indicator is hidden: 6 tools hide it,
                        // while 8 or more show it.
                        if (toolArray.length()< 8){
                            PageNumber.setVisibility(View.GONE);
                        }else {
                            PageNumber.setVisibility(View.VISIBLE);
                        }
                        ((FunctionFragment1) pages.get(0)).initTools(toolArray);
                        // The ticker is emptied first so each reload replaces its items instead of
                        // adding to them.
                        flipper.removeAllViews();

                        // optString turns a JSON boolean true into "true" as well, so either form
                        // shows the badge. Any other value or a missing key hides it.
                        if (object.getJSONObject("data").optString("customerFlag").equals("true")){
                            badgeView1.setTargetView(iv_customers);
                            badgeView1.setVisibility(View.VISIBLE);
                            badgeView1.setBadgeGravity(Gravity.RIGHT);
                        }else {
                            badgeView1.setVisibility(View.GONE);
                        }

                        if (object.getJSONObject("data").optString("billFlag").equals("true")){
                            badgeView2.setTargetView(iv_card);
                            badgeView2.setVisibility(View.VISIBLE);
                            badgeView2.setBadgeGravity(Gravity.RIGHT);
                        }else {
                            badgeView2.setVisibility(View.GONE);
                        }

                        JSONArray newsletterArray = object.getJSONObject("data").getJSONArray("newsletter");
                        // Adds one notice view per newsletter entry, showing its title.
                        for (int i=0;i<newsletterArray.length();i++) {
                            View view = View.inflate(getContext(), R.layout.view_notice, null);
                            TextView textView = (TextView) view.findViewById(R.id.content);
                            textView.setText(newsletterArray.getJSONObject(i).optString("title"));
                            flipper.addView(view);
                        }
                        // Flipping starts after the new items are in place. onResume starts it
                        // again when the fragment returns.
                        flipper.startFlipping();

                        JSONArray bannerArray = object.getJSONObject("data").getJSONArray("banner");
                        final List<String> titles =new ArrayList<>();
                        final List<String> url =new ArrayList<>();
                        List<String> thumbnails =new ArrayList<>();
                        // The lists are filled in step, so index i in url matches banner item i in
                        // thumbnails.
                        for (int i =0;i<bannerArray.length();i++){
                            thumbnails.add(bannerArray.getJSONObject(i).optString("thumbnailUrl"));
                            titles.add(bannerArray.getJSONObject(i).optString("title"));
                            url.add(bannerArray.getJSONObject(i).optString("url"));
                        }

                        // Auto-play is turned off for zero or one image, where there is nothing to
                        // cycle through.
                        if (thumbnails.size() <= 1){
                            banner.setAutoPlayAble(false);
                        }else {
                            banner.setAutoPlayAble(true);
                        }
                        banner.setData(thumbnails, Arrays.asList(""));
                        // Clicks look up the url list captured by this delegate, and an empty url
                        // makes the click do nothing. Each reload sets a new delegate over the new
                        // list.
                        banner.setDelegate(new BGABanner.Delegate() {
                            @Override
                            public void onBannerItemClick(BGABanner banner, View itemView, @Nullable Object model, int position) {
                                if (!url.get(position).equals("")){
                                    Intent intent = new Intent(getContext(),WebActivity.class);
                                    intent.putExtra("url",url.get(position));
                                    startActivity(intent);
                                }
                            }
                        });

                        // datas is cleared and refilled in place because the adapter was built
                        // with this same list.
                        datas.clear();
                        JSONArray articleArray = object.getJSONObject("data").getJSONArray("article");
                        for (int i =0;i<articleArray.length();i++){
                            datas.add(articleArray.getJSONObject(i));
                        }
                        adapter.setInformationAdapter(datas);

                        JSONArray quickListArray = object.getJSONObject("data").getJSONArray("quickList");
                        // Only the first two quickList entries are used: entry 0 sets the assess
                        // icon and entry 1 the order icon. Further entries are ignored, and with
                        // fewer than two the missing icons keep their current image.
                        for (int j = 0;j<quickListArray.length();j++){
                            if (j == 0){
                                Glide.with(getContext()).load(quickListArray.getJSONObject(j).optString("iconUrl")).into(assess);
                            }else if (j == 1){
                                Glide.with(getContext()).load(quickListArray.getJSONObject(j).optString("iconUrl")).into(order);
                            }
                        }
                    } else if (object.optInt("code") == 500) {
                        Toast.makeText(getContext(), object.optString("message"), Toast.LENGTH_SHORT).show();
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
                    refresh.completeRefresh();
                    initLocation();
            }
        });
    }

    /**
     * Loads article page index with the stored token and shows it in place of the current list.
     */
    private void initChange(){

        HttpUtil.getArticleList( index, SharedPrefrenceUtil.getString(getContext(), "user_token", ""), new com.lzy.okgo.callback.StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.optInt("code") == 200) {
                        datas.clear();
                        JSONArray jsonArray = object.getJSONObject("data").getJSONArray("rows");
                        for (int i=0;i<jsonArray.length();i++){
                            datas.add(jsonArray.getJSONObject(i));
                        }
                        // Fewer than two rows means paging has run past the end. index goes back
                        // to 1 and the request is sent again, with datas already cleared. Page 1
                        // is shown whatever it holds, so the request repeats at most once.
                        if (datas.size() >= 2 || index == 1){
                            // index advances only after a page is shown. Starting at 2, a full
                            // page shows page 2 and sets index to 3. If page 3 then returns one
                            // row, index drops to 1, page 1 is fetched and shown, and index
                            // becomes 2.
                            adapter.setInformationAdapter(datas);
                            index ++;
                        }else {
                                index = 1;
                                initChange();
                        }
                    } else if (object.optInt("code") == 500) {
                        Toast.makeText(getContext(), object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(getContext(), "服务器未响应", Toast.LENGTH_SHORT).show();
            }

        });
    }
    /**
     * Starts the location lookup when fine and coarse location are both granted, which is always
     * the case below API 23. Otherwise it only asks for them, and this call starts no lookup. It
     * runs from main and again after every home request, so at startup it can run twice.
     */
    private void initLocation(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ){
                StartLocation();
            }else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_VIDEO_PERMISSION);
            }
        }else {
            StartLocation();
        }
    }

    /**
     * Starts a one-shot AMap lookup that writes the city into location_name. The client is built
     * on the first call and restarted on later ones. initData's onAfter calls initLocation, so
     * every refresh starts a fresh lookup.
     */
    private void StartLocation(){
        // A client already exists, so restarting it repeats the one-shot lookup with the options
        // set when it was built.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.startLocation();
            return;
        }
        mLocationClient = new AMapLocationClient(getContext().getApplicationContext());
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        mLocationOption.setOnceLocation(true);
        // Address data is requested so the result carries the city name. Network requests time out
        // after 4000 ms, and cached results may be used.
        mLocationOption.setNeedAddress(true);
        mLocationOption.setHttpTimeOut(4000);
        mLocationOption.setLocationCacheEnable(true);
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.stopLocation();
        mLocationClient.startLocation();

        // This listener is the only place the lookup result is used.
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        // An error code of 0 is a successful fix, and the city name then replaces
                        // the label text.
                        location_name.setText(amapLocation.getCity());
                    } else {
                        //定位失败
                        Log.e("AmapError", "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                        // A failed lookup is retried only while the label still reads this text,
                        // before any city or picked name has replaced it. Each retry goes back
                        // through the permission check in initLocation.
                        if (location_name.getText().toString().equals("定位")){
                            initLocation();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the news ticker whenever the fragment comes back to the foreground.
        flipper.startFlipping();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            // Releases the AMap client. Nulling the field keeps StartLocation from reusing the
            // destroyed instance.
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the QR scanner started by the scan shortcut.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {

            String scanResult = data.getExtras().getString("qr_scan_result");

            Log.d("onActivityResult", "扫描结果：" + scanResult);
            // Scans containing "pilisalespro" are treated as card links, and the phone is the
            // third segment from the end. For "a/pilisalespro/P/x/y", split("/") gives 5 parts and
            // text[2] is "P". A text with fewer than three segments opens as a page instead.
            if (scanResult.contains("pilisalespro") && scanResult.split("/").length >= 3){
                String[]text = scanResult.split("/");
                // The phone segment and a fixed source label are passed to SaveMailActivity.
                Intent intent = new Intent(getContext(),SaveMailActivity.class);
                intent.putExtra("phone",text[text.length-3]);
                intent.putExtra("source","来自名片扫码");
                startActivityForResult(intent,300);
            }else {
                // Any other scan text is opened as a page URL in WebActivity.
                Intent intent = new Intent(getContext(),WebActivity.class);
                intent.putExtra("url",scanResult);
                startActivity(intent);
            }

        }else if (requestCode == 100 && resultCode == 1){
            // Request code 100 is the location picker, whose result code 1 carries the chosen name
            // in the data extra.
            location_name.setText(data.getStringExtra("data"));
        }
    }

    // 设置当前选中页面位置
    private void setCurPage(int curPage, int pageCount) {
        // Makes PageNumber hold one visible dot per page and selects dot curPage. sizePs covers
        // both the existing children and the pages. With 3 children and 2 pages, children 0 and 1
        // are reused and child 2 is hidden. With 0 children and 3 pages, three new 4dp dots with
        // 3dp side margins are added.
        int tempPs = PageNumber.getChildCount();
        int sizePs = Math.max(tempPs, pageCount);
        // 子项多于页数时隐藏多余子项，少于页数时补充指示点
        for (int i = 0; i < sizePs; i++) {
            ImageView imgChild;
            if (pageCount <= tempPs) {
                if (i >= pageCount) {
                    PageNumber.getChildAt(i).setVisibility(View.GONE);
                    continue;
                } else {
                    imgChild = (ImageView) PageNumber.getChildAt(i);
                }
            } else {
                if (i < tempPs) {
                    imgChild = (ImageView) PageNumber.getChildAt(i);
                } else {
                    // With a single page no dot is added. The new ImageView only receives the id
                    // and state set below and is never shown.
                    if (pageCount > 1) {
                        imgChild = new ImageView(mContext);
                        imgChild.setBackgroundResource(R.drawable.selector_banner);
                        LinearLayout.LayoutParams pingParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(getContext(), 4), DensityUtils.dip2px(getContext(), 4));
                        imgChild.setLayoutParams(pingParams);
                        pingParams.leftMargin = DensityUtils.dip2px(getContext(), 3);
                        pingParams.rightMargin = DensityUtils.dip2px(getContext(), 3);
                        PageNumber.addView(imgChild);
                    } else {
                        imgChild = new ImageView(mContext);
                    }

                }
            }

            // The child's id is set to its position.
            imgChild.setId(i);
            // Only the dot for curPage is selected, and the selector background draws that state.
            imgChild.setSelected(i == curPage);
            imgChild.setVisibility(View.VISIBLE);
        }
    }
}
