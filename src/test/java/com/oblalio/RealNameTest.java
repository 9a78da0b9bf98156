/*
 * Covers the real-name check made at login and its screen, the phone-binding check and page, and
 * the heartbeat, driven through LogicAction, InvokeUi and EventBus. The real-name screen takes an
 * end status, 17, 18 or 19 here, that decides where a successful submit goes: the bind page, the
 * pay dialog, or the bind page with the heartbeat started again. Outcomes are read from toasts,
 * started intents, preferences, server request counts and the heartbeat events the base class
 * records.
 */
package com.oblalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.oblalio.core.UnionSDK;
import com.oblalio.core.action.LogicAction;
import com.oblalio.core.common.bean.PayInfo;
import com.oblalio.core.common.bean.RealNameBean;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.common.event.HeartbeatEvent;
import com.oblalio.core.utils.PreferenceUtil;
import com.oblalio.ui2.activity.PayDialogActivity;
import com.oblalio.ui2.activity.RealNameActivity;
import com.oblalio.ui3.activity.FragmentCommonContainerActivity;
import com.sdk.invoke.InvokeUi;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.time.Duration;

import stubserver.SdkServer;

/** The real-name check and screen, phone binding and the heartbeat. */
public class RealNameTest extends SdkTestBase {

    /**
     * Each call gives a fresh LogicAction bound to the game activity.
     */
    private LogicAction logic() {
        LogicAction logic = new LogicAction();
        logic.setContext(game);
        return logic;
    }

    /**
     * Starts the real-name screen for the user with this end status and an empty order, then opens
     * it.
     */
    private RealNameActivity realName(UserInfo user, int status) throws Exception {
        RealNameBean bean = new RealNameBean();
        bean.setMsg("请实名");
        new InvokeUi().invokeRealName(game, bean, status, user, union(user), new PayInfo());
        return open(next());
    }

    /**
     * Fills the tagged name and card fields and presses send; callers wait for the outcome
     * themselves.
     */
    private void submit(RealNameActivity screen, String name, String card) {
        ((EditText) tag(screen, "zw_res2_real_name_name")).setText(name);
        ((EditText) tag(screen, "zw_res2_real_name_card")).setText(card);
        tag(screen, "zw_res2_btn_real_name_send").performClick();
    }

    @Test
    public void loginCheckOpensRealNameOrGoesOnToTheBindCheck() throws Exception {
        // With no identity, the login check opens real-name with end status 17, showing a fixed
        // message and the back button.
        logic().checkRealName(newUser(null), null);
        Intent intent = next();
        assertEquals(17, intent.getIntExtra("real_name_end", 0));
        RealNameActivity screen = open(intent);
        assertEquals("根据国家规定，游戏用户需要进行实名认证", ((android.widget.TextView) tag(screen, "zw_res2_real_name_msg")).getText().toString());
        assertEquals(View.VISIBLE, tag(screen, "zw_res2_back").getVisibility());

        // A verified user skips the screen and goes straight to the type-14 bind page for that
        // user.
        UserInfo verified = newUser(ADULT_CARD);
        logic().checkRealName(verified, null);
        intent = next();
        assertEquals(14, intent.getIntExtra("type", 0));
        assertEquals(verified.getUid(), ((UserInfo) intent.getSerializableExtra("user_info")).getUid());
    }

    @Test
    public void realNameSubmitChecksItsFields() throws Exception {
        RealNameActivity screen = realName(newUser(null), 17);
        // The identity_bind count taken first shows that none of the three bad inputs reaches the
        // server.
        int binds = count("identity_bind");
        submit(screen, "", ADULT_CARD);
        waitForToast("姓名不能为空");
        submit(screen, "张三", "");
        waitForToast("身份证不能为空");
        // This card differs from ADULT_CARD only in its last digit, which the format check
        // rejects.
        submit(screen, "张三", "110101199003071234");
        waitForToast("身份证格式不正确");
        assertEquals(binds, count("identity_bind"));
    }

    @Test
    public void realNameSubmitGoesOnByEndStatus() throws Exception {
        RealNameActivity screen = realName(newUser(null), 17);
        // End status 17 shows the success toast, closes the screen and opens the bind page.
        submit(screen, "张三", ADULT_CARD);
        waitForToast("认证成功");
        assertTrue(screen.isFinishing());
        assertEquals(14, next().getIntExtra("type", 0));

        screen = realName(newUser(null), 18);
        submit(screen, "张三", ADULT_CARD);
        assertEquals(PayDialogActivity.class.getName(), next().getComponent().getClassName());

        // Opening a status-19 screen leaves the last heartbeat event a stop; submitting opens the
        // bind page, closes the screen and starts the heartbeat again.
        screen = realName(newUser(null), 19);
        assertFalse(heartbeats.get(heartbeats.size() - 1));
        submit(screen, "张三", ADULT_CARD);
        assertEquals(14, next().getIntExtra("type", 0));
        assertTrue(screen.isFinishing());
        assertTrue(heartbeats.get(heartbeats.size() - 1));

        Box<Object> logout = new Box<>();
        // A verified user who resubmits with a child card while is_login is set is logged out: the
        // logout callback gets success and the screen closes.
        UnionSDK.getInstance().setLogoutCallBack(logout);
        PreferenceUtil.putBoolean(app, "is_login", true);
        screen = realName(newUser(ADULT_CARD), 17);
        submit(screen, "李四", CHILD_CARD);
        logout.await();
        assertNull(logout.failure);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bindCheckOpensTheBindPageOrStartsTheHeartbeat() {
        UserInfo user = newUser(null);
        // With no remind flag set, the bind check opens the bind page with bind_phone true.
        logic().checkBindTel(user, null);
        Intent intent = next();
        assertEquals(14, intent.getIntExtra("type", 0));
        assertTrue(intent.getBooleanExtra("bind_phone", false));

        // Once the remind flag is set, the check skips the page and starts the heartbeat, which
        // the test waits for.
        PreferenceUtil.putBoolean(game, "is_remind_bind_phone", true);
        logic().checkBindTel(user, null);
        waitFor(() -> !heartbeats.isEmpty() && heartbeats.get(heartbeats.size() - 1));
    }

    @Test
    public void bindPhonePage() throws Exception {
        UserInfo user = newUser(null);
        new InvokeUi().invokeBindPhoneUI(game, user.getToken(), user.getUid());
        FragmentCommonContainerActivity page = open(next());
        type(page, R.id.zw_res2_etx_phone, "13800000001");
        page.findViewById(R.id.zw_res2_btn_code).performClick();
        waitFor(() -> SdkServer.codeFor("13800000001") != null);
        // Picks whichever of two codes differs from the one the server sent, so this submit is
        // always wrong.
        type(page, R.id.zw_res2_etx_code, "000000".equals(SdkServer.codeFor("13800000001")) ? "111111" : "000000");
        page.findViewById(R.id.zw_res2_btn_submit).performClick();
        waitForToast("验证码错误");
        // The remind checkbox writes is_remind_bind_phone, the flag that makes a later bind check
        // skip the page.
        page.findViewById(R.id.zw_res2_chk_remind).performClick();
        assertTrue(PreferenceUtil.getBoolean(page, "is_remind_bind_phone"));
        type(page, R.id.zw_res2_etx_code, SdkServer.codeFor("13800000001"));
        // The real code binds the number on the server, closes the page and starts the heartbeat.
        page.findViewById(R.id.zw_res2_btn_submit).performClick();
        waitFor(page::isFinishing);
        assertTrue(heartbeats.get(heartbeats.size() - 1));
        assertEquals("13800000001", SdkServer.last("bind_phone").get("phone"));
    }

    @Test
    public void heartbeatRunsUntilStoppedAndReopensRealName() throws Exception {
        UserInfo user = newUser(null);
        int beats = count("heartbeat");
        EventBus.getDefault().post(new HeartbeatEvent(true));
        // One interval after the start event, one heartbeat request has gone out and a real-name
        // start with end status 19 for the current user is queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UnionSDK.HEARTBEAT_INTERVAL));
        Intent intent = next();
        assertEquals(19, intent.getIntExtra("real_name_end", 0));
        assertEquals(user.getUid(), ((UserInfo) intent.getSerializableExtra("user_info")).getUid());
        RealNameActivity screen = open(intent);
        int paused = count("heartbeat");
        assertEquals(beats + 1, paused);
        // While that screen is open the heartbeat is paused, so three more intervals add no
        // requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * UnionSDK.HEARTBEAT_INTERVAL));
        assertEquals(paused, count("heartbeat"));
        screen.finish();
        // Closing the screen resumes the heartbeat, and the next interval adds one request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UnionSDK.HEARTBEAT_INTERVAL));
        waitFor(() -> count("heartbeat") == paused + 1);
    }
}
