/*
 * Builds the account ("my") page: it binds the profile views and menu rows, then fetches the
 * user's profile with the stored token and fills the page from the reply. Pull-down refresh,
 * returning from the profile screen (request code 100) and a verification result of 1 (request
 * code 400) all run initData again. The last two first show the shared progress HUD for one
 * second. The two scanner rows route their result through request code 4 into onActivityResult.
 * The verification row first asks the server whether the user is already verified. A 401 reply
 * from either request clears the token and opens the login screen.
 */
package com.pili.salespro.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.activity.AccountActivity;
import com.pili.salespro.activity.AttestationActivity;
import com.pili.salespro.activity.CollectActivity;
import com.pili.salespro.activity.ConnectionsActivity;
import com.pili.salespro.activity.HomeActivity;
import com.pili.salespro.activity.InfoActivity;
import com.pili.salespro.activity.LcsFragment;
import com.pili.salespro.activity.LoginActivity;
import com.pili.salespro.activity.MatchingActivity;
import com.pili.salespro.activity.OrderActivity;
import com.pili.salespro.activity.SaveMailActivity;
import com.pili.salespro.activity.SettingActivity;
import com.pili.salespro.activity.SignActivity;
import com.pili.salespro.activity.WebActivity;
import com.pili.salespro.custom.BadgeView;
import com.pili.salespro.custom.RefreshLayout;
import com.pili.salespro.custom.SocketUtil;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.UIRadiusImageView;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 功能描述: 我的
 */
public class MyFragment extends LcsFragment {

    /**
     * Request code passed to requestPermissions when the camera or storage permission is missing
     * before scanning; on that tap the scanner itself is not opened.
     */
    public static final int REQUEST_VIDEO_PERMISSION = 101;
    private ScrollView scroll;
    private RefreshLayout refresh;
    private UIRadiusImageView avatar;
    private TextView name;
    private TextView phone;
    /**
     * These text views are written only by initData, from the "data" object of a code-200 reply.
     */
    private TextView integral;
    private TextView bill;
    private TextView orders;
    private TextView todayAdd;
    private TextView text_real;
    private TextView text_inviter;

    /**
     * One HUD is shared by getAttestation, which shows it in onBefore and hides it in onAfter, and
     * by the one-second reload delays in onActivityResult.
     */
    private KProgressHUD hud;
    /**
     * Set only when a profile reply has notice 1. Nothing here clears an earlier badge when a
     * later reply has notice 0.
     */
    private BadgeView badgeView;

    private ImageView my_message;

    private RelativeLayout attestation;
    private RelativeLayout company;
    private RelativeLayout inviter;
    private RelativeLayout account;
    private RelativeLayout order;
    private RelativeLayout connections;
    private RelativeLayout coupons;
    private RelativeLayout matching;
    private RelativeLayout sign;
    private RelativeLayout item_integral;
    private RelativeLayout enjoy;
    private RelativeLayout setting;
    private RelativeLayout login_out;

    /**
     * Layout whose ids initView looks up through the inherited view field.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    /**
     * initView must run first, because the initData callback writes into the views and refresh
     * layout that initView assigns; reversed, those fields would still be null.
     */
    @Override
    protected void main() {
        initView();
        initData();
    }

    /**
     * 方法作用：初始化控件
     */
    private void initView() {
        this.scroll = (ScrollView) view.findViewById(R.id.scroll);
        this.refresh = (RefreshLayout) view.findViewById(R.id.refresh);
        this.name = (TextView) view.findViewById(R.id.name);
        this.phone = (TextView) view.findViewById(R.id.phone);
        this.integral = (TextView) view.findViewById(R.id.integral);
        this.bill = (TextView) view.findViewById(R.id.bill);
        this.orders = (TextView) view.findViewById(R.id.orders);
        this.todayAdd = (TextView) view.findViewById(R.id.todayAdd);
        this.text_real = (TextView) view.findViewById(R.id.text_real);
        this.text_inviter = (TextView) view.findViewById(R.id.text_inviter);
        this.my_message = (ImageView) view.findViewById(R.id.my_message);
        this.attestation = (RelativeLayout) view.findViewById(R.id.attestation);
        this.company = (RelativeLayout) view.findViewById(R.id.company);
        this.inviter = (RelativeLayout) view.findViewById(R.id.inviter);
        this.account = (RelativeLayout) view.findViewById(R.id.account);
        this.order = (RelativeLayout) view.findViewById(R.id.order);
        this.connections = (RelativeLayout) view.findViewById(R.id.connections);
        this.coupons = (RelativeLayout) view.findViewById(R.id.coupons);
        this.matching = (RelativeLayout) view.findViewById(R.id.matching);
        this.sign = (RelativeLayout) view.findViewById(R.id.sign);
        this.item_integral = (RelativeLayout) view.findViewById(R.id.item_integral);
        this.enjoy = (RelativeLayout) view.findViewById(R.id.enjoy);
        this.setting = (RelativeLayout) view.findViewById(R.id.setting);
        this.login_out = (RelativeLayout) view.findViewById(R.id.login_out);
        this.avatar = (UIRadiusImageView) view.findViewById(R.id.avatar);
        // Indeterminate spinner that dims the page behind it to half strength; it is created once
        // here and reused.
        hud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        this.refresh.setScorllView(this.scroll);
        // A pull-down refresh reissues the profile request. initData's onAfter calls
        // completeRefresh, so the indicator stops whether the request succeeded or failed.
        this.refresh.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            // Load-more has no use on this page, so it does nothing.
            @Override
            public void onLoadMore() {
            }
        });
        this.attestation.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAttestation();
            }
        });
        this.company.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On M and above, both camera and storage must already be granted to open the
                // scanner. Otherwise both are requested and the user has to tap again. Below M
                // they are granted at install, so the scanner opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(getContext(), CaptureActivity.class);
                        startActivityForResult(intent, 4);
                    } else {
                        String[] pers = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        requestPermissions(pers, REQUEST_VIDEO_PERMISSION);
                    }
                } else {
                    Intent intent = new Intent(getContext(), CaptureActivity.class);
                    startActivityForResult(intent, 4);
                }


            }
        });
        this.inviter.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the company row: it opens the same scanner under request code 4, so
                // both rows' results are handled alike in onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(getContext(), CaptureActivity.class);
                        startActivityForResult(intent, 4);
                    } else {
                        String[] pers = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        requestPermissions(pers, REQUEST_VIDEO_PERMISSION);
                    }
                } else {
                    Intent intent = new Intent(getContext(), CaptureActivity.class);
                    startActivityForResult(intent, 4);
                }
            }
        });
        this.account.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AccountActivity.class);
                startActivity(intent);
            }
        });
        this.order.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), OrderActivity.class);
                startActivity(intent);
            }
        });
        this.connections.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ConnectionsActivity.class);
                startActivity(intent);
            }
        });
        // Coupons is a placeholder that only shows a "not yet open" toast.
        this.coupons.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "暂未开放", Toast.LENGTH_SHORT).show();
            }
        });
        this.matching.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MatchingActivity.class);
                startActivity(intent);
            }
        });
        this.sign.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SignActivity.class);
                startActivity(intent);
            }
        });
        // Points detail is likewise a placeholder toast.
        this.item_integral.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "暂未开放", Toast.LENGTH_SHORT).show();
            }
        });
        this.enjoy.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CollectActivity.class);
                startActivity(intent);
            }
        });
        this.setting.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SettingActivity.class);
                startActivity(intent);
            }
        });
        // Logout clears all stored preferences, including the token, before LoginActivity starts,
        // so the login screen finds no saved session. It then closes the socket listener and
        // finishes HomeActivity through its static reference, leaving only the login screen.
        this.login_out.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefrenceUtil.clear(getContext());
                SocketUtil.listener.close();
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.putExtra("type", "out");
                startActivity(intent);
                //关闭主界面
                HomeActivity.getActivity.finish();
            }
        });
        // Opens the profile screen with type "0" under request code 100. Any return from it,
        // whatever the result code, reloads the profile after a one-second spinner.
        this.avatar.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), InfoActivity.class);
                intent.putExtra("type", "0");
                startActivityForResult(intent, 100);
            }
        });
        // The message icon only shows a placeholder toast; initBadge may still mark it with a dot.
        this.my_message.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "暂未开放", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 方法作用：初始化数据
     */
    @Override
    protected void initData() {
        // The token is read fresh on every call, with an empty string when none is stored, so a
        // logout or a 401 reset affects the next refresh.
        HttpUtil.getMy(SharedPrefrenceUtil.getString(getContext(), "user_token", ""), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject json = new JSONObject(s);
                    // Only codes 200, 401 and 500 are handled. Any other code leaves the page
                    // unchanged, apart from onAfter stopping the refresh.
                    if (json.optInt("code") == 200) {
                        Glide.with(getContext()).load(json.getJSONObject("data").optString("headPath")).into(avatar);
                        name.setText(json.getJSONObject("data").optString("name"));
                        phone.setText(json.getJSONObject("data").optString("phone"));
                        phone.setVisibility(View.VISIBLE);
                        integral.setText(json.getJSONObject("data").optString("integral") + "分");
                        // parentId 0 (or absent, since optInt defaults to 0) means no inviter, so
                        // the label is blanked rather than showing an empty name.
                        if (json.getJSONObject("data").optInt("parentId") == 0) {
                            text_inviter.setText("");
                        } else {
                            text_inviter.setText(json.getJSONObject("data").optString("parentName"));
                        }
                        // Counts of 0 or missing keys blank the hint. For example, todayAdd 3
                        // gives "有3位好友加入"; the bill and order hints below follow the same pattern.
                        if (json.getJSONObject("data").optInt("todayAdd") == 0) {
                            todayAdd.setText("");
                        } else {
                            todayAdd.setText("有" + json.getJSONObject("data").optString("todayAdd") + "位好友加入");
                        }
                        if (json.getJSONObject("data").optInt("bill") == 0) {
                            bill.setText("");
                        } else {
                            bill.setText("有" + json.getJSONObject("data").optString("bill") + "个账单更新");
                        }
                        if (json.getJSONObject("data").optInt("order") == 0) {
                            orders.setText("");
                        } else {
                            orders.setText("有" + json.getJSONObject("data").optString("order") + "个订单更新");
                        }
                        // Only the value 1 sets the verified text; any other value leaves the
                        // label as it already was.
                        if (json.getJSONObject("data").optInt("realNamr") == 1) {
                            text_real.setText("您已实名认证");
                        }
                        // Avatar, name and phone are cached in preferences under fixed keys so
                        // later reads can use them without this request.
                        SharedPrefrenceUtil.putString(getContext(), "user_avatar", json.getJSONObject("data").optString("headPath"));
                        SharedPrefrenceUtil.putString(getContext(), "user_name", json.getJSONObject("data").optString("name"));
                        SharedPrefrenceUtil.putString(getContext(), "user_phone", json.getJSONObject("data").optString("phone"));
                        // A badge with no count is attached to the message icon. Every reply with
                        // notice 1 creates a new BadgeView.
                        if (json.getJSONObject("data").optInt("notice") == 1) {
                            initBadge();
                        }
                    } else if (json.optInt("code") == 401) {
                        // The reset and the login screen happen only while a token is still
                        // stored. A later 401, with the token already empty, does not open a
                        // second login screen.
                        if (!SharedPrefrenceUtil.getString(getContext(), "user_token", "").equals("")) {
                            SharedPrefrenceUtil.putString(getContext(), "user_token", "");
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            intent.putExtra("type", "login");
                            getContext().startActivity(intent);
                        }
                    } else if (json.optInt("code") == 500) {
                        // Server-side errors show the server's own message text.
                        Toast.makeText(getContext(), json.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Network or HTTP failure shows a "server not responding" toast; the views keep
                // their old content.
                Toast.makeText(getContext(), "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // onAfter runs after both success and error, so the pull-to-refresh indicator
                // always finishes.
                refresh.completeRefresh();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only delegates to the superclass; showing the page again does not reload the profile.
        super.onHiddenChanged(hidden);
    }

    /**
     * 方法作用：接收返回参数
     *
     * @param requestCode 请求code
     * @param resultCode  回调code
     * @param data        返回参数
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 comes from either scanner row. The scanned text is read from the
        // "qr_scan_result" extra.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            //处理扫描结果
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("qr_scan_result");
            Log.d("onActivityResult", "扫描结果：" + scanResult);
            // Scan results containing "pilisalespro" (in at least three segments) are treated as a
            // business card and open the save-contact screen; any other text opens as a URL in
            // WebActivity.
            if (scanResult.contains("pilisalespro") && scanResult.split("/").length >= 3){
                String result[] = scanResult.split("/");
                Intent intent = new Intent(getContext(), SaveMailActivity.class);
                // The phone is the third segment from the end after splitting on "/". For example,
                // "a/pilisalespro/P/x/y" gives 5 parts, and result[2] is "P".
                intent.putExtra("phone",result[result.length-3]);
                intent.putExtra("source","来自名片扫码");
                startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("url",scanResult);
                startActivity(intent);
            }
        } else if (requestCode == 100) {
            hud.show();
            // A Handler built with no arguments binds to the calling thread's looper, here the
            // main thread, so the runnable can safely dismiss the HUD and update views.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hud.dismiss();
                    initData();
                }
            }, 1000);
        } else if (requestCode == 400 && resultCode == 1) {
            hud.show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hud.dismiss();
                    initData();
                }
            }, 1000);

        }
    }

    /**
     * 初始化BadgeView实例
     */
    private void initBadge() {
        // Attaches a dot-style badge, with no number, to the message icon. It is called only from
        // initData when notice is 1.
        badgeView = new BadgeView(getContext());
        badgeView.setNoCount();
        badgeView.setTargetView(my_message);
    }

    /**
     * 方法作用：获取身份认证
     */
    private void getAttestation() {
        // Asks the server for the user's verification status before deciding whether to open the
        // verification form. The HUD covers the page from onBefore to onAfter.
        HttpUtil.getAttestation(SharedPrefrenceUtil.getString(mContext, "user_token", ""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.optInt("code") == 200) {
                        //flag 0为未认证
                        if (json.getJSONObject("data").optInt("realNameFlag") == 0) {
                            Intent intent = new Intent(getContext(), AttestationActivity.class);
                            startActivityForResult(intent, 400);
                        } else {
                            Toast.makeText(getContext(), "已实名认证", Toast.LENGTH_SHORT).show();
                        }
                    } else if (json.optInt("code") == 401) {
                        // Unlike initData, this branch clears the token and opens login without
                        // first checking that a token was stored.
                        SharedPrefrenceUtil.putString(getContext(), "user_token", "");
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                    } else if (json.optInt("code") == 500) {
                        // On a server error, the server's message is shown as a toast.
                        Toast.makeText(getContext(), json.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Network failure shows the same "server not responding" toast as initData.
                Toast.makeText(getContext(), "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Runs after both success and error, so the HUD shown in onBefore is always
                // dismissed.
                hud.dismiss();
            }
        });

    }

}
