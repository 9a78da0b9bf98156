package com.oblalio.ui2.fragment;

import com.oblalio.core.utils.UiUtil;

/**
 * Page 16: sets a new password for the account of a phone, with an SMS code.
 */
public class ForgetPwdFragment extends PhoneRegisterFragment {
    @Override
    protected void initVariable() {
        // super hides the remind checkbox.
        super.initVariable();
        passwordEtx.setHint("请输入新密码");
    }

    @Override
    protected void submit(String phone, String code, String password) {
        // The phone has already passed the 11 digit check, so only an empty or short password is
        // toasted here.
        if (UiUtil.validateInput(getActivity(), phone, password)) {
            mAccountManager.resetPassword(phone, code, password, onUi(() -> done("密码已重置")));
        }
    }
}
