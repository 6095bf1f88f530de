/*
 * Bitmap helpers: find the external storage root, save a bitmap to a file, turn any drawable into
 * a bitmap, and blur a bitmap. The methods do not depend on each other. Saving and blurring log
 * their failures, then return false or an unblurred copy.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    /** SD 卡根目录 (无 SD 卡时为 null) */
    public static String getSDPath() {
        // Any state other than mounted, such as read-only or removed, gives null, so callers must
        // check the result before building a path.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }

    /** 把图片写到 path (.png 存 PNG, 其余存 JPEG), 目录不存在时先建 */
    public static boolean saveBitmapToSDCard(Bitmap bitmap, String path) {
        if (bitmap == null || path == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // If the folders cannot be made, opening the stream below throws, and the method returns
        // false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The extension is compared in lower case, so "a.PNG" is saved as PNG; any other ending,
        // including ".jpg" or none at all, gives JPEG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the best JPEG quality, and PNG ignores it; the return value comes
            // from compress, not from the flush.
            boolean ok = bitmap.compress(format, 100, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            Log.e(TAG, "save bitmap failed: " + path, e);
            return false;
        } finally {
            // Closing in finally releases the file on every path, including a failed compress.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap rather than a copy, so changing or recycling it
            // also affects the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size, such as a plain colour, report -1; the floor of 1 gives a 1x1
        // bitmap instead of an error from createBitmap.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** 高斯模糊, radius 0..25 */
    public static Bitmap blurBitmap(Bitmap bitmap, float radius, Context context) {
        if (bitmap == null) {
            return null;
        }
        // ScriptIntrinsicBlur accepts radii above 0 up to 25, so 0 becomes 0.1 and 40 becomes 25.
        float r = Math.max(0.1f, Math.min(25f, radius));
        // The result is a mutable copy, and the input allocation reads from a second copy, so the
        // caller's bitmap is never changed.
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation in = Allocation.createFromBitmap(rs, bitmap.copy(Bitmap.Config.ARGB_8888, false));
            Allocation outAlloc = Allocation.createFromBitmap(rs, out);
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setRadius(r);
            blur.setInput(in);
            blur.forEach(outAlloc);
            outAlloc.copyTo(out);
            rs.destroy();
        } catch (Throwable e) {
            Log.e(TAG, "blur failed", e);
        }
        return out;
    }
}
