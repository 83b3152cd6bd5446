/*
 * Lets the user bind an Alipay account for withdrawals by entering a real name and an account
 * number, then posting both to the bank-set endpoint. onCreate reads the isBindind extra and binds
 * the views. Only when that flag is true does it fetch the saved account details to prefill both
 * fields. The submit button runs setData, which checks both fields before posting. A successful
 * post shows a toast and closes the screen, while a session-restart callback opens the login
 * screen.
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

public class SetWithdrawalAccountAlipayActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_back;
    private EditText et_alipay_name;
    private EditText et_alipay_number;
    private Button bt_submmit_alipay_account;
    private TextView tv_set_alipay_account_text;
    /**
     * Set once from the launching Intent's "isBindind" extra, defaulting to false; true means the
     * form is prefilled from the server.
     */
    private boolean isBindind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_withdrawal_account_alipay);
        Intent intent = getIntent();
        isBindind = intent.getBooleanExtra("isBindind",false);
        initView();
        // initView must run first, because getData's callback writes into the EditText fields that
        // initView binds.
        if (isBindind) {
            getData();
        }
    }

    private void initView() {
        this.ll_back = findViewById(R.id.ll_back);
        this.et_alipay_name = findViewById(R.id.et_alipay_name);
        this.et_alipay_number = findViewById(R.id.et_alipay_number);
        this.bt_submmit_alipay_account = findViewById(R.id.bt_submmit_alipay_account);
        this.tv_set_alipay_account_text = findViewById(R.id.tv_set_alipay_account_text);

        this.ll_back.setOnClickListener(this);
        this.bt_submmit_alipay_account.setOnClickListener(this);

        // Html.fromHtml renders the font tag, so the parenthetical part appears in #FD5F55 while
        // the rest keeps the TextView's own color.
        String str = "请确保支付宝已经实名认证，并填写支付宝实名认证的真实姓名<font color='#FD5F55'>(不要填写支付宝昵称)</font>";
        tv_set_alipay_account_text.setText(Html.fromHtml(str));
    }

    private void getData() {
        OkHttpClientManager.getInstance().getOkhttp(HttpManager.GET_USER_BANK_DETAIL,
                1, null, new OkHttpClientManager.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject json, int reqFlag) {
                        AccountDetailsBean bean = gson.fromJson(json.toString(), AccountDetailsBean.class);
                        // Appending "" turns a null getter result into the text "null" instead of
                        // throwing.
                        et_alipay_name.setText(bean.getAlipayRealName()+"");
                        et_alipay_number.setText(bean.getAlipayUsername()+"");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A null or empty message is replaced by a fixed network-error text, so
                        // the toast is never blank.
                        msg = TextUtils.isEmpty(msg) ? "网络异常！！！" : msg;
                        showToast(msg);
                    }

                    @Override
                    public void onRestart(int code, String msg) {
                        // Opens the login screen on top; this activity is not finished, so it is
                        // still underneath when the user returns.
                        startActivity(new Intent(SetWithdrawalAccountAlipayActivity.this, LoginActivity.class));
                    }
                });
    }

    private void setData() {
        String alipayName = et_alipay_name.getText().toString().trim();
        String alipayNumber = et_alipay_number.getText().toString().trim();
        // The name is checked before the number, so when both are empty only the name prompt
        // appears and nothing is posted.
        if (TextUtils.isEmpty(alipayName)) {
            showToast("请输入真是姓名！");
            return;
        }
        if (TextUtils.isEmpty(alipayNumber)) {
            showToast("请输入支付宝账号！");
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        // bankType tells the server which kind of account realName and username belong to; the
        // WeChat screen posts the same keys with "WECHAT".
        hashMap.put("bankType", "ALIPAY");
        hashMap.put("realName", alipayName);
        hashMap.put("username", alipayNumber);
        OkHttpClientManager.getInstance().postOKHttpJSONs(HttpManager.POST_USER_BANK_SET, 1,
                hashMap, new OkHttpClientManager.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject json, int reqFlag) {
                        showToast("支付宝账号绑定成功！");
                        // The screen closes only on success, so after a failed post the typed
                        // values stay on screen for another try.
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        msg = TextUtils.isEmpty(msg) ? "网络异常！！！" : msg;
                        showToast(msg);
                    }

                    @Override
                    public void onRestart(int code, String msg) {
                        startActivity(new Intent(SetWithdrawalAccountAlipayActivity.this, LoginActivity.class));
                    }
                });


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                this.finish();
                break;
            // Any other view id falls through the switch and does nothing.
            case R.id.bt_submmit_alipay_account:
                setData();
                break;
        }
    }
}
