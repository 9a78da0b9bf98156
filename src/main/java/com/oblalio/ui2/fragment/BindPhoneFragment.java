/*
 * Reuses the phone-code form. Success posts HeartbeatEvent(true) on EventBus before the page
 * closes, and the checkbox stores the reminder choice on every toggle.
 */
package com.oblalio.ui2.fragment;

import android.view.View;

import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.common.event.HeartbeatEvent;
import com.oblalio.core.utils.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Page 14: binds a phone to the "user_info" of the container, or stops the reminder.
 */
public class BindPhoneFragment extends PhoneRegisterFragment {
    @Override
    protected void initVariable() {
        // There is no super call, so the remind checkbox that the parent hides stays visible; only
        // the password field is hidden.
        passwordEtx.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        // Keeps the parent's code and submit listeners.
        super.initListener();
        remindChk.setOnCheckedChangeListener((b, checked) -> PreferenceUtil.putBoolean(getActivity(), "is_remind_bind_phone", checked));
    }

    @Override
    protected void submit(String phone, String code, String password) {
        UserInfo userInfo = (UserInfo) getActivity().getIntent().getSerializableExtra("user_info");
        mAccountManager.bindPhone(userInfo, phone, code, onUi(() -> {
            EventBus.getDefault().post(new HeartbeatEvent(true));
            done("绑定成功");
        }));
    }
}
