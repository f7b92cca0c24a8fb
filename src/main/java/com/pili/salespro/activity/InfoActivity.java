/*
 * Shows a profile screen in one of two modes, chosen by the "type" intent extra: "1" shows a
 * friend's profile as read-only text with a delete button, and any other value shows the user's
 * own profile as editable fields. initView binds only the views of the chosen mode and creates the
 * shared progress HUD. initData then fetches the profile with the stored "user_token" and fills
 * those views. In own-profile mode a newly picked avatar is uploaded at once and its returned id
 * is kept in head_id. All edits are sent together from onBackPressed, and only when the type is
 * "0".
 */
package com.pili.salespro.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.custom.PhotoDialog;
import com.pili.salespro.custom.PickerViewUtil;
import com.pili.salespro.custom.TimeUtils;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;
import com.pili.uiarch.widget.UIRadiusImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class InfoActivity extends LcsActivity {

    /**
     * Friend-mode views; they are bound only when type is "1" and stay null otherwise.
     */
    private LinearLayout friend_view;
    private UIRadiusImageView avatar;
    private TextView nickname;
    private TextView remark;
    private TextView phone;
    private TextView sex;
    private TextView birthday;
    private TextView company;
    private TextView position;
    private AlphaButton delete_friend;

    /**
     * Progress HUD built in both branches of initView; requests show it in onBefore and hide it in
     * onAfter.
     */
    private KProgressHUD hud;

    /**
     * Own-profile views; they are bound only when type is not "1", so they are null in friend
     * mode.
     */
    private LinearLayout my_view;
    private RelativeLayout item_avatar;
    private RelativeLayout item_sex;
    private RelativeLayout item_birthday;
    private UIRadiusImageView my_avatar;
    private AppCompatEditText my_nickname;
    private TextView my_sex;
    private TextView my_birthday;
    private EditText my_company;
    private EditText my_position;

    private PickerViewUtil picker;
    private PhotoDialog photoDialog;
    private Dialog dialog;

    /**
     * Id that uploadHead returns for the new avatar, sent as "headPath" on save; it stays empty
     * until an upload returns code 200.
     */
    private String head_id = "";

    /**
     * super.main() runs before initView, and initView runs before initData, because initData's
     * callbacks write into the views and HUD that initView binds.
     */
    @Override
    protected void main() {
        super.main();
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_info;
    }

    /**
     * The "type" extra must be present, since calling equals on a null extra throws
     * NullPointerException before any view is bound.
     */
    private void initView() {
        setStatusBar(true,true);

        if (getIntent().getStringExtra("type").equals("1")){

            setTitle("好友资料");

            friend_view = (LinearLayout)findViewById(R.id.friend_view);
            avatar = (UIRadiusImageView)findViewById(R.id.avatar);
            nickname = (TextView)findViewById(R.id.nickname);
            remark = (TextView)findViewById(R.id.remark);
            phone = (TextView)findViewById(R.id.phone);
            sex = (TextView)findViewById(R.id.sex);
            birthday = (TextView)findViewById(R.id.birthday);
            company = (TextView)findViewById(R.id.company);
            position = (TextView)findViewById(R.id.position);
            delete_friend = (AlphaButton)findViewById(R.id.delete_friend);

            friend_view.setVisibility(View.VISIBLE);

            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            hud.setDimAmount(0.5f);

            // Deletes the friend whose id comes from the "fid" extra, which defaults to 0 when
            // absent, using the stored token.
            delete_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HttpUtil.deleteFriend(getIntent().getIntExtra("fid",0), SharedPrefrenceUtil.getString(InfoActivity.this,"user_token",""), new StringCallback() {

                        @Override
                        public void onBefore(BaseRequest request) {
                            hud.show();
                        }

                        @Override
                        public void onSuccess(String response, Call call, Response response2){
                            try {
                                JSONObject json = new JSONObject(response);
                                // Code 200 removes the friend and leaves; 401 clears the token and
                                // opens LoginActivity with type "login"; 500 toasts the server
                                // message. Other codes, and JSON that fails to parse, only print
                                // or do nothing.
                                if (json.optInt("code")==200){
                                    // Closes the friend's profile (if one was opened) through its
                                    // static reference, with result 1, before leaving this screen. onBackPressed saves
                                    // nothing for type "1".
                                    if (FriendActivity.getActivity != null) {
                                        FriendActivity.getActivity.setResult(1);
                                        FriendActivity.getActivity.finish();
                                    }
                                    onBackPressed();
                                }else if (json.optInt("code")==401){
                                    SharedPrefrenceUtil.putString(InfoActivity.this,"user_token","");
                                    Intent intent = new Intent(InfoActivity.this, LoginActivity.class);
                                    intent.putExtra("type","login");
                                    startActivity(intent);
                                    finish();
                                }else if (json.optInt("code")==500){
                                    Toast.makeText(InfoActivity.this, json.optString("message"),Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Network or HTTP failure shows a fixed "server not responding" toast
                            // and leaves the screen as it is.
                            Toast.makeText(InfoActivity.this, "服务器未响应",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onAfter(String s, Exception e) {
                            // onAfter runs after both success and error, so the HUD is hidden on
                            // every outcome.
                            hud.dismiss();
                        }
                    });

                }
            });
        }else {

            setTitle(getResources().getString(R.string.personal_data));

            my_view = (LinearLayout)findViewById(R.id.my_view);
            item_avatar = (RelativeLayout)findViewById(R.id.item_avatar);
            item_sex = (RelativeLayout)findViewById(R.id.item_sex);
            item_birthday = (RelativeLayout)findViewById(R.id.item_birthday);
            my_avatar = (UIRadiusImageView)findViewById(R.id.my_avatar);
            my_nickname = (AppCompatEditText)findViewById(R.id.my_nickname);
            my_sex = (TextView) findViewById(R.id.my_sex);
            my_birthday = (TextView)findViewById(R.id.my_birthday);
            my_company = (EditText) findViewById(R.id.my_company);
            my_position = (EditText) findViewById(R.id.my_position);

            my_view.setVisibility(View.VISIBLE);
            picker = new PickerViewUtil(this);
            photoDialog = new PhotoDialog();
            // The photo dialog is built once here and reused on every avatar tap.
            dialog = photoDialog.PhotoDialog(InfoActivity.this,getSupportFragmentManager());

            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            hud.setDimAmount(0.5f);

            // The picked file is decoded by Glide first; the upload starts and the preview changes
            // only after the image loads, so an unreadable file is never uploaded.
            photoDialog.setOnCallBackListener(new PhotoDialog.OnCallBackListener() {

                @Override
                public void callback(final File file) {

                    Glide.with(InfoActivity.this).load(file).into(new SimpleTarget<GlideDrawable>() {

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation glideAnimation) {

                            Upload(file);
                            my_avatar.setImageDrawable(resource);
                        }
                    });
                }
            });

            picker.setOnTimeClickListener(new PickerViewUtil.OnTimeClickListener() {
                @Override
                public void onTimeSelect(Date date) {
                    // The birthday text is formatted by TimeUtils.getTime, and onBackPressed later
                    // sends this text unchanged.
                    my_birthday.setText(TimeUtils.getTime(date));
                }
            });

            picker.setOnSingClickListener(new PickerViewUtil.OnSingClickListener() {
                @Override
                public void onOptionsSelect(String item) {
                    my_sex.setText(item);
                }
            });

            item_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.show();
                }
            });

            item_sex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These two labels are the only values onBackPressed maps back to gender codes
                    // 1 and 2.
                    List<String> list = new ArrayList<>();
                    list.add("男");
                    list.add("女");
                    picker.ShowSingPickView(list);
                }
            });

            item_birthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picker.ShowTimePickView();
                }
            });
        }
    }

    /**
     * Uses the same type split as initView: friend mode sends the "fid" extra with the token, and
     * own mode sends only the token.
     */
    private void initData(){

        if (getIntent().getStringExtra("type").equals("1")){

            HttpUtil.getFriendInfo(getIntent().getIntExtra("fid",0), SharedPrefrenceUtil.getString(this,"user_token",""), new StringCallback() {

                @Override
                public void onBefore(BaseRequest request) {
                    hud.show();
                }

                @Override
                public void onSuccess(String response, Call call, Response response2){
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optInt("code")==200){
                            // Loads the avatar from the "headPath" value straight into the view.
                            Glide.with(InfoActivity.this).load(json.getJSONObject("data").optString("headPath")).into(avatar);

                            // Shows realName when it is not empty and falls back to userNice
                            // otherwise; a missing realName also falls back, because optString
                            // returns "" for absent keys. Example: realName "" and userNice "Tom"
                            // show "Tom".
                            if (json.getJSONObject("data").optString("realName").equals("")){
                                nickname.setText(json.getJSONObject("data").optString("userNice"));
                            }else {
                                nickname.setText(json.getJSONObject("data").optString("realName"));
                            }
                            remark.setText(json.getJSONObject("data").optString("remark"));
                            phone.setText(json.getJSONObject("data").optString("userPhone"));
                            // Gender 1 shows 男 and 2 shows 女; any other value, including a missing
                            // one (optInt gives 0), leaves the layout's text as it is.
                            if (json.getJSONObject("data").optInt("gender")==1){
                                sex.setText("男");
                            }else if (json.getJSONObject("data").optInt("gender")==2){
                                sex.setText("女");
                            }
                            birthday.setText(json.getJSONObject("data").optString("birthday"));
                            company.setText(json.getJSONObject("data").optString("company"));
                            position.setText(json.getJSONObject("data").optString("position"));

                        }else if (json.optInt("code")==401){
                            SharedPrefrenceUtil.putString(InfoActivity.this,"user_token","");
                            Intent intent = new Intent(InfoActivity.this, LoginActivity.class);
                            intent.putExtra("type","login");
                            startActivity(intent);
                            finish();
                        }else if (json.optInt("code")==500){
                            Toast.makeText(InfoActivity.this, json.optString("message"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    Toast.makeText(InfoActivity.this, "服务器未响应",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAfter(String s, Exception e) {
                    hud.dismiss();
                }
            });

        }else {

            // This request has no onBefore or onAfter, so the HUD is not shown while the own
            // profile loads.
            HttpUtil.getInfo(SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {

                @Override
                public void onSuccess(String response, Call call, Response response2){
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optInt("code")==200){
                            // The server's headPath is only displayed; head_id is not set from it,
                            // so it stays empty unless a new avatar is uploaded.
                            Glide.with(InfoActivity.this).load(json.getJSONObject("data").optString("headPath")).into(my_avatar);

                            if (json.getJSONObject("data").optString("realName").equals("")){
                                my_nickname.setText(json.getJSONObject("data").optString("userNice"));
                            }else {
                                my_nickname.setText(json.getJSONObject("data").optString("realName"));
                            }
                            if (json.getJSONObject("data").optInt("gender")==1){
                                my_sex.setText("男");
                            }else if (json.getJSONObject("data").optInt("gender")==2){
                                my_sex.setText("女");
                            }
                            my_birthday.setText(json.getJSONObject("data").optString("birthday"));
                            my_company.setText(json.getJSONObject("data").optString("company"));
                            my_position.setText(json.getJSONObject("data").optString("position"));

                            // For userType 2 or 3, company and position become effectively
                            // read-only: every focus change on them shows a toast and clears the
                            // focus.
                            if (json.getJSONObject("data").optInt("userType")==2 || json.getJSONObject("data").optInt("userType")==3){

                                my_company.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View view, boolean b) {
                                        Toast.makeText(InfoActivity.this, "企业及门店级用户无法修改",Toast.LENGTH_SHORT).show();
                                        my_company.clearFocus();
                                    }
                                });

                                my_position.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View view, boolean b) {
                                        Toast.makeText(InfoActivity.this, "企业及门店级用户无法修改",Toast.LENGTH_SHORT).show();
                                        my_position.clearFocus();
                                    }
                                });
                            }

                        }else if (json.optInt("code")==401){
                            SharedPrefrenceUtil.putString(InfoActivity.this,"user_token","");
                            Intent intent = new Intent(InfoActivity.this, LoginActivity.class);
                            intent.putExtra("type","login");
                            startActivity(intent);
                            finish();
                        }else if (json.optInt("code")==500){
                            Toast.makeText(InfoActivity.this, json.optString("message"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    Toast.makeText(InfoActivity.this, "服务器未响应",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Sends the avatar file with the token; on code 200 it stores data.id in head_id for the next
     * save. It shares the 401/500 handling of the other requests.
     */
    private void Upload(final File file){

        HttpUtil.uploadHead(file, SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String response, Call call, Response response2){
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("code")==200){
                        head_id = json.getJSONObject("data").optString("id");
                    }else if (json.optInt("code")==401){
                        SharedPrefrenceUtil.putString(InfoActivity.this,"user_token","");
                        Intent intent = new Intent(InfoActivity.this, LoginActivity.class);
                        intent.putExtra("type","login");
                        startActivity(intent);
                        finish();
                    }else if (json.optInt("code")==500){
                        Toast.makeText(InfoActivity.this, json.optString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(InfoActivity.this, "服务器未响应",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                hud.dismiss();

                //删除文件
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
            }
        });
    }

    /**
     * super.onBackPressed runs first and finishes the screen, so the save below is sent after the
     * user has left, and its responses arrive in a finishing activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Only type "0" saves. For type "1" nothing is sent, and any other type shows the editable
        // view but its edits are dropped.
        if (getIntent().getStringExtra("type").equals("0")){

            try {

                JSONObject json = new JSONObject();
                json.put("headPath",head_id);
                json.put("userNice",my_nickname.getText().toString());
                // Maps the sex label back to a code: 男 gives 1, 女 gives 2, and empty text gives 0.
                // Any other text leaves "gender" out of the JSON.
                if (my_sex.getText().toString().equals("男")){
                    json.put("gender",1);
                }else if (my_sex.getText().toString().equals("女")){
                    json.put("gender",2);
                }else if (my_sex.getText().toString().equals("")){
                    json.put("gender",0);
                }
                json.put("birthday",my_birthday.getText().toString());
                json.put("company",my_company.getText().toString());
                json.put("position",my_position.getText().toString());

                // Sends the whole profile, including the possibly empty headPath, as one JSON
                // string together with the token.
                HttpUtil.setInfo(json.toString(), SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {

                    @Override
                    public void onSuccess(String response, Call call, Response response2){
                        try {
                            JSONObject json = new JSONObject(response);
                            // A successful save does nothing more, because the screen is already
                            // closing.
                            if (json.optInt("code")==200){

                            }else if (json.optInt("code")==401){
                                SharedPrefrenceUtil.putString(InfoActivity.this,"user_token","");
                                Intent intent = new Intent(InfoActivity.this, LoginActivity.class);
                                intent.putExtra("type","login");
                                startActivity(intent);
                                finish();
                            }else if (json.optInt("code")==500){
                                Toast.makeText(InfoActivity.this, json.optString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(InfoActivity.this, "服务器未响应",Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
