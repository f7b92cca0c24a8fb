/*
 * Shows one friend request passed in by extras and lets the user accept it, set a remark, open the
 * user's profile or start a chat. main calls initView to wire the widgets and then initData to
 * fill them from the intent's "avatar", "name", "remark", "source" and "msg" extras. The add
 * button calls initAccept with the "id" extra. A 200 reply swaps agree_view for success_view. Both
 * remark fields commit through initRemark when the keyboard's done action fires, and it sends the
 * numeric "friendId" with the typed text. The 401 and 500 replies are handled the same way in both
 * requests.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendInfoActivity extends LcsActivity {
    /**
     * Two remark editors: remark sits in the layout shown before accepting, and remarked in the
     * one shown after. Both start with the same text and call the same initRemark.
     */
    private AppCompatEditText remark,remarked;
    private UIRadiusImageView avatar,avatared;
    /**
     * agree_view and success_view are the before-accept and after-accept layouts. initAccept hides
     * the first and shows the second.
     */
    private LinearLayout agree_view,success_view;
    private RelativeLayout info;
    private AlphaButton add,send_message;
    private TextView source,name,nameed,message;
    /**
     * The spinner is only used by initAccept. initRemark sends its request without showing it.
     */
    private KProgressHUD hud;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_friend_info;
    }

    @Override
    protected void main() {
        super.main();
        initView();
        initData();
    }

    private void initView(){
        avatar = (UIRadiusImageView)findViewById(R.id.avatar);
        avatared = (UIRadiusImageView)findViewById(R.id.avatared);
        add = (AlphaButton)findViewById(R.id.add);
        send_message = (AlphaButton)findViewById(R.id.send_message);
        agree_view = (LinearLayout)findViewById(R.id.agree_view);
        success_view = (LinearLayout)findViewById(R.id.success_view);
        info = (RelativeLayout)findViewById(R.id.info);
        remark = (AppCompatEditText)findViewById(R.id.remark);
        name = (TextView)findViewById(R.id.name);
        message = (TextView)findViewById(R.id.message);
        source = (TextView)findViewById(R.id.source);
        nameed = (TextView)findViewById(R.id.nameed);
        remarked = (AppCompatEditText)findViewById(R.id.remarked);
        setStatusBar(true,true);
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        hud.setLabel("正在加载");

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "id" extra, the request id set by NewFriendActivity, is what gets adopted.
                // friendId is not used here.
                initAccept(getIntent().getStringExtra("id"));
            }
        });

        send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewFriendInfoActivity.this, ChatActivity.class);
                // The remark extra is compared with the literal text "null", which is what
                // optString yields for a JSON null. In that case the chat title falls back to the
                // user's name.
                if(!getIntent().getStringExtra("remark").equals("null")){
                    intent.putExtra("name",getIntent().getStringExtra("remark"));
                }else {
                    intent.putExtra("name",getIntent().getStringExtra("name"));
                }
                // The chat screen receives the other user's id under "hid".
                intent.putExtra("hid",getIntent().getStringExtra("friendId"));
                startActivity(intent);
                // This screen finishes after opening the chat, so going back from the chat returns
                // to the request list.
                finish();
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewFriendInfoActivity.this, InfoActivity.class);
                intent.putExtra("type","1");
                // friendId travels as a string extra but InfoActivity receives it as an int, so it
                // is parsed here.
                intent.putExtra("fid",Integer.parseInt(getIntent().getStringExtra("friendId")));
                startActivity(intent);
            }
        });

        remark.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action commits a remark. Typing alone sends nothing, and returning
                // false lets the keyboard's default done handling still run.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    initRemark(remark.getText().toString());
                }
                return false;
            }
        });

        remarked.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    initRemark(remarked.getText().toString());
                }
                return false;
            }
        });
    }

    /**
     * Fills both the before and after layouts at once, so switching them after an accept needs no
     * further binding. Glide loads the same avatar URL into both image views.
     */
    private void initData(){
        String avatarUrl = getIntent().getStringExtra("avatar");
        String userName = getIntent().getStringExtra("name");
        String remarkText = getIntent().getStringExtra("remark");
        String msg = getIntent().getStringExtra("msg");
        Glide.with(this).load(avatarUrl).into(avatar);
        Glide.with(this).load(avatarUrl).into(avatared);
        // Source 1 and 2 get fixed labels. Any other value, including the default 0 when the extra
        // is missing, leaves the layout's own text.
        if(getIntent().getIntExtra("source",0) == 1){
            source.setText("来自通讯录");
        }else if(getIntent().getIntExtra("source",0) == 2){
            source.setText("来自二维码");
        }
        name.setText(userName);
        nameed.setText(userName);
        remark.setText(remarkText);
        // Moving the selection to the text's length places the cursor after the prefilled remark,
        // ready for editing.
        remark.setSelection(remark.getText().length());
        remarked.setText(remarkText);
        remarked.setSelection(remarked.getText().length());
        message.setText(msg);
    }

    private void initAccept(String id){
        HttpUtil.setAdoptFriend(id, SharedPrefrenceUtil.getString(mContext,
                "user_token",""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.d("initAccept",s);
                try {
                    JSONObject result = new JSONObject(s);
                    // On a 200 reply the buttons to accept disappear and the chat and remark area
                    // appears. The screen itself stays open.
                    if(result.optInt("code") == 200){
                        agree_view.setVisibility(View.GONE);
                        success_view.setVisibility(View.VISIBLE);
                    }else if(result.optInt("code") == 401){
                        SharedPrefrenceUtil.putString(NewFriendInfoActivity.this,"user_token","");
                        Intent intent = new Intent(NewFriendInfoActivity.this, LoginActivity.class);
                        intent.putExtra("type","login");
                        startActivity(intent);
                        finish();
                    }else if(result.optInt("code") == 500){
                        Toast.makeText(NewFriendInfoActivity.this,result.optString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(NewFriendInfoActivity.this,"服务器未响应",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s,Exception e) {
                hud.dismiss();
            }
        });
    }

    /**
     * Sends the remark for the other user as a JSON body with the stored token. It can run before
     * or after an accept, since both remark fields call it.
     */
    private void initRemark(String remarkText){
        try {
            JSONObject json = new JSONObject();
            // The "friendId" extra (the other user's id) is sent as the integer "friendId". A
            // missing or non-numeric value makes Integer.valueOf throw; the outer catch only logs
            // it, and no request is sent.
            json.put("friendId",Integer.valueOf(getIntent().getStringExtra("friendId")));
            json.put("remark",remarkText);
            HttpUtil.setFriendRemark(json.toString(), SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        JSONObject result = new JSONObject(s);
                        // A 200 reply changes nothing on screen, because the typed text already
                        // shows in the field.
                        if(result.optInt("code") == 200){

                        }else if(result.optInt("code") == 401){
                            SharedPrefrenceUtil.putString(NewFriendInfoActivity.this,"user_token","");
                            Intent intent = new Intent(NewFriendInfoActivity.this, LoginActivity.class);
                            intent.putExtra("type","login");
                            startActivity(intent);
                            finish();
                        }else if(result.optInt("code") == 500){
                            Toast.makeText(NewFriendInfoActivity.this,result.optString("message"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    Toast.makeText(NewFriendInfoActivity.this,"服务器未响应",Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
