/*
 * These tests send OkHttpClientManager's GET and POST calls to the local AppServer from
 * TestSupport.server() and check which callback fires, and with what code and message. The call
 * helper clears the shared result field, sends the request with request flag 7, and then idles
 * Robolectric's main looper until a callback fills in result or ten seconds pass. A success also
 * stores its JSON in data, and later steps read their values from it. Constants.SECRET_KEY is
 * static, so each test that needs a token sets it.
 */
package com.mibelia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.mibelia.TestSupport;
import com.mibelia.bean.BaseBean;
import com.mibelia.stub.AppServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OkHttpClientManager's answer paths against the in-process stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest {
    private AppServer server;
    private String result;
    private JSONObject data;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    private String call(boolean post, String url, Map<String, String> params) throws InterruptedException {
        // The wait loop below stops as soon as result is non-null, so a value left from an earlier
        // call would end the wait at once.
        result = null;
        OkHttpClientManager.HttpCallback callback = new OkHttpClientManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject json, int reqFlag) {
                // This checks that the manager delivers each callback on the main looper and not
                // on a network thread.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                data = json;
                result = "success " + reqFlag;
            }

            @Override
            public void onFailure(int code, String msg) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                result = "failure " + code + " " + msg;
            }

            @Override
            public void onRestart(int code, String msg) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                result = "restart " + code + " " + msg;
            }
        };
        // The flag 7 is passed through to onSuccess, which is why successful calls give "success
        // 7".
        if (post)
            OkHttpClientManager.getInstance().postOKHttpJSONs(url, 7, params, callback);
        else
            OkHttpClientManager.getInstance().getOkhttp(url, 7, params, callback);
        // Callbacks posted to the main looper only run when the test idles it, so each 10 ms pass
        // sleeps and then drains the queue.
        long deadline = System.currentTimeMillis() + 10000;
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result);
        return result;
    }

    /**
     * The arguments pair up as key, value, so params("mobile", "123") gives {mobile=123}. An odd
     * count throws on the last key.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @Test
    public void successHandsOnData() throws Exception {
        assertEquals("success 7", call(false, HttpManager.GET_CMS_APP_VERSION, params("system", "android")));
        assertEquals(server.appVersion, data.getString("appVersion"));
    }

    @Test
    public void successWithoutDataHandsOnTheAnswer() throws Exception {
        // A login must follow a captcha request, and server.captcha reads the code the server
        // stored, so these calls only work in this order.
        call(true, HttpManager.POST_VERIFICATION, params("mobile", "13900000001"));
        call(true, HttpManager.POST_LOGIN_REGISTER, params("mobile", "13900000001", "captcha", server.captcha("13900000001")));
        Constants.SECRET_KEY = data.getString("token");
        // The 20 coins earned here and the bound Alipay account are both needed before the
        // withdrawal of 20 can succeed.
        call(true, HttpManager.POST_TYPING_RECEIVE, params("amount", "20", "level", "1"));
        call(true, HttpManager.POST_USER_BANK_SET, params("bankType", "ALIPAY", "realName", "A", "username", "a@b"));
        assertEquals("success 7", call(true, HttpManager.POST_USER_DRAW_APPLY, params("amount", "20", "bankType", "ALIPAY")));
        // The withdrawal answer carries a message and no data field, so onSuccess is expected to
        // pass the whole answer, which is read back as a BaseBean.
        assertEquals("提现申请已提交", new Gson().fromJson(data.toString(), BaseBean.class).getMessage());
    }

    @Test
    public void unknownTokenRestarts() throws Exception {
        Constants.SECRET_KEY = "unknown";
        assertEquals("restart 401 请先登录", call(false, HttpManager.GET_USER_WALLET_INDEX, null));
    }

    @Test
    public void otherCodeFails() throws Exception {
        // "123" is not eleven digits, so the server rejects it with 400.
        assertEquals("failure 400 手机号码不正确", call(true, HttpManager.POST_VERIFICATION, params("mobile", "123")));
    }

    @Test
    public void noServerFailsWithMinusOne() throws Exception {
        // Port 0 binds a free port, and closing the socket leaves nothing listening there. The
        // failed connection must give code -1 and an empty message, which leaves the trailing
        // space.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        assertEquals("failure -1 ", call(false, "http://127.0.0.1:" + port + "/cms/app/version", null));
    }
}
