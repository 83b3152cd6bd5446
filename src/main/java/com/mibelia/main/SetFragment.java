/*
 * Settings tab that shows whether this app's input method is enabled and whether it is the current
 * default. Its rows open the system input method settings, the system input method picker and
 * SettingEncyptionActivity. initView registers a ContentObserver on the enabled-input-methods
 * secure setting, which shows an on or off toast according to checkAction. It also registers a
 * receiver for ACTION_INPUT_METHOD_CHANGED, which redraws the default icon, and onDestroyView
 * unregisters both. setView redraws both icons on creation and each time the tab is shown again.
 */
package com.mibelia.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mibelia.R;
import com.mibelia.utils.BaseFragment;

import java.util.List;

public class SetFragment extends BaseFragment {
    private RelativeLayout rl_start_inputmethod;
    private RelativeLayout rl_switch_inputmethod;
    private SettingValueChangeContentObserver settingValueChangeContentObserver;
    private IntentFilter intentFilter;
    private InputMethodChangeReceiver inputMethodChangeReceiver;
    private RelativeLayout rl_ling1;
    private InputMethodManager imm;
    private ImageView iv_start;
    private ImageView iv_switch;
    /**
     * Reset and recomputed on every setView; it becomes true once any enabled input method belongs
     * to this app's package.
     */
    private boolean isStartInputMethod = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_set;
    }

    @Override
    protected void initView() {
        AppPermission.isGrantExternalRW(getActivity());
        settingValueChangeContentObserver = new SettingValueChangeContentObserver();
        // notifyForDescendants is false, so only changes to this exact setting URI are reported.
        getActivity().getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS), false, settingValueChangeContentObserver);
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_INPUT_METHOD_CHANGED);
        inputMethodChangeReceiver = new InputMethodChangeReceiver();
        getActivity().registerReceiver(inputMethodChangeReceiver, intentFilter);
        checkIsDefault();
        rl_start_inputmethod = baseView.findViewById(R.id.rl_start_inputmethod);
        rl_switch_inputmethod = baseView.findViewById(R.id.rl_switch_inputmethod);
        rl_ling1 = baseView.findViewById(R.id.rl_ling1);
        iv_start = baseView.findViewById(R.id.iv_start);
        iv_switch = baseView.findViewById(R.id.iv_switch);
        rl_start_inputmethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
                startActivity(intent);
            }
        });
        // imm must be set before setView runs at the end of initView and before the switch row is
        // clicked, since both use it.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        rl_switch_inputmethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.showInputMethodPicker();
            }
        });

        rl_ling1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingEncyptionActivity.class);
                startActivity(intent);
            }
        });

        setView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setView();
        }
    }

    private void setView() {
        isStartInputMethod = false;
        // Enabled means switched on in system settings, not selected. Matching is by package name,
        // so any input method in this package counts.
        List<InputMethodInfo> list = imm.getEnabledInputMethodList();
        for (InputMethodInfo info : list) {
            if (info.getPackageName().equals(getActivity().getPackageName()))
                isStartInputMethod = true;
        }
        if (isStartInputMethod)
            iv_start.setImageResource(R.mipmap.icon_choose);
        else
            iv_start.setImageResource(R.mipmap.icon_right);
        // The second icon reflects the default input method rather than the enabled list.
        if (checkIsDefault()) {
            iv_switch.setImageResource(R.mipmap.icon_choose);
        } else {
            iv_switch.setImageResource(R.mipmap.icon_right);
        }
    }

    class SettingValueChangeContentObserver extends ContentObserver {
        public SettingValueChangeContentObserver() {
            // new Handler() binds to the looper of the thread running initView, so onChange runs
            // there and can show toasts.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            boolean isStart = checkAction();
            if (isStart) {
                Toast.makeText(getActivity(), "开启", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "关闭", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean checkAction() {
        boolean isStart = false;
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> list = imm.getEnabledInputMethodList();
            for (int i = 0; i < list.size(); i++) {
                // Here matching uses the full component id in package/.class form, not the package
                // name as in setView; any exception leaves the result false.
                if (list.get(i).getId().equals("com.mibelia/.service.AndroidIME")) {
                    isStart = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isStart;
    }

    class InputMethodChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the default-method icon is refreshed here; the enabled icon waits for the next
            // setView.
            if (action.equals(Intent.ACTION_INPUT_METHOD_CHANGED)) {
                if (checkIsDefault()) {
                    iv_switch.setImageResource(R.mipmap.icon_choose);
                } else {
                    iv_switch.setImageResource(R.mipmap.icon_right);
                }
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getContentResolver().unregisterContentObserver(settingValueChangeContentObserver);
        getActivity().unregisterReceiver(inputMethodChangeReceiver);
    }


    public boolean checkIsDefault() {
        boolean isDefault = false;
        try {
            // DEFAULT_INPUT_METHOD holds the current default input method's id in package/class
            // form. If the setting is null, the equals call throws, the empty catch swallows it
            // and the method returns false.
            String defaultInputName = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            if (defaultInputName.equals("com.mibelia/.service.AndroidIME")) {
                isDefault = true;
            } else {
                isDefault = false;
            }
        } catch (Exception e) {
        }
        return isDefault;
    }
}
