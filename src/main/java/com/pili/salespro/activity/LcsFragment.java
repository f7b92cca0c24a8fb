/*
 * Stores the inflated view and the context before calling main, so main can look up views through
 * view.
 */
package com.pili.salespro.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the home tabs: inflates getLayoutId() into view and runs main(); HomeActivity calls
 * initData() to reload a tab.
 */
public abstract class LcsFragment extends Fragment {

    protected View view;
    protected Context mContext;

    protected abstract int getLayoutId();

    protected abstract void main();

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(getLayoutId(), container, false);
        mContext = getContext();
        main();
        return view;
    }
}
