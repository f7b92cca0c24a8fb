/*
 * Shows one friend's profile, chosen by the integer "fid" extra (0 when absent), and lets the user
 * open a chat, open the info screen or rename the friend. initData fetches the profile once at
 * startup and fills in the avatar, the name and the remark box. Pressing Done in the remark box
 * calls initRemark, which posts the new remark and, on success, sets result code 1 for the caller.
 * Both requests read the stored "user_token", and a 401 reply from either one clears it and hands
 * over to LoginActivity.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

import org.json.JSONObject;

public class FriendActivity extends LcsActivity {

  private UIRadiusImageView avatar;
  private AlphaButton send_message;
  private AppCompatEditText remark;
  private TextView user_name;
  private RelativeLayout info;
  private KProgressHUD hud;
  /**
   * Static handle set to the latest instance in main, so other code can reach this screen; nothing
   * here ever clears it.
   */
  public static FriendActivity getActivity;

  @Override
  protected void main() {
    super.main();
    getActivity = this;
    initView();
    initData();
  }

  private void initView() {
    avatar = (UIRadiusImageView) findViewById(R.id.avatar);
    send_message = (AlphaButton) findViewById(R.id.send_message);
    remark = (AppCompatEditText) findViewById(R.id.remark);
    user_name = (TextView) findViewById(R.id.user_name);
    info = (RelativeLayout) findViewById(R.id.info);
    hud = KProgressHUD.create(this)
        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
    hud.setDimAmount(0.5f);
    hud.setLabel("正在加载");
    setStatusBar(true, true);
    // Chat receives the displayed name, plus the fid converted to a string under "hid", whereas
    // InfoActivity below receives the fid as an int under "fid".
    send_message.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtra("name", user_name.getText().toString());
        intent.putExtra("hid", String.valueOf(getIntent().getIntExtra("fid", 0)));
        startActivity(intent);
      }
    });
    info.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(FriendActivity.this, InfoActivity.class);
        intent.putExtra("type", "1");
        intent.putExtra("fid", getIntent().getIntExtra("fid", 0));
        FriendActivity.this.startActivity(intent);
      }
    });
    remark.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the Done action saves; returning false leaves the event unconsumed, so the editor's
        // default handling for the action still runs.
        switch (i) {
          case EditorInfo.IME_ACTION_DONE:
            initRemark(remark.getText().toString());
            break;
          default:
            break;
        }
        return false;
      }
    });
  }

  private void initData() {
    // The progress HUD is shown in onBefore and dismissed in onAfter, so it closes whether the
    // request succeeds or fails.
    HttpUtil.getFriendInfo(getIntent().getIntExtra("fid", 0), SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
      @Override
      public void onBefore(BaseRequest request) {
        hud.show();
      }

      @Override
      public void onSuccess(String s, Call call, Response response) {
        try {
          JSONObject jsonObject = new JSONObject(s);
          if (jsonObject.optInt("code") == 200) {
            Glide.with(FriendActivity.this)
                .load(jsonObject.getJSONObject("data").optString("headPath"))
                .into(avatar);
            // Android's org.json optString turns a JSON null into the text "null", so that string
            // marks a friend with no remark, and the nickname in userNice is shown instead; a
            // missing remark key gives "" and would show an empty name.
            if (!jsonObject.getJSONObject("data").optString("remark").equals("null")) {
              user_name.setText(jsonObject.getJSONObject("data").optString("remark"));
            } else {
              user_name.setText(jsonObject.getJSONObject("data").optString("userNice"));
            }
            // With no remark the box stays empty, so Done does not save the text "null".
            remark.setText(jsonObject.getJSONObject("data").isNull("remark") ? "" : jsonObject.getJSONObject("data").optString("remark"));
          } else if (jsonObject.optInt("code") == 401) {
            // Clearing the token first means later reads of user_token get the empty string;
            // finish drops this screen so going back does not return to it.
            SharedPrefrenceUtil.putString(FriendActivity.this, "user_token", "");
            Intent intent = new Intent(FriendActivity.this, LoginActivity.class);
            intent.putExtra("type", "login");
            FriendActivity.this.startActivity(intent);
            FriendActivity.this.finish();
          } else if (jsonObject.optInt("code") == 500) {
            Toast.makeText(FriendActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onError(Call call, Response response, Exception e) {
        Toast.makeText(FriendActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onAfter(String s, Exception e) {
        hud.dismiss();
      }
    });
  }

  /**
   * Sends {"friendId": fid, "remark": text} as a JSON string; an empty remark is sent as it is,
   * and no HUD is shown for this request.
   */
  private void initRemark(String remark) {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("friendId", this.getIntent().getIntExtra("fid", 0));
      jsonObject.put("remark", remark);
      HttpUtil.setFriendRemark(jsonObject.toString(), SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
        @Override
        public void onSuccess(String s, Call call, Response response) {
          try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.optInt("code") == 200) {
              // Result 1 is the value FriendListActivity checks before it reloads its list.
              FriendActivity.this.setResult(1);
            } else if (jsonObject.optInt("code") == 401) {
              SharedPrefrenceUtil.putString(FriendActivity.this, "user_token", "");
              Intent intent = new Intent(FriendActivity.this, LoginActivity.class);
              intent.putExtra("type", "login");
              FriendActivity.this.startActivity(intent);
              FriendActivity.this.finish();
            } else if (jsonObject.optInt("code") == 500) {
              Toast.makeText(FriendActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onError(Call call, Response response, Exception e) {
          Toast.makeText(FriendActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_friend;
  }

}
