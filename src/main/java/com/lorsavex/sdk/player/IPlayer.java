/*
 * Declares the operations a video-cloud player offers the widget layer: choosing a source and
 * options, the prepare, start, pause and stop lifecycle, seeking, muting, talk, snapshots and
 * local recording. It also declares the callback interfaces through which results come back.
 * LYPlayer sets the data source and binds its adapters before it calls start, and it forwards
 * every bound callback to its own listeners.
 */
package com.lorsavex.sdk.player;

import com.lorsavex.sdk.exception.LYException;

/**
 * A player of the video cloud (live or recorded). Listener callbacks arrive on the main looper.
 */
public interface IPlayer {

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    int getAudioSessionId();

    int getBufferPercentage();

    int getCurrentPosition();

    int getDuration();

    String getMediaParam(int key);

    long getPlayerHandler();

    int getVideoHeight();

    int getVideoWidth();

    void isFaceTimeListener(boolean listenerMode);

    boolean isPlaying();

    void mute();

    void unmute();

    void pause();

    void resume();

    void prepare();

    void release();

    void reset();

    void seekTo(int pos);

    void setDataSource(String dataUrl);

    void setPlayOptions(PlayerConfig options);

    void setLocalRecordListener(OnLocalRecordListener l);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnCompletionListener(OnCompletionListener l);

    void setOnConnectedListener(OnConnectedListener l);

    void setOnErrorListener(OnErrorListener l);

    void setOnPreparedListener(OnPreparedListener l);

    /**
     * LYPlayer replays both outcomes on the view's thread and turns the int code of a failure into
     * an LYException.
     */
    void snapshot(String path, String name, OnSnapshotListener listener);

    void start();

    void stop();

    void startLocalRecord(String filename);

    void stopLocalRecord();

    void startTalk();

    void stopTalk();

    interface OnPreparedListener {
        /**
         * LYPlayer forwards only the time argument to its own OnPreparedListener.
         */
        void onPrepared(IPlayer player, int time);
    }

    interface OnErrorListener {
        /**
         * LYPlayer passes the widget listener's boolean back unchanged, and it answers false when
         * no widget listener is set.
         */
        boolean onError(IPlayer player, LYException e);
    }

    interface OnConnectedListener {
        void onConnected(IPlayer player, int time, int fd);
    }

    interface OnInfoListener {
        boolean onInfo(IPlayer player, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IPlayer player);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IPlayer player, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekSuccess(IPlayer player, int time);

        void onSeekError(LYException e);
    }

    interface OnSnapshotListener {
        void onSnapshotSuccess(String path);

        void onSnapshotFail(int code);
    }

    /**
     * LYPlayer maps each callback to its own OnLocalRecordListener, dropping the player argument
     * and keeping size and time as given.
     */
    interface OnLocalRecordListener {
        void onRecordStart(IPlayer player);

        void onRecordStop(IPlayer player);

        void onRecordError(IPlayer player, LYException e);

        void onRecordSizeChange(IPlayer player, long size, long time);
    }
}
