/*
 * Declares the SDK's logic steps. Callers pass a Context with each call or through setContext,
 * which UnionSDK calls before logout and pay. There are two real-name checks: one by the SDK's
 * UserInfo, and one by a user id together with the game's user and order, which is the form
 * UnionSDK.pay uses.
 */
package com.oblalio.core.interfaces;

import android.content.Context;

import com.oblalio.core.adapter.UserCenterAdapter;
import com.oblalio.core.common.bean.PayInfo;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.server.login.LoginResponse;

public interface ILogicAction {
    void setContext(Context ctx);

    void init(Context ctx, UnionCallBack initInnerCallback);

    void login(Context ctx, UnionCallBack<LoginResponse> loginInnerCallback);

    void logout(Context ctx, UserCenterAdapter userCenterAdapter, UnionCallBack unionCallBack);

    void pay(Context context, UnionUserInfo unionUserInfo, PayInfo payInfo);

    void checkRealName(UserInfo userInfo, UnionCallBack unionCallBack);

    void checkRealName2(String userID, UnionUserInfo unionUserInfo, PayInfo payInfo, UnionCallBack unionCallBack);

    void checkBindTel(UserInfo userInfo, UnionCallBack unionCallBack);

    void exit(Context context);
}
