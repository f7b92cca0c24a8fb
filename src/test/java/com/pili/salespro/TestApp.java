/*
 * Starts one Backend per JVM, kept in a static field so later application starts reuse it. Each
 * start points the app's URLs at it before AppContext.onCreate runs, which is why super.onCreate
 * comes last.
 */
package com.pili.salespro;

import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.util.ReflectionHelpers;

import server.Backend;

/**
 * The app's own AppContext, with the replacement server started on a free loopback port first and
 * the app pointed at it (the settings HttpUtil and SocketUtil read), as robolectric.properties says.
 */
public class TestApp extends AppContext {
    static Backend backend;

    @Override
    public void onCreate() {
        if (backend == null) {
            try {
                // Port 0 lets the backend take free ports.
                backend = Backend.start(0, 0);
            } catch (Exception e) {
                // A failed start stops the application from being created, so every test fails
                // early.
                throw new IllegalStateException(e);
            }
        }
        // every start, as another sandbox in this JVM (another graphics mode) sets its own server
        System.setProperty("salespro.http_url", backend.baseUrl());
        System.setProperty("salespro.chat_url", backend.chatUrl());
        // a fresh in-app broadcast registry each start, as for broadcasts sent through the system:
        // screens of earlier tests are never destroyed, so their receivers would answer as well
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        super.onCreate();
    }
}
