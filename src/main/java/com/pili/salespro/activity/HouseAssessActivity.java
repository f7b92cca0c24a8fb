/*
 * Hosts the house-valuation screen: a tabbed three-page ViewPager whose pages are the valuation
 * form, the valuation history and a QR page, in that fixed order, since later code casts and
 * checks pages by index. Clicks raised by the pages become activity launches with distinct request
 * codes, and onActivityResult feeds the returned picks back into the first page or reloads it.
 * Image sharing goes through the IWXAPI handle, and a polling broadcast receiver reports share
 * results that trigger a server call and a refresh. Switching pages also swaps the title bar
 * between a light style and a transparent, white-text style.
 */
package com.pili.salespro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.callback.StringCallback;
import com.pili.salespro.R;
import com.pili.salespro.adapter.MainViewPageAdapter;
import com.pili.salespro.custom.CommissionDialog;
import com.pili.salespro.custom.HouseDialog;
import com.pili.salespro.custom.PollingBroadcastReceiver;
import com.pili.salespro.custom.Util;
import com.pili.salespro.fragment.PageStyleFragment;
import com.pili.salespro.fragment.house.AssessHistoryFragment;
import com.pili.salespro.fragment.house.AssessQRFragment;
import com.pili.salespro.fragment.house.HouseAssessFragment;
import com.pili.salespro.util.DensityUtils;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 房屋评估
 */

public class HouseAssessActivity extends LcsActivity implements ViewPager.OnPageChangeListener {
    private TabLayout indicator;
    private ViewPager viewpager;
    private LinearLayout titleView;
    private ImageView btn_back;
    private RelativeLayout background;
    private TextView title;
    /**
     * Index 0 is HouseAssessFragment, 1 is AssessHistoryFragment and 2 is AssessQRFragment; the
     * casts in initView, onActivityResult and onPageSelected all depend on this order.
     */
    private List<PageStyleFragment> pages = new ArrayList<>();
    private MainViewPageAdapter adapter;
    private IWXAPI api;
    private CommissionDialog commissionDialog;
    /**
     * The helper objects are kept next to the Dialogs they build so listeners can be attached to
     * them later, while the Dialog fields are what actually gets shown.
     */
    private HouseDialog houseDialog;
    private PollingBroadcastReceiver pollingBroadcastReceiver;
    private Dialog commissiondialog, housedialog;
    /**
     * Hands every broadcast passed on by the polling receiver to doResult, which filters by
     * action.
     */
    private PollingBroadcastReceiver.PollingReceiverListener pollingReceiverListener = new PollingBroadcastReceiver.PollingReceiverListener() {
        @Override
        public void onReceive(Context context, Intent intent) {
            doResult(context, intent);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_house_assess;
    }

    @Override
    protected void main() {
        // initView must run before initData, because initData reaches the fragments through pages,
        // which initView fills.
        super.main();
        initView();
        initData();
    }

    private void initView(){
        indicator = (TabLayout) findViewById(R.id.indicator);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        titleView = (LinearLayout) findViewById(R.id.titleView);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        background = (RelativeLayout) findViewById(R.id.background);
        title = (TextView) findViewById(R.id.title);
        // The tid extra falls back to 0 when the launching intent lacks it; the same lookup is
        // repeated wherever tid is needed.
        pages.add(new HouseAssessFragment(this, getIntent().getIntExtra("tid", 0)));
        pages.add(new AssessHistoryFragment(this));
        pages.add(new AssessQRFragment(this, getIntent().getIntExtra("tid", 0)));
        adapter = new MainViewPageAdapter(this, pages);
        viewpager.setAdapter(adapter);
        indicator.setupWithViewPager(viewpager);
        // The activity listens itself so onPageSelected can reload the history and restyle the
        // bars.
        viewpager.addOnPageChangeListener(this);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        pollingBroadcastReceiver = new PollingBroadcastReceiver(this);
        pollingBroadcastReceiver.setPollingReceiverListener(pollingReceiverListener);
        // Registered here and unregistered in onDestroy; the listener is set first so broadcasts
        // reach doResult.
        pollingBroadcastReceiver.registerReceiver(this);
        title.setText(getResources().getString(R.string.house_assess));
        // HouseDialog builds its Dialog from the tid, and the helper is kept so onShare can attach
        // the share listener to it.
        houseDialog = new HouseDialog(getIntent().getIntExtra("tid", 0));
        housedialog = houseDialog.HouseDialog(this);
        commissionDialog = new CommissionDialog(this);
        commissiondialog = commissionDialog.getDialog();
        setStatusBar(true, true);
        pages.get(0).setOnHuseAssesClickListener(new PageStyleFragment.OnHuseAssesClickListener() {//房产估价
            @Override
            public void onLocation(HashMap<String, Integer> cityIdMap) {
                Intent intent = new Intent(HouseAssessActivity.this, HouseLocationActivity.class);
                intent.putExtra("cityIdMap", cityIdMap);
                // Request code 400; a result with resultCode 1 is passed to setCityId.
                startActivityForResult(intent, 400);
            }

            @Override
            public void onProperty(String cityName, int cityId) {
                // A cityId of 0 means no city has been chosen yet, so the property picker is not
                // opened.
                if (cityId == 0){
                    Toast.makeText(HouseAssessActivity.this, "请先选择城市", Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(HouseAssessActivity.this, PropertyActivity.class);
                    intent.putExtra("city", cityName);
                    intent.putExtra("cityId", cityId);
                    // Request code 100; only resultCode 20 with non-null data updates the form.
                    startActivityForResult(intent, 100);
                }
            }

            @Override
            public void onShare() {
                housedialog.show();
                // The listener is set again on every share tap, replacing the previous one; Share1
                // and Share2 differ only in the target scene.
                houseDialog.setOnClickListener(new HouseDialog.OnClickListener() {
                    @Override
                    public void Share1(Bitmap bitmap) {
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        WXImageObject imageObject = new WXImageObject(bitmap);
                        WXMediaMessage wxmessage = new WXMediaMessage();
                        wxmessage.mediaObject = imageObject;
                        // The thumbnail is the image scaled to 103 by 162 dp converted to pixels,
                        // about 206 by 324 px at density 2; the source bitmap is recycled right
                        // after, so nothing below touches it again.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, DensityUtils.dip2px(HouseAssessActivity.this, 103), DensityUtils.dip2px(HouseAssessActivity.this, 162), true);
                        bitmap.recycle();
                        wxmessage.thumbData = Util.bmpToByteArray(scaledBitmap, true);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = Util.buildTransaction("img");
                        req.message = wxmessage;
                        // WXSceneSession sends to a chat, whereas Share2 uses WXSceneTimeline.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        api.sendReq(req);
                    }

                    @Override
                    public void Share2(Bitmap bitmap) {
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        WXImageObject imageObject = new WXImageObject(bitmap);
                        WXMediaMessage wxmessage = new WXMediaMessage();
                        wxmessage.mediaObject = imageObject;
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, DensityUtils.dip2px(HouseAssessActivity.this, 103), DensityUtils.dip2px(HouseAssessActivity.this, 162), true);
                        bitmap.recycle();
                        wxmessage.thumbData = Util.bmpToByteArray(scaledBitmap, true);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = Util.buildTransaction("img");
                        req.message = wxmessage;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        api.sendReq(req);
                    }
                });
            }

            @Override
            public void onCmcc() {
                Intent intent = new Intent(HouseAssessActivity.this, HouseAssessPayActivity.class);
                intent.putExtra("tid", getIntent().getIntExtra("tid", 0));
                // Request code 200; any return from the pay screen reloads the valuation page.
                startActivityForResult(intent, 200);
            }

            @Override
            public void onQuery(String code) {//查询报告
                Intent intent = new Intent(HouseAssessActivity.this, HouseAssessResultActivity.class);
                intent.putExtra("data", code);
                // Request code 500; any return reloads the valuation page.
                startActivityForResult(intent, 500);
            }
        });

        ((AssessHistoryFragment) pages.get(1)).setOnClickListener(new AssessHistoryFragment.OnClickListener() {
            @Override
            public void onHistory(List<JSONObject> datas, int position) {
                Intent intent = new Intent(HouseAssessActivity.this, HouseAssessInfoActivity.class);
                // Passes the clicked record's detailId, 0 if the key is absent, to the detail
                // screen under request code 300.
                intent.putExtra("id", datas.get(position).optInt("detailId"));
                intent.putExtra("tid", getIntent().getIntExtra("tid", 0));
                startActivityForResult(intent, 300);
            }
        });

        ((AssessQRFragment) pages.get(2)).setOnClickListener(new AssessQRFragment.OnQrClickListener() {//佣金规则提示
            @Override
            public void onRules() {
                commissiondialog.show();
            }
        });

        // Deferred with post so it runs after initView returns, once setupWithViewPager has
        // created the tab views.
        indicator.post(new Runnable() {
            @Override
            public void run() {
                //设置tab的左右间距
                setIndicator(indicator, 20, 20);
            }
        });
    }

    /**
     * Loads all three pages once at startup; later reloads happen page by page in
     * onActivityResult, onPageSelected and after a successful share.
     */
    private void initData(){
        pages.get(0).initData();
        pages.get(1).initData();
        pages.get(2).initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on request code: 100 and 400 copy the user's picks into the form, 200 and 500
        // reload it on any result, and 300 reloads only on resultCode 30.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 20){
            if (data != null){
                ((HouseAssessFragment)pages.get(0)).setProperty(data.getStringExtra("property"), data.getIntExtra("propertyId", 0), data.getIntExtra("buildingId", 0), data.getIntExtra("roomId", 0));
            }
        }else if (requestCode == 200){
            pages.get(0).initData();
        }else if (requestCode == 300 && resultCode == 30){//从评估记录详情回来，刷新估价页
            pages.get(0).initData();
        }else if (requestCode == 400 && resultCode == 1){
            ((HouseAssessFragment)pages.get(0)).setCityId(data.getStringExtra("data"), data.getStringExtra("id"));
        }else if (requestCode == 500){
            pages.get(0).initData();
        }
    }

    /**
     * Acts only on the share_result action when its code extra is SUCCESS; other actions and codes
     * are ignored.
     */
    private void doResult(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.lhave.smartstudents.share_result")) {
            if (intent != null) {
                String code = intent.getStringExtra("code");
                if (code.equals("SUCCESS")) {//分享成功的回调
                    Log.d("HouseAssessActivity", "分享成功");
                    // Reports the share to the server with this screen's tid and the stored
                    // user_token, an empty string if none is saved.
                    HttpUtil.setShare(getIntent().getIntExtra("tid", 0), SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                JSONObject object = new JSONObject(s);
                                // Server code 200 reloads the valuation page and 500 shows the
                                // server message; other codes do nothing.
                                if (object.optInt("code") == 200){
                                    pages.get(0).initData();
                                }else if (object.optInt("code") == 500){
                                    Toast.makeText(HouseAssessActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            Toast.makeText(HouseAssessActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        pollingBroadcastReceiver.unregisterReceiver(this);
    }

    /*--- 重设置TabLayout的指示器的宽度,单位为dp----*/
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            // Reads TabLayout's private slidingTabIndicator field by reflection; it holds the
            // LinearLayout that contains one child view per tab.
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dp to pixels with the system display metrics, so 20 dp at density 3 gives 60
        // px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Each tab gets zero width and weight 1, so the tabs share the strip equally, with
            // padding cleared and the given margins on both sides.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The history page reloads every time its tab is selected, so it shows records added
        // elsewhere.
        if (position == 1){
            pages.get(1).initData();
        }
        // The QR page shows the background view behind transparent bars, with white tabs, title
        // and back icon. Any other page restores the light bars, grey #666666 unselected tabs and
        // a blue #0089FF selection.
        if (position == 2){
            setStatusBar(false, false);
            titleView.setBackgroundResource(R.color.transparent);
            indicator.setBackgroundResource(R.color.transparent);
            indicator.setTabTextColors(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));
            indicator.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));
            background.setVisibility(View.VISIBLE);
            title.setTextColor(Color.parseColor("#ffffff"));
            btn_back.setImageResource(R.mipmap.icon_back_white);
        }else{
            setStatusBar(true, true);
            titleView.setBackgroundResource(R.color.background);
            indicator.setBackgroundResource(R.color.background);
            indicator.setTabTextColors(Color.parseColor("#666666"), Color.parseColor("#0089FF"));
            indicator.setSelectedTabIndicatorColor(Color.parseColor("#0089FF"));
            background.setVisibility(View.GONE);
            title.setTextColor(Color.parseColor("#333333"));
            btn_back.setImageResource(R.mipmap.icon_back);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
