package com.pili.salespro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pili.salespro.activity.EnterPieceActivity;
import com.pili.salespro.activity.EnterProductActivity;
import com.pili.salespro.activity.MechanismActivity;
import com.pili.salespro.custom.StepView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductsOrdersTest {

    @Before
    public void login() throws Exception {
        Ui.loginAs(RuntimeEnvironment.getApplication(), "13800000001");
    }

    /** The texts of all rows of a list, laid out in full. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof RecyclerView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, 1080, 40000);
        }
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static int rows(Activity a, int id) {
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    /** Clicks the row of a list that shows this text. */
    static void click(RecyclerView rv, String text) {
        texts(rv);
        for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) {
            tap(rv.getChildAt(i));
            return;
        }
        throw new AssertionError(text + " not in " + texts(rv));
    }

    /** Clicks the first view in this tree that listens for clicks. */
    static boolean tap(View v) {
        if (v.hasOnClickListeners()) return v.performClick();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    static RecyclerView popupList() {
        return (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycler);
    }

    static void swipe(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Job 13: the product list, filtered by type, institution and commission, and its next page. */
    @Test
    public void browsesAndFiltersProducts() {
        EnterPieceActivity a = Robolectric.buildActivity(EnterPieceActivity.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler);
        Ui.await(() -> rows(a, R.id.recycler) >= 4);
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("安心贷", "房易贷")));

        a.findViewById(R.id.type).performClick();
        click(popupList(), "房产抵押");
        Ui.await(() -> texts(list).contains("房易贷") && !texts(list).contains("安心贷"));
        assertTrue(texts(a.findViewById(R.id.label_recycler)).contains("房产抵押"));

        a.findViewById(R.id.mechanism).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        MechanismActivity m = Robolectric.buildActivity(MechanismActivity.class, pick).setup().get();
        Ui.await(() -> rows(m, R.id.recycler) >= 3);
        click((RecyclerView) m.findViewById(R.id.recycler), "鸿达金融");
        assertEquals(10, shadowOf(m).getResultCode());
        assertEquals(2, shadowOf(m).getResultIntent().getIntExtra("id", 0));
        shadowOf(a).receiveResult(pick, 10, shadowOf(m).getResultIntent());
        Ui.await(() -> a.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);

        click((RecyclerView) a.findViewById(R.id.label_recycler), "房产抵押");
        Ui.await(() -> list.getVisibility() == View.VISIBLE && texts(list).contains("工薪快贷"));
        assertFalse(texts(list).contains("安心贷"));
        a.findViewById(R.id.commission).performClick();
        click(popupList(), "有");
        Ui.await(() -> !texts(list).contains("工薪快贷"));
        assertTrue(texts(list).contains("车主贷"));
        assertTrue(texts(a.findViewById(R.id.label_recycler)).containsAll(java.util.Arrays.asList("鸿达金融", "有佣金")));

        a.findViewById(R.id.reset_view).performClick();
        Ui.await(() -> rows(a, R.id.recycler) == 10 && texts(list).contains("安心贷"));
        swipe(a.findViewById(R.id.refresh), 900, 100);
        Ui.await(() -> rows(a, R.id.recycler) > 10);
    }

    /** Job 14: a product's details, conditions and process; follow and unfollow it. */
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
        assertEquals(3, ((StepView) a.findViewById(R.id.stepview)).getStepNum());

        CheckBox follow = (CheckBox) a.findViewById(R.id.follow);
        assertFalse(follow.isChecked());
        a.findViewById(R.id.follow_view).performClick();
        Ui.await(follow::isChecked);
        EnterProductActivity again = Robolectric.buildActivity(EnterProductActivity.class, open).setup().get();
        Ui.await(() -> ((CheckBox) again.findViewById(R.id.follow)).isChecked());
        again.findViewById(R.id.follow_view).performClick();
        Ui.await(() -> !((CheckBox) again.findViewById(R.id.follow)).isChecked());
    }
}
