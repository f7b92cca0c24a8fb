/*
 * Runs a three-step housing assessment as pages of a pager the user cannot swipe, then submits all
 * answers in one request. The three step fragments share one answers map, and each step's callback
 * merges its own map into it before the pager moves to the next page. The last step's callback
 * calls initNext, which turns every map entry into a keyId/inputValue object and posts them with
 * the stored user token. A 200 reply opens the credit-info screen with the raw response. A public
 * static field holds the live instance so a later screen can finish it; it is set in main and
 * cleared in onDestroy only when this instance is finishing.
 */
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
import com.pili.salespro.fragment.assess.HousingAssetsFragment;
import com.pili.salespro.fragment.assess.HousingInfoFragment;
import com.pili.salespro.fragment.assess.HousingPrestigeFragment;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaImageButton;
import com.pili.uiarch.widget.NotScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssessHousingActivity extends LcsActivity implements ViewPager.OnPageChangeListener{

    private AddProductStepView stepview;
    private AlphaImageButton history;
    private RelativeLayout tips;
    private ImageView close;
    private NotScrollViewPager viewpager;
    /**
     * Step fragments by index: 0 is HousingInfoFragment, 1 is HousingAssetsFragment, 2 is
     * HousingPrestigeFragment. The casts in initView, the step titles and onBackPressed all depend
     * on this order.
     */
    private List<PageStyleFragment> pages = new ArrayList<>();
    private MainViewPageAdapter adapter;
    /**
     * Spinner with a half-dimmed background; the submit request shows it in onBefore and hides it
     * in onAfter.
     */
    private KProgressHUD hud;

    /**
     * Read by AssessNoDataActivity, which finishes this screen through it when the flow ends.
     */
    public static AssessHousingActivity getActivity = null;
    /**
     * The one answers map for the whole flow. putAll replaces values, so a key sent by a later
     * step overwrites the same key from an earlier one.
     */
    private HashMap<String,String> mainMap = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_assess_housing;
    }

    @Override
    protected void main() {
        super.main();
        // Set before the views are built, so the instance is reachable as soon as main runs.
        getActivity = this;
        setTitle(getResources().getString(R.string.assess_housing));
        initView();
        initData();
    }

    private void initView() {
        stepview = (AddProductStepView) findViewById(R.id.stepview);
        history = (AlphaImageButton) findViewById(R.id.history);
        tips = (RelativeLayout) findViewById(R.id.tips);
        close = (ImageView) findViewById(R.id.close);
        viewpager = (NotScrollViewPager) findViewById(R.id.viewpager);

        // All three fragments get the same mainMap instance and the support fragment manager.
        pages.add(new HousingInfoFragment(this,getSupportFragmentManager(),mainMap));
        pages.add(new HousingAssetsFragment(this,getSupportFragmentManager(),mainMap));
        pages.add(new HousingPrestigeFragment(this,getSupportFragmentManager(),mainMap));

        adapter = new MainViewPageAdapter(this,pages);
        viewpager.setAdapter(adapter);

        // Page changes update the step indicator through onPageSelected.
        viewpager.addOnPageChangeListener(this);

        history.setVisibility(View.VISIBLE);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);

        setStatusBar(true,true);

        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The history button is made visible, but tapping it only shows a short toast.
                Toast.makeText(AssessHousingActivity.this,"暂未开放",Toast.LENGTH_SHORT).show();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Attaches the fade-out animation and hides the tips panel; nothing in this class
                // shows it again.
                tips.setAnimation(AnimationUtils.loadAnimation(AssessHousingActivity.this, R.anim.dark_fade_out));
                tips.setVisibility(View.GONE);
            }
        });

        ((HousingInfoFragment)(pages.get(0))).setOnClickListener(new HousingInfoFragment.OnClickListener() {
            @Override
            public void onNext(HashMap<String, String> map) {
                // Merges before moving on, so mainMap already holds step one's answers when step
                // two appears.
                mainMap.putAll(map);
                viewpager.setCurrentItem(1);
            }
        });

        ((HousingAssetsFragment)(pages.get(1))).setOnClickListener(new HousingAssetsFragment.OnClickListener() {
            @Override
            public void onNext(HashMap<String, String> map) {
                mainMap.putAll(map);
                viewpager.setCurrentItem(2);
            }
        });

        ((HousingPrestigeFragment)(pages.get(2))).setOnClickListener(new HousingPrestigeFragment.OnClickListener() {
            @Override
            public void onComplete(HashMap<String, String> map) {
                // There is no page after step three, so its answers are merged and the whole map
                // is submitted at once.
                mainMap.putAll(map);
                initNext();
            }
        });
    }

    private void initData() {
        // Titles are given in page-index order, so setCurrentStep(position) marks the matching
        // title.
        stepview.setTitles(new String[]{"基本信息", "资产信息", "征信信息"});
        // Each page's initData runs once, after initView has created and wired all three
        // fragments.
        pages.get(0).initData();
        pages.get(1).initData();
        pages.get(2).initData();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator in step with the pager for both forward steps and back presses.
        stepview.setCurrentStep(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds the request body from mainMap. For example, {"a":"1","b":"2"} becomes
     * {"type":2,"itemData":[{"keyId":"a","inputValue":"1"},{"keyId":"b","inputValue":"2"}]}. Item
     * order follows HashMap iteration, which is not specified.
     */
    private void initNext() {
        try {
            JSONArray array = new JSONArray();
            List<JSONObject> list = new ArrayList<>();
            JSONObject main = new JSONObject();
            main.put("type",2);
            for (Map.Entry<String,String> entry: mainMap.entrySet()){
                String key = entry.getKey();
                String value = entry.getValue();
                list.add(new JSONObject().put("keyId",key).put("inputValue",value));
            }
            // Copies the list into the array by index, so the array keeps the list's order.
            for (int i = 0 ; i < list.size() ; i ++) {
                array.put(i,list.get(i));
            }

            main.put("itemData",array);

            // The token is read from shared preferences with an empty default, and that empty
            // token is still sent.
            HttpUtil.submitCredit(main.toString(), SharedPrefrenceUtil.getString(AssessHousingActivity.this,"user_token",""), new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    hud.show();
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    Toast.makeText(AssessHousingActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAfter(String s, Exception e) {
                    hud.dismiss();
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        JSONObject responseJson = new JSONObject(s);
                        // Only codes 200, 401 and 500 have a branch. Any other code ends with the
                        // spinner dismissed and nothing shown to the user.
                        if (responseJson.optInt("code") == 200) {
                            Intent intent = new Intent(AssessHousingActivity.this, AssessCreditInfoActivity.class);
                            intent.putExtra("data",s);
                            startActivity(intent);
                        } else if (responseJson.optInt("code") == 401) {
                            // On 401 the stored token is cleared, login opens with type "login",
                            // and this screen finishes.
                            SharedPrefrenceUtil.putString(AssessHousingActivity.this, "user_token", "");
                            Intent intent = new Intent(AssessHousingActivity.this, LoginActivity.class);
                            intent.putExtra("type", "login");
                            startActivity(intent);
                            finish();
                        } else if (responseJson.optInt("code") == 500) {
                            Toast.makeText(AssessHousingActivity.this, responseJson.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        }catch (Exception e){
            // If building the body fails, the error is only logged; no request is sent and the
            // user sees nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the steps in reverse, and only step 0 leaves the screen.
        if (viewpager.getCurrentItem() == 0) {
            super.onBackPressed();
        }else if (viewpager.getCurrentItem() == 1) {
            viewpager.setCurrentItem(0);
        }else if (viewpager.getCurrentItem() == 2) {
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
