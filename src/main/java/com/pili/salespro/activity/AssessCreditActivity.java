package com.pili.salespro.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.MainViewPageAdapter;
import com.pili.salespro.custom.AddProductStepView;
import com.pili.salespro.fragment.PageStyleFragment;
import com.pili.salespro.fragment.assess.CreditAssetsFragment;
import com.pili.salespro.fragment.assess.CreditInfoFragment;
import com.pili.salespro.fragment.assess.CreditPrestigeFragment;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaImageButton;
import com.pili.uiarch.widget.NotScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssessCreditActivity extends LcsActivity implements ViewPager.OnPageChangeListener {
    private AddProductStepView stepview;
    private AlphaImageButton history;
    private NotScrollViewPager viewpager;
    private RelativeLayout tips;
    private ImageView close;
    private List<PageStyleFragment> pages = new ArrayList<>();
    private MainViewPageAdapter adapter;
    /**
     * Shared with all three fragments through their constructors. Because answers are merged with
     * putAll, a later step overwrites any key that an earlier step also set.
     */
    private HashMap<String, String> mainMap = new HashMap<>();
    private KProgressHUD hud;
    /**
     * Set in main to the most recently created instance so other screens can reach it; cleared
     * when that instance finishes.
     */
    public static AssessCreditActivity getActivity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_assess_credit;
    }

    @Override
    protected void main() {
        super.main();
        getActivity = this;
        setTitle(getResources().getString(R.string.assess));
        initView();
        initData();
    }

    private void initView() {
        stepview = (AddProductStepView) findViewById(R.id.stepview);
        history = (AlphaImageButton) findViewById(R.id.history);
        tips = (RelativeLayout) findViewById(R.id.tips);
        close = (ImageView) findViewById(R.id.close);
        viewpager = (NotScrollViewPager) findViewById(R.id.viewpager);
        pages.add(new CreditInfoFragment(this, getSupportFragmentManager(), mainMap));
        pages.add(new CreditAssetsFragment(this, getSupportFragmentManager(), mainMap));
        pages.add(new CreditPrestigeFragment(this, getSupportFragmentManager(), mainMap));
        adapter = new MainViewPageAdapter(this, pages);
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(this);
        history.setVisibility(View.VISIBLE);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        setStatusBar(true, true);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(AssessCreditActivity.this, "暂未开放", Toast.LENGTH_SHORT).show();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fade-out animation is attached before the view is hidden, so the tips banner
                // animates away instead of vanishing.
                tips.setAnimation(AnimationUtils.loadAnimation(AssessCreditActivity.this, R.anim.dark_fade_out));
                tips.setVisibility(View.GONE);
            }
        });
        ((CreditInfoFragment) pages.get(0)).setOnClickListener(new CreditInfoFragment.OnClickListener() {
            @Override
            public void onNext(HashMap<String, String> map) {
                // Answers are merged before the page changes, so they are already in mainMap when
                // the last step submits.
                mainMap.putAll(map);
                viewpager.setCurrentItem(1);
            }
        });
        ((CreditAssetsFragment) pages.get(1)).setOnClickListener(new CreditAssetsFragment.OnClickListener() {
            @Override
            public void onNext(HashMap<String, String> map) {
                mainMap.putAll(map);
                viewpager.setCurrentItem(2);
            }
        });
        ((CreditPrestigeFragment) pages.get(2)).setOnClickListener(new CreditPrestigeFragment.OnClickListener() {
            @Override
            public void onComplete(HashMap<String, String> map) {
                mainMap.putAll(map);
                // Submits only after the last step's answers are merged.
                initNext();
            }
        });
    }

    private void initData() {
        String[] str = new String[3];
        str[0] = "基本信息";
        str[1] = "资产信息";
        str[2] = "征信信息";
        stepview.setTitles(str);
        pages.get(0).initData();
        pages.get(1).initData();
        pages.get(2).initData();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        stepview.setCurrentStep(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds and sends the request. For example, mainMap {a=1, b=2} gives
     * {"type":1,"itemData":[{"keyId":"a","inputValue":"1"},{"keyId":"b","inputValue":"2"}]}, with
     * item order following HashMap iteration rather than the order of entry. A JSON error while
     * building is printed and nothing is sent.
     */
    private void initNext() {
        try {
            JSONArray itemData = new JSONArray();
            List<JSONObject> list = new ArrayList<>();
            JSONObject main = new JSONObject();
            main.put("type", 1);
            Iterator entries = mainMap.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                String key = (String) entry.getKey();
                String val = (String) entry.getValue();
                JSONObject params = new JSONObject();
                params.put("keyId", key);
                params.put("inputValue", val);
                list.add(params);
            }
            for (int a = 0; a < list.size(); a++) {
                // Each pair is put at its own index, so itemData keeps the order of list.
                itemData.put(a, list.get(a));
            }
            main.put("itemData", itemData);
            HttpUtil.submitCredit(main.toString(), SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    hud.show();
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        JSONObject object = new JSONObject(s);
                        if (object.optInt("code") == 200) {
                            Intent intent = new Intent(AssessCreditActivity.this, AssessCreditInfoActivity.class);
                            // The whole reply text is passed on, not just data; the next screen
                            // parses data.id and data.productList from it.
                            intent.putExtra("data", s);
                            startActivity(intent);
                        } else if (object.optInt("code") == 401) {
                            SharedPrefrenceUtil.putString(AssessCreditActivity.this, "user_token", "");
                            Intent intent = new Intent(AssessCreditActivity.this, LoginActivity.class);
                            intent.putExtra("type", "login");
                            startActivity(intent);
                            AssessCreditActivity.this.finish();
                        } else if (object.optInt("code") == 500) {
                            // Code 500 shows the server's message. Any other code leaves the user
                            // on the last step with no feedback.
                            Toast.makeText(AssessCreditActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A reply that is not JSON is only logged, and the user stays on the last
                        // step.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    Toast.makeText(AssessCreditActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAfter(String s, Exception e) {
                    // Runs after both success and error, so the spinner is always dismissed.
                    hud.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Same one-page-back rule as the add-product wizard: only page 0 leaves the screen.
        if (viewpager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else if (viewpager.getCurrentItem() == 1) {
            viewpager.setCurrentItem(0);
        } else if (viewpager.getCurrentItem() == 2) {
            viewpager.setCurrentItem(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A finished screen lets go of the static reference. One the system destroys under a
        // later screen stays set, so that screen can still finish its place in the back stack.
        if (isFinishing() && getActivity == this) {
            getActivity = null;
        }
    }
}
