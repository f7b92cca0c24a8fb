/*
 * Shows the daily check-in screen. On start it fetches the user's check-in summary, animates the
 * points, ranking and streak counters, and fills the two pager pages with the check-in day list.
 * It also sets the button to the checked-in state when the server reports it. The button posts a
 * check-in and, on a 200 reply, refetches the summary so the counters and the button refresh. Both
 * requests send the stored token: a 401 clears it and opens login, and a 500 shows the server
 * message. A row of dots under the pager tracks the selected page.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.MainViewPageAdapter;
import com.pili.salespro.custom.NumAnim;
import com.pili.salespro.fragment.PageStyleFragment;
import com.pili.salespro.fragment.sign.SignFragment1;
import com.pili.salespro.fragment.sign.SignFragment2;
import com.pili.salespro.util.DensityUtils;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/*
* 每日签到
*/
public class SignActivity extends LcsActivity {

    private TextView integral,ranking,continuous,easy,avoid;
    private AlphaButton sign;
    private ViewPager viewpager;
    /**
     * Holds the page-indicator dots. setCurPage reuses existing children, hides extra ones and
     * adds missing ones.
     */
    private LinearLayout PageNumber;
    /**
     * The order is fixed by initView: index 0 must be a SignFragment1 and index 1 a SignFragment2,
     * because initData's callback casts them by position.
     */
    private List<PageStyleFragment> pages = new ArrayList<>();
    private MainViewPageAdapter adapter;

    /**
     * The spinner for the summary request. It is created in initView, so initData must not run
     * before it.
     */
    private KProgressHUD hud;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.everyday_sign));
        // initView must run first because it creates hud and the pages that initData's callback
        // uses.
        initView();
        initData();
    }

    private void initView() {
        integral = (TextView) findViewById(R.id.integral);
        ranking = (TextView) findViewById(R.id.ranking);
        continuous = (TextView) findViewById(R.id.continuous);
        easy = (TextView) findViewById(R.id.easy);
        avoid = (TextView) findViewById(R.id.avoid);
        sign = (AlphaButton) findViewById(R.id.sign);
        PageNumber = (LinearLayout)findViewById(R.id.PageNumber);

        viewpager=(ViewPager)findViewById(R.id.viewpager);

        pages.add(new SignFragment1(this));
        pages.add(new SignFragment2(this));

        adapter=new MainViewPageAdapter(this,pages);
        viewpager.setAdapter(adapter);
        // Draws the dots for the first page before any swipe. With two pages and an empty
        // container, this adds two dots with the first one selected.
        setCurPage(0,pages.size());

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        setStatusBar(true,true);

        // 打卡请求
        sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label gets this text in initData when checkFlag is non-zero, so it serves as
                // the checked-in state. A tap in that state only shows a toast and sends nothing.
                if (sign.getText().toString().equals("已打卡")){
                    Toast.makeText(SignActivity.this, "今日已打卡", Toast.LENGTH_SHORT).show();
                }else {
                    // An empty string is sent when no token is stored, and the server's code then
                    // decides which branch below runs.
                    HttpUtil.setSign(SharedPrefrenceUtil.getString(mContext,"user_token",""), new StringCallback() {
                        @Override
                        public void onSuccess(String body, Call call, Response response) {
                            try {
                                JSONObject jsonObject=new JSONObject(body);
                                if (jsonObject.optInt("code")==200){
                                    Toast.makeText(SignActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
                                    // Reloads the summary so the counters and the button reflect
                                    // the new check-in.
                                    initData();
                                }else if (jsonObject.optInt("code")==401){
                                    // A 401 wipes the stored token so later screens don't reuse
                                    // it. Login then replaces this screen, and the "login" type
                                    // extra is passed along.
                                    SharedPrefrenceUtil.putString(SignActivity.this,"user_token","");
                                    Intent intent = new Intent(SignActivity.this, LoginActivity.class);
                                    intent.putExtra("type", "login");
                                    startActivity(intent);
                                    finish();
                                }else if (jsonObject.optInt("code")==500){
                                    Toast.makeText(SignActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Parse failures are only logged. Any code other than 200, 401 or
                                // 500 leaves the screen unchanged.
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            Toast.makeText(SignActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Keeps the selected dot in step with swipes.
                setCurPage(position,pages.size());
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initData() {
        HttpUtil.getSign(SharedPrefrenceUtil.getString(mContext,"user_token",""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                // onBefore and onAfter pair the spinner with the request, so it is dismissed after
                // both success and error.
                hud.show();
            }

            @Override
            public void onSuccess(String body, Call call, Response response) {
                try {
                    JSONObject jsonObject=new JSONObject(body);
                    if (jsonObject.optInt("code")==200){
                        // A missing key gives 0 through optInt. A missing data object throws
                        // instead and lands in the catch below, leaving the screen untouched.
                        NumAnim.startNoFromatAnim(integral,jsonObject.getJSONObject("data").optInt("totalIntegral"), 500);
                        NumAnim.startNoFromatAnim(ranking,jsonObject.getJSONObject("data").optInt("ranking"), 500);
                        NumAnim.startNoFromatAnim(continuous,jsonObject.getJSONObject("data").optInt("continuous"), 500);
                        easy.setText(jsonObject.getJSONObject("data").optString("easy"));
                        avoid.setText(jsonObject.getJSONObject("data").optString("avoid"));

                        // A checkFlag of 0 keeps the normal background. Any other value sets the
                        // label that the click handler tests and switches to the other background.
                        if (jsonObject.getJSONObject("data").optInt("checkFlag") == 0){
                            sign.setBackgroundResource(R.drawable.bg_btn);
                        }else {
                            sign.setText("已打卡");
                            sign.setBackgroundResource(R.drawable.bg_noclick_btn);
                        }

                        List<JSONObject> froms = new ArrayList<>();
                        List<JSONObject> tos = new ArrayList<>();

                        JSONArray jsonArray=jsonObject.getJSONObject("data").getJSONArray("checkInDaysList");

                        // Splits the list by each entry's continuous value. i runs from 1 up to
                        // the list length: values 1 to 5 go to the first page, and values from 6
                        // up to the length go to the second, in ascending order. For example, with
                        // seven entries valued 1 to 7, froms gets 1 to 5 and tos gets 6 and 7.
                        // Entries whose value is 0, negative or above the list length are placed
                        // on neither page.
                        for (int i = 0; i < jsonArray.length(); ) {
                            i = i + 1;
                            if (i < 6) {
                                for (int k = 0; k < jsonArray.length(); k++) {
                                    if (jsonArray.getJSONObject(k).optInt("continuous") == i) {
                                        froms.add(jsonArray.getJSONObject(k));
                                    }
                                }
                            } else {
                                for (int k = 0; k < jsonArray.length(); k++) {
                                    if (jsonArray.getJSONObject(k).optInt("continuous") == i) {
                                        tos.add(jsonArray.getJSONObject(k));
                                    }
                                }
                            }
                        }

                        //可以根据上传下标获取对应的Fragment
                        ((SignFragment1) pages.get(0)).setData(froms);
                        ((SignFragment2) pages.get(1)).setData(tos);
                    }else if (jsonObject.optInt("code")==401){
                        // Same session-expiry handling as in the check-in reply.
                        SharedPrefrenceUtil.putString(SignActivity.this,"user_token","");
                        Intent intent = new Intent(SignActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    }else if (jsonObject.optInt("code")==500){
                        Toast.makeText(SignActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(SignActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String body, Exception e) {
                hud.dismiss();
            }
        });
    }

    //设置翻页计数小圆点
    private void setCurPage(int position,int size) {
        // Reconciles the dot row with the page count: existing dots are reused, surplus ones
        // hidden and missing ones created. Only the dot at position is selected.
        int count = PageNumber.getChildCount();
        int num = Math.max(count, size);
        // For example, 3 dots and 2 pages hides the third dot, while 0 dots and 2 pages takes the
        // else branch and creates both.
        if (size<=count){
            for (int i = 0; i < num; i++) {
                if (i >= size) {
                    PageNumber.getChildAt(i).setVisibility(View.GONE);
                } else {
                    ImageView dotindictor = (ImageView) PageNumber
                            .getChildAt(i);
                    // Each dot's id is reset to its index, replacing whatever id the child had.
                    dotindictor.setId(i);
                    dotindictor.setSelected(i == position);
                    dotindictor.setVisibility(View.VISIBLE);
                }
            }
        }else if (size>=count){
            for (int i = 0; i < num; i++) {
                if (i < count) {
                    ImageView dotindictor = (ImageView) PageNumber
                            .getChildAt(i);
                    dotindictor.setId(i);
                    dotindictor.setSelected(i == position);
                    dotindictor.setVisibility(View.VISIBLE);
                } else {
                    ImageView dotindictor = new ImageView(mContext);
                    // New dots are attached only when there are at least two pages. So with one
                    // page and an empty row, no indicator appears.
                    if (size > 1) {
                        dotindictor.setBackgroundResource(R.drawable.selector_sign_banner);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        dotindictor.setLayoutParams(layoutParams);
                        // Margins of 5 dp on each side, converted to pixels, space the dots apart.
                        layoutParams.leftMargin = DensityUtils.dip2px(this,5);
                        layoutParams.rightMargin = DensityUtils.dip2px(this,5);
                        PageNumber.addView(dotindictor);
                    }
                    dotindictor.setId(i);
                    dotindictor.setSelected(i == position);
                    dotindictor.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
