package com.oblalio.core.server.pay;

import com.oblalio.core.common.bean.PayInfo;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.httpServer.AccountHttpHelper;
import com.oblalio.core.interfaces.UnionCallBack;

/**
 * Keeps the pay in progress: its user and order.
 */
public class PayManager {
    private static final PayManager INSTANCE = new PayManager();
    private UnionUserInfo unionUserInfo;
    private PayInfo payInfo;

    public static PayManager getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before isAntiAddiction, which reads both fields. The last init wins, so only one
     * pay is kept.
     */
    public void init(UnionUserInfo unionUserInfo, PayInfo payInfo) {
        this.unionUserInfo = unionUserInfo;
        this.payInfo = payInfo;
    }

    /** Answers true when the anti-addiction rules forbid this user the pay. */
    public void isAntiAddiction(UnionCallBack<Boolean> callBack) {
        // The amount is sent in fen as a decimal string, e.g. "600" for six yuan.
        AccountHttpHelper.getInstance().send("anti_addiction", Boolean.class, callBack, "uid", unionUserInfo.getUnion_user_id(),
                "token", unionUserInfo.getAccess_token(), "amount", String.valueOf(payInfo.getTotal_charge()));
    }
}
