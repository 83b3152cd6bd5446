/*
 * Wallet screen showing the current, today's and total balance above a list of bills. initView
 * binds the views and gives MyWalletAdapter an empty list. getData then runs on every onResume, so
 * the figures load when the screen first opens and again each time it returns to the front,
 * including after the withdrawal screen it can launch. The parsed bills are passed to the adapter
 * through its notifyDataSetChanged overload.
 */
package com.mibelia.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelia.R;
import com.mibelia.adapter.MyWalletAdapter;
import com.mibelia.bean.MyWalletBean;
import com.mibelia.utils.BaseActivity;
import com.mibelia.utils.HttpManager;
import com.mibelia.utils.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_back;
    private TextView tv_my_wallet_text1;
    private TextView tv_my_wallet_text3;
    private TextView tv_my_wallet_text4;
    private ImageView tv_my_wallet_image;
    private ListView lv_my_wallet;
    /**
     * Empty list handed to the adapter at creation; getData never adds to it directly.
     */
    private List<MyWalletBean.BillsBean> datas;
    private MyWalletAdapter myWalletAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initView();
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        tv_my_wallet_text1 = findViewById(R.id.tv_my_wallet_text1);
        tv_my_wallet_text3 = findViewById(R.id.tv_my_wallet_text3);
        tv_my_wallet_text4 = findViewById(R.id.tv_my_wallet_text4);
        tv_my_wallet_image = findViewById(R.id.tv_my_wallet_image);
        lv_my_wallet = findViewById(R.id.lv_my_wallet);
        ll_back.setOnClickListener(this);
        tv_my_wallet_image.setOnClickListener(this);
        datas = new ArrayList<>();
        myWalletAdapter = new MyWalletAdapter(datas, this);
        lv_my_wallet.setAdapter(myWalletAdapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate reloads the balances and bills whenever the screen
        // comes back to the front.
        getData();
    }

    @Override
    public void onClick(View v) {
        // Both clickable views share this listener and are told apart by view id; any other id
        // falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_my_wallet_image:
                startActivity(new Intent(this, WithdrawalActivity.class));
                break;
        }
    }

    private void getData() {
        OkHttpClientManager.getInstance().getOkhttp(HttpManager.GET_USER_WALLET_INDEX, 1, null, new OkHttpClientManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data, int reqFlag) {
                MyWalletBean myWalletBean = gson.fromJson(data.toString(), MyWalletBean.class);
                tv_my_wallet_text1.setText(myWalletBean.getBalance() + "");
                tv_my_wallet_text3.setText(myWalletBean.getTodayBalance() + "");
                tv_my_wallet_text4.setText(myWalletBean.getTotalBalance() + "");
                // Bills go to the adapter's own notifyDataSetChanged overload, which takes the new
                // list, rather than through datas.
                myWalletAdapter.notifyDataSetChanged(myWalletBean.getBills());
            }

            @Override
            public void onFailure(int code, String msg) {
                // An empty error message becomes a generic network-error toast.
                if (TextUtils.isEmpty(msg)) {
                    msg = "网络异常！！！";
                }
                showToast(msg);
            }

            @Override
            public void onRestart(int code, String msg) {
                // Unlike MainActivity, this screen stays open beneath the login screen it starts.
                startActivity(new Intent(MyWalletActivity.this, LoginActivity.class));
            }
        });
    }

}
