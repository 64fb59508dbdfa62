/*
 * Turns a raw IBinder into a MigrateFileManager: a null binder gives null, a binder from the same
 * process is returned as its local implementation, and any other binder is wrapped in the proxy.
 */
package migrate.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class MigrateFileManagerStub extends Binder implements MigrateFileManager {
    public static final int DEFAULT_FLAGS = 0;

    public static MigrateFileManager asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.hihonor.parallelspace.filemanager.dragtrans.IMigrateFileManager");
        return !(local instanceof MigrateFileManager) ? new MigrateFileManagerProxy(binder) : (MigrateFileManager) local;
    }
}
