/*
 * Shows the agreement layout and nothing else; it holds no views or listeners, so the three setup
 * hooks that BaseFragment runs after view creation do nothing.
 */
package com.oblalio.ui2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblalio.core.res.UIManager;
import com.oblalio.ui.base.BaseFragment;

/**
 * Page 12: the user agreement.
 */
public class ProtocolFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(UIManager.getLayout(getActivity(), "zw_res2_fragment_protocol"), container, false);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void initListener() {
    }
}
