/*
 * Robolectric tests drive the sales app's product and order screens against the server reached
 * through HttpUtil: browsing and filtering products, filling and submitting loan applications, and
 * listing, opening and revoking orders. Each test logs in first, builds activities with
 * Robolectric, and moves between screens by reading the intent an activity started and building
 * the target from it. For result screens, follow delivers the child's result back to the parent.
 * Static helpers walk view trees, lay out RecyclerViews so their rows exist, and click rows by
 * their visible text. Customers and orders get names or phones made from System.nanoTime so that
 * rows created by earlier runs on shared data can be told apart.
 */
package com.pili.salespro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pili.salespro.activity.CustomerActivity;
import com.pili.salespro.activity.EnterApplyActivity;
import com.pili.salespro.activity.EnterApplyActivity2;
import com.pili.salespro.activity.EnterApplyActivity3;
import com.pili.salespro.activity.EnterPieceActivity;
import com.pili.salespro.activity.OrderActivity;
import com.pili.salespro.fragment.PageStyleFragment;
import com.pili.salespro.activity.EnterStoreActivity;
import com.pili.salespro.activity.ManagerActivity;
import com.pili.salespro.activity.OrderInfoActivity;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.yancy.imageselector.ImageSelectorActivity;

import android.widget.GridView;
import android.widget.NumberPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.Backend;
import com.pili.salespro.activity.EnterProductActivity;
import com.pili.salespro.activity.MechanismActivity;
import com.pili.salespro.custom.StepView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric runs the Android classes on the JVM. Its shadows record started intents, popups,
 * dialogs and toasts, and the helpers below read them back.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsOrdersTest {

    /**
     * Runs before every test, so each test starts logged in as the same account; the tests later
     * read "user_token" from shared preferences for their direct HttpUtil calls.
     */
    @Before
    public void login() throws Exception {
        Ui.loginAs(RuntimeEnvironment.getApplication(), "13800000001");
    }

    /** The texts of all rows of a list, laid out in full. */
    static List<String> texts(View v) {
        // Collects text depth-first, so a parent's text comes before its children's and rows keep
        // their on-screen order.
        List<String> out = new ArrayList<>();
        if (v instanceof RecyclerView) {
            // A RecyclerView creates child views only for rows that fit its laid-out area, so it
            // is measured 1080 wide and up to 40000 high to make every row bind before its
            // children are read.
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, 1080, 40000);
        }
        // Only the TextView's own visibility is checked, so a visible TextView inside a hidden
        // parent still counts.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static int rows(Activity a, int id) {
        // Counts adapter items, not laid-out children, so it needs no layout pass and includes
        // rows off screen.
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    /** Clicks the row of a list that shows this text. */
    static void click(RecyclerView rv, String text) {
        // Called only for its layout side effect, so that getChildAt below sees every row.
        texts(rv);
        // contains on the list compares whole strings, so the text must equal one TextView's full
        // text; the first matching row wins.
        for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) {
            tap(rv.getChildAt(i));
            return;
        }
        // The failure message lists every visible text of the list, to show what was there
        // instead.
        throw new AssertionError(text + " not in " + texts(rv));
    }

    /** Clicks the first view in this tree that listens for clicks. */
    static boolean tap(View v) {
        // performClick returns true once a listener ran, which stops the search at the first
        // listening view in depth-first order.
        if (v.hasOnClickListeners()) return v.performClick();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i))) return true;
        // False means nothing in the tree listens; click ignores this result.
        return false;
    }

    static RecyclerView popupList() {
        // Filter dropdowns such as type and commission open as popup windows, and their options
        // sit in R.id.recycler of the most recent popup.
        return (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycler);
    }

    static void swipe(View v, float fromY, float toY) {
        // All four events share the down time t and run 150 ms apart in total at x 100. In
        // browsesAndFiltersProducts, 900 to 100 is an upward drag that is expected to load the
        // next page.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Pull to refresh: what SwipeRefreshLayout calls once the pull is released far enough. */
    static void pull(View refresh) throws Exception {
        // Reads the listener SwipeRefreshLayout keeps and calls onRefresh directly, skipping the
        // gesture. With no listener set, f.get returns null and the call throws.
        java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        // setAccessible lifts Java's access checks, so the field can be read whatever its
        // modifier.
        f.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
    }

    /** The chosen value in the open picker dialog, then 确定. */
    static void pick(String value) {
        // The picker is expected to be the most recently shown dialog.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker np = find(root, NumberPicker.class);
        // The displayed value's index becomes the picker value, which matches only when the
        // minimum value is 0. For example, if "12" is the second displayed value, the value set is
        // 1.
        np.setValue(java.util.Arrays.asList(np.getDisplayedValues()).indexOf(value));
        // Every TextView reading 确定 is clicked, Buttons included, since Button extends TextView.
        for (View v : all(root)) if (v instanceof TextView && "确定".equals(((TextView) v).getText().toString())) v.performClick();
    }

    static List<View> all(View v) {
        // Preorder list of the whole tree, root first; find and pick search it in this order.
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static <T> T find(View root, Class<T> type) {
        // Returns the first match in preorder.
        for (View v : all(root)) if (type.isInstance(v)) return type.cast(v);
        // The error names the type, so a missing picker or dialog content shows up clearly.
        throw new AssertionError(type.getSimpleName());
    }

    static void submitSays(Activity a, String toast) {
        // The submit button validates the form and toasts the first missing field.
        a.findViewById(R.id.btn_submission).performClick();
        // Only the most recent toast is compared, so the expected message must be the last one
        // shown.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    static <T extends Activity> T follow(Activity from, Class<T> type, int result, java.util.function.Consumer<T> use) {
        // Takes the next activity started for result, so the caller must have just triggered it.
        Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), i.getComponent().getClassName());
        // The child is built from the same intent, so it gets the extras the parent put on it.
        T to = Robolectric.buildActivity(type, i).setup().get();
        use.accept(to);
        // use must make the child set its result, such as by choosing a row, before this check
        // runs.
        assertEquals(result, shadowOf(to).getResultCode());
        // Passing the original intent lets Robolectric match the result to the request, so the
        // parent's onActivityResult runs with the child's data.
        shadowOf(from).receiveResult(i, result, shadowOf(to).getResultIntent());
        return to;
    }
    /** A loan application with store, manager, customer, term, the product's form and pictures. */
    @Test
    public void submitsLoanApplication() throws Exception {
        // A bare Activity serves only as a context for shared preferences and the gallery setup.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // "137" plus eight zero-padded digits of nanoTime mod 100000000. For example, a remainder
        // of 23456789 gives 13723456789, a fresh phone for this run's customer.
        String phone = String.format("137%08d", System.nanoTime() % 100000000);
        ServerLoginTest.Reply added = new ServerLoginTest.Reply();
        HttpUtil.setAddCustomer(new JSONObject().put("realName", "进件客户").put("userPhone", phone).toString(),
                SharedPrefrenceUtil.getString(app, "user_token", ""), added);
        // The customer must exist on the server before the customer list is opened below.
        Ui.await(() -> added.json != null);
        // The count matches the two image positions, 0 and 1, that the selector is clicked at
        // later.
        TableProvider.gallery(app, 2);

        // Product id 1 is the one the checks below expect to be named 安心贷.
        Intent show = new Intent().putExtra("id", 1);
        EnterProductActivity product = Robolectric.buildActivity(EnterProductActivity.class, show).setup().get();
        Ui.await(() -> Ui.text(product, R.id.product_name).equals("安心贷"));
        product.findViewById(R.id.enter).performClick();
        // The apply screen is built from the intent the product's enter button started.
        EnterApplyActivity a = Robolectric.buildActivity(EnterApplyActivity.class, shadowOf(product).getNextStartedActivity()).setup().get();
        RecyclerView form = (RecyclerView) a.findViewById(R.id.recycler);
        // Four form rows, used below by index: city, job, an input, and pictures.
        Ui.await(() -> rows(a, R.id.recycler) == 4);
        assertEquals("月", Ui.text(a, R.id.unit));
        // The toasts below follow the form's check order: store, manager, customer name, ID card,
        // amount, term, city, then job.
        submitSays(a, "请选择门店");

        a.findViewById(R.id.choice_store).performClick();
        // 10, 20 and 30 are the result codes the store, manager and customer lists are expected to
        // return.
        follow(a, EnterStoreActivity.class, 10, s -> {
            Ui.await(() -> rows(s, R.id.recycler) == 2);
            click((RecyclerView) s.findViewById(R.id.recycler), "南山门店");
        });
        assertEquals("南山门店", Ui.text(a, R.id.store_name));
        submitSays(a, "请选择客户经理");
        a.findViewById(R.id.choice_manager).performClick();
        follow(a, ManagerActivity.class, 20, m -> {
            Ui.await(() -> rows(m, R.id.recycler) == 2);
            click((RecyclerView) m.findViewById(R.id.recycler), "赵六");
        });
        assertEquals("赵六", Ui.text(a, R.id.manager_name));
        submitSays(a, "请输入客户姓名");
        a.findViewById(R.id.my_customer).performClick();
        follow(a, CustomerActivity.class, 30, c -> {
            Ui.await(() -> texts(c.findViewById(R.id.recycler)).contains("进件客户"));
            click((RecyclerView) c.findViewById(R.id.recycler), "进件客户");
        });
        // Choosing a customer fills in the phone created for that customer at the start.
        assertEquals(phone, Ui.text(a, R.id.phone));
        submitSays(a, "请输入身份证号");
        ((TextView) a.findViewById(R.id.id_card)).setText("440301199001011234");
        ((TextView) a.findViewById(R.id.amount)).setText("0");
        // An amount of 0 counts as no amount.
        submitSays(a, "请输入贷款金额");
        ((TextView) a.findViewById(R.id.amount)).setText("50");
        // Typing 50 is expected to show 30.0, the top of the 1-30万 range shown on the product
        // screen in showsProductAndFollowsIt.
        assertEquals("30.0", Ui.text(a, R.id.amount));
        submitSays(a, "请选择贷款期限");
        a.findViewById(R.id.cycle_view).performClick();
        pick("12");
        assertEquals("12", Ui.text(a, R.id.cycle));
        submitSays(a, "请填写所在城市");

        // Lays out the form so that getChildAt finds its rows.
        texts(form);
        View city = form.getChildAt(0);
        // The province is picked before the city.
        city.findViewById(R.id.more_province).performClick();
        pick("广东省");
        city.findViewById(R.id.more_city).performClick();
        pick("深圳市");
        submitSays(a, "请填写职业身份");
        // The option row holds its own RecyclerView of choices.
        click((RecyclerView) form.getChildAt(1).findViewById(R.id.recycler), "上班族");
        ((TextView) form.getChildAt(2).findViewById(R.id.input)).setText("8000");
        GridView grid = (GridView) form.getChildAt(3).findViewById(R.id.gridView);
        // On an empty picture row, the first grid cell opens the image selector for result.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, gallery).setup().get();
        GridView images = (GridView) picker.findViewById(R.id.image_grid);
        // performItemClick with a null view selects by position; positions 0 and 1 pick two
        // images.
        images.performItemClick(null, 0, 0);
        images.performItemClick(null, 1, 1);
        // title_right confirms the selection and returns it to the form.
        picker.findViewById(R.id.title_right).performClick();
        // Three cells: the two pictures plus the trailing add cell.
        assertEquals(3, grid.getAdapter().getCount());

        a.findViewById(R.id.btn_submission).performClick();
        // A successful submit finishes the apply screen and, as the next line checks, the product
        // screen as well.
        Ui.await(a::isFinishing);
        assertTrue(product.isFinishing());
        // After saving, the form opens the new order's detail.
        Intent order = shadowOf(a).getNextStartedActivity();
        OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, order).setup().get();
        Ui.await(() -> Ui.text(info, R.id.product_name).equals("安心贷"));
        assertEquals("进件客户", Ui.text(info, R.id.name));
        // The detail shows the capped amount with its 万元 unit.
        assertEquals("30.0万元", Ui.text(info, R.id.amount));
        assertEquals("12月", Ui.text(info, R.id.cycle));
        assertEquals("赵六", Ui.text(info, R.id.manager_name));
        List<String> items = texts(info.findViewById(R.id.recycler));
        // The failure message prints the whole list.
        assertTrue(items.toString(), items.containsAll(java.util.Arrays.asList("深圳市", "上班族", "8000")));
    }

    /** A lead's form with stored pictures: their ids go together and each deletion sends what is left; a reused option row hides the follow-ups it showed. */
    @Test
    public void storedPicturesAndFollowUpsStayWithTheirRow() throws Exception {
        // A single option reused by all three option fields.
        JSONArray item = new JSONArray().put(new JSONObject().put("name", "上班族").put("value", "1"));
        // social is shown only when job.value == '1', so before a job is picked the visible rows
        // are job, credit and idPhoto. That puts the file row at child 2 while its form index is
        // 3.
        JSONArray form = new JSONArray()
                .put(new JSONObject().put("key", "job").put("name", "职业身份").put("type", "option").put("show", "true").put("item", item))
                .put(new JSONObject().put("key", "social").put("name", "社保缴纳").put("type", "option").put("show", "job.value == '1'").put("item", item))
                .put(new JSONObject().put("key", "credit").put("name", "信用情况").put("type", "option").put("show", "true").put("item", item))
                .put(new JSONObject().put("key", "idPhoto").put("name", "身份证照片").put("type", "file").put("show", "true")
                        .put("value", "7,8,9").put("imgValue", "http://127.0.0.1/7,http://127.0.0.1/8,http://127.0.0.1/9"));
        // EnterApplyActivity2 takes the form definition as a JSON string in the "jsonArray" extra.
        EnterApplyActivity2 a = Robolectric.buildActivity(EnterApplyActivity2.class,
                new Intent().putExtra("pid", 1).putExtra("jsonArray", form.toString())).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler);
        texts(list);
        // The activity's field "map" holds picture ids as comma-joined text, keyed by form index;
        // it is read by reflection.
        java.util.Map<Integer, String> ids = ReflectionHelpers.getField(a, "map");
        // The stored value is there before any change.
        assertEquals("7,8,9", ids.get(3));
        RecyclerView.ViewHolder file = list.getChildViewHolder(list.getChildAt(2));
        // Binding again builds the grid's adapter from the stored pictures.
        list.getAdapter().onBindViewHolder(file, 2);
        GridView grid = (GridView) file.itemView.findViewById(R.id.gridView);
        // Three stored pictures plus the add cell.
        assertEquals(4, grid.getAdapter().getCount());
        // Deleting position 1 (id 8) sends what is left: "7,9".
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.del).performClick();
        assertEquals("7,9", ids.get(3));
        // Position 1 now holds id 9, leaving "7".
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.del).performClick();
        assertEquals("7", ids.get(3));
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.del).performClick();
        // Removing the last picture drops the key instead of storing empty text.
        assertNull(ids.get(3));

        // Picking 上班族 on the job row shows its follow-up area, lev1.
        click((RecyclerView) list.getChildAt(0).findViewById(R.id.recycler), "上班族");
        RecyclerView.ViewHolder job = list.getChildViewHolder(list.getChildAt(0));
        assertEquals(View.VISIBLE, job.itemView.findViewById(R.id.lev1).getVisibility());
        // Binding the same holder to another position must hide the follow-up the job row had
        // shown.
        list.getAdapter().onBindViewHolder(job, 1);
        assertEquals(View.GONE, job.itemView.findViewById(R.id.lev1).getVisibility());
    }

    /** The application form for 安心贷, opened from its product screen. */
    static EnterApplyActivity applyForm() {
        // The same opening as submitsLoanApplication, shared by the form tests below.
        EnterProductActivity product = Robolectric.buildActivity(EnterProductActivity.class, new Intent().putExtra("id", 1)).setup().get();
        Ui.await(() -> Ui.text(product, R.id.product_name).equals("安心贷"));
        product.findViewById(R.id.enter).performClick();
        EnterApplyActivity a = Robolectric.buildActivity(EnterApplyActivity.class, shadowOf(product).getNextStartedActivity()).setup().get();
        Ui.await(() -> rows(a, R.id.recycler) == 4);
        return a;
    }

    /** Taps a row of the form, then the list entry with this text in the screen it opens. */
    static <T extends Activity> void choose(Activity a, int row, Class<T> type, int result, String text) {
        // row is the view id tapped on the form, and result is the code the chosen screen must
        // return.
        a.findViewById(row).performClick();
        follow(a, type, result, s -> {
            Ui.await(() -> texts(s.findViewById(R.id.recycler)).contains(text));
            click((RecyclerView) s.findViewById(R.id.recycler), text);
        });
    }

    /** Fills the customer, an amount of 10, a term of 12 and the form's city and job. */
    static void fill(EnterApplyActivity a) {
        ((TextView) a.findViewById(R.id.customer_name)).setText("重交客户");
        ((TextView) a.findViewById(R.id.id_card)).setText("440301199001011234");
        ((TextView) a.findViewById(R.id.phone)).setText("13712345678");
        ((TextView) a.findViewById(R.id.amount)).setText("10");
        // fill types the customer name and phone directly instead of picking a customer from the
        // list.
        a.findViewById(R.id.cycle_view).performClick();
        pick("12");
        RecyclerView form = (RecyclerView) a.findViewById(R.id.recycler);
        texts(form);
        form.getChildAt(0).findViewById(R.id.more_province).performClick();
        pick("广东省");
        form.getChildAt(0).findViewById(R.id.more_city).performClick();
        pick("深圳市");
        click((RecyclerView) form.getChildAt(1).findViewById(R.id.recycler), "上班族");
    }

    /** Picks n pictures from the gallery into the form's picture row; gives that row's grid. */
    static GridView pictures(EnterApplyActivity a, int n) throws Exception {
        // Prepares as many gallery images as will be picked.
        TableProvider.gallery(a, n);
        RecyclerView form = (RecyclerView) a.findViewById(R.id.recycler);
        texts(form);
        GridView grid = (GridView) form.getChildAt(3).findViewById(R.id.gridView);
        // The last grid child is the add cell; an empty row has just one, at index 0.
        grid.performItemClick(grid.getChildAt(grid.getChildCount() - 1), grid.getChildCount() - 1, 0);
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        // Each image is selected by position, with id equal to position.
        for (int i = 0; i < n; i++) ((GridView) picker.findViewById(R.id.image_grid)).performItemClick(null, i, i);
        picker.findViewById(R.id.title_right).performClick();
        // Lays the form out again so the grid shows the returned pictures.
        texts(form);
        return grid;
    }

    /** Another store asks for its own manager, a lone decimal point is no amount, a picture picked and removed again leaves nothing to wait for. */
    @Test
    public void applicationFormTakesStoreChangeLonePointAndRemovedPicture() throws Exception {
        EnterApplyActivity a = applyForm();
        choose(a, R.id.choice_store, EnterStoreActivity.class, 10, "南山门店");
        choose(a, R.id.choice_manager, ManagerActivity.class, 20, "赵六");
        // Changing the store clears the chosen manager, so the label and the submit check ask for
        // one again.
        choose(a, R.id.choice_store, EnterStoreActivity.class, 10, "福田门店");
        assertEquals("请选择客户经理", Ui.text(a, R.id.manager_name));
        submitSays(a, "请选择客户经理");
        choose(a, R.id.choice_manager, ManagerActivity.class, 20, "钱七");
        fill(a);
        ((TextView) a.findViewById(R.id.amount)).setText(".");
        submitSays(a, "请输入贷款金额");
        ((TextView) a.findViewById(R.id.amount)).setText("10");
        GridView grid = pictures(a, 1);
        // Deleting the only picture leaves just the add cell, and submitting must not wait on an
        // upload.
        grid.getChildAt(0).findViewById(R.id.del).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        a.findViewById(R.id.btn_submission).performClick();
        Ui.await(a::isFinishing);
        OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The saved order carries the manager picked after the store change.
        Ui.await(() -> Ui.text(info, R.id.manager_name).equals("钱七"));
    }

    /** A failed picture upload says so and lets go of the screen; submitting again uploads and saves. */
    @Test
    public void applicationUploadFailsThenSubmitsAgain() throws Exception {
        EnterApplyActivity a = applyForm();
        choose(a, R.id.choice_store, EnterStoreActivity.class, 10, "南山门店");
        choose(a, R.id.choice_manager, ManagerActivity.class, 20, "赵六");
        fill(a);
        // Two pictures, so the submit has uploads that can fail.
        pictures(a, 2);
        // The failed upload and the retry are driven by Ui.submitWithUploadsDownThenAgain on this
        // filled form.
        Ui.submitWithUploadsDownThenAgain(a);
    }

    /** The ID-card application stays behind the OCR licence; filled as recognition would, it is saved. */
    @Test
    public void idCardApplicationStaysBehindOcrLicence() {
        // The product screen for id 1 is set up before the ID-card form; its instance is not kept.
        Robolectric.buildActivity(EnterProductActivity.class, new Intent().putExtra("id", 1)).setup();
        EnterApplyActivity3 a = Robolectric.buildActivity(EnterApplyActivity3.class, new Intent().putExtra("pid", 1)).setup().get();
        Ui.settle();
        a.findViewById(R.id.card_positive).performClick();
        // Tapping the front card before OCR is ready only shows this toast.
        assertEquals("正在初始化，请稍候", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.card_back).performClick();
        // The back card starts no activity either.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.btn_submission).performClick();
        // The name is the first field checked.
        Ui.await(() -> "请填写客户姓名".equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) a.findViewById(R.id.customer_name)).setText("识别客户");
        ((TextView) a.findViewById(R.id.id_card)).setText("440301199202021234");
        a.findViewById(R.id.btn_submission).performClick();
        Ui.await(a::isFinishing);
        OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        Ui.await(() -> Ui.text(info, R.id.name).equals("识别客户"));
        assertEquals("440301199202021234", Ui.text(info, R.id.id_card));
    }

    static String order(String name, int state) throws Exception {
        ServerLoginTest.Reply r = new ServerLoginTest.Reply();
        // Saves an order for product 3 with amount 20, term 2年 and two form items; the detail test
        // looks for 南山 and 90 among them.
        HttpUtil.saveEnter(new JSONObject().put("productId", 3).put("name", name).put("phone", "13612345678").put("idCard", "1")
                .put("amount", "20").put("cycleInfo", "2年").put("itemData", new JSONArray().put(new JSONObject().put("keyId", "houseAddr").put("inputValue", "南山"))
                        .put(new JSONObject().put("keyId", "houseArea").put("inputValue", "90"))).toString(),
                SharedPrefrenceUtil.getString(RuntimeEnvironment.getApplication(), "user_token", ""), r);
        Ui.await(() -> r.json != null);
        // State 1 is left as saved; any other state is set on the server using the order id from
        // the reply's "data". The tests pair 3 with the 审核 tab and 99 with 拒绝.
        if (state != 1) Backend.setOrderState(r.json.getInt("data"), state);
        return name;
    }

    static PageStyleFragment tab(OrderActivity o, String title) {
        TabLayout tabs = (TabLayout) o.findViewById(R.id.indicator);
        // Selects every tab with this title so its page gets shown.
        for (int i = 0; i < tabs.getTabCount(); i++) if (tabs.getTabAt(i).getText().toString().equals(title)) tabs.getTabAt(i).select();
        // Pages are PageStyleFragment views inside the view pager, matched by Title() rather than
        // by tab position.
        for (View v : all(o.findViewById(R.id.viewpager))) if (v instanceof PageStyleFragment && ((PageStyleFragment) v).Title().equals(title)) return (PageStyleFragment) v;
        throw new AssertionError(title);
    }

    static List<String> rowsOf(OrderActivity o, String title) {
        // The rows of that tab's list, laid out in full by texts.
        return texts(tab(o, title).findViewById(R.id.recycler));
    }

    /** My orders in each state's tab, pull to refresh, an order's detail and its revocation. */
    @Test
    public void listsOrdersByStateAndRevokesOne() throws Exception {
        // A suffix from 0 to 99999 keeps this run's order names apart from earlier ones.
        long n = System.nanoTime() % 100000;
        String pending = order("待办" + n, 1), review = order("审核" + n, 3), refused = order("拒绝" + n, 99);
        OrderActivity o = Robolectric.buildActivity(OrderActivity.class).setup().get();
        Ui.await(() -> rowsOf(o, "全部").containsAll(java.util.Arrays.asList(pending, review, refused)));
        // Eight state tabs, 全部 included.
        assertEquals(8, ((TabLayout) o.findViewById(R.id.indicator)).getTabCount());
        Ui.await(() -> rowsOf(o, "待处理").contains(pending) && rowsOf(o, "审核").contains(review) && rowsOf(o, "拒绝").contains(refused));
        // Each state appears only in its own tab.
        assertFalse(rowsOf(o, "待处理").contains(review));
        assertFalse(rowsOf(o, "审核").contains(pending));

        // Created after the lists loaded, so it shows up only after a refresh.
        String later = order("新单" + n, 1);
        pull(tab(o, "全部").findViewById(R.id.refresh));
        Ui.await(() -> rowsOf(o, "全部").contains(later));

        click((RecyclerView) tab(o, "审核").findViewById(R.id.recycler), review);
        // Opening an order starts its detail for result.
        Intent detail = shadowOf(o).getNextStartedActivityForResult().intent;
        OrderInfoActivity locked = Robolectric.buildActivity(OrderInfoActivity.class, detail).setup().get();
        Ui.await(() -> Ui.text(locked, R.id.name).equals(review));
        // An order under review offers no revocation.
        assertEquals(View.GONE, locked.findViewById(R.id.revoke).getVisibility());

        click((RecyclerView) tab(o, "待处理").findViewById(R.id.recycler), pending);
        // After revoking, the detail finishes with result 10, which the order list receives.
        OrderInfoActivity info = follow(o, OrderInfoActivity.class, 10, i -> {
            Ui.await(() -> Ui.text(i, R.id.name).equals(pending));
            assertEquals("20万元", Ui.text(i, R.id.amount));
            assertTrue(texts(i.findViewById(R.id.recycler)).containsAll(java.util.Arrays.asList("房产地址", "南山", "90")));
            assertEquals(View.VISIBLE, i.findViewById(R.id.revoke).getVisibility());
            i.findViewById(R.id.revoke).performClick();
            Ui.await(i::isFinishing);
        });
        assertEquals("撤单成功", ShadowToast.getTextOfLatestToast());
        // The revoked order leaves 待处理 without a pull.
        Ui.await(() -> !rowsOf(o, "待处理").contains(pending));
        // The 已撤单 tab needs a pull to show it.
        pull(tab(o, "已撤单").findViewById(R.id.refresh));
        Ui.await(() -> rowsOf(o, "已撤单").contains(pending));
    }

    /** A pending order's running timer stops with its screen. */
    @Test
    public void orderTimerStopsWithItsScreen() throws Exception {
        String pending = order("计时" + System.nanoTime() % 100000, 1);
        OrderActivity o = Robolectric.buildActivity(OrderActivity.class).setup().get();
        Ui.await(() -> rowsOf(o, "待处理").contains(pending));
        click((RecyclerView) tab(o, "待处理").findViewById(R.id.recycler), pending);
        ActivityController<OrderInfoActivity> info = Robolectric.buildActivity(OrderInfoActivity.class, shadowOf(o).getNextStartedActivityForResult().intent).setup();
        Ui.await(() -> Ui.text(info.get(), R.id.name).equals(pending));
        // The detail screen's private handler and runnable are read by reflection; the runnable is
        // the one it posts repeatedly.
        Handler timer = ReflectionHelpers.getField(info.get(), "handler");
        Runnable tick = ReflectionHelpers.getField(info.get(), "runnable");
        assertTrue(timer.hasCallbacks(tick));
        // Destroying the screen must remove the posted runnable from the handler.
        info.pause().stop().destroy();
        assertFalse(timer.hasCallbacks(tick));
    }

    /** The product list, filtered by type, institution and commission, and its next page. */
    @Test
    public void browsesAndFiltersProducts() {
        EnterPieceActivity a = Robolectric.buildActivity(EnterPieceActivity.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler);
        // At least four products on the first page.
        Ui.await(() -> rows(a, R.id.recycler) >= 4);
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("安心贷", "房易贷")));

        a.findViewById(R.id.type).performClick();
        click(popupList(), "房产抵押");
        // Filtering by type 房产抵押 keeps 房易贷 and drops 安心贷, and adds a label for the filter.
        Ui.await(() -> texts(list).contains("房易贷") && !texts(list).contains("安心贷"));
        assertTrue(texts(a.findViewById(R.id.label_recycler)).contains("房产抵押"));

        a.findViewById(R.id.mechanism).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        MechanismActivity m = Robolectric.buildActivity(MechanismActivity.class, pick).setup().get();
        Ui.await(() -> rows(m, R.id.recycler) >= 3);
        click((RecyclerView) m.findViewById(R.id.recycler), "鸿达金融");
        assertEquals(10, shadowOf(m).getResultCode());
        // Picking 鸿达金融 returns code 10 and the institution id 2 in the "id" extra.
        assertEquals(2, shadowOf(m).getResultIntent().getIntExtra("id", 0));
        shadowOf(a).receiveResult(pick, 10, shadowOf(m).getResultIntent());
        // The institution combined with the type filter matches nothing, so no_data shows.
        Ui.await(() -> a.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);

        // Clicking the 房产抵押 label leaves the institution filter, under which 工薪快贷 is listed and
        // 安心贷 is not.
        click((RecyclerView) a.findViewById(R.id.label_recycler), "房产抵押");
        Ui.await(() -> list.getVisibility() == View.VISIBLE && texts(list).contains("工薪快贷"));
        assertFalse(texts(list).contains("安心贷"));
        a.findViewById(R.id.commission).performClick();
        click(popupList(), "有");
        Ui.await(() -> texts(list).contains("工薪快贷") && !texts(list).contains("车主贷"));
        // Each active filter appears as a label; commission 有 reads 有佣金.
        assertTrue(texts(a.findViewById(R.id.label_recycler)).containsAll(java.util.Arrays.asList("鸿达金融", "有佣金")));

        a.findViewById(R.id.reset_view).performClick();
        // Reset shows the unfiltered first page of ten products.
        Ui.await(() -> rows(a, R.id.recycler) == 10 && texts(list).contains("安心贷"));
        swipe(a.findViewById(R.id.refresh), 900, 100);
        // The upward drag loads a further page.
        Ui.await(() -> rows(a, R.id.recycler) > 10);
    }

    /** A product's details, conditions and process; follow and unfollow it. */
    @Test
    public void showsProductAndFollowsIt() {
        EnterPieceActivity p = Robolectric.buildActivity(EnterPieceActivity.class).setup().get();
        Ui.await(() -> rows(p, R.id.recycler) >= 4);
        click((RecyclerView) p.findViewById(R.id.recycler), "安心贷");
        Intent open = shadowOf(p).getNextStartedActivity();
        EnterProductActivity a = Robolectric.buildActivity(EnterProductActivity.class, open).setup().get();
        Ui.await(() -> Ui.text(a, R.id.product_name).equals("安心贷"));
        assertEquals("1-30万", Ui.text(a, R.id.range1));
        assertEquals("3-36个月", Ui.text(a, R.id.range2));
        assertEquals("先息后本", Ui.text(a, R.id.mode2));
        assertTrue(texts(a.findViewById(R.id.recycler)).containsAll(java.util.Arrays.asList("无抵押", "快速放款")));
        TabLayout tabs = (TabLayout) a.findViewById(R.id.indicator);
        assertEquals(2, tabs.getTabCount());
        assertEquals("所需材料", tabs.getTabAt(1).getText().toString());
        // Three process steps.
        assertEquals(3, ((StepView) a.findViewById(R.id.stepview)).getStepNum());

        CheckBox follow = (CheckBox) a.findViewById(R.id.follow);
        assertFalse(follow.isChecked());
        a.findViewById(R.id.follow_view).performClick();
        Ui.await(follow::isChecked);
        // A new screen for the same product shows the follow from the server, so unfollowing there
        // checks both directions.
        EnterProductActivity again = Robolectric.buildActivity(EnterProductActivity.class, open).setup().get();
        Ui.await(() -> ((CheckBox) again.findViewById(R.id.follow)).isChecked());
        again.findViewById(R.id.follow_view).performClick();
        Ui.await(() -> !((CheckBox) again.findViewById(R.id.follow)).isChecked());
    }
}
