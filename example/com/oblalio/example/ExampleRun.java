package com.oblalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.SdkServer;

/**
 * Starts the server stand-in and runs the example game under Robolectric: it prints the init
 * result and the SDK screen that opened.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Lets the example run as a plain Java program; the exit status is 0 only when the test
     * passed.
     */
    public static void main(String[] args) {
        boolean ok = JUnitCore.runClasses(ExampleRun.class).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        SdkServer server = SdkServer.start(18765, "example-app-key");
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity starts; DeviceInfo reads the device id only when
        // READ_PHONE_STATE is held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The tests package the emulator check service; it cannot be bound under Robolectric.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, "com.snail.antifake.jni.EmulatorCheckService"));
        Robolectric.buildActivity(GameActivity.class).setup();
        Intent screen = null;
        // Polls up to 500 times at 10 ms, about 5 s. The SDK's requests finish on worker threads,
        // so real time must pass, and the main looper is idled each time so posted callbacks run.
        for (int i = 0; i < 500 && screen == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            screen = shadowOf(app).getNextStartedActivity();
        }
        server.stop();
        // Fails only after the server is stopped.
        if (screen == null) throw new AssertionError("no SDK screen opened");
        System.out.println("screen: " + screen.getComponent().getClassName() + " type " + screen.getIntExtra("type", 0));
    }
}
