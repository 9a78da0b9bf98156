/*
 * Opens the SDK's screens by calling methods on com.sdk.invoke.InvokeUi through reflection,
 * building a fresh instance with its no-arg constructor on each call. Every method catches any
 * exception, including a missing class or method or a wrong signature, prints the stack trace and
 * returns normally, so callers never see a failure. invokeLoginUI also moves the saved account
 * from a SharedPreferences file into UserDao before passing the account and password on.
 */
package com.oblalio.core.action;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblalio.core.common.bean.PayInfo;
import com.oblalio.core.common.bean.RealNameBean;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.db.UserDao;
import com.oblalio.core.utils.LogUtil;

import java.lang.reflect.Method;

/**
 * Holds no state, and LogicAction creates a new instance for each screen it opens.
 */
public class UiAction {

    /**
     * If "jh_user_info" holds a non-empty user name, that name is made the DAO's "cur" entry
     * before the lookup below, so the old stored account becomes the current one.
     */
    void invokeLoginUI(Context ctx) {

            UserInfo userInfo = new UserInfo();
            UserDao mUserDao = UserDao.getInstance(ctx);
            SharedPreferences sp = ctx.getSharedPreferences("jh_user_info", Context.MODE_PRIVATE);
            String oldAccount = sp.getString("user_name", "");
            String oldPassword = sp.getString("password", "");

            LogUtil.d("old sp userName=" + oldAccount);
            if (!oldAccount.isEmpty()) {
                LogUtil.d("getInstance old union userInfo");
                // 修改数据库中当前帐号 "cur" 为上一次已经登录的帐号 oldAccount，
                // 如果 findUserAccount(oldAccount) 为真，添加帐号密码，用于兼容旧版本。
                mUserDao.update("cur", oldAccount);
                if (mUserDao.findUserAccount(oldAccount)) {
                    mUserDao.add(oldAccount, oldPassword);
                }
            }

            // findPassword with the key "cur" returns the current account name, the same key
            // written by update above. The result must not be null, since isEmpty is called on it
            // directly.
            String userAccount = mUserDao.findPassword("cur");
            if (!userAccount.isEmpty()) {
                userInfo.setUserAccount(userAccount);
                // The password is looked up by the account name just found.
                userInfo.setPassword(mUserDao.findPassword(userAccount));
            }


            try {
                // 通过反射调用 com.sdk.invoke.InvokeUi 的 invokeMain
                Class<?> invokeUiClass = Class.forName("com.sdk.invoke.InvokeUi");
                Method method = invokeUiClass.getDeclaredMethod("invokeMain", Context.class, UserInfo.class);
                Object obj = invokeUiClass.newInstance();
                // When nothing is stored, the UserInfo passed on has neither account nor password
                // set.
                method.invoke(obj, ctx, userInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    /**
     * The H5 base URL from the caller is forwarded unchanged as the fourth argument.
     */
    public void invokePayUI(Context ctx, UnionUserInfo unionUserInfo, PayInfo payInfo, String sdkH5PayUrl) {

        try {
            // 通过反射调用 com.sdk.invoke.InvokeUi 的 invokePay
            Class<?> invokeUiClass = Class.forName("com.sdk.invoke.InvokeUi");
            Method method = invokeUiClass.getDeclaredMethod("invokePay", Context.class, UnionUserInfo.class, PayInfo.class, String.class);
            Object obj = invokeUiClass.newInstance();
            method.invoke(obj, ctx, unionUserInfo, payInfo, sdkH5PayUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the redirect string to invokePayRedirect as given.
     */
    public void invokePayRedirectUI(Context ctx, String redirect) {

        try {
            Class<?> invokeUiClass = Class.forName("com.sdk.invoke.InvokeUi");
            Method method = invokeUiClass.getDeclaredMethod("invokePayRedirect", Context.class, String.class);
            Object obj = invokeUiClass.newInstance();
            method.invoke(obj, ctx, redirect);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the service screen with only the context.
     */
    public void invokeServiceUI(Context ctx) {
        try {
            Class<?> invokeUiClass = Class.forName("com.sdk.invoke.InvokeUi");

            Method method = invokeUiClass.getDeclaredMethod("invokeService", Context.class);

            Object obj = invokeUiClass.newInstance();

            method.invoke(obj, ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the user center with only the context.
     */
    public void invokeUserCenterUI(Context ctx) {
        try {
            Class<?> invokeUiClass = Class.forName("com.sdk.invoke.InvokeUi");
            Method method = invokeUiClass.getDeclaredMethod("invokeUserCenter", Context.class);
            Object obj = invokeUiClass.newInstance();
            method.invoke(obj, ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the welfare screen with only the context.
     */
    public void invokeWelfareUI(Context ctx) {

        try {
            Class<?> invokeUiClass = Class.forName("com.sdk.invoke.InvokeUi");
            Method method = invokeUiClass.getDeclaredMethod("invokeWelfare", Context.class);
            Object obj = invokeUiClass.newInstance();
            method.invoke(obj, ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title and URL are forwarded in that order, and the reflected signature must list both
     * String parameters in the same order.
     */
    public void invokeGift(Context ctx, String title, String url) {

        try {
            Class<?> invokeUiClass = Class.forName("com.sdk.invoke.InvokeUi");
            Method method = invokeUiClass.getDeclaredMethod("invokeGift", Context.class, String.class, String.class);
            Object obj = invokeUiClass.newInstance();
            method.invoke(obj, ctx, title, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls invokeCommonWebview with a fixed title and no URL argument.
     */
    public void invokeVipUI(Context ctx) {

        try {
            Class<?> invokeUiClass = Class.forName("com.sdk.invoke.InvokeUi");
            Method method = invokeUiClass.getDeclaredMethod("invokeCommonWebview", Context.class, String.class);
            Object obj = invokeUiClass.newInstance();
            String title = "VIP 专属客服";
            method.invoke(obj, ctx, title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Package-private, and LogicAction.exit calls it.
     */
    void invokeExitUI(Context ctx) {

        try {
            Class<?> invokeUiClass = Class.forName("com.sdk.invoke.InvokeUi");
            Method method = invokeUiClass.getDeclaredMethod("invokeExit", Context.class);
            Object obj = invokeUiClass.newInstance();
            method.invoke(obj, ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from LogicAction.pay when the anti-addiction query returns true.
     */
    void invokeAntiAddictionDialog(Context ctx) {

        try {
            Class<?> invokeUiClass = Class.forName("com.sdk.invoke.InvokeUi");
            Method method = invokeUiClass.getDeclaredMethod("invokeAntiAddictionDialog", Context.class);
            Object obj = invokeUiClass.newInstance();
            method.invoke(obj, ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The token goes before the uid, matching the two String parameters looked up.
     */
    void invokeBindPhoneUI(Context ctx, String token, String uid) {

        try {
            Class<?> invokeUiClass = Class.forName("com.sdk.invoke.InvokeUi");
            Method method = invokeUiClass.getDeclaredMethod("invokeBindPhoneUI", Context.class, String.class, String.class);
            Object obj = invokeUiClass.newInstance();
            method.invoke(obj, ctx, token, uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the literal 17 as the int argument, while invokeRealNameUI2 passes 18 through the
     * longer overload. getDeclaredMethod must use int.class, not Integer.class, to match.
     */
    void invokeRealNameUI(Context ctx, RealNameBean bean, UserInfo userInfo) {

        try {
            Class<?> invokeUiClass = Class.forName("com.sdk.invoke.InvokeUi");
            Method method = invokeUiClass.getDeclaredMethod("invokeRealName", Context.class, RealNameBean.class, int.class, UserInfo.class);
            Object obj = invokeUiClass.newInstance();
            method.invoke(obj, ctx, bean, 17, userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used on the pay path. It carries the union user and the order along with the UserInfo built
     * in checkRealName2.
     */
    void invokeRealNameUI2(Context ctx, RealNameBean bean, UserInfo userInfo, UnionUserInfo unionUserInfo, PayInfo payInfo) {

        try {
            Class<?> invokeUiClass = Class.forName("com.sdk.invoke.InvokeUi");
            Method method = invokeUiClass.getDeclaredMethod("invokeRealName", Context.class, RealNameBean.class, int.class, UserInfo.class, UnionUserInfo.class, PayInfo.class);
            Object obj = invokeUiClass.newInstance();
            method.invoke(obj, ctx, bean, 18, userInfo, unionUserInfo, payInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the pay dialog for a verified user whose RealNameBean allows payment.
     */
    void invokePayDialog(Context ctx, RealNameBean bean, UnionUserInfo unionUserInfo, PayInfo payInfo) {

        try {
            Class<?> invokeUiClass = Class.forName("com.sdk.invoke.InvokeUi");
            Method method = invokeUiClass.getDeclaredMethod("invokePayDialog", Context.class, RealNameBean.class, UnionUserInfo.class, PayInfo.class);
            Object obj = invokeUiClass.newInstance();
            method.invoke(obj, ctx, bean, unionUserInfo, payInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
