/*
 * Holds one lazily created UnionSDK that is registered with EventBus. Its methods hand the game's
 * calls to a single LogicAction, wrapping the init, logout and exit callbacks in LogicAction's
 * inner callbacks. The heartbeat runs on a main-looper Handler: a start event schedules it one
 * interval ahead, and each run posts itself again, so it repeats until a stop event or a
 * logged-out run ends it. The Activity given to init is the one the heartbeat's real-name screen
 * opens from.
 */
package com.oblalio.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.oblalio.core.action.LogicAction;
import com.oblalio.core.adapter.UserCenterAdapter;
import com.oblalio.core.common.bean.PayInfo;
import com.oblalio.core.common.bean.RealNameBean;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.common.event.HeartbeatEvent;
import com.oblalio.core.interfaces.ExitCallBack;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.server.login.LoginResponse;
import com.oblalio.core.utils.LogUtil;
import com.oblalio.core.utils.UiUtil;
import com.sdk.invoke.InvokeUi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The game's entry to the SDK. It also runs the heartbeat that HeartbeatEvents start and stop.
 */
public class UnionSDK {
    /**
     * 60 * 1000 ms gives one heartbeat a minute.
     */
    public static final long HEARTBEAT_INTERVAL = 60 * 1000;
    private static UnionSDK instance;
    private final LogicAction logicAction = new LogicAction();
    private final UserCenterAdapter userCenterAdapter = new UserCenterAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private UnionCallBack<LoginResponse> loginCallBack;
    private UnionCallBack logoutCallBack;
    private ExitCallBack exitCallBack;

    public static synchronized UnionSDK getInstance() {
        if (instance == null) {
            instance = new UnionSDK();
            // Registration happens only here, where the single instance is made, so
            // HeartbeatEvents reach onHeartbeatEvent exactly once each.
            EventBus.getDefault().register(instance);
        }
        return instance;
    }

    public void init(Activity activity, UnionCallBack callBack) {
        // Kept for the heartbeat, which opens the real-name screen from this Activity; it stays
        // null until init has run.
        this.activity = activity;
        logicAction.init(activity, logicAction.new InitInnerCallback(callBack));
    }

    /** The game forwards its Activity's permission result here; init goes on from it. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        UiUtil.onRequestPermissionsResult(requestCode);
    }

    public void login(Activity activity, UnionCallBack<LoginResponse> callBack) {
        loginCallBack = callBack;
        logicAction.login(activity, callBack);
    }

    public void setLogoutCallBack(UnionCallBack callBack) {
        logoutCallBack = callBack;
    }

    public void logout(Activity activity) {
        logicAction.setContext(activity);
        // logoutCallBack is read now, so setLogoutCallBack must come before logout; a null
        // callback is wrapped as it is.
        logicAction.logout(activity, userCenterAdapter, logicAction.new LogoutInnerCallback(logoutCallBack));
    }

    public void pay(Activity activity, UnionUserInfo unionUserInfo, PayInfo payInfo) {
        logicAction.setContext(activity);
        // The Activity reaches LogicAction only through setContext; the pay passes the user's
        // union id and no callback.
        logicAction.checkRealName2(unionUserInfo.getUnion_user_id(), unionUserInfo, payInfo, null);
    }

    public void exit(Activity activity, ExitCallBack callBack) {
        // The wrapped exit callback is stored before LogicAction.exit runs, so getExitCallBack
        // already returns it while exit is in progress.
        exitCallBack = logicAction.new ExitInnerCallback(userCenterAdapter, callBack);
        logicAction.exit(activity);
    }

    public UnionCallBack<LoginResponse> getLoginCallBack() { return loginCallBack; }
    public UserCenterAdapter getUserCenterAdapter() { return userCenterAdapter; }
    public ExitCallBack getExitCallBack() { return exitCallBack; }

    @Subscribe
    public void onHeartbeatEvent(HeartbeatEvent event) {
        // Removing first keeps at most one heartbeat pending: two start events in a row leave one
        // chain, not two.
        handler.removeCallbacks(heartbeat);
        if (event.isStart()) handler.postDelayed(heartbeat, HEARTBEAT_INTERVAL);
    }

    /**
     * Sends the logged-in user's heartbeat; a reply saying the user has no identity opens the
     * real-name screen with end status 19, which pauses the heartbeat while it is open.
     */
    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            final UserInfo user = userCenterAdapter.getUserInfo();
            // With nobody logged in, the run returns without reposting, so the heartbeat stays off
            // until the next start event.
            if (user == null) return;
            new AccountManager().heartbeat(user, new UnionCallBack<RealNameBean>() {
                @Override
                public void onSuccess(RealNameBean bean) {
                    if (bean != null && !bean.isRealName()) new InvokeUi().invokeRealName(activity, bean, 19, user);
                }

                @Override
                public void onFailure(String msg) {
                    LogUtil.d("heartbeat " + msg);
                }
            });
            // This reposts at once instead of waiting for the reply, so the interval counts from
            // the send; the reply itself comes on the request's worker thread.
            handler.postDelayed(this, HEARTBEAT_INTERVAL);
        }
    };
}
