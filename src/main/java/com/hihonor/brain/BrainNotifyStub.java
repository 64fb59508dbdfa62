/*
 * Binder stub for the INotify interface, answering three transaction codes. Code 1 reads a map
 * argument and calls onInit on the owning service. Code 2 reads a string, logs, and replies with
 * an empty string. INTERFACE_TRANSACTION returns the descriptor. Both service accesses cast the
 * stub to ReceiverBinder, so it only works as that subclass.
 */
package com.hihonor.brain;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import util.Logger;

public abstract class BrainNotifyStub extends Binder implements IInterface {

    public BrainNotifyStub() {
        // Registering the descriptor lets queryLocalInterface return this object for in-process
        // callers.
        attachInterface(this, "com.hihonor.brain.INotify");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1) {
            // Throws SecurityException when the caller wrote a different interface token.
            data.enforceInterface("com.hihonor.brain.INotify");
            data.readHashMap(getClass().getClassLoader());
            ((ReceiverBinder) this).service.onInit();
            reply.writeNoException();
            return true;
        } else if (code == 2) {
            data.enforceInterface("com.hihonor.brain.INotify");
            data.readString();
            ((ReceiverBinder) this).service.getClass();
            Logger.info("BrainReceiverService", "request");
            reply.writeNoException();
            reply.writeString("");
            return true;
        } else if (code != IBinder.INTERFACE_TRANSACTION) {
            // Codes other than 1, 2 and INTERFACE_TRANSACTION go to the Binder default.
            return super.onTransact(code, data, reply, flags);
        } else {
            reply.writeString("com.hihonor.brain.INotify");
            return true;
        }
    }
}
