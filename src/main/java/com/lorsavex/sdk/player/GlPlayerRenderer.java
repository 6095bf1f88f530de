/*
 * GLSurfaceView renderer that lets the native player draw the video of one handle: each surface
 * size change goes to InitSurface and each frame to DrawVideo.
 */
package com.lorsavex.sdk.player;

import android.opengl.GLSurfaceView;

import com.lorsavex.sdk.util.CLog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlPlayerRenderer implements GLSurfaceView.Renderer {
	/**
	 * Stays 0 until setHandle supplies a player handle, e.g. from getPlayerHandler.
	 */
	private long handle;
	
	public GlPlayerRenderer() {
		CLog.v("GLPlayerRenderer");
	}
	
	public void setHandle(long handle) {
	    CLog.d("handler:" + handle);
		this.handle = handle;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		MediaPlayerAPI.DrawVideo(handle);

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	    CLog.i("onSurfaceChanged mEncoderHandler:" + handle + " width:" + width + " height:" + height);
		MediaPlayerAPI.InitSurface(handle, width, height);
	}


	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	    CLog.i("onSurfaceCreated");

	}


}
