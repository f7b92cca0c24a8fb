package com.pili.salespro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pili.salespro.activity.HomeActivity;
import com.pili.salespro.activity.HouseAssessActivity;
import com.pili.salespro.activity.HouseAssessResultActivity;
import com.pili.salespro.activity.HouseLocationActivity;
import com.pili.salespro.activity.PropertyActivity;
import com.pili.salespro.custom.GuideView;
import com.pili.uiarch.utils.SharedPrefrenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HouseAssessTest {

    /** Logs in a new user, opens home and taps the valuation tile, as the user would. */
    static HouseAssessActivity open(String phone) throws Exception {
        Ui.loginAs(RuntimeEnvironment.getApplication(), phone);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Ui.await(() -> byText(home.getWindow().getDecorView(), "房产评估") != null);
        click(byText(home.getWindow().getDecorView(), "房产评估"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("tid", 0));
        HouseAssessActivity a = Robolectric.buildActivity(HouseAssessActivity.class, next).setup().get();
        Ui.await(() -> a.findViewById(R.id.share).getVisibility() == View.VISIBLE);
        return a;
    }

    static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    static <T> T byType(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = byType(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }

    /** Clicks the view, or the nearest parent that listens for clicks (list rows). */
    static void click(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Ui.settle();
    }

    static void clickRow(Activity a, String text) {
        Ui.await(() -> byText(a.getWindow().getDecorView(), text) != null);
        click(byText(a.getWindow().getDecorView(), text));
    }

    static void toast(View v, String message) {
        v.performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** A share that WeChat reports back, as wxapi.WXEntryActivity sends it. */
    static void shared() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.lhave.smartstudents.share_result").putExtra("code", "SUCCESS"));
    }

    @Test
    public void job27ValueAHouse() throws Exception {
        HouseAssessActivity a = open("13900002701");
        // the first-use guide: two steps, then it is not shown again
        GuideView guide = byType(a.getWindow().getDecorView(), GuideView.class);
        assertNotNull(guide);
        click(byType(guide, android.widget.ImageView.class));
        guide = byType(a.getWindow().getDecorView(), GuideView.class);
        click(byType(guide, android.widget.ImageView.class));
        assertNull(byType(a.getWindow().getDecorView(), GuideView.class));
        assertEquals("false", SharedPrefrenceUtil.getString(a, "need_guide", ""));
        // behind the tool's own check until a share is recorded
        toast(a.findViewById(R.id.choice_city), "请先分享或开通服务");
        shared();
        Ui.await(() -> a.findViewById(R.id.query).getVisibility() == View.VISIBLE);
        assertEquals("还剩余 1次", Ui.text(a, R.id.validity));
        toast(a.findViewById(R.id.query), "请选择城市");
        toast(a.findViewById(R.id.choice_property), "请先选择城市");
        // city: the picker lists the server's cities
        a.findViewById(R.id.choice_city).performClick();
        Intent toCity = shadowOf(a).getNextStartedActivity();
        HouseLocationActivity loc = Robolectric.buildActivity(HouseLocationActivity.class, toCity).setup().get();
        Ui.settle();
        clickCity(loc, "深圳市");
        assertTrue(loc.isFinishing());
        shadowOf(a).receiveResult(toCity, shadowOf(loc).getResultCode(), shadowOf(loc).getResultIntent());
        assertEquals("深圳市", Ui.text(a, R.id.city));
        toast(a.findViewById(R.id.query), "请选择物业");
        // property (two or more letters), building, room
        a.findViewById(R.id.choice_property).performClick();
        Intent toProperty = shadowOf(a).getNextStartedActivity();
        PropertyActivity p = Robolectric.buildActivity(PropertyActivity.class, toProperty).setup().get();
        ((EditText) p.findViewById(R.id.edit)).setText("海");
        Ui.settle();
        assertEquals(0, ((RecyclerView) p.findViewById(R.id.recycler)).getAdapter().getItemCount());
        ((EditText) p.findViewById(R.id.edit)).setText("海景");
        Ui.await(() -> ((RecyclerView) p.findViewById(R.id.recycler)).getAdapter().getItemCount() == 2);
        clickRow(p, "海景花园");
        clickRow(p, "1栋");
        Ui.await(() -> ((RecyclerView) p.findViewById(R.id.recycler)).getAdapter().getItemCount() == 2);
        clickRow(p, "海景花园1栋1801");
        assertEquals(20, shadowOf(p).getResultCode());
        shadowOf(a).receiveResult(toProperty, 20, shadowOf(p).getResultIntent());
        assertEquals("海景花园1栋1801", Ui.text(a, R.id.property));
        toast(a.findViewById(R.id.query), "请填写建筑面积");
        ((EditText) a.findViewById(R.id.floorage)).setText("100");
        a.findViewById(R.id.query).performClick();
        Ui.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent toResult = shadowOf(a).getNextStartedActivity();
        assertEquals(HouseAssessResultActivity.class.getName(), toResult.getComponent().getClassName());
        // worked out from the stored price (65000/㎡ × 1.05 for this room) and the area
        JSONObject first = new JSONObject(toResult.getStringExtra("data")).getJSONObject("data").getJSONArray("typeEntryList").getJSONObject(0);
        assertEquals("682.50", first.getString("totalPrice"));
        HouseAssessResultActivity r = Robolectric.buildActivity(HouseAssessResultActivity.class, toResult).setup().get();
        Ui.settle();
        assertEquals("海景花园1栋1801", Ui.text(r, R.id.property));
        assertEquals(3, ((RecyclerView) r.findViewById(R.id.recycler)).getAdapter().getItemCount());
        // the share earned one use, and that use is spent: the result offers membership
        assertEquals("开通会员", Ui.text(r, R.id.reset_assess));
    }

    static void clickCity(HouseLocationActivity loc, String name) {
        ListView list = null;
        for (android.support.v4.app.Fragment f : loc.getSupportFragmentManager().getFragments())
            if (f instanceof android.support.v4.app.DialogFragment)
                list = byType(((android.support.v4.app.DialogFragment) f).getDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        Ui.settle();
    }
}
