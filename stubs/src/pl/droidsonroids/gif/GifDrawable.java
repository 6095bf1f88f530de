// Stand-in for android-gif-drawable (pl.droidsonroids.gif.GifDrawable, native GIF decoder): shows the GIF's first frame as a still bitmap, decoded by the platform.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, decode(BitmapFactory.decodeResource(res, id), "resource " + id));
    }

    public GifDrawable(File file) throws IOException {
        super(null, decode(BitmapFactory.decodeFile(file.getAbsolutePath()), file.getPath()));
    }

    public GifDrawable(String filePath) throws IOException {
        this(new File(filePath));
    }

    private static Bitmap decode(Bitmap bitmap, String what) throws IOException {
        if (bitmap == null) {
            throw new IOException("cannot decode " + what);
        }
        return bitmap;
    }
}
