/*
 * A plain View that adds nothing beyond its Context constructor.
 */
package com.mibelia.view;

import android.content.Context;
import android.view.View;

/**
 * 候选区视图，候选词显示在输入视图顶部的lv_showText中
 */
public class CandidateView extends View {

    public CandidateView(Context context) {
        super(context);
    }
}
