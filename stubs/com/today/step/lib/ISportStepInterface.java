/*
 * Stand-in for the step-counter library com.today.step.lib, which no registry serves.
 * The service's binder interface, AIDL style; the app finds Stub.asInterface and
 * getCurrentTimeSportStep by reflection (component/SportStepCommponent).
 */
package com.today.step.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISportStepInterface extends IInterface {

    /** 今天到现在的步数 */
    int getCurrentTimeSportStep() throws RemoteException;

    abstract class Stub extends Binder implements ISportStepInterface {
        private static final String DESCRIPTOR = "com.today.step.lib.ISportStepInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** 服务与调用方在同一进程, 直接取回服务里的实现 */
        public static ISportStepInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A remote binder gives null; generated AIDL wraps it in a proxy.
            return (ISportStepInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
