package com.oblalio.core.common.bean;

import java.io.Serializable;

/**
 * The user as the server and the game know it: id and token are UserInfo's uid and token.
 */
public class UnionUserInfo implements Serializable {
    /**
     * Field names match the server's JSON keys for Gson, so renaming one breaks parsing.
     * AccountManager.login copies the id and token into UserInfo.
     */
    private String union_user_account;
    private String union_user_id;
    private String access_token;

    public String getUnion_user_account() { return union_user_account; }
    public void setUnion_user_account(String union_user_account) { this.union_user_account = union_user_account; }
    public String getUnion_user_id() { return union_user_id; }
    public void setUnion_user_id(String union_user_id) { this.union_user_id = union_user_id; }
    public String getAccess_token() { return access_token; }
    public void setAccess_token(String access_token) { this.access_token = access_token; }
}
