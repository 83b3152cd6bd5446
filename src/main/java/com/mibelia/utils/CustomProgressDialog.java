/*
 * Loading dialog built by createDialog, which applies the LoadDialog style, sets the loading
 * layout, centres the window and writes the message into the layout's message TextView. Callers
 * show and dismiss the returned dialog themselves.
 */
package com.mibelia.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.mibelia.R;

public class CustomProgressDialog extends Dialog {
    private Context context = null;
    private static CustomProgressDialog customProgressDialog = null;

    public CustomProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public static CustomProgressDialog createDialog(Context context, String message) {
        // A local, not the static field, so that no dialog and its activity outlive their use.
        CustomProgressDialog customProgressDialog = new CustomProgressDialog(context, R.style.LoadDialog);
        // The content view must be set before setMessage, because setMessage looks up its TextView
        // inside it.
        customProgressDialog.setContentView(R.layout.dialog_loading_layout);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        //显示提示文字
        customProgressDialog.setMessage(message);
        return customProgressDialog;
    }



    public CustomProgressDialog setMessage(String message) {
        TextView tvMsg = findViewById(R.id.message);
        // If the layout has no message view, the text is silently dropped and the dialog is still
        // returned for chaining.
        if (tvMsg != null ) {
            tvMsg.setText(message);
        }
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
