/*
 * Supplies the strings of a list as centered TextViews, with the position used as the item id.
 */
package com.mibelia.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 每一项是一个显示文字的TextView
 */
public class HorizontalListViewAdapter extends BaseAdapter {
    private Context context;
    private List<String> datas;

    public HorizontalListViewAdapter(Context context, List<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so its current size is reported on each call.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A passed-in view is reused and only its text is replaced; the styling runs only for
        // newly made views.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            // Padding is in pixels, while setTextSize with a plain number is in scaled pixels.
            textView.setPadding(24, 12, 24, 12);
            textView.setTextSize(20);
            textView.setTextColor(Color.parseColor("#212121"));
        }
        textView.setText(datas.get(position));
        return textView;
    }
}
