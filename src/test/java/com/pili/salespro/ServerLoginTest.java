/*
 * Logs in through HttpUtil against the in-process Backend under Robolectric: it asks for an SMS
 * code, reads that code from Backend, and logs in with it. It then lists customers with the
 * returned key and again with an unknown key. Every call answers on an OkGo callback, so each step
 * waits with Ui.await until its Reply holds parsed JSON.
 */
package com.pili.salespro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lzy.okgo.callback.StringCallback;
import com.pili.salespro.util.HttpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Call;
import okhttp3.Response;
import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class ServerLoginTest {

    /**
     * Holds the parsed body of one answer; json stays null until onSuccess runs, and that is what
     * the awaits poll.
     */
    static class Reply extends StringCallback {
        JSONObject json;

        @Override
        public void onSuccess(String s, Call call, Response response) {
            try {
                json = new JSONObject(s);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void logsInWithTheSmsCodeThroughHttpUtilAndReadsTheCustomers() throws Exception {
        Reply sent = new Reply();
        HttpUtil.getLoginCode("13800000001", sent);
        Ui.await(() -> sent.json != null);
        // The code is read from the test server, not from an SMS.
        String code = Backend.lastCode("13800000001");
        assertNotNull(code);

        Reply login = new Reply();
        HttpUtil.login(new JSONObject().put("phone", "13800000001").put("code", code).toString(), login);
        Ui.await(() -> login.json != null);
        assertEquals(200, login.json.getInt("code"));
        String k = login.json.getJSONObject("data").getString("k");

        Reply customers = new Reply();
        HttpUtil.getCustomer("", k, customers);
        Ui.await(() -> customers.json != null);
        assertEquals(200, customers.json.getInt("code"));
        assertTrue(customers.json.toString().contains("customer") || customers.json.has("data"));

        Reply refused = new Reply();
        HttpUtil.getCustomer("", "no-such-session", refused);
        Ui.await(() -> refused.json != null);
        // An unknown key is refused in the body's code field, which is why the answer still
        // arrives through onSuccess.
        assertEquals(401, refused.json.getInt("code"));
    }
}
