/*
 * Gson fills this from the data of the check_real_name and heartbeat replies; any key missing
 * there leaves its boolean false. The heartbeat opens the real-name screen only when realName is
 * false.
 */
package com.oblalio.core.common.bean;

import java.io.Serializable;

public class RealNameBean implements Serializable {
    private String msg;
    private boolean canCancel;
    private boolean canPay;
    private boolean realName;

    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public boolean isCanCancel() { return canCancel; }
    public void setCanCancel(boolean canCancel) { this.canCancel = canCancel; }
    public boolean isCanPay() { return canPay; }
    public void setCanPay(boolean canPay) { this.canPay = canPay; }
    public boolean isRealName() { return realName; }
    public void setRealName(boolean realName) { this.realName = realName; }
}
