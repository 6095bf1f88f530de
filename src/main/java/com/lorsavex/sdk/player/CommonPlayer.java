/*
 * Shared base for the SDK's players: it holds a native player handle, a connection fd from
 * PlatformAPI and two handlers. Public commands such as start, mute, reset and startLocalRecord
 * are posted to a WorkerHandler on a private HandlerThread, which calls back into the
 * package-private methods here, so native player calls run one at a time, in posting order, on
 * that thread. Native status callbacks reach NativeCallbackBridge and, with the recording results,
 * are sent as numeric codes to an EventHandler on the main looper, which calls the listeners.
 * Subclasses supply connect(); in LivePlayer it obtains fd and then calls openVideoPlayer().
 */
package com.lorsavex.sdk.player;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.lorsavex.sdk.av.AudioEncoder;
import com.lorsavex.sdk.cloud.PlatformAPI;
import com.lorsavex.sdk.util.BackgroundExecutor;
import com.lorsavex.sdk.util.CLog;
import com.lorsavex.sdk.util.HandlerMessenger;
import com.lorsavex.sdk.util.Preconditions;

abstract class CommonPlayer implements IPlayer {

    protected Context context;
    /**
     * 是否在连接
     */
    protected boolean connecting;
    /**
     * True means the native audio player is closed; openAudioPlayer and closeAudioPlayer each flip
     * it, so each native call runs only once per change of state.
     */
    protected boolean muted;
    protected boolean playing;
    /**
     * uiHandler runs on the main looper and workerHandler on workerThread; recreateHandlers
     * rebuilds both and release sets both to null.
     */
    protected Handler uiHandler;
    protected Handler workerHandler;
    protected HandlerThread workerThread;
    protected PlayerConfig playOptions;

    protected String dataSource;
    protected PlayType playType;

    /**
     * Connection id returned by PlatformAPI.connect; a negative value means the connect failed. It
     * is passed to OpenVideoPlayer, to disconnect and to the talk-back encoder.
     */
    protected int fd = 0;
    /**
     * -1 means no native video player is open; closeVideoPlayer resets it to -1, and release
     * checks it to decide whether to stop.
     */
    protected long playerHandle = -1;
    protected MediaPlayerAPI mediaPlayer = new MediaPlayerAPI();
    /**
     * Built on demand by LivePlayer.startTalk and dropped by clearState, so the next startTalk
     * after a reset builds a new one.
     */
    AudioEncoder encoder;
    protected boolean listenerMode = false;
    protected OnLocalRecordListener localRecordListener;
    protected OnSeekCompleteListener seekCompleteListener;
    protected OnCompletionListener completionListener;
    protected OnInfoListener infoListener;
    protected OnErrorListener errorListener;
    protected OnPreparedListener preparedListener;
    protected OnBufferingUpdateListener bufferingUpdateListener;
    protected OnConnectedListener connectedListener;
    /**
     * One bridge instance, registered again by every startNativeCallback call.
     */
    private MediaPlayerAPI.INativeCallbackListener nativeCallback = new NativeCallbackBridge(this);
    /**
     * elapsedRealtime stamps in ms; connectStartTime is the base for the delays sent with codes
     * 4098 and 4099.
     */
    protected long connectStartTime;
    protected long connectedTime;
    protected long preparedTime;
    protected long stopTime;
    protected long pauseTime;
    /**
     * Written by NativeCallbackBridge: 0 when buffering begins, 100 when it ends, the native
     * progress value in between.
     */
    int bufferPercentage;

    public CommonPlayer(Context context) {

        CLog.d("CommonPlayer create");

        this.context = context;

        // 创建创建者对应的handler
        CLog.i("commHandler=" + uiHandler + "=" + workerHandler + "=" + workerThread);
        // Built on the main looper so EventHandler calls the listeners on the UI thread.
        this.uiHandler = createUiHandler();

        workerThread = new HandlerThread(getClass().getName());
        // The thread must be started before createWorkerHandler, because HandlerThread.getLooper
        // returns null for a thread that is not alive, and workerHandler would then be null.
        workerThread.start();
        workerHandler = createWorkerHandler();

        // Default config until setPlayOptions replaces it; openVideoPlayer reads it when it opens,
        // so options set later apply only to the next open.
        playOptions = new PlayerConfig.Builder().build();


    }

    void openRecord(String filename) {
        // Runs on the worker thread through MSG_START_RECORDING; the native result is only logged,
        // and 12288 goes to uiHandler in either case, where EventHandler turns it into
        // onRecordStart.
        int msg = mediaPlayer.OpenRecord(filename, playerHandle);

        CLog.i("OpenRecord mMediaHandler:" + playerHandle + "result:" + msg);
        HandlerMessenger.sendMessage(uiHandler, 12288);
    }

    void closeRecord() {

        mediaPlayer.CloseRecord(playerHandle);

        // 12290 becomes onRecordStop in EventHandler.
        HandlerMessenger.sendMessage(uiHandler, 12290);
    }

    private Handler createUiHandler() {
        return new EventHandler(this, context.getMainLooper());
    }

    private Handler createWorkerHandler() {
        return workerThread != null && workerThread.getLooper() != null ? new WorkerHandler(this, workerThread.getLooper()) : null;
    }

    void startPlayback() {
        connect();
    }

    final void openAudioPlayer() {

        // Opens audio only while it is closed, then clears muted; a second unmute with audio
        // already open does nothing.
        if (muted) {
            mediaPlayer.OpenAudioPlayer(playerHandle);
            CLog.i("OpenAudioPlayer:" + playerHandle);
            muted = !muted;
        }
    }

    final void resumeRecord() {

    }

    /**
     * 停止播放的实现逻辑
     */
    final void performStop() {
        // performStop runs on the worker thread for MSG_STOP_PLAYBACK, but stop() and release()
        // also call it directly on the caller's thread.
        HandlerMessenger.sendMessage(uiHandler, 4100);

        CLog.i("performStopPlayback fd:" + fd);

        CLog.i("performStopPlayback-connect-fd:" + fd + " mPlayType:" + playType + "-tid-" + Thread.currentThread().getId());

        CLog.d("disconnect start1 " + fd);
        PlatformAPI.getInstance().disconnect(fd);
        CLog.d("disconnect end1 " + fd);
        closeVideoPlayer();
        CLog.d("performStopPlayback -connect-fd: mEnd");
    }

    private void closeVideoPlayer() {
        // After the first close playerHandle is -1, so a repeated stop skips the native calls.
        if (playerHandle != -1) {
            // Audio is closed first, while playerHandle still refers to the open player.
            closeAudioPlayer();

            CLog.i("CloseVideoPlayer mMediaHandler start-- :" + playerHandle);
            mediaPlayer.CloseVideoPlayer(playerHandle);


            CLog.i("CloseVideoPlayer mMediaHandler end-- :" + playerHandle);
            playerHandle = -1;
        }
    }

    final void closeAudioPlayer() {
        // Mirror of openAudioPlayer: closes only while audio is open, then sets muted.
        if (!muted) {
            mediaPlayer.CloseAudioPlayer(playerHandle);
            CLog.i("CloseAudioPlayer:" + playerHandle);
            muted = !muted;
        }

    }

    protected void resetPlayer() {
        // clearState detaches the native listener and builds fresh handlers; startNativeCallback
        // must come after it, so callbacks from then on reach the new uiHandler.
        clearState();
        startNativeCallback();
    }

    protected void openVideoPlayer() {
        // For AULP the min and max values come from stepMs and timeoutMs; for every other type
        // from bufferStartMs and maxWaitMs.
        CLog.d("type:" + playType.ordinal() + " decode:" + 1 + " min:" + ((playType == PlayType.AULP) ? playOptions.getStepMs()
                : playOptions.getBufferStartMs()) + " max:" + ((playType == PlayType.AULP) ? playOptions.getTimeoutMs()
                : playOptions.getMaxWaitMs()) + " mute:" + 0);
        // The type sent to native code is the PlayType ordinal, so reordering that enum changes
        // the value passed here.
        playerHandle = mediaPlayer.OpenVideoPlayer(playType.ordinal(),
                fd
                , 1,
                (playType == PlayType.AULP) ? playOptions.getStepMs()
                        : playOptions.getBufferStartMs(),
                (playType == PlayType.AULP) ? playOptions.getTimeoutMs()
                        : playOptions.getMaxWaitMs(),
                playOptions.isLowLatency() ? 1 : 0
        );
        // muted mirrors the low-latency flag sent to native, so with lowLatency on, the next
        // unmute opens the audio player.
        muted = playOptions.isLowLatency();
        playing = true;

        CLog.d("OpenVideoPlayer mMediaHandler:" + playerHandle);
    }

    protected abstract void connect();

    protected void clearState() {
        // Pending messages whose obj is this player are removed before each handler is replaced;
        // the new ones use the same main looper and worker thread.
        recreateHandlers();


        muted = false;
        playing = false;
        encoder = null;
        // Detaches the bridge; resetPlayer registers it again right after.
        mediaPlayer.setNativeCallbackListener(null);
    }

    protected void recreateHandlers() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(this);
            uiHandler = null;
        }
        uiHandler = createUiHandler();

        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(this);
            workerHandler = null;
        }
        workerHandler = createWorkerHandler();
    }

    protected void startNativeCallback() {
        // Asks the native side for status callbacks, then routes them to the bridge.
        mediaPlayer.PlayStatusNativeCallback();
        mediaPlayer.setNativeCallbackListener(nativeCallback);
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public String getMediaParam(int key) {
        return mediaPlayer.getStreamMediaParam(key);
    }

    @Override
    public long getPlayerHandler() {
        return playerHandle;
    }

    /**
     * Both size getters parse the native parameter string, so a value that is not a decimal
     * integer throws NumberFormatException.
     */
    @Override
    public int getVideoHeight() {
        // 15: video height parameter of the native player
        return Integer.parseInt(mediaPlayer.getStreamMediaParam(15));
    }

    @Override
    public int getVideoWidth() {
        // 14: video width parameter of the native player
        return Integer.parseInt(mediaPlayer.getStreamMediaParam(14));
    }

    @Override
    public void isFaceTimeListener(boolean listenerMode) {
        this.listenerMode = listenerMode;

    }

    @Override
    public boolean isPlaying() {
        return playing;
    }


    @Override
    public void mute() {
        HandlerMessenger.sendMessage(workerHandler, WorkerHandler.MSG_CLOSE_AUDIO_PLAYER);
    }

    @Override
    public void release() {
        CLog.d("release");
        // Stops only if a player is open or a connect is under way; here performStop runs on the
        // caller's thread.
        if (playerHandle != -1 || connecting) {
            performStop();
        }
        if (workerHandler != null) {
            // A null token clears every pending message, unlike the player-token removal in
            // recreateHandlers.
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        if (workerThread != null) {
            // After release workerHandler is null, so startLocalRecord, which calls it directly,
            // must not be used.
            workerThread.quit();
        }
    }

    @Override
    public void reset() {
        HandlerMessenger.sendMessage(workerHandler, WorkerHandler.MSG_RESET_PLAYER);
    }


    @Override
    public void setDataSource(String dataUrl) {
        // Both values are read by connect and openVideoPlayer, so the source must be set before
        // prepare or start.
        this.playType = PlayType.getPlayType(dataUrl);
        this.dataSource = dataUrl;

    }

    @Override
    public void setLocalRecordListener(OnLocalRecordListener l) {
        localRecordListener = l;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        this.bufferingUpdateListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    @Override
    public void setOnConnectedListener(OnConnectedListener l) {
        connectedListener = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    @Override
    public void setPlayOptions(PlayerConfig options) {
        // Null options are rejected here rather than failing later in openVideoPlayer.
        Preconditions.checkNotNull(options);
        this.playOptions = options;
    }


    @Override
    public void snapshot(String path, String name, OnSnapshotListener listener) {
        // Runs on BackgroundExecutor, not the worker thread; the task reads playerHandle when it
        // runs.
        BackgroundExecutor.getInstance().execute(new SnapshotTask(this, listener, path, name));
    }

    @Override
    public void start() {
        HandlerMessenger.sendMessage(workerHandler, WorkerHandler.MSG_START_PLAYBACK);
    }

    @Override
    public void startLocalRecord(String filename) {
        // The filename travels as msg.obj; workerHandler is used directly, so it must be non-null.
        workerHandler.sendMessage(workerHandler.obtainMessage(WorkerHandler.MSG_START_RECORDING, filename));
    }

    @Override
    public void stop() {
        CLog.i("performStopPlayback-connect-fd: start mIsConnecting:" + connecting + " mWorkerHandler " + workerHandler);

        // While connecting the worker thread is busy inside PlatformAPI.connect, so a queued
        // MSG_STOP_PLAYBACK would wait for it; performStop is called here so the fd is
        // disconnected at once.
        if (connecting) {
            CLog.d("start time " + SystemClock.elapsedRealtime());
            performStop();
            CLog.d("end time " + SystemClock.elapsedRealtime());
        } else {
            HandlerMessenger.sendMessage(workerHandler, WorkerHandler.MSG_STOP_PLAYBACK);
        }
    }

    @Override
    public void stopLocalRecord() {
        HandlerMessenger.sendMessage(workerHandler, WorkerHandler.MSG_STOP_RECORDING);
    }

    @Override
    public void unmute() {
        HandlerMessenger.sendMessage(workerHandler, WorkerHandler.MSG_OPEN_AUDIO_PLAYER);
    }
}
