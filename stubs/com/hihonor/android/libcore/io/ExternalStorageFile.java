package com.hihonor.android.libcore.io;

import java.io.File;

/**
 * Stand-in for the device SDK's external storage file: a plain java.io.File.
 */
public class ExternalStorageFile extends File {
    public ExternalStorageFile(String path) {
        super(path);
    }
}
