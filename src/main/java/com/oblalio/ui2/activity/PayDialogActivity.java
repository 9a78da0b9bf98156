/*
 * Shows a dialog about the user's real-name status before payment, using user, payment and flag
 * values taken from the launching Intent's extras. onCreate first finds the views by tag, then
 * builds a RealNameBean from the extras and adjusts the two buttons, then attaches click handling.
 * The right button opens real-name verification unless the user may already pay and is verified.
 * The left button stores a preference flag and starts payment. Either button closes the dialog,
 * and the Back key does nothing.
 */
package com.oblalio.ui2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sdk.invoke.InvokeUi;
import com.oblalio.core.action.LogicAction;
import com.oblalio.core.common.bean.PayInfo;
import com.oblalio.core.common.bean.RealNameBean;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.db.UserDao;
import com.oblalio.core.res.UIManager;
import com.oblalio.core.utils.PreferenceUtil;
import com.oblalio.core.utils.log.JLog;
import com.oblalio.ui.base.BaseActivity;

public class PayDialogActivity extends BaseActivity implements View.OnClickListener{

    private TextView msgTv;
    private Button payBut; //支付按钮
    private Button realNameBut; //实名认证按钮

    private RealNameBean realNameBean;
    private PayInfo payInfo;
    private UnionUserInfo unionUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initVariable writes into msgTv and the buttons, so initView must find
        // them first.
        initView();
        initVariable();
        initListener();
    }

    @Override
    protected void initView() {
        setContentView(UIManager.getLayout(this, "zw_res3_dialog_pay_real_name"));
        View mView = getWindow().getDecorView();
        // Views are found by tag, not by id, and onClick tells the two buttons apart by these same
        // tags.
        payBut = mView.findViewWithTag("zw_res3_dialog_pay_real_name_left_but");
        realNameBut = mView.findViewWithTag("zw_res3_dialog_pay_real_name_right_but");
        msgTv = mView.findViewWithTag("zw_res3_dialog_pay_real_name_msg");
    }

    @Override
    protected void initVariable() {
        // getExtras returns null when the Intent carries no extras, so this dialog must be started
        // with a bundle.
        Bundle bundle = getIntent().getExtras();
        unionUserInfo = (UnionUserInfo) bundle.getSerializable("UnionUserInfo");
        payInfo = (PayInfo) bundle.getSerializable("PayInfo");
        realNameBean = new RealNameBean();
        // Missing flags default to false and the message to empty, so a bare bundle shows a blank
        // message with both buttons visible.
        realNameBean.setMsg(bundle.getString("real_name_MSG", ""));
        realNameBean.setCanCancel(bundle.getBoolean("real_name_cancel",false));
        realNameBean.setCanPay(bundle.getBoolean("real_name_pay",false));
        realNameBean.setRealName(bundle.getBoolean("is_real_name",false));
        JLog.init(true);
        JLog.v(realNameBean.getMsg());
        JLog.v("支付弹窗", msgTv == null );
        if (realNameBean != null){
            msgTv.setText(realNameBean.getMsg());
            //可以取消时隐藏支付按钮
            if(realNameBean.isCanCancel()){
                payBut.setVisibility(View.GONE);
            }
            //可支付且已实名
            if(realNameBean.isCanPay() && realNameBean.isRealName()){
                // With both flags true, this button only closes the dialog, because onClick then
                // skips the verification call.
                realNameBut.setText("取消支付");
            }
        }
    }

    @Override
    protected void initListener() {
        payBut.setOnClickListener(this);
        realNameBut.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Compares tag objects by reference against each button's tag.
        if(view.getTag() == realNameBut.getTag()){
            if (!(realNameBean.isCanPay() && realNameBean.isRealName())){
                InvokeUi invokeUi= new InvokeUi();
                // Takes element 0 of UserDao's time-ordered list, so at least one stored user must
                // exist here.
                invokeUi.invokeRealName(this, realNameBean, 18, UserDao.getInstance(this).findAllByTimeOrder().get(0), unionUserInfo, payInfo);
            }
            finish();
        }else if(view.getTag() == payBut.getTag()){
            // Sets show_pay_cancel to true in preferences before handing payment to pay2.
            PreferenceUtil.putBoolean(this, "show_pay_cancel", true);
            LogicAction logicAction = new LogicAction();
            logicAction.pay2(this, unionUserInfo, payInfo);
            finish();
        }

    }

    /**
     * Empty so that Back cannot dismiss the dialog; only the two buttons close it.
     */
    @Override
    public void onBackPressed() {
    }
}
