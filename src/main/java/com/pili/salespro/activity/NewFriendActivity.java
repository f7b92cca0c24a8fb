/*
 * Lists incoming friend requests for the logged-in user and lets them search, accept or open a
 * request. main builds the views and then calls initData with an empty filter, which fetches the
 * list with the stored "user_token" and fills the shared datas list behind the adapter. Accepting
 * a row calls initAccept, and a 200 reply reloads the list through initData. Opening a row starts
 * NewFriendInfoActivity with request code 10, and onActivityResult reloads the list when that
 * screen returns. Every request shares one progress spinner, and a 401 reply clears the token and
 * sends the user to LoginActivity.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.NewFriendAdapter;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendActivity extends LcsActivity {
    private TextView right;
    /**
     * Rows of the request list, one JSONObject per request. The same list object is handed to the
     * adapter in initView, so clearing or filling it here changes what the adapter holds.
     */
    private List<JSONObject> datas = new ArrayList<>();
    private RecyclerView recycler;
    private NewFriendAdapter adapter;
    private AppCompatEditText edit_search;
    private RelativeLayout no_data;
    private AlphaButton add_friend;
    private KProgressHUD hud;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_friend;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.new_friend));
        initView();
        initData("");
    }

    private void initView(){
        right = (TextView)findViewById(R.id.right);
        right.setText(getResources().getString(R.string.put_friend));
        // The header's right-hand text is set to the "put friend" label but hidden, so it is never
        // shown on this screen.
        right.setVisibility(View.GONE);
        recycler = (RecyclerView)findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        edit_search = (AppCompatEditText) findViewById(R.id.edit_search);
        no_data = (RelativeLayout)findViewById(R.id.no_data);
        add_friend = (AlphaButton)findViewById(R.id.add_friend);
        setStatusBar(true,true);
        // One spinner is shared by initData and initAccept. Each request shows it in onBefore and
        // hides it in onAfter.
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        hud.setLabel("正在加载");
        adapter = new NewFriendAdapter(this,datas);
        recycler.setAdapter(adapter);
        // The adapter reports taps with the list and a position. Each handler reads fields of
        // temp.get(pos) by key, so pos must index that list.
        adapter.setOnClickListener(new NewFriendAdapter.OnItemClickListener() {
            @Override
            public void OnAddFriend(List<JSONObject> temp, int pos) {
                Intent intent = new Intent(NewFriendActivity.this, MailActivity.class);
                startActivity(intent);
            }

            @Override
            public void OnAccept(List<JSONObject> temp, int pos) {
                // The request's "id" field, not "friendId", identifies what the server adopts.
                initAccept(temp.get(pos).optString("id"));
            }

            @Override
            public void OnItem(List<JSONObject> temp, int pos) {
                // The row's fields travel as extras that NewFriendInfoActivity reads back by these
                // same keys. "source" is sent as an int and every other field as a string.
                Intent intent = new Intent(NewFriendActivity.this, NewFriendInfoActivity.class);
                intent.putExtra("id",temp.get(pos).optString("id"));
                intent.putExtra("friendId",temp.get(pos).optString("friendId"));
                intent.putExtra("avatar",temp.get(pos).optString("headPath"));
                intent.putExtra("name",temp.get(pos).optString("userNice"));
                intent.putExtra("remark",temp.get(pos).optString("remark"));
                intent.putExtra("source",temp.get(pos).optInt("source"));
                intent.putExtra("msg",temp.get(pos).optString("msg"));
                // Request code 10 is matched in onActivityResult to reload the list after the
                // detail screen closes.
                startActivityForResult(intent,10);
            }
        });

        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a query, with whatever text the box
                // holds. An empty box sends "", the same filter main uses at startup.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    initData(edit_search.getText().toString());
                }
                // Returning false leaves the editor action unconsumed, so the keyboard's default
                // handling still runs.
                return false;
            }
        });

        add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewFriendActivity.this, MailActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initData(String info){
        // The list is emptied before the request is sent, so a failed or non-200 reply leaves it
        // empty. The adapter is not told about the change until a 200 reply arrives.
        datas.clear();
        HttpUtil.getNewFriendList(info, SharedPrefrenceUtil.getString(mContext,"user_token",""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject result = new JSONObject(s);
                    // Only codes 200, 401 and 500 are handled. Any other code, or a body without
                    // "code" (optInt gives 0), changes nothing on screen.
                    if(result.optInt("code") == 200){
                        JSONArray array = result.getJSONArray("data");
                        for(int i = 0;i< array.length();i++){
                            datas.add(array.getJSONObject(i));
                        }
                        // For example, a 200 reply with "data": [] leaves datas at size 0, which
                        // hides the recycler and shows the no_data view instead.
                        if(datas.size() > 0){
                            adapter.setNewFriendAdapter(datas);
                            recycler.setVisibility(View.VISIBLE);
                            no_data.setVisibility(View.GONE);
                        }else {
                            recycler.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                        }
                    }else if(result.optInt("code") == 401){
                        // A 401 reply wipes the stored token, opens LoginActivity with type
                        // "login" and finishes this screen, so later requests start from a fresh
                        // login.
                        SharedPrefrenceUtil.putString(NewFriendActivity.this,"user_token","");
                        Intent intent = new Intent(NewFriendActivity.this, LoginActivity.class);
                        intent.putExtra("type","login");
                        startActivity(intent);
                        finish();
                    }else if(result.optInt("code") == 500){
                        // The server's own "message" text is shown for a 500 reply.
                        Toast.makeText(NewFriendActivity.this,result.optString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(NewFriendActivity.this,"服务器未响应",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s,Exception e) {
                // onAfter runs after both success and error, so the spinner shown in onBefore is
                // hidden either way.
                hud.dismiss();
            }
        });
    }

    /**
     * Adopts one friend request by its id and, on a 200 reply, refreshes the whole list with an
     * empty filter. Any search text typed before is therefore not reapplied.
     */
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
                    if(result.optInt("code") == 200){

                        initData("");

                    }else if(result.optInt("code") == 401){
                        SharedPrefrenceUtil.putString(NewFriendActivity.this,"user_token","");
                        Intent intent = new Intent(NewFriendActivity.this, LoginActivity.class);
                        intent.putExtra("type","login");
                        startActivity(intent);
                        finish();
                    }else if(result.optInt("code") == 500){
                        Toast.makeText(NewFriendActivity.this,result.optString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(NewFriendActivity.this,"服务器未响应",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s,Exception e) {
                hud.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads on any result code for request 10, including a plain back press, so an
        // accept done on the detail screen shows up here.
        if(requestCode == 10){
            initData("");
        }
    }
}
