/*
 * Builds a share screen with two swipeable pages (institution and personal) and a filter bar that
 * feeds the institution page. Picking an entry from the type popup, the commission popup or the
 * institution activity fills one of label1, label2 or label3. initLabel then rebuilds the chip
 * list from those three fields and calls initData. initData turns the three labels, plus the
 * institution id in mid, into the arguments for MechanismFragment.initData. The radio buttons and
 * the ViewPager keep each other in step, and the filter bar and chips show only on the first page.
 */
package com.pili.salespro.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pili.salespro.R;
import com.pili.salespro.activity.LcsFragment;
import com.pili.salespro.activity.MechanismActivity;
import com.pili.salespro.adapter.LabelAdapter;
import com.pili.salespro.adapter.MainViewPageAdapter;
import com.pili.salespro.adapter.PopupWidowAdapter;
import com.pili.salespro.custom.BackgroundDarkPopupWindow;
import com.pili.salespro.fragment.share.MechanismFragment;
import com.pili.salespro.fragment.share.PersonalFragment;
import com.pili.salespro.util.DensityUtils;
import com.pili.uiarch.decorator.DividerItemDecoration;
import com.pili.uiarch.decorator.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Also listens to its own ViewPager so that swiping updates the top radio buttons and the filter
 * bar's visibility.
 */
public class ShareFragment extends LcsFragment implements ViewPager.OnPageChangeListener {

    /**
     * 标签栏
     */
    private RecyclerView label_recycler;
    private LabelAdapter labelAdapter;
    private GridSpacingItemDecoration mGridItemDivider;
    /**
     * 主界面
     */
    private ViewPager viewpager;
    /**
     * Index 0 is always the MechanismFragment and index 1 the PersonalFragment; initData and
     * onClear cast pages.get(0) directly, so this order must be kept.
     */
    private List<PageStyleFragment> pages;
    private MainViewPageAdapter adapter;
    private RadioGroup radiogroup;
    private RadioButton title_left, title_right;

    /**
     * 筛选
     */
    private LinearLayout TopView, type, mechanism, commission;
    private List<JSONObject> types;
    private List<JSONObject> comm;
    private BackgroundDarkPopupWindow TypePopupWidow;//类型弹窗
    private BackgroundDarkPopupWindow CommissionPopupWidow;//佣金弹窗

    private ImageView iv_type, iv_commission;
    private TextView type_text, commission_text;

    /**
     * Index 0 drives the type popup and index 1 the commission popup; the chip-clear handlers
     * reset them by these fixed indices.
     */
    private List<PopupWidowAdapter> popups;//弹窗数据
    /**
     * Chip texts shown by labelAdapter, rebuilt from label1..label3 by initLabel.
     */
    private List<String> label;

    /**
     * Selected type name, or "" when no type filter is set; initData only recognises the three
     * names added in initLabText.
     */
    private String label1 = "";
    /**
     * Selected institution name from MechanismActivity, or "" when none is set.
     */
    private String label2 = "";
    /**
     * Selected commission text: the popup entry's name followed by the R.string.commission text.
     */
    private String label3 = "";
    /**
     * Institution id from MechanismActivity; initData passes it on only while label2 is non-empty,
     * so a stale value left after label2 is cleared is ignored.
     */
    private int mid;

    @Override
    protected void main() {
        // Order matters. initList creates the lists that initView adds to, and initView sets
        // TopView and the popup adapters before the popup builders use them. The click handlers in
        // initView refer to TypePopupWidow and CommissionPopupWidow, which are only assigned by
        // the last two calls.
        initList();
        initView();
        initLabText();
        initTypePopupWidow();
        initCommissionPopupWidow();
    }

    private void initList() {
        pages = new ArrayList<>();
        /// 筛选
        types = new ArrayList<>();
        comm = new ArrayList<>();
        popups = new ArrayList<>();
        label = new ArrayList<>();
    }

    private void initView() {
        /**
         * 标签栏
         */
        label_recycler = (RecyclerView) view.findViewById(R.id.label_recycler);
        /**
         * TopTab
         * 主界面
         */
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        radiogroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        title_left = (RadioButton) view.findViewById(R.id.title_left);
        title_right = (RadioButton) view.findViewById(R.id.title_right);
        /// 筛选
        TopView = (LinearLayout) view.findViewById(R.id.TopView);
        type = (LinearLayout) view.findViewById(R.id.type);
        mechanism = (LinearLayout) view.findViewById(R.id.mechanism);
        commission = (LinearLayout) view.findViewById(R.id.commission);
        iv_type = (ImageView) view.findViewById(R.id.iv_type);
        iv_commission = (ImageView) view.findViewById(R.id.iv_commission);
        type_text = (TextView) view.findViewById(R.id.type_text);
        commission_text = (TextView) view.findViewById(R.id.commission_text);

        // These adapters are built over the types and comm list objects while they are still
        // empty; initLabText later fills those same lists in place with clear and add.
        popups.add(new PopupWidowAdapter(getContext(), types));
        popups.add(new PopupWidowAdapter(getContext(), comm));

        /**
         * 机构
         */
        pages.add(new MechanismFragment(getContext()));

        /**
         * 个人
         */
        pages.add(new PersonalFragment(getContext()));

        /**
         * 主界面
         */
        adapter = new MainViewPageAdapter(getContext(), pages);
        // Page changes come back to onPageSelected, which keeps the radio buttons and the filter
        // bar in step with the visible page.
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(this);

        //标签栏
        label_recycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Spacing for a 4-column chip grid, with 5dp converted to pixels for the current screen
        // density.
        mGridItemDivider = new GridSpacingItemDecoration(4, DensityUtils.dip2px(getContext(), 5), true);
        label_recycler.addItemDecoration(mGridItemDivider);

        labelAdapter = new LabelAdapter(getContext(), label);
        label_recycler.setAdapter(labelAdapter);


        /**
         * 主界面
         */
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to a page: left opens the institution page (0) and right
                // opens the personal page (1).
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.title_left:
                        viewpager.setCurrentItem(0);
                        break;
                    case R.id.title_right:
                        viewpager.setCurrentItem(1);
                        break;
                }
            }
        });
        /**
         * 筛选
         */
        type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the arrow and highlights the text while the popup is open; the popup's
                // dismiss listener puts both back.
                iv_type.setImageResource(R.mipmap.icon_up);
                type_text.setTextColor(getResources().getColor(R.color.text2));
                TypePopupWidow.showAsDropDown(TopView);
            }
        });
        mechanism.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MechanismActivity.class);
                // Request code 300 is the one onActivityResult checks for the institution choice.
                startActivityForResult(intent, 300);
            }
        });
        commission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_commission.setImageResource(R.mipmap.icon_up);
                commission_text.setTextColor(getResources().getColor(R.color.text2));
                CommissionPopupWidow.showAsDropDown(TopView);
            }
        });

        /**
         * 标签栏
         */
        labelAdapter.setOnItemClickListener(new LabelAdapter.OnClickListener() {
            @Override
            public void onSignClear(String text) {
                // Clears only the first label field whose text equals the tapped chip, checking
                // type, then institution, then commission.
                if (label1.equals(text))
                    label1 = "";
                else if (label2.equals(text))
                    label2 = "";
                else if (label3.equals(text))
                    label3 = "";

                // Rebuilds the chips and reloads the institution page with the remaining filters.
                initLabel();

                // Only the popup whose label is now empty loses its highlighted choice.
                if (label1.equals(""))
                    popups.get(0).setIndex(-1);
                // A popup's highlighted row is reset only when its own label is now empty.
                // Clearing the institution chip changes neither popup.
                if (label3.equals(""))
                    popups.get(1).setIndex(-1);
            }

            @Override
            public void onClear() {
                // Resets every filter at once. The direct initData(0, 0, 0, 1) call gives the same
                // arguments initData would produce with all three labels empty.
                label.clear();
                label1 = "";
                label2 = "";
                label3 = "";
                labelAdapter.setLabelAdapter(label);
                popups.get(0).setIndex(-1);
                popups.get(1).setIndex(-1);

                ((MechanismFragment) pages.get(0)).initData(0, 0, 0, 1);
            }
        });
    }

    private void initTypePopupWidow() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_type, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL, DensityUtils.dip2px(mContext, 1),
                getResources().getColor(R.color.background2)));
        // The type popup shares popups.get(0) with the chip-clear handlers, so setIndex(-1) there
        // changes the highlighted row shown here.
        recyclerView.setAdapter(popups.get(0));

        TypePopupWidow = new BackgroundDarkPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TypePopupWidow.setContentView(view);
        // Darkening is anchored below TopView, so the filter bar itself stays undimmed while the
        // drop-down is open.
        TypePopupWidow.resetDarkPosition();
        TypePopupWidow.darkBelow(TopView);
        TypePopupWidow.setFocusable(true);
        TypePopupWidow.setOutsideTouchable(true);
        // Setting a background drawable together with outside-touchable lets a touch outside the
        // popup dismiss it.
        TypePopupWidow.setBackgroundDrawable(new BitmapDrawable());
        TypePopupWidow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_type.setImageResource(R.mipmap.icon_down);
                // Restores the idle text colour that the click handler changed to R.color.text2.
                type_text.setTextColor(Color.parseColor("#9195C1"));
            }
        });

        popups.get(0).setOnItemClickListener(new PopupWidowAdapter.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> list, int position) {
                // Only the chosen entry's "name" value is kept; dismissing first also restores the
                // arrow icon through the dismiss listener.
                label1 = list.get(position).optString("name");
                TypePopupWidow.dismiss();
                initLabel();
            }
        });
    }

    private void initCommissionPopupWidow() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_type, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL, DensityUtils.dip2px(mContext, 1),
                getResources().getColor(R.color.background2)));
        recyclerView.setAdapter(popups.get(1));

        CommissionPopupWidow = new BackgroundDarkPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        CommissionPopupWidow.setContentView(view);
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
            public void onItem(List<JSONObject> list, int position) {
                // Appends the R.string.commission text to the name; initData matches label3
                // against "有佣金" and "无佣金", and any other text makes it skip the reload.
                label3 = list.get(position).optString("name") + getResources().getString(R.string.commission);
                CommissionPopupWidow.dismiss();
                initLabel();
            }
        });
    }

    /**
     * 标签栏
     */
    private void initLabel() {
        // Rebuilds the chips in a fixed order (type, institution, commission), skipping empty
        // fields.
        label.clear();
        if (!label1.equals(""))
            label.add(label1);
        if (!label2.equals(""))
            label.add(label2);
        if (!label3.equals(""))
            label.add(label3);
        // A trailing "reset" entry is added only when at least one filter chip exists, so an empty
        // filter shows no chips at all.
        if (label.size() != 0)
            label.add("reset");

        // Every rebuild also reloads data, so each filter change triggers exactly one initData
        // call.
        labelAdapter.setLabelAdapter(label);

        initData();
    }

    private void initLabText() {
        // Clearing first keeps a repeated call from adding duplicate entries to the popups.
        types.clear();
        comm.clear();
        // JSONObject.put declares a checked JSONException, which is why the literal entries sit
        // inside a try block.
        try {
            //类型
            types.add(new JSONObject().put("name", "信用贷款"));
            types.add(new JSONObject().put("name", "房产抵押"));
            types.add(new JSONObject().put("name", "车辆抵押"));
            //佣金
            comm.add(new JSONObject().put("name", "有"));
            comm.add(new JSONObject().put("name", "无"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        // Maps the labels to MechanismFragment.initData(type, institution, commission, 1). The
        // type is 0 when empty, or 1, 2 or 3 for the three type names in list order. The
        // institution is mid when label2 is set, otherwise 0. The commission is 0 when empty, 1
        // for "有佣金" and 2 for "无佣金". For example, "房产抵押" with label2 set and mid 7, plus "无佣金",
        // gives initData(2, 7, 2, 1). A label1 or label3 text outside these cases makes no call.
        if (label1.equals("")) {
            if (label2.equals("")) {
                if (label3.equals("")) {
                    ((MechanismFragment) pages.get(0)).initData(0, 0, 0, 1);
                } else if (label3.equals("有佣金")) {
                    ((MechanismFragment) pages.get(0)).initData(0, 0, 1, 1);
                } else if (label3.equals("无佣金")) {
                    ((MechanismFragment) pages.get(0)).initData(0, 0, 2, 1);
                }
            } else {
                if (label3.equals("")) {
                    ((MechanismFragment) pages.get(0)).initData(0, mid, 0, 1);
                } else if (label3.equals("有佣金")) {
                    ((MechanismFragment) pages.get(0)).initData(0, mid, 1, 1);
                } else if (label3.equals("无佣金")) {
                    ((MechanismFragment) pages.get(0)).initData(0, mid, 2, 1);
                }
            }
        } else {
            // Type codes follow the order of the entries in initLabText: 信用贷款 → 1, 房产抵押 → 2, 车辆抵押
            // → 3.
            if (label1.equals("信用贷款")) {
                if (label2.equals("")) {
                    if (label3.equals("")) {
                        ((MechanismFragment) pages.get(0)).initData(1, 0, 0, 1);
                    } else if (label3.equals("有佣金")) {
                        ((MechanismFragment) pages.get(0)).initData(1, 0, 1, 1);
                    } else if (label3.equals("无佣金")) {
                        ((MechanismFragment) pages.get(0)).initData(1, 0, 2, 1);
                    }
                } else {
                    if (label3.equals("")) {
                        ((MechanismFragment) pages.get(0)).initData(1, mid, 0, 1);
                    } else if (label3.equals("有佣金")) {
                        ((MechanismFragment) pages.get(0)).initData(1, mid, 1, 1);
                    } else if (label3.equals("无佣金")) {
                        ((MechanismFragment) pages.get(0)).initData(1, mid, 2, 1);
                    }
                }
            } else if (label1.equals("房产抵押")) {
                if (label2.equals("")) {
                    if (label3.equals("")) {
                        ((MechanismFragment) pages.get(0)).initData(2, 0, 0, 1);
                    } else if (label3.equals("有佣金")) {
                        ((MechanismFragment) pages.get(0)).initData(2, 0, 1, 1);
                    } else if (label3.equals("无佣金")) {
                        ((MechanismFragment) pages.get(0)).initData(2, 0, 2, 1);
                    }
                } else {
                    if (label3.equals("")) {
                        ((MechanismFragment) pages.get(0)).initData(2, mid, 0, 1);
                    } else if (label3.equals("有佣金")) {
                        ((MechanismFragment) pages.get(0)).initData(2, mid, 1, 1);
                    } else if (label3.equals("无佣金")) {
                        ((MechanismFragment) pages.get(0)).initData(2, mid, 2, 1);
                    }
                }
            } else if (label1.equals("车辆抵押")) {
                if (label2.equals("")) {
                    if (label3.equals("")) {
                        ((MechanismFragment) pages.get(0)).initData(3, 0, 0, 1);
                    } else if (label3.equals("有佣金")) {
                        ((MechanismFragment) pages.get(0)).initData(3, 0, 1, 1);
                    } else if (label3.equals("无佣金")) {
                        ((MechanismFragment) pages.get(0)).initData(3, 0, 2, 1);
                    }
                } else {
                    if (label3.equals("")) {
                        ((MechanismFragment) pages.get(0)).initData(3, mid, 0, 1);
                    } else if (label3.equals("有佣金")) {
                        ((MechanismFragment) pages.get(0)).initData(3, mid, 1, 1);
                    } else if (label3.equals("无佣金")) {
                        ((MechanismFragment) pages.get(0)).initData(3, mid, 2, 1);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the institution picker result (request 300, result code 10, non-null data) is
        // handled; other results leave the filters unchanged.
        switch (requestCode) {
            case 300:
                if (resultCode == 10) {
                    if (data != null) {
                        // The "name" extra becomes the institution chip and the "id" extra,
                        // defaulting to 0, becomes mid.
                        label2 = data.getStringExtra("name");
                        mid = data.getIntExtra("id", 0);
                        // "全部机构" means no institution filter, so label2 is emptied. mid keeps the
                        // returned id, but initData ignores it while label2 is empty.
                        if (label2.equals("全部机构")) {
                            label2 = "";
                            initLabel();
                        } else {
                            initLabel();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the radio buttons in step with swipes. The filter bar and chips appear only on the
        // institution page (0) and are hidden on the personal page (1).
        if (position == 0) {
            title_left.setChecked(true);
            title_right.setChecked(false);
            TopView.setVisibility(View.VISIBLE);
            label_recycler.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            title_left.setChecked(false);
            title_right.setChecked(true);
            TopView.setVisibility(View.GONE);
            label_recycler.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected int getLayoutId() {
        // Layout that initView looks up its views in; it must contain every R.id used there.
        return R.layout.fragment_share;
    }
}
