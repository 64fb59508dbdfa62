package com.hihonor.brain;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import util.Logger;

/**
 * Transactions 1 and 2 cast this to ReceiverBinder, so any other subclass throws
 * ClassCastException on them.
 */
public abstract class BrainNotifyStub extends Binder implements IInterface {

    public BrainNotifyStub() {
        attachInterface(this, "com.hihonor.brain.INotify");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        if (i == 1) {
            parcel.enforceInterface("com.hihonor.brain.INotify");
            // The map is read only to consume it. Its contents are discarded before onInit runs.
            parcel.readHashMap(getClass().getClassLoader());
            ((ReceiverBinder) this).service.onInit();
            parcel2.writeNoException();
            return true;
        } else if (i == 2) {
            parcel.enforceInterface("com.hihonor.brain.INotify");
            parcel.readString();
            ((ReceiverBinder) this).service.getClass();
            Logger.info("BrainReceiverService", "request");
            // The request string is ignored, and the reply is always an empty string.
            String str = "";
            parcel2.writeNoException();
            parcel2.writeString(str);
            return true;
        } else if (i != 1598968902) {
            // Codes other than 1, 2 and 1598968902 go to the Binder default.
            return super.onTransact(i, parcel, parcel2, i2);
        } else {
            // This code writes only the descriptor, with no exception header.
            parcel2.writeString("com.hihonor.brain.INotify");
            return true;
        }
    }
}
