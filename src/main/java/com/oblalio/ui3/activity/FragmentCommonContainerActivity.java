/*
 * Hosts one account-related screen in a single activity, choosing which fragment to show from the
 * integer "type" intent extra. onCreate runs initView, which finds the views by tag, then
 * initVariable, which sets the title and swaps the fragment into the frame, then initListener,
 * which wires the back button. Type 15 (login) hides the title bar, may load a background image,
 * and ignores the back key. Type 14 (bind phone) posts a HeartbeatEvent whenever the screen is
 * closed by the back button or back key.
 */
package com.oblalio.ui3.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.oblalio.core.action.LogicAction;
import com.oblalio.core.common.bean.SdkInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.common.event.HeartbeatEvent;
import com.oblalio.core.res.UIManager;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.core.utils.log.JLog;
import com.oblalio.core.weight.ResizableImageView;
import com.oblalio.ui.base.BaseFragmentActivity;
import com.oblalio.ui2.fragment.AccountLoginFragment;
import com.oblalio.ui2.fragment.AccountRegisterFragment;
import com.oblalio.ui2.fragment.BindPhoneFragment;
import com.oblalio.ui2.fragment.FeedBackFragment;
import com.oblalio.ui2.fragment.ForgetPwdFragment;
import com.oblalio.ui2.fragment.PhoneRegisterFragment;
import com.oblalio.ui2.fragment.ProtocolFragment;

import org.greenrobot.eventbus.EventBus;

public class FragmentCommonContainerActivity extends BaseFragmentActivity {
    private ImageView btn_back;
    private TextView title;
    private RelativeLayout rl_titlebar;
    private View split_line;

    /**
     * Screen selector read once from the intent in initVariable; later read by the back button and
     * back-key handlers.
     */
    private int type;
    private ResizableImageView bgImg;


    private FrameLayout frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before initView sets the content view, because Android rejects window features
        // requested after content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Order matters: initVariable and initListener use the views that initView looks up, and
        // would hit null fields if run first.
        initView();
        initVariable();
        initListener();
    }

    @Override
    protected void initView() {
        setContentView(UIManager.getLayout(this, "zw_res3_activity_fragment_common_container"));

        final View decorView = this.getWindow().getDecorView();
        // Views are found by tag, not by resource id; bgImg may come back null, which is logged
        // here and checked before use.
        bgImg = decorView.findViewWithTag("zw_res2_linear");
        JLog.v(bgImg == null);
        title = decorView.findViewWithTag("zw_res2_title");
        btn_back = decorView.findViewWithTag("zw_res2_back");
        //头部
        rl_titlebar = decorView.findViewWithTag("zw_res2_rl_titlebar");
        split_line = decorView.findViewWithTag("zw_res2_split_line");

        //fragment
        frame = decorView.findViewWithTag("zw_container_layout_main_frame");
        // The frame gets an id derived from its tag string's hash, so the fragment transaction has
        // a container id to replace into.
        frame.setId("zw_container_layout_main_frame".hashCode());
    }

    @Override
    protected void initVariable() {
        // A missing extra gives 0, which matches no case, so an empty transaction is still added
        // to the back stack and committed.
        type = getIntent().getIntExtra("type", 0);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (type) {
            case 15://登录
                //隐藏头部部分
                rl_titlebar.setVisibility(View.GONE);
                split_line.setVisibility(View.GONE);
                //图片
                final String gameRight = SdkInfo.getInstance().getGameRight();
                // Loads the image only if the URL is not null, not empty, and not the literal text
                // "null" in any letter case, and the image view was found.
                if (gameRight != null && !gameRight.isEmpty() && !gameRight.toLowerCase().equals("null") && bgImg != null) {
                    Picasso.with(this).load(gameRight).into(bgImg);
                }
                transaction.replace(frame.getId(), new AccountLoginFragment());
                break;
            case 11:
                title.setText(UIManager.getString(this, "zw_res2_phone_register"));
                transaction.replace(frame.getId(), new PhoneRegisterFragment());
                break;
            case 13:
                title.setText(UIManager.getString(this, "zw_res2_feedback"));
                transaction.replace(frame.getId(), new FeedBackFragment());
                break;
            case 12:
                title.setText(UIManager.getString(this, "zw_res2_protocol_title"));
                transaction.replace(frame.getId(), new ProtocolFragment());
                break;
            case 10:
                title.setText(UIManager.getString(this, "zw_res2_account_register"));
                transaction.replace(frame.getId(), new AccountRegisterFragment());
                break;
            case 16:
                title.setText(UIManager.getString(this, "zw_res2_find_pwd"));
                transaction.replace(frame.getId(), new ForgetPwdFragment());
                break;
            case 14:
                title.setText(UIManager.getString(this, "zw_res2_bind_phone"));
                transaction.replace(frame.getId(), new BindPhoneFragment());
                break;
        }
        // Each replacement is pushed onto the back stack without a name.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void initListener() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                // Defaults to false; when true, the serialized "user_info" extra is passed to
                // checkBindTel before the activity closes.
                final boolean bindPhone = intent.getBooleanExtra("bind_phone", false);
                JLog.v("绑定手机", bindPhone);
                if (bindPhone) {
                    JLog.v("绑定手机");
                    final UserInfo userInfo = (UserInfo) getIntent().getExtras().getSerializable("user_info");
                    LogicAction action = new LogicAction();
                    action.setContext(FragmentCommonContainerActivity.this);
                    action.checkBindTel(userInfo, null);
                }
                // Closing the bind-phone screen posts HeartbeatEvent(true) on the default EventBus
                // before finishing.
                if (type == 14) {
                    EventBus.getDefault().post(new HeartbeatEvent(true));
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        JLog.v("类型", type);
        // For type 15 the whole body is skipped, so the back key does nothing on the login screen.
        if (type != 15) {//登录不允许退出
            if (type == 14) {
                JLog.v("关闭绑定手机弹窗");
                EventBus.getDefault().post(new HeartbeatEvent(true));
            }
            // finish() runs before the default back handling, so the activity closes even if the
            // back stack still holds the fragment.
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Picasso callback that wraps the loaded bitmap in a drawable and sets it as bgImg's
     * background; it returns early if bgImg was not found.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            if (bgImg == null) {
                JLog.v("linearLayout == null");
                return;
            }
            // setBackground exists from API 16 (Jelly Bean); older devices use
            // setBackgroundDrawable instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                bgImg.setBackground(drawable);
            } else {
                bgImg.setBackgroundDrawable(drawable);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog tied to this activity before it is destroyed.
        UiUtil.hideProgressDialogOnUiThread(this);
        super.onDestroy();
    }
}
