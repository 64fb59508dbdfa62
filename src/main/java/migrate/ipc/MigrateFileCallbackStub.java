/*
 * Receiving side of the migration callback: it unpacks an incoming Binder transaction and calls
 * onMigrateResult on the subclass.
 */
package migrate.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MigrateFileCallbackStub extends Binder implements MigrateFileCallback {
    public MigrateFileCallbackStub() {
        attachInterface(this, "com.hihonor.parallelspace.filemanager.dragtrans.IMigrateFileCallback");
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Code 1 is the result call. An int flag comes first: nonzero means a Bundle follows, and
        // zero means null is passed.
        if (code == 1) {
            data.enforceInterface("com.hihonor.parallelspace.filemanager.dragtrans.IMigrateFileCallback");
            onMigrateResult(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
            reply.writeNoException();
            return true;
        }
        // INTERFACE_TRANSACTION is answered with the descriptor; every other unknown code goes to
        // Binder's default handling.
        if (code != IBinder.INTERFACE_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        reply.writeString("com.hihonor.parallelspace.filemanager.dragtrans.IMigrateFileCallback");
        return true;
    }
}
