package com.snail.antifake.jni;

/** Test only: the check service class is packaged but not declared, so it cannot be bound. */
public class EmulatorCheckService extends android.app.Service {
    @Override
    public android.os.IBinder onBind(android.content.Intent intent) {
        return null;
    }
}
