/*
 * Renders the page-2 step of a multi-step assessment form. initData loads the housing screen
 * definition and filters it to the entries whose page is 2. The adapter draws those rows and
 * reports each edit, which is stored in the map supplied by the constructor. The next button
 * blocks until every required page-2 key has a non-empty value, then passes that same map to the
 * listener's onNext.
 */
package com.pili.salespro.fragment.assess;

import android.content.Context;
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

public class HousingAssetsFragment extends PageStyleFragment {

    private AlphaButton btn_next;
    private RecyclerView recycler;
    private AssessAdapter adapter;
    private KProgressHUD hud;
    /**
     * Visible page-2 entries. The adapter holds this exact list, so updates clear and refill it
     * instead of reassigning.
     */
    private List<JSONObject> datas;
    /**
     * Required page-2 entries in server order. The first one lacking a value is the one reported
     * to the user.
     */
    private List<JSONObject> required;
    private OnClickListener onClickListener;
    private FragmentManager fragmentManager;
    /**
     * Answer map owned by the caller and shared with it by reference. Adapter callbacks write into
     * it and onNext returns it.
     */
    private HashMap<String, String> map;

    public HousingAssetsFragment(@NonNull Context context, FragmentManager fragmentManager, HashMap<String, String> map) {
        super(context);
        this.fragmentManager = fragmentManager;
        this.map = map;
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_assess_assets, this);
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
                    // Missing and empty values are treated alike. Example: with required keys x
                    // and y and map {x: "", y: "2"}, the loop stops at x and names it.
                    if (map.get(required.get(i).optString("key")) == null || map.get(required.get(i).optString("key")).equals("")) {
                        name = required.get(i).optString("name");
                        hasNull = true;
                        break;
                    }
                }
                // One toast per tap, naming just the first gap. The listener is skipped entirely
                // while any required key is unfilled.
                if (hasNull) {
                    Toast.makeText(getContext(), "请填写" + name, Toast.LENGTH_SHORT).show();
                } else {
                    if (onClickListener != null) {
                        // Nothing happens if no listener has been set, even when validation
                        // passes.
                        onClickListener.onNext(map);
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new AssessAdapter.OnClickListener() {
            @Override
            public void onItem(String key, String value) {
                // Stores the latest value per key and replaces anything entered earlier for it.
                map.put(key, value);
            }

            @Override
            public void onImage(String key, List<String> value) {

            }

        });
    }

    @Override
    public void initData() {
        // Sends the stored token, or "" when none is saved.
        HttpUtil.getHousingScreen(SharedPrefrenceUtil.getString(getContext(), "user_token", ""), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    // Code 200 refreshes the rows and code 500 toasts the server message. Other
                    // codes are ignored, and a JSON error is only printed.
                    if (object.optInt("code") == 200) {
                        datas.clear();
                        JSONArray data = object.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            // Only entries whose "show" reads "true" and whose page is 2 are
                            // displayed. A missing page reads as 0 and is dropped.
                            if (data.getJSONObject(i).optString("show").equals("true")) {
                                if (data.getJSONObject(i).optInt("page") == 2) {
                                    datas.add(data.getJSONObject(i));
                                }
                            }
                            // Required is checked apart from show, so hidden entries can still
                            // block the next button.
                            if (data.getJSONObject(i).optString("required").equals("true")) {
                                if (data.getJSONObject(i).optInt("page") == 2) {
                                    required.add(data.getJSONObject(i));
                                }
                            }
                        }
                        // Passes the filtered page-2 list together with the full array from the
                        // response.
                        adapter.setAssessAdapter(datas, data);
                    } else if (object.optInt("code") == 500) {
                        Toast.makeText(getContext(), object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Network failures leave the current rows and required list as they were and only
                // show a fixed toast.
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
         * Receives the answer map after this page's required fields are all filled.
         */
        void onNext(HashMap<String, String> map);
    }
}
