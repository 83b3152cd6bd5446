/*
 * Helpers shared by the tests: until drives the main looper while polling a condition, call sends
 * one request through OkHttpClientManager and waits with until for its answer, and login chains
 * two calls to register a fresh mobile and store its token. awaitModel joins any thread running
 * code of an inner class of MyApplication.
 */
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
    /**
     * Counter that makes each mobile from login distinct within one run.
     */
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
        // Idling the main looper runs whatever was posted to it, so results delivered there can
        // change the condition.
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a late success still passes.
        assertTrue("timed out", condition.call());
    }

    /** Waits for MyApplication's loader thread, so that MyApplication.PTW holds the model it loads. */
    public static void awaitModel() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                // Only threads executing such a frame right now are found; one that already ended
                // is skipped, and each join waits at most 20 s.
                if (frame.getClassName().startsWith(MyApplication.class.getName() + "$")) {
                    thread.join(20000);
                }
            }
        }
    }

    /** Calls the stand-in through the app's OkHttpClientManager and returns the answer's data once it succeeds. */
    public static JSONObject call(boolean post, String url, String... keysAndValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        // Arguments come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2)
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        // A one-element array lets the callback set the answer that the lambda below reads.
        final JSONObject[] answer = new JSONObject[1];
        OkHttpClientManager.HttpCallback callback = new OkHttpClientManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data, int reqFlag) {
                answer[0] = data;
            }

            // Failures are ignored, so a failing request ends in the timed-out assertion.
            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onRestart(int code, String msg) {
            }
        };
        if (post)
            OkHttpClientManager.getInstance().postOKHttpJSONs(url, 1, params, callback);
        else
            OkHttpClientManager.getInstance().getOkhttp(url, 1, params, callback);
        until(() -> answer[0] != null);
        return answer[0];
    }

    /** Registers a new mobile on the stand-in and stores its token as LoginActivity does; returns the mobile. */
    public static String login(Context context) throws Exception {
        AppServer server = server();
        // The counter adds 1, 2, and so on, and nanoTime modulo 1000000 times 100 adds up to
        // 99999900 more; for example counter 1 and remainder 5 add 501.
        String mobile = String.valueOf(13800000000L + ++mobiles + System.nanoTime() % 1000000 * 100);
        call(true, HttpManager.POST_VERIFICATION, "mobile", mobile);
        String token = call(true, HttpManager.POST_LOGIN_REGISTER, "mobile", mobile, "captcha", server.captcha(mobile)).getString("token");
        SPUtils.put(context, "token", token);
        Constants.SECRET_KEY = token;
        return mobile;
    }
}
