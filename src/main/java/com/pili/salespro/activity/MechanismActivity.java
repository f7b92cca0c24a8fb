/*
 * Lets the user pick an institution from a list fetched once with the stored user token and hands
 * the choice back to the calling screen. The list starts with a locally added "全部机构" entry,
 * followed by the server rows. A letter bar scrolls the list to the first row whose name's first
 * character maps to the touched letter, and flashes that letter in a label for 1200 ms. Tapping a
 * row returns its name and id with result code 10 and closes the screen. Reply codes are handled
 * as on the other screens: 200 fills the list, 401 clears the token and opens login, and 500
 * toasts the message.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.MechanismAdapter;
import com.pili.salespro.custom.CharacterParser;
import com.pili.salespro.custom.QuickLocationBar;
import com.pili.salespro.custom.Util;
import com.pili.salespro.util.DensityUtils;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.decorator.DividerItemDecoration;
import com.pili.uiarch.utils.SharedPrefrenceUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MechanismActivity extends LcsActivity {

    private KProgressHUD hud;
    private RecyclerView recycler;
    private MechanismAdapter adapter;
    private DividerItemDecoration ListItemDivider;
    private QuickLocationBar quick;
    private CharacterParser characterParser;
    private TextView label;

    private List<JSONObject> datas = new ArrayList<>();

    /**
     * Created on the UI thread along with the activity, so hide tasks posted to it run on the UI
     * thread and may touch label.
     */
    private Handler mHandler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mechanism;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.chose_mechanism));
        initView();
        initData();
    }

    /**
     * Each call cancels any pending hide and schedules a new one, so the label stays until 1200 ms
     * after the last letter. Touches at 0 ms and 500 ms hide it at 1700 ms.
     */
    private void showIndexLabel(String index) {
        label.setVisibility(View.VISIBLE);
        label.setText(index);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                label.setVisibility(View.GONE);
            }
        }, 1200);
    }

    private void initView() {
        recycler = (RecyclerView) findViewById(R.id.recycler);
        quick = (QuickLocationBar) findViewById(R.id.quick);
        label = (TextView) findViewById(R.id.label);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        ListItemDivider = new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL,
                DensityUtils.dip2px(mContext, 1.0f), getResources().getColor(R.color.background2));
        recycler.addItemDecoration(ListItemDivider);
        adapter = new MechanismAdapter(this, datas);
        recycler.setAdapter(adapter);
        characterParser = CharacterParser.getInstance();

        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        setStatusBar(true, true);

        quick.setOnTouchLitterChangedListener(new QuickLocationBar.OnTouchLetterChangedListener() {
            @Override
            public void touchLetterChanged(String mark) {
                // Scans rows from the top and stops at the first hit. With no rows the label is
                // never shown, and with no hit the list does not scroll.
                for (int i = 0; i < datas.size(); i++) {
                    showIndexLabel(mark);
                    // The row's mark comes from getFirst applied only to the first character of
                    // its name.
                    String marks = characterParser.getFirst(datas.get(i).optString("name").charAt(0) + "");
                    // A row whose mark fails Util.isWell stops the scan and is scrolled to,
                    // whatever letter was touched.
                    if (!Util.isWell(marks)){
                        recycler.scrollToPosition(i);
                        break;
                    }
                    if (marks.equals(mark)) {
                        recycler.scrollToPosition(i);
                        break;
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new MechanismAdapter.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> list, int pos) {
                // The locally added first row has no "id", so choosing it returns id 0 with the
                // name "全部机构".
                Intent intent = new Intent();
                intent.putExtra("name", list.get(pos).optString("name"));
                intent.putExtra("id", list.get(pos).optInt("id"));
                setResult(10, intent);
                // onBackPressed closes the screen, which delivers result code 10 with the name and
                // id to the caller.
                onBackPressed();
            }
        });
    }

    private void initData() {
        // The whole list arrives in one reply; there is no paging.
        HttpUtil.getEnterprise(SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.optInt("code") == 200) {
                        JSONArray array = object.getJSONArray("data");
                        datas.clear();
                        // The list is cleared first and then given the local entry, so that entry
                        // is always row 0 and never doubled on a repeat load. JSONObject.put may
                        // throw JSONException, which the catch below logs.
                        datas.add(new JSONObject().put("name", "全部机构"));
                        for (int i = 0; i < array.length(); i++) datas.add(array.getJSONObject(i));
                        adapter.setMechanismAdapter(datas);
                    } else if (object.optInt("code") == 401) {
                        SharedPrefrenceUtil.putString(MechanismActivity.this, "user_token", "");
                        Intent intent = new Intent(MechanismActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (object.optInt("code") == 500) {
                        Toast.makeText(MechanismActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(MechanismActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Dismisses the HUD after success or error.
                hud.dismiss();
            }
        });
    }
}
