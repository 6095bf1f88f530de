/*
 * Captures 16-bit microphone PCM on its own thread, using the channel count and sample rate from
 * the session config. Each chunk read goes to PlatformAPI for the given connection, with a
 * wall-clock timestamp. startRecording and stopRecording are synchronized, so only one capture
 * thread is started per run. The capture loop watches the volatile flag, and the finally block
 * stops and releases the recorder whenever one was created.
 */
package com.lorsavex.sdk.av;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lorsavex.sdk.cloud.PlatformAPI;
import com.lorsavex.sdk.util.CLog;
import com.lorsavex.sdk.util.Preconditions;

import java.nio.ByteBuffer;

/**
 * Talk audio: reads PCM from the microphone on its own thread and pushes it over a cloud
 * connection until stopRecording.
 */
public class AudioEncoder {
    /** Compression type of the pushed audio: raw PCM. */
    private static final int COMPRESS_PCM = 0;
    private final SessionConfig config;
    /**
     * The caller's thread writes this flag and the capture loop reads it on every pass; volatile
     * makes a stop visible to the loop.
     */
    private volatile boolean recording;
    private Thread thread;

    public AudioEncoder(SessionConfig config) {
        this.config = Preconditions.checkNotNull(config);
    }

    public boolean isRecording() {
        return recording;
    }

    public synchronized void startRecording(final int connectionId) {
        // A second start while recording is ignored, so the first connection id stays in use.
        if (recording) {
            return;
        }
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                capture(connectionId);
            }
        }, "LYAudioEncoder");
        thread.start();
    }

    public synchronized void stopRecording() {
        recording = false;
        if (thread != null) {
            // The interrupt only signals the thread. The loop exits when it next checks the flag
            // or when a read returns nothing.
            thread.interrupt();
            thread = null;
        }
    }

    private void capture(int connectionId) {
        // Any channel count other than 2 records in mono.
        int channel = config.getAudioChannels() == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        AudioRecord record = null;
        try {
            int size = AudioRecord.getMinBufferSize(config.getAudioSampleRateInHz(), channel,
                    AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns a negative error code for unsupported settings, and 2048
            // bytes is used in that case.
            if (size <= 0) {
                size = 2048;
            }
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, config.getAudioSampleRateInHz(), channel,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
            ByteBuffer buffer = ByteBuffer.allocateDirect(size);
            while (recording) {
                // clear resets the position, so each read fills the buffer from its start; then n
                // bytes are pushed.
                buffer.clear();
                int n = record.read(buffer, size);
                // A read of zero or a negative error code ends the capture.
                if (n <= 0) {
                    break;
                }
                PlatformAPI.getInstance().pushAudioData(connectionId, buffer, n, System.currentTimeMillis(),
                        COMPRESS_PCM);
            }
        } catch (Exception e) {
            CLog.e("audio capture stopped: " + e);
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (Exception ignored) {
                }
                record.release();
            }
        }
    }
}
