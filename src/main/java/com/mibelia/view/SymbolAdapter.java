/*
 * Reuses the parent adapter's TextView cells unchanged; only the constructor passes its arguments
 * through.
 */
package com.mibelia.view;

import android.content.Context;

import java.util.List;

/**
 * 符号和表情键盘的网格，每格一个符号
 */
public class SymbolAdapter extends HorizontalListViewAdapter {

    public SymbolAdapter(Context context, List<String> datas) {
        super(context, datas);
    }
}
