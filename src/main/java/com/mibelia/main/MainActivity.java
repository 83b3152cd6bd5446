/*
 * Hosts the main tab bar and, once on creation, asks the server for the current app version.
 * onCreate inflates the layout, hands any saved state to the tab bar, adds the four tabs and
 * starts the version request; onSaveInstanceState writes the tab bar's state back into the bundle
 * so the pair carry the tab state across recreation. A successful reply is parsed with gson into
 * an AppVersionBean and compared with the local version name in toAction. On a mismatch,
 * updateApplication shows a non-cancelable dialog whose update button opens the download URL with
 * ACTION_VIEW.
 */
package com.mibelia.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mibelia.R;
import com.mibelia.bean.AppVersionBean;
import com.mibelia.utils.BaseActivity;
import com.mibelia.utils.HttpManager;
import com.mibelia.utils.MyApplication;
import com.mibelia.utils.OkHttpClientManager;
import com.mibelia.view.MainNavigateTabBar;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Main screen hosting four tabs, skins, settings, tasks and my, in a MainNavigateTabBar; it also checks the
 * app version against the server.
 */
public class MainActivity extends BaseActivity {
    private MainNavigateTabBar mNavigateTabBar;
    private SkinFragment skinFragment;
    private SetFragment setFragment;
    private String appName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mNavigateTabBar = findViewById(R.id.mainTabBar);
        // Receives null on a fresh launch and the bundle filled by onSaveInstanceState after
        // recreation; it runs before initView adds the tabs.
        mNavigateTabBar.onRestoreInstanceState(savedInstanceState);
        initView();
        getAPPVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getAPPVersion() {
        HashMap<String, String> map = new HashMap<>();
        map.put("system", "android");
        // Request flag 1 comes back as reqFlag in the callbacks; the only query parameter sent is
        // system=android.
        OkHttpClientManager.getInstance().getOkhttp(HttpManager.GET_CMS_APP_VERSION, 1, map, new OkHttpClientManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data, int reqFlag) {
                AppVersionBean appVersionBean = gson.fromJson(data.toString(), AppVersionBean.class);
                //不同版本操作
                toAction(appVersionBean);
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onRestart(int code, String msg) {
                // When the manager reports onRestart, this screen closes and the login screen
                // opens in its place.
                finish();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }

        });
    }

    protected void initView() {
        skinFragment = new SkinFragment();
        setFragment = new SetFragment();
        // Tabs are added in display order, each with a fragment class, an unselected icon, a
        // selected icon and a label; for the first two the class is read from the instances built
        // just above.
        mNavigateTabBar.addTab(skinFragment.getClass(), new MainNavigateTabBar.TabParam(R.mipmap.icon_skin_dark, R.mipmap.icon_skin_yan, "皮肤"));
        mNavigateTabBar.addTab(setFragment.getClass(), new MainNavigateTabBar.TabParam(R.mipmap.icon_set_dark, R.mipmap.icon_set_yan, "设置"));
        mNavigateTabBar.addTab(TaskFragment.class, new MainNavigateTabBar.TabParam(R.mipmap.icon_task_dark, R.mipmap.icon_task_yan, "任务"));
        mNavigateTabBar.addTab(MyFragment.class, new MainNavigateTabBar.TabParam(R.mipmap.icon_my_dark, R.mipmap.icon_my_yan, "我的"));
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mNavigateTabBar.onSaveInstanceState(outState);
    }

    private void toAction(final AppVersionBean versionInfoBean) {
        String localName = MyApplication.getLocalVersionName(this);
        String versionName = versionInfoBean.getAppVersion();
        appName = "miguo" + System.currentTimeMillis() + ".apk";
        // Exact string comparison: a local 1.0.2 against a server 1.0.3 shows the dialog,
        // identical names show nothing, and any other difference in the text also shows it.
        if (!localName.equals(versionName)) {
            updateApplication(versionInfoBean);
        }
    }

    private void updateApplication(final AppVersionBean versionInfoBean) {
        Dialog dialog = null;
        // isOkUpdate false builds a dialog with both an update and a later button; true builds one
        // with only the update button, so there is no choice to skip. Both are non-cancelable, so
        // back presses and outside taps do not close them.
        if (!versionInfoBean.isOkUpdate()) {
            dialog = new AlertDialog.Builder(this).setTitle("软件更新")
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openBrowserUpdate(versionInfoBean.getAppDownloadUrl());
                        }
                    }).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.setCancelable(false);
        } else {
            dialog = new AlertDialog.Builder(this)
                    .setTitle("软件更新")
                    .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openBrowserUpdate(versionInfoBean.getAppDownloadUrl());
                        }
                    }).create();
            dialog.setCancelable(false);

        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 浏览器下载方式
     *
     * @param url
     */
    private void openBrowserUpdate(String url) {
        // Hands the download URL to whatever app handles ACTION_VIEW for it, and that app performs
        // the download.
        Intent in = new Intent();
        in.setAction(Intent.ACTION_VIEW);
        in.setData(Uri.parse(url));
        startActivity(in);
    }

}
