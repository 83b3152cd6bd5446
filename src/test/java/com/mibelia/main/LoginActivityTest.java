/*
 * Tests LoginActivity against the server shared through TestSupport, each with its own mobile
 * number. A local receiver records the data of the broadcast the screen sends, so success can be
 * checked by token, request key, broadcast and result code, and failures by toast and by nothing
 * being stored.
 */
package com.mibelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.mibelia.R;
import com.mibelia.TestSupport;
import com.mibelia.stub.AppServer;
import com.mibelia.utils.Constants;
import com.mibelia.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private AppServer server;
    private LoginActivity activity;
    private String broadcast;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Registered before any click, so a broadcast sent on login is not missed.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps the last data extra; it stays null until a matching broadcast arrives.
                broadcast = intent.getStringExtra("data");
            }
        }, new IntentFilter("android.intent.action.CART_BROADCAST"));
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void codeFromTheServerLogsIn() throws Exception {
        type(R.id.et_login_mobile, "13700000001");
        activity.findViewById(R.id.bt_login_captcha).performClick();
        // The code is read from the server once it has issued one for this mobile.
        TestSupport.until(() -> server.captcha("13700000001") != null);
        type(R.id.et_login_captcha, server.captcha("13700000001"));
        activity.findViewById(R.id.bt_login).performClick();
        // Login counts as done once the activity finishes; the checks below run after that.
        TestSupport.until(() -> activity.isFinishing());
        String token = (String) SPUtils.get(activity, "token", "");
        assertTrue(token.length() > 0);
        assertEquals(token, Constants.SECRET_KEY);
        assertEquals("refresh", broadcast);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        type(R.id.et_login_mobile, "13700000002");
        // A code the server never issued for this mobile.
        type(R.id.et_login_captcha, "000000");
        activity.findViewById(R.id.bt_login).performClick();
        TestSupport.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        // With the mobile empty, the code request is refused at once with a toast.
        activity.findViewById(R.id.bt_login_captcha).performClick();
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        type(R.id.et_login_mobile, "13700000003");
        activity.findViewById(R.id.bt_login).performClick();
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        // Waiting and idling gives any request sent by mistake time to reach the server, so the
        // checks below would catch an issued code or a stored token.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(server.captcha("13700000003"));
        assertEquals("", SPUtils.get(activity, "token", ""));
    }
}
