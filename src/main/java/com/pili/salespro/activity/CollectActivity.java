/*
 * Shows the signed-in user's collected products in a pull-to-refresh list and lets them remove
 * several at once. initData fetches the list into datas, which the adapter also renders. The
 * "管理"/"完成" toggle in the title bar switches the adapter into edit mode and slides a bottom bar in
 * or out. In that bar, the select-all control and the adapter's check callback keep mSelect and
 * the checked count index in step. DeleteCollect posts the checked ids and then calls initData
 * again to reload the list.
 */
package com.pili.salespro.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.CollectAdapter;
import com.pili.salespro.bean.CollectBean;
import com.pili.salespro.custom.RefreshLayout;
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

public class CollectActivity extends LcsActivity {
    private RefreshLayout refresh;
    private RelativeLayout no_data;
    private RecyclerView recycler;
    private CollectAdapter adapter;
    private TextView right;

    private TextView all_select;
    private AlphaButton delete_btn;

    private RelativeLayout view_bottom;


    /**
     * Select-all state, flipped by the all_select control and overwritten by whatever the adapter
     * reports through onResfresh.
     */
    private boolean mSelect;
    /**
     * Number of checked items shown on the delete button, recounted on each adapter callback and
     * reduced after a successful delete.
     */
    private int index = 0;
    /**
     * The same list instance is handed to CollectAdapter, so changes to its items' check flags are
     * what the adapter draws after setCollectAdapter.
     */
    private List<CollectBean> datas = new ArrayList<>();

    private KProgressHUD hud;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.collect));
        initView();
        initData();

    }

    /**
     * Binds views, wires the adapter and progress HUD, and installs the listeners for refresh,
     * edit mode, select-all and delete; main calls it before initData so the HUD and views exist
     * when the first response arrives.
     */
    private void initView() {
        refresh = (RefreshLayout)findViewById(R.id.refresh);
        no_data = (RelativeLayout)findViewById(R.id.no_data);
        recycler = (RecyclerView)findViewById(R.id.recycler);
        right = (TextView)findViewById(R.id.right);
        view_bottom = (RelativeLayout)findViewById(R.id.view_bottom);
        delete_btn = (AlphaButton)findViewById(R.id.delete_btn);
        all_select = (TextView)findViewById(R.id.all_select);

        recycler.setLayoutManager(new LinearLayoutManager(this));

        adapter = new CollectAdapter(CollectActivity.this, datas);
        recycler.setAdapter(adapter);
        // Gives the refresh layout the scrolling child it tracks for its pull gesture.
        refresh.setScorllView(recycler);

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);

        setStatusBar(true, true);
        right.setText("管理");
        right.setTextColor(getResources().getColor(R.color.text2));

        refresh.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh simply repeats the initial load; onAfter ends the refresh
                // animation.
                initData();
            }

            @Override
            public void onLoadMore() {

            }
        });


        // The title text itself serves as the edit-mode flag: "管理" means browsing, "完成" means
        // editing.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (right.getText().toString().equals("管理")) {
                    // With the empty placeholder showing there is nothing to manage, so edit mode
                    // is refused with a toast instead.
                    if (no_data.getVisibility() == View.VISIBLE) {
                        Toast.makeText(CollectActivity.this, "没有关注的产品", Toast.LENGTH_SHORT).show();
                    } else {
                        adapter.setEditType(true);
                        right.setText("完成");

                        setBottomLayoutVisibly();
                    }
                } else {
                    adapter.setEditType(false);
                    right.setText("管理");

                    setBottomLayoutGone();
                }
            }
        });



        // Called by the adapter with the current all-selected state whenever checks change, so the
        // icon and the count are rebuilt from the items rather than tracked by increments.
        adapter.setOnItemClickListener(new CollectAdapter.OnClickListener(){

            @Override
            public void onResfresh(boolean select) {
                mSelect = select;
                if (select) {
                    all_select.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_check), null, null, null);
                } else {
                    all_select.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_nocheck), null, null, null);
                }
                // Recount from scratch, e.g. checks [true, false, true] give index 2 and the label
                // "删除(2)".
                index = 0;
                for (int i=0;i<datas.size();i++) {
                    if (datas.get(i).getIsCheck()) {
                        index = index + 1;
                    }
                }
                delete_btn.setText("删除(" + index + ")");
            }
        });

        all_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles and then forces every item to match, so one tap checks all and the next
                // unchecks all regardless of individual checks.
                mSelect = !mSelect;
                if (mSelect) {
                    all_select.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_check), null, null, null);

                    for (int i=0;i<datas.size();i++) {
                        datas.get(i).setCheck(true);
                    }
                } else {
                    all_select.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_nocheck), null, null, null);

                    for (int i=0;i<datas.size();i++) {
                        datas.get(i).setCheck(false);
                    }
                }
                // Pushes the updated list back so the adapter redraws the new check marks.
                adapter.setCollectAdapter(datas);
            }
        });

        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteCollect();
            }
        });


    }


    /**
     * Requests the collection with the saved token and rebuilds datas from the response. Code 200
     * refreshes the list, 401 sends the user to login, and 500 shows the server message. Any other
     * code leaves the screen unchanged.
     */
    public void initData() {
        HttpUtil.getCollect(SharedPrefrenceUtil.getString(CollectActivity.this, "user_token", ""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.optInt("code") == 200) {
                        JSONArray jsonArray = object.getJSONArray("data");


                        // Cleared before refilling so a reload after a refresh or delete replaces
                        // the list instead of appending to it.
                        datas.clear();
                        for (int i=0;i<jsonArray.length();i++) {
                            CollectBean collectBean = new CollectBean();
                            collectBean.setId(jsonArray.getJSONObject(i).optInt("id"));
                            collectBean.setBasePath(jsonArray.getJSONObject(i).optString("basePath"));
                            collectBean.setImgUrl(jsonArray.getJSONObject(i).optString("imgUrl"));
                            collectBean.setName(jsonArray.getJSONObject(i).optString("name"));
                            collectBean.setAmount(jsonArray.getJSONObject(i).optString("amount"));
                            collectBean.setCycle(jsonArray.getJSONObject(i).optString("cycle"));
                            collectBean.setPeriodicUnit(jsonArray.getJSONObject(i).optInt("periodicUnit"));
                            collectBean.setInterestUnit(jsonArray.getJSONObject(i).optInt("interestUnit"));
                            collectBean.setInterestRate(jsonArray.getJSONObject(i).optString("interestRate"));
                            collectBean.setCommissionFlag(jsonArray.getJSONObject(i).optInt("commissionFlag"));
                            // Every reloaded item starts unchecked, so selections do not survive a
                            // reload.
                            collectBean.setCheck(false);
                            datas.add(collectBean);
                        }

                        if (datas.size() > 0) {
                            adapter.setCollectAdapter(datas);
                            recycler.setVisibility(View.VISIBLE);
                            no_data.setVisibility(View.GONE);
                        } else {
                            recycler.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                            right.setText("管理");

                            if (view_bottom.getVisibility() == View.VISIBLE) {
                                setBottomLayoutGone();
                            }
                        }

                    } else if (object.optInt("code") == 401) {
                        // Clearing the stored token and finishing this screen leaves login as the
                        // only way back.
                        SharedPrefrenceUtil.putString(CollectActivity.this, "user_token", "");
                        Intent intent = new Intent(CollectActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (object.optInt("code") == 500) {
                        Toast.makeText(CollectActivity.this,
                                object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(CollectActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Runs after both success and error, so the HUD and the pull-to-refresh spinner
                // always stop.
                hud.dismiss();
                refresh.completeRefresh();
            }
        });
    }

    /**
     * Collects one {type: 2, attentionId: id} object per checked item and posts them together.
     * With nothing checked it only shows a toast and no request is sent.
     */
    private void DeleteCollect() {
        try {
            List<JSONObject> list = new ArrayList<>();
            final JSONArray jsonArray = new JSONArray();
            for (int i=0;i<datas.size();i++) {
                if (datas.get(i).getIsCheck()) {
                    JSONObject object = new JSONObject()
                            .put("type", 2)
                            .put("attentionId", datas.get(i).getId());
                    list.add(object);
                }
            }
            // Copies the built objects into the array at matching positions, so the array keeps
            // the list's order.
            for (int i=0;i<list.size();i++) {
                jsonArray.put(i, list.get(i));
            }
            if (jsonArray.length() == 0) {
                Toast.makeText(CollectActivity.this, "请先选择产品", Toast.LENGTH_SHORT).show();
            } else {
                HttpUtil.setCollect(jsonArray.toString(), SharedPrefrenceUtil.getString(CollectActivity.this, "user_token", ""), new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        hud.show();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.optInt("code") == 200) {
                                // Subtracts the number just removed, e.g. 3 checked and 3 sent
                                // leaves index 0, before initData reloads with everything
                                // unchecked.
                                index = index - jsonArray.length();
                                delete_btn.setText("删除(" + index + ")");
                                initData();
                                Toast.makeText(CollectActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                            } else if (object.optInt("code") == 401) {
                                SharedPrefrenceUtil.putString(CollectActivity.this, "user_token", "");
                                Intent intent = new Intent(CollectActivity.this, LoginActivity.class);
                                intent.putExtra("type", "login");
                                startActivity(intent);
                                finish();
                            } else if (object.optInt("code") == 500) {
                                Toast.makeText(CollectActivity.this,
                                        object.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(CollectActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        hud.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Slides the bottom bar up from 60dp below its resting place over 300 ms, and only when it is
     * currently GONE, so a second call while it shows does nothing.
     */
    private void setBottomLayoutVisibly() {
        ObjectAnimator oa = ObjectAnimator.ofFloat(view_bottom, "translationY",
                DensityUtils.dip2px(this, 60), 0);
        oa.setDuration(300);
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at the start so the slide is seen rather than the bar popping in at
                // the end.
                view_bottom.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ((RelativeLayout.LayoutParams) recycler.getLayoutParams()).bottomMargin = DensityUtils.dip2px(CollectActivity.this, 60);
                recycler.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if (view_bottom.getVisibility() == View.GONE) {
            oa.cancel();
            oa.start();
        }
    }

    /**
     * Reverse of setBottomLayoutVisibly: slides the bar down 60dp and only runs while it is
     * VISIBLE.
     */
    private void setBottomLayoutGone() {
        ObjectAnimator oa = ObjectAnimator.ofFloat(view_bottom, "translationY",
                0, DensityUtils.dip2px(this, 60));
        oa.setDuration(300);
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                ((RelativeLayout.LayoutParams) recycler.getLayoutParams()).bottomMargin = DensityUtils.dip2px(CollectActivity.this, 0);
                recycler.requestLayout();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden only at the end, which also makes the VISIBLE/GONE guards in both methods
                // reflect the finished state.
                view_bottom.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if (view_bottom.getVisibility() == View.VISIBLE) {
            oa.cancel();
            oa.start();
        }
    }
}
