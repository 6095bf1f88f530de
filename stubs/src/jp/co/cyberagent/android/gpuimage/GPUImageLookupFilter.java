// Stand-in for GPUImage (OpenGL image filters): filters are plain records, and the view hands back the loaded image unchanged.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageLookupFilter extends GPUImageFilter {
    private Bitmap bitmap;

    /**
     * Only stores the bitmap; the GPUImage filter uploads it as a lookup texture.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
