/*
 * Tests the migrate Binder interface end to end within one process.
 * MigrateFileManagerStub.asInterface wraps the MigrateFileService stub in a proxy, because that
 * Binder attaches no local interface. The proxy marshals the uris and the callback into
 * transaction 1, and the service copies each image and answers through MigrateFileCallbackStub's
 * onTransact. This puts the same parcel code on both sides as a cross-process call would.
 */
package migrate.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.MediaStore;

import com.hihonor.parallelspace.filemanager.dragtrans.MigrateFileService;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MigrateIpcTest {
    /**
     * Records every bundle that reaches onMigrateResult. asBinder returns this, so the object
     * itself is written into the parcel as the callback binder.
     */
    static class Results extends MigrateFileCallbackStub {
        final List<Bundle> results = new ArrayList<>();

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void onMigrateResult(Bundle bundle) {
            results.add(bundle);
        }
    }

    @Test
    public void migratesThroughTheProxyAndAnswersTheCallback() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "a.png");
        // Inserts an image row into Robolectric's media store and writes a 4x4 PNG to it, so the
        // service can open the uri.
        Uri image = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File folder = Files.createTempDirectory("ps").toFile();
        MigrateFileManager manager = MigrateFileManagerStub.asInterface(new MigrateFileService(context, folder));
        // The service attaches no local interface, so a proxy comes back and every call goes
        // through Parcel marshalling.
        assertFalse(manager instanceof MigrateFileManagerStub);
        Results callback = new Results();
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(image);
        manager.migrate(uris, callback);
        // A successful copy reports error_code 0 and leaves one file in the folder.
        assertEquals(0, callback.results.get(0).getInt("error_code"));
        assertEquals(1, folder.listFiles().length);

        // The second call carries the good uri again plus one never inserted. A single failed copy
        // makes the whole call's error_code non-zero.
        uris.add(Uri.parse("content://media/external/images/media/999"));
        manager.migrate(uris, callback);
        assertTrue(callback.results.get(1).getInt("error_code") != 0);
        assertNull(MigrateFileManagerStub.asInterface(null));
    }

    @Test
    public void callbackReadsAnAbsentBundleAsNull() throws Exception {
        Results callback = new Results();
        Parcel data = Parcel.obtain();
        // Builds the callback's transaction 1 by hand: the interface token, then 0 as the presence
        // flag where the service writes 1. With no Bundle following, onMigrateResult receives
        // null, and transact returns true because the code was handled.
        data.writeInterfaceToken("com.hihonor.parallelspace.filemanager.dragtrans.IMigrateFileCallback");
        data.writeInt(0);
        data.setDataPosition(0);
        assertTrue(callback.transact(1, data, Parcel.obtain(), 0));
        assertNull(callback.results.get(0));
    }
}
