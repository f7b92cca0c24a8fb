/*
 * Friend picker for starting a group chat. It loads the user's friend list from the server into a
 * vertical list, lets the user tick friends, and shows each ticked entry as an avatar in a
 * horizontal strip above the list. The ticked strings live in url, which is shared with
 * AvatarAdapter, and the friend JSON records live in datas, which is shared with
 * GroupFriendListAdapter. A search sent from the keyboard reloads the list with the query, and the
 * side letter bar scrolls to a matching initial. The create button opens GroupChatActivity once
 * two or more friends are picked.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.pili.salespro.adapter.AvatarAdapter;
import com.pili.salespro.adapter.GroupFriendListAdapter;
import com.pili.salespro.custom.CharacterParser;
import com.pili.salespro.custom.QuickLocationBar;
import com.pili.salespro.custom.Util;
import com.pili.salespro.util.DensityUtils;
import com.pili.salespro.util.HttpUtil;
import com.pili.salespro.util.ItemDecoration;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupActivity extends LcsActivity {
    private RecyclerView check_recycler;
    private GroupFriendListAdapter adapter;
    private AvatarAdapter check_adapter;
    private RelativeLayout choice;
    private RecyclerView recycler;
    private AppCompatEditText edit_search;
    private AlphaButton create_btn;
    private KProgressHUD hud;
    private ItemDecoration itemDecoration;
    private QuickLocationBar quick;
    private TextView label;
    /**
     * Strings passed to onCheck for each ticked friend, in tick order. Its size is shown on the
     * create button and decides whether a group can be created, and the same list instance is
     * given to AvatarAdapter.
     */
    private List<String> url = new ArrayList<>();
    /**
     * Friend records from the last successful load, one JSONObject per entry of userFriendList.
     * The touch-letter scan reads remark and userNice from these records.
     */
    private List<JSONObject> datas = new ArrayList<>();
    private CharacterParser characterParser;
    /**
     * Main-thread handler used only to hide the index label after a delay.
     */
    private Handler mHandler = new Handler();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_group;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.chose_list));
        initView();
        // The first load sends an empty search string, and later loads send the text typed into
        // the search box.
        initData("");
    }

    private void initView() {
        check_recycler = (RecyclerView) findViewById(R.id.check_recycler);
        choice = (RelativeLayout) findViewById(R.id.choice);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        edit_search = (AppCompatEditText) findViewById(R.id.edit_search);
        create_btn = (AlphaButton) findViewById(R.id.create_btn);
        quick = (QuickLocationBar) findViewById(R.id.quick);
        label = (TextView) findViewById(R.id.label);

        check_recycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false));
        // Puts 5 dp of spacing between avatars, converted to pixels for the current screen
        // density.
        itemDecoration = new ItemDecoration(DensityUtils.dip2px(this, 5));
        check_recycler.addItemDecoration(itemDecoration);
        check_adapter = new AvatarAdapter(this, url);
        check_recycler.setAdapter(check_adapter);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupFriendListAdapter(this, datas);
        recycler.setAdapter(adapter);
        setStatusBar(true, true);
        //菊花
        hud = KProgressHUD.create(this)  .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        hud.setLabel("正在加载");

        characterParser = CharacterParser.getInstance();
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action reloads the list. Both branches return false,
                // so the action is not marked as consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //回车键
                    initData(edit_search.getText().toString());
                    return false;
                }else{
                    return false;
                }
            }
        });

        choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        create_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The strip's item count follows url, so at least two picked friends are needed.
                // GroupChatActivity starts with no extras, and this picker is finished so that
                // going back skips it.
                if (check_adapter.getItemCount() >= 2){
                    Intent intent = new Intent(GroupActivity.this, GroupChatActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    Toast.makeText(GroupActivity.this, getResources().getString(R.string.please_group), Toast.LENGTH_SHORT).show();
                }
            }
        });
        quick.setOnTouchLitterChangedListener(new QuickLocationBar.OnTouchLetterChangedListener() {
            @Override
            public void touchLetterChanged(String s) {

                // Shows the touched letter as a short-lived overlay before the list scrolls.
                showIndexLabel(s);
                // Scans in list order and scrolls to the first entry whose initial matches the
                // touched letter. An entry whose initial Util.isWell rejects also ends the scan,
                // so it wins if it comes before a match. Every entry needs a non-empty remark or
                // userNice, or charAt(0) throws.
                for (int i = 0; i < datas.size(); i++) {
                    String show = "";
                    // optString returns the text "null" for a JSON null remark, so that case falls
                    // back to the nickname.
                    if (!datas.get(i).optString("remark").equals("null")){
                        show = characterParser.getFirst("" + datas.get(i).optString("remark").charAt(0));
                    }else {
                        show = characterParser.getFirst("" + datas.get(i).optString("userNice").charAt(0));
                    }
                    if (Util.isWell(show)) {
                        if (show.equals(s)) {
                            recycler.scrollToPosition(i);
                            break;
                        }
                    }else {
                        recycler.scrollToPosition(i);
                        break;
                    }
                }


            }
        });
        adapter.setOnClickListener(new GroupFriendListAdapter.OnItemClickListener() {
            @Override
            public void onCheck(String s) {
                // Each tick adds to url and refreshes the strip. After a third tick, for example,
                // the button shows the go_create text followed by "(3)".
                url.add(s);
                check_adapter.setAvatarAdapter(url);
                create_btn.setText(getResources().getString(R.string.go_create) + "(" + url.size() + ")");
            }

            @Override
            public void onDel(String s) {
                // Removes only the first entry equal to s and then stops. When the last entry is
                // removed, the count suffix is dropped from the button text.
                for (int i = 0; i < url.size(); i++) {
                    if (url.get(i).equals(s)){
                        url.remove(i);
                        check_adapter.setAvatarAdapter(url);
                        if (url.size() == 0){
                            create_btn.setText(getResources().getString(R.string.go_create));
                        }else {
                            create_btn.setText(getResources().getString(R.string.go_create) + "(" + url.size() + ")");
                        }
                        break;
                    }
                }

            }
        });
    }
    private void showIndexLabel(String s) {
        label.setVisibility(View.VISIBLE);
        label.setText(s);
        // Cancels any pending hide so the label stays up while letters keep changing. Touches at 0
        // ms and 1000 ms hide it at 2200 ms, not at 1200 ms.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                label.setVisibility(View.GONE);
            }
        }, 1200);
    }
    private void initData(String search) {
        // The list is cleared before the request so the response replaces the earlier results
        // instead of adding to them. The adapter receives the list only on a code 200 reply.
        datas.clear();
        // Sends the saved user_token with the request, or an empty string when none is stored.
        HttpUtil.getFriendList(search, SharedPrefrenceUtil.getString(mContext,"user_token",""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    // The body's code field picks the branch: 200 loads the data, 401 logs out,
                    // and 500 shows the server's message. Any other code does nothing beyond
                    // hiding the spinner.
                    if (object.optInt("code") == 200){
                        JSONArray jsonArray = object.getJSONObject("data").getJSONArray("userFriendList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            datas.add(jsonArray.getJSONObject(i));
                        }
                        if (adapter == null){
                            adapter = new GroupFriendListAdapter(GroupActivity.this, datas);
                            recycler.setAdapter(adapter);
                        }else {
                            adapter.setGroupFriendListAdapter(datas);
                        }

                    }else if (object.optInt("code") == 401){
                        // On 401 the saved token is wiped before LoginActivity opens with type
                        // "login", and this screen is finished.
                        SharedPrefrenceUtil.putString(GroupActivity.this,"user_token","");
                        Intent intent = new Intent(GroupActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    }else if (object.optInt("code") == 500){
                        Toast.makeText(GroupActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Reached on malformed JSON or a missing data or userFriendList key. The error
                    // is only logged, so the list stays cleared or holds the entries added before
                    // the failure.
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(GroupActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Pairs with onBefore so the spinner is hidden after both success and error.
                hud.dismiss();
            }
        });
    }
}
