// Stand-in for GPUImage (OpenGL image filters): filters are plain records, and the view hands back the loaded image unchanged.
package jp.co.cyberagent.android.gpuimage;

/**
 * Only keeps the three numbers; the GPUImage filter scales the channels in a shader.
 */
public class GPUImageRGBFilter extends GPUImageFilter {
    private final float red;
    private final float green;
    private final float blue;

    public GPUImageRGBFilter(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
