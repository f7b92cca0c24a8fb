/*
 * Edit form for a customer, pre-filled from the launching `Intent`'s name, phone and id card.
 * `ManualMailActivity` (request code 100) can replace the name and phone. Saving requires a
 * non-empty name, then posts the fields as JSON through `HttpUtil.setAddCustomer` with the
 * `user_token` saved in shared preferences. The HUD spins from `onBefore` to `onAfter`. The
 * server's `code` field selects the outcome. 200 returns the fields to the caller as result code 1
 * and closes the screen. 401 clears the token and opens the login screen. 500 shows the server's
 * message.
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

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class EditCustomerActivity2 extends LcsActivity{

    private TextView right;
    private LinearLayout mail;
    private TextView id_number;
    private AppCompatEditText edit_name;
    private TextView text_phone;
    private AppCompatEditText edit_phone;
    private AppCompatEditText edit_remarks;

    /**
     * Shown in `onBefore` and dismissed in `onAfter`, so it covers exactly the lifetime of the
     * save request.
     */
    private KProgressHUD hud;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_customer;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.modify_customer));
        initView();
        initData();
    }

    private void initView(){
        right = (TextView) findViewById(R.id.right);
        right.setText(getResources().getString(R.string.save));
        right.setTextColor(getResources().getColor(R.color.text2));
        mail = (LinearLayout) findViewById(R.id.mail);
        id_number = (TextView) findViewById(R.id.id_number);
        edit_name = (AppCompatEditText) findViewById(R.id.edit_name);
        text_phone = (TextView) findViewById(R.id.text_phone);
        edit_phone = (AppCompatEditText) findViewById(R.id.edit_phone);
        edit_remarks = (AppCompatEditText) findViewById(R.id.edit_remarks);

        setStatusBar( true, true);

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        hud.setLabel("正在添加");
        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only when `Util.isFastClick()` returns true.
                if(Util.isFastClick()){
                    Intent intent = new Intent(EditCustomerActivity2.this, ManualMailActivity.class);
                    EditCustomerActivity2.this.startActivityForResult(intent, 100);
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the exact empty string is rejected, so a name of just spaces is sent to the
                // server.
                if(edit_name.getText().toString().equals("")){
                    Toast.makeText(EditCustomerActivity2.this, "未填写姓名", Toast.LENGTH_SHORT).show();
                }else {
                    try{
                        // The JSON keys differ from the result extras: `realName`, `idCard`,
                        // `userPhone`, `secondPhone` and `remark` here, versus `name`, `id_card`,
                        // `phone`, `second_phone` and `remark` in the returned `Intent`.
                        JSONObject json = new JSONObject();
                        json.put("realName", edit_name.getText().toString());
                        json.put("idCard", id_number.getText().toString());
                        json.put("userPhone", text_phone.getText().toString());
                        json.put("secondPhone", edit_phone.getText().toString());
                        json.put("remark", edit_remarks.getText().toString());
                        // If no token is stored, the default empty string is sent. The request
                        // still goes out, and a 401 reply then routes the user to login.
                        HttpUtil.setAddCustomer(json.toString(), SharedPrefrenceUtil.getString(EditCustomerActivity2.this, "user_token",""), new StringCallback() {
                            @Override
                            public void onBefore(BaseRequest request) {
                                hud.show();
                            }

                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                try{
                                    // A body that is not valid JSON throws here. The catch below
                                    // turns that into the "server not responding" toast.
                                    JSONObject json = new JSONObject(s);
                                    // `optInt` yields 0 when `code` is missing or not a number.
                                    // That matches none of the branches, so the screen stays open
                                    // with no message.
                                    if(json.optInt("code") == 200){
                                        // The result is built from the fields as they read when
                                        // the reply arrives, not from the JSON that was sent, so
                                        // edits made during the request are included.
                                        Intent intent = new Intent();
                                        intent.putExtra("name", edit_name.getText().toString());
                                        intent.putExtra("id_card", id_number.getText().toString());
                                        intent.putExtra("phone", text_phone.getText().toString());
                                        intent.putExtra("second_phone", edit_phone.getText().toString());
                                        intent.putExtra("remark", edit_remarks.getText().toString());
                                        setResult(1, intent);
                                        onBackPressed();
                                    }else if(json.optInt("code") == 401){
                                        // Clearing the token before opening login means a later
                                        // request sends an empty token. `finish()` removes this
                                        // screen so Back does not return to it.
                                        SharedPrefrenceUtil.putString(EditCustomerActivity2.this, "user_token", "");
                                        Intent intent = new Intent(EditCustomerActivity2.this, LoginActivity.class);
                                        intent.putExtra("type", "login");
                                        startActivity(intent);
                                        finish();
                                    }else if(json.optInt("code") == 500){
                                        // `optString` gives an empty string if `message` is
                                        // absent, so the toast may be blank.
                                        Toast.makeText(EditCustomerActivity2.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    Toast.makeText(EditCustomerActivity2.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                // A network or HTTP failure shows the same toast as an unreadable
                                // reply. The form stays filled in, so the user can retry.
                                Toast.makeText(EditCustomerActivity2.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onAfter(String s, Exception e) {
                                // Runs after either success or error, so the spinner never stays
                                // up after the request ends.
                                hud.dismiss();
                            }
                        });

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initData(){
        edit_name.setText(getIntent().getStringExtra("name"));
        text_phone.setText(getIntent().getStringExtra("phone"));
        // Unlike the picker reply, the launching `Intent` also supplies the id card, which the
        // save then sends as `idCard`.
        id_number.setText(getIntent().getStringExtra("id_card"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with result code 1 is applied. Cancelled or other replies leave the
        // fields as they are, and a null `data` is skipped.
        if(requestCode==100&&resultCode==1) {
            if(data!=null){
                edit_name.setText(data.getStringExtra("name"));
                text_phone.setText(data.getStringExtra("phone"));
            }
        }

    }
}
