package migrate.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Client side of the migrate call for a binder in another process.
 */
final class MigrateFileManagerProxy implements MigrateFileManager {
    private IBinder remote;

    MigrateFileManagerProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override
    public final void migrate(ArrayList arrayList, MigrateFileCallback migrateFileCallback) throws RemoteException {
        Parcel parcelObtain = Parcel.obtain();
        Parcel parcelObtain2 = Parcel.obtain();
        try {
            // Write order must match what the receiving side reads: token, typed list, then
            // callback binder.
            parcelObtain.writeInterfaceToken("com.hihonor.parallelspace.filemanager.dragtrans.IMigrateFileManager");
            parcelObtain.writeTypedList(arrayList);
            // A null callback is sent as a null binder.
            parcelObtain.writeStrongBinder(migrateFileCallback != null ? migrateFileCallback.asBinder() : null);
            // Flag 0 makes this a blocking two-way call.
            if (!this.remote.transact(1, parcelObtain, parcelObtain2, MigrateFileManagerStub.DEFAULT_FLAGS)) {
                int i = MigrateFileManagerStub.DEFAULT_FLAGS;
            }
            // Rethrows an exception reported by the remote side.
            parcelObtain2.readException();
        } finally {
            // Both parcels are recycled even when the call throws.
            parcelObtain2.recycle();
            parcelObtain.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
