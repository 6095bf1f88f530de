/*
 * Live-stream player: prepare() and start() both lead to connect() on the worker thread, which
 * opens a PlatformAPI connection for dataSource and then the native video player on its fd,
 * reporting timing or failure to uiHandler. Seeking, pausing and position queries are not
 * supported. Talk-back uses an AudioEncoder built on demand and started on the same fd.
 */
package com.lorsavex.sdk.player;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.lorsavex.sdk.av.AudioEncoder;
import com.lorsavex.sdk.av.SessionConfig;
import com.lorsavex.sdk.cloud.PlatformAPI;
import com.lorsavex.sdk.exception.LYException;
import com.lorsavex.sdk.util.CLog;
import com.lorsavex.sdk.util.HandlerMessenger;

class LivePlayer extends CommonPlayer implements IPlayer {

    public LivePlayer(Context context) {
        super(context);
    }

    private void createEncoder() {
        if (encoder == null) {
            // Mono, bitrate 16000, 11025 Hz; built once and reused until clearState drops it.
            SessionConfig config = new SessionConfig.Builder().withAudioChannels(1).withAudioBitrate(16000)
                    .withAudioSampleRateInHz(11025).build();
            encoder = new AudioEncoder(config);
        }
    }

    @Override
    protected void connect() {
        HandlerMessenger.sendMessage(uiHandler, 4096);
        // The callback is registered before connecting so native status events during the open
        // reach the bridge.
        this.startNativeCallback();
        connectStartTime = SystemClock.elapsedRealtime();

        HandlerMessenger.sendMessage(uiHandler, 4097);

        // Listener mode skips PlatformAPI.connect and opens the player on the fd already held;
        // connected is reported after the open.
        if (listenerMode) {
            CLog.i("mIsListener:" + fd);

            openVideoPlayer();
            connectedTime = SystemClock.elapsedRealtime();

            Message tempMessage = new Message();
            // e.g. connect started at 5000 ms and finished at 5350 ms gives arg1 = 350.
            tempMessage.arg1 = (int) (connectedTime - connectStartTime);
            tempMessage.arg2 = fd;
            HandlerMessenger.sendMessage(uiHandler, 4098, tempMessage);
        } else {

            // True only while PlatformAPI.connect runs; stop() and release() read it to stop at
            // once.
            connecting = true;

            CLog.i("live-connect-fd: start -tid-" + Thread.currentThread().getId());
            Log.d("JPlayer", "start fd " + fd);
            fd = PlatformAPI.getInstance().connect(dataSource, "");
            Log.d("JPlayer", "end fd " + fd);
            CLog.i("live-connect-fd:" + fd + "-tid-" + Thread.currentThread().getId());

            connecting = false;
            // A non-negative fd is success; connected is reported before openVideoPlayer, the
            // opposite order to the listener branch.
            if (fd >= 0) {
                connectedTime = SystemClock.elapsedRealtime();
                Message tempMessage = new Message();
                tempMessage.arg1 = (int) (connectedTime - connectStartTime);
                tempMessage.arg2 = fd;
                HandlerMessenger.sendMessage(uiHandler, 4098, tempMessage);
                openVideoPlayer();
            } else {

                CLog.i("ON_ERROR  = 1 arg1 = " + fd + " tid " + Thread.currentThread().getId());
                // The error code is the negative fd itself, sent as code 1 so EventHandler calls
                // onError.
                HandlerMessenger.sendMessage(uiHandler, 1, new LYException(fd, "\u8fde\u63a5\u5931\u8d25"));

            }
        }
    }

    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // Live playback reports position -1 and duration 0.
        return -1;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public void pause() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void prepare() {
        // prepare posts MSG_CONNECT, which calls connect directly; start posts MSG_START_PLAYBACK,
        // which reaches connect through startPlayback.
        HandlerMessenger.sendMessage(workerHandler, WorkerHandler.MSG_CONNECT);
    }

    @Override
    public void resume() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void seekTo(int pos) {
        // seekTo only logs, while pause and resume throw.
        CLog.e("UnsupportedOperationException");
    }

    @Override
    public void startTalk() {
        createEncoder();
        CLog.d("mMicrophoneEncoder.isRecording():" + encoder.isRecording());
        // A running encoder is left alone, so repeated startTalk calls start recording once.
        if (!encoder.isRecording()) {
            CLog.d("startRecording : " + fd);
            encoder.startRecording(fd);
        }
    }

    @Override
    public void stopTalk() {

        // Does nothing when no encoder was built or it is not recording.
        if (encoder != null && encoder.isRecording()) {
            encoder.stopRecording();
        }
    }

}
