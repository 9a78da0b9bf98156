package com.oblalio.core.adapter;

import com.oblalio.core.common.bean.UserInfo;

/**
 * Holds the logged-in user; null when nobody is logged in.
 */
public class UserCenterAdapter {
    /**
     * Null means logged out; the heartbeat stops at its next run once it finds null.
     */
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
