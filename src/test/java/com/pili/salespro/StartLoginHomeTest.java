/*
 * Exercises the splash, home, login and scanner flows end to end against the loopback Backend.
 * Each test builds activities with Robolectric and clicks real views. Robolectric only records
 * launched intents, so each test builds the next screen from the intent it fetched and feeds
 * results back with receiveResult. Server answers arrive on the main looper, which the Ui helpers
 * idle until a condition holds. The helpers chain: home() gives a fresh dashboard, login() signs a
 * phone in through the SMS code, loginFromMeTab joins them, and frag finds views inside the
 * pager's fragments.
 */
package com.pili.salespro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lzy.okgo.OkGo;
import com.pili.salespro.activity.HomeActivity;
import com.pili.salespro.activity.LauncherActivity;
import com.pili.salespro.activity.LocationActivity;
import com.pili.salespro.activity.LoginActivity;
import com.pili.salespro.activity.SaveMailActivity;
import com.pili.salespro.activity.WebActivity;
import com.pili.salespro.custom.OnWebSocketListener;
import com.pili.salespro.custom.SocketUtil;
import com.pili.salespro.fragment.FriendFragment;
import com.pili.salespro.fragment.MainFragment;
import com.pili.salespro.fragment.MyFragment;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cn.bingoogolapple.bgabanner.BGABanner;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import server.Backend;

/** Start, login, logout, the home dashboard, more articles, the city and the scanner. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginHomeTest {

    static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Ui.settle();
        // Forgets anything the dashboard started while loading, so later getNextStartedActivity
        // calls see only intents from the test's own clicks.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /**
     * Searches only the fragments the manager already holds; a type not found fails the test with
     * its class name instead of returning null.
     */
    static View frag(HomeActivity home, Class<?> type, int id) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError(type.getName());
    }

    /** The started activity for a result; its request code must be the one the screen uses. */
    static Intent next(Activity from, Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), r.intent.getComponent().getClassName());
        // Only the low 16 bits are compared because FragmentActivity puts the calling fragment's
        // index in the upper bits when a fragment starts an activity: fragment index 0 with code
        // 200 arrives as (1<<16)+200 = 65736, whose low bits are 200.
        assertEquals(requestCode, r.requestCode & 0xffff);
        return r.intent;
    }

    /** Types the phone, asks for the SMS code (read from the server's log), types it and logs in. */
    static LoginActivity login(Intent intent, String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        login.findViewById(R.id.get_code).performClick();
        // The backend keeps the last SMS code it issued per phone; polling it waits until the
        // get_code request has reached the server.
        Ui.await(() -> Backend.lastCode(phone) != null);
        ((EditText) login.findViewById(R.id.edit_code)).setText(Backend.lastCode(phone));
        login.findViewById(R.id.login).performClick();
        // Login is complete once the screen finishes itself; if it never does, Ui.await fails
        // after 15 s.
        Ui.await(login::isFinishing);
        return login;
    }

    /** From a locked tab: the me tab opens LoginActivity{type login}; back on home the tab opens. */
    static HomeActivity loginFromMeTab(String phone) {
        HomeActivity home = home();
        home.findViewById(R.id.btn_me).performClick();
        Intent intent = next(home, LoginActivity.class, 200);
        assertEquals("login", intent.getStringExtra("type"));
        LoginActivity login = login(intent, phone);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The login result does not reach home by itself here, so it is delivered by hand with the
        // same intent, letting home's onActivityResult see RESULT_OK.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        // A second click is needed: the first only asked for a login, and now the me tab (page 3
        // of the pager) opens.
        home.findViewById(R.id.btn_me).performClick();
        assertEquals(3, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        return home;
    }

    static List<String> articles(HomeActivity home) {
        RecyclerView list = (RecyclerView) frag(home, MainFragment.class, R.id.recycler_information);
        // RecyclerView creates item views only when laid out, so it is laid out over 1000x5000 px,
        // tall enough for every row; getChildCount then counts the rows shown.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void countdownOpensHomeWhichTakesPushesAndExitsOnSecondBack() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // After 2 s the countdown has not ended and nothing is started; 1.5 s more, 3.5 s in all,
        // lets it open home and finish the launcher.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        Ui.settle();
        // A JPush message goes through jpush/MyReceiver to the home screen's receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", "新消息"));
        Ui.settle();
        assertTrue(ShadowLog.getLogsForTag("MessageReceiver").get(0).msg.contains("新消息"));
        // The first back press only warns with the is_destroy toast; the second, right after it,
        // finishes home.
        home.onBackPressed();
        assertEquals(home.getString(R.string.is_destroy), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void recreatedHomeReloadsTheTabsItShows() throws Exception {
        // The session is stored before home is built, so home starts logged in.
        JSONObject me = Ui.loginAs(RuntimeEnvironment.getApplication(), "13900000804");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Ui.settle();
        // recreate() destroys and rebuilds the activity; the friend added afterwards must still
        // show on the rebuilt home's friend tab, so the new instance loads its tabs again.
        HomeActivity home = controller.recreate().get();
        Ui.settle();
        FriendsChatTest.befriend(me, Backend.login("13900000805"), null);
        home.findViewById(R.id.btn_friend).performClick();
        Ui.await(() -> "共1位联系人".equals(((TextView) frag(home, FriendFragment.class, R.id.tips)).getText().toString()));
    }

    @Test
    public void loginBySmsFromALockedTabConnectsTheChatAndA401AsksAgain() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.btn_share).performClick();
        // A logged-out tap on the share tab also asks for a login with code 200; pressing login
        // with no phone typed stops at the toast.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(home, LoginActivity.class, 200)).setup().get();
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        String phone = "13900000801";
        home = loginFromMeTab(phone);
        String id = SharedPrefrenceUtil.getString(home, "user_id", "");
        // The stored user_id must equal the id the backend gives this phone, and the me tab shows
        // the backend's name for it, here 用户0801.
        assertEquals(Backend.login(phone).get("id").toString(), id);
        TextView name = (TextView) frag(home, MyFragment.class, R.id.name);
        Ui.await(() -> name.getText().toString().equals("用户0801"));
        // The chat socket is open under this user's id: a message to oneself comes back.
        List<String> got = new ArrayList<>();
        // Registers a listener on the app's socket that records every frame it receives.
        SocketUtil.listener.onWebSocketListener(new OnWebSocketListener() {
            @Override
            public void onMessage(String text) {
                got.add(text);
            }
        });
        // A type-1 chat message addressed to this user's own id; send is retried on each pass
        // until it reports success, as the socket may still be connecting.
        String hello = new JSONObject().put("type", 1).put("toId", Long.parseLong(id)).put("msg", "在吗").toString();
        Ui.await(() -> SocketUtil.listener.send(hello));
        // The echo must carry fromId equal to this id, showing the server knows the socket as this
        // user.
        Ui.await(() -> got.toString().contains("\"fromId\":" + id));

        // The session ends on the server: the me tab's next load gets 401 and asks for a login.
        SharedPrefrenceUtil.putString(home, "user_token", "expired");
        // Switching away and back makes the me tab load again with the changed token.
        home.findViewById(R.id.btn_home).performClick();
        home.findViewById(R.id.btn_me).performClick();
        HomeActivity h = home;
        // The app clears the token on the 401; the default x tells a missing key apart from the
        // cleared empty string.
        Ui.await(() -> SharedPrefrenceUtil.getString(h, "user_token", "x").isEmpty());
        Intent again = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("login", again.getStringExtra("type"));
    }

    @Test
    public void loginLeavesThePhoneOutOfTheLog() {
        loginFromMeTab("13900000803");
        Ui.settle();
        // ShadowLog holds every android.util.Log call made during the whole login, and none may
        // contain the phone number.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            assertFalse(item.msg, String.valueOf(item.msg).contains("13900000803"));
    }

    @Test
    public void logoutOpensLoginOutWhichOpensHomeAgain() {
        HomeActivity home = loginFromMeTab("13900000802");
        frag(home, MyFragment.class, R.id.login_out).performClick();
        // Logging out clears the token and finishes home at once.
        assertEquals("", SharedPrefrenceUtil.getString(home, "user_token", ""));
        assertTrue(home.isFinishing());
        Intent out = shadowOf(home).getNextStartedActivity();
        assertEquals("out", out.getStringExtra("type"));
        LoginActivity login = login(out, "13900000802");
        // An out-type login, once done, starts HomeActivity itself rather than returning a result,
        // and stores a new token.
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals("", SharedPrefrenceUtil.getString(login, "user_token", ""));
    }

    @Test
    public void homeShowsToolsNoticesBannersAndArticlesAndOpensTheirPages() {
        HomeActivity home = home();
        RecyclerView tools = (RecyclerView) home.findViewById(R.id.recycler);
        // The tools grid holds two tiles and the notice flipper at least two notices, all from the
        // backend's data.
        assertEquals(2, tools.getAdapter().getItemCount());
        assertTrue(((ViewFlipper) frag(home, MainFragment.class, R.id.flipper)).getChildCount() >= 2);
        List<String> titles = articles(home);
        assertEquals(3, titles.size());
        // Logged out, a tile asks for a login.
        tools.measure(0, 0);
        tools.layout(0, 0, 1000, 1000);
        tools.getChildAt(0).performClick();
        assertEquals("login", shadowOf(home).getNextStartedActivity().getStringExtra("type"));

        RecyclerView list = (RecyclerView) frag(home, MainFragment.class, R.id.recycler_information);
        // The second article row (index 1) opens a WebActivity whose url ends with /img/a2.
        list.getChildAt(1).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/img/a2"));
        // The first banner has no url and opens nothing; the user swipes to the second.
        BGABanner banner = (BGABanner) frag(home, MainFragment.class, R.id.banner);
        // Exact 1000x400 specs give the banner a size, so its first child, taken as its ViewPager,
        // creates page views that can be clicked.
        banner.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 1000, 400);
        ViewGroup pager = (ViewGroup) banner.getChildAt(0);
        pager.getChildAt(0).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        ((ViewPager) pager).setCurrentItem(((ViewPager) pager).getCurrentItem() + 1, false);
        pager.getChildAt(1).performClick();
        web = shadowOf(home).getNextStartedActivity();
        assertTrue(web.getStringExtra("url").endsWith("/img/banner2"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // The WebView's shadow records the last url loaded, which must be the one in the intent.
        assertEquals(web.getStringExtra("url"), shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void changeShowsTheNextBatchAndWrapsToTheFirst() {
        HomeActivity home = home();
        List<String> first = articles(home);
        View change = frag(home, MainFragment.class, R.id.change);
        // Each press of change loads another batch; the first press shows three new titles and the
        // second brings back the first three, so the batches wrap.
        change.performClick();
        Ui.await(() -> !articles(home).equals(first));
        assertEquals(3, articles(home).size());
        change.performClick();
        Ui.await(() -> articles(home).equals(first));
    }

    @Test
    public void changeWithASingleArticleAsksPageOneOnceAndShowsIt() {
        HomeActivity home = home();
        AtomicInteger asked = new AtomicInteger();
        // the server holds one article: page 2 is empty, page 1 has one row
        OkGo.getInstance().addInterceptor(chain -> {
            String path = chain.request().url().encodedPath();
            if (!path.contains("/get/article/")) return chain.proceed(chain.request());
            asked.incrementAndGet();
            // Page 1 gets the one row; any other page gets an empty list.
            String rows = path.endsWith("/1") ? "[{\"title\":\"唯一\"}]" : "[]";
            return new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), "{\"code\":200,\"data\":{\"rows\":" + rows + "}}")).build();
        });
        frag(home, MainFragment.class, R.id.change).performClick();
        // The press asks a later page, gets nothing and falls back to page 1; settling and then
        // asserting exactly two requests shows it stops there instead of asking again.
        Ui.await(() -> asked.get() >= 2);
        Ui.settle();
        assertEquals(2, asked.get());
        assertEquals(Arrays.asList("唯一"), articles(home));
    }

    @Test
    public void pickedCityShowsOnHome() {
        HomeActivity home = home();
        frag(home, MainFragment.class, R.id.location).performClick();
        // The city picker is started with request code 100.
        Intent intent = next(home, LocationActivity.class, 100);
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        Fragment picker = location.getSupportFragmentManager().findFragmentByTag("CityPicker");
        // The picker fragment's second child is taken as its city list.
        ListView cities = (ListView) ((ViewGroup) picker.getView()).getChildAt(1);
        // Clicks row 2, which in this list is 上海市; the result carries that city back to home.
        cities.performItemClick(null, 2, 2);
        assertTrue(location.isFinishing());
        // The location screen finishes with result code 1 rather than RESULT_OK (-1), and home
        // must accept that code.
        assertEquals(1, shadowOf(location).getResultCode());
        shadowOf(home).receiveResult(intent, 1, shadowOf(location).getResultIntent());
        assertEquals("上海市", Ui.text(home, R.id.location_name));
    }

    /**
     * Opens the scanner with request code 3, types text into the capture screen's first field in
     * place of a camera decode, presses its second child and hands the capture result to home. It
     * returns what home then started for that text.
     */
    static Intent scan(HomeActivity home, String text) {
        frag(home, MainFragment.class, R.id.scan).performClick();
        Intent intent = next(home, CaptureActivity.class, 3);
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(text);
        layout.getChildAt(1).performClick();
        shadowOf(home).receiveResult(intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void scanOpensAddFriendForACardAndAWebPageOtherwise() {
        HomeActivity home = home();
        // Without the camera permission the scanner does not open.
        frag(home, MainFragment.class, R.id.scan).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        // Granted on the application's shadow, so home's permission checks pass from here on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A card link: the segment before /card/ is the phone, which opens SaveMailActivity with
        // that phone and the source 来自名片扫码.
        Intent card = scan(home, "http://127.0.0.1/pilisalespro/13800000002/card/1");
        assertEquals(SaveMailActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("13800000002", card.getStringExtra("phone"));
        assertEquals("来自名片扫码", card.getStringExtra("source"));
        // the card marker without a card's parts is no card
        assertEquals(WebActivity.class.getName(), scan(home, "pilisalespro/13800000002").getComponent().getClassName());
        Intent web = scan(home, "https://example.org/page");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/page", web.getStringExtra("url"));
    }
}
