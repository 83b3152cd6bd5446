/*
 * Takes a mobile number and a captcha, asks the server to send the captcha, then posts both to log
 * in. On success the returned token is saved to preferences and set as the shared request token. A
 * local broadcast then tells listeners to refresh, and the activity finishes with RESULT_OK. Both
 * requests use LoginCallback, which turns every failure, 401 included, into a toast.
 */
package com.mibelia.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mibelia.R;
import com.mibelia.utils.BaseActivity;
import com.mibelia.utils.Constants;
import com.mibelia.utils.HttpManager;
import com.mibelia.utils.OkHttpClientManager;
import com.mibelia.utils.SPUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 手机号+验证码登录，新手机号自动注册
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_login_mobile;
    private EditText et_login_captcha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        et_login_mobile = findViewById(R.id.et_login_mobile);
        et_login_captcha = findViewById(R.id.et_login_captcha);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.bt_login_captcha).setOnClickListener(this);
        findViewById(R.id.bt_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.bt_login_captcha:
                getCaptcha();
                break;
            case R.id.bt_login:
                login();
                break;
        }
    }

    private void getCaptcha() {
        // Trimmed, so a field holding only spaces counts as empty and no request is sent.
        String mobile = et_login_mobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入手机号！");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        // Request flag 1 is handed back to the callback unused, and the success body is ignored;
        // only the toast confirms the send.
        OkHttpClientManager.getInstance().postOKHttpJSONs(HttpManager.POST_VERIFICATION, 1, map, new LoginCallback() {
            @Override
            public void onSuccess(JSONObject data, int reqFlag) {
                showToast("验证码已发送");
            }
        });
    }

    private void login() {
        String mobile = et_login_mobile.getText().toString().trim();
        String captcha = et_login_captcha.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入手机号！");
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            showToast("请输入验证码！");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("captcha", captcha);
        OkHttpClientManager.getInstance().postOKHttpJSONs(HttpManager.POST_LOGIN_REGISTER, 1, map, new LoginCallback() {
            @Override
            public void onSuccess(JSONObject data, int reqFlag) {
                // optString gives an empty string when the answer has no token field, and that
                // empty value is what gets stored and set below.
                String token = data.optString("token");
                SPUtils.put(LoginActivity.this, "token", token);
                // Requests read this static key every time they are sent. Every later call through
                // OkHttpClientManager therefore carries the token header without any further
                // setup.
                Constants.SECRET_KEY = token;
                // Receivers registered on LocalBroadcastManager for this exact action get a data
                // extra of refresh. The broadcast never leaves the app process.
                Intent intent = new Intent("android.intent.action.CART_BROADCAST");
                intent.putExtra("data", "refresh");
                LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(intent);
                // The result is set before finish, so an activity that started this one for a
                // result receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Shared error handling for both requests. A network error arrives as code -1 with an empty
     * message and shows the generic text. A 401 is routed to onFailure and treated like any other
     * failed answer.
     */
    private abstract class LoginCallback implements OkHttpClientManager.HttpCallback {
        @Override
        public void onFailure(int code, String msg) {
            showToast(TextUtils.isEmpty(msg) ? "网络异常！！！" : msg);
        }

        @Override
        public void onRestart(int code, String msg) {
            onFailure(code, msg);
        }
    }
}
