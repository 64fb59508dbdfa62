package migrate.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder side of the migrate callback; the descriptor passed to attachInterface and checked in
 * onTransact must match the one the caller writes.
 */
public abstract class MigrateFileCallbackStub extends Binder implements MigrateFileCallback {
    public MigrateFileCallbackStub() {
        attachInterface(this, "com.hihonor.parallelspace.filemanager.dragtrans.IMigrateFileCallback");
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Code 1 carries a presence int and then a Bundle; a zero flag delivers null.
        if (i == 1) {
            parcel.enforceInterface("com.hihonor.parallelspace.filemanager.dragtrans.IMigrateFileCallback");
            onMigrateResult(parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null);
            parcel2.writeNoException();
            return true;
        }
        // Other codes go to Binder's default handling, except this one, which replies with the
        // descriptor.
        if (i != 1598968902) {
            return super.onTransact(i, parcel, parcel2, i2);
        }
        parcel2.writeString("com.hihonor.parallelspace.filemanager.dragtrans.IMigrateFileCallback");
        return true;
    }
}
