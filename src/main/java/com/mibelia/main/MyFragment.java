/*
 * Shows the account summary tab: mobile number, coin balance, its estimated yuan value, today's
 * coins and a typing count kept on the device. getData fills these fields. It runs from initView,
 * each time the tab is shown again, and on a local broadcast whose data extra is "refresh". With
 * no saved token it first shows zero placeholders and makes the number row open the login screen.
 * The wallet and withdrawal rows open their screens, and the return row asks for confirmation
 * before logging out.
 */
package com.mibelia.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelia.R;
import com.mibelia.bean.UserCenterIndexBean;
import com.mibelia.utils.BaseFragment;
import com.mibelia.utils.Constants;
import com.mibelia.utils.DateTimeUtil;
import com.mibelia.utils.HttpManager;
import com.mibelia.utils.OkHttpClientManager;
import com.mibelia.utils.SPUtils;

import org.json.JSONObject;

public class MyFragment extends BaseFragment {


    private LinearLayout ll_my_my_wallet;
    private LinearLayout ll_my_withdrawal;
    private LinearLayout ll_return;
    private TextView tv_phone_number;
    private TextView tv_gold_coins_count;
    private TextView tv_count_cny;
    private TextView tv_gold_coins_today;
    private TextView tv_typing_count;
    /**
     * Local receiver that calls getData; null until onActivityCreated runs.
     */
    private BroadcastReceiver receiver;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initView() {

        tv_phone_number = baseView.findViewById(R.id.tv_phone_number);
        tv_gold_coins_count = baseView.findViewById(R.id.tv_gold_coins_count);
        tv_count_cny = baseView.findViewById(R.id.tv_count_cny);
        tv_gold_coins_today = baseView.findViewById(R.id.tv_gold_coins_today);
        tv_typing_count = baseView.findViewById(R.id.tv_typing_count);
        ll_my_my_wallet = baseView.findViewById(R.id.ll_my_my_wallet);
        ll_my_withdrawal = baseView.findViewById(R.id.ll_my_withdrawal);
        ll_return = baseView.findViewById(R.id.ll_return);

        // Starts non-clickable; getData turns it on only when no token is saved, so the login
        // shortcut works only while logged out.
        tv_phone_number.setClickable(false);

        ll_my_my_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyWalletActivity.class));
            }
        });

        ll_my_withdrawal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WithdrawalActivity.class));
            }
        });

        ll_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read from shared preferences with an empty default; empty or
                // missing means logged out, so a toast is shown instead of the logout dialog.
                String token = (String) SPUtils.get(getActivity(), "token", "");
                if (!TextUtils.isEmpty(token)) {
                    showDialog_Message();
                } else {
                    showToast("当前未登录账号");
                }
            }
        });

        tv_phone_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
            }
        });

        getData();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getData();
        }
    }

    public void getData() {
        String token = (String) SPUtils.get(getActivity(), "token", "");
        // With no token, every field is reset to logged-out placeholders before the request, so
        // numbers from an earlier account are not left on screen.
        if (TextUtils.isEmpty(token)) {
            tv_phone_number.setText("点击登录");
            tv_gold_coins_count.setText("0");
            tv_count_cny.setText("约0元");
            tv_gold_coins_today.setText("0");
            tv_typing_count.setText("0");
            tv_phone_number.setClickable(true);
        } else
            tv_phone_number.setClickable(false);


        // The request runs whether or not a token exists; on success its values overwrite the
        // placeholders set above.
        OkHttpClientManager.getInstance().getOkhttp(HttpManager.GET_USER_CENTER_INDEX, 1, null, new OkHttpClientManager.HttpCallback() {

            @Override
            public void onSuccess(JSONObject data, int reqFlag) {
                // An answer that comes after the tab was left finds no activity, and is dropped.
                if (getActivity() == null) return;

                UserCenterIndexBean userCenterIndexBean = gson.fromJson(data.toString(), UserCenterIndexBean.class);
                // Numbers become text through + "", so each getter's value is shown as it is; the
                // yuan line wraps its value as 约…元.
                tv_phone_number.setText(userCenterIndexBean.getMobile());
                tv_gold_coins_count.setText(userCenterIndexBean.getBalance() + "");
                tv_count_cny.setText("约" + userCenterIndexBean.getBalanceCny() + "元");
                tv_gold_coins_today.setText(userCenterIndexBean.getTodayBalance() + "");

                // The typing count does not come from the server. It is read from preferences
                // under the key that DateTimeUtil.getCurrentTime returns, with 0 when nothing is
                // stored under that key.
                int count = (int) SPUtils.get(getContext(), DateTimeUtil.getCurrentTime(), 0);
                tv_typing_count.setText(count + "");
            }

            @Override
            public void onFailure(int code, String msg) {
                if (getActivity() == null) return;
                // An empty message from the manager is replaced by a generic network-error text.
                if (TextUtils.isEmpty(msg)) {
                    msg = "网络异常！！！";
                }
                showToast(msg);
            }

            @Override
            public void onRestart(int code, String msg) {
                if (getActivity() == null) return;
                // Login is opened through the activity, and the activity hosting this fragment
                // stays beneath it.
                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
    }

    public void showDialog_Message() {
        final Dialog dialog = new Dialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_status, null);
        TextView tv_dialog_ok = view.findViewById(R.id.tv_dialog_ok);
        TextView tv_dialog_cancel = view.findViewById(R.id.tv_dialog_cancel);

        tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Logging out removes the saved token and blanks the shared Constants.SECRET_KEY
                // before the login screen opens, so the next getData finds no token.
                SPUtils.remove(getActivity(), "token");
                Constants.SECRET_KEY = "";
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
        // 获取屏幕宽度
        Display display = getActivity().getWindowManager()
                .getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = dialog.getWindow()
                .getAttributes();
        // 设置布局的宽度是屏幕宽度的0.8
        lp.width = (int) (display.getWidth() * 0.8);
        // The width is 80% of the display width cut to an int; for example, 1080 px gives 864.
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only intents whose data extra is exactly "refresh" trigger a reload; a missing
                // extra is null and fails the equals call without throwing.
                if ("refresh".equals(intent.getStringExtra("data"))) {
                    getData();
                }
            }
        };
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        // LocalBroadcastManager delivers only broadcasts sent through it within this process,
        // despite the system-style action name.
        filter.addAction("android.intent.action.CART_BROADCAST");
        manager.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onActivityCreated registers the receiver each time the view is made, so it goes with the
        // view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

}
