// Stand-in for libVLC (native video player): keeps the player's state (media, playing, position)
// but decodes and shows nothing, records nothing and takes no snapshot.
package org.videolan.libvlc;

import android.view.Surface;

public class LibVLC {
    private static LibVLC sInstance;

    private MediaList mMediaList = new MediaList();
    private String mMrl;
    private boolean mPlaying;
    private long mTime;
    private float mPosition;
    private Surface mSurface;
    private IVideoPlayer mPlayer;

    public static synchronized LibVLC getInstance() throws LibVlcException {
        if (sInstance == null) {
            sInstance = new LibVLC();
        }
        return sInstance;
    }

    public MediaList getMediaList() {
        return mMediaList;
    }

    public void setMediaList(MediaList list) {
        mMediaList = list;
    }

    public void playMyMRL(String mrl) {
        mMrl = mrl;
        mTime = 0;
        mPlaying = true;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, new android.os.Bundle());
    }

    public void playIndex(int position) {
        String mrl = mMediaList.getMRL(position);
        if (mrl != null) {
            playMyMRL(mrl);
        }
    }

    public void play() {
        if (mMrl != null) {
            mPlaying = true;
        }
    }

    public void pause() {
        // Sends no event here, unlike libVLC, whose player reports MediaPlayerPaused to
        // EventHandler.
        mPlaying = false;
    }

    public void stop() {
        mPlaying = false;
        mTime = 0;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public long getTime() {
        return mTime;
    }

    /**
     * Only stores the value; nothing plays here, so getTime never advances as it does in libVLC.
     */
    public void setTime(long time) {
        mTime = time;
    }

    /** No media is decoded, so the length is unknown (0). */
    public long getLength() {
        return 0;
    }

    public void setPosition(float position) {
        mPosition = position;
    }

    public int getVideoTracksCount() {
        return 0;
    }

    public void attachSurface(Surface surface, IVideoPlayer player) {
        mSurface = surface;
        mPlayer = player;
    }

    public void detachSurface() {
        mSurface = null;
        mPlayer = null;
    }

    public boolean takeSnapShot(String path, int width, int height) {
        return false;
    }

    public boolean videoIsRecording() {
        return false;
    }

    public void setFrameSkip(boolean frameSkip) {
    }

    public void stopDebugBuffer() {
    }

    public void closeAout() {
    }
}
