/*
 * Sends the trimmed feedback text and an optional contact string through AccountManager. Empty
 * text is refused with a toast before any request is made, and success toasts and closes the page.
 */
package com.oblalio.ui2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.oblalio.core.res.UIManager;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.ui.base.BaseFragment;

/**
 * Page 13: sends the player's feedback to customer service.
 */
public class FeedBackFragment extends BaseFragment {
    private EditText contentEtx;
    private EditText contactEtx;
    private Button submitBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(UIManager.getLayout(getActivity(), "zw_res2_fragment_feedback"), container, false);
    }

    @Override
    protected void initView() {
        contentEtx = find("zw_res2_etx_content");
        contactEtx = find("zw_res2_etx_contact");
        submitBtn = find("zw_res2_btn_submit");
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void initListener() {
        // Only the submit button uses this listener, so onClick never checks which view was
        // clicked.
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so text made only of spaces counts as empty; the contact is sent as typed, even
        // when empty.
        String content = contentEtx.getText().toString().trim();
        if (content.isEmpty()) {
            UiUtil.showShortToast(getActivity(), "反馈内容不能为空");
            return;
        }
        new AccountManager().feedback(content, contactEtx.getText().toString(), onUi(() -> done("反馈已提交")));
    }
}
