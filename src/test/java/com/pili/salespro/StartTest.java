/*
 * Checks the other way off the splash screen: tapping the countdown circle opens HomeActivity at
 * once, with no idling for the timer. The home built from that intent must then load without
 * error.
 */
package com.pili.salespro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pili.salespro.activity.HomeActivity;
import com.pili.salespro.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashTapOpensHome() {
        ActivityController<LauncherActivity> c = Robolectric.buildActivity(LauncherActivity.class).setup();
        c.get().findViewById(R.id.time_cicle).performClick();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(HomeActivity.class, next).setup();
        // Lets home's first requests answer, so a failure in their callbacks fails this test.
        Ui.settle();
    }
}
