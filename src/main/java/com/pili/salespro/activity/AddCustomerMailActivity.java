/*
 * Reads the phone contacts, asks the server which are customers already, and lists them with a
 * per-row add and an add-all button. main wires the adapter and buttons, and it loads data only
 * when askContacts returns true; otherwise loading waits for onRequestPermissionsResult. The datas
 * list is shared: the adapter shows it, the add-all button filters it, and a successful add sets
 * "friendFlag" on those same objects before the adapter is refreshed. Every request shows the HUD
 * before it and dismisses it after. A 401 reply clears the token and sends the user to login.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.MailAdapter;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Adds customers from the phone contacts: each contact that is not a customer yet can be added
 * alone, or all of them at once with the header button.
 */
public class AddCustomerMailActivity extends LcsActivity {

    private RecyclerView recycler;
    private TextView right;
    private MailAdapter adapter;
    /**
     * Created once and handed to MailAdapter. initData refills it in place, so the adapter and the
     * add-all filter always work on the same objects.
     */
    private List<JSONObject> datas = new ArrayList<>();
    private KProgressHUD hud;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("通讯录导入");
        recycler = (RecyclerView) findViewById(R.id.recycler);
        right = (TextView) findViewById(R.id.right);
        right.setText("全部添加");
        right.setTextColor(getResources().getColor(R.color.text2));
        setStatusBar(true, true);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MailAdapter(this, datas);
        recycler.setAdapter(adapter);
        // onItem is empty, so tapping a row does nothing; only the row's add control sends a
        // request.
        adapter.setOnClickListener(new MailAdapter.OnItemClickListener() {
            @Override
            public void onItem(List<JSONObject> datas, int p) {
            }

            @Override
            public void onAdd(List<JSONObject> datas, int p) {
                // Wraps the single row in a list so both add paths share addCustomers. The row
                // object itself goes in, so a successful add also marks it inside datas.
                List<JSONObject> list = new ArrayList<>();
                list.add(datas.get(p));
                addCustomers(list);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<JSONObject> list = new ArrayList<>();
                // Collects only rows whose "friendFlag" is 0; a missing flag also reads as 0
                // through optInt. For example, three rows flagged 1, 0 and 0 send two contacts.
                for (JSONObject object : datas) {
                    if (object.optInt("friendFlag") == 0) {
                        list.add(object);
                    }
                }
                // When nothing is left to add, a toast shows and no request is made.
                if (list.size() == 0) {
                    Toast.makeText(AddCustomerMailActivity.this, "没有可添加的联系人", Toast.LENGTH_SHORT).show();
                } else {
                    addCustomers(list);
                }
            }
        });
        // When askContacts returns false the list stays empty here. initData then runs from
        // onRequestPermissionsResult once contactsGranted accepts the reply.
        if (ManualMailActivity.askContacts(this)) {
            initData();
        }
    }

    /**
     * Asks which contacts are customers already ("customerFlag" 1). The rows are shown through
     * MailAdapter, whose "friendFlag" then marks them as added.
     */
    private void initData() {
        // The result of readContacts is wrapped in a JSONArray and serialized again as the request
        // body.
        JSONArray contacts = new JSONArray(ManualMailActivity.readContacts(this));
        HttpUtil.getBookCustomer(contacts.toString(), SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Codes other than 200, 401 and 500 are ignored. A body that is not JSON only
                    // prints its exception. In both cases the list stays as it was.
                    if (jsonObject.optInt("code") == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Clearing first makes a repeated load replace the rows instead of
                        // appending duplicates.
                        datas.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Every returned row gets "registerFlag" 1. "friendFlag" copies
                            // "customerFlag", or 0 when that is absent, so existing customers show
                            // as added.
                            object.put("registerFlag", 1);
                            object.put("friendFlag", object.optInt("customerFlag"));
                            datas.add(object);
                        }
                        adapter.setMailAdapter(datas);
                    } else if (jsonObject.optInt("code") == 401) {
                        SharedPrefrenceUtil.putString(AddCustomerMailActivity.this, "user_token", "");
                        Intent intent = new Intent(AddCustomerMailActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (jsonObject.optInt("code") == 500) {
                        Toast.makeText(AddCustomerMailActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Network or HTTP failure. onAfter still runs and hides the HUD.
                Toast.makeText(AddCustomerMailActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Runs after success and error alike, so the spinner does not stay up.
                hud.dismiss();
            }
        });
    }

    /**
     * Sends only each row's name and phone, under the server keys "realName" and "userPhone". The
     * rows are marked added only after a 200 reply, so after a failed request they stay addable.
     */
    private void addCustomers(final List<JSONObject> list) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (JSONObject object : list) {
                JSONObject customer = new JSONObject();
                customer.put("realName", object.optString("contactName"));
                customer.put("userPhone", object.optString("contactPhone"));
                jsonArray.put(customer);
            }
            HttpUtil.setAddCustomerList(jsonArray.toString(), SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    hud.show();
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.optInt("code") == 200) {
                            Toast.makeText(AddCustomerMailActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                            // These are the same objects held in datas, so setting the flag here
                            // is what changes the rows the adapter redraws.
                            for (JSONObject object : list) {
                                object.put("friendFlag", 1);
                            }
                            adapter.setMailAdapter(datas);
                            // Result 1 tells the opener that customers changed. The screen stays
                            // open so more contacts can be added.
                            setResult(1);
                        } else if (jsonObject.optInt("code") == 401) {
                            SharedPrefrenceUtil.putString(AddCustomerMailActivity.this, "user_token", "");
                            Intent intent = new Intent(AddCustomerMailActivity.this, LoginActivity.class);
                            intent.putExtra("type", "login");
                            startActivity(intent);
                            finish();
                        } else if (jsonObject.optInt("code") == 500) {
                            Toast.makeText(AddCustomerMailActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    Toast.makeText(AddCustomerMailActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAfter(String s, Exception e) {
                    hud.dismiss();
                }
            });
        } catch (Exception e) {
            // A JSONException from building the body is only printed, and no request is sent.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reloads only when contactsGranted accepts this request code and result; after a denial
        // the list stays empty.
        if (ManualMailActivity.contactsGranted(this, requestCode, grantResults)) {
            initData();
        }
    }
}
