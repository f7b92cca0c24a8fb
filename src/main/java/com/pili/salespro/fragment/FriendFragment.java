/*
 * Shows the signed-in user's chat list in a swipe-menu recycler, fetched from the server with the
 * stored "user_token", with pull-to-refresh and a search box. main() wires the views and
 * listeners, builds the drop-down menu and then loads the list with an empty query. Every later
 * reload goes through initData(String), which refills the list the adapter shares; this covers
 * refresh, search, coming back from ChatActivity or FriendListActivity, and a successful delete. A
 * 401 reply clears the token and opens LoginActivity. The drop-down menu leads to adding a friend
 * or to QR scanning, whose result onActivityResult routes.
 */
package com.pili.salespro.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.activity.AddFriendActivity;
import com.pili.salespro.activity.ChatActivity;
import com.pili.salespro.activity.FriendListActivity;
import com.pili.salespro.activity.LcsFragment;
import com.pili.salespro.activity.LoginActivity;
import com.pili.salespro.activity.MailActivity;
import com.pili.salespro.activity.SaveMailActivity;
import com.pili.salespro.activity.WebActivity;
import com.pili.salespro.adapter.FriendAdapter;
import com.pili.salespro.custom.RefreshLayout;
import com.pili.salespro.util.DensityUtils;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;
import com.pili.uiarch.widget.AlphaImageButton;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendFragment extends LcsFragment {
	
    /**
     * Request code passed to requestPermissions when camera or storage permission is missing
     * before a scan.
     */
    public static final int REQUEST_VIDEO_PERMISSION=101;
    private PopupWindow PopupWidow;
    private TextView titleView;
    private TextView tips;
    private AppCompatEditText edit_search;
    private AlphaImageButton mult;
    private AlphaButton add_friend;
    private LinearLayout friend_item;
    private RelativeLayout no_data;
    private RefreshLayout refresh;
    private SwipeMenuRecyclerView recycler;

    /**
     * The adapter holds this same list object; initData clears and refills it in place rather than
     * replacing it.
     */
    private List<JSONObject> datas;
    private FriendAdapter adapter;
    private KProgressHUD hud;

    @Override
    protected int getLayoutId(){
        return R.layout.fragment_friend;
    }

    @Override
    protected void main(){
        // Views must be looked up before initData runs, because its callback writes to tips,
        // recycler, no_data and refresh.
        initView();
        initPopupWidow();
        initData();
    }

    private void initView(){
        titleView =  view.findViewById(R.id.titleView);
        titleView.setText(getResources().getString(R.string.friend));
        tips = view.findViewById(R.id.tips);
        edit_search = view.findViewById(R.id.edit_search);
        mult = view.findViewById(R.id.mult);
        add_friend = view.findViewById(R.id.add_friend);
        friend_item = view.findViewById(R.id.friend_item);
        no_data = view.findViewById(R.id.no_data);
        refresh = (RefreshLayout) view.findViewById(R.id.refresh);
        recycler = view.findViewById(R.id.recycler);

        recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        hud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);

        datas = new ArrayList<>();
        // The adapter is created over the still-empty datas list, so the later in-place refills
        // reach it without a new adapter.
        adapter = new FriendAdapter(getContext(),datas);
        recycler.setAdapter(adapter);

        refresh.setScorllView(recycler);
        refresh.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reuses the current search text, so an active filter survives a
                // refresh.
                initData(edit_search.getText().toString());
            }
            @Override
            public void onLoadMore() {
            }
        });

        adapter.setOnClickListener(new FriendAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(List<JSONObject> datas, int position){
                Intent intent=new Intent(getContext(),ChatActivity.class);
                intent.putExtra("hid",datas.get(position).optString("friendId"));
                // For a JSON null remark, optString returns the text "null", so the nickname is
                // used instead. A row with no "remark" key at all yields "" and sends an empty
                // name.
                if(!datas.get(position).optString("remark").equals("null")){
                    intent.putExtra("name",datas.get(position).optString("remark"));
                }else{
                    intent.putExtra("name",datas.get(position).optString("userNice"));
                }

                // Request code 100 makes onActivityResult reload the list when the chat screen
                // closes.
                startActivityForResult(intent,100);
            }

            @Override
            public void OnDelete(List<JSONObject> datas, int position) {
                // Deletion is keyed by the row's friendId; the list is only reloaded after the
                // server answers 200.
                initDelete(datas.get(position).optString("friendId"));
            }
        });

        friend_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),FriendListActivity.class);
                // Request code 200 triggers a reload on return, whatever the result code.
                startActivityForResult(intent,200);
            }
        });


        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query. Returning false leaves the
                // event unconsumed, so default editor handling still runs.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {

                    initData(edit_search.getText().toString());
                }
                return false;
            }
        });

        add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),MailActivity.class);
                startActivity(intent);
            }
        });

        mult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offset shifts the 124dp-wide popup 93dp left and 5dp down from the mult
                // button, so it hangs below the button's right side.
                PopupWidow.showAsDropDown(mult, DensityUtils.dip2px(getContext(),-93),DensityUtils.dip2px(getContext(),5));
            }
        });
    }

    private void initPopupWidow() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.view_mult,null);
        LinearLayout group_chat = (LinearLayout) inflate.findViewById(R.id.group_chat);
        LinearLayout a_friend = (LinearLayout) inflate.findViewById(R.id.add_friend);
        LinearLayout scan = (LinearLayout) inflate.findViewById(R.id.scan);
        // The popup has a fixed 124dp by 148dp size rather than wrapping its content.
        PopupWidow = new PopupWindow(inflate, DensityUtils.dip2px(getContext(),124), DensityUtils.dip2px(getContext(),148));
        PopupWidow.setContentView(inflate);
        // Focusable plus outside-touchable with a non-null background lets a tap outside or the
        // back key dismiss the popup.
        PopupWidow.setFocusable(true);
        PopupWidow.setOutsideTouchable(true);
        PopupWidow.setBackgroundDrawable(new BitmapDrawable());

        group_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWidow.dismiss();
                // Group chat only shows a short toast; nothing else happens.
                Toast.makeText(getContext(),"暂未开放",Toast.LENGTH_SHORT).show();
            }
        });

        a_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWidow.dismiss();
                Intent intent=new Intent(getContext(),AddFriendActivity.class);
                startActivity(intent);
            }
        });

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWidow.dismiss();
            	
                // Runtime permission checks apply only from Android M; on older versions the
                // scanner opens directly.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED||ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                        // Both permissions are requested if either one is missing; this branch
                        // does not open the scanner.
                        requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_VIDEO_PERMISSION);
                    }else{
                        Intent intent = new Intent(getContext(), CaptureActivity.class);
                        // Request code 3 routes the scanner's result to the QR handling in
                        // onActivityResult.
                        startActivityForResult(intent, 3);
                    }
                }else{
                    Intent intent = new Intent(getContext(), CaptureActivity.class);
                    startActivityForResult(intent, 3);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Loads the list with an empty query string.
        initData("");
    }

    /**
     * 加载数据
     */
	private void initData(String query) {
        // The token comes from shared preferences; if none is stored, "" is sent.
        HttpUtil.getChatList(query,SharedPrefrenceUtil.getString(getContext(),"user_token",""), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object=new JSONObject(s);
                    // Only codes 200, 401 and 500 are handled; any other code changes nothing
                    // except ending the refresh in onAfter.
                    if (object.optInt("code")==200){
                    	tips.setText("共"+object.getJSONObject("data").optString("friendNum")+"位联系人");
                    	
                    	//缓存当前用户头像
                    	SharedPrefrenceUtil.putString(getContext(), "user_avatar", object.getJSONObject("data").getJSONObject("me").optString("headPath"));

                    	JSONArray array=object.getJSONObject("data").getJSONArray("chatList");
                    	// Clearing before refilling replaces the list rather than appending to it,
                    	// so repeated searches do not stack rows.
                    	datas.clear();
                    	for (int i = 0; i <array.length() ; i++) {
                            datas.add(array.getJSONObject(i));
                            // onView(0) fires once for each row whose msgState is 2, so three such
                            // rows give three calls.
                            if(array.getJSONObject(i).optInt("msgState")==2){
                            	if(onViewListener != null){
									onViewListener.onView(0);
								}
							}
                        }
                        // initView always creates the adapter first, so the setFriendAdapter
                        // branch is the usual path.
                        if (adapter==null){
                            adapter = new FriendAdapter(getContext(),datas);
                            recycler.setAdapter(adapter);
                        }else{
                            adapter.setFriendAdapter(datas);
                        }
                        // An empty result swaps the recycler for the no_data view; any rows swap
                        // them back.
                        if (datas.size()==0){
                            no_data.setVisibility(View.VISIBLE);
                            recycler.setVisibility(View.GONE);
                        }else{
                            no_data.setVisibility(View.GONE);
                            recycler.setVisibility(View.VISIBLE);
                        }
                    }else if(object.optInt("code")==401){
                    	// The login screen opens only while a token is still stored, and the token
                    	// is cleared first, so repeated 401 replies open it only once.
                    	if (!SharedPrefrenceUtil.getString(getContext(),"user_token","").equals("")) {
                    		SharedPrefrenceUtil.putString(getContext(),"user_token","");
	                        Intent intent=new Intent(getContext(),LoginActivity.class);
	                        intent.putExtra("type","login");
	                        getContext().startActivity(intent);
                    	}
                    }else if(object.optInt("code")==500){
                        Toast.makeText(getContext(),object.optString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(getContext(),"服务器未响应",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // onAfter runs after both success and error, so the refresh indicator always
                // stops.
                refresh.completeRefresh();
            }
        });
	}

    private void initDelete(String sid){
        // This call takes the token first and the id second, the reverse of getChatList.
        HttpUtil.setDeleteChatList(SharedPrefrenceUtil.getString(mContext, "user_token", ""),sid, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                // The HUD shows before the request and is dismissed in onAfter, whatever the
                // outcome.
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.d("initDelete",s);
                try {
                    JSONObject object=new JSONObject(s);
                    if (object.optInt("code")==200){
                        // Reloads with an empty query, so any search text in edit_search is no
                        // longer applied to the list.
                        initData();
                    }else if(object.optInt("code")==401){
                        // Unlike initData, this clears the token and opens login on every 401,
                        // even if no token is stored.
                        SharedPrefrenceUtil.putString(getContext(), "user_token", "");
                        Intent intent=new Intent(getContext(),LoginActivity.class);
                        intent.putExtra("type","login");
                        startActivity(intent);
                    }else if(object.optInt("code")==500){
                        Toast.makeText(getContext(),object.optString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(getContext(),"服务器未响应",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                hud.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from a chat (100) or from the friend list (200) reloads the list.
        if (requestCode==100){
            initData();
        }else if (requestCode==200){
            initData();
        }else if(requestCode==3){
            // Only a successful scan is handled; cancelling returns without any action.
            if (resultCode==Activity.RESULT_OK){
                Bundle bundle = data.getExtras();
                String result = bundle.getString("qr_scan_result");
                Log.d("onActivityResult","扫描结果："+result);
                // Splitting on "/" drops trailing empty strings. "pilisalespro/N/a/b" gives four
                // parts, and values[length-3] is "N", which is passed as the phone.
                if (result.contains("pilisalespro") && result.split("/").length >= 3){
                	String[] values = result.split("/");
                	Intent intentMail=new Intent(getContext(), SaveMailActivity.class);
                    intentMail.putExtra("phone", values[values.length-3]);
                    intentMail.putExtra("source", "来自名片扫码");
                    startActivity(intentMail);
                }else{
                	// Any other scan text, even text that is not a URL, is opened in WebActivity
                	// as a URL.
                	Intent intent=new Intent(getContext(), WebActivity.class);
                	intent.putExtra("url", result);
                	startActivity(intent);
                }
            }
        }
    }
    
    /**
     * May be null; initData checks it before calling.
     */
    private OnViewListener onViewListener;

	/**
	 * Callback fired when a chat row has msgState 2; the shown code always passes 0.
	 */
	public interface OnViewListener {
		/**
		 * 获取当前消息无读状态
		 */
		void onView(int id);
	}

	public void setOnViewListener(OnViewListener onViewListener) {
		this.onViewListener = onViewListener;
	}

}
