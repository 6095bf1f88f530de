/*
 * Runs on the background executor and turns one copied NV21 preview frame into a rotated JPEG
 * file. The frame is compressed to an in-memory JPEG, then decoded and rotated or mirrored by the
 * owner, then compressed again into the file. The listener is told of success or of the
 * IOException.
 */
package com.lorsavex.sdk.av;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.lorsavex.sdk.CallBackListener;
import com.lorsavex.sdk.exception.LYException;
import com.lorsavex.sdk.util.CLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class SaveFrameTask implements Runnable{
    final CameraPreviewEncoder owner;
    final byte[] frameData;
    final Camera.Size previewSize;
    final String filePath;
    final CallBackListener listener;
    /**
     * Only divides the dimensions shown in the log line, e.g. 1280x720 with 2 logs 640x360.
     */
    final int scaleDivisor;



    SaveFrameTask(CameraPreviewEncoder owner, byte[] frameData, Camera.Size previewSize, String filePath, CallBackListener listener, int scaleDivisor) {
        this.owner = owner;
        this.frameData = frameData;
        this.previewSize = previewSize;
        this.filePath = filePath;
        this.listener = listener;
        this.scaleDivisor = scaleDivisor;
    }

    @Override
    public void run() {
        try {
            YuvImage image = new YuvImage(frameData, ImageFormat.NV21,
                    previewSize.width, previewSize.height, null);
            ByteArrayOutputStream imageAsStream = new ByteArrayOutputStream();
            // Quality 100 keeps the intermediate JPEG close to the source, since it is decoded and
            // encoded again.
            image.compressToJpeg(new Rect(0, 0,  previewSize.width,  previewSize.height), 100, imageAsStream);

            Bitmap  bitmapImage = owner.toRotatedBitmap(imageAsStream);
            File file = new File(filePath);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
            bufferedOutputStream.close();
            imageAsStream.close();
            // Success is reported only after both streams are closed.
            if (listener != null) listener.onSuccess(filePath);
            CLog.i("Saved " + previewSize.width / scaleDivisor + "x" +  previewSize.height / scaleDivisor + " frame as '" + filePath);


        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) listener.onError(new LYException(e));

        }
    }
}
