/*
 * Sets up a hardware AVC encoder and a matching native encoder for frames of the given size,
 * swapping width and height when rotation is 90 or 270. selectCodec must run first: it creates the
 * codec and picks the color format, and both the MediaFormat and the choice between surface input
 * and input buffers depend on it. In buffer mode queueFrame converts each NV21 frame through the
 * platform into convertedBuffer and copies it into a free codec input buffer.
 */
package com.lorsavex.sdk.av;

import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.Surface;

import com.lorsavex.sdk.cloud.PlatformAPI;
import com.lorsavex.sdk.encoder.LYStreamEncoderAPI;
import com.lorsavex.sdk.util.CLog;

import java.nio.ByteBuffer;

import lombok.SneakyThrows;

class VideoEncoderCore extends BaseEncoderCore {
    private Surface inputSurface;
    /**
     * Set to 1 when width and height are swapped for rotation and to 0 otherwise; it is passed to
     * the native encoder.
     */
    private int swapDimensions;
    private int rotation;
    private int colorFormat;
    private int frameWidth;
    private int frameHeight;
    /**
     * Sized from the first frame and reused for every later frame.
     */
    private ByteBuffer convertedBuffer = null;



    public VideoEncoderCore(int width,
                            int height,
                            int bitRate, int rotation
    )  {
        this.frameWidth = width;
        this.frameHeight = height;
        this.rotation = rotation;
        selectCodec();
        int swapWidth;
        int swapHeight;
        // For example, 640x480 at rotation 90 configures the codec as 480x640.
        if (rotation == 90 || rotation == 270) {
             swapDimensions = 1;
             swapWidth = height;
             swapHeight = this.frameWidth;
        }
       else {
            swapDimensions = 0;
            swapWidth = width;
            swapHeight = height;
        }
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, swapWidth, swapHeight);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE,15);
        // A key frame every 3 seconds at the fixed 15 fps.
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);

        CLog.d("format: " + mediaFormat);

        codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        if (isSurfaceInputMode()) {
            // The input surface has to be created after configure and before start.
            inputSurface = codec.createInputSurface();
        }
        codec.start();
        if (!isSurfaceInputMode()) {
            // Input buffers are fetched only in buffer mode; queueFrame queues nothing when they
            // are null.
            inputBuffers = codec.getInputBuffers();
        }
        outputBuffers = codec.getOutputBuffers();

        // This is the NV21 size of the swapped frame: 480x640 gives 480*640*12/8 = 460800 bytes.
        maxBufferLength =   swapWidth * swapHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        int result =  LYStreamEncoderAPI.getInstance().initVideoEncoder(swapWidth,swapHeight,bitRate / 1000, 15, true,swapDimensions);
        CLog.v("VideoEncoderCore result:"+result+" width:"+swapWidth+" height:"+swapHeight+" bitRate:"+bitRate+" mMaxBufferLength:"+maxBufferLength);
    }


   
    private void processPreview(ByteBuffer byteBuffer) {

        // Allocated once from the first frame's remaining bytes, so later frames must not be
        // larger.
        if (convertedBuffer == null) {
            convertedBuffer = ByteBuffer.allocateDirect(byteBuffer.remaining());
        }
       long start =  SystemClock.elapsedRealtimeNanos();
        // The result code is only logged, and convertedBuffer is used whatever it returns.
        int result =  PlatformAPI.getInstance().processCameraPreview(frameWidth,frameHeight,rotation,ImageFormat.NV21,colorFormat,byteBuffer,byteBuffer.position(),convertedBuffer,0);
        long duration = SystemClock.elapsedRealtimeNanos() - start;
        CLog.d("ProcessCameraPreview: res=" + result+", elapsed="+duration/1000+", rotation="+rotation);
        // Resets the position to 0 so queueFrame copies the buffer from the start up to its
        // capacity.
        convertedBuffer.clear();


    }
    /**
     * Chooses an encoder and a color format compatible with MediaCodec.
     */
    @SneakyThrows
    private void selectCodec() {
        codec =  MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        if (codec == null) {
            throw new RuntimeException("No supported codec mime type " + MediaFormat.MIMETYPE_VIDEO_AVC);
        }
        CLog.d("Codec: " + codec.getName());
        MediaCodecInfo codecInfo = codec.getCodecInfo();
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);

        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int colorFormatType = capabilities.colorFormats[i];

            // The first entry that is the surface format, or planar or semi-planar YUV420, wins.
            if (colorFormatType == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
                colorFormat = colorFormatType;
                break;

            }
            if (colorFormatType == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ||
                    colorFormatType == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                //planar or semi-planar YUV420 are both fine
                colorFormat = colorFormatType;
                break;
            }
        }

        // Use the first color format as default
        if (colorFormat == 0) {
            colorFormat = capabilities.colorFormats[0];
        }

        CLog.d("ColorFormat: " + colorFormat);

    }

    public void queueFrame(final ByteBuffer buffer, final long presentationTimeUs) {
        if (codec == null) {
            return;
        }
        processPreview(buffer);

        // Waits up to 100000 microseconds (100 ms) for a free input buffer; on timeout the frame
        // is dropped.
        int inputIndex = codec.dequeueInputBuffer(100000);

        if (inputIndex >= 0 && inputBuffers != null) {
            ByteBuffer inputBuffer = inputBuffers[inputIndex];
            inputBuffer.clear();
            inputBuffer.put(convertedBuffer);
            // The byte count is the input buffer's position after the copy.
            codec.queueInputBuffer(inputIndex, 0, inputBuffer.position(), presentationTimeUs, 0);
            CLog.d(("passed " + inputBuffer.position() + " bytes to encoder"));
        }

    }
    @Override
    protected boolean usesSurfaceInput() {
        return true;
    }
    public Surface getInputSurface() {
        return inputSurface;
    }

    public boolean isSurfaceInputMode() {
        return colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
    }

}
