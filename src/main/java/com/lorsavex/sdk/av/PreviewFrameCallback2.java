/*
 * Receives each NV21 preview frame and copies it into the owner's direct previewBuffer. While
 * recording, it thins the frames and pushes the rest to the platform with the current rotation. A
 * pending save request is served from a copy of the same frame. Every path hands the byte array
 * back to the camera so the next frame can be delivered.
 */
package com.lorsavex.sdk.av;

import android.hardware.Camera;
import android.os.SystemClock;

import com.lorsavex.sdk.cloud.PlatformAPI;
import com.lorsavex.sdk.util.CLog;

class PreviewFrameCallback2 implements Camera.PreviewCallback {
    final CameraPreviewEncoder owner;

    PreviewFrameCallback2(CameraPreviewEncoder cameraPreviewEncoder) {
        this.owner = cameraPreviewEncoder;

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        long currentTime =0;

        // The return happens whenever previewBuffer is null; an open camera gets its buffer back
        // first.
        if(owner.previewBuffer == null) {
            if (owner.camera != null) {
                owner.camera.addCallbackBuffer(data);
            }
            return;
        }

        // frameCount advances for every frame once previewBuffer exists, even when not recording,
        // and the modulo test below counts on it.
        owner.frameCount++;

        owner.previewBuffer.clear();

        owner.previewBuffer.put(data);

        double frameDuration = 0;


        if (owner.recording) {
            // With an interval above 1 only every n-th frame is pushed, e.g. interval 3 keeps
            // frames 3, 6 and 9. With 0, frames closer than minFrameInterval milliseconds to the
            // last pushed frame are dropped. With 1 every frame passes and frameDuration stays 0.
            if (owner.frameDropInterval > 1) {
                if ((owner.frameCount % owner.frameDropInterval) > 0) {
                    camera.addCallbackBuffer(data);
                    return;
                }
                currentTime= SystemClock.elapsedRealtime();
                frameDuration = currentTime - owner.lastFrameTime;

            }else if(owner.frameDropInterval == 0){
                currentTime= SystemClock.elapsedRealtime();
                if(owner.lastFrameTime != 0){
                    frameDuration = currentTime - owner.lastFrameTime;
                    if(frameDuration < owner.minFrameInterval){
                        camera.addCallbackBuffer(data);
                        return;
                    }
                }
            }


            if (frameDuration > 0) {
                // This is an exponential moving average with weight 0.1: an average of 66 and a
                // new gap of 100 give 0.9*66 + 0.1*100 = 69.4.
                owner.averageFrameDuration = 0.9 * owner.averageFrameDuration + 0.1 * frameDuration;
            }
            owner.lastFrameTime= currentTime;

            CLog.i("start-"+SystemClock.elapsedRealtime());

            PlatformAPI.getInstance().pushVideoData(owner.connectionId, owner.previewBuffer, data.length, owner.getPreviewRotation(), SystemClock.elapsedRealtime(),
                    1);

            CLog.i("end-"+SystemClock.elapsedRealtime());

            CLog.d("SWFrame_duration:" + frameDuration + "  framecount:" + owner.frameCount+" dropRate:"+owner.frameDropInterval);
        }
        // save the requested frame straight from the preview data, without OpenGL
        if(owner.saveRequested&&owner.saveCallbacks.get(owner.savePath)!=null) {

            // The frame is copied because data goes back to the camera below and is overwritten by
            // a later frame while the save still runs.
            byte[] newArray = new byte[data.length];
            System.arraycopy(data, 0, newArray, 0, data.length);
            owner.saveFrame(owner.savePath,newArray,owner.saveDivisor,owner.saveCallbacks.get(owner.savePath));
            // Removing the callback and clearing the flag make each request save exactly one
            // frame.
            owner.saveCallbacks.remove(owner.savePath);
            owner.saveRequested = false;

        }
        if (owner.camera != null) {
            owner.camera.addCallbackBuffer(data);
        }


    }
}
