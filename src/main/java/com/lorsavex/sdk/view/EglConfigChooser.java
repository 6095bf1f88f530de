/*
 * Picks an EGL framebuffer configuration for a GLSurfaceView. chooseConfig asks EGL for candidates
 * matching the shared configSpec, first only to count them and then to fill an array of that size.
 * findConfig returns the first candidate whose depth and stencil reach the requested minimums and
 * whose four colour sizes match exactly, or null if none fits.
 */
package com.lorsavex.sdk.view;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

    protected int redSize;
    protected int greenSize;
    protected int blueSize;
    protected int alphaSize;
    protected int depthSize;
    protected int stencilSize;

    private static int renderableType = 4;
    /**
     * The spec is static, so all choosers share it. Each colour channel must be at least 4, and
     * EGL_NONE ends the attribute list.
     */
    private static int[] configSpec = new int[]{
            EGL10.EGL_RED_SIZE, 4,
            EGL10.EGL_GREEN_SIZE, 4,
            EGL10.EGL_BLUE_SIZE, 4,
            EGL10.EGL_RENDERABLE_TYPE, renderableType,
            EGL10.EGL_NONE
    };

    private int[] attribValue;

    public EglConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize,
                            int depthSize, int stencilSize) {
        this.attribValue = new int[1];
        this.redSize = redSize;
        this.greenSize = greenSize;
        this.blueSize = blueSize;
        this.alphaSize = alphaSize;
        this.depthSize = depthSize;
        this.stencilSize = stencilSize;
    }

    /**
     * Reuses the one-element attribValue buffer. When the query fails, the default is returned
     * instead, and every call here passes 0.
     */
    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attr, int defaultValue) {
        return egl.eglGetConfigAttrib(display, config, attr, this.attribValue)?this.attribValue[0]:defaultValue;
    }

    public EGLConfig findConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        for(EGLConfig config : configs) {
            int d = this.getConfigAttrib(egl, display, config, 12325, 0);
            int s = this.getConfigAttrib(egl, display, config, 12326, 0);
            // Depth and stencil may exceed the request, but colour sizes may not. Asking for
            // 8,8,8,0 with depth 16 accepts 8,8,8,0 with depth 24 and rejects 8,8,8,8, because its
            // alpha of 8 is not 0.
            if(d >= this.depthSize && s >= this.stencilSize) {
                int r = this.getConfigAttrib(egl, display, config, 12324, 0);
                int g = this.getConfigAttrib(egl, display, config, 12323, 0);
                int b = this.getConfigAttrib(egl, display, config, 12322, 0);
                int a = this.getConfigAttrib(egl, display, config, 12321, 0);
                if(r == this.redSize && g == this.greenSize && b == this.blueSize && a == this.alphaSize) {
                    return config;
                }
            }
        }

        return null;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] num_config = new int[1];
        egl.eglChooseConfig(display, configSpec, null, 0, num_config);
        int numConfigs = num_config[0];
        // A count of zero or less throws rather than running the second query with an empty array.
        if(numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        } else {
            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
            return this.findConfig(egl, display, configs);
        }
    }
}
