package com.mibelia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mibelia.stub.AppServer;
import com.mibelia.utils.Constants;
import com.mibelia.utils.HttpManager;
import com.mibelia.utils.MyApplication;
import com.mibelia.utils.OkHttpClientManager;
import com.mibelia.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/** Shared by the tests: the stand-in server, waiting on the main looper, and a logged-in user. */
public class TestSupport {
    private static int mobiles = 0;

    /** The shared stand-in (api.url points at it); starts logged out. */
    public static AppServer server() throws Exception {
        AppServer server = AppServer.shared();
        Constants.SECRET_KEY = "";
        return server;
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    /** Waits for MyApplication's loader thread, so that MyApplication.PTW holds the model it loads. */
    public static void awaitModel() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(MyApplication.class.getName() + "$")) {
                    thread.join(20000);
                }
            }
        }
    }

    /** Registers a new mobile on the stand-in and stores its token as LoginActivity does; returns the mobile. */
    public static String login(Context context) throws Exception {
        final AppServer server = server();
        final String mobile = String.valueOf(13800000000L + ++mobiles + System.nanoTime() % 1000000 * 100);
        final Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        final JSONObject[] answer = new JSONObject[1];
        OkHttpClientManager.HttpCallback callback = new OkHttpClientManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data, int reqFlag) {
                answer[0] = data;
            }

            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onRestart(int code, String msg) {
            }
        };
        OkHttpClientManager.getInstance().postOKHttpJSONs(HttpManager.POST_VERIFICATION, 1, params, callback);
        until(() -> answer[0] != null);
        answer[0] = null;
        params.put("captcha", server.captcha(mobile));
        OkHttpClientManager.getInstance().postOKHttpJSONs(HttpManager.POST_LOGIN_REGISTER, 1, params, callback);
        until(() -> answer[0] != null);
        SPUtils.put(context, "token", answer[0].getString("token"));
        Constants.SECRET_KEY = answer[0].getString("token");
        return mobile;
    }
}
