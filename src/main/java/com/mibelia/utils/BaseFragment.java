/*
 * Base for framework fragments that keeps one inflated root view across view recreations.
 * onCreateView either reuses baseView or inflates it from getLayoutId, and then it always calls
 * initView. Subclasses also get a Gson instance, ToastUtils, a recycled Toast, a non-cancelable
 * loading dialog, the status bar height and a one-button alert. On detach, the parent's child
 * fragment manager field is cleared by reflection.
 */
package com.mibelia.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;

public abstract  class BaseFragment extends Fragment {
    protected View baseView;
    public CustomProgressDialog loadingDialog;
    public Gson gson;
    public ToastUtils toastUtils;
    private Toast mToast;

    @SuppressLint("NewApi")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        toastUtils = ToastUtils.getInstance();
        gson = new GsonBuilder().create();
        // When the cached view is still inside an old container, every child of that container is
        // removed, so the view can be returned again without already having a parent.
        if (baseView != null) {
            ViewGroup parent = (ViewGroup) baseView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        } else {
            // Inflated with a null root, so the container's layout params are not applied. This
            // happens only on the first call.
            baseView = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null);
        }
        // Runs on every onCreateView, including when baseView is reused, so initView
        // implementations must cope with repeated calls on the same views.
        initView();
        return baseView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // If the private field is not found, the exception is only printed and detach carries
            // on.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    protected abstract void initView();
    protected abstract int getLayoutId();
    public void showToast(String text){
                if(mToast == null) {
                    mToast = Toast.makeText(getActivity(), "1",Toast.LENGTH_SHORT);
        }
        mToast.setText(text);
        mToast.show();
        }

    public void showLodingDialog(String message){
        // A null or empty message falls back to a default loading text.
        if(message == null || message.equals("")){
            message = "加载中...";
        }

        hideLodingDialog();
        loadingDialog = CustomProgressDialog.createDialog(getActivity(), message);
        // Back presses do not close it, so hideLodingDialog must be called to remove it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

    }

    public void hideLodingDialog() {
        if(loadingDialog != null )
        loadingDialog.dismiss();
    }

    protected int topHeight() {
        // The status bar height is looked up only from KitKat on; earlier versions get 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return StatusBarCompat.getStatusBarHeight(getContext());

        } else {
            return 0;
        }
    }
    public void  showDialogToast(Context context, String title, String message) {
        // The button listener does nothing; the AlertDialog closes itself when the button is
        // clicked.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }
}
