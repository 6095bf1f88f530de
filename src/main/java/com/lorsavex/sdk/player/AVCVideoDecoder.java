/*
 * Decodes an H.264 stream with Android's MediaCodec into byte buffers rather than a surface.
 * offerDecoder must first receive a frame flagged as codec config, which creates and starts the
 * decoder. Later key frames are trimmed to their first IDR slice before being queued, while other
 * frames are queued as given. getDecodeByteBuffer drains output into one shared MediaFrame,
 * copying each frame out so the codec buffer can be returned at once. An IllegalStateException
 * from the codec releases it, after which offers wait for a config frame again.
 */
package com.lorsavex.sdk.player;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AVCVideoDecoder {
    private static final String TAG = "AVCVideoDecoder";
    private static final boolean VERBOSE = true;

    private FileOutputStream outputStream;
    private File file;

    // decoder parameters
    private static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video Coding
    private static final int TIMEOUT_USEC = 10000;          // 10[msec]

    // parameters for the decoder
  
    private MediaCodec mDecoder = null;
    /**
     * Fetched after start and indexed by the indices that dequeueInputBuffer and
     * dequeueOutputBuffer return. The output array is fetched again when the codec reports that
     * its buffers changed.
     */
    private ByteBuffer[] mDecoderInputBuffers = null;
    private MediaCodec.BufferInfo mBufferInfo = null;
    private ByteBuffer[] mDecoderOutputBuffers = null;
    
    /**
     * Used only as the initial size in the decoder format; the decoded size arrives through output
     * format changes.
     */
    private int mWidth = 640;
    private int mHeight = 480;
    
    
    
    //定义视频解码事件监听者
    public interface OnVideoDecodeEventListener {
    	
    	void onVideoSize(int width,int height);

    }
    
  
    private OnVideoDecodeEventListener mDecodeEventListener = null;

    /**
     * The same holder is returned by every drain, and its fields are overwritten each time.
     */
    private MediaFrame mediaFrame = new MediaFrame();
    
  
    /**
     * getDecodeByteBuffer sets status and flags on every dequeue, and width and height on a format
     * change. It sets buffer, offset and size only for non-empty output.
     */
    public static class MediaFrame{
		public ByteBuffer buffer;
		public long timestamp;
		public int decoderStatus;
		public int width;
		public int height;
		public int flags;
		public int size;
		public int offset;
    }
    

    public AVCVideoDecoder() {
        mBufferInfo = new MediaCodec.BufferInfo();
    }
    
    private void configureDecoder(ByteBuffer config) throws IOException {
        if (mDecoder == null) {
            mDecoder = MediaCodec.createDecoderByType(MIME_TYPE);
            mDecoder.stop();
        }

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE,
                mWidth, mHeight);
        
        // The only call here passes null, so the parameter sets reach the codec in the first
        // queued buffer, which keeps its codec-config flag.
        if (config != null) {
        	setCsdBuffer(config, format);
        }

        mDecoder.configure(format, /*outputSurface*/ null, null, 0);
        mDecoder.start();

        mDecoderInputBuffers = mDecoder.getInputBuffers();
        mDecoderOutputBuffers = mDecoder.getOutputBuffers();
    }
    
    /**
     * Moves the buffer position to the first IDR slice (NAL type 5).
     */
    private boolean extractKeyFrame(ByteBuffer data) {
        int position = data.position();
        // The bound is compared against limit(), so it holds as an absolute index.
        while (position < data.limit() - 4) {
            int nalSize;
            byte nalType;
            // Reads four bytes in the buffer's byte order, which is big-endian unless it was
            // changed, so a four-byte start code reads as 0x00000001.
            int startCode = data.getInt(position);
            if (startCode == 0x00000001) {
                nalSize = 0;
                nalType = (byte) (data.get(position + 4) & 0x1f);
            } else if ((startCode & 0xffffff00) == 0x00000100) {
                nalSize = -1;
                nalType = (byte) (startCode & 0x1f);
            } else {
                position++;
                continue;
            }

            // Other NAL units are skipped past their start code and header byte: 5 bytes after a
            // four-byte code, 4 after a three-byte one.
            if (nalType != 5) {
                position += 5 + nalSize;
                continue;
            }

            // Stepping back one byte is impossible when a three-byte code sits at index 0, so the
            // frame is refused.
            if (position + nalSize < 0) {
                return false;
            }
            data.position(position + nalSize);
            // The byte just before a three-byte code is overwritten with 0, so the slice is handed
            // on starting with 00 00 00 01. This changes the caller's data.
            if (nalSize  == -1) {
                data.put(data.position(), (byte) 0);
            }
            return true;
        }
        return false;
    }
    private void setCsdBuffer(ByteBuffer data, MediaFormat format) {
        // Records the offsets of the latest SPS (type 7) and PPS (type 8) found after four-byte
        // start codes. Once a PPS is recorded, the scan stops at the first position whose third
        // byte has its lowest bit set, which covers any 00 00 01 start code.
        int sps = -1;
        int pps = -1;
        int lastNal = data.position();
        while (true) {
            if (lastNal >= data.remaining() - 4) {
                lastNal = -1;
                break;
            }
            int startCode = data.getInt(lastNal);
            if (startCode == 0x00000001) {
                byte nalType = (byte) (data.get(lastNal + 4) & 0x1f);
                if (nalType == 7) {
                    sps = lastNal;
                } else if (nalType == 8) {
                    pps = lastNal;
                }
                // Together with the increment below, this skips the four start-code bytes and the
                // header byte.
                lastNal += 4;
            } else if ((startCode & 0x100) == 0x100 && pps != -1) {
                break;
            }
            lastNal++;
        }

        // The parameter sets are set only if both were found and the scan stopped before the end.
        // The SPS must precede the PPS, since csd-0 spans from sps to pps.
        if (sps == -1 || pps == -1 || lastNal == -1) {
            return;
        }

        int end = data.limit();
        data.position(sps);
        data.limit(pps);
        format.setByteBuffer("csd-0", data);

        data.position(pps);
        data.limit(lastNal);
        format.setByteBuffer("csd-1", data);

        // Leaves the position just past the parameter sets and restores the original limit.
        data.position(lastNal);
        data.limit(end);
    }

    /**
     * Drains the decoder until a frame is released or no output is available.
     *
     * @return the shared frame holder, or null if the decoder is not running.
     */
    public MediaFrame getDecodeByteBuffer() {
        if (mDecoder == null) return null;

        do {
            int decoderStatus;
            try {
                decoderStatus = mDecoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                release();
                // -1 equals INFO_TRY_AGAIN_LATER, so after a release the next check breaks the
                // loop and the frame comes back with status -1.
                decoderStatus = -1;
            }
            
            mediaFrame.decoderStatus = decoderStatus;
            mediaFrame.flags = mBufferInfo.flags;
            
            if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                mDecoderOutputBuffers = mDecoder.getOutputBuffers();
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = mDecoder.getOutputFormat();
                int width = newFormat.getInteger(MediaFormat.KEY_WIDTH);
                int height = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
               
                mediaFrame.width = width;
                mediaFrame.height = height;
            
            } else if (decoderStatus < 0) {
            } else { // decoderStatus >= 0
                
                if (mBufferInfo.size > 0) {
                	// Offset and size are updated only for non-empty output, so an empty buffer
                	// leaves the previous frame's values in place. The frame is copied out, since
                	// the codec's buffer goes back to it below.
                	ByteBuffer output = mDecoderOutputBuffers[decoderStatus];
                	output.position(mBufferInfo.offset);
                	output.limit(mBufferInfo.offset + mBufferInfo.size);
                	mediaFrame.buffer = ByteBuffer.allocate(mBufferInfo.size);
                	mediaFrame.buffer.put(output);
                	mediaFrame.buffer.flip();
                	mediaFrame.offset = 0;
                	mediaFrame.size = mBufferInfo.size;
                }
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                	
                }
                boolean doRender = (mBufferInfo.size != 0);
                // The codec's buffer is released right away; mediaFrame.buffer holds a copy.
                mDecoder.releaseOutputBuffer(decoderStatus, doRender);
                break;
            }
        } while ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0);
        return mediaFrame;
    }

    public void offerDecoder(ByteBuffer data, int offset, int size, int flags, long ms) throws IOException {
    	// The offset..size window set here is what gets copied into the codec, since put(data)
    	// takes the bytes from position to limit.
    	data.position(offset);
    	data.limit(offset + size);
    	// Logs the bytes at absolute indices 0 to 4, regardless of offset.
    	Log.d(TAG, data.get(0) + " " + data.get(1) + " " + data.get(2) + " " + data.get(3) + " " + data.get(4));
    	
    	if (mDecoder == null) {
    		// Nothing is decoded until a codec-config frame arrives, and that frame is queued with
    		// its flag still set.
    		if ((flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
    			configureDecoder(null);
    		} else {
    			// Waiting for config frame
    			return;
    		}
    	} else {
    		// Once the decoder is running, the config flag is cleared, so a later config frame is
    		// queued as ordinary data.
    		flags &= ~MediaCodec.BUFFER_FLAG_CODEC_CONFIG;

    		if ((flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
    			if (!extractKeyFrame(data)) {
    				// Wait for iframe
    				return;
    			}
    			// The size shrinks to the bytes from the IDR slice onward. For example, offset 0
    			// and size 100 with a four-byte code at 20 give position 20 and size 80.
    			size = data.remaining();
    		}
    	}
    	
        try {
        	// Waits up to 100,000 microseconds for an input buffer. If none frees up, the frame is
        	// dropped without notice.
        	int index = mDecoder.dequeueInputBuffer(100000);
        	if (index >= 0) {
        		ByteBuffer byteBuffer = mDecoderInputBuffers[index];
        		byteBuffer.clear();
        		byteBuffer.put(data);
        		// Queues from index 0 with the size of the window copied above.
        		mDecoder.queueInputBuffer(index, 0, size, ms, flags);
        	}
        } catch (IllegalStateException e) {
        	e.printStackTrace();
        	release();
        }
    }

    public void release() {
        stop();
    }

    /**
     * Stopping also releases the codec and sets it to null. After that, getDecodeByteBuffer
     * returns null and offerDecoder waits for a config frame. A second call finds nothing left to
     * do.
     */
    public void stop() {
        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder.release();
            mDecoder = null;
        }
        

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
        }
    }
}
