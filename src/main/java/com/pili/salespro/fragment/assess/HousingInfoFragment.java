/*
 * Drives the first, page-1 step of the housing assessment form. It fetches the housing screen
 * definition, keeps the page-1 entries and shows them through an AssessAdapter. Every row edit is
 * written into the map handed in by the caller. The next button validates the required page-1 keys
 * against that map and, if none is empty, gives the map to the onNext listener. This step also
 * handles an expired session. A 401 response clears the stored token, opens LoginActivity and
 * finishes the hosting activity.
 */
package com.pili.salespro.fragment.assess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.pili.salespro.R;
import com.pili.salespro.activity.LoginActivity;
import com.pili.salespro.adapter.AssessAdapter;
import com.pili.salespro.fragment.PageStyleFragment;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HousingInfoFragment extends PageStyleFragment {

    private AlphaButton btn_next;
    private RecyclerView recycler;
    private AssessAdapter adapter;
    private KProgressHUD hud;
    /**
     * Displayed page-1 entries. The adapter was built with this list, so it is cleared and
     * refilled rather than swapped.
     */
    private List<JSONObject> datas;
    /**
     * Required page-1 entries, checked in order on each tap of the next button. While it is empty,
     * nothing blocks the listener.
     */
    private List<JSONObject> required;
    private OnClickListener onClickListener;
    private FragmentManager fragmentManager;
    /**
     * Caller's map of answers, mutated directly by adapter callbacks and returned as-is.
     */
    private HashMap<String, String> map;

    public HousingInfoFragment(@NonNull Context context, FragmentManager fragmentManager, HashMap<String, String> map) {
        super(context);
        this.fragmentManager = fragmentManager;
        this.map = map;
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_assess_info, this);
        btn_next = (AlphaButton) findViewById(R.id.btn_next);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        datas = new ArrayList<>();
        required = new ArrayList<>();
        recycler.setHasFixedSize(true);
        recycler.setNestedScrollingEnabled(false);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AssessAdapter(getContext(), datas, fragmentManager);
        recycler.setAdapter(adapter);
        hud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasNull = false;
                String name = "";
                for (int i = 0; i < required.size(); i++) {
                    // A key counts as unfilled if map has no entry for it or holds "". Example:
                    // required keys p, q with map {p: "a", q: "b"} finds no gap and goes on to
                    // onNext.
                    if (map.get(required.get(i).optString("key")) == null || map.get(required.get(i).optString("key")).equals("")) {
                        name = required.get(i).optString("name");
                        hasNull = true;
                        break;
                    }
                }
                // Names only the first required field found empty and stops there.
                if (hasNull) {
                    Toast.makeText(getContext(), "请填写" + name, Toast.LENGTH_SHORT).show();
                } else {
                    if (onClickListener != null) {
                        // Forwards the shared map object, so the caller sees the same instance it
                        // supplied.
                        onClickListener.onNext(map);
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new AssessAdapter.OnClickListener() {
            @Override
            public void onItem(String key, String value) {
                // The newest value for a key replaces any older one.
                map.put(key, value);
            }

            @Override
            public void onImage(String key, List<String> value) {

            }

        });
    }

    @Override
    public void initData() {
        // Uses the saved token, or "" when no token is stored.
        HttpUtil.getHousingScreen(SharedPrefrenceUtil.getString(getContext(), "user_token", ""), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    // 200 rebuilds the page, 401 forces a fresh login and 500 toasts the server
                    // message. Other codes change nothing, and exceptions are just printed.
                    if (object.optInt("code") == 200) {
                        datas.clear();
                        JSONArray data = object.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            // "show" must read "true" and page must be 1. Missing fields become ""
                            // and 0, so such entries are left out.
                            if (data.getJSONObject(i).optString("show").equals("true")) {
                                if (data.getJSONObject(i).optInt("page") == 1) {
                                    datas.add(data.getJSONObject(i));
                                }
                            }
                            // The required test does not depend on show, so a hidden entry can
                            // still be demanded.
                            if (data.getJSONObject(i).optString("required").equals("true")) {
                                if (data.getJSONObject(i).optInt("page") == 1) {
                                    required.add(data.getJSONObject(i));
                                }
                            }
                        }
                        // Hands the adapter the page-1 list plus the whole unfiltered array.
                        adapter.setAssessAdapter(datas, data);
                    } else if (object.optInt("code") == 401) {
                        // The token is blanked before LoginActivity starts, so later requests do
                        // not reuse it. The "type" extra is set to "login".
                        SharedPrefrenceUtil.putString(getContext(), "user_token", "");
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        intent.putExtra("type", "login");
                        getContext().startActivity(intent);
                        ((Activity) getContext()).finish();
                    } else if (object.optInt("code") == 500) {
                        Toast.makeText(getContext(), object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Transport errors only toast a fixed message and leave the page's lists
                // unchanged.
                Toast.makeText(getContext(), "服务器未响应", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public String Title() {
        return null;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        /**
         * Receives the answer map once all required page-1 fields are filled.
         */
        void onNext(HashMap<String, String> map);
    }
}
