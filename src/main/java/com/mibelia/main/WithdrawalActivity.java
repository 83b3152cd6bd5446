/*
 * Loads the user's balance and account-binding state from the server, lets the user pick one of
 * five fixed withdrawal amounts and a payout channel from the radio group, and posts a withdrawal
 * request. onResume calls getData every time the screen shows, so data refreshes after the user
 * returns from a binding or login screen. withdrawlBean is shared state: it is null until the
 * first successful fetch, and each handler that reads it checks for null first. refreshClickAmount
 * stores the chosen amount in withdrawlAmount, and the submit branch of onClick reads it.
 */
package com.mibelia.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mibelia.R;
import com.mibelia.bean.BaseBean;
import com.mibelia.bean.WithdrawlBean;
import com.mibelia.utils.BaseActivity;
import com.mibelia.utils.HttpManager;
import com.mibelia.utils.OkHttpClientManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提现
 */
public class WithdrawalActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_withdrawl_text1;//余额
    private TextView tv_withdrawl_text2;//rmb
    private TextView tv_withdrawl_text3;
    private TextView tv_withdrawl_text4;
    private LinearLayout ll_back;
    private LinearLayout ll_withdrawal_1;//提现金额选项1
    private LinearLayout ll_withdrawal_2;//提现金额选项2
    private LinearLayout ll_withdrawal_5;//提现金额选项3
    private LinearLayout ll_withdrawal_10;//提现金额选项4
    private LinearLayout ll_withdrawal_30;//提现金额选项5
    private RadioGroup rg_withdrawl;
    private Button bt_withdrawal;
    /**
     * Kept in a field so getData can call it directly once data arrives; that refreshes the
     * binding text for the button that is already checked, with no check change needed.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener;

    private WithdrawlBean withdrawlBean;//当前提现界面的数据实体
    /**
     * Zero means no amount has been picked, and submit refuses while it is zero. Only
     * refreshClickAmount changes it, and nothing resets it after a request.
     */
    private int withdrawlAmount = 0;//要提现的数额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    private void initView() {
        tv_withdrawl_text1 = findViewById(R.id.tv_withdrawl_text1);
        tv_withdrawl_text2 = findViewById(R.id.tv_withdrawl_text2);
        tv_withdrawl_text3 = findViewById(R.id.tv_withdrawl_text3);
        tv_withdrawl_text4 = findViewById(R.id.tv_withdrawl_text4);

        ll_withdrawal_1 = findViewById(R.id.ll_withdrawal_1);
        ll_withdrawal_2 = findViewById(R.id.ll_withdrawal_2);
        ll_withdrawal_5 = findViewById(R.id.ll_withdrawal_5);
        ll_withdrawal_10 = findViewById(R.id.ll_withdrawal_10);
        ll_withdrawal_30 = findViewById(R.id.ll_withdrawal_30);

        rg_withdrawl = findViewById(R.id.rg_withdrawl);
        bt_withdrawal = findViewById(R.id.bt_withdrawal);

        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        tv_withdrawl_text4.setOnClickListener(this);

        ll_withdrawal_1.setOnClickListener(this);
        ll_withdrawal_2.setOnClickListener(this);
        ll_withdrawal_5.setOnClickListener(this);
        ll_withdrawal_10.setOnClickListener(this);
        ll_withdrawal_30.setOnClickListener(this);
        tv_withdrawl_text4.setOnClickListener(this);


        bt_withdrawal.setOnClickListener(this);

        // The group starts unclickable; getData makes it clickable after the first successful
        // load.
        rg_withdrawl.setClickable(false);
        rg_withdrawl.setOnCheckedChangeListener(onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Before data arrives there is no binding flag to show, so text3 and text4 keep
                // their layout text.
                if(null==withdrawlBean)
                    return;
                // The first button is the Alipay channel and the second is WeChat. text3 gets the
                // binding status and its colour, and text4 gets a bind or modify action. Any other
                // id, such as -1 when nothing is checked, leaves both texts unchanged.
                if(checkedId == R.id.rb_rg_withdrawl1){
                    if(withdrawlBean.isOkAlipay()){
                        tv_withdrawl_text3.setTextColor(getResources().getColor(R.color.tab_text_normal));
                        tv_withdrawl_text3.setText("支付宝账户已绑定");
                        tv_withdrawl_text4.setText("立即修改 〉");
                    }else{
                        tv_withdrawl_text3.setTextColor(getResources().getColor(R.color.task_tips_color));
                        tv_withdrawl_text3.setText("您还没有设置支付宝账户");
                        tv_withdrawl_text4.setText("立即绑定 〉");
                    }
                }else if(checkedId == R.id.rb_rg_withdrawl2){
                    if(withdrawlBean.isOkWechat()){
                        tv_withdrawl_text3.setTextColor(getResources().getColor(R.color.tab_text_normal));
                        tv_withdrawl_text3.setText("微信账户已绑定");
                        tv_withdrawl_text4.setText("立即修改 〉");
                    }else{
                        tv_withdrawl_text3.setTextColor(getResources().getColor(R.color.task_tips_color));
                        tv_withdrawl_text3.setText("您还没有设置微信账户");
                        tv_withdrawl_text4.setText("立即绑定 〉");
                    }
                }
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData() {
        // GET with request flag 1 and no parameters; the response is delivered to the callback
        // below.
        OkHttpClientManager.getInstance().getOkhttp(HttpManager.GET_USER_DRAW_INDEX, 1, null, new OkHttpClientManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject object, int reqFlag) {
                // Gson maps the whole response object onto a new bean, replacing the previous one
                // on each resume.
                withdrawlBean = gson.fromJson(object.toString(),WithdrawlBean.class);
                tv_withdrawl_text1.setText(""+withdrawlBean.getBalance());
                tv_withdrawl_text2.setText("≈ "+withdrawlBean.getBalanceCny() + "元");

                // The status of the checked method.
                onCheckedChangeListener.onCheckedChanged(rg_withdrawl, rg_withdrawl.getCheckedRadioButtonId());
                // Runs only after the bean is set and the binding text is refreshed, so user taps
                // on the group never see a null bean.
                rg_withdrawl.setClickable(true);

            }

            @Override
            public void onFailure(int reqFlag, String errMsg) {
                showToast(errMsg);
            }

            @Override
            public void onRestart(int reqFlag, String errMsg) {
                // Opens login without finishing this screen, so the user returns here afterward
                // and onResume fetches again.
                startActivity(new Intent(WithdrawalActivity.this, LoginActivity.class));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_withdrawal_1:
            case R.id.ll_withdrawal_2:
            case R.id.ll_withdrawal_5:
            case R.id.ll_withdrawal_10:
            case R.id.ll_withdrawal_30:
                refreshClickAmount(v.getId());
                break;
            case R.id.tv_withdrawl_text4:
                if(null == withdrawlBean){
                    showToast("请登录后进行绑定操作！");
                    return;
                }
                // Any checked state other than the Alipay button, including no selection, opens
                // the WeChat binding screen. The current binding flag for that channel travels
                // under the key "isBindind".
                Intent intent = new Intent();
                boolean hasBind = true;
                if(rg_withdrawl.getCheckedRadioButtonId() == R.id.rb_rg_withdrawl1){
                    intent.setClass(this,SetWithdrawalAccountAlipayActivity.class);
                    hasBind = withdrawlBean.isOkAlipay();
                }else {
                    intent.setClass(this,SetWithdrawalAccountWeChatActivity.class);
                    hasBind = withdrawlBean.isOkWechat();
                }
                intent.putExtra("isBindind",hasBind);
                startActivity(intent);
                break;
            case R.id.bt_withdrawal:
                if(null == withdrawlBean){
                    showToast("请登录后进行提现操作！");
                    return;
                }
                // The two channel checks run before the amount check. For example, with Alipay
                // checked and unbound and no amount picked, the user sees the Alipay binding
                // message rather than the amount message.
                String bankType = null;
                if(rg_withdrawl.getCheckedRadioButtonId() == R.id.rb_rg_withdrawl1){
                    bankType = "ALIPAY";
                    if(!withdrawlBean.isOkAlipay()){
                        showToast("请绑定支付宝账户后再进行提现操作！");
                        return;
                    }
                }
                if(rg_withdrawl.getCheckedRadioButtonId() == R.id.rb_rg_withdrawl2){
                    bankType = "WECHAT";
                    if(!withdrawlBean.isOkWechat()){
                        showToast("请绑定微信账户后再进行提现操作！");
                        return;
                    }
                }
                if(withdrawlAmount == 0){
                    showToast("请选择提现金额！");
                    return;
                }
                withdrawlApply(bankType,withdrawlAmount);
                break;
        }
    }

    /**
     * Each tap sends one request. The button stays disabled while one is pending.
     */
    private void withdrawlApply(String bankType, int amount) {
        // The amount goes as a decimal string, e.g. 50000 becomes "50000"; bankType is "ALIPAY" or
        // "WECHAT" from the channel check.
        Map<String, String> params = new HashMap<>();
        params.put("amount", "" + amount);
        params.put("bankType", bankType);
        // Cleared before the request is queued; each of the three callbacks sets it back first,
        // whatever the outcome.
        bt_withdrawal.setEnabled(false);
        OkHttpClientManager.getInstance().postOKHttpJSONs(HttpManager.POST_USER_DRAW_APPLY, 1, params, new OkHttpClientManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject object, int reqFlag) {
                bt_withdrawal.setEnabled(true);
                // Only the message field of the response is read and shown as a toast; no balance
                // refresh follows here.
                BaseBean baseBean = gson.fromJson(object.toString(),BaseBean.class);
                showToast(baseBean.getMessage()+"");
            }

            @Override
            public void onFailure(int reqFlag, String errMsg) {
                bt_withdrawal.setEnabled(true);
                // A null or empty error text is replaced with a fixed network-error message so the
                // toast is never blank.
                errMsg = TextUtils.isEmpty(errMsg) ? "网络异常！！！" : errMsg;
                showToast(errMsg);
            }

            @Override
            public void onRestart(int reqFlag, String errMsg) {
                bt_withdrawal.setEnabled(true);
                // The session needs renewal, so the login screen opens; the button is already
                // enabled again for the user's return.
                startActivity(new Intent(WithdrawalActivity.this, LoginActivity.class));
            }
        });
    }

    /**
     * 刷新点击后的提现金额
     *
     * @param clickId 被点击的金额选项的id
     */
    private void refreshClickAmount(int clickId) {
        // All five options are first reset to the unselected background, so at most one stays
        // highlighted after the switch below.
        ll_withdrawal_1.setBackgroundResource(R.mipmap.icon_withdrawal_way_f);
        ll_withdrawal_2.setBackgroundResource(R.mipmap.icon_withdrawal_way_f);
        ll_withdrawal_5.setBackgroundResource(R.mipmap.icon_withdrawal_way_f);
        ll_withdrawal_10.setBackgroundResource(R.mipmap.icon_withdrawal_way_f);
        ll_withdrawal_30.setBackgroundResource(R.mipmap.icon_withdrawal_way_f);

        // The mapping is ll_withdrawal_1 to 10000, _2 to 20000, _5 to 50000, _10 to 100000 and _30
        // to 300000, i.e. the id suffix times 10000. An id outside these five leaves every option
        // unhighlighted and the previous amount unchanged.
        switch (clickId) {
            case R.id.ll_withdrawal_1:
                withdrawlAmount = 10000;
                ll_withdrawal_1.setBackgroundResource(R.mipmap.icon_withdrawal_way_t);
                break;
            case R.id.ll_withdrawal_2:
                withdrawlAmount = 20000;
                ll_withdrawal_2.setBackgroundResource(R.mipmap.icon_withdrawal_way_t);
                break;
            case R.id.ll_withdrawal_5:
                withdrawlAmount = 50000;
                ll_withdrawal_5.setBackgroundResource(R.mipmap.icon_withdrawal_way_t);
                break;
            case R.id.ll_withdrawal_10:
                withdrawlAmount = 100000;
                ll_withdrawal_10.setBackgroundResource(R.mipmap.icon_withdrawal_way_t);
                break;
            case R.id.ll_withdrawal_30:
                withdrawlAmount = 300000;
                ll_withdrawal_30.setBackgroundResource(R.mipmap.icon_withdrawal_way_t);
                break;
        }
    }

}
