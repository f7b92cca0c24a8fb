/*
 * Finds which of the device's contacts use the service. Once READ_CONTACTS is granted, the list
 * built by ManualMailActivity.readContacts is sent with the stored token to
 * HttpUtil.getFriendMail. The returned rows refill the datas list that MailAdapter shows. Tapping
 * a row or its add control opens SaveMailActivity with that row's phone, and a 401 answer sends
 * the user to log in again.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
 * Uploads the phone contacts and lists which of them use the app and are already friends. Adding
 * one opens SaveMailActivity.
 */
public class MailActivity extends LcsActivity {

    private RecyclerView recycler;
    private MailAdapter adapter;
    /**
     * The same list instance is handed to the adapter; initData refills it in place rather than
     * replacing it.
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
        setTitle("通讯录好友");
        recycler = (RecyclerView) findViewById(R.id.recycler);
        setStatusBar(true, true);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        hud.setLabel("正在加载");
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MailAdapter(this, datas);
        recycler.setAdapter(adapter);
        // The row and its add control both open the same screen with the row's contactPhone.
        adapter.setOnClickListener(new MailAdapter.OnItemClickListener() {
            @Override
            public void onItem(List<JSONObject> datas, int p) {
                addFriend(datas.get(p).optString("contactPhone"));
            }

            @Override
            public void onAdd(List<JSONObject> datas, int p) {
                addFriend(datas.get(p).optString("contactPhone"));
            }
        });
        // When the permission is missing, the system dialog is raised and loading waits for
        // onRequestPermissionsResult.
        if (ManualMailActivity.askContacts(this)) {
            initData();
        }
    }

    private void addFriend(String phone) {
        Intent intent = new Intent(MailActivity.this, SaveMailActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("source", "来自通讯录");
        startActivity(intent);
    }

    private void initData() {
        // Reads the phone book synchronously before the request starts; an empty phone book still
        // uploads an empty array.
        JSONArray contacts = new JSONArray(ManualMailActivity.readContacts(this));
        HttpUtil.getFriendMail(contacts.toString(), SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optInt("code") == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Cleared only on code 200, so a failed load keeps the rows already shown.
                        datas.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            datas.add(jsonArray.getJSONObject(i));
                        }
                        adapter.setMailAdapter(datas);
                    } else if (jsonObject.optInt("code") == 401) {
                        SharedPrefrenceUtil.putString(MailActivity.this, "user_token", "");
                        Intent intent = new Intent(MailActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (jsonObject.optInt("code") == 500) {
                        Toast.makeText(MailActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(MailActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                hud.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // contactsGranted ignores other request codes and shows a toast on denial, so only a grant
        // for the contacts request loads the list.
        if (ManualMailActivity.contactsGranted(this, requestCode, grantResults)) {
            initData();
        }
    }
}
