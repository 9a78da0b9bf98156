/*
 * Account-and-password login screen hosted by FragmentContainerActivity, whose UnionCallBack
 * receives the login result. The layout is inflated in onCreateView, and children are looked up by
 * resolved ids in initVariable before initListener attaches handlers. The login button first
 * checks for a fixed debug pair that opens an SDK and device info dialog. Otherwise it validates
 * the input, shows a progress dialog and calls AccountManager.login, passing success or failure to
 * the host's callback. Other links open container screens by number, and setAccount lets the host
 * prefill the account and move focus to the password.
 */
package com.oblalio.ui2.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdk.invoke.InvokeUi;
import com.oblalio.core.common.bean.DeviceInfo;
import com.oblalio.core.common.bean.SdkInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.res.UIManager;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.server.login.LoginResponse;
import com.oblalio.core.utils.LogUtil;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.ui.base.BaseFragment;
import com.oblalio.ui3.activity.FragmentContainerActivity;

public class AccountLoginFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private CheckBox passwordChk;
    private Button loginBtn;
    private LinearLayout llForgetPassword;
    private LinearLayout llAccountRegister;
    private EditText accountEtx;
    private EditText passwordEtx;
    private TextView tvService;
    private ImageView ivService;
    private View view;


    private String account;
    private String password;

    /**
     * Stored in onAttach because the layout and ids are resolved through UIManager with this
     * context.
     */
    private Context mContext;
    private AccountManager mAccountManager;
    /**
     * Belongs to the host activity; this fragment only passes login outcomes to it.
     */
    private UnionCallBack<LoginResponse> mUnionCallBack;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in view because initVariable looks up every child from it.
        view =  inflater.inflate(UIManager.getLayout(mContext,"zw_res2_fragment_account_login"), container, false);
        return view;
    }

    /**
     * Left empty; views are looked up in initVariable instead.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void initVariable() {
        accountEtx = view.findViewById(UIManager.getID(mContext, "zw_res2_etx_account"));
        passwordEtx = view.findViewById(UIManager.getID(mContext, "zw_res2_etx_pwd"));
        loginBtn = view.findViewById(UIManager.getID(mContext, "zw_res2_btn_login"));
        passwordChk = view.findViewById(UIManager.getID(mContext, "zw_res2_chk_password"));
        llForgetPassword = view.findViewById(UIManager.getID(mContext, "zw_res2_ll_forget_pwd"));
        llAccountRegister = view.findViewById(UIManager.getID(mContext, "zw_res2_ll_account_register"));
        ivService = view.findViewById(UIManager.getID(mContext, "zw_res2_iv_service"));
        tvService = view.findViewById(UIManager.getID(mContext, "zw_res2_tv_service"));
        mAccountManager = new AccountManager();
        // The cast requires a FragmentContainerActivity host; any other activity throws
        // ClassCastException here.
        mUnionCallBack = ((FragmentContainerActivity)getActivity()).getUnionCallBack();
    }

    @Override
    protected void initListener() {
        loginBtn.setOnClickListener(this);
        llForgetPassword.setOnClickListener(this);
        llAccountRegister.setOnClickListener(this);
        passwordChk.setOnCheckedChangeListener(this);
        ivService.setOnClickListener(this);
        tvService.setOnClickListener(this);

        accountEtx.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touching the account field makes it focusable again, undoing the lock set by
                // setAccount. Returning false lets the EditText handle the touch as usual.
                accountEtx.setFocusableInTouchMode(true);

                return false;
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggles password visibility to match the checkbox's checked state.
        if (buttonView.getId() == passwordChk.getId()) {
            UiUtil.setPasswordVisibility(isChecked, passwordEtx);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == loginBtn.getId()) {
            // The debug check runs first, so a matching debug pair never reaches the login call.
            if (showApkInfo()) {
                return;
            }
            login();
        } else if (id == llForgetPassword.getId()) {
            // The numbers are passed to the container unchanged: the forgot-password link sends
            // 16, registration sends 10 and 10, and both service views send 13.
            InvokeUi.invokeFragmentCommonContainer(getActivity(), 16);
        } else if (id == llAccountRegister.getId()) {
            InvokeUi.invokeFragmentCommonContainer(getActivity(), 10, 10);
        } else if (id == ivService.getId()) {
            InvokeUi.invokeFragmentCommonContainer(getActivity(), 13);
        } else if (id == tvService.getId()) {
            InvokeUi.invokeFragmentCommonContainer(getActivity(), 13);
        }
    }

    /**
     * 展示apk信息
     */
    private boolean showApkInfo() {
        account = accountEtx.getText().toString();
        password = passwordEtx.getText().toString();
        // Both fields must equal the same fixed value exactly. Returning true makes onClick stop
        // before login.
        if (account.equals("######") && password.equals("######")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The message lists app id, SDK version, app version code, system version and IMEI,
            // one per line.
            builder.setMessage("AppId = " + SdkInfo.getInstance().getAppId() + 
                    "\nSdkVersion = " + SdkInfo.getInstance().getSdkVersion() + 
                    "\napplication_version = " + DeviceInfo.getInstance().getVersionCode() + 
                    "\nSystemVersion = " + DeviceInfo.getInstance().getSystemVersion() + 
                    "\nIMEI = " + DeviceInfo.getInstance().getIMEI());
            builder.setTitle("Debug info");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return true;
        }
        return false;
    }

    /**
     * 登录
     */
    private void login() {
        account = accountEtx.getText().toString();
        password = passwordEtx.getText().toString();
        // When validateInput returns false, no request is sent and no progress dialog is shown.
        if (UiUtil.validateInput(getActivity(), account, password)) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserAccount(account);
            userInfo.setPassword(password);
            UiUtil.showProgressDialog(getActivity());
            // The value 1 and the user's account and password are passed to AccountManager.login.
            // The inner callback only relays the result.
            mAccountManager.login(getActivity(), userInfo, 1, new UnionCallBack<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse response) {
                    // The response is handed unchanged to the host activity's callback.
                    mUnionCallBack.onSuccess(response);
                }

                @Override
                public void onFailure(String msg) {
                    mUnionCallBack.onFailure(msg);
                }
            });
        }
    }


    public void setAccount(String account) {
        this.account = account;
        // Text and focus change only once accountEtx has been found; before that, only the account
        // field is stored.
        if (accountEtx != null) {
            accountEtx.setText(account);

            // Locks the account field against touch focus and moves focus to the password box; the
            // touch listener above unlocks it.
            accountEtx.setFocusableInTouchMode(false);
            passwordEtx.setFocusable(true);
            passwordEtx.setFocusableInTouchMode(true);
            passwordEtx.requestFocus();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the request code, result code and intent; no result is acted on.
        LogUtil.d(requestCode + "-----" + resultCode + "-----" + data);
    }




}
