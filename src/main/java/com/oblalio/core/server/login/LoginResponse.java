package com.oblalio.core.server.login;

import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.common.bean.UserInfo;

/**
 * What a login hands the game: the user as the server knows it, and the SDK's own UserInfo.
 */
public class LoginResponse {
    /**
     * Both parts come from one login. When the game receives them, userInfo already carries the
     * uid and token from unionUserInfo.
     */
    private final UnionUserInfo unionUserInfo;
    private final UserInfo userInfo;

    public LoginResponse(UnionUserInfo unionUserInfo, UserInfo userInfo) {
        this.unionUserInfo = unionUserInfo;
        this.userInfo = userInfo;
    }

    public UnionUserInfo getUnionUserInfo() { return unionUserInfo; }
    public UserInfo getUserInfo() { return userInfo; }
}
