/*
 * Shows a contact looked up by phone number and lets the user save a remark or go on to a
 * validation screen. main stores the instance in the static getActivity and then calls initView
 * before initData, because the request callbacks use the HUD, avatar and name views that initView
 * looks up. The phone extra from the starting intent drives three things: the searchFriend lookup,
 * the setFriendRemark update sent when the remark editor's done action fires, and the extras
 * passed to ValidateActivity. Both requests send the stored user_token, and on code 401 both clear
 * it and move to login.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;
import com.pili.uiarch.widget.UIRadiusImageView;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class SaveMailActivity extends LcsActivity {
    /**
     * Assigned in main() each time an instance starts, so it refers to the most recently started
     * one.
     */
    public static SaveMailActivity getActivity;
    private UIRadiusImageView avatar;
    private TextView user_name,source;
    private AppCompatEditText remark;
    private AlphaButton add;
    private KProgressHUD hud;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_savemail;
    }

    @Override
    protected void main() {
        super.main();
        getActivity = this;
        initView();
        initData();
    }

    private void initView(){
        avatar = (UIRadiusImageView) findViewById(R.id.avatar);
        user_name = (TextView) findViewById(R.id.user_name);
        source = (TextView) findViewById(R.id.source);
        remark = (AppCompatEditText) findViewById(R.id.remark);
        add = (AlphaButton) findViewById(R.id.add);
        // A spinner HUD with the background dimmed to half. It is shown and dismissed only around
        // the searchFriend request; initRemark does not use it.
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);//设置阴影透明度
        setStatusBar(true,true);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the phone this screen was opened with, the displayed source text and
                // the remark as currently typed, whether or not the done action has sent it.
                Intent intent = new Intent(SaveMailActivity.this,ValidateActivity.class);
                intent.putExtra("phone",getIntent().getStringExtra("phone"));
                intent.putExtra("source",source.getText().toString());
                intent.putExtra("remark",remark.getText().toString());
                startActivity(intent);
            }
        });
        remark.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The remark is sent only when the keyboard's done action fires. Returning false
                // leaves the event unconsumed, so the default editor handling still runs.
                if (actionId==EditorInfo.IME_ACTION_DONE){
                    initRemark(remark.getText().toString());
                }
                return false;
            }
        });
    }

    private void initData(){
        // The source comes straight from the intent extra; if the extra is absent, the view shows
        // empty text.
        source.setText(getIntent().getStringExtra("source"));
        // The token defaults to an empty string when none is stored, and the request is still
        // sent.
        HttpUtil.searchFriend(getIntent().getStringExtra("phone"), SharedPrefrenceUtil.getString(this,"user_token",""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                // onAfter dismisses the HUD that onBefore shows here, so it is not left spinning
                // after a success or an error.
                hud.show();
            }

            @Override
            public void onSuccess(String body, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(body);
                    // Only codes 200, 401 and 500 are handled, and any other code leaves the
                    // screen unchanged. On 200 the data object supplies headPath for Glide and
                    // contactName for the name. A missing data object throws a JSONException,
                    // which the catch below prints.
                    if (object.optInt("code") == 200){
                        Glide.with(SaveMailActivity.this).load(object.getJSONObject("data").optString("headPath")).into(avatar);
                        user_name.setText(object.getJSONObject("data").optString("contactName"));
                    }else if (object.optInt("code")==401){
                        // Clearing the token, opening LoginActivity with type=login and finishing
                        // removes this screen from the back stack.
                        SharedPrefrenceUtil.putString(SaveMailActivity.this,"user_token","");
                        Intent intent =new Intent(SaveMailActivity.this,LoginActivity.class);
                        intent.putExtra("type","login");
                        startActivity(intent);
                        finish();
                    }else if (object.optInt("code")==500){
                        // For code 500 the server's own message field is what the user sees.
                        Toast.makeText(SaveMailActivity.this,object.optString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Transport failure shows a fixed toast; nothing is retried.
                Toast.makeText(SaveMailActivity.this,"服务器未响应",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String body, Exception e) {
                hud.dismiss();
            }
        });
    }

    /**
     * Builds a body like {"phone":"…","remark":s} from the intent's phone and the given text and
     * posts it with setFriendRemark. A JSONException while building the body is caught and
     * printed, and in that case no request is made.
     */
    private void initRemark(String s){
        try {
            JSONObject object =new JSONObject();
            object.put("phone",getIntent().getStringExtra("phone"));
            object.put("remark",s);
            HttpUtil.setFriendRemark(object.toString(), SharedPrefrenceUtil.getString(this,"user_token",""), new StringCallback() {
                @Override
                public void onSuccess(String body, Call call, Response response) {
                    try {
                        JSONObject object = new JSONObject(body);
                        // Success needs no UI change and the remark stays in the field. Codes 401
                        // and 500 are handled the same way as in initData.
                        if (object.optInt("code") == 200){

                        }else if (object.optInt("code")==401){
                            SharedPrefrenceUtil.putString(SaveMailActivity.this,"user_token","");
                            Intent intent =new Intent(SaveMailActivity.this,LoginActivity.class);
                            intent.putExtra("type","login");
                            startActivity(intent);
                            finish();
                        }else if (object.optInt("code")==500){
                            Toast.makeText(SaveMailActivity.this,object.optString("message"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // Same fixed toast as the lookup's failure path.
                    Toast.makeText(SaveMailActivity.this,"服务器未响应",Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
