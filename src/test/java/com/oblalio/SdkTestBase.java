/*
 * Starts the SdkServer once per class, and before each test launches the example GameActivity and
 * keeps the login screen intent its init starts. Subclasses make users with newUser, take and
 * build the activities the SDK starts with next and open, and drive views by id or tag. waitFor
 * runs the main looper and polls, so UI work and callbacks from server calls can finish. Heartbeat
 * start and stop events posted on EventBus are recorded in order in heartbeats.
 */
package com.oblalio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.oblalio.core.UnionSDK;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.common.event.HeartbeatEvent;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.example.GameActivity;
import com.snail.antifake.jni.EmulatorCheckService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.SdkServer;

/** The example game against the in-process server stand-in, with helpers to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Both pass ValidatorUtil.isIDCard; the tests use them as an adult identity and a minor
     * identity.
     */
    protected static final String ADULT_CARD = "110101199003071233";
    protected static final String CHILD_CARD = "11010120150307123X";
    /**
     * A clock-derived start for account numbers, so names from separate runs are unlikely to clash
     * on the server.
     */
    private static int seq = (int) (System.currentTimeMillis() % 100000);
    protected Application app;
    protected GameActivity game;
    /** The login screen that the game's init opened. */
    protected Intent loginIntent;
    /**
     * true for each start event and false for each stop, in arrival order; each test gets its own
     * list.
     */
    protected final List<Boolean> heartbeats = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        SdkServer.start(18765, "example-app-key");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The check service is packaged here but cannot be bound: init must still activate.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, EmulatorCheckService.class));
        // Registered before the game starts, so events sent during init are recorded too.
        EventBus.getDefault().register(this);
        loginIntent = startGame();
    }

    @After
    public void tearDown() {
        // Posts a stop while still registered, so a heartbeat the test left started does not carry
        // into the next test.
        EventBus.getDefault().post(new HeartbeatEvent(false));
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onHeartbeat(HeartbeatEvent event) {
        heartbeats.add(event.isStart());
    }

    /** Starts the example game and waits for the screen that its init opens. */
    protected Intent startGame() {
        // setup() creates, starts and resumes the activity, which runs the init that starts the
        // login screen.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        return next();
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Fails after ten seconds; each round idles the main looper before checking, then sleeps
        // 10 ms so other threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that anything started. */
    protected Intent next() {
        // Peeking waits without consuming; the get then removes the intent, so each start is
        // returned only once.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) throws Exception {
        // The class comes from the intent's component and the caller picks T, so a mismatch fails
        // as a ClassCastException at the call site.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends View> T tag(Activity activity, String tag) {
        // Searches the whole window, so tagged views inside fragments are found too.
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static int count(String action) {
        return SdkServer.count(action);
    }

    /** A callback that keeps what it got. */
    protected static class Box<T> implements UnionCallBack<T> {
        /**
         * The fields are volatile because callbacks may arrive on another thread while await polls
         * them.
         */
        public volatile T value;
        public volatile String failure;
        public volatile boolean done;

        @Override
        public void onSuccess(T t) {
            value = t;
            done = true;
        }

        @Override
        public void onFailure(String msg) {
            // A failure also sets done, so await returns with value still null and the message in
            // failure.
            failure = msg;
            done = true;
        }

        public Box<T> await() {
            waitFor(() -> done);
            return this;
        }
    }

    /** A new account on the server, logged in on this device, with an identity when a card is given. */
    protected UserInfo newUser(String idCard) {
        // Registers a fresh account with password secret1 and waits for the server's reply.
        String account = "user" + (++seq);
        Box<UnionUserInfo> box = new Box<>();
        new AccountManager().register(account, "secret1", box);
        UnionUserInfo u = box.await().value;
        UserInfo user = new UserInfo();
        user.setUserAccount(account);
        user.setPassword("secret1");
        user.setUid(u.getUnion_user_id());
        user.setToken(u.getAccess_token());
        if (idCard != null) {
            Box<Boolean> bound = new Box<>();
            // The identity is awaited, so checks made later see the user as verified.
            new AccountManager().identityBind(user.getToken(), "张三", idCard, user.getUid(), bound);
            bound.await();
        }
        // Makes this user the SDK's current user, which exit clears and the heartbeat's real-name
        // start uses.
        UnionSDK.getInstance().getUserCenterAdapter().setUserInfo(user);
        return user;
    }

    /**
     * Copies only account, id and token; every other field keeps its default.
     */
    protected static UnionUserInfo union(UserInfo user) {
        UnionUserInfo u = new UnionUserInfo();
        u.setUnion_user_account(user.getUserAccount());
        u.setUnion_user_id(user.getUid());
        u.setAccess_token(user.getToken());
        return u;
    }
}
