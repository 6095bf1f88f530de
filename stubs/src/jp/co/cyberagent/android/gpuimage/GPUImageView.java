// Stand-in for GPUImage (OpenGL image filters): filters are plain records, and the view hands back the loaded image unchanged.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

public class GPUImageView extends FrameLayout {
    private final ImageView imageView;
    private Bitmap bitmap;
    private GPUImageFilter filter;
    /**
     * Kept but never applied, unlike GPUImageView, which scales the picture by it.
     */
    private GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_CROP;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView);
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setImage(File file) {
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        imageView.setImageBitmap(bitmap);
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Only stored, so the shown image stays unfiltered, whereas GPUImageView redraws it with the
     * filter.
     */
    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /** The image as shown, filter left out: a mutable copy of the loaded bitmap. */
    public Bitmap capture() throws InterruptedException {
        if (bitmap == null) {
            throw new InterruptedException("no image loaded");
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
