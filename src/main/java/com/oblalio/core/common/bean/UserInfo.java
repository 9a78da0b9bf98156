/*
 * The SDK's own login user: account and password, then uid and token, which AccountManager.login
 * copies from the server's reply. The heartbeat, phone-binding and check requests send uid and
 * token.
 */
package com.oblalio.core.common.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private String userAccount;
    private String password;
    private String uid;
    private String token;

    public String getUserAccount() { return userAccount; }
    public void setUserAccount(String userAccount) { this.userAccount = userAccount; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
