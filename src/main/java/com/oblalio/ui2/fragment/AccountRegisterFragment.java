/*
 * Collects an account and password and registers them. On success it puts RESULT_OK with the
 * account into the activity's result before done() toasts and finishes, so the launching screen
 * can read the account. The phone-register and protocol links open container pages 11 and 12
 * instead.
 */
package com.oblalio.ui2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblalio.core.res.UIManager;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.ui.base.BaseFragment;
import com.sdk.invoke.InvokeUi;

/**
 * Page 10: registers an account and hands it back to the login page.
 */
public class AccountRegisterFragment extends BaseFragment {
    private EditText accountEtx;
    private EditText passwordEtx;
    private Button registerBtn;
    private TextView phoneRegisterTv;
    private TextView protocolTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(UIManager.getLayout(getActivity(), "zw_res2_fragment_account_register"), container, false);
    }

    @Override
    protected void initView() {
        accountEtx = find("zw_res2_etx_account");
        passwordEtx = find("zw_res2_etx_pwd");
        registerBtn = find("zw_res2_btn_submit");
        phoneRegisterTv = find("zw_res2_tv_phone_register");
        protocolTv = find("zw_res2_tv_protocol");
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void initListener() {
        // All three views share this fragment's onClick, which tells them apart by identity.
        registerBtn.setOnClickListener(this);
        phoneRegisterTv.setOnClickListener(this);
        protocolTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == phoneRegisterTv) {
            InvokeUi.invokeFragmentCommonContainer(getActivity(), 11);
        } else if (v == protocolTv) {
            InvokeUi.invokeFragmentCommonContainer(getActivity(), 12);
        } else {
            // Reached only by the register button, the one other view wired to this listener.
            final String account = accountEtx.getText().toString();
            String password = passwordEtx.getText().toString();
            // validateInput toasts the first problem and sends nothing: account "abcde" with
            // password "secret1" gets the short-account toast.
            if (UiUtil.validateInput(getActivity(), account, password)) {
                new AccountManager().register(account, password, onUi(() -> {
                    // The result must be set before done() finishes the activity, or the caller
                    // receives none.
                    getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("account", account));
                    done("注册成功");
                }));
            }
        }
    }
}
