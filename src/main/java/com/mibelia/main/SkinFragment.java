/*
 * Gives BaseFragment the fragment_skin layout to show; initView is empty, so no views are bound.
 */
package com.mibelia.main;

import com.mibelia.R;
import com.mibelia.utils.BaseFragment;

public class SkinFragment extends BaseFragment {

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_skin;
    }
}
