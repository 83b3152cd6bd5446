/*
 * Feeds a list of bill entries to an Android list view, one inflated row per entry with three text
 * fields: title, time, and type joined to amount. Rows are recycled through a ViewHolder kept in
 * each row view's tag. The whole list can be swapped through the overloaded notifyDataSetChanged,
 * which then asks the view to redraw.
 */
package com.mibelia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibelia.R;
import com.mibelia.bean.MyWalletBean;

import java.util.List;

public class MyWalletAdapter extends BaseAdapter {
    private List<MyWalletBean.BillsBean> datas;
    private Context context;

    public MyWalletAdapter(List<MyWalletBean.BillsBean> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null datas throws here; an empty list simply shows no rows.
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
        ViewHolder holder;
        // Only a fresh row is inflated and searched with findViewById; a recycled convertView
        // already carries its holder in its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_my_wallet, null);
            holder = new ViewHolder();
            holder.tv_item_text1 = convertView.findViewById(R.id.tv_item_text1);
            holder.tv_item_text2 = convertView.findViewById(R.id.tv_item_text2);
            holder.tv_item_text3 = convertView.findViewById(R.id.tv_item_text3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_item_text1.setText(datas.get(position).getTitle());
        holder.tv_item_text2.setText(datas.get(position).getTime());
        // Plain string concatenation, so whatever getType returns sits directly before the amount
        // text, with no separator.
        holder.tv_item_text3.setText(datas.get(position).getType() + datas.get(position).getAmount());
        return convertView;
    }

    public void notifyDataSetChanged(List<MyWalletBean.BillsBean> datas) {
        // Keeps the passed reference rather than a copy, so later changes to that list appear on
        // the next redraw.
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    public class ViewHolder {
        TextView tv_item_text1;
        TextView tv_item_text2;
        TextView tv_item_text3;
    }
}
