/*
 * Builds a vertical layout with a weighted fragment container above a row of tabs, and switches
 * fragments when a tab is picked. addTab stores the fragment class and icons, adds a clickable tab
 * and selects it at once if its index equals restoreIndex, so onRestoreInstanceState must run
 * before the tabs are added to take effect. select adds the chosen fragment under its class name
 * as tag the first time, later only shows it, and in the same transaction hides the others and
 * swaps the tab icons.
 */
package com.mibelia.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页底部导航：上方是放Fragment的容器，下方一排标签；切换时隐藏其它Fragment，显示选中的
 */
public class MainNavigateTabBar extends LinearLayout {
    private static final String KEY_SELECTED = "MainNavigateTabBar.selected";
    private FrameLayout container;
    private LinearLayout tabRow;
    private List<Class<? extends Fragment>> fragmentClasses = new ArrayList<>();
    private List<TabParam> tabParams = new ArrayList<>();
    /**
     * Index of the last selected tab, -1 until one is selected; this is what onSaveInstanceState
     * stores.
     */
    private int selected = -1;
    private int restoreIndex = 0;

    public MainNavigateTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        container = new FrameLayout(context);
        // A fixed id is needed because the transaction adds fragments by the container's id.
        container.setId(android.R.id.tabcontent);
        // Height 0 with weight 1 gives the container all the height the tab row leaves.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        tabRow = new LinearLayout(context);
        tabRow.setBackgroundColor(0xFFF5F5F5);
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addTab(Class<? extends Fragment> fragmentClass, TabParam tabParam) {
        // The index is taken before adding, so the first tab is 0 and each click listener keeps
        // its own index.
        final int index = fragmentClasses.size();
        fragmentClasses.add(fragmentClass);
        tabParams.add(tabParam);
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(0, 8, 0, 8);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(tabParam.icon);
        TextView title = new TextView(getContext());
        title.setText(tabParam.title);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(getResources().getColor(R.color.tab_text_normal));
        tab.addView(icon);
        tab.addView(title);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
            }
        });
        tabRow.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (index == restoreIndex) {
            select(index);
        }
    }

    private void select(int index) {
        // The context must be an Activity, or this cast throws.
        FragmentManager manager = ((Activity) getContext()).getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < fragmentClasses.size(); i++) {
            // The class name serves as tag, so a fragment added earlier is found and shown again
            // rather than created anew.
            Fragment fragment = manager.findFragmentByTag(fragmentClasses.get(i).getName());
            if (i == index) {
                if (fragment == null) {
                    fragment = Fragment.instantiate(getContext(), fragmentClasses.get(i).getName());
                    transaction.add(container.getId(), fragment, fragmentClasses.get(i).getName());
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            LinearLayout tab = (LinearLayout) tabRow.getChildAt(i);
            ((ImageView) tab.getChildAt(0)).setImageResource(i == index ? tabParams.get(i).selectedIcon : tabParams.get(i).icon);
        }
        // commit only schedules the transaction; the fragments change once the main thread runs
        // it.
        transaction.commit();
        selected = index;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_SELECTED, selected);
    }

    /**
     * 恢复上次选中的标签；bundle为空时选中第一个
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreIndex = savedInstanceState.getInt(KEY_SELECTED, 0);
        }
    }

    /**
     * Icon resource ids for the normal and selected states plus the title text of one tab.
     */
    public static class TabParam {
        public int icon;
        public int selectedIcon;
        public String title;

        public TabParam(int icon, int selectedIcon, String title) {
            this.icon = icon;
            this.selectedIcon = selectedIcon;
            this.title = title;
        }
    }
}
