/*
 * Robolectric tests that drive the loan assessment flow end to end. They open a questionnaire from
 * the home screen's assess tile, answer its pages by tapping labelled views, and check the matched
 * products. They also cover saving a match against a customer and the paged list of saved matches.
 * Helpers find views by their visible text and open each newly started activity by class, so the
 * tests move through the app as a user taps. Several tests post to the server through HttpUtil and
 * read its reply; most log in with their own phone number, and the last uses one derived from the
 * clock.
 */
package com.pili.salespro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pili.salespro.activity.AssessCreditActivity;
import com.pili.salespro.activity.AssessCreditInfoActivity;
import com.pili.salespro.activity.AssessNoDataActivity;
import com.pili.salespro.activity.AssessHousingActivity;
import com.pili.salespro.activity.CustomerPerfectActivity;
import com.pili.salespro.activity.HomeActivity;
import com.pili.salespro.activity.MatchingActivity;
import com.pili.salespro.activity.MatchingInfoActivity;
import com.pili.salespro.util.HttpUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class AssessTest {

    /** Logged in, on the home tab: the assess tile's dialog opens the questionnaire of this choice. */
    private static Activity wizard(String phone, int choice, Class<? extends Activity> cls) throws Exception {
        Ui.loginAs(RuntimeEnvironment.getApplication(), phone);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Ui.settle();
        home.findViewById(R.id.assess).performClick();
        // The choice id picks the questionnaire: the tests pass R.id.anim_assess for credit and
        // R.id.anim_housing for housing.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        Activity a = next(home, cls);
        // The questionnaire counts as ready once the first page's amount label is shown inside the
        // pager.
        Ui.await(() -> find(a.findViewById(R.id.viewpager), "贷款金额(万元)") != null);
        return a;
    }

    /** Opens the next started screen of class cls, passing over other intents (permission requests). */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // A one-slot array lets the lambda store the intent it found, since a lambda cannot assign
        // a local variable.
        Intent[] i = new Intent[1];
        // Each check takes one started intent off the queue, so intents for other screens, or with
        // no component, are consumed and dropped while looking for cls.
        Ui.await(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null && i[0].getComponent() != null
                && cls.getName().equals(i[0].getComponent().getClassName()));
        // The activity is built from the found intent, so its extras reach the new screen.
        T a = Robolectric.buildActivity(cls, i[0]).setup().get();
        Ui.settle();
        return a;
    }

    /** The shown view under root whose text is this, or null. */
    private static View find(View root, String text) {
        // Hidden subtrees are skipped, so options on pages not shown never match. The search is
        // depth-first and returns the first match in child order.
        if (root == null || !root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the view with this text on the questionnaire's current page. */
    private static void tap(Activity a, String text) throws Exception {
        // The main looper is idled before and after the click, so pending posts such as page
        // switches and toasts run before the lookup and before the caller's next assertion.
        shadowOf(Looper.getMainLooper()).idle();
        View v = find(page(a), text);
        assertNotNull(text, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View page(Activity a) throws Exception {
        // Reads the activity's private "pages" field by reflection. getDeclaredField does not
        // search superclasses, so the field must be declared on the concrete class and hold a List
        // of views indexed like the ViewPager.
        java.lang.reflect.Field f = a.getClass().getDeclaredField("pages");
        f.setAccessible(true);
        return (View) ((java.util.List<?>) f.get(a)).get(((android.support.v4.view.ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void creditQuestionnaireMatchesProductsOrNone() throws Exception {
        Activity a = wizard("13800000001", R.id.anim_assess, AssessCreditActivity.class);
        // The history button must show the "not yet open" toast.
        a.findViewById(R.id.history).performClick();
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
        // Pressing next with no amount entered must be refused with the fill-in toast.
        tap(a, "下一步");
        assertEquals("请填写贷款金额(万元)", ShadowToast.getTextOfLatestToast());
        ((EditText) page(a).findViewById(R.id.input)).setText("5");
        tap(a, "下一步");
        tap(a, "上班族");
        tap(a, "满6个月");
        tap(a, "下一步");
        tap(a, "良好");
        tap(a, "完成");
        // An amount of 5, 上班族 and 良好 must list 安心贷 and 工薪快贷 but not 房易贷.
        Activity info = next(a, AssessCreditInfoActivity.class);
        RecyclerView list = (RecyclerView) info.findViewById(R.id.recycler);
        assertNotNull(find(list, "安心贷"));
        assertNotNull(find(list, "工薪快贷"));
        assertNull(find(list, "房易贷"));

        // The same questionnaire is still on its last page. Changing the answer to 较差 and
        // finishing again yields no match, so the info screen opens and then moves on to the
        // no-data screen.
        tap(a, "较差");
        tap(a, "完成");
        next(next(a, AssessCreditInfoActivity.class), AssessNoDataActivity.class);
    }

    /** The follow-up question that 上班族 opens lists its options once, however often its row is bound. */
    @Test
    public void followUpOptionsAreNotRepeatedOnRebind() throws Exception {
        Activity a = wizard("13800000004", R.id.anim_assess, AssessCreditActivity.class);
        ((EditText) page(a).findViewById(R.id.input)).setText("5");
        tap(a, "下一步");
        tap(a, "上班族");
        assertNotNull(find(page(a), "社保缴纳"));
        RecyclerView lev1 = (RecyclerView) page(a).findViewById(R.id.lev1);
        // Creating a holder by hand and binding row 0 twice imitates a rebind; the nested list
        // must still hold exactly the two options of the follow-up question.
        RecyclerView.ViewHolder h = lev1.getAdapter().onCreateViewHolder(lev1, lev1.getAdapter().getItemViewType(0));
        lev1.getAdapter().onBindViewHolder(h, 0);
        lev1.getAdapter().onBindViewHolder(h, 0);
        assertEquals(2, ((RecyclerView) h.itemView.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void housingQuestionnaireMatchesProducts() throws Exception {
        Activity a = wizard("13800000002", R.id.anim_housing, AssessHousingActivity.class);
        ((EditText) page(a).findViewById(R.id.input)).setText("50");
        tap(a, "下一步");
        // The second next on the property page, with nothing chosen, must be refused.
        tap(a, "下一步");
        assertEquals("请填写房产类型", ShadowToast.getTextOfLatestToast());
        tap(a, "住宅");
        tap(a, "按揭中");
        tap(a, "下一步");
        tap(a, "良好");
        tap(a, "完成");
        RecyclerView list = (RecyclerView) next(a, AssessCreditInfoActivity.class).findViewById(R.id.recycler);
        assertNotNull(find(list, "房易贷"));
        assertNotNull(find(list, "按揭房抵贷"));
    }

    /** Answers with the server's reply to one HttpUtil call. */
    static class Reply extends StringCallback {
        /**
         * Set only on success, and holds the raw reply body.
         */
        String s;

        @Override
        public void onSuccess(String s, Call call, Response response) {
            this.s = s;
        }

        JSONObject await() throws Exception {
            // await returns only once the body is stored, and then parses it as JSON.
            Ui.await(() -> s != null);
            return new JSONObject(s);
        }
    }

    /** A credit match (amount 5, 上班族, 良好) posted as the questionnaire's last step posts it. */
    private static Reply match(String k) throws Exception {
        Reply r = new Reply();
        // The items mirror the questionnaire's answers: amount "5", job option "1" and credit
        // option "1". Type 1 marks the credit questionnaire.
        JSONArray items = new JSONArray().put(new JSONObject().put("keyId", "amount").put("inputValue", "5"))
                .put(new JSONObject().put("keyId", "job").put("inputValue", "1")).put(new JSONObject().put("keyId", "credit").put("inputValue", "1"));
        HttpUtil.submitCredit(new JSONObject().put("type", 1).put("itemData", items).toString(), k, r);
        // Returns the Reply only after await has parsed the body, so r.s holds valid JSON text.
        r.await();
        return r;
    }

    @Test
    public void matchIsSavedAgainstACustomer() throws Exception {
        // The login result carries the session key under "k", which is passed to each HttpUtil
        // call.
        String k = Ui.loginAs(RuntimeEnvironment.getApplication(), "13800000003").getString("k");
        // The info screen is started with the raw match reply as its "data" extra.
        Activity info = Robolectric.buildActivity(AssessCreditInfoActivity.class,
                new Intent().putExtra("data", match(k).s)).setup().get();
        info.findViewById(R.id.btn_perfect).performClick();
        CustomerPerfectActivity p = next(info, CustomerPerfectActivity.class);
        p.findViewById(R.id.submit).performClick();
        // Submit checks the name, then the phone, then the agreement, in that order, showing one
        // toast per attempt.
        assertEquals("请先输入客户姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) p.findViewById(R.id.customer_name)).setText("匹配客户甲");
        p.findViewById(R.id.submit).performClick();
        assertEquals("请先输入客户电话", ShadowToast.getTextOfLatestToast());
        ((EditText) p.findViewById(R.id.customer_phone)).setText("13911112222");
        p.findViewById(R.id.submit).performClick();
        assertEquals("请先同意协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) p.findViewById(R.id.check_agreement)).setChecked(true);
        p.findViewById(R.id.submit).performClick();
        MatchingActivity m = next(p, MatchingActivity.class);
        // Saving must close both the form and the info screen and open the matching list, where
        // the new customer has to appear.
        assertTrue(p.isFinishing() && info.isFinishing());
        Ui.await(() -> find(m.findViewById(R.id.recycler), "匹配客户甲") != null);
    }

    @Test
    public void myMatchesPageAndOpenDetails() throws Exception {
        // Eleven saved matches are one more than a first page of ten, so the list needs a second
        // page.
        saveMatches(Ui.loginAs(RuntimeEnvironment.getApplication(), "13800000001").getString("k"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_me).performClick();
        Ui.settle();
        home.findViewById(R.id.matching).performClick();
        MatchingActivity m = next(home, MatchingActivity.class);
        RecyclerView list = (RecyclerView) m.findViewById(R.id.recycler);
        // The first page holds ten rows.
        Ui.await(() -> list.getAdapter().getItemCount() == 10);
        pullUp(m, list);
        // After the pull-up, the eleventh row arrives.
        Ui.await(() -> list.getAdapter().getItemCount() > 10);
        list.scrollToPosition(0);
        Ui.settle();
        // Row 0 must be 客户11, the last one saved, so the list is expected to be newest first.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertNotNull(find(row, "客户11"));
        row.performClick();
        MatchingInfoActivity d = next(m, MatchingInfoActivity.class);
        Ui.await(() -> Ui.text(d, R.id.name).equals("客户11"));
        RecyclerView products = (RecyclerView) d.findViewById(R.id.recycler);
        // The detail screen's count label must equal the number of product rows.
        assertEquals(Ui.text(d, R.id.num), String.valueOf(products.getAdapter().getItemCount()));
        assertNotNull(find(products, "安心贷"));
        assertNotNull(find(products, "工薪快贷"));
    }

    /** Eleven matched customers of the user with this session, saved as the match screen saves them. */
    private static void saveMatches(String k) throws Exception {
        for (int i = 1; i <= 11; i++) {
            Reply saved = new Reply();
            // Phone numbers reuse the digit i % 10, so 客户1 and 客户11 share 13900000001. Each save
            // posts the id of a fresh match from its own match call.
            HttpUtil.saveIntelligent(new JSONObject().put("name", "客户" + i).put("phone", "1390000000" + (i % 10))
                    .put("id", new JSONObject(match(k).s).getJSONObject("data").getInt("id")).toString(), k, saved);
            // Each save must reply with code 200.
            assertEquals(200, saved.await().getInt("code"));
        }
    }

    /** Pulls up at the foot of the list, where the next page is loaded. */
    private static void pullUp(MatchingActivity m, RecyclerView list) {
        // Scrolls to the last row first, because the next page is only loaded at the foot of the
        // list.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Ui.settle();
        View refresh = m.findViewById(R.id.refresh);
        // A down at y 300 followed by a move to y 100 is an upward drag of 200 pixels inside the
        // refresh layout; no ACTION_UP is sent.
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
    }

    @Test
    public void myMatchesNextPageAgainAfterAFailedLoad() throws Exception {
        // The phone number is 139 plus eight digits of nanoTime, giving a fresh account that holds
        // exactly the eleven matches saved here.
        saveMatches(Ui.loginAs(RuntimeEnvironment.getApplication(), String.format("139%08d", System.nanoTime() % 100000000)).getString("k"));
        MatchingActivity m = Robolectric.buildActivity(MatchingActivity.class).setup().get();
        RecyclerView list = (RecyclerView) m.findViewById(R.id.recycler);
        Ui.await(() -> list.getAdapter().getItemCount() == 10);
        AtomicBoolean down = new AtomicBoolean(true);
        // Only requests for page 2 fail, and only while down is set, so the first page loads and
        // the first next-page request fails.
        OkGo.getInstance().addInterceptor(chain -> {
            if ("2".equals(chain.request().url().queryParameter("index")) && down.get()) throw new IOException("down");
            return chain.proceed(chain.request());
        });
        pullUp(m, list);
        // The failed load must show the no-response toast.
        Ui.await(() -> "服务器未响应".equals(ShadowToast.getTextOfLatestToast()));
        down.set(false);
        // Once requests succeed again, a second pull-up must still load page 2, giving 11 rows.
        pullUp(m, list);
        Ui.await(() -> list.getAdapter().getItemCount() == 11);
    }
}
