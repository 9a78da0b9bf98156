/*
 * Hosts login in the shared container and owns its result. loginResult closes the progress dialog,
 * then on the UI thread stores the user, reports success to the game, starts the real-name check
 * and finishes. A saved account from the launching intent, or one returned by a registration page,
 * is written into the AccountLoginFragment in the main frame.
 */
package com.oblalio.ui3.activity;

import android.content.Intent;
import android.os.Bundle;

import com.oblalio.core.UnionSDK;
import com.oblalio.core.action.LogicAction;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.server.login.LoginResponse;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.ui2.fragment.AccountLoginFragment;

/**
 * The login screen: the common container on type 15, prefilled with the saved account.
 */
public class FragmentContainerActivity extends FragmentCommonContainerActivity {

    /** The login result: the game gets the user, the real-name check starts and this closes. */
    private final UnionCallBack<LoginResponse> loginResult = new UnionCallBack<LoginResponse>() {
        @Override
        public void onSuccess(final LoginResponse response) {
            // Both branches move their work to the UI thread, so the request may report from any
            // thread; the dialog is closed first in either case.
            UiUtil.hideProgressDialogOnUiThread(FragmentContainerActivity.this);
            runOnUiThread(() -> {
                // The user center holds the new user before the game's callback runs.
                UnionSDK.getInstance().getUserCenterAdapter().setUserInfo(response.getUserInfo());
                UnionSDK.getInstance().getLoginCallBack().onSuccess(response);
                LogicAction action = new LogicAction();
                action.setContext(FragmentContainerActivity.this);
                // Started with this activity as its context just before finish() closes it.
                action.checkRealName(response.getUserInfo(), null);
                finish();
            });
        }

        @Override
        public void onFailure(String msg) {
            UiUtil.hideProgressDialogOnUiThread(FragmentContainerActivity.this);
            // A failure keeps the screen open and toasts the message.
            UiUtil.showShortToastOnUiThread(FragmentContainerActivity.this, msg);
        }
    };

    public UnionCallBack<LoginResponse> getUnionCallBack() {
        return loginResult;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragment's views exist once the activity has started.
        UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("user_info");
        if (userInfo != null && userInfo.getUserAccount() != null) setAccount(userInfo.getUserAccount());
    }

    /** A registration page returns the new account. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) setAccount(data.getStringExtra("account"));
    }

    private void setAccount(String account) {
        // The main frame's id is the hash of its name; the lookup is null until a fragment is
        // there, and the cast requires an AccountLoginFragment.
        AccountLoginFragment fragment = (AccountLoginFragment) getFragmentManager().findFragmentById("zw_container_layout_main_frame".hashCode());
        if (fragment != null) fragment.setAccount(account);
    }
}
