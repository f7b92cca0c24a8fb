/*
 * Hosts the app's four-tab home screen: a ViewPager of four LcsFragment pages, driven both by
 * swiping and by a row of tab buttons. Each page change reloads that page's data (except page 0)
 * and restyles the tab icons and labels. Tabs 1 to 3 need a non-empty stored "user_token";
 * otherwise the login screen is opened with request code 200, and its result reloads pages 1 to 3.
 * Startup also requests runtime permissions, offers to open notification settings, starts JPush
 * and registers a local receiver for push messages. A badge on the friend tab icon is shown only
 * while another tab is current.
 */
package com.pili.salespro.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.pili.salespro.R;
import com.pili.salespro.custom.BadgeView;
import com.pili.salespro.custom.NotifiDialog;
import com.pili.salespro.fragment.FriendFragment;
import com.pili.salespro.fragment.MainFragment;
import com.pili.salespro.fragment.MyFragment;
import com.pili.salespro.fragment.ShareFragment;
import com.pili.salespro.jpush.ExampleUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The activity is its own page-change and click listener, so onPageSelected and onClick both react
 * to tab changes.
 */
public class HomeActivity extends LcsActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {


    private ViewPager viewpager;
    private List<LcsFragment> pages;
    private LinearLayout btn_home;
    private LinearLayout btn_share;
    private LinearLayout btn_friend;
    private LinearLayout btn_me;
    private ImageView btn_home_image;
    private ImageView btn_share_image;
    private ImageView btn_friend_image;
    private ImageView btn_me_image;

    private TextView btn_home_text;
    private TextView btn_share_text;
    private TextView btn_friend_text;
    private TextView btn_me_text;

    private int index = 0;
    /**
     * Set by the first back press; onBackPressed finishes the activity only once this is true.
     */
    private boolean isDestroy = false;

    /**
     * notifiDialog builds the notification prompt and dialog holds the Dialog it returns. Both are
     * assigned in initView, so they are null until it runs.
     */
    private NotifiDialog notifiDialog;
    private Dialog dialog;

    /**
     * Count-less badge attached to the friend tab icon; it starts hidden and is hidden again
     * whenever page 2 is selected.
     */
    private BadgeView badgeView;

    /**
     * Static handle to the most recent instance, assigned in main().
     */
    public static HomeActivity getActivity;

    private static int REQUEST_PERMISSION = 100;

    /**
     * All of these must be granted together for initPermission to skip the request; if any one is
     * missing, the whole array is requested again.
     */
    private String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_LOGS,
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void main() {
        super.main();
        getActivity = this;
        // The order matters: initView creates dialog, which initNotifi may show right away, so
        // initView must run first.
        initView();
        initPermission();
        initNotifi();
        init();
        registerMessageReceiver();  // used for receive msg
    }

    private void initPermission() {
        if (EasyPermissions.hasPermissions(this, perms)) {
            Log.d("HomeActivity", "已通过所有权限！");
        } else {    //没有权限，则申请
            // Passes every permission in perms with request code 205 and a rationale message, even
            // if some of them are already granted.
            EasyPermissions.requestPermissions(this, "为了更好的体验，请同意相关权限", 205, perms);
        }
    }

    private void initNotifi() {
        // If notifications are turned off for the app, the prompt built in initView is shown; its
        // submit button opens the system settings page for this app.
        boolean isOpened = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if(!isOpened){
            dialog.show();
        }
        Log.d("HomeActivity", "initNotifi = "+String.valueOf(isOpened));
    }

    private void initView() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        btn_home = (LinearLayout) findViewById(R.id.btn_home);
        btn_share = (LinearLayout) findViewById(R.id.btn_share);
        btn_friend = (LinearLayout) findViewById(R.id.btn_friend);
        btn_me = (LinearLayout) findViewById(R.id.btn_me);

        btn_home_image = (ImageView) findViewById(R.id.btn_home_image);
        btn_share_image = (ImageView) findViewById(R.id.btn_share_image);
        btn_friend_image = (ImageView) findViewById(R.id.btn_friend_image);
        btn_me_image = (ImageView) findViewById(R.id.btn_me_image);

        btn_home_text = (TextView) findViewById(R.id.btn_home_text);
        btn_share_text = (TextView) findViewById(R.id.btn_share_text);
        btn_friend_text = (TextView) findViewById(R.id.btn_friend_text);
        btn_me_text = (TextView) findViewById(R.id.btn_me_text);


        btn_home.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_friend.setOnClickListener(this);
        btn_me.setOnClickListener(this);


        // setNoCount gives a badge with no number, used only as a marker that is shown or hidden.
        badgeView = new BadgeView(this);
        badgeView.setNoCount();
        badgeView.setTargetView(btn_friend_image);
        badgeView.setVisibility(View.GONE);

        pages = new ArrayList<>();
        viewpager.addOnPageChangeListener(this);

        // A limit of 3 keeps all four pages alive on either side of any current page, so calling
        // initData on any page reaches a created fragment.
        viewpager.setOffscreenPageLimit(3);
        pages.clear();
        pages.add(new MainFragment());
        pages.add(new ShareFragment());
        pages.add(new FriendFragment());
        pages.add(new MyFragment());
        // After a recreation the pager shows the fragments the manager restored, under the tags
        // FragmentPagerAdapter gives them, so those take the place of the new ones.
        for (int i = 0; i < pages.size(); i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            if (restored != null) {
                pages.set(i, (LcsFragment) restored);
            }
        }

        notifiDialog = new NotifiDialog(this);
        dialog = notifiDialog.getDialog();


        // Returns the instances in pages instead of creating new ones, so pages.get(i) is the
        // fragment actually shown.
        viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            public int getCount() {
                return pages.size();
            }
        });

        notifiDialog.setOnClickListener(new NotifiDialog.OnClickListener() {
            // The two branches cover all API levels, since FROYO is level 8 and GINGERBREAD level
            // 9. Level 9 and up use the app-details settings action with a package URI; older
            // levels start the InstalledAppDetails activity directly with the package name as an
            // extra. FLAG_ACTIVITY_NEW_TASK is added in both cases.
            public void onSubmit() {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings",
                            "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName",
                            getPackageName());
                }
                startActivity(intent);
            }
        });

        ((FriendFragment) pages.get(2)).setOnViewListener(new FriendFragment.OnViewListener() {
            @Override
            public void onView(int visibility) {
                // The friend fragment reports the badge visibility it wants; this is applied only
                // when the friend page is not current, so the badge stays hidden while that page
                // is on screen.
                if (viewpager.getCurrentItem() != 2) {
                    badgeView.setVisibility(visibility);
                }
            }
        });

    }

    /**
     * Lets the friend page refresh on request, but only while it is current. Otherwise nothing
     * happens, and it reloads later, when onPageSelected reaches position 2.
     */
    @Override
    public void initFriendFragment() {
        if (viewpager.getCurrentItem() == 2) {
            (pages.get(2)).initData();
        }
    }

    /*
    初始化极光推送
     */
    private void init() {
        // Starts JPush with the application context rather than the activity.
        JPushInterface.init(getApplicationContext());      // 初始化 JPush
    }





    /*
    used for receive Message  用来接受推送信息
     */
    private MessageReceiver mMessageReceiver;
    /**
     * The action that MessageReceiver matches; only intents sent with this exact action through
     * LocalBroadcastManager reach it.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * The receiver is registered with LocalBroadcastManager, so it sees only broadcasts sent
     * inside this app; onDestroy unregisters the same instance.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * The same rule as the fragment's listener: a request to change the badge is ignored while
     * page 2 is current.
     */
    public void setFriendBadgeViewVisibility(int visibility) {
        if (viewpager.getCurrentItem() != 2)
            badgeView.setVisibility(visibility);
    }

    /**
     * Static and shared by every instance: true between onResume and onPause of any HomeActivity.
     */
    public static boolean isForeground = false;

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();

    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        //JPush 注销类型广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // The receiver is unregistered before super.onDestroy, while mMessageReceiver still refers
        // to the instance registered in main().
        super.onDestroy();
    }

    /*
    JPush自带信息类型
     */
    public class MessageReceiver extends BroadcastReceiver {

        /**
         * Only logs the push. The text is "message : " plus the message; extras are appended only
         * when ExampleUtil.isEmpty says they are not empty. Any exception is caught and printed,
         * so a malformed intent cannot crash the activity.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("message : " + messge + "\n");
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append("extras : " + extras + "\n");
                    }
                    Log.d("MessageReceiver", showMsg.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Pages 1 to 3 reload through initData each time they are selected, including from tab clicks,
     * since setCurrentItem reports the change here. Page 0 is never reloaded here.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 1) {
            (pages.get(1)).initData();
        }
        if (position == 2) {
            (pages.get(2)).initData();
        }
        if (position == 3) {
            (pages.get(3)).initData();
        }


        // Each case marks one tab as selected (its selected icon and R.color.text2) and resets the
        // other three to their unselected icons and #AEBBC3. For example, position 2 highlights
        // the friend tab and greys home, share and me.
        switch (position) {
            case 0:
                btn_home_image.setImageResource(R.mipmap.icon_home_selected);
                btn_home_text.setTextColor(getResources().getColor(R.color.text2));

                btn_share_image.setImageResource(R.mipmap.icon_share_unselected);
                btn_share_text.setTextColor(Color.parseColor("#AEBBC3"));

                btn_friend_image.setImageResource(R.mipmap.icon_friend_unselected);
                btn_friend_text.setTextColor(Color.parseColor("#AEBBC3"));

                btn_me_image.setImageResource(R.mipmap.icon_me_unselected);
                btn_me_text.setTextColor(Color.parseColor("#AEBBC3"));
                break;
            case 1:
                btn_home_image.setImageResource(R.mipmap.icon_home_unselected);
                btn_home_text.setTextColor(Color.parseColor("#AEBBC3"));

                btn_share_image.setImageResource(R.mipmap.icon_share_selected);
                btn_share_text.setTextColor(getResources().getColor(R.color.text2));

                btn_friend_image.setImageResource(R.mipmap.icon_friend_unselected);
                btn_friend_text.setTextColor(Color.parseColor("#AEBBC3"));

                btn_me_image.setImageResource(R.mipmap.icon_me_unselected);
                btn_me_text.setTextColor(Color.parseColor("#AEBBC3"));
                break;
            case 2:
                // Selecting the friend page always hides its badge; the badge stays hidden until a
                // listener call made while another page is current shows it again.
                badgeView.setVisibility(View.GONE);
                btn_home_image.setImageResource(R.mipmap.icon_home_unselected);
                btn_home_text.setTextColor(Color.parseColor("#AEBBC3"));

                btn_share_image.setImageResource(R.mipmap.icon_share_unselected);
                btn_share_text.setTextColor(Color.parseColor("#AEBBC3"));

                btn_friend_image.setImageResource(R.mipmap.icon_friend_selected);
                btn_friend_text.setTextColor(getResources().getColor(R.color.text2));

                btn_me_image.setImageResource(R.mipmap.icon_me_unselected);
                btn_me_text.setTextColor(Color.parseColor("#AEBBC3"));
                break;
            case 3:
                btn_home_image.setImageResource(R.mipmap.icon_home_unselected);
                btn_home_text.setTextColor(Color.parseColor("#AEBBC3"));

                btn_share_image.setImageResource(R.mipmap.icon_share_unselected);
                btn_share_text.setTextColor(Color.parseColor("#AEBBC3"));

                btn_friend_image.setImageResource(R.mipmap.icon_friend_unselected);
                btn_friend_text.setTextColor(Color.parseColor("#AEBBC3"));

                btn_me_image.setImageResource(R.mipmap.icon_me_selected);
                btn_me_text.setTextColor(getResources().getColor(R.color.text2));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 comes only from the login redirects in onClick. Pages 1 to 3 reload whatever
        // the resultCode, so the case where login was cancelled is treated the same way.
        if (requestCode == 200) {
            (pages.get(1)).initData();
            (pages.get(2)).initData();
            (pages.get(3)).initData();
        }
    }

    @Override
    public void onClick(View v) {
        // Home switches pages without a token check. Share, friend and me each switch to pages 1,
        // 2 and 3 only when "user_token" is non-empty; with an empty or missing token (the default
        // is "") they open LoginActivity instead, and the current page does not change. Every
        // switch uses smoothScroll false, so the page jumps straight to the target.
        switch (v.getId()) {
            case R.id.btn_home:
                viewpager.setCurrentItem(0, false);
                setStatusBar(false, false);
                break;
            case R.id.btn_share:
                // When the token is empty, the login screen is opened with type "login" and
                // request code 200, and onActivityResult then reloads the three protected pages.
                if (SharedPrefrenceUtil.getString(mContext, "user_token", "").equals("")) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("type", "login");
                    startActivityForResult(intent, 200);
                } else {
                    setStatusBar(true, true);
                    viewpager.setCurrentItem(1, false);
                }
                break;
            case R.id.btn_friend:
                if (SharedPrefrenceUtil.getString(mContext, "user_token", "").equals("")) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("type", "login");
                    startActivityForResult(intent, 200);
                } else {
                    setStatusBar(true, true);
                    viewpager.setCurrentItem(2, false);
                }
                break;
            case R.id.btn_me:
                if (SharedPrefrenceUtil.getString(mContext, "user_token", "").equals("")) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("type", "login");
                    startActivityForResult(intent, 200);
                } else {
                    setStatusBar(true, true);
                    viewpager.setCurrentItem(3, false);
                }
                break;

        }
    }


    /**
     * Exit takes two presses: the first only shows the is_destroy toast and sets the flag, and any
     * press after that finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (isDestroy) {
            finish();
        } else {
            Toast.makeText(this, getResources().getString(R.string.is_destroy), Toast.LENGTH_SHORT).show();
            isDestroy = true;
        }
    }







}
