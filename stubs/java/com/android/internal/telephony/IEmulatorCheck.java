// Stand-in for the emulator-check library's binder interface.
package com.android.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEmulatorCheck extends IInterface {
    boolean isEmulator() throws RemoteException;

    abstract class Stub extends android.os.Binder implements IEmulatorCheck {
        static final String DESCRIPTOR = "com.android.internal.telephony.IEmulatorCheck";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public static IEmulatorCheck asInterface(IBinder b) {
            IInterface i = b == null ? null : b.queryLocalInterface(DESCRIPTOR);
            return i instanceof IEmulatorCheck ? (IEmulatorCheck) i : null;
        }
    }
}
