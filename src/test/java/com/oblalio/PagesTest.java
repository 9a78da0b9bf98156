/*
 * Drives the exit dialog, the common container pages picked by an integer type, and the SDK's web
 * page launches, all against the SdkServer that SdkTestBase starts. A page is opened by taking the
 * next started intent and building its activity. It is then filled through view ids or tags and
 * submitted, and the result is read back from toasts, started intents, saved accounts or the
 * requests the server recorded. Phone numbers come from a shared counter, so each test asks for
 * codes on a number not used earlier in the run. The base class's heartbeat list shows whether a
 * flow left the heartbeat started or stopped.
 */
package com.oblalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.oblalio.core.UnionSDK;
import com.oblalio.core.action.UiAction;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.db.UserDao;
import com.oblalio.core.interfaces.ExitCallBack;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.server.login.LoginResponse;
import com.oblalio.ui3.activity.FragmentCommonContainerActivity;
import com.oblalio.ui3.activity.FragmentContainerActivity;
import com.oblalio.ui3.activity.WebViewActivity;
import com.sdk.invoke.InvokeUi;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.SdkServer;

/** Exit, the common container's pages and the SDK's web pages. */
public class PagesTest extends SdkTestBase {
    /**
     * Seeded from the clock modulo 10,000,000, so the value fits the eight padded digits in
     * newPhone and separate runs start at different numbers.
     */
    private static int phones = (int) (System.currentTimeMillis() % 10000000);

    /**
     * Asks the SDK to start the container for this type, then consumes that start and builds the
     * activity from it.
     */
    private FragmentCommonContainerActivity page(int type) throws Exception {
        InvokeUi.invokeFragmentCommonContainer(game, type);
        return open(next());
    }

    /**
     * Reads the header text from the view tagged zw_res2_title; a page without that view fails
     * here with a NullPointerException.
     */
    private static String title(Activity page) {
        return ((TextView) tag(page, "zw_res2_title")).getText().toString();
    }

    /**
     * Puts 139 before the counter padded to eight digits, giving eleven digits; a counter of
     * 1234567 is bumped to 1234568 and yields 13901234568.
     */
    private static String newPhone() {
        return "139" + String.format("%08d", ++phones);
    }

    /** Asks for a code on a phone page and fills the form. */
    private static void fillPhoneForm(Activity page, String phone, String password) {
        type(page, R.id.zw_res2_etx_phone, phone);
        page.findViewById(R.id.zw_res2_btn_code).performClick();
        // The code can only be read once the server has handled the send request, so this polls
        // until the server holds a code for the number.
        waitFor(() -> SdkServer.codeFor(phone) != null);
        type(page, R.id.zw_res2_etx_code, SdkServer.codeFor(phone));
        type(page, R.id.zw_res2_etx_pwd, password);
    }

    @Test
    public void exitOrContinue() {
        // Index 0 counts exit callbacks and index 1 counts continue callbacks; an array lets the
        // anonymous class change them.
        final int[] calls = new int[2];
        ExitCallBack callBack = new ExitCallBack() {
            @Override
            public void onExitGame() {
                calls[0]++;
            }

            @Override
            public void onContinueGame() {
                calls[1]++;
            }
        };
        // A current user is set so the exit branch can be seen clearing it.
        newUser(null);
        UnionSDK.getInstance().exit(game, callBack);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive button takes the exit branch: onExitGame runs, the first broadcast carries
        // the exit action, the user center drops its user and the last heartbeat event is a stop.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> calls[0] == 1);
        assertEquals("com.dalan.onExit", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertNull(UnionSDK.getInstance().getUserCenterAdapter().getUserInfo());
        assertFalse(heartbeats.get(heartbeats.size() - 1));

        // Clears the recorded dialog so the next wait sees the second dialog and does not return
        // at once on the first.
        ShadowAlertDialog.reset();
        UnionSDK.getInstance().exit(game, callBack);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The negative button takes the continue branch, and the last heartbeat event becomes a
        // start.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> calls[1] == 1);
        assertTrue(heartbeats.get(heartbeats.size() - 1));
    }

    @Test
    public void accountRegisterHandsTheAccountToTheLoginPage() throws Exception {
        FragmentContainerActivity login = open(loginIntent);
        login.findViewById(R.id.zw_res2_ll_account_register).performClick();
        // The register link starts its page for a result, so the intent is taken from the login
        // activity's shadow and not through next().
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        FragmentCommonContainerActivity page = open(intent);
        assertEquals("账号注册", title(page));
        type(page, R.id.zw_res2_etx_account, "abc");
        type(page, R.id.zw_res2_etx_pwd, "secret1");
        page.findViewById(R.id.zw_res2_btn_submit).performClick();
        // Three characters fail the six-character minimum named in the toast.
        waitForToast("账号不能少于6位");
        // An account that newUser has just registered makes the server report a duplicate.
        String taken = newUser(null).getUserAccount();
        type(page, R.id.zw_res2_etx_account, taken);
        page.findViewById(R.id.zw_res2_btn_submit).performClick();
        waitForToast("账号已存在");
        // One extra character gives a free name of valid length, so the page finishes with
        // RESULT_OK and saves the account under the cur key.
        type(page, R.id.zw_res2_etx_account, taken + "x");
        page.findViewById(R.id.zw_res2_btn_submit).performClick();
        waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(taken + "x", UserDao.getInstance(app).findPassword("cur"));
        // Handing the page's result back to the login activity makes it copy the new account into
        // its account field.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals(taken + "x", ((EditText) login.findViewById(R.id.zw_res2_etx_account)).getText().toString());
    }

    @Test
    public void phoneRegister() throws Exception {
        FragmentCommonContainerActivity page = page(11);
        String phone = newPhone();
        fillPhoneForm(page, phone, "secret1");
        // A code that differs from the server's is refused with a toast, and the page stays open
        // for the real one.
        type(page, R.id.zw_res2_etx_code, "1234567");
        page.findViewById(R.id.zw_res2_btn_submit).performClick();
        waitForToast("验证码错误");
        type(page, R.id.zw_res2_etx_code, SdkServer.codeFor(phone));
        page.findViewById(R.id.zw_res2_btn_submit).performClick();
        waitFor(page::isFinishing);
        // A phone registration saves the phone number itself as the current account.
        assertEquals(phone, UserDao.getInstance(app).findPassword("cur"));
    }

    @Test
    public void protocolPage() throws Exception {
        FragmentCommonContainerActivity page = page(12);
        assertEquals("用户协议", title(page));
        // Type 12 is the user agreement, whose text must mention real-name verification.
        assertTrue(shadowOf(page.getWindow().getDecorView()).innerText().contains("实名认证"));
    }

    @Test
    public void feedbackFromTheServiceLinks() throws Exception {
        FragmentContainerActivity login = open(loginIntent);
        login.findViewById(R.id.zw_res2_iv_service).performClick();
        // The service icon starts the type-13 page; this start is only checked, and the page is
        // opened through UiAction instead.
        assertEquals(13, next().getIntExtra("type", 0));
        new UiAction().invokeServiceUI(game);
        FragmentCommonContainerActivity page = open(next());
        assertEquals("客服反馈", title(page));
        page.findViewById(R.id.zw_res2_btn_submit).performClick();
        waitForToast("反馈内容不能为空");
        type(page, R.id.zw_res2_etx_content, "充值未到账");
        type(page, R.id.zw_res2_etx_contact, "13900000000");
        page.findViewById(R.id.zw_res2_btn_submit).performClick();
        waitFor(page::isFinishing);
        // The server's latest feedback request must carry the typed content.
        assertEquals("充值未到账", SdkServer.last("feedback").get("content"));
    }

    @Test
    public void forgotPasswordThenLogin() throws Exception {
        String phone = newPhone();
        Box<Object> sent = new Box<>();
        // The account is made through AccountManager directly; a code is requested first so that
        // codeFor has a value for phoneRegister.
        new AccountManager().sendCode(phone, sent);
        sent.await();
        Box<UnionUserInfo> registered = new Box<>();
        new AccountManager().phoneRegister(phone, SdkServer.codeFor(phone), "secret1", registered);
        registered.await();

        FragmentCommonContainerActivity page = page(16);
        assertEquals("找回密码", title(page));
        // Type 16 sets a new password with a fresh code; a login with that password must then
        // return the phone as the account.
        fillPhoneForm(page, phone, "newpass1");
        page.findViewById(R.id.zw_res2_btn_submit).performClick();
        waitFor(page::isFinishing);
        UserInfo user = new UserInfo();
        user.setUserAccount(phone);
        user.setPassword("newpass1");
        Box<LoginResponse> login = new Box<>();
        new AccountManager().login(game, user, 1, login);
        assertEquals(phone, login.await().value.getUnionUserInfo().getUnion_user_account());
    }

    @Test
    public void sdkWebPages() {
        UiAction ui = new UiAction();
        // Each of the five calls starts a WebViewActivity without opening it.
        ui.invokeUserCenterUI(game);
        ui.invokeWelfareUI(game);
        ui.invokeGift(game, "礼包", "https://sdkh5.gamepay.example/gift/1");
        ui.invokeVipUI(game);
        ui.invokePayRedirectUI(game, "https://pay.example/redirect");
        String[] titles = {"用户中心", "福利中心", "礼包", "VIP 专属客服", "支付"};
        String[] urls = {"user/", "welfare/", "gift/1", "service/", "https://pay.example/redirect"};
        // Walks the arrays backwards because next() hands the queued intents back newest first, so
        // the pay redirect comes out before the user center.
        for (int i = titles.length - 1; i >= 0; i--) {
            Intent intent = next();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(titles[i], intent.getStringExtra("title"));
            assertTrue(intent.getStringExtra("url").endsWith(urls[i]));
        }
    }

    @Test
    public void containerTitlesAndBackRules() throws Exception {
        // Indexed by type minus 10; type 15 has a null entry and the loop skips it.
        String[] titles = {"账号注册", "手机注册", "用户协议", "客服反馈", "绑定手机", null, "找回密码"};
        for (int type = 10; type <= 16; type++) {
            if (type != 15) assertEquals(titles[type - 10], title(page(type)));
        }
        FragmentContainerActivity login = open(loginIntent);
        // Back on the login screen is ignored, so the activity stays open.
        login.onBackPressed();
        assertFalse(login.isFinishing());

        // A type-14 bind page opened without a user finishes on back, and the last heartbeat event
        // is a start.
        FragmentCommonContainerActivity bind = page(14);
        bind.onBackPressed();
        assertTrue(bind.isFinishing());
        assertTrue(heartbeats.get(heartbeats.size() - 1));

        UserInfo user = newUser(null);
        new InvokeUi().invokeBindPhoneUI(game, user.getToken(), user.getUid());
        bind = open(next());
        // Clearing the list makes index 0 the first event the back click causes.
        heartbeats.clear();
        tag(bind, "zw_res2_back").performClick();
        assertTrue(bind.isFinishing());
        assertEquals(true, heartbeats.get(0));
        // Besides closing the page and starting the heartbeat, the back button queues another
        // type-14 start.
        assertEquals(14, next().getIntExtra("type", 0));
    }
}
