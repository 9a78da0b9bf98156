/*
 * Runs one phone form that is shared with the find-password and bind-phone pages. The code button
 * and the submit button both go through onClick, which checks the phone first, then either asks
 * for an SMS code or, when a code is present, calls submit. Subclasses reuse the protected fields
 * and the single AccountManager, and override submit or the setup hooks.
 */
package com.oblalio.ui2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.oblalio.core.res.UIManager;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.ui.base.BaseFragment;

/**
 * Page 11: registers the phone number as an account with an SMS code. The find-password and
 * bind-phone pages use the same form and override submit.
 */
public class PhoneRegisterFragment extends BaseFragment {
    protected EditText passwordEtx;
    protected CheckBox remindChk;
    protected AccountManager mAccountManager = new AccountManager();
    private EditText phoneEtx;
    private EditText codeEtx;
    private Button codeBtn;
    private Button submitBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(UIManager.getLayout(getActivity(), "zw_res2_fragment_phone_code"), container, false);
    }

    @Override
    protected void initView() {
        phoneEtx = find("zw_res2_etx_phone");
        codeEtx = find("zw_res2_etx_code");
        passwordEtx = find("zw_res2_etx_pwd");
        remindChk = find("zw_res2_chk_remind");
        codeBtn = find("zw_res2_btn_code");
        submitBtn = find("zw_res2_btn_submit");
    }

    @Override
    protected void initVariable() {
        // Hidden on this page; BindPhoneFragment skips this super call and so shows the checkbox.
        remindChk.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        codeBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEtx.getText().toString();
        String code = codeEtx.getText().toString();
        // A 1 then ten more digits, 11 in all: "1" followed by ten digits passes, while a
        // ten-digit number or one starting with 2 fails.
        if (!phone.matches("1\\d{10}")) {
            UiUtil.showShortToast(getActivity(), "请输入正确的手机号");
        } else if (v == codeBtn) {
            mAccountManager.sendCode(phone, onUi(() -> UiUtil.showShortToast(getActivity(), "验证码已发送")));
        } else if (code.isEmpty()) {
            UiUtil.showShortToast(getActivity(), "验证码不能为空");
        } else {
            submit(phone, code, passwordEtx.getText().toString());
        }
    }

    protected void submit(String phone, String code, String password) {
        // The phone stands in as the account, and at 11 characters it always passes the account
        // checks, so only an empty or short password can fail.
        if (UiUtil.validateInput(getActivity(), phone, password)) {
            mAccountManager.phoneRegister(phone, code, password, onUi(() -> done("注册成功")));
        }
    }
}
