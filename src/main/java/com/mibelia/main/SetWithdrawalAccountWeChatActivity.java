/*
 * Binds a WeChat account for withdrawals through the same two endpoints as the Alipay screen,
 * sending bankType "WECHAT". When the isBindind extra is true, onCreate prefills the name and
 * number from the WeChat fields of the account-details response. The submit button validates both
 * fields, then posts them. Success closes the screen with a toast, a failure shows the server
 * message or a fallback, and a session restart opens login.
 */
package com.mibelia.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelia.R;
import com.mibelia.bean.AccountDetailsBean;
import com.mibelia.utils.BaseActivity;
import com.mibelia.utils.HttpManager;
import com.mibelia.utils.OkHttpClientManager;

import java.util.HashMap;

import org.json.JSONObject;

public class SetWithdrawalAccountWeChatActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_back;
    private EditText et_wechat_name;
    private EditText et_wechat_number;
    private Button bt_submmit_wechat_account;
    private TextView tv_set_wechat_account_text;
    /**
     * Read from the "isBindind" Intent extra with false as default; only true triggers the prefill
     * request.
     */
    private boolean isBindind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_withdrawal_account_wechat);
        Intent intent = getIntent();
        isBindind = intent.getBooleanExtra("isBindind",false);
        initView();
        if (isBindind) {
            getData();
        }
    }

    private void initView() {
        this.ll_back = findViewById(R.id.ll_back);
        // Views are looked up by the Alipay ids, so activity_set_withdrawal_account_wechat must
        // declare all four of them; a missing id yields null and the setOnClickListener calls
        // below would throw.
        this.et_wechat_name = findViewById(R.id.et_alipay_name);
        this.et_wechat_number = findViewById(R.id.et_alipay_number);
        this.bt_submmit_wechat_account = findViewById(R.id.bt_submmit_alipay_account);
        this.tv_set_wechat_account_text = findViewById(R.id.tv_set_alipay_account_text);

        this.ll_back.setOnClickListener(this);
        this.bt_submmit_wechat_account.setOnClickListener(this);

        // The font tag is rendered by Html.fromHtml, coloring only the parenthetical warning
        // #FD5F55.
        String str = "请确保微信已经实名认证，并填写微信实名认证的真实姓名<font color='#FD5F55'>(不要填写微信昵称)</font>";
        tv_set_wechat_account_text.setText(Html.fromHtml(str));
    }

    private void getData() {
        OkHttpClientManager.getInstance().getOkhttp(HttpManager.GET_USER_BANK_DETAIL,
                1, null, new OkHttpClientManager.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject json, int reqFlag) {
                        AccountDetailsBean bean = gson.fromJson(json.toString(), AccountDetailsBean.class);
                        // Reads the WeChat getters of the shared AccountDetailsBean; a null value
                        // is shown as the text "null" because of the string concatenation.
                        et_wechat_name.setText(bean.getWechatRealName()+"");
                        et_wechat_number.setText(bean.getWechatUsername()+"");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A null or empty server message falls back to a fixed network-error text.
                        msg = TextUtils.isEmpty(msg) ? "网络异常！！！" : msg;
                        showToast(msg);
                    }

                    @Override
                    public void onRestart(int code, String msg) {
                        // This activity stays open under the login screen.
                        startActivity(new Intent(SetWithdrawalAccountWeChatActivity.this, LoginActivity.class));
                    }
                });
    }

    private void setData() {
        String wechatName = et_wechat_name.getText().toString().trim();
        String wechatNumber = et_wechat_number.getText().toString().trim();
        // Only the first empty field is reported; the request is sent only when both are non-empty
        // after trimming.
        if (TextUtils.isEmpty(wechatName)) {
            showToast("请输入真是姓名！");
            return;
        }
        if (TextUtils.isEmpty(wechatNumber)) {
            showToast("请输入微信账号！");
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        // The key set matches the Alipay screen; only this bankType value differs.
        hashMap.put("bankType", "WECHAT");
        hashMap.put("realName", wechatName);
        hashMap.put("username", wechatNumber);
        OkHttpClientManager.getInstance().postOKHttpJSONs(HttpManager.POST_USER_BANK_SET, 1,
                hashMap, new OkHttpClientManager.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject json, int reqFlag) {
                        showToast("微信账号绑定成功！");
                        // Finishing only here keeps the entered values after a failed request.
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        msg = TextUtils.isEmpty(msg) ? "网络异常！！！" : msg;
                        showToast(msg);
                    }

                    @Override
                    public void onRestart(int code, String msg) {
                        startActivity(new Intent(SetWithdrawalAccountWeChatActivity.this, LoginActivity.class));
                    }
                });


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                this.finish();
                break;
            // Matches the Alipay button id, because that is the id the submit button was looked up
            // by in initView.
            case R.id.bt_submmit_alipay_account:
                setData();
                break;
        }
    }
}
