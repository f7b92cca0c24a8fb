/*
 * Collects a new customer's details, requires name and phone, and posts everything as one JSON
 * object. The contacts row opens ManualMailActivity with request code 100, and its reply fills the
 * name and phone fields. A 200 reply sets result 1 and closes the screen. A 401 reply clears the
 * token and routes to login, and a 500 reply shows the server message.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.custom.Util;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Adds one customer typed by hand; name and phone can also be taken from a phone contact.
 */
public class AddCustomerManualActivity extends LcsActivity {

    private TextView right;
    private LinearLayout mail;
    private AppCompatEditText edit_name, edit_phone, id_number, edit_second_phone, edit_remarks;
    private KProgressHUD hud;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_customer_manual;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.add_customer));
        right = (TextView) findViewById(R.id.right);
        right.setText(getResources().getString(R.string.save));
        right.setTextColor(getResources().getColor(R.color.text2));
        mail = (LinearLayout) findViewById(R.id.mail);
        edit_name = (AppCompatEditText) findViewById(R.id.edit_name);
        edit_phone = (AppCompatEditText) findViewById(R.id.edit_phone);
        id_number = (AppCompatEditText) findViewById(R.id.id_number);
        edit_second_phone = (AppCompatEditText) findViewById(R.id.edit_second_phone);
        edit_remarks = (AppCompatEditText) findViewById(R.id.edit_remarks);
        setStatusBar(true, true);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        // The label is set once here because this HUD is used only for the add request.
        hud.setLabel("正在添加");
        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only when Util.isFastClick returns true for this tap.
                if (Util.isFastClick()) {
                    Intent intent = new Intent(AddCustomerManualActivity.this, ManualMailActivity.class);
                    startActivityForResult(intent, 100);
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only name and phone are required. ID number, second phone and remark may go out
                // as empty strings.
                if (edit_name.getText().toString().equals("")) {
                    Toast.makeText(AddCustomerManualActivity.this, "未填写姓名", Toast.LENGTH_SHORT).show();
                } else if (edit_phone.getText().toString().equals("")) {
                    Toast.makeText(AddCustomerManualActivity.this, "未填写手机号", Toast.LENGTH_SHORT).show();
                } else {
                    save();
                }
            }
        });
    }

    /**
     * Builds the body from the fields' current text; empty optional fields are sent as "" rather
     * than left out.
     */
    private void save() {
        try {
            JSONObject json = new JSONObject();
            json.put("realName", edit_name.getText().toString());
            json.put("idCard", id_number.getText().toString());
            json.put("userPhone", edit_phone.getText().toString());
            json.put("secondPhone", edit_second_phone.getText().toString());
            json.put("remark", edit_remarks.getText().toString());
            HttpUtil.setAddCustomer(json.toString(), SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    hud.show();
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.optInt("code") == 200) {
                            Toast.makeText(AddCustomerManualActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                            // Result 1 tells the opener to reload, and then the screen closes.
                            setResult(1);
                            finish();
                        } else if (jsonObject.optInt("code") == 401) {
                            SharedPrefrenceUtil.putString(AddCustomerManualActivity.this, "user_token", "");
                            Intent intent = new Intent(AddCustomerManualActivity.this, LoginActivity.class);
                            intent.putExtra("type", "login");
                            startActivity(intent);
                            finish();
                        } else if (jsonObject.optInt("code") == 500) {
                            // A 500 reply shows the server's "message". Any other code does
                            // nothing and leaves the form filled for another try.
                            Toast.makeText(AddCustomerManualActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // Nothing was saved, and the typed fields stay as they were.
                    Toast.makeText(AddCustomerManualActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAfter(String s, Exception e) {
                    hud.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only the reply to request 100 that has result 1 and data. A picker closed any
        // other way leaves the fields untouched.
        if (requestCode == 100 && resultCode == 1 && data != null) {
            edit_name.setText(data.getStringExtra("name"));
            edit_phone.setText(data.getStringExtra("phone"));
        }
    }
}
