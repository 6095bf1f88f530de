/*
 * Wraps an Android Surface in an EGL window surface, can rebuild that EGL surface on another
 * EglCore, and on release frees both and drops the Surface.
 */
package com.lorsavex.sdk.av.gles;

import android.view.Surface;

public class WindowSurface extends EglSurfaceBase {
	private Surface surface;

	public WindowSurface(EglCore eglCore, Surface surface) {
		super(eglCore);
		createWindowSurface(surface);
		this.surface = surface;
	}

	/**
	 * After release the Surface is null, so a recreate then throws.
	 */
	public void recreate(EglCore newEglContext) {
		if (surface != null) {
			this.eglCore = newEglContext;
			createWindowSurface(surface);
		} else {
			throw new RuntimeException(
					"not yet implemented for SurfaceTexture");
		}
	}

	public void release() {
		releaseEglSurface();
		if (surface != null) {
			surface.release();
			surface = null;
		}
	}
}
