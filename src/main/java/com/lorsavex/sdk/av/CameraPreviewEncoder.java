/*
 * Runs the camera preview for software encoding. The camera fills one reused callback buffer with
 * NV21 frames, and PreviewFrameCallback2 copies each frame into the direct previewBuffer and
 * pushes it out while recording. handleFrameAvailable only requests a render or latches the
 * texture. configurePreviewSize chooses the preview size, sizes the buffers and starts the native
 * video encoder; openAndAttachCamera then binds the texture, queues the callback buffer and starts
 * preview. The callback shares recording, frame counters and save-request fields with this class,
 * and snapshots are encoded and written by SaveFrameTask on a background executor.
 */
package com.lorsavex.sdk.av;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lorsavex.sdk.CallBackListener;
import com.lorsavex.sdk.encoder.LYStreamEncoderAPI;
import com.lorsavex.sdk.util.BackgroundExecutor;
import com.lorsavex.sdk.util.CLog;
import com.lorsavex.sdk.util.HandlerMessenger;
import com.lorsavex.sdk.util.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

class CameraPreviewEncoder extends BaseCameraEncoder {

    /**
     * Direct copy target for every preview frame. It stays null until configurePreviewSize finds a
     * size, and while it is null the callback hands frames back without pushing them.
     */
    ByteBuffer previewBuffer = null;

    /**
     * Created once per encoder and registered with the camera in openAndAttachCamera.
     */
    Camera.PreviewCallback previewCallback= new PreviewFrameCallback2(this);

    private int previewBufferSize;
    /**
     * Set to 0 when the display orientation is 0 or 180 and to 1 otherwise; it is passed to the
     * native encoder as its last argument.
     */
    private int swapSize;

    public CameraPreviewEncoder(SessionConfig sessionConfiguration){
        super(sessionConfiguration);
        // state reads INITIALIZING only while initialize() runs.
        state = STATE.INITIALIZING;
        initialize();
        state = STATE.INITIALIZED;
        boolean swapSize = sessionConfiguration.getCameraDisplayOrientation() ==0||
                sessionConfiguration.getCameraDisplayOrientation() ==180;

        if(swapSize){
            this.swapSize = 0;
        }else{
            this.swapSize= 1;
        }
    }



     /**
      * Decodes the JPEG bytes. For a 90 or 270 preview rotation the image turns 90 degrees on
      * camera 0 and -90 on any other camera. On camera 1 it is also mirrored horizontally, after
      * the rotation, because postScale appends to the matrix.
      */
     Bitmap toRotatedBitmap(ByteArrayOutputStream imageAsStream) {
        Bitmap bitmapImage = BitmapFactory.decodeByteArray(imageAsStream.toByteArray(), 0, imageAsStream.size());

        Matrix matrix = new Matrix();
        if (getPreviewRotation() == 90 || getPreviewRotation() == 270) {
            int rotation = (getCurrentCamera() == 0 ? 90 : -90);
            matrix.postRotate(rotation);
        }
        if (getCurrentCamera() == 1) {
            matrix.postScale(-1, 1);
        }
        bitmapImage = Bitmap.createBitmap(bitmapImage, 0, 0, bitmapImage.getWidth(), bitmapImage.getHeight(), matrix, true);
        return bitmapImage;
    }



     /**
      * Reads the preview size on the calling thread so the task decodes the copied bytes with the
      * dimensions they were captured at. The JPEG work and the file write run on the background
      * executor.
      */
     final void saveFrame(String filePath,byte[] frameData,int divisor,CallBackListener<String> listener) {
        Camera.Parameters parameters = getCamera().getParameters();
        final Camera.Size previewSize = parameters.getPreviewSize();
        BackgroundExecutor.getInstance().execute(  new SaveFrameTask(this,frameData,previewSize,filePath,listener,divisor));
    }

     /**
      * Maps the display orientation to the rotation sent with each frame. For the back camera 90
      * and 270 trade places (90 gives 270), 0 and 180 pass through, and any other value yields 0.
      * The front camera passes the value through unchanged, and any other camera id yields 0.
      */
     final int getPreviewRotation() {
        int rotation = 0;
        if (getCurrentCamera() == Camera.CameraInfo.CAMERA_FACING_BACK) {
            switch (sessionConfig.getCameraDisplayOrientation()) {
                case 90:
                    rotation = 270;
                    break;
                case 180:
                    rotation = 180;
                    break;
                case 270:
                    rotation = 90;
                    break;
                case 0:
                    break;
            }
        }else if(getCurrentCamera() == Camera.CameraInfo.CAMERA_FACING_FRONT){

            rotation = sessionConfig.getCameraDisplayOrientation();
        }
        return rotation;
    }


    @Override
    protected void sendStopMessage() {
        // Posts what=3 with -1 as its object, but only while handlerActive is set as read under
        // handlerLock; otherwise the request is dropped silently.
        synchronized (this.handlerLock) {
            if (this.handlerActive) {
                handler.sendMessage(handler.obtainMessage(3, -1));
            }

        }
    }

    @Override
    public void sendIntMessage(int message) {
        synchronized (handlerLock) {
            if (handlerActive) {

               // Uses the same message code as sendStopMessage, with the int boxed into the
               // message object.
               Message encoderMessage= handler.obtainMessage(3, message);
                handler.sendMessage(encoderMessage);
            }
        }

    }


    @Override
    protected void handleFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameLock){

            // Frames that arrive before createSurfaceTexture has opened the camera are ignored.
            if(!textureReady) {
                CLog.w("Ignoring available frame, not ready");
                return;
            }
            // A mismatch is only logged, and the frame is still handled below.
            if (!surfaceTexture.equals(this.surfaceTexture)){
                CLog.w("SurfaceTexture from OnFrameAvailable does not match saved SurfaceTexture!");
            }
        }
        if (usesSurfaceTexture()) {

            renderer.requestRender();
        } else {
            // Without a renderer the newest frame is latched into the texture here so the
            // SurfaceTexture can deliver the next one.
            surfaceTexture.updateTexImage();
        }
    }

    @Override
    protected void configurePreviewSize(Camera.Parameters params ,int width, int height) {

        Camera.Size preferredSize = params.getPreferredPreviewSizeForVideo();

        if (preferredSize != null) {
            CLog.d("Camera preferred preview size for video is " + preferredSize.width + "x" + preferredSize.height);
        }

        // The closest match to the requested size wins, and the camera's preferred video size is
        // only a fallback. If both are null, no preview size, buffer or native encoder is set up.
        Camera.Size bestMatchSize = findBestPreviewSize(params, width, height);

        if (bestMatchSize != null) {
            CLog.i("bestMatchSize width="+bestMatchSize.width+" height="+bestMatchSize.height);
            params.setPreviewSize(bestMatchSize.width, bestMatchSize.height);

            // NV21 uses 12 bits per pixel, so 1280x720 gives 1280*720*12/8 = 1382400 bytes.
            previewBufferSize = bestMatchSize.height * bestMatchSize.width * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            previewBuffer = ByteBuffer.allocateDirect(previewBufferSize);
            // The bitrate goes to the native encoder in kbps, e.g. 800000 becomes 800, and the
            // frame rate is fixed at 15.
            LYStreamEncoderAPI.getInstance().initVideoEncoder(bestMatchSize.width,bestMatchSize.height,sessionConfig.getVideoBitrate() / 1000, 15, false,swapSize);
        } else if (preferredSize != null) {
            params.setPreviewSize(preferredSize.width, preferredSize.height);
            previewBufferSize  = preferredSize.height * preferredSize.width * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            previewBuffer = ByteBuffer.allocateDirect(previewBufferSize);
            LYStreamEncoderAPI.getInstance().initVideoEncoder(preferredSize.width,preferredSize.height,sessionConfig.getVideoBitrate() / 1000, 15, false,swapSize);
        }

    }
    @Override
    protected void reinitialize(SessionConfig sessionConfig){

        // Only valid while INITIALIZING; any other state throws before the configuration is
        // touched.
        if (state != STATE.INITIALIZING) {
            throw new IllegalArgumentException("handleRelease called in invalid state");
        }
        CLog.w("handleReset");
        resetState(sessionConfig);
        // resetState clears textureReady, so it is set back here; no new surface texture is
        // created on this path.
        super.textureReady = true;

        state = STATE.INITIALIZED;
    }
    @Override
    protected void resetState(SessionConfig sessionConfiguration){
        CLog.i("reset-init");
        this.sessionConfig = Preconditions.checkNotNull(sessionConfiguration);
        recording = false;
        textureReady = false;
        // previousCamera was just set to -1, so the check below holds whenever a camera is open
        // and the desired camera is not -1. In that case messages 5 and then 4 are posted, in that
        // order.
        previousCamera = -1;
        currentCamera =  sessionConfiguration.getDesiredCamera();
        filterMode = "off";
        pendingFilter = null;
        saveRequested = false;
        if (camera != null && currentCamera != previousCamera) {
            HandlerMessenger.sendEmptyMessage(handler, 5);
            HandlerMessenger.sendEmptyMessage(handler, 4);
        }

    }
    @Override
    protected void releaseVideoEncoder() {
        Log.d("JPlayer","uninitVideoEncoder");
        // Releases the native encoder started in configurePreviewSize.
        LYStreamEncoderAPI.getInstance().uninitVideoEncoder();
    }


    @Override
    protected void encodeFrame(final ByteBuffer audioBuffer, final long nanos) {
        // frames come from the preview callback, not through this method
    }


    @Override
    public void adjustBitrate(int bitrate) {
    }




    @Override
    protected void handleQuit() {
        // Resources are released before the looper stops. This must run on the encoder's looper
        // thread, because it quits Looper.myLooper().
        releaseResources();
        Looper.myLooper().quit();
    }



    @Override
    public void applyFilter(int filter_mode) {

        // The local filter mode always changes, but only the surface-texture pipeline applies it,
        // and a warning is logged in every case.
        filterController.setFilterMode(filter_mode);
        if (usesSurfaceTexture()) {
            pipeline.changeFilterMode(filter_mode);
        }
        CLog.w("软编码模式暂不支持滤镜效果同步到观看端");

    }




    @Override
    protected void createSurfaceTexture(int texture) {
        synchronized (surfaceLock) {
            // The texture is created once; later calls with an existing texture do nothing.
            if (surfaceTexture == null) {
                if (!usesSurfaceTexture()) {
                    // Without surface-texture rendering no frame listener is set, so frames reach
                    // the encoder only through the preview callback.
                    surfaceTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
                } else {
                    surfaceTexture = new SurfaceTexture(texture);
                    surfaceTexture.setOnFrameAvailableListener(this);
                }
                CLog.i("SurfaceTexture created. pre setOnFrameAvailableListener");
                openAndAttachCamera();

                // Set last so that handleFrameAvailable ignores frames until the camera is open
                // and attached.
                textureReady = true;
            }

        }
    }




    @Override
    protected void openAndAttachCamera() {
        CLog.i("openAndAttachCameraToSurfaceTexture");

        // previewBufferSize below is the value last stored by configurePreviewSize.
        openCamera(sessionConfig.getVideoWidth(), sessionConfig.getVideoHeight(), currentCamera);
        try {
            camera.setPreviewTexture(surfaceTexture);
            // With setPreviewCallbackWithBuffer the camera delivers frames only into queued
            // buffers. This single buffer is recycled by the callback after each frame, and a
            // frame that is not handed back stops delivery.
            camera.addCallbackBuffer(new byte[previewBufferSize]);
            camera.setPreviewCallbackWithBuffer(previewCallback);
            camera.startPreview();
            if (usesSurfaceTexture()) {
               onCameraStarted();
            }
        } catch (IOException e) {
            // If attaching the texture fails, the error is only printed, and preview is not
            // started.
            e.printStackTrace();
        }
    }


    @Override
    public void stopRecording() {
        CLog.d("stopRecording RELEASE_ENCODER mState " + state);
        // recording is cleared under frameLock so the preview callback stops pushing frames. The
        // waiter on encodeLock is woken afterwards, and message 8 is posted last.
        state = STATE.STOPPING;
        CLog.d("stopRecording");
        synchronized (frameLock){
            recording = false;
        }
        if(usesSurfaceTexture()) {
            pipeline.changeRecordingState(recording);
        }
        state = STATE.STOPPED;
        synchronized (encodeLock) {
            encodeLock.notify();
        }
        CLog.d("handleReleaseEncoder");
        HandlerMessenger.sendEmptyMessage(handler, 8);

    }

}
