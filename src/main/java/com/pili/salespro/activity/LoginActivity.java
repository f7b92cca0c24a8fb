/*
 * Signs the user in with a phone number and an SMS code. The code button sends the number to
 * HttpUtil.getLoginCode and, once the server answers with code 200, locks itself behind a
 * 60-second countdown. The login button posts phone and code as a JSON string to HttpUtil.login. A
 * successful login stores the returned profile in shared preferences, reopens the socket through
 * SocketUtil and leaves the screen, either into a new HomeActivity or back to the caller,
 * depending on the "type" extra.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.custom.SocketUtil;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Phone and SMS code login. "type" is "login" (back to the caller with RESULT_OK) or "out" (after
 * logging out the home screen is gone, so it is opened again).
 */
public class LoginActivity extends LcsActivity {

    private AppCompatEditText edit_phone, edit_code;
    private TextView get_code;
    private AlphaButton login;
    /**
     * Spinner shown only around the login request; the code request runs without it.
     */
    private KProgressHUD hud;
    /**
     * Shared by the code button and onDestroy: started only after the server accepts a code
     * request, cancelled when the screen is destroyed.
     */
    private CountDownTimer timer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("登录");
        initView();
    }

    private void initView() {
        edit_phone = (AppCompatEditText) findViewById(R.id.edit_phone);
        edit_code = (AppCompatEditText) findViewById(R.id.edit_code);
        get_code = (TextView) findViewById(R.id.get_code);
        login = (AlphaButton) findViewById(R.id.login);
        setStatusBar(true, true);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        // Counts 60000 ms in 1000 ms steps. Each tick writes the whole seconds left, so 42500 ms
        // shows as "42s" by integer division. onFinish re-enables the button and restores its
        // label, undoing what getCode set on success.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                get_code.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                get_code.setEnabled(true);
                get_code.setText("获取验证码");
            }
        };

        // An empty phone field only raises a toast; any other text is sent exactly as typed, with
        // no format check here.
        get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edit_phone.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    getCode(edit_phone.getText().toString());
                }
            }
        });
        // Checks the phone before the code, so with both fields empty only the phone toast
        // appears.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edit_phone.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (edit_code.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    login(edit_phone.getText().toString(), edit_code.getText().toString());
                }
            }
        });
    }

    /**
     * Asks the server to send an SMS code to the number. The button is disabled and the countdown
     * started only on code 200, so until then the button stays tappable. A 500 shows the server's
     * message; any other code, or a body that is not JSON, changes nothing visible.
     */
    private void getCode(String phone) {
        HttpUtil.getLoginCode(phone, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optInt("code") == 200) {
                        Toast.makeText(LoginActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                        get_code.setEnabled(false);
                        timer.start();
                    } else if (jsonObject.optInt("code") == 500) {
                        Toast.makeText(LoginActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(LoginActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends {"phone", "code"} as a JSON string body. The outer catch covers only building that
     * JSON and starting the call, since the answer arrives later in the callbacks.
     */
    private void login(String phone, String code) {
        try {
            JSONObject json = new JSONObject();
            json.put("phone", phone);
            json.put("code", code);
            HttpUtil.login(json.toString(), new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    // Shown before sending and dismissed in onAfter, which OkGo calls once the
                    // request has ended, whether it succeeded or failed.
                    hud.show();
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.optInt("code") == 200) {
                            // getJSONObject throws if "data" is missing; that lands in the catch
                            // below and leaves the user on this screen with nothing stored.
                            JSONObject data = jsonObject.getJSONObject("data");
                            // "user_token" is the value MailActivity and ManagerActivity send with
                            // their requests; the other keys are profile fields. optString gives
                            // an empty value instead of throwing when the server leaves a field
                            // out.
                            SharedPrefrenceUtil.putString(LoginActivity.this, "user_token", data.optString("k"));
                            SharedPrefrenceUtil.putString(LoginActivity.this, "user_id", data.optString("id"));
                            SharedPrefrenceUtil.putString(LoginActivity.this, "user_name", data.optString("userNice"));
                            SharedPrefrenceUtil.putString(LoginActivity.this, "user_avatar", data.optString("headPath"));
                            SharedPrefrenceUtil.putString(LoginActivity.this, "user_phone", data.optString("phone"));
                            // A socket left from an expired session would still receive this user's messages.
                            if (SocketUtil.listener != null) {
                                SocketUtil.listener.close();
                            }
                            // Uses the application context so the connection is not tied to this
                            // activity, which finishes just below.
                            SocketUtil.connect(getApplicationContext());
                            // Any other value, including a missing extra, takes the setResult path
                            // back to the caller.
                            if ("out".equals(getIntent().getStringExtra("type"))) {
                                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                            } else {
                                setResult(RESULT_OK);
                            }
                            finish();
                        } else if (jsonObject.optInt("code") == 500) {
                            Toast.makeText(LoginActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    Toast.makeText(LoginActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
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
    protected void onDestroy() {
        // Stops a countdown that is still running, so no tick writes to the button after the
        // activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }
}
