/*
 * Shows one loan product's details, fetched with the product id from the launching Intent and the
 * saved user token, and lets the user follow it or share it. initView binds the views, wires the
 * label grid, the condition pager and the click handlers. initData then requests the product and
 * fills in the name, labels, amount and term ranges, repayment rows, condition pages, process
 * steps and the share button mode. The share button's text decides whether tapping it opens
 * payment or QR sharing. Returning from a successful payment (request code 200) calls initData
 * again to reload everything.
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
import com.pili.uiarch.widget.AlphaImageButton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareProductActivity extends LcsActivity {

    private TextView product_name;
    private TextView range1, range2;
    private TextView item_quota, item_limitation, item_poundage, item_penalty;
    private RecyclerView recycler;
    private ProductAdapter adapter;
    private GridSpacingItemDecoration mGridItemDivider;
    private TextView mode1, mode2, mode3, term1, term2, term3, rate1, rate2, rate3;
    private PersonalViewpager viewpager;
    private MainViewPageAdapter pageAdapter;
    private TabLayout indicator;
    /**
     * Term unit word chosen from periodicUnit in initData and shown in the term column header; it
     * stays null until a response carries a unit in 1–4.
     */
    private String unit;
    private KProgressHUD hud;
    private LinearLayout follow_view;
    private CheckBox follow;
    private AlphaImageButton message;
    private AlphaButton share;
    private TextView term_unit;
    /**
     * Price for unlocking sharing, taken from the response when deblock is 1 and formatted into
     * the payment Intent.
     */
    private double unlockPrice = 0;
    private StepView stepview;

    /**
     * Shared by reference with pageAdapter; initData clears and refills it and then hands it back
     * to the adapter, and the page listener casts its entries to ConditionFragment.
     */
    private List<PageStyleFragment> pages = new ArrayList<>();
    /**
     * Label strings shared with ProductAdapter; cleared at the start of each initData so a reload
     * does not append the labels twice.
     */
    private List<String> datas = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_product;
    }

    @Override
    protected void main() {
        // The base setup runs before any view lookups here, and initView must come before initData
        // because the response callback writes into the views and adapters it creates.
        super.main();
        setTitle(getResources().getString(R.string.product));

        initView();
        initData();
    }

    private void initView() {
        recycler = findViewById(R.id.recycler);
        product_name = findViewById(R.id.product_name);
        range1 = findViewById(R.id.range1);
        range2 = findViewById(R.id.range2);
        item_quota = findViewById(R.id.item_quota);
        item_limitation = findViewById(R.id.item_limitation);
        item_poundage = findViewById(R.id.item_poundage);
        item_penalty = findViewById(R.id.item_penalty);
        term_unit = findViewById(R.id.term_unit);
        mode1 = findViewById(R.id.mode1);
        mode2 = findViewById(R.id.mode2);
        term1 = findViewById(R.id.term1);
        term2 = findViewById(R.id.term2);
        rate1 = findViewById(R.id.rate1);
        rate2 = findViewById(R.id.rate2);
        mode3 = findViewById(R.id.mode3);
        term3 = findViewById(R.id.term3);
        rate3 = findViewById(R.id.rate3);
        viewpager = findViewById(R.id.viewpager);
        indicator = findViewById(R.id.indicator);
        follow_view = findViewById(R.id.follow_view);
        follow = findViewById(R.id.follow);
        message = findViewById(R.id.message);
        share = findViewById(R.id.share);
        stepview=findViewById(R.id.stepview);

        setStatusBar(true, true);

        // Labels are laid out four per row, with a 5dp gap converted to pixels to match the
        // density.
        recycler.setLayoutManager(new GridLayoutManager(this, 4));
        mGridItemDivider = new GridSpacingItemDecoration(4, DensityUtils.dip2px(this, 5), true);
        recycler.addItemDecoration(mGridItemDivider);

        // Both adapters start with the still-empty lists; initData fills them when the product
        // response arrives.
        adapter = new ProductAdapter(this, datas);
        recycler.setAdapter(adapter);

        pageAdapter = new MainViewPageAdapter(this, pages);
        viewpager.setAdapter(pageAdapter);
        viewpager.setCanScroll(true);
        indicator.setupWithViewPager(viewpager);

        // Spinner shown in initData's onBefore and dismissed in its onAfter, dimming the screen by
        // half while the product loads.
        hud =
                KProgressHUD.create(this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // On each page change the pager height is reset for the new position and that page's
            // fragment is asked to fit the pager. The cast holds because initData only ever adds
            // ConditionFragment pages.
            @Override
            public void onPageSelected(int position) {
                viewpager.resetHeight(position);
                ((ConditionFragment) pages.get(position)).setWrapContentHeightViewPager(viewpager, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sizes the pager for the first page before any pages exist; initData repeats the fit for
        // page 0 once the pages are built.
        viewpager.resetHeight(0);

        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message button only shows a "not yet available" toast.
                Toast.makeText(ShareProductActivity.this, "暂未开放", Toast.LENGTH_SHORT).show();
            }
        });

        follow_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follow request body: type 2 with the product id from the launching Intent as
                // attentionId (0 if the extra is missing), sent together with the saved token.
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("type", 2);
                    obj.put("attentionId", getIntent().getIntExtra("id", 0));

                    HttpUtil.setAttention(obj.toString(), SharedPrefrenceUtil.getString(ShareProductActivity.this, "user_token", ""), new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                JSONObject obj = new JSONObject(s);
                                // On success the checkbox is flipped locally rather than set from
                                // the response, so it stays correct only while its state matches
                                // the server's, which initData sets from the attention field.
                                if (obj.optInt("code") == 200) {
                                    if (follow.isChecked()) {
                                        follow.setChecked(false);
                                    } else {
                                        follow.setChecked(true);
                                    }
                                } else if (obj.optInt("code") == 401) {
                                    // A 401 clears the stored token, opens login in "login" mode
                                    // and finishes this screen, the same handling as in initData.
                                    SharedPrefrenceUtil.putString(ShareProductActivity.this, "user_token", "");

                                    Intent intent = new Intent(ShareProductActivity.this, LoginActivity.class);
                                    intent.putExtra("type", "login");
                                    startActivity(intent);
                                    finish();
                                } else if (obj.optInt("code") == 500) {
                                    Toast.makeText(ShareProductActivity.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Any transport failure shows a generic "server not responding" toast;
                            // the checkbox is left as it was.
                            Toast.makeText(ShareProductActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read back from the button text that initData set. If it equals the
                // unlock_share string, the user must pay first; otherwise the QR share screen
                // opens directly.
                if (share.getText().toString().equals(getResources().getString(R.string.unlock_share))) {
                    Intent intent = new Intent(ShareProductActivity.this, ShareProductPayActivity.class);
                    // Formatting with "#.00" always gives two decimals but drops a leading zero,
                    // so 12.5 becomes "12.50" and 0.5 becomes ".50".
                    intent.putExtra("money", new DecimalFormat("#.00").format(unlockPrice));
                    intent.putExtra("name", product_name.getText().toString());
                    intent.putExtra("pid", getIntent().getIntExtra("id", 0));
                    // Request code 200 is what onActivityResult checks to reload the product after
                    // a successful payment.
                    startActivityForResult(intent, 200);
                } else {
                    Intent intent = new Intent(ShareProductActivity.this, ShareQRActivity.class);
                    intent.putExtra("pid", getIntent().getIntExtra("id", 0));
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        // Both lists are emptied before the request so a reload after payment rebuilds the labels
        // and pages from scratch.
        datas.clear();
        pages.clear();

        HttpUtil.getProductInfo(getIntent().getIntExtra("id", 0), SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject obj = new JSONObject(s);
                    if (obj.optInt("code") == 200) {
                        // Most fields come from data.productEntry, while the condition pages
                        // (infos) and process steps (process) sit directly under data.
                        JSONObject object = obj.getJSONObject("data").getJSONObject("productEntry");

                        // Attention values other than 0 and 1 leave the checkbox as it was.
                        if (object.optInt("attention") == 0) {
                            follow.setChecked(false);
                        } else if (object.optInt("attention") == 1) {
                            follow.setChecked(true);
                        }

                        product_name.setText(object.optString("name"));

                        JSONArray infos = object.getJSONArray("productLabel");
                        for (int i = 0; i < infos.length(); i++) {
                            datas.add(infos.getString(i));
                        }
                        adapter.setProductAdapter(datas);

                        // Amount and cycle are pipe-separated pairs such as "5|20" and "3|12".
                        // With fewer than two parts, indexing [1] throws and the catch below skips
                        // everything after that point, including the pages, steps and share mode.
                        String[] amount = object.optString("amount").split("\\|");
                        String[] cycle = object.optString("cycle").split("\\|");
                        // Example: periodicUnit 3 with cycle "3|12" sets unit to the month word
                        // and range2 to "3-12" plus "months". A value outside 1–4 leaves both unit
                        // and range2 unchanged.
                        if (object.optInt("periodicUnit") == 1) {
                            unit = "天";
                            range2.setText(cycle[0] + "-" + cycle[1] + "天");
                        } else if (object.optInt("periodicUnit") == 2) {
                            unit = "周";
                            range2.setText(cycle[0] + "-" + cycle[1] + "周");
                        } else if (object.optInt("periodicUnit") == 3) {
                            unit = "月";
                            range2.setText(cycle[0] + "-" + cycle[1] + "个月");
                        } else if (object.optInt("periodicUnit") == 4) {
                            unit = "年";
                            range2.setText(cycle[0] + "-" + cycle[1] + "年");
                        }
                        // Amounts are shown in units of ten thousand, so "5|20" reads as 5-20
                        // ten-thousands in both the header range and the quota item.
                        range1.setText(amount[0] + "-" + amount[1] + "万");
                        item_quota.setText(amount[0] + " - " + amount[1] + "万");
                        item_limitation.setText(object.optString("productAging"));
                        item_poundage.setText(object.optString("handlingFee"));
                        item_penalty.setText(object.optString("latePayment"));

                        JSONArray methods = object.getJSONArray("methodList");
                        term_unit.setText("贷款期限(" + unit + ")");
                        // Each methodList entry is "mode|term|rate", split into one table row; for
                        // example "A|12|0.8" fills mode, term and rate for that row. Only lengths
                        // 1 to 3 are handled. Any other count leaves all three rows as they were,
                        // and rows hidden here are not made visible again by a later branch.
                        if (methods.length() == 1) {
                            String[] firstMethod = methods.getString(0).split("\\|");
                            mode1.setText(firstMethod[0]);
                            term1.setText(firstMethod[1]);
                            rate1.setText(firstMethod[2]);

                            mode2.setVisibility(View.GONE);
                            term2.setVisibility(View.GONE);
                            rate2.setVisibility(View.GONE);
                            mode3.setVisibility(View.GONE);
                            term3.setVisibility(View.GONE);
                            rate3.setVisibility(View.GONE);
                        } else if (methods.length() == 2) {
                            String[] firstMethod = methods.getString(0).split("\\|");
                            mode1.setText(firstMethod[0]);
                            term1.setText(firstMethod[1]);
                            rate1.setText(firstMethod[2]);

                            String[] secondMethod = methods.getString(1).split("\\|");
                            mode2.setText(secondMethod[0]);
                            term2.setText(secondMethod[1]);
                            rate2.setText(secondMethod[2]);

                            mode3.setVisibility(View.GONE);
                            term3.setVisibility(View.GONE);
                            rate3.setVisibility(View.GONE);
                        } else if (methods.length() == 3) {
                            String[] firstMethod = methods.getString(0).split("\\|");
                            mode1.setText(firstMethod[0]);
                            term1.setText(firstMethod[1]);
                            rate1.setText(firstMethod[2]);

                            String[] secondMethod = methods.getString(1).split("\\|");
                            mode2.setText(secondMethod[0]);
                            term2.setText(secondMethod[1]);
                            rate2.setText(secondMethod[2]);

                            String[] thirdMethod = methods.getString(2).split("\\|");
                            mode3.setText(thirdMethod[0]);
                            term3.setText(thirdMethod[1]);
                            rate3.setText(thirdMethod[2]);
                        }

                        // One condition page is built per infos entry from its data.groupName and
                        // data.item.
                        JSONArray array = obj.getJSONObject("data").getJSONArray("infos");
                        for(int i = 0; i < array.length(); i++) {
                            JSONObject info = array.getJSONObject(i);
                            pages.add(new ConditionFragment(ShareProductActivity.this, info.getJSONObject("data").optString("groupName"), info.getJSONObject("data").optString("item")));
                        }

                        pageAdapter.setMainViewPageAdapter(pages);

                        ((ConditionFragment) pages.get(0)).setWrapContentHeightViewPager(viewpager, 0);

                        // Step titles follow the order of the process array, one per entry, using
                        // each entry's name.
                        JSONArray process = obj.getJSONObject("data").getJSONArray("process");
                        String[] stepTitles = new String[process.length()];
                        for (int i = 0; i < process.length(); i++) {
                            stepTitles[i] = process.getJSONObject(i).optString("name");
                        }
                        stepview.setTitles(stepTitles);

                        // deblock == 1 switches the button to unlock mode; otherwise (e.g. after
                        // paying) it shares again. unlockPrice keeps its previous value.
                        if (object.optInt("deblock") == 1) {
                            share.setText(getResources().getString(R.string.unlock_share));
                            unlockPrice = object.optDouble("unlockPrice");
                        } else {
                            share.setText("立即分享");
                        }
                    } else if (obj.optInt("code") == 401) {
                        SharedPrefrenceUtil.putString(ShareProductActivity.this, "user_token", "");

                        Intent intent = new Intent(ShareProductActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (obj.optInt("code") == 500) {
                        Toast.makeText(ShareProductActivity.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(ShareProductActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // onAfter runs whether the request succeeded or failed, so the spinner shown in
                // onBefore is always dismissed.
                hud.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the payment screen started with code 200 triggers a
        // reload; the reload can then switch the button to plain sharing once deblock is no longer
        // 1.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            initData();
        }
    }
}
