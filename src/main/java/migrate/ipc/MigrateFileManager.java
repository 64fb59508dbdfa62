/*
 * Remote interface that takes a list of file URIs and a callback to report the migration result.
 */
package migrate.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface MigrateFileManager extends IInterface {
    void migrate(ArrayList fileUris, MigrateFileCallback callback) throws RemoteException;
}
