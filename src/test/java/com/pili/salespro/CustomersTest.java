/*
 * Robolectric tests that drive the customer screens against a live backend. Each test logs in a
 * new agent, creates customers by posting the public share form over HTTP, and then starts each
 * screen from the intent the previous screen fired. Results are handed back by hand with back, so
 * a list screen reloads as it would on a device. Lookups lay the whole window out at a fixed
 * 1080×6000 size, find views by their visible text, and climb from a view to the RecyclerView row
 * that holds it. Contact rows come from the static rows of TableProvider, which each import test
 * sets before it opens the screen.
 */
package com.pili.salespro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pili.salespro.activity.AddCustomerMailActivity;
import com.pili.salespro.activity.AddCustomerManualActivity;
import com.pili.salespro.activity.CustomerActivity;
import com.pili.salespro.activity.CustomerInfoActivity;
import com.pili.salespro.activity.EditCustomerActivity2;
import com.pili.salespro.activity.EnterApplyActivity2;
import com.pili.salespro.activity.EnterStoreActivity;
import com.pili.salespro.activity.HomeActivity;
import com.pili.salespro.activity.ManagerActivity;
import com.pili.salespro.activity.ManualMailActivity;
import com.pili.salespro.activity.OrderInfoActivity;
import com.pili.salespro.adapter.CustomerShareAdapter;
import com.pili.salespro.custom.BadgeView;
import com.yancy.imageselector.ImageSelectorActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The customers, added by hand or from the contacts, their details, edit, and a lead turned into an application. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {
    /**
     * The logged-in agent's JSON. Its id goes into the u parameter of every share, so the shared
     * customers belong to this agent.
     */
    private JSONObject me;
    /**
     * The phone number is "17" followed by the nanoTime remainder modulo 10^9, padded to nine
     * digits. For example, a remainder of 123456789 gives 17123456789, an eleven-digit number that
     * other runs are unlikely to reuse.
     */
    @Before
    public void login() throws Exception {
        // A fresh agent per test, so its customers are only the ones the test makes.
        me = Ui.loginAs(RuntimeEnvironment.getApplication(), String.format("17%09d", Math.abs(System.nanoTime()) % 1000000000L));
        // Registers TableProvider under the contacts authority, so any contacts query the app
        // makes reads the rows the test put in TableProvider.rows.
        Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
        // With both permissions granted, the call button starts ACTION_CALL at once and the
        // contact screens read rows instead of asking for permission first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
    }

    /** A customer answers the agent's shared product page (the shareUrl form): a promotion and a customer. */
    private void share(int pid, String name, String phone, String... more) throws Exception {
        // Every share carries a name, a phone and a fixed amount of 5. Other form fields come from
        // more.
        FormBody.Builder f = new FormBody.Builder().add("name", name).add("phone", phone).add("amount", "5");
        // more is read as key/value pairs, so more[0] is a key and more[1] its value. An odd count
        // throws on the last key.
        for (int i = 0; i < more.length; i += 2) f.add(more[i], more[i + 1]);
        // The share URL comes from the API base by replacing "/api" with "/share/product/". A base
        // ending in .../api gives .../share/product/2?u=<agent id> for pid 2.
        String url = TestApp.backend.baseUrl().replace("/api", "/share/product/") + pid + "?u=" + me.get("id");
        // execute is synchronous, so the customer exists before the test opens any screen. The
        // response is closed at once because only its effect on the backend is needed.
        new OkHttpClient().newCall(new Request.Builder().url(url).post(f.build()).build()).execute().close();
    }

    /**
     * Measures and lays out the decor view at exactly 1080×6000 pixels. Without this,
     * RecyclerViews bind no rows and isShown, row lookup and positions all see an empty screen. It
     * runs again on every lookup because the content keeps changing.
     */
    private static View lay(Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 6000);
        return d;
    }

    /**
     * Searches depth-first and returns the first TextView, in child order, whose whole text equals
     * text and which isShown. Copies of the text in hidden views are skipped. Returns null when
     * nothing matches.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Waits until the text is found after a fresh layout, then lays out and searches again to
     * return it, because the condition lambda keeps no reference to the view.
     */
    private static TextView shown(Activity a, String text) {
        Ui.await(() -> find(lay(a), text) != null);
        return find(lay(a), text);
    }

    /** The list row (a RecyclerView child) showing this text. */
    private static View row(Activity a, String text) {
        // Climbs from the text's view to the direct child of a RecyclerView. The text must lie
        // inside a list: otherwise the climb reaches the window root and the cast to View fails.
        View v = shown(a, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /**
     * True when any BadgeView in the subtree is VISIBLE. A hidden badge does not stop the search
     * of its siblings.
     */
    private static boolean badge(View v) {
        if (v instanceof BadgeView) return v.getVisibility() == View.VISIBLE;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (badge(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    /** A tap on a view behind Util.isFastClick, which lets one tap through a second. */
    private static void tap(View v) throws InterruptedException {
        // Sleeping just over a second before every click keeps two taps in a row from being
        // swallowed as one fast double click.
        Thread.sleep(1100);
        v.performClick();
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        // Checks the intent's target before building the activity, so a wrong screen fails here
        // with both class names rather than later inside setup.
        assertEquals(c.getName(), i.getComponent().getClassName());
        // setup runs create, start and resume, so the screen has already begun loading when it is
        // returned.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static Intent next(Activity a) {
        // Waits until some activity start is recorded, then consumes it. Peeking leaves the queue
        // unchanged, so only the last call removes the intent.
        Ui.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Hands a finished screen's result back to the screen that started it for one. */
    private static void back(Activity from, Activity to, Intent started) {
        // Uses the result code and result intent that from recorded through setResult. started is
        // the original request intent, which to matches against its requests.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static CustomerActivity customers() {
        // Every test opens the list in the "main" mode with the same extra, so all of them see the
        // same screen.
        return start(CustomerActivity.class, new Intent(RuntimeEnvironment.getApplication(), CustomerActivity.class).putExtra("type", "main"));
    }

    /**
     * Setting the text alone does not search: the IME search action on the field triggers the
     * query.
     */
    private static void search(CustomerActivity c, String term) {
        ((EditText) c.findViewById(R.id.edit_search)).setText(term);
        ((EditText) c.findViewById(R.id.edit_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Lets the search request and re-render finish before the caller reads the count or looks
        // for rows.
        Ui.settle();
    }

    /**
     * Two shares, for products 1 and 2, with different phones make two separate customers, so the
     * count reads 2.
     */
    @Test
    public void listsSearchesCallsAndTextsCustomers() throws Exception {
        share(1, "赵甲", "13700000081");
        share(2, "钱乙", "13700000082");
        // The list is reached from the home screen's customer button, so the intent check in start
        // also covers that button's target.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Ui.settle();
        home.findViewById(R.id.customer).performClick();
        CustomerActivity c = start(CustomerActivity.class, shadowOf(home).getNextStartedActivity());
        shown(c, "赵甲");
        shown(c, "钱乙");
        assertEquals("共2人", Ui.text(c, R.id.num));
        // A full phone number narrows the list to one customer, and the other customer's row is no
        // longer shown.
        search(c, "13700000082");
        assertEquals("共1人", Ui.text(c, R.id.num));
        assertNull(find(lay(c), "赵甲"));
        // A term that matches nobody shows the no_data view instead of rows.
        search(c, "无此人");
        assertEquals(View.VISIBLE, c.findViewById(R.id.no_data).getVisibility());
        // An empty search brings back every row, which the row lookups below need.
        search(c, "");
        row(c, "赵甲").findViewById(R.id.call).performClick();
        Intent call = shadowOf(c).getNextStartedActivity();
        // CALL_PHONE was granted in login, so the call button dials directly with a tel: URI and
        // does not ask for permission.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700000081", call.getDataString());
        row(c, "钱乙").findViewById(R.id.message).performClick();
        assertEquals("smsto:13700000082", shadowOf(c).getNextStartedActivity().getDataString());
    }

    /**
     * Covers manual add: saving with only a phone is refused with a toast and the screen stays
     * open.
     */
    @Test
    public void addsCustomersByHandAndFromContacts() {
        CustomerActivity c = customers();
        c.findViewById(R.id.right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.manual_add).performClick();
        Intent i = shadowOf(c).getNextStartedActivity();
        AddCustomerManualActivity m = start(AddCustomerManualActivity.class, i);
        ((EditText) m.findViewById(R.id.edit_phone)).setText("13700000091");
        m.findViewById(R.id.right).performClick();
        assertEquals("未填写姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) m.findViewById(R.id.edit_name)).setText("孙手");
        // With a name filled in, saving finishes the screen. Its result is handed back so the list
        // reloads and shows the manual-add source label.
        m.findViewById(R.id.right).performClick();
        Ui.await(m::isFinishing);
        back(m, c, i);
        assertTrue(shown(c, "来源：手动添加") != null && shown(c, "孙手") != null);

        // The contacts: one is a customer already (shown as added), the other two are added at once.
        TableProvider.columns = null;
        // The first contact's number is the phone of the customer just added by hand, written with
        // spaces; the import screen must still mark that contact as added. The dashed number must
        // likewise count as an addable contact.
        TableProvider.rows = new String[][]{{"孙手", "137 0000 0091"}, {"李通", "137-0000-0092"}, {"周讯", "13700000093"}};
        c.findViewById(R.id.right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mail_add).performClick();
        i = shadowOf(c).getNextStartedActivity();
        AddCustomerMailActivity a = start(AddCustomerMailActivity.class, i);
        shown(a, "周讯");
        assertEquals(View.VISIBLE, row(a, "孙手").findViewById(R.id.added).getVisibility());
        assertEquals(View.VISIBLE, row(a, "李通").findViewById(R.id.add).getVisibility());
        // the manual add above already left "添加成功" as the latest toast: wait for a new one
        int toasts = ShadowToast.shownToastCount();
        // One tap on the confirm button adds every contact that is not yet a customer.
        a.findViewById(R.id.right).performClick();
        Ui.await(() -> ShadowToast.shownToastCount() > toasts && "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        a.finish();
        back(a, c, i);
        shown(c, "周讯");
        // Three customers: the one added by hand plus the two contacts imported here.
        assertEquals("共3人", Ui.text(c, R.id.num));
        assertEquals("来源：通讯录导入", ((TextView) row(c, "李通").findViewById(R.id.source)).getText().toString());
    }

    @Test
    public void opensDetailsWithLeadsAndApplicationsAndMarksRead() throws Exception {
        // The same name and phone shared for two products give one customer with two promotions
        // and an unread badge on the row.
        share(1, "吴详", "13700000101");
        share(2, "吴详", "13700000101");
        CustomerActivity c = customers();
        assertTrue(badge(row(c, "吴详")));
        row(c, "吴详").performClick();
        Intent i = shadowOf(c).getNextStartedActivity();
        CustomerInfoActivity info = start(CustomerInfoActivity.class, i);
        shown(info, "安心贷");
        shown(info, "工薪快贷");
        // The lead's time text starts with "20", which shows a formatted year and not a raw or
        // empty value.
        assertTrue(((TextView) row(info, "安心贷").findViewById(R.id.time)).getText().toString().startsWith("20"));
        // The title's right button switches the pager to its second page, index 1.
        info.findViewById(R.id.title_right).performClick();
        assertEquals(1, ((android.support.v4.view.ViewPager) info.findViewById(R.id.viewpager)).getCurrentItem());
        // The details screen sets result code 1 once it has loaded. Handing this to the list makes
        // the list reload and drop the badge.
        Ui.await(() -> shadowOf(info).getResultCode() == 1);
        back(info, c, i);
        Ui.await(() -> !badge(row(c, "吴详")));
        // The counter reads two promotions and no applications for this customer.
        assertEquals("推广：2，进件：0", ((TextView) row(c, "吴详").findViewById(R.id.order)).getText().toString());
    }

    @Test
    public void aRecycledLeadRowShowsItsOwnEnterButton() throws Exception {
        // Two leads for one customer. The second carries the city and income extras that the
        // application form needs.
        share(1, "陈双", "13700000123");
        share(2, "陈双", "13700000123", "city", "深圳市", "income", "9000");
        CustomerActivity c = customers();
        row(c, "陈双").performClick();
        CustomerInfoActivity info = start(CustomerInfoActivity.class, shadowOf(c).getNextStartedActivity());
        // The second product's lead is submitted, so afterwards one row is entered and the other
        // is still pending.
        row(info, "工薪快贷").findViewById(R.id.btn_enter).performClick();
        EnterApplyActivity2 a = start(EnterApplyActivity2.class, next(info));
        shown(a, "南山门店");
        choose(a, R.id.choice_manager, ManagerActivity.class, "赵六");
        fill(a);
        a.findViewById(R.id.btn_submission).performClick();
        // Waiting for the next started activity shows that the submission succeeded.
        next(a);

        CustomerActivity list = customers();
        row(list, "陈双").performClick();
        CustomerInfoActivity again = start(CustomerInfoActivity.class, shadowOf(list).getNextStartedActivity());
        // The entered row's parent is the lead list itself, and its adapter position tells which
        // of the two rows it is.
        RecyclerView r = (RecyclerView) row(again, "已进件").getParent();
        int entered = r.getChildAdapterPosition(row(again, "已进件"));
        CustomerShareAdapter adapter = (CustomerShareAdapter) r.getAdapter();
        // A single holder is created and rebound across positions, the way the list recycles rows
        // on scroll.
        RecyclerView.ViewHolder h = adapter.onCreateViewHolder(r, 0);
        TextView enter = (TextView) h.itemView.findViewById(R.id.btn_enter);
        adapter.onBindViewHolder(h, entered);
        // With exactly two rows, 1 - entered is the other position (0 becomes 1, 1 becomes 0).
        // After being bound to the entered row first, the holder must show the pending button text
        // again on the pending row.
        adapter.onBindViewHolder(h, 1 - entered);
        assertEquals("立即进件", enter.getText().toString());
        adapter.onBindViewHolder(h, entered);
        // Back on the entered row, a tap on its enter button must start no screen.
        enter.performClick();
        Ui.settle();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void editsACustomerTakingTheNameFromContacts() throws Exception {
        // The first contact has the customer's phone, so choosing that contact gives the customer
        // its name.
        share(1, "郑旧", "13700000111");
        TableProvider.columns = null;
        TableProvider.rows = new String[][]{{"郑新名", "13700000111"}, {"冯别人", "13700000112"}};
        CustomerActivity c = customers();
        row(c, "郑旧").performClick();
        CustomerInfoActivity info = start(CustomerInfoActivity.class, shadowOf(c).getNextStartedActivity());
        tap(info.findViewById(R.id.updata));
        Intent i = next(info);
        EditCustomerActivity2 e = start(EditCustomerActivity2.class, i);
        // The edit screen shows the phone read-only from the customer, and a cleared name is
        // refused on save.
        assertEquals("13700000111", Ui.text(e, R.id.text_phone));
        ((EditText) e.findViewById(R.id.edit_name)).setText("");
        e.findViewById(R.id.right).performClick();
        assertEquals("未填写姓名", ShadowToast.getTextOfLatestToast());
        // tap waits out the fast-click guard, because the update button was tapped moments before.
        tap(e.findViewById(R.id.mail));
        Intent p = shadowOf(e).getNextStartedActivity();
        ManualMailActivity m = start(ManualMailActivity.class, p);
        // Both contacts are listed, not only the one with the customer's phone.
        row(m, "冯别人");
        row(m, "郑新名").findViewById(R.id.item).performClick();
        // Picking a contact finishes the picker. Its result carries the contact's name into the
        // edit form's name field.
        back(m, e, p);
        assertEquals("郑新名", Ui.text(e, R.id.edit_name));
        e.findViewById(R.id.right).performClick();
        Ui.await(e::isFinishing);
        // After a successful save, the edit result updates the details header without a reload by
        // hand.
        back(e, info, i);
        assertEquals("郑新名", Ui.text(info, R.id.name));
        CustomerActivity again = customers();
        shown(again, "郑新名");
        // Renaming keeps the customer count at one, so no second customer was created.
        assertEquals("共1人", Ui.text(again, R.id.num));
    }

    @Test
    public void turnsAPromotionLeadIntoAnApplication() throws Exception {
        // The city and income fields are sent with the share so the lead can become an application
        // form.
        share(2, "陈申", "13700000121", "city", "深圳市", "income", "9000");
        CustomerActivity c = customers();
        row(c, "陈申").performClick();
        CustomerInfoActivity info = start(CustomerInfoActivity.class, shadowOf(c).getNextStartedActivity());
        row(info, "待进件").findViewById(R.id.btn_enter).performClick();
        EnterApplyActivity2 a = start(EnterApplyActivity2.class, next(info));
        // The form is filled in advance with the lead's customer name, and a default store is
        // shown once loaded.
        assertEquals("陈申", Ui.text(a, R.id.customer_name));
        shown(a, "南山门店");
        a.findViewById(R.id.btn_submission).performClick();
        // Submitting before a manager is chosen is refused with a toast.
        assertEquals("请选择客户经理", ShadowToast.getTextOfLatestToast());
        choose(a, R.id.choice_manager, ManagerActivity.class, "赵六");
        fill(a);
        // The term picker's first value gives a term of 1 and the unit for months, read as two
        // separate views.
        assertEquals("1个月", Ui.text(a, R.id.cycle) + Ui.text(a, R.id.unit));
        a.findViewById(R.id.btn_submission).performClick();
        Intent order = next(a);
        // A successful submission opens the order details with extras, and the lead details screen
        // finishes.
        assertEquals(OrderInfoActivity.class.getName(), order.getComponent().getClassName());
        assertNotNull(order.getExtras());
        assertTrue(info.isFinishing());

        CustomerActivity list = customers();
        // The counter now shows one promotion and one application.
        assertEquals("推广：1，进件：1", ((TextView) row(list, "陈申").findViewById(R.id.order)).getText().toString());
        row(list, "陈申").performClick();
        CustomerInfoActivity again = start(CustomerInfoActivity.class, shadowOf(list).getNextStartedActivity());
        shown(again, "已进件");
        shown(again, "1个月");
        // The new application row shows a time whose text starts with "20".
        assertTrue(((TextView) row(again, "待处理").findViewById(R.id.time)).getText().toString().startsWith("20"));
    }

    /** A new customer's lead for product pid, turned into its application form. */
    private EnterApplyActivity2 applyForLead(int pid, String name, String phone, String... more) throws Exception {
        // Expects exactly one lead, so the pending status label is unique and its row's enter
        // button is the one clicked.
        share(pid, name, phone, more);
        CustomerActivity c = customers();
        row(c, name).performClick();
        CustomerInfoActivity info = start(CustomerInfoActivity.class, shadowOf(c).getNextStartedActivity());
        row(info, "待进件").findViewById(R.id.btn_enter).performClick();
        return start(EnterApplyActivity2.class, next(info));
    }

    /** Taps a row of the form, then this entry of the list it opens. */
    private static <T extends Activity> void choose(Activity a, int id, Class<T> type, String text) {
        // Opens the list screen behind the row, picks the entry showing text, and returns the
        // result to the form.
        a.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        T list = start(type, i);
        row(list, text).performClick();
        back(list, a, i);
    }

    /** Fills the ID number, picks 上班族 and takes the term picker's first value. */
    private static void fill(EnterApplyActivity2 a) {
        ((EditText) a.findViewById(R.id.id_card)).setText("440300199001011234");
        // Clicks the job-type option by its shown label, so the view must already be laid out and
        // visible.
        shown(a, "上班族").performClick();
        a.findViewById(R.id.cycle_view).performClick();
        // Confirms the term picker dialog without scrolling, which keeps its first value.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
    }

    @Test
    public void anotherStoreAsksForItsManagerAndALonePointIsNoAmount() throws Exception {
        // Product 1's lead is shared without the extras, and this test only exercises the store,
        // manager and amount checks.
        EnterApplyActivity2 a = applyForLead(1, "褚店", "13700000122");
        choose(a, R.id.choice_store, EnterStoreActivity.class, "南山门店");
        choose(a, R.id.choice_manager, ManagerActivity.class, "赵六");
        choose(a, R.id.choice_store, EnterStoreActivity.class, "福田门店");
        // Changing the store clears the chosen manager, so the label falls back to its prompt and
        // submitting asks for a manager again.
        assertEquals("请选择客户经理", Ui.text(a, R.id.manager_name));
        a.findViewById(R.id.btn_submission).performClick();
        assertEquals("请选择客户经理", ShadowToast.getTextOfLatestToast());
        choose(a, R.id.choice_manager, ManagerActivity.class, "钱七");
        ((EditText) a.findViewById(R.id.id_card)).setText("440300199001011234");
        ((EditText) a.findViewById(R.id.amount)).setText(".");
        a.findViewById(R.id.btn_submission).performClick();
        assertEquals("请输入贷款金额", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedPictureUploadLetsGoAndSubmitsAgain() throws Exception {
        EnterApplyActivity2 a = applyForLead(2, "卫图", "13700000123", "city", "深圳市");
        shown(a, "南山门店");
        choose(a, R.id.choice_manager, ManagerActivity.class, "赵六");
        fill(a);
        // Two pictures are made available to the image selector, since grid positions 0 and 1 are
        // both picked below.
        TableProvider.gallery(a, 2);
        GridView grid = (GridView) row(a, "身份证照片").findViewById(R.id.gridView);
        // Clicking the first cell of the ID photo grid opens the image selector for a result.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ImageSelectorActivity picker = start(ImageSelectorActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
        ((GridView) picker.findViewById(R.id.image_grid)).performItemClick(null, 0, 0);
        ((GridView) picker.findViewById(R.id.image_grid)).performItemClick(null, 1, 1);
        // The selector's confirm button returns both picks to the form, and the shared helper then
        // drives a failed upload and a second submit.
        picker.findViewById(R.id.title_right).performClick();
        Ui.submitWithUploadsDownThenAgain(a);
    }
}
