/*
 * Collects a name and ID card number, checks them locally, and submits them through
 * AccountManager.identityBind. An integer end status from the Intent, 16 by default, chooses what
 * happens after submitting or going back. The Intent also supplies the user, a RealNameBean whose
 * message and cancel flag shape the screen, and the union user and payment info used as fallbacks
 * and on the payment path. With status 19, a HeartbeatEvent(false) is posted on EventBus at start
 * and a HeartbeatEvent(true) from finish. Back is disabled, and the back icon shows only when
 * cancelling is allowed.
 */
package com.oblalio.ui2.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalio.core.UnionSDK;
import com.oblalio.core.action.LogicAction;
import com.oblalio.core.common.bean.PayInfo;
import com.oblalio.core.common.bean.RealNameBean;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.common.event.HeartbeatEvent;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.res.UIManager;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.core.utils.ValidatorUtil;
import com.oblalio.core.utils.log.JLog;
import com.oblalio.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 实名认证UI
 */
public class RealNameActivity extends BaseActivity implements View.OnClickListener{
    private TextView tvMsg; //信息
    private EditText editName; //姓名
    private EditText editCard; //身份证
    private Button but; //认证按钮
    private ImageView btn_back; //返回按钮
    private UserInfo userInfo;
    private RealNameBean realNameBean;
    /**
     * Branch selector: on back, only 17 runs checkBindTel. After a successful non-bound submit, 18
     * re-runs the payment check and every other value, including 16 and 19, runs checkBindTel. 19
     * also pauses and resumes the heartbeat.
     */
    private int endStatus;

    private UnionUserInfo unionUserInfo;
    private PayInfo payInfo;
    private LinearLayout linearLayout;
    /**
     * Pixel sizes computed in initVariable from dp values, used to decide whether the container
     * must grow to fit the message.
     */
    private int height = 0;
    private int layoutHeight = 0;
    private int layoutWidth = 0;

    private View view;


    /**
     * Set at submit time and read again inside the success callback for the payment path.
     */
    private String id="";

    private AccountManager mAccountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initVariable sets tvMsg's text and may hide btn_back, so the views must be found first.
        initView();
        initVariable();
        initListener();
    }

    @Override
    protected void initView() {
        setContentView(UIManager.getLayout(this, "zw_res2_activity_real_name"));
        View mView = getWindow().getDecorView();
        btn_back=mView.findViewWithTag("zw_res2_back");
        linearLayout = mView.findViewWithTag("zw_res2_real_name_linear");
        tvMsg = mView.findViewWithTag("zw_res2_real_name_msg");
        editName = mView.findViewWithTag("zw_res2_real_name_name");
        editCard = mView.findViewWithTag("zw_res2_real_name_card");
        but = mView.findViewWithTag("zw_res2_btn_real_name_send");
    }

    @Override
    protected void initVariable() {
        Bundle bundle = getIntent().getExtras();
        userInfo = (UserInfo) bundle.getSerializable("user_info");
        realNameBean = (RealNameBean) bundle.getSerializable("real_name_bean");
        endStatus = bundle.getInt("real_name_end", 16);
        unionUserInfo = (UnionUserInfo) bundle.getSerializable("UnionUserInfo");
        payInfo = (PayInfo) bundle.getSerializable("PayInfo");
        // realNameBean must be in the extras, since its message and canCancel flag are read
        // directly.
        tvMsg.setText(realNameBean.getMsg());
        mAccountManager = new AccountManager();

        if (endStatus == 19){
            // Paired with the HeartbeatEvent(true) posted from finish, so the pause is undone on
            // every path that ends through finish.
            EventBus.getDefault().post(new HeartbeatEvent(false));
        }

        height= UiUtil.dp2px(this, 178.5f);
        layoutHeight = UiUtil.dp2px(this, 241f);
        layoutWidth = UiUtil.dp2px(this, 340f);

        //信息文字过长时撑高布局
        tvMsg.post(new Runnable() {
            @Override
            public void run() {
                // For example, with height 357 and layoutHeight 482 pixels, a 150-pixel message
                // gives 507, so the container is set to 507. A 100-pixel message gives 457 and the
                // layout is left alone.
                int sumHeight = RealNameActivity.this.height + tvMsg.getHeight();
                if (sumHeight > layoutHeight){
                    ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
                    layoutParams.height = sumHeight;
                    linearLayout.setLayoutParams(layoutParams);
                }
            }
        });

        if (!realNameBean.isCanCancel()){
            btn_back.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        but.setOnClickListener(this);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status 17 goes on to the phone-binding check when the user backs out; other
                // statuses just close.
                if (endStatus == 17){
                    LogicAction logicAction = new LogicAction();
                    logicAction.setContext(RealNameActivity.this);
                    logicAction.checkBindTel(userInfo, null);
                }
                finish();
            }
        });
    }

    @Override
    public void finish() {
        if (endStatus == 19){
            EventBus.getDefault().post(new HeartbeatEvent(true));
        }
        super.finish();
    }

    /**
     * Empty so the Back key does nothing; the screen closes through the back icon or a finished
     * submit.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View view) {
        if(view.getTag() == view.getTag()){
            String realName = editName.getText().toString();
            String idCard = editCard.getText().toString();
            // Checks run in order and stop at the first failure, so one toast shows: empty name,
            // then empty ID, then ID format via ValidatorUtil.isIDCard.
            if (TextUtils.isEmpty(realName)){
                UiUtil.showShortToast(RealNameActivity.this, "姓名不能为空");
            } else if(TextUtils.isEmpty(idCard)){
                UiUtil.showShortToast(RealNameActivity.this, "身份证不能为空");
            } else if(!ValidatorUtil.isIDCard(idCard)){
                UiUtil.showShortToast(RealNameActivity.this, "身份证格式不正确");
            }else{

                id=userInfo.getUid();
                // A uid that is null or the text "null" in any letter case falls back to the union
                // user id. The token below is treated the same way and also falls back when empty.
                if(id == null || id.toLowerCase().equals("null")){
                    id = unionUserInfo.getUnion_user_id();
                }
                String token = userInfo.getToken();
                if(token==null||token.isEmpty()||token.toLowerCase().equals("null")){
                    token = unionUserInfo.getAccess_token();
                }
                JLog.v("用户id", id);
                // The Boolean given to onSuccess picks between logging out and continuing. Both
                // the chosen id and the token are sent with the name and card number.
                mAccountManager.identityBind(token, realName, idCard, id, new UnionCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean alreadyBound) {
                        // The success toast shows in both branches, including the one that logs
                        // the user out.
                        UiUtil.showShortToastOnUiThread(RealNameActivity.this, "认证成功");
                        if (alreadyBound){//已经绑定
                            // Logs out and closes this screen instead of continuing the real-name
                            // flow.
                            UnionSDK.getInstance().logout(RealNameActivity.this);
                            //需要返回登录页面
                            finish();
                        }else{

                            if(endStatus == 18){ //实名认证成功后支付回到支付页面
                                JLog.e("实名支付",payInfo.toString());
                                LogicAction logicAction = new LogicAction();
                                logicAction.setContext(RealNameActivity.this);
                                // Re-runs the real-name check for payment with the id chosen
                                // above, plus unionUserInfo and payInfo from the extras.
                                logicAction.checkRealName2(id, unionUserInfo, payInfo, null);
                                finish();
                            }else{
                                LogicAction logicAction = new LogicAction();
                                logicAction.setContext(RealNameActivity.this);
                                logicAction.checkBindTel(userInfo, null);
                                finish();
                            }
                            // Status 19 has already taken the checkBindTel branch above. It then
                            // posts another resume event and calls finish again, and the finish
                            // override posts once more.
                            if (endStatus == 19){
                                EventBus.getDefault().post(new HeartbeatEvent(true));
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String s) {
                        // The failure text is shown as a long toast, and the screen stays open for
                        // another attempt.
                        UiUtil.showLongToastOnUiThread(RealNameActivity.this, s);
                    }
                });
            }
        }
    }
}
