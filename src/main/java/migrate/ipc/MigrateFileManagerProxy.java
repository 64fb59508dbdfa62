/*
 * Client-side proxy that marshals migrate calls into a Binder transaction to the remote manager.
 */
package migrate.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

final class MigrateFileManagerProxy implements MigrateFileManager {
    private IBinder remote;

    MigrateFileManagerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final void migrate(ArrayList fileUris, MigrateFileCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The order is the interface token, the typed URI list, then the callback binder; the
            // receiving side must read in this same order.
            data.writeInterfaceToken("com.hihonor.parallelspace.filemanager.dragtrans.IMigrateFileManager");
            data.writeTypedList(fileUris);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            // Flags 0 make a synchronous call, and code 1 must match the code that the remote side
            // handles as migrate.
            this.remote.transact(1, data, reply, MigrateFileManagerStub.DEFAULT_FLAGS);
            // Rethrows any exception the remote side wrote into the reply.
            reply.readException();
        } finally {
            // The parcels are recycled in finally, so they are returned to the pool even when
            // transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
