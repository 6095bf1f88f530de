// Stand-in for GPUImage (OpenGL image filters): filters are plain records, and the view hands back the loaded image unchanged.
package jp.co.cyberagent.android.gpuimage;

/**
 * No body here; the GPUImage filter turns the image gray in a shader.
 */
public class GPUImageGrayscaleFilter extends GPUImageFilter {
}
