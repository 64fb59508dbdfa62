/*
 * Binder interface through which a single migration result, carried as a Bundle, is delivered.
 */
package migrate.ipc;

import android.os.Bundle;
import android.os.IInterface;

public interface MigrateFileCallback extends IInterface {
    void onMigrateResult(Bundle bundle);
}
