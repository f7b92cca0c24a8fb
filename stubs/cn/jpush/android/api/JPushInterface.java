package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush (cn.jpush.android.api.JPushInterface), written from this app's callers:
 * there is no push service here, so init registers nothing and no push ever arrives.
 */
public class JPushInterface {

    /**
     * Does nothing here, unlike JPush, whose init starts its push service.
     */
    public static void init(Context context) {
    }
}
