/*
 * Lets the user write a verification message and send a friend request for the phone number passed
 * in the launching Intent. Tapping the title bar's right-hand text builds a JSON body from the
 * Intent extras and the typed message, then posts it with the stored token. A 200 reply closes
 * both the screen held by SaveMailActivity and this one. A 401 clears the token and opens login,
 * and a 500 shows the server's message.
 */
package com.pili.salespro.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaImageButton;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 验证消息页面
*/
public class ValidateActivity extends LcsActivity {

    private TextView right;
    private RelativeLayout edit_item;
    private AppCompatEditText input;
    private AlphaImageButton btn_clear;
    private KProgressHUD hud;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_validate;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.validate));
        initView();
    }

    private void initView() {
        right = (TextView) findViewById(R.id.right);
        // The title bar's right-hand text serves as the send action.
        right.setText("发送");
        right.setTextColor(getResources().getColor(R.color.text2));
        edit_item = (RelativeLayout) findViewById(R.id.edit_item);
        input = (AppCompatEditText) findViewById(R.id.input);
        btn_clear = (AlphaImageButton) findViewById(R.id.btn_clear);

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        setStatusBar(true,true);

        //聚焦输入框
        edit_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere in the row makes the field focusable, focuses it and asks for
                // the soft keyboard, so the whole row acts as the input's touch target.
                input.setFocusable(true);
                input.setFocusableInTouchMode(true);
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, 0);
            }
        });

        //清除按钮
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
            }
        });

        //发送
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFriend();
            }
        });

        //检测输入了吗
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the clear button only while there is text. Clearing through that button
                // fires this watcher again and hides it.
                if (editable.toString().length() > 0) {
                    btn_clear.setVisibility(View.VISIBLE);
                } else {
                    btn_clear.setVisibility(View.GONE);
                }
            }
        });
    }

    //请求添加好友
    private void addFriend() {
        try {
            JSONObject object = new JSONObject();
            // Phone, source and remark all come from the Intent that opened this screen, so the
            // caller has to supply them.
            object.put("phone",getIntent().getStringExtra("phone"));
            // source is 1 only for the exact phone-search label, and 2 for any other label.
            if (getIntent().getStringExtra("source").equals("来自手机号搜索")) {
                object.put("source",1);
            }else {
                object.put("source",2);
            }
            // No check blocks an empty message from being sent.
            object.put("msg",input.getText().toString());
            object.put("remark",getIntent().getStringExtra("remark"));

            HttpUtil.addFriend(object.toString(),SharedPrefrenceUtil.getString(this, "user_token",""), new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    // The spinner spans the request, and onAfter dismisses it on both success and
                    // error.
                    hud.show();
                }

                @Override
                public void onSuccess(String body, Call call, Response response) {
                    try {
                        JSONObject jsonObject=new JSONObject(body);
                        if (jsonObject.optInt("code")==200){
                            Toast.makeText(ValidateActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                            // Finishes the activity stored in SaveMailActivity's static
                            // getActivity field before going back, so the user also returns past
                            // that screen.
                            SaveMailActivity.getActivity.finish();
                            onBackPressed();
                        }else if (jsonObject.optInt("code")==401){
                            // Session expired: the token is cleared and login replaces this
                            // screen.
                            SharedPrefrenceUtil.putString(ValidateActivity.this,"user_token","");
                            Intent intent = new Intent(ValidateActivity.this,LoginActivity.class);
                            intent.putExtra("type", "login");
                            startActivity(intent);
                            finish();
                        }else if (jsonObject.optInt("code")==500){
                            Toast.makeText(ValidateActivity.this,jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and codes other than 200, 401 and 500
                        // show nothing.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    Toast.makeText(ValidateActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAfter(String body, Exception e) {
                    hud.dismiss();
                }
            });

        } catch (JSONException e) {
            // If building the body throws, the error is logged and no request goes out.
            e.printStackTrace();
        }
    }
}
