/*
 * Throttles camera preview frames before encoding, either keeping every frameDivisor-th frame or
 * dropping frames that arrive sooner than minFrameInterval after the last kept one. Kept frames
 * update a smoothed interval on the shared encoder, are copied into a direct buffer, and are sent
 * to the encoder's handler as message 9. Every path returns the array to the camera.
 */
package com.lorsavex.sdk.av;

import android.hardware.Camera;
import android.os.SystemClock;

import com.lorsavex.sdk.util.CLog;
import com.lorsavex.sdk.util.HandlerMessenger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class PreviewFrameCallback implements Camera.PreviewCallback {
    final CameraEncoder encoder;

    PreviewFrameCallback(CameraEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        encoder.frameCount++;
        double timeElapsed = 0;
        long currentTime = 0;

        if (encoder.frameDivisor > 1) { // only every frameDivisor-th frame is passed on
            if (encoder.frameCount % encoder.frameDivisor > 0) {
                camera.addCallbackBuffer(data);
                return;
            }
            currentTime = SystemClock.elapsedRealtime();
            timeElapsed = currentTime - encoder.lastFrameTime;
        } else if (encoder.frameDivisor == 0) { // throttle by minimum interval between frames
            currentTime = SystemClock.elapsedRealtime();

            // A lastFrameTime of 0 means no frame has been kept yet, so that frame passes.
            if (encoder.lastFrameTime != 0) {
                timeElapsed = currentTime - encoder.lastFrameTime;
                if (timeElapsed < encoder.minFrameInterval) {
                    camera.addCallbackBuffer(data);
                    return;
                }
            }
        }
        if (timeElapsed > 0) {
            // Weights the newest interval by 0.1: a 30 ms average and a 40 ms interval give 31 ms.
            encoder.averageDuration = .9 * encoder.averageDuration + .1 * timeElapsed;
        }
        encoder.lastFrameTime = currentTime;
        // The copy is needed because data is handed back to the camera before the handler consumes
        // the frame.
        ByteBuffer frameBuffer = ByteBuffer.allocateDirect(data.length);
        frameBuffer.put(data);
        ((Buffer) frameBuffer).position(0).limit(data.length);
        // The bytes are already copied into frameBuffer, so data can be reused by the camera
        // here.
        camera.addCallbackBuffer(data);
        CLog.d("previewcallback currenttime:" + currentTime + " duration:" + timeElapsed + "averageDuration:" + encoder.averageDuration);
        // Timestamp is in microseconds.
        BaseCameraEncoder.TimestampedFrame rawFrame = encoder.new TimestampedFrame(frameBuffer, SystemClock.elapsedRealtimeNanos() / 1000);
        HandlerMessenger.send(encoder.handler, 9, rawFrame);
    }

}
