/*
 * Each account request here is one AccountHttpHelper.send call with its action name, reply type
 * and key-value pairs. Login, register and phone register also save the account locally on success
 * through one shared path: the account-password row, plus the "cur" row naming that account.
 * Results reach the caller's callback unchanged, except for login, which builds a LoginResponse.
 */
package com.oblalio.core.server.account;

import android.app.Activity;

import com.oblalio.core.UnionApplication;
import com.oblalio.core.common.bean.RealNameBean;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.db.UserDao;
import com.oblalio.core.httpServer.AccountHttpHelper;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.server.login.LoginResponse;
import com.oblalio.core.utils.PreferenceUtil;

/**
 * The account requests. Callbacks come on the request's worker thread.
 */
public class AccountManager {
    private final AccountHttpHelper http = AccountHttpHelper.getInstance();

    /**
     * On success the account and password are saved as the current account, the user is marked
     * logged in, and userInfo gets the uid and token.
     */
    public void login(Activity activity, final UserInfo userInfo, int type, final UnionCallBack<LoginResponse> callBack) {
        http.send("login", UnionUserInfo.class, new UnionCallBack<UnionUserInfo>() {
            @Override
            public void onSuccess(UnionUserInfo user) {
                // Saving, the login flag and the uid and token are all set before the game's
                // callback runs, so the game already sees them. All of this happens on the worker
                // thread.
                save(userInfo.getUserAccount(), userInfo.getPassword());
                PreferenceUtil.putBoolean(UnionApplication.getContext(), "is_login", true);
                // userInfo is the caller's own object, so the caller's reference now carries the
                // uid and token too.
                userInfo.setUid(user.getUnion_user_id());
                userInfo.setToken(user.getAccess_token());
                callBack.onSuccess(new LoginResponse(user, userInfo));
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        }, "account", userInfo.getUserAccount(), "password", userInfo.getPassword(), "login_type", String.valueOf(type));
    }

    /** Registers and, on success, saves the account as the current one. */
    public void register(String account, String password, UnionCallBack<UnionUserInfo> callBack) {
        // Saves the account and password given here, not anything from the reply.
        http.send("register", UnionUserInfo.class, saving(account, password, callBack), "account", account, "password", password);
    }

    public void phoneRegister(String phone, String code, String password, UnionCallBack<UnionUserInfo> callBack) {
        // The phone number is saved as the account.
        http.send("phone_register", UnionUserInfo.class, saving(phone, password, callBack), "phone", phone, "code", code, "password", password);
    }

    /**
     * Wraps a callback so that a success saves first and then passes the reply on, while a failure
     * saves nothing.
     */
    private UnionCallBack<UnionUserInfo> saving(final String account, final String password, final UnionCallBack<UnionUserInfo> callBack) {
        return new UnionCallBack<UnionUserInfo>() {
            @Override
            public void onSuccess(UnionUserInfo user) {
                save(account, password);
                callBack.onSuccess(user);
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        };
    }

    private void save(String account, String password) {
        UserDao dao = UserDao.getInstance(UnionApplication.getContext());
        dao.add(account, password);
        // The order matters: the account row is written first, then "cur" is pointed at it, with
        // the account name stored in the password column. That also makes "cur" the newest row,
        // which findAllByTimeOrder leaves out.
        dao.update("cur", account);
    }

    public void sendCode(String phone, UnionCallBack<Object> callBack) {
        // Object.class lets reply data of any shape through as whatever Gson builds from it.
        http.send("send_code", Object.class, callBack, "phone", phone);
    }

    public void resetPassword(String phone, String code, String password, UnionCallBack<Object> callBack) {
        http.send("reset_password", Object.class, callBack, "phone", phone, "code", code, "password", password);
    }

    public void bindPhone(UserInfo userInfo, String phone, String code, UnionCallBack<Object> callBack) {
        http.send("bind_phone", Object.class, callBack, "uid", userInfo.getUid(), "token", userInfo.getToken(), "phone", phone, "code", code);
    }

    public void checkBindTel(UserInfo userInfo, UnionCallBack<Boolean> callBack) {
        // uid and token come from a logged-in UserInfo; before login both are null and go out as
        // empty strings.
        http.send("check_bind_phone", Boolean.class, callBack, "uid", userInfo.getUid(), "token", userInfo.getToken());
    }

    /** type is "login" or "pay"; amount is the pay's total charge, empty at login. */
    public void checkRealName(String uid, String amount, String type, UnionCallBack<RealNameBean> callBack) {
        // For example, ("42", "648", "pay") sends uid=42, amount=648 and type=pay, together with
        // app_id, time, sdk_version and sign.
        http.send("check_real_name", RealNameBean.class, callBack, "uid", uid, "amount", amount, "type", type);
    }

    /** Answers true when the user had an identity bound already. */
    public void identityBind(String token, String name, String idCard, String uid, UnionCallBack<Boolean> callBack) {
        http.send("identity_bind", Boolean.class, callBack, "uid", uid, "token", token, "name", name, "id_card", idCard);
    }

    public void feedback(String content, String contact, UnionCallBack<Object> callBack) {
        http.send("feedback", Object.class, callBack, "content", content, "contact", contact);
    }

    public void heartbeat(UserInfo userInfo, UnionCallBack<RealNameBean> callBack) {
        http.send("heartbeat", RealNameBean.class, callBack, "uid", userInfo.getUid(), "token", userInfo.getToken());
    }
}
