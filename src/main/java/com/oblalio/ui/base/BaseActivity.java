/*
 * Declares the three setup hooks that subclasses must implement; this class itself never calls
 * them.
 */
package com.oblalio.ui.base;

import android.app.Activity;

public abstract class BaseActivity extends Activity {
    protected abstract void initView();

    protected abstract void initVariable();

    protected abstract void initListener();
}
