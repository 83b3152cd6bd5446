/*
 * Base for activities. onCreate hides the title bar, registers the activity with ActivityManager
 * and builds a Gson instance, and onDestroy hands the activity to ActivityManager's
 * finishActivity. Subclasses also get a loading dialog, a one-button alert and one recycled Toast.
 */
package com.mibelia.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public abstract  class BaseActivity extends FragmentActivity {
    public Gson gson;
    public CustomProgressDialog customProgressDialog;
    private Toast mToast;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content view is set, so subclasses call super.onCreate before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityManager.getInstance().AddActivity(this);
        gson = new GsonBuilder().create();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().finishActivity(this);
    }


    public void showLodingDialog(String message) {
        // Dismisses any earlier dialog first, so only the newest one stays referenced. The field
        // is never cleared, so hiding twice dismisses the same dialog again.
        hideLodingDialog();
        customProgressDialog = CustomProgressDialog.createDialog(this, message);
        customProgressDialog.show();
    }

    public void hideLodingDialog() {
        if(customProgressDialog != null)
        customProgressDialog.dismiss();
    }


    public void showTextDialog(String message){
        new AlertDialog.Builder(BaseActivity.this).setTitle("提示！").setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();}

    public void showToast(String text) {

        // One Toast is created on first use and then reused, so quick calls replace the shown text
        // instead of queueing. Its initial text is always overwritten by setText before show.
        if(mToast == null) {
            mToast = Toast.makeText(this, "1",Toast.LENGTH_SHORT);
        }
        mToast.setText(text);
        mToast.show();
    }

}
