/*
 * The FragmentActivity counterpart of BaseActivity: the same three abstract setup hooks, which
 * this class never calls.
 */
package com.oblalio.ui.base;

import android.support.v4.app.FragmentActivity;

public abstract class BaseFragmentActivity extends FragmentActivity {
    protected abstract void initView();

    protected abstract void initVariable();

    protected abstract void initListener();
}
