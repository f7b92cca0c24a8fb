/*
 * Lets the user find a contact to add by scanning a code with the camera, by typing a phone number
 * into a search box, or by opening the mail and own-card screens. Typing into the inner search
 * field copies the text into a header row. Pressing the keyboard's search action sends the number
 * to HttpUtil.searchFriend with the stored user token, and the reply fills the datas list that the
 * adapter shows. Tapping a result or scanning a card code both open SaveMailActivity with a phone
 * extra and a source label. The scan result comes back through onActivityResult under request code
 * 3, so the scan button's launch and the result handler must use the same code.
 */
package com.pili.salespro.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.AddFriendAdapter;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class AddFriendActivity extends LcsActivity {
    private RecyclerView recycler;
    private TextView cancel, search_text;
    private AppCompatEditText edit_search, search;
    private RelativeLayout scan, mail, search_view;
    private LinearLayout layout, search_top_view, my_qr_code;
    /**
     * Rows shown by the list. The same list instance goes to the adapter here and again after each
     * search, and initData clears it before every request.
     */
    private List<JSONObject> datas = new ArrayList<>();
    private KProgressHUD hud;
    private AddFriendAdapter adapter;

    /**
     * Request code passed with the combined camera and storage permission prompt.
     */
    public static final int REQUEST_VIDEO_PERMISSION = 101;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.put_friend));
        initView();
    }

    private void initView() {
        recycler = (RecyclerView) findViewById(R.id.recycler);
        cancel = (TextView) findViewById(R.id.cancel);
        search_text = (TextView) findViewById(R.id.search_text);
        edit_search = (AppCompatEditText) findViewById(R.id.edit_search);
        search = (AppCompatEditText) findViewById(R.id.search);
        scan = (RelativeLayout) findViewById(R.id.scan);
        mail = (RelativeLayout) findViewById(R.id.mail);
        search_view = (RelativeLayout) findViewById(R.id.search_view);
        layout = (LinearLayout) findViewById(R.id.layout);
        search_top_view = (LinearLayout) findViewById(R.id.search_top_view);
        my_qr_code = (LinearLayout) findViewById(R.id.my_qr_code);
        setStatusBar(true, true);
        // One spinner is reused for every search. It is shown in onBefore and dismissed in
        // onAfter, and a dim amount of 0.5 darkens the screen behind it by half.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddFriendAdapter(this, datas);
        recycler.setAdapter(adapter);

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
                    // Both camera and storage must be granted. If either is missing, both are
                    // requested together and the scanner is not opened on this tap.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        //进行权限请求
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_VIDEO_PERMISSION);
                    } else {
                        Intent intent = new Intent(AddFriendActivity.this, CaptureActivity.class);
                        // onActivityResult checks request code 3 to read the scanner's result;
                        // changing one side alone would drop every scan.
                        startActivityForResult(intent, 3);
                    }
                } else {
                    Intent intent = new Intent(AddFriendActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, 3);
                }
            }
        });

        my_qr_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddFriendActivity.this, CardActivity.class);
                startActivity(intent);
            }
        });

        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddFriendActivity.this, MailActivity.class);
                startActivity(intent);
            }
        });

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query. Returning false leaves the
                // editor's default handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    initData(v.getText().toString());
                }
                return false;
            }
        });

        edit_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // edit_search works as a placeholder. When it gains focus, the normal layout is
                // hidden and the real search panel slides in, with focus and the keyboard moved to
                // the search field.
                if (hasFocus) {
                    layout.setVisibility(View.GONE);
                    search_view.setVisibility(View.VISIBLE);
                    search.requestFocus();
                    search_view.setAnimation(AnimationUtils.loadAnimation(AddFriendActivity.this, R.anim.push_top_in));
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(search, InputMethodManager.SHOW_FORCED);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text first fires afterTextChanged, which hides the copied header
                // row before the panel itself is hidden.
                search.setText("");
                layout.setVisibility(View.VISIBLE);
                search_view.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden through the decor view's window token, so it closes
                // whichever field holds focus.
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field hides the header row. Otherwise the header shows the current
                // text; for example, typing 138 shows 138.
                if (editable.toString().equals("")) {
                    search_top_view.setVisibility(View.GONE);
                } else {
                    search_top_view.setVisibility(View.VISIBLE);
                    search_text.setText(editable);
                }
            }
        });

        adapter.setOnItemClickListener(new AddFriendAdapter.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> data, int position) {
                Intent intent = new Intent(AddFriendActivity.this, SaveMailActivity.class);
                // optString returns an empty string when the row has no contactPhone, so the next
                // screen still receives a phone extra.
                intent.putExtra("phone", data.get(position).optString("contactPhone"));
                intent.putExtra("source", "来自手机号搜索");
                startActivity(intent);
            }
        });
    }

    /**
     * The list is cleared before any reply arrives. The adapter sees the change when onSuccess
     * passes the list back to it.
     */
    private void initData(String number) {
        datas.clear();
        // The stored user_token is read fresh on each search, so a token cleared by an earlier 401
        // reply is not sent again.
        HttpUtil.searchFriend(number, SharedPrefrenceUtil.getString(this, "user_token", ""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // 200 adds the one result. 401 wipes the stored token, opens login and closes
                    // this screen. 500 shows the server message. Any other code adds nothing. The
                    // adapter is refreshed on every response, read or not, so a failed search
                    // still clears old rows.
                    if (jsonObject.optInt("code") == 200) {
                        // getJSONObject throws when data is missing or is not an object, and that
                        // case falls into the catch below.
                        datas.add(jsonObject.getJSONObject("data"));
                    } else if (jsonObject.optInt("code") == 401) {
                        SharedPrefrenceUtil.putString(AddFriendActivity.this, "user_token", "");
                        Intent intent = new Intent(AddFriendActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        AddFriendActivity.this.finish();
                    } else if (jsonObject.optInt("code") == 500) {
                        Toast.makeText(AddFriendActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                    adapter.setAddFriendAdapter(datas);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that can't be read is reported like a failed request.
                    adapter.setAddFriendAdapter(datas);
                    Toast.makeText(AddFriendActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A transport failure only shows a toast. The spinner is still dismissed by
                // onAfter.
                Toast.makeText(AddFriendActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // OkGo calls onAfter after both success and error, so the spinner is dismissed
                // either way.
                hud.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner started with request code 3 is handled here.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // The scanner library returns its decoded text under the qr_scan_result key.
                String result = data.getExtras().getString("qr_scan_result");
                Log.d("onActivityResult", "扫描结果：" + result);
                // Card codes are recognised by the "pilisalespro" marker. The phone is the third
                // slash-separated segment from the end: "a/b/c/d" gives "b". split drops trailing
                // empty strings, so a trailing slash does not shift the index. A code with fewer
                // than three segments is not a card.
                if (result.contains("pilisalespro") && result.split("/").length >= 3) {
                    String[] str = result.split("/");
                    Intent intent = new Intent(this, SaveMailActivity.class);
                    intent.putExtra("phone", str[(str.length - 3)]);
                    intent.putExtra("source", "来自名片扫码");
                    startActivity(intent);
                } else if (URLUtil.isNetworkUrl(result)) {
                    Intent intent = new Intent(AddFriendActivity.this, WebActivity.class);
                    intent.putExtra("url", result);
                    startActivity(intent);
                }
            }
        }
    }
}
