/*
 * Shows the user's friend list from the server, optionally filtered by a search keyword, and
 * routes each row to calling, chatting or opening the friend's profile. initData is the single
 * loader: it runs at startup with an empty keyword, on the search key and on pull-to-refresh with
 * the current search text, and again after child screens return. It refills the shared datas list
 * in place, and the quick letter bar scans that same list to scroll to the first matching friend.
 * A 401 reply clears the stored token and switches to LoginActivity.
 */
package com.pili.salespro.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.FriendListAdapter;
import com.pili.salespro.custom.CharacterParser;
import com.pili.salespro.custom.QuickLocationBar;
import com.pili.salespro.custom.RefreshLayout;
import com.pili.salespro.custom.Util;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListActivity extends LcsActivity {

  private TextView label, right, new_friend;
  private RefreshLayout refresh;
  private RecyclerView recycler;
  private AppCompatEditText edit_search;
  private FriendListAdapter adapter;
  private LinearLayout friend_item, new_view;
  private KProgressHUD hud;
  /**
   * Backing list owned by this activity and handed to the adapter; initData clears and refills it
   * rather than replacing it, so the letter bar always scans the latest rows.
   */
  private List<JSONObject> datas = new ArrayList<>();
  private QuickLocationBar quick;
  private CharacterParser characterParser;

  /**
   * Shows the touched letter in the overlay and hides it 1200 ms later. Removing pending callbacks
   * first means only the newest letter's timer runs: touching A and then B 500 ms apart keeps the
   * label visible until 1200 ms after B.
   */
  private void showIndexLabel(String letter) {
    label.setVisibility(View.VISIBLE);
    label.setText(letter);
    mHandler.removeCallbacksAndMessages(null);
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        label.setVisibility(View.GONE);
      }
    }, 1200);
  }

  private Handler mHandler = new Handler();

  @Override
  protected void main() {
    super.main();
    setTitle(getResources().getString(R.string.my_friend));
    initView();
    initData("");
  }

  private void initView() {
    right = (TextView) findViewById(R.id.right);
    right.setText(getResources().getString(R.string.put_friend));
    label = (TextView) findViewById(R.id.label);
    refresh = (RefreshLayout) findViewById(R.id.refresh);
    recycler = (RecyclerView) findViewById(R.id.recycler);
    edit_search = (AppCompatEditText) findViewById(R.id.edit_search);
    friend_item = (LinearLayout) findViewById(R.id.friend_item);
    new_view = (LinearLayout) findViewById(R.id.new_view);
    new_friend = (TextView) findViewById(R.id.new_friend);
    quick = (QuickLocationBar) findViewById(R.id.quick);
    recycler.setLayoutManager(new LinearLayoutManager(this));
    adapter = new FriendListAdapter(this, datas);
    recycler.setAdapter(adapter);
    setStatusBar(true, true);
    refresh.setScorllView(recycler);
    hud = KProgressHUD.create(this)
        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
    hud.setDimAmount(0.5f);
    characterParser = CharacterParser.getInstance();
    refresh.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Refresh reuses the search box text, so the list keeps its current filter; load-more does
        // nothing.
        initData(edit_search.getText().toString());
      }

      @Override
      public void onLoadMore() {
      }
    });
    adapter.setOnClickListener(new FriendListAdapter.OnItemClickListener() {
      @Override
      public void OnCall(List<JSONObject> datas, int pos) {
        // Below API 23 the install-time permission is enough, so it dials at once. From API 23 on,
        // it dials only if CALL_PHONE is already granted, and otherwise it requests the permission
        // with REQUEST_CODE_ASK_CALL_PHONE instead of dialing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                REQUEST_CODE_ASK_CALL_PHONE);
          } else {
            Call(datas.get(pos).optString("userPhone"));
          }
        } else {
          Call(datas.get(pos).optString("userPhone"));
        }
      }

      @Override
      public void OnMessage(List<JSONObject> datas, int pos) {
        Intent intent = new Intent(mContext, ChatActivity.class);
        // This is the same "null" check as on the profile screen: optString gives "null" for a
        // JSON null remark, and the nickname is used then.
        if (!datas.get(pos).optString("remark").equals("null")) {
          intent.putExtra("name", datas.get(pos).optString("remark"));
        } else {
          intent.putExtra("name", datas.get(pos).optString("userNice"));
        }

        // friendId goes to chat as a string under "hid", while OnItem sends it as an int under
        // "fid", because FriendActivity reads it with getIntExtra.
        intent.putExtra("hid", datas.get(pos).optString("friendId"));
        startActivity(intent);
      }

      @Override
      public void OnItem(List<JSONObject> datas, int pos) {
        Intent intent = new Intent(mContext, FriendActivity.class);
        intent.putExtra("fid", datas.get(pos).optInt("friendId"));
        // Request code 300 lets onActivityResult reload only when the profile screen reports a
        // saved remark.
        startActivityForResult(intent, 300);
      }
    });
    edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        switch (i) {
          case EditorInfo.IME_ACTION_SEARCH:
            initData(edit_search.getText().toString());
            break;
          default:
            break;
        }
        return false;
      }
    });
    friend_item.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(FriendListActivity.this, NewFriendActivity.class);
        // Request codes 100 here and 200 below both make onActivityResult reload the unfiltered
        // list, whatever result comes back.
        FriendListActivity.this.startActivityForResult(intent, 100);
      }
    });
    right.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(FriendListActivity.this, AddFriendActivity.class);
        FriendListActivity.this.startActivityForResult(intent, 200);
      }
    });
    quick.setOnTouchLitterChangedListener(new QuickLocationBar.OnTouchLetterChangedListener() {
      @Override
      public void touchLetterChanged(String str) {
        showIndexLabel(str);
        // Linear scan for the first row whose display name (remark, else nickname) has a first
        // letter from characterParser.getFirst equal to the touched letter. A row whose letter
        // fails Util.isWell also stops the scan and becomes the target. Example: rows with
        // initials B, C, D and a touched "C" give position 1. When nothing matches, position stays
        // -1 and the list does not move.
        int position = -1;
        for (int i = 0; i < datas.size(); i++) {
          String mStr;
          if (!datas.get(i).optString("remark").equals("null")) {
            mStr = characterParser.getFirst(datas.get(i).optString("remark").charAt(0) + "");
          } else {
            mStr = characterParser.getFirst(datas.get(i).optString("userNice").charAt(0) + "");
          }

          if (!Util.isWell(mStr)) {
            position = i;
            break;
          }
          if (mStr.equals(str)) {
            position = i;
            break;
          }
        }
        if (position != -1) {
          recycler.scrollToPosition(position);
        }
      }
    });
  }

  private void initData(String keyword) {
    HttpUtil.getFriendList(keyword, SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
      @Override
      public void onBefore(BaseRequest request) {
        hud.show();
      }

      @Override
      public void onSuccess(String s, Call call, Response response) {
        try {
          JSONObject jsonObject = new JSONObject(s);
          if (jsonObject.optInt("code") == 200) {
            // A newFriendSize above 0 shows the pending-request badge with that count; 0 or a
            // missing field hides the badge.
            int new_friend_count = jsonObject.getJSONObject("data").optInt("newFriendSize");
            if (new_friend_count > 0) {
              new_view.setVisibility(View.VISIBLE);
              new_friend.setText(String.valueOf(new_friend_count));
            } else {
              new_view.setVisibility(View.GONE);
            }
            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("userFriendList");
            // Clearing before refilling means a reply with an empty userFriendList empties the
            // screen. Rows keep the server's order, which is the order the letter bar scans.
            datas.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
              datas.add(jsonArray.getJSONObject(i));
            }
            if (adapter == null) {
              adapter = new FriendListAdapter(FriendListActivity.this, datas);
              recycler.setAdapter(adapter);
            } else {
              adapter.setFriendListAdapter(datas);
            }
          } else if (jsonObject.optInt("code") == 401) {
            SharedPrefrenceUtil.putString(FriendListActivity.this, "user_token", "");
            Intent intent = new Intent(FriendListActivity.this, LoginActivity.class);
            intent.putExtra("type", "login");
            FriendListActivity.this.startActivity(intent);
            FriendListActivity.this.finish();
          } else if (jsonObject.optInt("code") == 500) {
            Toast.makeText(FriendListActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onError(Call call, Response response, Exception e) {
        Toast.makeText(FriendListActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onAfter(String s, Exception e) {
        // onAfter follows both success and error, so the HUD and the pull-to-refresh spinner stop
        // in either case.
        hud.dismiss();
        refresh.completeRefresh();
      }
    });
  }

  /**
   * ACTION_CALL with a "tel:" URI places the call directly rather than opening the dialer.
   */
  private void Call(String phone) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_CALL);
    intent.setData(Uri.parse("tel:" + phone));
    mContext.startActivity(intent);
  }

  /**
   * Request code passed to requestPermissions when CALL_PHONE is not yet granted.
   */
  public static final int REQUEST_CODE_ASK_CALL_PHONE = 123;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 100) {
      initData("");
    } else if (requestCode == 200) {
      initData("");
    } else if (requestCode == 300) {
      // FriendActivity sets 1 only after a remark save returns 200, so just viewing a profile does
      // not trigger a reload.
      if (resultCode == 1) {
        initData("");
      }
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_friend_list;
  }

}
