/*
 * Decodes a snapshot file, writes it as JPEG at quality 90 and removes the source only after that
 * write succeeded. Any failure returns false and keeps the source.
 */
package com.lorsavex.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Turns the player's .bmp snapshot into a .jpg beside it (same name) and removes the .bmp.
 */
public class ImageUtil {

    public static boolean convertToJpeg(String bmpPath) {
        File bmp = new File(bmpPath);
        if (!bmp.exists()) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(bmpPath);
        if (bitmap == null) {
            return false;
        }
        // The match ignores case, so snap.BMP becomes snap.jpg; a name not ending in .bmp, such as
        // snap.png, gets .jpg appended instead.
        String jpgPath = bmpPath.replaceFirst("(?i)\\.bmp$", ".jpg");
        if (jpgPath.equals(bmpPath)) {
            jpgPath = bmpPath + ".jpg";
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(jpgPath);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return false;
            }
        } catch (Exception e) {
            CLog.e("convertToJpeg: " + e);
            return false;
        } finally {
            // The bitmap is recycled on every path after decoding, including a failed write.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
        bmp.delete();
        return true;
    }
}
