/*
 * Drives the app from the splash screen to home under Robolectric with native graphics, so the
 * saved PNGs hold real pixels. It checks along the way that the countdown hands over to
 * HomeActivity.
 */
package com.pili.salespro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pili.salespro.activity.HomeActivity;
import com.pili.salespro.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start (README): Robolectric is the Android host here. TestApp starts the replacement server
 * on 127.0.0.1 and points the app at it; this launches LauncherActivity, lets its countdown open
 * HomeActivity, and saves each screen it passes to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        save(launcher, "1-launcher");
        // Advances the paused main looper's clock 3.5 s so the launcher's countdown fires and
        // starts the next screen; without it getNextStartedActivity gives null and the next line
        // fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the started intent, so home is built by hand from it, and
        // Ui.settle lets its first server answers arrive before the screenshot.
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        Ui.settle();
        save(home, "2-home");
    }

    static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Uses the decor's laid-out size; createBitmap throws if either side is zero, so save must
        // follow setup().
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (OutputStream os = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen saved: target/screens/" + name + ".png");
    }
}
