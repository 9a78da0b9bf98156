/*
 * Drives payment through UnionSDK.pay, LogicAction and the pay dialog, and checks which activity
 * each path starts and what it carries. Every test pays the same order for users made by newUser
 * with no identity, an adult card or a child card. Results are read from the next started intent,
 * from the requests the SdkServer recorded, from preferences and from the alert dialog shown.
 */
package com.oblalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.oblalio.core.UnionSDK;
import com.oblalio.core.action.LogicAction;
import com.oblalio.core.common.bean.PayInfo;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.db.UserDao;
import com.oblalio.core.utils.PreferenceUtil;
import com.oblalio.ui2.activity.PayDialogActivity;
import com.oblalio.ui2.activity.RealNameActivity;
import com.oblalio.ui3.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Pay through the SDK, the pay dialog, the pay page and the anti-addiction rule. */
public class PayTest extends SdkTestBase {
    /**
     * Filled by the instance initializer, which runs again for each test because JUnit builds a
     * new instance per test.
     */
    private final PayInfo order = new PayInfo();

    {
        order.setOrder_id("A100");
        order.setProduct_name("60 gems");
        order.setTotal_charge(600);
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Opens the pay dialog directly with the extras it reads, for a new user; realName sets
     * is_real_name, which decides what the right-hand button does.
     */
    private PayDialogActivity payDialog(boolean realName) throws Exception {
        Intent intent = new Intent(app, PayDialogActivity.class).putExtra("real_name_MSG", "可以支付")
                .putExtra("real_name_pay", true).putExtra("is_real_name", realName)
                .putExtra("UnionUserInfo", union(newUser(null))).putExtra("PayInfo", order);
        return open(intent);
    }

    @Test
    public void payChecksTheRealNameFirst() {
        UserInfo user = newUser(null);
        // With no identity, payment first opens real-name with end status 18 and the order
        // attached, after asking the server to check the real name for the charge of 600.
        UnionSDK.getInstance().pay(game, union(user), order);
        Intent intent = next();
        assertEquals(RealNameActivity.class.getName(), className(intent));
        assertEquals(18, intent.getIntExtra("real_name_end", 0));
        assertEquals("A100", ((PayInfo) intent.getSerializableExtra("PayInfo")).getOrder_id());
        assertEquals("600", stubserver.SdkServer.last("check_real_name").get("amount"));

        // With an adult identity the pay dialog opens, carrying the verified message.
        UnionSDK.getInstance().pay(game, union(newUser(ADULT_CARD)), order);
        intent = next();
        assertEquals(PayDialogActivity.class.getName(), className(intent));
        assertEquals("已实名认证", intent.getStringExtra("real_name_MSG"));

        UnionUserInfo unknown = union(user);
        unknown.setUnion_user_id("0");
        // A union user id of "0" skips both steps and opens the web pay page at once.
        UnionSDK.getInstance().pay(game, unknown, order);
        assertEquals(WebViewActivity.class.getName(), className(next()));
    }

    @Test
    public void payDialogButtons() throws Exception {
        PayDialogActivity dialog = payDialog(true);
        Button realName = tag(dialog, "zw_res3_dialog_pay_real_name_right_but");
        assertEquals("取消支付", realName.getText().toString());
        // Back is ignored; the left button records show_pay_cancel, starts the web pay page and
        // closes the dialog.
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
        tag(dialog, "zw_res3_dialog_pay_real_name_left_but").performClick();
        assertTrue(PreferenceUtil.getBoolean(app, "show_pay_cancel"));
        assertEquals(WebViewActivity.class.getName(), className(next()));
        assertTrue(dialog.isFinishing());

        dialog = payDialog(false);
        // Without the flag, the right button opens real-name with end status 18 for the newest
        // saved account.
        tag(dialog, "zw_res3_dialog_pay_real_name_right_but").performClick();
        Intent intent = next();
        assertEquals(18, intent.getIntExtra("real_name_end", 0));
        assertEquals(UserDao.getInstance(app).findAllByTimeOrder().get(0).getUserAccount(),
                ((UserInfo) intent.getSerializableExtra("user_info")).getUserAccount());
    }

    @Test
    public void payPageLoadsTheOrder() throws Exception {
        UserInfo user = newUser(null);
        LogicAction logic = new LogicAction();
        logic.pay2(game, union(user), order);
        WebViewActivity page = open(next());
        WebView web = (WebView) ((FrameLayout) tag(page, "zw_container_layout_main_frame")).getChildAt(0);
        // The URL puts app id and user id first and the order fields last, with the space in the
        // product name encoded as %20.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://sdkh5.gamepay.example/pay/?app_id=1001&union_user_id=" + user.getUid()));
        assertTrue(url, url.endsWith("&order_id=A100&product_name=60%20gems&total_charge=600"));
    }

    @Test
    public void payWithAntiAddiction() {
        LogicAction logic = new LogicAction();
        // A child identity stops payment with the anti-addiction alert, while an adult reaches the
        // web pay page.
        logic.pay(game, union(newUser(CHILD_CARD)), order);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("防沉迷提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        logic.pay(game, union(newUser(ADULT_CARD)), order);
        assertEquals(WebViewActivity.class.getName(), className(next()));
    }
}
