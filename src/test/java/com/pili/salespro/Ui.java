/*
 * Helpers that link the server's answers, which other threads post to the main looper, with
 * Robolectric's paused looper. await idles it until a condition holds or 15 s pass; settle idles
 * it until no OkGo call runs and the looper is idle. loginAs writes the preferences LoginActivity
 * stores, and the upload helper drives a form's submit twice through an OkGo interceptor.
 */
package com.pili.salespro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.pili.uiarch.utils.SharedPrefrenceUtil;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import server.Backend;

/** What the tests share: waiting for the server's answers on the main looper, and a logged-in user. */
public final class Ui {
    private Ui() {
    }

    /** Runs the main looper until the condition holds (answers from the server arrive there). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles before each check so callbacks already posted run; the 20 ms sleep leaves the
            // server's threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // A condition that becomes true on the last pass still passes, since it is checked
            // before the deadline.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets pending requests finish and their callbacks run (up to 10 s). */
    public static void settle() {
        long start = System.currentTimeMillis();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            long t = System.currentTimeMillis() - start;
            boolean quiet = OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle();
            // Needs at least 100 ms of quiet so a request a callback posts has time to start;
            // quiet at 40 ms loops again, and after 10 s it returns without failing.
            if ((quiet && t > 100) || t > 10000) {
                return;
            }
        }
    }

    /** Stores a session of the user with this phone the way LoginActivity does. */
    public static JSONObject loginAs(Context context, String phone) throws Exception {
        JSONObject data = Backend.login(phone);
        // k is the token field in the backend's login answer.
        SharedPrefrenceUtil.putString(context, "user_token", data.getString("k"));
        SharedPrefrenceUtil.putString(context, "user_id", String.valueOf(data.get("id")));
        return data;
    }

    /**
     * Submits a filled application form while picture uploads fail, which must say so and close the
     * spinner; then submits again with uploads back, which must send the form and close it.
     */
    public static void submitWithUploadsDownThenAgain(Activity form) {
        AtomicBoolean down = new AtomicBoolean(true);
        OkGo.getInstance().addInterceptor(chain -> {
            // Only picture uploads fail, and only while down is set; the interceptor stays on the
            // shared OkGo client afterwards.
            if (chain.request().url().encodedPath().endsWith("/file/upload/assess") && down.get()) throw new IOException("down");
            return chain.proceed(chain.request());
        });
        form.findViewById(R.id.btn_submission).performClick();
        await(() -> "服务器未响应".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        // Lets the failed first submit finish entirely before uploads come back.
        settle();
        down.set(false);
        form.findViewById(R.id.btn_submission).performClick();
        await(form::isFinishing);
    }

    public static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
