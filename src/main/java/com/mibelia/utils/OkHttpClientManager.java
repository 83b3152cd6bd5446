/*
 * Both request methods build a request, and enqueue adds the token header from
 * Constants.SECRET_KEY before handing the call to one shared OkHttpClient. Results come back
 * through deliver, which posts to the main thread and routes on the answer's code field.
 */
package com.mibelia.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Asynchronous calls to the app's server. Answers {code, message, data} come back on the main
 * thread: 200 to onSuccess, 401 to onRestart, other codes to onFailure, no answer to onFailure(-1, "").
 */
public class OkHttpClientManager {
    private static OkHttpClientManager instance;
    /**
     * One client serves every call, so its connection pool and threads are shared.
     */
    private OkHttpClient client = new OkHttpClient();

    /**
     * synchronized, so two threads arriving first cannot each create an instance.
     */
    public static synchronized OkHttpClientManager getInstance() {
        if (instance == null)
            instance = new OkHttpClientManager();
        return instance;
    }

    public void getOkhttp(String url, int reqFlag, Map<String, String> params, HttpCallback callback) {
        // HttpUrl.parse returns null for a malformed URL, and newBuilder then throws
        // NullPointerException on the calling thread.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet())
                builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(builder.build()), reqFlag, callback);
    }

    public void postOKHttpJSONs(String url, int reqFlag, Map<String, String> params, HttpCallback callback) {
        // The map becomes one flat JSON object of string values, for example mobile and captcha as
        // two string fields.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(params).toString());
        enqueue(new Request.Builder().url(url).post(body), reqFlag, callback);
    }

    private void enqueue(Request.Builder builder, final int reqFlag, final HttpCallback callback) {
        // Read each time a request is sent, so a token set at login applies to the next call and
        // an empty key sends no header.
        if (!TextUtils.isEmpty(Constants.SECRET_KEY))
            builder.header("token", Constants.SECRET_KEY);
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures such as no connection or a timeout end up as onFailure(-1,
                // ""), the same as a body that is not JSON.
                deliver(null, reqFlag, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject answer = null;
                try {
                    // string() reads the whole body once. An empty or non-JSON body throws here
                    // and leaves answer null.
                    answer = new JSONObject(response.body().string());
                } catch (Exception e) {
                    // not JSON: reported like no answer
                } finally {
                    // Closing in finally releases the connection even when parsing fails.
                    response.close();
                }
                deliver(answer, reqFlag, callback);
            }
        });
    }

    private void deliver(final JSONObject answer, final int reqFlag, final HttpCallback callback) {
        // OkHttp runs these callbacks on its own threads. Posting to the main looper lets
        // HttpCallback code touch views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    callback.onFailure(-1, "");
                    return;
                }
                // A missing or non-numeric code reads as -1, so that answer goes to onFailure.
                int code = answer.optInt("code", -1);
                // optString returns an empty string for a missing message, so callbacks never
                // receive null here.
                String msg = answer.optString("message");
                if (code == 200) {
                    JSONObject data = answer.optJSONObject("data");
                    // When data is absent or not an object, the whole answer is passed instead, so
                    // onSuccess never gets null.
                    callback.onSuccess(data != null ? data : answer, reqFlag);
                } else if (code == 401) {
                    callback.onRestart(code, msg);
                } else {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    /**
     * All three methods run on the main thread. reqFlag is the value the request was made with, so
     * one callback can tell its requests apart.
     */
    public interface HttpCallback {
        void onSuccess(JSONObject data, int reqFlag);

        void onFailure(int code, String msg);

        void onRestart(int code, String msg);
    }
}
