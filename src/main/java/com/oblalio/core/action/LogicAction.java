/*
 * Runs the SDK's lifecycle for a host game: init, login, logout, pay, real-name and phone-binding
 * checks, and exit. init stores the context and callback, loads SDK and device info and clears the
 * login flag. After the permission request it runs the emulator checks, then an activation request
 * whose result goes to the init callback. The real-name checks lead either to the phone-binding
 * check or to a pay screen, and every screen is opened through UiAction. The heartbeat is started
 * and stopped by posting HeartbeatEvent on the default EventBus.
 */
package com.oblalio.core.action;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.android.internal.telephony.IEmulatorCheck;
import com.snail.antifake.deviceid.emulator.EmuCheckUtil;
import com.snail.antifake.jni.EmulatorDetectUtil;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.oblalio.core.UnionApplication;
import com.oblalio.core.adapter.UserCenterAdapter;
import com.oblalio.core.common.bean.DeviceInfo;
import com.oblalio.core.common.bean.InitInfoBean;
import com.oblalio.core.common.bean.PayInfo;
import com.oblalio.core.common.bean.RealNameBean;
import com.oblalio.core.common.bean.SdkInfo;
import com.oblalio.core.common.bean.ServiceInfo;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.common.event.HeartbeatEvent;
import com.oblalio.core.httpServer.AccountHttpHelper;
import com.oblalio.core.interfaces.ExitCallBack;
import com.oblalio.core.interfaces.ILogicAction;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.permission.PermissionCallBack;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.server.login.LoginResponse;
import com.oblalio.core.server.pay.PayManager;
import com.oblalio.core.utils.LogUtil;
import com.oblalio.core.utils.PreferenceUtil;
import com.oblalio.core.utils.TimeUtil;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.core.utils.log.JLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * mContext is shared by every inner callback and by the service connection, so init, setContext or
 * exit must set it before they fire. The inner callbacks cast it to Activity to reach the UI
 * thread, so it must be an Activity there.
 */
public class LogicAction implements ILogicAction {
    private Context mContext;
    private SdkInfo mSdkInfo;
    private DeviceInfo mDeviceInfo;

    /**
     * Holds the init callback so that activate can report to it later, when it runs from the
     * service connection rather than from init itself.
     */
    private UnionCallBack unionCallBack;

    /**
     * Sets only the context, so isSDKInit still needs init to have filled mSdkInfo and
     * mDeviceInfo.
     */
    @Override
    public void setContext(Context ctx) {
        mContext = ctx;
    }

    @Override
    public void init(Context ctx, UnionCallBack initInnerCallback) {
        mContext = ctx;
        unionCallBack = initInnerCallback;
        mSdkInfo = SdkInfo.getInstance().init(ctx.getApplicationContext());
        mDeviceInfo = DeviceInfo.getInstance().init(ctx.getApplicationContext());
        // Must follow the SdkInfo init because the debug flag is read from that object.
        setDebugMode(mSdkInfo.isDebugEnable());
        // Reset on every init, so logout reports failure until something sets "is_login" again.
        PreferenceUtil.putBoolean(ctx.getApplicationContext(), "is_login", false);
        // The emulator checks and activation start only from this callback. When it fires depends
        // on UiUtil.requestSelfPermission.
        checkAndRequestPermission(ctx, new PermissionCallBack() {
            @Override
            public void onCallBack() {
           startEmulatorService(mContext);

            }
        });
    }

    /**
     * JLog receives the flag directly, while LogUtil is switched on or off. The close message is
     * logged before disableLog, so whether it shows depends on LogUtil's earlier state.
     */
    private void setDebugMode(boolean isDebugEnable) {
        JLog.init(isDebugEnable);
        if (isDebugEnable) {
            LogUtil.d("UnionSDK had open debug model");
            LogUtil.enableLog();
        } else {
            LogUtil.d("UnionSDK had close debug model");
            LogUtil.disableLog();
        }
    }

    /**
     * Three emulator signals are stored under separate keys: "is_emulator1" and "is_emulator2"
     * here, and "is_emulator3" once the bound service answers. Activation always runs after the
     * checks, whether the service answers, cannot be bound, or binding throws.
     */
    private  void  startEmulatorService(Context ctx){
        // Both synchronous checks are stored before binding, so their results are present even
        // when binding fails.
        boolean isemu = EmulatorDetectUtil.isEmulator();
        PreferenceUtil.putBoolean(ctx,"is_emulator1", isemu);
        boolean isemu2 = EmuCheckUtil.mayOnEmulator(ctx);
        PreferenceUtil.putBoolean(ctx,"is_emulator2", isemu2);
        try {
            // The service class is loaded by name, so a missing class throws
            // ClassNotFoundException into the catch below, which still activates.
            Intent intent=new Intent(ctx, Class.forName("com.snail.antifake.jni.EmulatorCheckService"));//Emulator检测sdk
            // Binding only requests the connection. Activation continues from onServiceConnected,
            // or here at once when the service cannot be bound and no callback will arrive.
            if (!ctx.bindService(intent, serviceConnection,Context.BIND_AUTO_CREATE)) {
                activate(ctx, unionCallBack);
            }
        } catch (Exception e) {
            activate(ctx, unionCallBack);
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * A single final instance is passed to both bindService and unbindService. Unbinding needs
     * that same connection object.
     */
    private final ServiceConnection serviceConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            IEmulatorCheck emulatorCheck = IEmulatorCheck.Stub.asInterface(iBinder);
            if (emulatorCheck!=null) {
                try {
                    boolean isEmulator = emulatorCheck.isEmulator();
                    // The service's answer is read once, then the connection is released before
                    // activation, so a later disconnect does not activate a second time.
                    PreferenceUtil.putBoolean(mContext,"is_emulator3", isEmulator);
                    //解绑检测服务
                    mContext.unbindService(this);
                    activate(mContext, unionCallBack);
                } catch (RemoteException e) {
                    // A remote failure skips storing "is_emulator3", but still unbinds and
                    // activates so that init completes.
                    mContext.unbindService(this);
                    activate(mContext, unionCallBack);
                }

            }

        }

        // Left empty: the only result is read in onServiceConnected, which unbinds itself.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Creates com.sdk.invoke.InvokeUi by reflection through its no-arg constructor and calls its
     * startService(Context). Any failure, including a missing class or method, is printed and
     * swallowed.
     */
    private void startService(Context context) {

        try {
            Class<?> invokeUiClass = Class.forName("com.sdk.invoke.InvokeUi");
            Method method = invokeUiClass.getDeclaredMethod("startService", Context.class);
            Object obj = invokeUiClass.newInstance();

            method.invoke(obj, context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the activation request from SDK and device info and sends the map returned by
     * ServiceInfo.putSignAndExtraData, not the map built here. The response goes to
     * initInnerCallback.
     */
    private void activate(final Context context, final UnionCallBack initInnerCallback) {

        Map<String, Object> dataMap = new HashMap<>();

        dataMap.put("app_id", SdkInfo.getInstance().getAppId());
        dataMap.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        dataMap.put("action_type", "active");
        dataMap.put("time", TimeUtil.unixTimeString());
        // String concatenation turns the int version code into text, so a version code of 12 is
        // sent as "12".
        dataMap.put("app_version", "" + DeviceInfo.getInstance().getVersionCode());
        dataMap.put("os", "1");
        dataMap.put("clientid", mDeviceInfo.getIMEI());
        dataMap = ServiceInfo.putSignAndExtraData(dataMap);

        AccountHttpHelper.getInstance().activate(dataMap, new UnionCallBack<InitInfoBean>() {
            @Override
            public void onSuccess(InitInfoBean initInfoBean) {
                // The image is chosen by the orientation at the moment the response arrives.
                // Landscape takes the horizontal image, and any other value, portrait or
                // undefined, takes the vertical one.
                Configuration mConfiguration = mContext.getResources().getConfiguration();
                if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    SdkInfo.getInstance().setGameRight(initInfoBean.getHorizontalImg());
                } else {//现在是竖屏
                    SdkInfo.getInstance().setGameRight(initInfoBean.getVerticalImg());
                }

                // The analytics agent starts only when all three fields are non-empty. The app id
                // goes through Integer.parseInt, so "123" becomes 123, and a non-numeric id throws
                // before setJrttAid and before the init callback.
                if (!TextUtils.isEmpty(initInfoBean.getTt_app_id()) && !TextUtils.isEmpty(initInfoBean.getTt_app_name()) && !TextUtils.isEmpty(initInfoBean.getTt_channel())) {
                    TeaAgent.init(TeaConfigBuilder.create(context)
                            .setAppName(initInfoBean.getTt_app_name())
                            .setChannel(initInfoBean.getTt_channel())
                            .setAid(Integer.parseInt(initInfoBean.getTt_app_id()))
                            .createTeaConfig());
                    SdkInfo.getInstance().setJrttAid(true);
                }
                // Passes null rather than the InitInfoBean, so the caller gets only the success
                // signal.
                initInnerCallback.onSuccess(null);
            }

            @Override
            public void onFailure(String msg) {
                initInnerCallback.onFailure(msg);
            }
        });
    }

    /**
     * Always requests READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE with request code 0x102 and
     * passes the callback through, which is what lets the emulator checks wait for it.
     */
    private void checkAndRequestPermission(Context context, PermissionCallBack callBack) {
        UiUtil.requestSelfPermission(context, 0x102, callBack, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Collects only the permissions from the three listed that are not yet granted, and requests
     * them with no callback. Nothing is requested when all are granted.
     */
    private void checkAndRequestPermission(Context context) {
        List<String> needRequestPermissonList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            needRequestPermissonList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            needRequestPermissonList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            needRequestPermissonList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // For example, if only WRITE_EXTERNAL_STORAGE is granted, the request holds
        // READ_PHONE_STATE and READ_EXTERNAL_STORAGE.
        if (needRequestPermissonList.size() != 0) {
            UiUtil.requestSelfPermission(context, needRequestPermissonList.toArray(new String[0]));
        }
    }

    @Override
    public void login(Context ctx, UnionCallBack<LoginResponse> loginInnerCallback) {
        if (isSDKInit()) {
            JLog.d("UnionSDK invokeLoginUI");
            UiAction uiAction = new UiAction();
            uiAction.invokeLoginUI(ctx);

        } else {
            String msg = "UnionSDK not init yet";
            JLog.e(msg);
            loginInnerCallback.onFailure(msg);
        }
    }

    @Override
    public void logout(Context ctx, UserCenterAdapter userCenterAdapter, UnionCallBack unionCallBack) {
        // The heartbeat stop is posted first, so it happens whether or not anyone is logged in.
        EventBus.getDefault().post(new HeartbeatEvent(false));
        // The result depends only on the stored "is_login" flag, and this method does not clear
        // it.
        if (PreferenceUtil.getBoolean(UnionApplication.getContext(), "is_login")) {
            LogUtil.d("UnionSDK logout onSuccess");
            unionCallBack.onSuccess(null);
        } else {
            LogUtil.d("UnionSDK logout onFailure");
            unionCallBack.onFailure("没有登录");
        }
    }

    /**
     * Wraps a caller's logout callback. Success clears "is_login" before forwarding, and both
     * results are delivered on the UI thread through mContext, which must be an Activity.
     */
    public class LogoutInnerCallback implements UnionCallBack {
        private UnionCallBack unionCallBack;

        public LogoutInnerCallback(UnionCallBack unionCallBack) {
            this.unionCallBack = unionCallBack;
        }

        @Override
        public void onSuccess(Object obj) {
            // Cleared on the calling thread before the posted callback runs, so the caller already
            // sees the logged-out state.
            PreferenceUtil.putBoolean(UnionApplication.getContext(), "is_login", false);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onSuccess(null);
                }
            });
        }

        @Override
        public void onFailure(final String msg) {
            LogUtil.d("LogoutInnerCallback onFailure : " + msg);
            // On failure a toast is shown in addition to the forwarded message.
            UiUtil.showShortToastOnUiThread(mContext, msg);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onFailure(msg);
                }
            });
        }
    }

    @Override
    public void pay(final Context context, final UnionUserInfo unionUserInfo, final PayInfo payInfo) {
        LogUtil.d("UnionSDK invokePayUI");
        PayManager.getInstance().init(unionUserInfo, payInfo);
        PayManager.getInstance().isAntiAddiction(new UnionCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean isDialogShow) {
                // 是否展示防沉迷提示弹窗
                if (isDialogShow) {
                    UiAction uiAction = new UiAction();
                    uiAction.invokeAntiAddictionDialog(context);
                } else {
                    UiAction uiAction = new UiAction();
                    uiAction.invokePayUI(context, unionUserInfo, payInfo, "https://sdkh5.gamepay.example/pay/");
                }
            }

            // A failed query shows a toast, and no pay screen opens.
            @Override
            public void onFailure(String msg) {

                LogUtil.d(msg);
                UiUtil.showShortToastOnUiThread(context, msg);
            }


        });


    }


    /**
     * Skips the anti-addiction query and opens the pay UI directly. checkRealName2 reaches it from
     * each of its fallback branches.
     */
    public void pay2(final Context context, final UnionUserInfo unionUserInfo, final PayInfo payInfo) {

        PayManager.getInstance().init(unionUserInfo, payInfo);
        UiAction uiAction = new UiAction();
        uiAction.invokePayUI(context, unionUserInfo, payInfo, "https://sdkh5.gamepay.example/pay/");
    }

    @Override
    public void checkRealName(final UserInfo userInfo, UnionCallBack unionCallBack) {
        JLog.v("实名");
        AccountManager accountManager = new AccountManager();
        accountManager.checkRealName(userInfo.getUid(), "", "login", new UnionCallBack<RealNameBean>() {
            @Override
            public void onSuccess(final RealNameBean realNameBean) {
                JLog.v("实名", realNameBean);
                // A null bean counts the same as a verified one, and both go on to the
                // phone-binding check. A failed request below also goes there.
                if (realNameBean != null && !realNameBean.isRealName()) {
                    UiAction uiAction = new UiAction();
                    uiAction.invokeRealNameUI(mContext, realNameBean, userInfo);
                } else {
                    // 检查是否手机绑定
                    checkBindTel(userInfo, null);
                }
            }

            @Override
            public void onFailure(final String msg) {
                checkBindTel(userInfo, null);
            }
        });
    }

    @Override
    public void checkRealName2(final String userID, final UnionUserInfo unionUserInfo, final PayInfo payInfo, UnionCallBack unionCallBack) {
        AccountManager accountManager = new AccountManager();
        accountManager.checkRealName(userID, String.valueOf(payInfo.getTotal_charge()), "pay", new UnionCallBack<RealNameBean>() {
            @Override
            public void onSuccess(RealNameBean realNameBean) {
                JLog.v(realNameBean);
                if (realNameBean != null) {
                    if (!realNameBean.isRealName()) {
                        // The real-name screen expects a UserInfo, so one is built from the union
                        // account, id and access token.
                        UserInfo info = new UserInfo();
                        info.setUserAccount(unionUserInfo.getUnion_user_account());
                        info.setUid(unionUserInfo.getUnion_user_id());
                        info.setToken(unionUserInfo.getAccess_token());
                        UiAction uiAction = new UiAction();
                        uiAction.invokeRealNameUI2(mContext, realNameBean, info, unionUserInfo, payInfo);
                    } else if (realNameBean.isCanPay()) {
                        UiAction uiAction = new UiAction();
                        uiAction.invokePayDialog(mContext, realNameBean, unionUserInfo, payInfo);
                    } else {
                        pay2(mContext, unionUserInfo, payInfo);
                    }
                } else {
                    pay2(mContext, unionUserInfo, payInfo);
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failed check still opens the pay UI through pay2.
                pay2(mContext, unionUserInfo, payInfo);
            }
        });
    }


    @Override
    public void checkBindTel(final UserInfo userInfo, UnionCallBack unionCallBack) {

        AccountManager accountManager = new AccountManager();
        accountManager.checkBindTel(userInfo, new UnionCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean isbind) {
                if (!isbind) {
                    // 是否提醒绑定
                    if (!PreferenceUtil.getBoolean(mContext, "is_remind_bind_phone")) {
                        // 提醒绑定手机
                        UiAction uiAction = new UiAction();
                        uiAction.invokeBindPhoneUI(mContext, userInfo.getToken(), userInfo.getUid());
                    } else {
                        EventBus.getDefault().post(new HeartbeatEvent(true));
                    }
                } else {
                    EventBus.getDefault().post(new HeartbeatEvent(true));
                }
            }

            @Override
            public void onFailure(final String msg) {
                LogUtil.d(msg);

            }
        });

    }

    @Override
    public void exit(final Context context) {
        LogUtil.d("UnionSDK invokeExitUI");
        mContext = context;
        UiAction uiAction = new UiAction();
        uiAction.invokeExitUI(context);
    }

    /**
     * Wraps the caller's exit callback and delivers its calls on the UI thread through mContext.
     * When an adapter is given, exiting clears its user and stops the heartbeat, and continuing
     * restarts the heartbeat.
     */
    public class ExitInnerCallback implements ExitCallBack {
        private UserCenterAdapter userCenterAdapter;
        private ExitCallBack exitCallBack;

        public ExitInnerCallback(UserCenterAdapter userCenterAdapter, ExitCallBack exitCallBack) {
            this.userCenterAdapter = userCenterAdapter;
            this.exitCallBack = exitCallBack;
        }

        @Override
        public void onExitGame() {
            LogUtil.d("ExitInnerCallback onExitGame");
            // The exit broadcast goes out before the adapter is cleared and before the caller's
            // onExitGame runs.
            mContext.sendBroadcast(new Intent().setAction("com.dalan.onExit"));
            if (userCenterAdapter != null) {
                userCenterAdapter.setUserInfo(null);
                EventBus.getDefault().post(new HeartbeatEvent(false));
            }
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    exitCallBack.onExitGame();
                }
            });
        }

        @Override
        public void onContinueGame() {
            LogUtil.d("ExitInnerCallback onContinueGame");
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (userCenterAdapter != null) {
                        // Posted inside the Runnable, so the heartbeat restart happens on the UI
                        // thread just before the caller's onContinueGame.
                        EventBus.getDefault().post(new HeartbeatEvent(true));
                    }
                    exitCallBack.onContinueGame();
                }
            });
        }
    }

    /**
     * Moves the init result onto the UI thread. On failure the caller is notified first, and then
     * a non-cancelable dialog appears whose only button ends the process with System.exit(0).
     */
    public class InitInnerCallback implements UnionCallBack {
        private UnionCallBack unionCallBack;

        public InitInnerCallback(UnionCallBack unionCallBack) {
            this.unionCallBack = unionCallBack;
        }

        @Override
        public void onSuccess(Object object) {
            LogUtil.d("InitInnerCallback onSuccess");
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onSuccess(null);
                }
            });
        }

        @Override
        public void onFailure(final String msg) {
            LogUtil.d("InitInnerCallback onFailure : " + msg);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onFailure(msg);

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("提示");
                    builder.setMessage("初始化失败,退出游戏");
                    // Non-cancelable, so back or an outside touch cannot close it, and the button
                    // is the only way out.
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            System.exit(0);
                        }
                    });
                    builder.create().show();
                }
            });
        }
    }

    /**
     * True only after init has set all three fields. setContext or exit on its own is not enough.
     */
    private boolean isSDKInit() {
        return mContext != null && mSdkInfo != null && mDeviceInfo != null;
    }
}
