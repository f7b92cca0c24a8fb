/*
 * Walks the user through three picks within a city: a property, then a building, then a room, and
 * hands the choice back to the caller. Typing two or more characters searches properties for the
 * cityId extra. Tapping a result loads its buildings, and tapping a building loads its rooms, all
 * in the one shared datas list and adapter. Each level installs its own item listener and removes
 * it on the first tap. Tapping a room sets result code 20 with the chosen ids and closes the
 * screen.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.PropertyAdapter;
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

public class PropertyActivity extends LcsActivity {

    private RecyclerView recycler;
    private AppCompatEditText edit;
    private KProgressHUD hud;
    private PropertyAdapter adapter;
    /**
     * One list reused by all three levels; each step clears it before loading the next.
     */
    private List<JSONObject> datas = new ArrayList<>();
    private DividerItemDecoration ListItemDivider;
    /**
     * Set when a property is picked and read when a room is picked, because the room listener
     * builds the result from it.
     */
    private int propertyId = 0;
    /**
     * Counts what was last asked of the shared list; a search reply that is no longer the latest
     * is dropped.
     */
    private int asked = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_property;
    }

    @Override
    protected void main() {
        super.main();
        // The title joins a fixed label and the city extra with a dash.
        setTitle(getResources().getString(R.string.house_price_assess) + "-" + getIntent().getStringExtra("city"));
        initView();
    }

    private void initView() {
        edit = (AppCompatEditText) findViewById(R.id.edit);
        recycler = (RecyclerView) findViewById(R.id.recycler);

        recycler.setLayoutManager(new LinearLayoutManager(PropertyActivity.this));
        ListItemDivider = new DividerItemDecoration(PropertyActivity.this, LinearLayoutManager.VERTICAL,
                DensityUtils.dip2px(PropertyActivity.this, 1.0f), getResources().getColor(R.color.background4));
        recycler.addItemDecoration(ListItemDivider);
        adapter = new PropertyAdapter(PropertyActivity.this, datas);
        recycler.setAdapter(adapter);

        setStatusBar(true, true);

        hud = KProgressHUD.create(PropertyActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Two or more characters start a search. Shorter text bumps asked, so a search
                // still in flight is ignored, and empties the list. For example, typing ab sends
                // search 1 and abc sends search 2; if search 1 replies last, it is dropped.
                // Deleting back to a makes asked 3 and drops search 2 as well.
                if (edit.getText().toString().length() >= 2) {
                    initProperty();
                } else {
                    asked++;
                    datas.clear();
                    adapter.setPropertyAdapter(datas);
                }
            }
        });
    }

    /**
     * Clears the list when the request is sent and fills it when the answer comes, unless a later
     * search or step has taken the list. There is no onBefore or onAfter here, so no spinner shows
     * while typing.
     */
    private void initProperty() {
        datas.clear();
        adapter.setPropertyAdapter(datas);
        // The number this request is sent under; the reply compares it with asked when it arrives.
        final int sent = ++asked;
        HttpUtil.getProperty(getIntent().getIntExtra("cityId", 0), edit.getText().toString(), SharedPrefrenceUtil.getString(mContext, "user_token", ""), new StringCallback() {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (sent != asked) {
                    return;
                }
                try {
                    JSONObject jb = new JSONObject(s);
                    if (jb.optInt("code") == 200) {
                        JSONArray array = jb.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            datas.add(array.getJSONObject(i));
                        }
                        adapter.setPropertyAdapter(datas);
                        // The listener is installed only after results arrive. Its datas parameter
                        // shadows the field.
                        adapter.setOnItemClickListener(new PropertyAdapter.OnClickListener() {
                            @Override
                            public void onItem(List<JSONObject> datas, int position) {
                                // Removing the listener on the first tap keeps a second tap from
                                // starting a second building load.
                                adapter.setOnItemClickListener(null);
                                // The id and name are read into arguments before initBuilding
                                // clears the shared list.
                                initBuilding(datas.get(position).optInt("id"), datas.get(position).optString("name"));
                            }
                        });
                    } else if (jb.optInt("code") == 401) {
                        SharedPrefrenceUtil.putString(PropertyActivity.this, "user_token", "");
                        Intent intent = new Intent(PropertyActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (jb.optInt("code") == 500) {
                        Toast.makeText(PropertyActivity.this, jb.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Searches show no spinner, so a failed search only shows a toast.
                Toast.makeText(PropertyActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void initBuilding(int propertyId, String name) {
        // Bumping asked makes any search reply still in flight drop itself, so it cannot mix
        // properties into the building list.
        asked++;
        datas.clear();
        adapter.setPropertyAdapter(datas);
        this.propertyId = propertyId;
        // Building and room replies carry no counter, so they fill the list whenever they arrive.
        HttpUtil.getBuilding(propertyId, name, SharedPrefrenceUtil.getString(mContext, "user_token", ""), new StringCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {

                try {
                    JSONObject jb = new JSONObject(s);
                    if (jb.optInt("code") == 200) {
                        JSONArray array = jb.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            datas.add(array.getJSONObject(i));
                        }
                        adapter.setPropertyAdapter(datas);
                        adapter.setOnItemClickListener(new PropertyAdapter.OnClickListener() {
                            @Override
                            public void onItem(List<JSONObject> list, int position) {
                                adapter.setOnItemClickListener(null);
                                // The building's id becomes the room lookup key, and the room
                                // listener captures it as buildingId.
                                initRoom(list.get(position).optInt("id"), list.get(position).optString("name"));
                            }
                        });
                    } else if (jb.optInt("code") == 401) {
                        SharedPrefrenceUtil.putString(PropertyActivity.this, "user_token", "");
                        Intent intent = new Intent(PropertyActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (jb.optInt("code") == 500) {
                        Toast.makeText(PropertyActivity.this, jb.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(PropertyActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Hides the spinner after success or error.
                hud.dismiss();
            }
        });
    }

    /**
     * Does not bump asked, because picking a building already moved the counter past any earlier
     * search.
     */
    private void initRoom(int buildingId, String name) {
        datas.clear();
        adapter.setPropertyAdapter(datas);
        HttpUtil.getRoom(buildingId, name, SharedPrefrenceUtil.getString(PropertyActivity.this, "user_token", ""), new StringCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {

                try {
                    JSONObject jb = new JSONObject(s);
                    if (jb.optInt("code") == 200) {
                        JSONArray array = jb.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            datas.add(array.getJSONObject(i));
                        }
                        adapter.setPropertyAdapter(datas);
                        adapter.setOnItemClickListener(new PropertyAdapter.OnClickListener() {
                            @Override
                            public void onItem(List<JSONObject> list, int position) {
                                adapter.setOnItemClickListener(null);
                                Intent it = new Intent();
                                // The property extra takes the tapped room's name, and the ids of
                                // all three levels go with it.
                                it.putExtra("property", list.get(position).optString("name"));
                                it.putExtra("propertyId", propertyId);
                                it.putExtra("buildingId", buildingId);
                                it.putExtra("roomId", list.get(position).optInt("id"));
                                // Result code 20 with these extras is set before closing, so the
                                // caller can read the pick.
                                setResult(20, it);
                                onBackPressed();

                            }
                        });
                    } else if (jb.optInt("code") == 401) {
                        SharedPrefrenceUtil.putString(PropertyActivity.this, "user_token", "");
                        Intent intent = new Intent(PropertyActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (jb.optInt("code") == 500) {
                        Toast.makeText(PropertyActivity.this, jb.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(PropertyActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Hides the spinner after the room list loads or fails.
                hud.dismiss();
            }
        });
    }
}
