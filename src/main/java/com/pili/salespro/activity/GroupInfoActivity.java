/*
 * Group info screen. It sets up a five-column member grid backed by datas, a group name field and
 * two switches. Tapping the name row moves focus into the field and raises the soft keyboard.
 */
package com.pili.salespro.activity;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.pili.salespro.R;
import com.pili.salespro.adapter.GroupInfoAdapter;
import com.pili.salespro.util.DensityUtils;
import com.pili.uiarch.decorator.GridSpacingItemDecoration;
import com.zaaach.citypicker.adapter.decoration.GridItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupInfoActivity extends LcsActivity {
    private RecyclerView recycler;
    private LinearLayout more_group;
    private RelativeLayout group_name_item;
    private AppCompatEditText group_name;
    private Switch interruption_switch;
    private Switch top_chat_switch;
    private GridSpacingItemDecoration mGridItemDivider;
    private GroupInfoAdapter adapter;
    /**
     * Member records shared with GroupInfoAdapter; the grid shows whatever this list holds.
     */
    private List<JSONObject> datas = new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_info;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.group_info));
        initView();
        initData();
    }

    private void initView() {
        recycler = (RecyclerView) findViewById(R.id.recycler);
        more_group = (LinearLayout) findViewById(R.id.more_group);
        group_name_item = (RelativeLayout) findViewById(R.id.group_name_item);
        group_name = (AppCompatEditText) findViewById(R.id.group_name);
        interruption_switch = (Switch) findViewById(R.id.interruption_switch);
        top_chat_switch = (Switch) findViewById(R.id.top_chat_switch);
        recycler.setLayoutManager(new GridLayoutManager(this, 5));
        // Uses five columns to match the layout manager, with a 24 dp spacing value converted to
        // pixels.
        recycler.addItemDecoration(new GridItemDecoration(5, DensityUtils.dip2px(this, 24)));
        adapter = new GroupInfoAdapter(this, datas);
        recycler.setAdapter(adapter);
        setStatusBar(true, true);
        group_name_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name field takes focus before showSoftInput runs, so the keyboard opens for
                // it. Flag 0 asks for the keyboard with no extra options.
                group_name.requestFocus();
                group_name.setFocusable(true);
                InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(group_name, 0);
            }
        });
    }

    private void initData() {

    }
}
