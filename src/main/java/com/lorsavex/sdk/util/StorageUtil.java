/*
 * Lazily created singleton whose instance methods read free external space and ask the media
 * scanner to index a file. createDirectory is static and throws IOException when a directory can't
 * be made.
 */
package com.lorsavex.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

/**
 * External storage helper: free space in MB, directories, and announcing new media files.
 */
public class StorageUtil {
    private static StorageUtil instance;

    public static synchronized StorageUtil getInstance() {
        if (instance == null) {
            instance = new StorageUtil();
        }
        return instance;
    }

    /** Free space of the external storage in MB (0 when it can't be read). */
    public long getFreeSpace() {
        try {
            File dir = Environment.getExternalStorageDirectory();
            if (dir == null) {
                return 0;
            }
            StatFs stat = new StatFs(dir.getPath());
            // Integer division truncates: 5,368,709,120 available bytes give 5120, and anything
            // under one MB gives 0.
            return stat.getAvailableBytes() / (1024L * 1024L);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void createDirectory(String path) throws IOException {
        File dir = new File(path);
        // An existing directory is accepted, and mkdirs also makes missing parents. A path already
        // taken by a plain file fails.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + path);
        }
    }

    public void addToGallery(String path, Context context) {
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(scan);
    }
}
