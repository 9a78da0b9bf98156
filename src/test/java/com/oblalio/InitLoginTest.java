/*
 * Drives the SDK under Robolectric against the stub SdkServer and checks its effects from outside:
 * the requests the server has seen, by name, the intents started, toasts, dialogs, stored
 * preferences and UserDao. Request counts are read before each action, so assertions compare the
 * change rather than absolute totals.
 */
package com.oblalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import com.oblalio.core.UnionApplication;
import com.oblalio.core.UnionSDK;
import com.oblalio.core.action.LogicAction;
import com.oblalio.core.common.bean.SdkInfo;
import com.oblalio.core.db.UserDao;
import com.oblalio.core.server.login.LoginResponse;
import com.oblalio.core.utils.PreferenceUtil;
import com.oblalio.example.GameActivity;
import com.oblalio.ui3.activity.FragmentContainerActivity;
import com.ss.android.common.applog.TeaAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.SdkServer;

/** Init, the login screen, account login, the debug info and logout. */
public class InitLoginTest extends SdkTestBase {

    @Test
    public void initWaitsForThePermissionResultThenActivates() {
        assertEquals(FragmentContainerActivity.class.getName(), loginIntent.getComponent().getClassName());
        // Denying READ_PHONE_STATE makes the next init ask for it and wait.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        int actives = count("active");
        GameActivity second = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(second).getLastRequestedPermission().requestedPermissions[0]);
        // There is no active request yet; activation waits for the permission result.
        assertEquals(actives, count("active"));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction());
        // Even a denial under request code 0x102 lets init go on to activate and open the login
        // screen.
        second.onRequestPermissionsResult(0x102, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(15, next().getIntExtra("type", 0));
        assertEquals("1001", SdkServer.last("active").get("app_id"));
        assertTrue(SdkInfo.getInstance().getGameRight().endsWith("img/v.png"));
        assertEquals(1001, TeaAgent.getConfig().getAid());
        // Init alone never marks the user as logged in.
        assertFalse(PreferenceUtil.getBoolean(app, "is_login"));
    }

    @Test
    public void initFailsWhenTheServerRefusesTheSign() throws Exception {
        // A wrong UNION_APP_KEY in the manifest meta-data makes the server refuse the request
        // signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("UNION_APP_KEY", "wrong-key");
        Robolectric.buildActivity(GameActivity.class).setup();
        // The failure dialog appears asynchronously, so the test polls for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("初始化失败,退出游戏", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void loginScreenNeedsInitAndPrefillsTheMigratedAccount() throws Exception {
        Box<LoginResponse> box = new Box<>();
        // Login before init fails through the callback rather than by throwing.
        new LogicAction().login(game, box);
        assertEquals("UnionSDK not init yet", box.failure);

        // A user name left in the older jh_user_info preferences is migrated: UserDao stores it
        // under "cur", and the login screen prefills it.
        app.getSharedPreferences("jh_user_info", Context.MODE_PRIVATE).edit().putString("user_name", "olduser").apply();
        UnionSDK.getInstance().login(game, box);
        FragmentContainerActivity login = open(next());
        // Waits for the screen's image to load before reading the prefilled field.
        waitFor(() -> ((ImageView) tag(login, "zw_res2_linear")).getDrawable() != null);
        assertEquals("olduser", UserDao.getInstance(app).findPassword("cur"));
        assertEquals("olduser", ((EditText) login.findViewById(R.id.zw_res2_etx_account)).getText().toString());
    }

    @Test
    public void accountLogin() throws Exception {
        String account = newUser(null).getUserAccount();
        Box<LoginResponse> box = new Box<>();
        UnionSDK.getInstance().login(game, box);
        FragmentContainerActivity login = open(next());
        int logins = count("login");
        // The empty-account click sends no login; the count rises by only one across both clicks.
        type(login, R.id.zw_res2_etx_account, "");
        login.findViewById(R.id.zw_res2_btn_login).performClick();
        waitForToast("账号不能为空");
        type(login, R.id.zw_res2_etx_account, account);
        type(login, R.id.zw_res2_etx_pwd, "badpass");
        login.findViewById(R.id.zw_res2_chk_password).performClick();
        assertTrue(((EditText) login.findViewById(R.id.zw_res2_etx_pwd)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.zw_res2_btn_login).performClick();
        // A wrong password only shows a toast; the screen stays open for another try.
        waitForToast("密码错误");
        assertFalse(login.isFinishing());
        assertEquals(logins + 1, count("login"));

        int checks = count("check_real_name");
        type(login, R.id.zw_res2_etx_pwd, "secret1");
        login.findViewById(R.id.zw_res2_btn_login).performClick();
        box.await();
        assertEquals(account, box.value.getUnionUserInfo().getUnion_user_account());
        assertTrue(login.isFinishing());
        assertEquals(account, UserDao.getInstance(app).findPassword("cur"));
        assertEquals("secret1", UserDao.getInstance(app).findPassword(account));
        assertTrue(PreferenceUtil.getBoolean(app, "is_login"));
        assertEquals(account, UnionSDK.getInstance().getUserCenterAdapter().getUserInfo().getUserAccount());
        // The real-name check runs on its own after the screen closes, so the test polls for its
        // request.
        waitFor(() -> count("check_real_name") == checks + 1);
    }

    @Test
    public void hashesShowTheDebugInfo() throws Exception {
        FragmentContainerActivity login = open(loginIntent);
        int logins = count("login");
        // Six hashes in both fields open a debug dialog with the app id and SDK version, and no
        // login request is sent.
        type(login, R.id.zw_res2_etx_account, "######");
        type(login, R.id.zw_res2_etx_pwd, "######");
        login.findViewById(R.id.zw_res2_btn_login).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("AppId = 1001\nSdkVersion = 1.0.0"));
        assertEquals(logins, count("login"));
    }

    @Test
    public void logoutWhenLoggedInAndWhenNot() {
        Box<Object> box = new Box<>();
        UnionSDK.getInstance().setLogoutCallBack(box);
        // Setting is_login directly fakes a logged-in state without a server login.
        PreferenceUtil.putBoolean(app, "is_login", true);
        UnionSDK.getInstance().logout(game);
        box.await();
        assertNull(box.failure);
        assertFalse(PreferenceUtil.getBoolean(UnionApplication.getContext(), "is_login"));

        // Reset so the next await waits for the second logout.
        box.done = false;
        UnionSDK.getInstance().logout(game);
        box.await();
        // With is_login false, logout fails with a message, shows it as a toast and sends a false
        // heartbeat.
        assertEquals("没有登录", box.failure);
        waitForToast("没有登录");
        assertEquals(false, heartbeats.get(heartbeats.size() - 1));
    }
}
