/*
 * Fills the card form from intent extras, and the five visibility switches from int prefs, then
 * saves the text fields to the server. The switches are not sent. They are written to prefs only
 * after a 200 reply, so a failed save keeps the old visibility. On success the screen sets its
 * result and finishes. A 401 reply clears the token and opens login.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.UIRadiusImageView;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Edits the business card and which of its lines are shown (int prefs "company", "position",
 * "phone", "mailbox", "address": 1 shown, 0 hidden). Result code 1 makes CardActivity reload.
 */
public class CardEditActivity extends LcsActivity {

    private TextView right;
    private UIRadiusImageView avatar;
    private AppCompatEditText edit_name, edit_company, edit_position, edit_phone, edit_email, edit_address, edit_remark;
    private SwitchCompat show_company, show_position, show_phone, show_mailbox, show_address;
    private KProgressHUD hud;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_edit;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("编辑名片");
        right = (TextView) findViewById(R.id.right);
        avatar = (UIRadiusImageView) findViewById(R.id.avatar);
        edit_name = (AppCompatEditText) findViewById(R.id.edit_name);
        edit_company = (AppCompatEditText) findViewById(R.id.edit_company);
        edit_position = (AppCompatEditText) findViewById(R.id.edit_position);
        edit_phone = (AppCompatEditText) findViewById(R.id.edit_phone);
        edit_email = (AppCompatEditText) findViewById(R.id.edit_email);
        edit_address = (AppCompatEditText) findViewById(R.id.edit_address);
        edit_remark = (AppCompatEditText) findViewById(R.id.edit_remark);
        show_company = (SwitchCompat) findViewById(R.id.show_company);
        show_position = (SwitchCompat) findViewById(R.id.show_position);
        show_phone = (SwitchCompat) findViewById(R.id.show_phone);
        show_mailbox = (SwitchCompat) findViewById(R.id.show_mailbox);
        show_address = (SwitchCompat) findViewById(R.id.show_address);
        right.setText(getResources().getString(R.string.save));
        right.setTextColor(getResources().getColor(R.color.text2));
        setStatusBar(true, true);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);

        // The avatar is only displayed; it is not part of the saved body.
        Glide.with(this).load(getIntent().getStringExtra("avatar")).into(avatar);
        edit_name.setText(getIntent().getStringExtra("userName"));
        edit_company.setText(getIntent().getStringExtra("company"));
        edit_position.setText(getIntent().getStringExtra("position"));
        // The phone extra carries a "+86-" prefix, which is stripped for editing; for example,
        // "+86-123" becomes "123". A null extra gives an empty field.
        String phone = getIntent().getStringExtra("userPhone");
        edit_phone.setText(phone == null ? "" : phone.replace("+86-", ""));
        edit_email.setText(getIntent().getStringExtra("email"));
        edit_address.setText(getIntent().getStringExtra("address"));
        edit_remark.setText(getIntent().getStringExtra("remark"));
        // An unset pref defaults to 1, so each line counts as shown until the user hides it.
        show_company.setChecked(SharedPrefrenceUtil.getInt(this, "company", 1) == 1);
        show_position.setChecked(SharedPrefrenceUtil.getInt(this, "position", 1) == 1);
        show_phone.setChecked(SharedPrefrenceUtil.getInt(this, "phone", 1) == 1);
        show_mailbox.setChecked(SharedPrefrenceUtil.getInt(this, "mailbox", 1) == 1);
        show_address.setChecked(SharedPrefrenceUtil.getInt(this, "address", 1) == 1);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required; the other fields may be saved empty.
                if (edit_name.getText().toString().equals("")) {
                    Toast.makeText(CardEditActivity.this, "未填写姓名", Toast.LENGTH_SHORT).show();
                } else {
                    save();
                }
            }
        });
    }

    /**
     * The body carries the seven text fields, and userPhone goes out without the "+86-" prefix, as
     * edited.
     */
    private void save() {
        try {
            JSONObject json = new JSONObject();
            json.put("userName", edit_name.getText().toString());
            json.put("company", edit_company.getText().toString());
            json.put("position", edit_position.getText().toString());
            json.put("userPhone", edit_phone.getText().toString());
            json.put("email", edit_email.getText().toString());
            json.put("address", edit_address.getText().toString());
            json.put("remark", edit_remark.getText().toString());
            HttpUtil.setCard(json.toString(), SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    hud.show();
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.optInt("code") == 200) {
                            // Written only after the server accepts the card, so the switch states
                            // and the card text change together. Checked stores 1 and unchecked
                            // stores 0, matching the reads in main.
                            SharedPrefrenceUtil.putInt(CardEditActivity.this, "company", show_company.isChecked() ? 1 : 0);
                            SharedPrefrenceUtil.putInt(CardEditActivity.this, "position", show_position.isChecked() ? 1 : 0);
                            SharedPrefrenceUtil.putInt(CardEditActivity.this, "phone", show_phone.isChecked() ? 1 : 0);
                            SharedPrefrenceUtil.putInt(CardEditActivity.this, "mailbox", show_mailbox.isChecked() ? 1 : 0);
                            SharedPrefrenceUtil.putInt(CardEditActivity.this, "address", show_address.isChecked() ? 1 : 0);
                            setResult(1);
                            finish();
                        } else if (jsonObject.optInt("code") == 401) {
                            SharedPrefrenceUtil.putString(CardEditActivity.this, "user_token", "");
                            Intent intent = new Intent(CardEditActivity.this, LoginActivity.class);
                            intent.putExtra("type", "login");
                            startActivity(intent);
                            finish();
                        } else if (jsonObject.optInt("code") == 500) {
                            // Other codes do nothing and leave the form open with its edits.
                            Toast.makeText(CardEditActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // On failure nothing is stored, neither the card nor the switch states.
                    Toast.makeText(CardEditActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAfter(String s, Exception e) {
                    // Hides the HUD after every reply, including error replies.
                    hud.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
