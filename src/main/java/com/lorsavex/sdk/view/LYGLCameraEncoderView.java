/*
 * Camera preview view that passes touches to pinch zoom and to an attached ICameraEncoder.
 * setCameraEncoder also hands the encoder's camera to the parent view through setCamera.
 */
package com.lorsavex.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lorsavex.sdk.av.ICameraEncoder;

public class LYGLCameraEncoderView extends LYGLCameraView {

    protected ICameraEncoder cameraEncoder;

    public LYGLCameraEncoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every event goes to zoomGestureListener when it is set, while only single-pointer down and
     * move events reach the encoder. Returning true claims all touches.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(zoomGestureListener != null) {
            zoomGestureListener.onTouchEvent(event);
        }
        if (cameraEncoder != null && event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_MOVE) {
            cameraEncoder.handleCameraPreviewTouchEvent(event);
        } else if(cameraEncoder != null && event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_DOWN ){
            cameraEncoder.handleCameraPreviewTouchEvent(event);
        }
        return true;
    }


    /**
     * cameraEncoder must be non-null, because getCamera is called on it at once.
     */
    public void setCameraEncoder(ICameraEncoder cameraEncoder) {
        this.cameraEncoder = cameraEncoder;
        this.setCamera(this.cameraEncoder.getCamera());
    }
}
