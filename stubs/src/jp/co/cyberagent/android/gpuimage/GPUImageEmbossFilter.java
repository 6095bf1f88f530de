// Stand-in for GPUImage (OpenGL image filters): filters are plain records, and the view hands back the loaded image unchanged.
package jp.co.cyberagent.android.gpuimage;

/**
 * Only keeps the number; the GPUImage filter applies it in a shader.
 */
public class GPUImageEmbossFilter extends GPUImageFilter {
    private final float value;

    public GPUImageEmbossFilter(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
