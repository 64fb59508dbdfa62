package com.hihonor.parallelspace.filemanager.dragtrans;

import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Stand-in for the parallel-space migrate service, another program on a device. A Binder that
 * attaches no local interface, so its client talks to it through a proxy as across processes:
 * transaction 1 copies each image into the parallel-space folder and answers the callback.
 */
public class MigrateFileService extends Binder {
    private static final String MANAGER = "com.hihonor.parallelspace.filemanager.dragtrans.IMigrateFileManager";
    private static final String CALLBACK = "com.hihonor.parallelspace.filemanager.dragtrans.IMigrateFileCallback";
    private final Context context;
    private final File folder;

    public MigrateFileService(Context context, File folder) {
        this.context = context;
        this.folder = folder;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(MANAGER);
        List<Uri> uris = data.createTypedArrayList(Uri.CREATOR);
        IBinder callback = data.readStrongBinder();
        int errorCode = 0;
        for (Uri uri : uris) {
            if (!copy(uri)) {
                errorCode = 1;
            }
        }
        reply.writeNoException();
        if (callback != null) {
            Bundle result = new Bundle();
            result.putInt("error_code", errorCode);
            Parcel request = Parcel.obtain();
            Parcel answer = Parcel.obtain();
            try {
                request.writeInterfaceToken(CALLBACK);
                request.writeInt(1);
                result.writeToParcel(request, 0);
                callback.transact(1, request, answer, 0);
                answer.readException();
            } finally {
                answer.recycle();
                request.recycle();
            }
        }
        return true;
    }

    private boolean copy(Uri uri) {
        folder.mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(new File(folder, uri.getLastPathSegment() + ".png"))) {
            in.transferTo(out);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
