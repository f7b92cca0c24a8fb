/*
 * Drives the Share features end to end under Robolectric against the in-process Backend, and each
 * test logs in with its own phone number so no server state is shared. Robolectric starts nothing
 * by itself, so each next screen is built from the Intent the previous one started, and results
 * are handed back with receiveResult. Server answers arrive asynchronously and are waited for with
 * Ui.await and Ui.settle. Static helpers search views by type, lay RecyclerViews out so their rows
 * exist, and read toasts and popups. The tests cover filtering the product list, product details
 * and following, paying through WeChat to unlock sharing, the promo QR, the followed-products
 * editor, and the add-product wizard.
 */
package com.pili.salespro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.pili.salespro.activity.AddProductActivity;
import com.pili.salespro.activity.CollectActivity;
import com.pili.salespro.activity.HomeActivity;
import com.pili.salespro.activity.HouseAssessPayResultActivity;
import com.pili.salespro.activity.LauncherActivity;
import com.pili.salespro.activity.MechanismActivity;
import com.pili.salespro.activity.ShareProductActivity;
import com.pili.salespro.activity.ShareProductPayActivity;
import com.pili.salespro.activity.ShareQRActivity;
import com.pili.salespro.adapter.MechanismAdapter;
import com.pili.salespro.fragment.MyFragment;
import com.pili.salespro.fragment.addproduct.AddProductCostFragment;
import com.pili.salespro.fragment.ShareFragment;
import com.pili.salespro.fragment.share.MechanismFragment;
import com.pili.salespro.fragment.share.PersonalFragment;
import com.pili.salespro.wxapi.WXEntryActivity;
import com.pili.salespro.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /** Starts the app logged in as a fresh user and opens the Share tab. */
    static HomeActivity shareTab(String phone) throws Exception {
        // The session is stored before the launcher is built, so the activities it leads to see a
        // logged-in user.
        Ui.loginAs(RuntimeEnvironment.getApplication(), phone);
        LauncherActivity l = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Clicking time_cicle makes the launcher start its next activity; that Intent is read back
        // and replayed to build HomeActivity.
        l.findViewById(R.id.time_cicle).performClick();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.btn_share).performClick();
        // the tab asks for its list more than once at start: let every answer land, so that a late
        // one can't undo a filter or reorder the rows afterwards
        Ui.settle();
        return home;
    }

    /**
     * Returns the root view of the first attached fragment of class c, and fails the test when
     * none is attached.
     */
    static View tab(HomeActivity home, Class<?> c) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (c.isInstance(f)) return f.getView();
        throw new AssertionError("no tab " + c);
    }

    /** From the Share tab, opens the product in row i of the list. */
    static ShareProductActivity product(String phone, int i) throws Exception {
        HomeActivity home = shareTab(phone);
        // The list is searched inside the product-list part of the tab first, because
        // R.id.recycler is also the id of the lists in the popups, MechanismActivity and
        // CollectActivity.
        RecyclerView list = find(tab(home, ShareFragment.class), MechanismFragment.class).findViewById(R.id.recycler);
        // Rows can only be clicked once the seeded products, at least four of them, have arrived.
        Ui.await(() -> list.getAdapter().getItemCount() >= 4);
        row(list, i).findViewById(R.id.item).performClick();
        ShareProductActivity p = Robolectric.buildActivity(ShareProductActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Ui.await(() -> !Ui.text(p, R.id.product_name).isEmpty());
        return p;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Depth-first search that checks v itself before its children and returns the first match, or
     * null when nothing in the tree is an instance of c.
     */
    static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), c);
                if (t != null) return t;
            }
        return null;
    }

    /** Lays the list out and gives its row i. */
    static View row(RecyclerView r, int i) {
        // Robolectric lays nothing out unless asked, so the list is measured exactly at 1080x4000
        // and laid out; this binds the rows so findViewByPosition can return them. A row that
        // falls past the 4000px height would come back null.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 4000);
        return r.getLayoutManager().findViewByPosition(i);
    }

    /**
     * Joins every row's product_name with a trailing comma, for example "安心贷,工薪快贷,", and the
     * assertions match against that form.
     */
    static String names(RecyclerView r) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < r.getAdapter().getItemCount(); i++)
            s.append(((TextView) row(r, i).findViewById(R.id.product_name)).getText()).append(',');
        return s.toString();
    }

    /**
     * Each pick reloads the list from the server, so the answers are let through before the test
     * checks the rows.
     */
    static void pick(RecyclerView popup, int i) {
        row(popup, i).performClick();
        Ui.settle();
    }

    /**
     * Reads the list of the most recently shown popup, which is the one the last filter button
     * opened.
     */
    static RecyclerView popupList() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycler);
    }

    @Test
    public void browseShareProductsWithFilters() throws Exception {
        HomeActivity home = shareTab("13911000019");
        View share = tab(home, ShareFragment.class);
        RecyclerView list = find(share, MechanismFragment.class).findViewById(R.id.recycler);
        Ui.await(() -> list.getAdapter().getItemCount() >= 4);
        // All four seeded products appear in server order before any filter is applied.
        assertTrue(names(list).contains("安心贷,工薪快贷,房易贷,车主贷"));

        share.findViewById(R.id.type).performClick();
        pick(popupList(), 0); // 信用贷款
        // The reload is asynchronous, so the test waits until the non-credit products are gone.
        Ui.await(() -> names(list).contains("安心贷,工薪快贷,") && !names(list).contains("房易贷"));
        share.findViewById(R.id.commission).performClick();
        pick(popupList(), 0); // 有佣金
        Ui.await(() -> names(list).contains("工薪快贷,") && !names(list).contains("安心贷"));

        // The institution filter opens MechanismActivity for a result, and the choice made there
        // is handed back to home by hand below.
        share.findViewById(R.id.mechanism).performClick();
        Intent toMech = shadowOf(home).getNextStartedActivity();
        MechanismActivity mech = Robolectric.buildActivity(MechanismActivity.class, toMech).setup().get();
        RecyclerView ml = mech.findViewById(R.id.recycler);
        Ui.await(() -> ml.getAdapter().getItemCount() >= 3);
        // Row 0 is the all-institutions entry, so row 1 is the first real institution.
        row(ml, 1).findViewById(R.id.item).performClick(); // 安信小贷, id 1
        shadowOf(home).receiveResult(toMech, shadowOf(mech).getResultCode(), shadowOf(mech).getResultIntent());
        // The three filters together match no product, so the fragment shows no_data.
        Ui.await(() -> find(share, MechanismFragment.class).findViewById(R.id.no_data).getVisibility() == View.VISIBLE);

        RecyclerView labels = share.findViewById(R.id.label_recycler);
        // There is one label for each active filter plus a trailing reset entry.
        assertEquals(4, labels.getAdapter().getItemCount()); // 信用贷款, 安信小贷, 有佣金, reset
        row(labels, 2).findViewById(R.id.label_view).performClick(); // drop 有佣金
        Ui.await(() -> list.getVisibility() == View.VISIBLE && names(list).equals("安心贷,"));
        // With 有佣金 dropped, the reset entry has moved up to position 2.
        row(labels, 2).findViewById(R.id.reset_view).performClick();
        Ui.await(() -> names(list).startsWith("安心贷,工薪快贷,房易贷,车主贷"));

        // title_right moves the pager to its second page and hides the filter bar.
        share.findViewById(R.id.title_right).performClick();
        assertEquals(1, ((ViewPager) share.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(View.GONE, share.findViewById(R.id.TopView).getVisibility());
        find(share, PersonalFragment.class).findViewById(R.id.add_product).performClick();
        assertEquals("暂未开放", toast());
    }

    @Test
    public void aReusedInstitutionRowShowsItsLogo() throws Exception {
        // A holder created by hand, bound first to the all-institutions row and then to row 1,
        // stands in for a reused view and must switch from the all label to the logo.
        HomeActivity home = shareTab("13911000119");
        tab(home, ShareFragment.class).findViewById(R.id.mechanism).performClick();
        MechanismActivity mech = Robolectric.buildActivity(MechanismActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView ml = mech.findViewById(R.id.recycler);
        Ui.await(() -> ml.getAdapter().getItemCount() >= 3);
        MechanismAdapter adapter = (MechanismAdapter) ml.getAdapter();
        RecyclerView.ViewHolder reused = adapter.onCreateViewHolder(ml, 0);
        adapter.onBindViewHolder(reused, 0); // 全部机构
        adapter.onBindViewHolder(reused, 1);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.avatar).getVisibility());
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.all).getVisibility());
    }

    @Test
    public void shareProductDetailsAndFollow() throws Exception {
        ShareProductActivity p = product("13911000020", 0);
        assertEquals("安心贷", Ui.text(p, R.id.product_name));
        assertEquals("1-30万", Ui.text(p, R.id.range1));
        assertEquals("3-36个月", Ui.text(p, R.id.range2));
        assertEquals("先息后本", Ui.text(p, R.id.mode2));
        // This product shows no third repayment mode.
        assertEquals(View.GONE, p.findViewById(R.id.mode3).getVisibility());
        CheckBox follow = p.findViewById(R.id.follow);
        assertTrue(!follow.isChecked());
        // The box is ticked only after the server accepts the follow, so the test waits for it.
        p.findViewById(R.id.follow_view).performClick();
        Ui.await(follow::isChecked);
        p.findViewById(R.id.message).performClick();
        assertEquals("暂未开放", toast());

        // A new screen built from the same Intent reloads from the server, which proves the follow
        // was stored there.
        ShareProductActivity again = Robolectric.buildActivity(ShareProductActivity.class, p.getIntent()).setup().get();
        CheckBox follow2 = again.findViewById(R.id.follow);
        Ui.await(follow2::isChecked);
        // Clicking again unfollows, and the box clears once the server confirms.
        again.findViewById(R.id.follow_view).performClick();
        Ui.await(() -> !follow2.isChecked());
        again.findViewById(R.id.share).performClick();
        Intent qr = shadowOf(again).getNextStartedActivity();
        assertEquals(ShareQRActivity.class.getName(), qr.getComponent().getClassName());
        // For an unlocked product, share goes straight to the QR screen and passes the product id
        // as pid.
        assertEquals(1, qr.getIntExtra("pid", 0));
    }

    /** What WeChat answers after a payment, as wxapi.WXPayEntryActivity hands it on. */
    static void payAnswer(int errCode) {
        // Builds the WeChat pay callback activity and hands it the answer directly, as the WeChat
        // SDK would; errCode 0 reports success.
        PayResp r = new PayResp();
        r.errCode = errCode;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(r);
    }

    @Test
    public void payToUnlockSharing() throws Exception {
        ShareProductActivity p = product("13911000021", 1);
        // Product row 1 is locked for a new user, so the share button offers to unlock it.
        Ui.await(() -> Ui.text(p, R.id.share).equals("解锁分享"));
        p.findViewById(R.id.share).performClick();
        Intent toPay = shadowOf(p).getNextStartedActivity();
        // The price travels as a string with two decimals.
        assertEquals("12.50", toPay.getStringExtra("money"));
        ShareProductPayActivity pay = Robolectric.buildActivity(ShareProductPayActivity.class, toPay).setup().get();
        assertEquals("工薪快贷", Ui.text(pay, R.id.product_name));
        pay.findViewById(R.id.btn_pay).performClick();
        // Paying with no method chosen only shows a toast and sends nothing.
        assertEquals("请选择支付方式", toast());
        pay.findViewById(R.id.item_alipay).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("暂未开放", toast());

        pay.findViewById(R.id.item_wechat).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // orderId is set once the server has created the order; the test reads it by reflection.
        Ui.await(() -> ReflectionHelpers.getField(pay, "orderId") != null);
        String orderId = ReflectionHelpers.getField(pay, "orderId");
        payAnswer(0); // WeChat can't pay here: the server still has the order unpaid
        // The pay screen asks the server for the order state rather than trusting errCode, so a
        // success answer on an unpaid order keeps the screen open.
        Ui.await(() -> "订单未支付".equals(toast()));
        assertTrue(!pay.isFinishing());

        // Backend.markPaid flips the stored order to paid; the same success answer then finishes
        // the pay screen.
        assertTrue(Backend.markPaid(orderId));
        payAnswer(0);
        Ui.await(pay::isFinishing);
        assertEquals(HouseAssessPayResultActivity.class.getName(), next(pay));
        // Delivers the pay screen's result to the product screen, which then shows the share as
        // unlocked.
        shadowOf(p).receiveResult(toPay, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Ui.await(() -> Ui.text(p, R.id.share).equals("立即分享"));
        p.findViewById(R.id.share).performClick();
        assertEquals(ShareQRActivity.class.getName(), next(p));
    }

    @Test
    public void payOrderWhoseAnswerIsLostIsSentOnce() throws Exception {
        ShareProductActivity p = product("13911002326", 1);
        Ui.await(() -> Ui.text(p, R.id.share).equals("解锁分享"));
        p.findViewById(R.id.share).performClick();
        ShareProductPayActivity pay = Robolectric.buildActivity(ShareProductPayActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        AtomicInteger sent = new AtomicInteger();
        // the server takes the order, then the answer is lost on the way back
        OkGo.getInstance().addInterceptor(chain -> {
            // proceed lets the order reach the server before the answer is thrown away, and only
            // requests to the pay endpoint are counted and failed.
            okhttp3.Response r = chain.proceed(chain.request());
            if (!chain.request().url().encodedPath().endsWith("/user/app/pay")) return r;
            sent.incrementAndGet();
            // The real response is closed before the IOException is thrown, so its body is not
            // left open.
            r.close();
            throw new java.io.IOException("timeout");
        });
        pay.findViewById(R.id.item_wechat).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        Ui.await(() -> "服务器未响应".equals(toast()));
        Ui.settle();
        // Exactly one order must be sent even after everything settles, so neither OkGo nor the
        // pay screen may resend it after the failure.
        assertEquals(1, sent.get());
    }

    @Test
    public void promoQrSavedAndHandedToWeChat() throws Exception {
        ShareProductActivity p = product("13911000022", 0);
        p.findViewById(R.id.share).performClick();
        ShareQRActivity qr = Robolectric.buildActivity(ShareQRActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        // Reads the text encoded in the QR image with HouseAssessTest's helper.
        String url = HouseAssessTest.qr(qr.findViewById(R.id.image_qr));
        // The link carries the product id and a u parameter.
        assertTrue(url, url.contains("/share/product/1?u="));
        qr.findViewById(R.id.save).performClick();
        assertEquals("已保存到相册", toast());
        qr.findViewById(R.id.share_friends).performClick();
        qr.findViewById(R.id.share_friend).performClick();
        SendMessageToWX.Resp r = new SendMessageToWX.Resp();
        r.errCode = -2; // cancelled
        // The cancel answer is handed to WeChat's share callback activity as the SDK would deliver
        // it.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(r);
        Ui.settle();
        // A cancelled share must leave the QR screen open.
        assertTrue(!qr.isFinishing());
    }

    @Test
    public void followedProductsEditAndBatchUnfollow() throws Exception {
        // A fresh phone number means the user follows nothing yet.
        HomeActivity home = shareTab("13911000048");
        home.findViewById(R.id.btn_me).performClick();
        tab(home, MyFragment.class).findViewById(R.id.enjoy).performClick();
        Intent toCollect = shadowOf(home).getNextStartedActivity();
        CollectActivity empty = Robolectric.buildActivity(CollectActivity.class, toCollect).setup().get();
        Ui.await(() -> empty.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        // Manage on an empty list only shows a toast and does not enter edit mode.
        empty.findViewById(R.id.right).performClick();
        assertEquals("没有关注的产品", toast());

        for (int id = 1; id <= 3; id++) {
            // Each product is opened directly by its id extra and followed, and the test waits for
            // the server to confirm.
            ShareProductActivity p = Robolectric.buildActivity(ShareProductActivity.class, new Intent().putExtra("id", id)).setup().get();
            Ui.await(() -> !Ui.text(p, R.id.product_name).isEmpty());
            p.findViewById(R.id.follow_view).performClick();
            Ui.await(((CheckBox) p.findViewById(R.id.follow))::isChecked);
        }
        // A new CollectActivity built from the earlier Intent reloads the three follows.
        CollectActivity c = Robolectric.buildActivity(CollectActivity.class, toCollect).setup().get();
        RecyclerView list = c.findViewById(R.id.recycler);
        Ui.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("安心贷,工薪快贷,房易贷,", names(list));
        // The list shows the term as "3-36月", while the detail screen shows "3-36个月".
        assertEquals("3-36月", ((TextView) row(list, 0).findViewById(R.id.term)).getText().toString());
        // right toggles edit mode, and its label becomes 完成 while editing.
        c.findViewById(R.id.right).performClick();
        assertEquals("完成", Ui.text(c, R.id.right));
        c.findViewById(R.id.delete_btn).performClick();
        assertEquals("请先选择产品", toast());
        // In edit mode a row click toggles its selection, and the delete button shows the count.
        row(list, 0).performClick();
        row(list, 2).performClick();
        assertEquals("删除(2)", Ui.text(c, R.id.delete_btn));
        c.findViewById(R.id.delete_btn).performClick();
        // Rows 0 and 2 are removed on the server, leaving only 工薪快贷.
        Ui.await(() -> names(list).equals("工薪快贷,"));
        assertEquals("取消收藏成功", toast());
        c.findViewById(R.id.all_select).performClick();
        c.findViewById(R.id.delete_btn).performClick();
        // Selecting all and deleting empties the list, which also ends edit mode and restores the
        // 管理 label.
        Ui.await(() -> c.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals("管理", Ui.text(c, R.id.right));
    }

    @Test
    public void failedUnfollowClosesTheSpinner() throws Exception {
        HomeActivity home = shareTab("13911004801");
        // Following product 1 first gives the collect list exactly one row to delete.
        ShareProductActivity p = Robolectric.buildActivity(ShareProductActivity.class, new Intent().putExtra("id", 1)).setup().get();
        Ui.await(() -> !Ui.text(p, R.id.product_name).isEmpty());
        p.findViewById(R.id.follow_view).performClick();
        Ui.await(((CheckBox) p.findViewById(R.id.follow))::isChecked);
        home.findViewById(R.id.btn_me).performClick();
        tab(home, MyFragment.class).findViewById(R.id.enjoy).performClick();
        CollectActivity c = Robolectric.buildActivity(CollectActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = c.findViewById(R.id.recycler);
        Ui.await(() -> list.getAdapter().getItemCount() == 1);
        c.findViewById(R.id.right).performClick();
        row(list, 0).performClick();
        // Only the unfollow request fails, and it fails before reaching the server; every other
        // request passes through.
        OkGo.getInstance().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("/delete/my/attention")) throw new java.io.IOException("down");
            return chain.proceed(chain.request());
        });
        c.findViewById(R.id.delete_btn).performClick();
        Ui.await(() -> "服务器未响应".equals(toast()));
        // The loading dialog shown for the delete must close even though the request failed.
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** Nothing opens the add-product wizard (the 个人 page's add_product says 暂未开放), but it opens and pages. */
    @Test
    public void addProductWizardOpensAndPages() {
        AddProductActivity a = Robolectric.buildActivity(AddProductActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viewpager);
        // btn_save moves the wizard from page 0 to page 1.
        a.findViewById(R.id.btn_save).performClick();
        assertEquals(1, pager.getCurrentItem());
        RecyclerView cost = find(pager, AddProductCostFragment.class).findViewById(R.id.recycler);
        // Row 3 of the cost list holds the Next button that moves to page 2.
        row(cost, 3).findViewById(R.id.btn_next).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Back steps the pager one page at a time, and Back on page 0 finishes the activity.
        a.onBackPressed();
        a.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** A reused cost row shows only its own percent view and Next, and a rebound section keeps its tip. */
    @Test
    public void addProductCostRowsShowTheirOwnViewsAndKeepTheTip() {
        AddProductActivity a = Robolectric.buildActivity(AddProductActivity.class).setup().get();
        a.findViewById(R.id.btn_save).performClick();
        // The next line ticks the tips box of the second row in row 0's nested list; row 0 is then
        // rebound in place and must keep the tick.
        RecyclerView cost = find(a.findViewById(R.id.viewpager), AddProductCostFragment.class).findViewById(R.id.recycler);
        ((RecyclerView) row(cost, 0).findViewById(R.id.recycler)).getChildAt(1).findViewById(R.id.tips).performClick();
        cost.getAdapter().onBindViewHolder(cost.getChildViewHolder(row(cost, 0)), 0);
        assertTrue(((CheckBox) ((RecyclerView) row(cost, 0).findViewById(R.id.recycler)).getChildAt(1).findViewById(R.id.tips)).isChecked());
        // A holder created by hand, bound to row 1 and then to row 3, must drop row 1's percent
        // view; bound to row 2, it must hide Next, which belongs to row 3.
        RecyclerView.ViewHolder h = cost.getAdapter().onCreateViewHolder(cost, 0);
        cost.getAdapter().onBindViewHolder(h, 1);
        cost.getAdapter().onBindViewHolder(h, 3);
        assertEquals(View.GONE, h.itemView.findViewById(R.id.percent_view).getVisibility());
        cost.getAdapter().onBindViewHolder(h, 2);
        assertEquals(View.GONE, h.itemView.findViewById(R.id.btn_next).getVisibility());
    }
}
