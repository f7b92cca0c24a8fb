/*
 * Loads one product by the "id" intent extra and shows its labels, amount and term ranges, up to
 * three repayment method rows, a pager of condition tabs and a step view. initView wires the views
 * to the empty shared lists and sets up the listeners, then initData fills those lists and the
 * plain fields from a single product-info response. The follow row sends an attention request and
 * flips the checkbox only when the server confirms it. The enter button passes the product id and
 * the parsed maxAmount, minCycle, maxCycle and unit to the apply screen, so those values are real
 * only once the load has succeeded. Code 401 clears the stored token and opens login, and code 500
 * shows the server message.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.MainViewPageAdapter;
import com.pili.salespro.adapter.ProductAdapter;
import com.pili.salespro.custom.PersonalViewpager;
import com.pili.salespro.custom.StepView;
import com.pili.salespro.fragment.PageStyleFragment;
import com.pili.salespro.fragment.product.ConditionFragment;
import com.pili.salespro.util.DensityUtils;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.decorator.GridSpacingItemDecoration;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnterProductActivity extends LcsActivity {
    private RecyclerView recycler;
    private GridSpacingItemDecoration mGridItemDivider;
    private TextView product_name,range1,range2,item_quota,item_limitation,item_poundage,item_penalty,term_unit,
            mode1,mode2,term1,term2,rate1,rate2,mode3,term3,rate3;
    private LinearLayout follow_view;
    private CheckBox follow;
    private AlphaButton enter;
    private ProductAdapter adapter;
    private List<String> datas = new ArrayList<>();
    private MainViewPageAdapter pageAdapter;
    private List<PageStyleFragment> pages = new ArrayList<PageStyleFragment>();
    private PersonalViewpager viewpager;
    private StepView stepview;
    private KProgressHUD hud;
    private TabLayout indicator;
    /**
     * Set to this instance in main. It keeps pointing at the most recently started instance until
     * another one replaces it.
     */
    public static EnterProductActivity getActivity;
    /**
     * Filled from the "amount" and "cycle" strings in initData. They stay 0 if the load fails or
     * has not finished.
     */
    private double maxAmount;
    private int minCycle,maxCycle;

    /**
     * One of 天/周/月/年, chosen by periodicUnit 1 to 4. It stays null for any other value or before
     * the load completes.
     */
    private String unit;
    @Override
    protected void main() {
        super.main();
        getActivity = this;
        setTitle(getResources().getString(R.string.product));
        initView();
        initData();
    }

    private void initView(){
        recycler = (RecyclerView) findViewById(R.id.recycler);
        product_name = (TextView)findViewById(R.id.product_name);
        range1 = (TextView)findViewById(R.id.range1);
        range2 = (TextView)findViewById(R.id.range2);
        item_quota = (TextView)findViewById(R.id.item_quota);
        item_limitation = (TextView)findViewById(R.id.item_limitation);
        item_poundage = (TextView)findViewById(R.id.item_poundage);
        item_penalty = (TextView)findViewById(R.id.item_penalty);
        term_unit = (TextView)findViewById(R.id.term_unit);
        mode1 = (TextView)findViewById(R.id.mode1);
        mode2 = (TextView)findViewById(R.id.mode2);
        term1 = (TextView)findViewById(R.id.term1);
        term2 = (TextView)findViewById(R.id.term2);
        rate1 = (TextView)findViewById(R.id.rate1);
        rate2 = (TextView)findViewById(R.id.rate2);
        mode3 = (TextView)findViewById(R.id.mode3);
        term3 = (TextView)findViewById(R.id.term3);
        rate3 = (TextView)findViewById(R.id.rate3);
        viewpager = (PersonalViewpager)findViewById(R.id.viewpager);
        indicator = (TabLayout)findViewById(R.id.indicator);
        follow_view = (LinearLayout) findViewById(R.id.follow_view);
        stepview = (StepView) findViewById(R.id.stepview);
        follow = (CheckBox)findViewById(R.id.follow);
        enter = (AlphaButton)findViewById(R.id.enter);
        setStatusBar(true,true);

        // Four-column label grid with 5dp spacing between items.
        recycler.setLayoutManager(new GridLayoutManager(this,4));
        mGridItemDivider = new GridSpacingItemDecoration(4,
                DensityUtils.dip2px(this, 5), true);
        recycler.addItemDecoration(mGridItemDivider);
        // The adapter and the click handlers share datas, which is empty here; initData appends to
        // the same list.
        adapter = new ProductAdapter(this,datas);
        recycler.setAdapter(adapter);

        // pages is still empty at this point; initData adds one ConditionFragment per "infos"
        // entry and then refreshes the adapter.
        pageAdapter = new MainViewPageAdapter(this,pages);
        viewpager.setAdapter(pageAdapter);
        viewpager.setCanScroll(true);
        indicator.setupWithViewPager(viewpager);

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(final int position) {
                viewpager.resetHeight(position);
                // The cast holds because initData adds only ConditionFragment pages. Each
                // selection re-fits the pager to the selected page's content.
                ConditionFragment fragment = (ConditionFragment) pages.get(position);
                fragment.setWrapContentHeightViewPager(viewpager,position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // No pages exist yet. ViewPager does not call onPageSelected for the first page, so
        // initData sizes page 0 itself after loading.
        viewpager.resetHeight(0);

        follow_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The body is {"type":2,"attentionId":id}, with id defaulting to 0 when the
                    // extra is missing. It carries no follow or unfollow flag, so the same request
                    // is sent whichever state the checkbox is in.
                    JSONObject object = new JSONObject();
                    object.put("type",2);
                    object.put("attentionId",getIntent().getIntExtra("id",0));
                    HttpUtil.setAttention(object.toString(), SharedPrefrenceUtil.getString(EnterProductActivity.this,"user_token",""), new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try{
                                JSONObject object = new JSONObject(s);
                                if(object.optInt("code") == 200){
                                    // The checkbox is flipped locally, and only on code 200. It is
                                    // not read back from the server.
                                    if(follow.isChecked()){
                                        follow.setChecked(false);
                                    }else{
                                        follow.setChecked(true);
                                    }
                                }else if(object.optInt("code") == 401){
                                    //token失效
                                    SharedPrefrenceUtil.putString(EnterProductActivity.this,"user_token","");
                                    // The token is already cleared at this point, so later reads
                                    // of "user_token" return an empty string. The "type" extra
                                    // tells the login screen to use login mode.
                                    Intent intent = new Intent(EnterProductActivity.this,LoginActivity.class);
                                    intent.putExtra("type","login");
                                    startActivity(intent);
                                    EnterProductActivity.this.finish();
                                }else if(object.optInt("code") == 500){
                                    Toast.makeText(EnterProductActivity.this,object.optString("message"),Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Transport failures only show a fixed toast. The checkbox is left
                            // unchanged and nothing is retried.
                            Toast.makeText(EnterProductActivity.this,"服务器未响应",Toast.LENGTH_SHORT).show();
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressed before the load succeeds, this sends zeros and a null unit.
                Intent intent = new Intent(EnterProductActivity.this,EnterApplyActivity.class);
                intent.putExtra("pid",getIntent().getIntExtra("id",0));
                intent.putExtra("maxAmount",maxAmount);
                intent.putExtra("minCycle",minCycle);
                intent.putExtra("maxCycle",maxCycle);
                intent.putExtra("unit",unit);
                startActivity(intent);
            }
        });
    }

    private void initData(){
        // Runs once, from main. Everything below depends on this single response.
        HttpUtil.getProductInfo(getIntent().getIntExtra("id",0), SharedPrefrenceUtil.getString(EnterProductActivity.this,"user_token",""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                // onAfter dismisses this spinner on both the success path and the error path.
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try{
                    JSONObject object = new JSONObject(s);
                    if(object.optInt("code") == 200){
                        // getJSONObject throws if "data" or "productEntry" is missing. The catch
                        // at the end then leaves the rest of the screen unfilled.
                        JSONObject dataObj = object.getJSONObject("data").getJSONObject("productEntry");
                        // Only 0 and 1 change the checkbox; any other value leaves its layout
                        // state.
                        if(dataObj.optInt("attention") == 0){
                            follow.setChecked(false);
                        }else if(dataObj.optInt("attention") == 1){
                            follow.setChecked(true);
                        }
                        product_name.setText(dataObj.optString("name"));

                        JSONArray labelArr = dataObj.getJSONArray("productLabel");
                        for(int j = 0;j < labelArr.length();j++){
                            // Labels are appended, not replaced. This method runs once, so
                            // duplicates do not arise.
                            datas.add(labelArr.getString(j));
                        }
                        adapter.setProductAdapter(datas);

                        // "amount" is "min|max". For example, "1|50" gives maxAmount 50.0 and
                        // range1 "1-50万". Only the maximum is parsed as a number. A value with no
                        // "|" throws on index 1, and every later field stays unset.
                        String[] quotaStr = dataObj.optString("amount").split("\\|");
                        maxAmount = Double.parseDouble(quotaStr[1]);
                        // "cycle" is "min|max" as well. For example, "3|12" with periodicUnit 3
                        // gives minCycle 3, maxCycle 12, unit "月" and range2 "3-12个月". A
                        // non-integer part throws NumberFormatException, which the catch below
                        // handles.
                        String[] cycleStr = dataObj.optString("cycle").split("\\|");
                        maxCycle = Integer.parseInt(cycleStr[1]);
                        minCycle = Integer.parseInt(cycleStr[0]);
                        // The month label says "个月" while unit holds "月". Any other periodicUnit
                        // leaves range2 as laid out.
                        if(dataObj.optInt("periodicUnit") == 1){
                            unit = "天";
                            range2.setText(cycleStr[0]+"-"+cycleStr[1]+"天");
                        }else if(dataObj.optInt("periodicUnit") == 2){
                            unit = "周";
                            range2.setText(cycleStr[0]+"-"+cycleStr[1]+"周");
                        }else if(dataObj.optInt("periodicUnit") == 3){
                            unit = "月";
                            range2.setText(cycleStr[0]+"-"+cycleStr[1]+"个月");
                        }else if(dataObj.optInt("periodicUnit") == 4){
                            unit = "年";
                            range2.setText(cycleStr[0]+"-"+cycleStr[1]+"年");
                        }
                        range1.setText(quotaStr[0]+"-"+quotaStr[1]+"万");
                        item_quota.setText(quotaStr[0]+" - "+quotaStr[1]+"万");
                        item_limitation.setText(dataObj.optString("productAging"));
                        item_poundage.setText(dataObj.optString("handlingFee"));
                        item_penalty.setText(dataObj.optString("latePayment"));

                        JSONArray methodArr = dataObj.getJSONArray("methodList");
                        String[] methodStr;
                        // Uses unit, so it must come after the periodicUnit branch above.
                        term_unit.setText("贷款期限("+unit+")");
                        // Each methodList entry is "mode|term|rate". For example, "A|12|0.5%"
                        // fills mode1, term1 and rate1. A count of 1 hides rows 2 and 3, a count
                        // of 2 hides row 3, and 3 shows all rows. Zero or more than three leaves
                        // the rows as laid out. An entry with fewer than three parts throws.
                        if(methodArr.length() == 1){
                            //只有一种方式
                            methodStr = methodArr.getString(0).split("\\|");
                            mode1.setText(methodStr[0]);
                            term1.setText(methodStr[1]);
                            rate1.setText(methodStr[2]);

                            mode2.setVisibility(View.GONE);
                            term2.setVisibility(View.GONE);
                            rate2.setVisibility(View.GONE);
                            mode3.setVisibility(View.GONE);
                            term3.setVisibility(View.GONE);
                            rate3.setVisibility(View.GONE);
                        }else if(methodArr.length() == 2){
                            //两种方式
                            methodStr = methodArr.getString(0).split("\\|");
                            mode1.setText(methodStr[0]);
                            term1.setText(methodStr[1]);
                            rate1.setText(methodStr[2]);

                            methodStr = methodArr.getString(1).split("\\|");
                            mode2.setText(methodStr[0]);
                            term2.setText(methodStr[1]);
                            rate2.setText(methodStr[2]);

                            mode3.setVisibility(View.GONE);
                            term3.setVisibility(View.GONE);
                            rate3.setVisibility(View.GONE);
                        }else if(methodArr.length() == 3){
                            methodStr = methodArr.getString(0).split("\\|");
                            mode1.setText(methodStr[0]);
                            term1.setText(methodStr[1]);
                            rate1.setText(methodStr[2]);

                            methodStr = methodArr.getString(1).split("\\|");
                            mode2.setText(methodStr[0]);
                            term2.setText(methodStr[1]);
                            rate2.setText(methodStr[2]);

                            methodStr = methodArr.getString(2).split("\\|");
                            mode3.setText(methodStr[0]);
                            term3.setText(methodStr[1]);
                            rate3.setText(methodStr[2]);
                        }

                        // One page per "infos" element, built from that element's data.groupName
                        // and data.item.
                        JSONArray tabArr = object.getJSONObject("data").getJSONArray("infos");
                        for(int i = 0;i < tabArr.length();i++){
                            ConditionFragment fragment = new ConditionFragment(EnterProductActivity.this,tabArr.getJSONObject(i).getJSONObject("data").optString("groupName"),
                                    tabArr.getJSONObject(i).getJSONObject("data").optString("item"));
                            pages.add(fragment);
                        }
                        // The pager only shows the new pages after this refresh.
                        pageAdapter.setMainViewPageAdapter(pages);
                        // Sizes the first page by hand because no page-selected event fires for
                        // it. An empty "infos" throws here, so the step titles are never set.
                        ConditionFragment fragment = (ConditionFragment) pages.get(0);
                        fragment.setWrapContentHeightViewPager(viewpager,0);

                        // Step titles follow the order of the "process" array, using each entry's
                        // "name".
                        JSONArray stepArr = object.getJSONObject("data").getJSONArray("process");
                        String[] stepTitles = new String[stepArr.length()];
                        for(int i = 0;i < stepArr.length();i++){
                            stepTitles[i] = stepArr.getJSONObject(i).optString("name");
                        }
                        stepview.setTitles(stepTitles);
                    }else if(object.optInt("code") == 401){
                        //token失效
                        if(!SharedPrefrenceUtil.getString(EnterProductActivity.this,"user_token","").equals("")){
                            SharedPrefrenceUtil.putString(EnterProductActivity.this,"user_token","");
                            Intent intent = new Intent(EnterProductActivity.this,LoginActivity.class);
                            intent.putExtra("type","login");
                            startActivity(intent);
                            EnterProductActivity.this.finish();
                        }
                    }else if(object.optInt("code") == 500){
                        Toast.makeText(EnterProductActivity.this,object.optString("message"),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // Any parse failure is only printed. Fields set before the failing step keep
                    // their values.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(EnterProductActivity.this,"服务器未响应",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Called after both onSuccess and onError, so the spinner never stays up.
                hud.dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enter_product;
    }
}
