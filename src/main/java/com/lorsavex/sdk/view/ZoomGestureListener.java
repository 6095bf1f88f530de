/*
 * Turns pinch gestures into camera zoom. onScaleBegin records the current zoom, and onScale sets a
 * new level from that start point and the scale factor.
 */
package com.lorsavex.sdk.view;

import android.hardware.Camera;
import android.view.ScaleGestureDetector;

class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final LYGLCameraView cameraView;
    int zoomAtBegin = 0;
    int zoomLevel = 0;

    ZoomGestureListener(LYGLCameraView cameraView) {
        this.cameraView = cameraView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (this.cameraView.camera != null) {
            Camera.Parameters parameters = this.cameraView.camera.getParameters();
            // The level is start + maxZoom * (factor - 1), clamped to 0..maxZoom. With start 10
            // and maxZoom 30, factor 1.5 gives 25, and factor 0.5 gives -5, so 0.
            zoomLevel = (int) (zoomAtBegin + cameraView.maxZoom * (detector.getScaleFactor() - 1));
            zoomLevel = Math.min(zoomLevel, cameraView.maxZoom);
            zoomLevel = Math.max(0, zoomLevel);
            parameters.setZoom(zoomLevel);
            this.cameraView.camera.setParameters(parameters);
        }
        // Returning false leaves the event unhandled, so ScaleGestureDetector keeps accumulating
        // and the factor stays relative to the gesture start, matching zoomAtBegin.
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        zoomAtBegin = this.cameraView.camera.getParameters().getZoom();
        return true;
    }
}
