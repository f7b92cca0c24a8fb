/*
 * Robolectric tests run the house valuation feature from end to end against the in-process
 * server.Backend. Each test logs in with its own phone number and reaches HouseAssessActivity from
 * the home tile through open. From there it moves between screens by taking the next started
 * Intent with next, building the target activity from it, and handing results back with
 * receiveResult. Views are found by the recursive find helpers. Every asynchronous answer is
 * waited for with Ui.await or Ui.settle before anything is asserted. Shares recorded through
 * shared add uses, valuations spend them, and the count shown in R.id.validity is the state most
 * tests check.
 */
package com.pili.salespro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pili.salespro.activity.HomeActivity;
import com.pili.salespro.activity.HouseAssessActivity;
import com.pili.salespro.activity.HouseAssessInfoActivity;
import com.pili.salespro.activity.HouseAssessPayActivity;
import com.pili.salespro.activity.HouseAssessPayResultActivity;
import com.pili.salespro.activity.HouseAssessResultActivity;
import com.pili.salespro.activity.HouseLocationActivity;
import com.pili.salespro.activity.PropertyActivity;
import com.pili.salespro.custom.GuideView;
import com.pili.salespro.fragment.house.AssessQRFragment;
import com.pili.salespro.fragment.house.HouseAssessFragment;
import com.pili.salespro.fragment.pay.FrequencyPayFragment;
import com.pili.salespro.fragment.pay.MonthPayFragment;
import com.pili.salespro.wxapi.WXEntryActivity;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.Predicate;

import server.Backend;

/**
 * The Robolectric runner supplies the Android framework inside the JVM, so activities, dialogs,
 * toasts and broadcasts work here without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseAssessTest {

    /** Logs in a new user, opens home and taps the valuation tile, as the user would. */
    static HouseAssessActivity open(String phone) throws Exception {
        // Login comes first so that the home screen is built as this user.
        Ui.loginAs(RuntimeEnvironment.getApplication(), phone);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tile is not guaranteed to exist when setup returns. Without this wait, byText could
        // return null and click would fail on it.
        Ui.await(() -> byText(home.getWindow().getDecorView(), "房产评估") != null);
        click(byText(home.getWindow().getDecorView(), "房产评估"));
        Intent next = next(home);
        // The tool id the tile passes on. The default of 0 makes a missing extra fail this
        // assertion.
        assertEquals(1, next.getIntExtra("tid", 0));
        // Building from the captured Intent hands the activity the same extras the app sent.
        HouseAssessActivity a = Robolectric.buildActivity(HouseAssessActivity.class, next).setup().get();
        // the guide is added once the tool info's answer is handled (the share row shows from the start)
        Ui.await(() -> byType(a.getWindow().getDecorView(), GuideView.class) != null);
        return a;
    }

    /**
     * Depth-first, pre-order search: the root is tested first, then each child left to right. The
     * first match wins, and null means nothing in the tree matched. For a plain View the loop
     * condition is false at once, so leaves have no children to visit.
     */
    static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    static View byText(View v, String text) {
        // Only an exact match of the whole text counts, and EditText or Button views match as well
        // because they extend TextView.
        return find(v, x -> x instanceof TextView && text.equals(((TextView) x).getText().toString()));
    }

    static <T> T byType(View v, Class<T> type) {
        // Class.cast passes null through, so byType returns null when no view matches. Subclasses
        // of type also match.
        return type.cast(find(v, type::isInstance));
    }

    /** Clicks the view, or the nearest parent that listens for clicks (list rows). */
    static void click(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // Ui.settle lets the work posted by the click run before the caller asserts anything.
        v.performClick();
        Ui.settle();
    }

    static void clickRow(Activity a, String text) {
        // Rows come from asynchronous loads, so the wait stops click from receiving null.
        Ui.await(() -> byText(a.getWindow().getDecorView(), text) != null);
        click(byText(a.getWindow().getDecorView(), text));
    }

    static void toast(View v, String message) {
        // The toast is read straight after performClick, without settling. The check therefore
        // only holds for messages the click handler shows synchronously.
        v.performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** WeChat's answer to a share, through the app's wxapi.WXEntryActivity (0 is success). */
    static void shared(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        // A fresh WXEntryActivity is built for each answer, and onResp is called on it directly.
        // Tests pass 0 for a completed share and -2 for a cancelled one.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
    }

    /** The text of the QR code the image shows, once it is drawn. */
    static String qr(View image) throws Exception {
        // The QR image is set asynchronously, so casting before it is drawn would fail on a null
        // drawable.
        Ui.await(() -> ((ImageView) image).getDrawable() != null);
        Bitmap b = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        // One int per pixel, read row by row with the width as stride. A 300 by 300 bitmap, for
        // example, fills 90000 entries.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // read as a pure code: the finder search misses about 1 in 100 of these codes (the port in the URL varies)
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                java.util.Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** Scrolls the page's list to its second row (the pay page shows one at a time). */
    static void scroll(View page) {
        ((RecyclerView) page.findViewById(R.id.recycler)).scrollToPosition(1);
        // Settling lets the layout bind the row that was scrolled to, so its text can then be
        // found.
        Ui.settle();
    }

    /** The next screen this one starts (past the intents the WeChat SDK may send to WeChat). */
    static Intent next(Activity a) {
        // A one-element array lets the lambda store the Intent, because lambdas can only capture
        // effectively final locals.
        Intent[] i = new Intent[1];
        // Each poll takes an Intent off the started-activity queue. Intents with no component are
        // used up and skipped, so the Intent returned is the first one that names a screen.
        Ui.await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null && i[0].getComponent() != null);
        return i[0];
    }

    static int count(View recycler) {
        // This counts adapter items, not laid-out children, so rows that are off screen still
        // count.
        return ((RecyclerView) recycler).getAdapter().getItemCount();
    }

    @Test
    public void valueAHouse() throws Exception {
        // The new user has not seen the guide yet, so open leaves it showing.
        HouseAssessActivity a = open("13900002701");
        // the first-use guide: two steps, then it is not shown again
        GuideView guide = byType(a.getWindow().getDecorView(), GuideView.class);
        assertNotNull(guide);
        // Each tap on the guide's image moves it one step. The view is looked up again because the
        // second step is found afresh in the window.
        click(byType(guide, ImageView.class));
        guide = byType(a.getWindow().getDecorView(), GuideView.class);
        click(byType(guide, ImageView.class));
        assertNull(byType(a.getWindow().getDecorView(), GuideView.class));
        // The preference records that the guide was finished, which keeps it from showing on later
        // visits.
        assertEquals("false", SharedPrefrenceUtil.getString(a, "need_guide", ""));
        // behind the tool's own check until a share is recorded
        toast(a.findViewById(R.id.choice_city), "请先分享或开通服务");
        // One successful share unlocks the form; the assertion below checks it is worth one use.
        shared(0);
        Ui.await(() -> a.findViewById(R.id.query).getVisibility() == View.VISIBLE);
        assertEquals("还剩余 1次", Ui.text(a, R.id.validity));
        // The checks run in a fixed order: city, then property, then area. Each toast names the
        // first field that is still missing.
        toast(a.findViewById(R.id.query), "请选择城市");
        toast(a.findViewById(R.id.choice_property), "请先选择城市");
        // city: the picker lists the server's cities
        a.findViewById(R.id.choice_city).performClick();
        Intent toCity = next(a);
        HouseLocationActivity loc = Robolectric.buildActivity(HouseLocationActivity.class, toCity).setup().get();
        Ui.settle();
        clickCity(loc, "深圳市");
        // Picking a city finishes the picker. Robolectric does not carry a result between
        // activities built separately, so it is handed back by hand.
        assertTrue(loc.isFinishing());
        shadowOf(a).receiveResult(toCity, shadowOf(loc).getResultCode(), shadowOf(loc).getResultIntent());
        assertEquals("深圳市", Ui.text(a, R.id.city));
        toast(a.findViewById(R.id.query), "请选择物业");
        // property (two or more letters), building, room
        a.findViewById(R.id.choice_property).performClick();
        Intent toProperty = next(a);
        PropertyActivity p = Robolectric.buildActivity(PropertyActivity.class, toProperty).setup().get();
        ((EditText) p.findViewById(R.id.edit)).setText("海");
        Ui.settle();
        // With one character there are no rows, and with two there are two, so a search needs at
        // least two characters.
        assertEquals(0, count(p.findViewById(R.id.recycler)));
        ((EditText) p.findViewById(R.id.edit)).setText("海景");
        Ui.await(() -> count(p.findViewById(R.id.recycler)) == 2);
        clickRow(p, "海景花园");
        clickRow(p, "1栋");
        // After a building is picked the same list reloads with that building's rooms, so the wait
        // is repeated.
        Ui.await(() -> count(p.findViewById(R.id.recycler)) == 2);
        clickRow(p, "海景花园1栋1801");
        // PropertyActivity finishes with result code 20, and the house page receives it with that
        // same code.
        assertEquals(20, shadowOf(p).getResultCode());
        shadowOf(a).receiveResult(toProperty, 20, shadowOf(p).getResultIntent());
        assertEquals("海景花园1栋1801", Ui.text(a, R.id.property));
        toast(a.findViewById(R.id.query), "请填写建筑面积");
        ((EditText) a.findViewById(R.id.floorage)).setText(".");
        toast(a.findViewById(R.id.query), "请填写建筑面积");
        ((EditText) a.findViewById(R.id.floorage)).setText("100");
        a.findViewById(R.id.query).performClick();
        Intent toResult = next(a);
        assertEquals(HouseAssessResultActivity.class.getName(), toResult.getComponent().getClassName());
        // worked out from the stored price (65000/㎡ × 1.05 for this room) and the area
        JSONObject first = new JSONObject(toResult.getStringExtra("data")).getJSONObject("data").getJSONArray("typeEntryList").getJSONObject(0);
        // 65000 × 1.05 = 68250 per square metre. Multiplied by 100 m² that gives 6825000, which
        // appears as 682.50 when shown in units of ten thousand.
        assertEquals("682.50", first.getString("totalPrice"));
        HouseAssessResultActivity r = Robolectric.buildActivity(HouseAssessResultActivity.class, toResult).setup().get();
        Ui.settle();
        assertEquals("海景花园1栋1801", Ui.text(r, R.id.property));
        // The result lists three value rows for the room.
        assertEquals(3, count(r.findViewById(R.id.recycler)));
        // the share earned one use, and that use is spent: the result offers membership
        assertEquals("开通会员", Ui.text(r, R.id.reset_assess));
    }

    @Test
    public void propertySearchShowsOnlyTheLatestAnswer() throws Exception {
        HouseAssessActivity a = open("13900002702");
        shared(0);
        // The form only shows once the share is handled, so the city button is tapped only after
        // this wait.
        Ui.await(() -> a.findViewById(R.id.query).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.choice_city).performClick();
        Intent toCity = next(a);
        HouseLocationActivity loc = Robolectric.buildActivity(HouseLocationActivity.class, toCity).setup().get();
        Ui.settle();
        clickCity(loc, "深圳市");
        shadowOf(a).receiveResult(toCity, shadowOf(loc).getResultCode(), shadowOf(loc).getResultIntent());
        a.findViewById(R.id.choice_property).performClick();
        PropertyActivity p = Robolectric.buildActivity(PropertyActivity.class, next(a)).setup().get();
        // typed quickly: the search for the first two letters is still out when the third is typed
        ((EditText) p.findViewById(R.id.edit)).setText("海景");
        ((EditText) p.findViewById(R.id.edit)).setText("海景花");
        Ui.settle();
        // The two-character search alone gave two rows. Seeing one row means the earlier, late
        // answer was dropped rather than shown.
        assertEquals(1, count(p.findViewById(R.id.recycler)));
        assertNotNull(byText(p.getWindow().getDecorView(), "海景花园"));
    }

    @Test
    public void subscribeStaysUnpaidUntilMarkedPaid() throws Exception {
        HouseAssessActivity a = open("13900002801");
        // The R.id.cmcc button leads to the paid plans.
        a.findViewById(R.id.cmcc).performClick();
        Intent toPay = next(a);
        HouseAssessPayActivity p = Robolectric.buildActivity(HouseAssessPayActivity.class, toPay).setup().get();
        Ui.await(() -> byText(p.getWindow().getDecorView(), "1个月") != null);
        // The month list shows one row at a time, so scrolling is needed before the 12-month row
        // can be found.
        scroll(byType(p.getWindow().getDecorView(), MonthPayFragment.class));
        assertNotNull(byText(p.getWindow().getDecorView(), "12个月"));
        View pay = p.findViewById(R.id.pay_btn);
        toast(pay, "请先选择开通服务");
        // The per-use plan row is awaited after this tap, so clickRow fails if it never appears.
        p.findViewById(R.id.title_right).performClick();
        clickRow(p, "1次");
        scroll(byType(p.getWindow().getDecorView(), FrequencyPayFragment.class));
        clickRow(p, "10次");
        // The 10-use package costs 80.00, and the 1-use row picked before it is replaced.
        assertEquals("¥ 80.00", Ui.text(p, R.id.money));
        // The checks run in a fixed order: package, payment method, agreement. The Alipay option
        // only answers with a not-open toast.
        toast(pay, "请选择支付方式");
        p.findViewById(R.id.item_wechat).performClick();
        toast(pay, "请先同意用户服务协议");
        ((CheckBox) p.findViewById(R.id.check_agreement)).setChecked(true);
        p.findViewById(R.id.item_alipay).performClick();
        toast(pay, "暂未开放");
        p.findViewById(R.id.item_wechat).performClick();
        pay.performClick();
        // The private orderId is read by reflection. It is set once the order answer arrives, so
        // the lambda waits until it is not null.
        Field f = HouseAssessPayActivity.class.getDeclaredField("orderId");
        f.setAccessible(true);
        Ui.await(() -> {
            try {
                return f.get(p) != null;
            } catch (IllegalAccessException e) {
                // Field.get throws a checked exception, which a lambda cannot pass on, so it is
                // wrapped.
                throw new IllegalStateException(e);
            }
        });
        // the order bills the chosen package's price
        double billed = 0;
        // The backend keeps its orders in the static map t under "payments" as JSON objects. If no
        // entry matches, billed stays 0 and the assertion fails.
        for (JSONObject o : ReflectionHelpers.<java.util.Map<String, java.util.List<JSONObject>>>getStaticField(Backend.class, "t").get("payments"))
            if (o.getString("orderId").equals(f.get(p))) billed = o.getDouble("amount");
        // A delta of 0 requires the exact amount.
        assertEquals(80.0, billed, 0);
        // WeChat Pay can't complete here: even a success report finds the order unpaid
        Intent paid = new Intent("com.lhave.smartstudents.pay_result").putExtra("code", 0);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(paid);
        // The page checks the order with the server and gets an unpaid answer, even though the
        // report said it succeeded.
        Ui.await(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        // markPaid returns true when it finds the order and marks it paid.
        assertTrue(Backend.markPaid((String) f.get(p)));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(paid);
        // Once the order is paid, the same report moves on to the result screen.
        assertEquals(HouseAssessPayResultActivity.class.getName(), next(p).getComponent().getClassName());
        // Returning to the house page makes it reload the user's plan. The page then shows the
        // package's 10 uses and hides the buy button.
        shadowOf(a).receiveResult(toPay, Activity.RESULT_CANCELED, null);
        Ui.await(() -> "还剩余 10次".equals(Ui.text(a, R.id.validity)));
        assertEquals(View.GONE, a.findViewById(R.id.cmcc).getVisibility());
    }

    /** Plan rows show their own tips: a 1-month row drops the 12-month row's tip it is drawn over, and a per-use tip its full price. */
    @Test
    public void planRowsShowTheirOwnTips() throws Exception {
        HouseAssessActivity a = open("13900002802");
        a.findViewById(R.id.cmcc).performClick();
        HouseAssessPayActivity p = Robolectric.buildActivity(HouseAssessPayActivity.class, next(a)).setup().get();
        Ui.await(() -> byText(p.getWindow().getDecorView(), "1个月") != null);
        RecyclerView months = byType(p.getWindow().getDecorView(), MonthPayFragment.class).findViewById(R.id.recycler);
        // One holder is bound twice, first to row 1 and then to row 0, so row 0 is shown on a
        // holder that already carries row 1's tip.
        RecyclerView.ViewHolder h = months.getAdapter().onCreateViewHolder(months, 0);
        months.getAdapter().onBindViewHolder(h, 1);
        months.getAdapter().onBindViewHolder(h, 0);
        // INVISIBLE, not GONE: the tip keeps its space in the row.
        assertEquals(View.INVISIBLE, h.itemView.findViewById(R.id.tips).getVisibility());
        RecyclerView uses = byType(p.getWindow().getDecorView(), FrequencyPayFragment.class).findViewById(R.id.recycler);
        RecyclerView.ViewHolder u = uses.getAdapter().onCreateViewHolder(uses, 0);
        uses.getAdapter().onBindViewHolder(u, 0);
        // The first per-use row's tip shows its price per use.
        assertEquals("¥ 9.90/次", ((TextView) u.itemView.findViewById(R.id.tips)).getText().toString());
    }

    @Test
    public void shareAPosterEarnsAUse() throws Exception {
        HouseAssessActivity a = open("13900002901");
        // The share button opens a dialog, which ShadowDialog returns as the latest one shown.
        a.findViewById(R.id.share).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The QR carries the share path of tool 1, with the user in the u parameter.
        assertTrue(qr(d.findViewById(R.id.image_qr)).contains("/share/house/1?u="));
        // Three poster choices are offered.
        assertEquals(3, count(d.findViewById(R.id.recycler)));
        d.findViewById(R.id.share1).performClick();
        // Choosing a share target closes the dialog before WeChat answers.
        assertFalse(d.isShowing());
        shared(-2); // cancelled in WeChat: nothing is recorded
        Ui.settle();
        // The form stays hidden because a cancelled share adds no use.
        assertEquals(View.GONE, a.findViewById(R.id.query).getVisibility());
        shared(0);
        Ui.await(() -> "还剩余 1次".equals(Ui.text(a, R.id.validity)));
        // The same dialog d is used again here, so the test expects the page to reuse one dialog
        // instance on every tap.
        a.findViewById(R.id.share).performClick();
        d.findViewById(R.id.share2).performClick();
        shared(0);
        // Each successful share adds one use: two shares give 2.
        Ui.await(() -> "还剩余 2次".equals(Ui.text(a, R.id.validity)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.query).getVisibility());
    }

    /** Values a house through the page's own setters (what the city and property screens hand back). */
    static Intent value(HouseAssessActivity a, String city, String cityId, String room, int p, int b, int r, String area) {
        HouseAssessFragment f = byType(a.getWindow().getDecorView(), HouseAssessFragment.class);
        // These setters take the place of the city and property screens, so the helper needs no
        // picker activities.
        f.setCityId(city, cityId);
        f.setProperty(room, p, b, r);
        ((EditText) a.findViewById(R.id.floorage)).setText(area);
        a.findViewById(R.id.query).performClick();
        Intent result = next(a);
        // The result screen is closed at once. Settling lets the page react before the next
        // valuation starts.
        shadowOf(a).receiveResult(result, Activity.RESULT_CANCELED, null);
        Ui.settle();
        return result;
    }

    @Test
    public void historyOpenAndRunAgain() throws Exception {
        HouseAssessActivity a = open("13900003001");
        shared(0);
        // Three shares give three uses, one for each valuation in this test plus one for the run
        // again at the end.
        shared(0);
        shared(0);
        Ui.await(() -> "还剩余 3次".equals(Ui.text(a, R.id.validity)));
        Intent done = value(a, "深圳市", "440300", "海景花园1栋101", 31, 41, 51, "88");
        // This valuation spends a use but stays pending, which gives the history list its waiting
        // row.
        value(a, "深圳市", "440300", "海景新城A座1001", 32, 43, 54, "60"); // no price data: valued by hand
        // the result screen's poster carries the tool's id (#5)
        HouseAssessResultActivity r = Robolectric.buildActivity(HouseAssessResultActivity.class, done).setup().get();
        // The poster on the result screen encodes the same share path as the one on the house
        // page.
        r.findViewById(R.id.share).performClick();
        Dialog rd = ShadowDialog.getLatestDialog();
        assertTrue(qr(rd.findViewById(R.id.image_qr)).contains("/share/house/1?u="));
        ((TabLayout) a.findViewById(R.id.indicator)).getTabAt(1).select();
        clickRow(a, "等待评估");
        // Opening the pending row shows the waiting message instead of prices.
        HouseAssessInfoActivity pending = Robolectric.buildActivity(HouseAssessInfoActivity.class, next(a)).setup().get();
        Ui.await(() -> "人工评估中，请耐心等待~".equals(Ui.text(pending, R.id.error_text)));
        clickRow(a, "立即查看");
        Intent toInfo = next(a);
        // The history row passes on the same tool id that the home tile does.
        assertEquals(1, toInfo.getIntExtra("tid", 0));
        HouseAssessInfoActivity info = Robolectric.buildActivity(HouseAssessInfoActivity.class, toInfo).setup().get();
        Ui.await(() -> "海景花园1栋101".equals(Ui.text(info, R.id.property)));
        // The stored area of 88 comes back with the unit added.
        assertEquals("88㎡", Ui.text(info, R.id.floorage));
        assertEquals(3, count(info.findViewById(R.id.recycler)));
        info.findViewById(R.id.share).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(qr(d.findViewById(R.id.image_qr)).contains("/share/house/1?u="));
        d.dismiss();
        // run again: the last use is spent, then the server refuses
        info.findViewById(R.id.reset_assess).performClick();
        Ui.settle();
        info.findViewById(R.id.reset_assess).performClick();
        Ui.await(() -> "请先开通会员".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, count(info.findViewById(R.id.recycler)));
    }

    /** A quota picked on one valuation row stays with that row, not with the holder that drew it. */
    @Test
    public void quotaPickStaysWithItsRow() throws Exception {
        HouseAssessActivity a = open("13900003002");
        shared(0);
        Ui.await(() -> "还剩余 1次".equals(Ui.text(a, R.id.validity)));
        Intent done = value(a, "深圳市", "440300", "海景花园1栋101", 31, 41, 51, "88");
        RecyclerView list = Robolectric.buildActivity(HouseAssessResultActivity.class, done).setup().get().findViewById(R.id.recycler);
        RecyclerView.ViewHolder h = list.getAdapter().onCreateViewHolder(list, 0);
        list.getAdapter().onBindViewHolder(h, 0);
        // The quota picker is shared with ProductsOrdersTest, whose pick helper chooses 3.
        h.itemView.findViewById(R.id.choice_quota).performClick();
        ProductsOrdersTest.pick("3");
        // Rebinding the same holder to row 1 shows that row's own quota of 7. Going back to row 0
        // then shows the picked 3, so the pick is stored with the row's data and not in the
        // holder.
        list.getAdapter().onBindViewHolder(h, 1);
        assertEquals("7", ((TextView) h.itemView.findViewById(R.id.quota)).getText().toString());
        list.getAdapter().onBindViewHolder(h, 0);
        assertEquals("3", ((TextView) h.itemView.findViewById(R.id.quota)).getText().toString());
    }

    @Test
    public void promoCodeSavedAndRules() throws Exception {
        HouseAssessActivity a = open("13900003101");
        // Logging in again with the same number gives the id the QR's u parameter must end with.
        Object uid = Backend.login("13900003101").get("id");
        ((TabLayout) a.findViewById(R.id.indicator)).getTabAt(2).select();
        Ui.settle();
        AssessQRFragment q = byType(a.getWindow().getDecorView(), AssessQRFragment.class);
        assertTrue(qr(q.findViewById(R.id.image_qr)).endsWith("/share/house/1?u=" + uid));
        assertEquals(3, count(q.findViewById(R.id.recycler)));
        toast(q.findViewById(R.id.save_image), "已保存到相册");
        // Saving writes an image file into the public Pictures directory, and the first file
        // listed must not be empty.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertTrue(saved.length > 0 && saved[0].length() > 0);
        // The rules dialog shows the commission notes, and its confirm button closes it.
        q.findViewById(R.id.rules).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(byText(d.getWindow().getDecorView(), "佣金说明"));
        d.findViewById(R.id.btn_know).performClick();
        assertFalse(d.isShowing());
    }

    static void clickCity(HouseLocationActivity loc, String name) {
        ListView list = null;
        // The city list lives in the dialog of a DialogFragment. If there are several, the last
        // one found is used.
        for (android.support.v4.app.Fragment f : loc.getSupportFragmentManager().getFragments())
            if (f instanceof android.support.v4.app.DialogFragment)
                list = byType(((android.support.v4.app.DialogFragment) f).getDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        // Settling lets the picker handle the pick and finish before the caller checks it.
        Ui.settle();
    }
}
