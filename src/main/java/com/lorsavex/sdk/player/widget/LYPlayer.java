/*
 * A SurfaceView that owns at most one IPlayer at a time, made by PlayerFactory for the PlayType of
 * the current address. setDataSource creates or swaps the player and rebinds adapters that forward
 * its callbacks to the widget's own listener fields. The other public calls are forwarded to the
 * player, and most do nothing while no player exists. start registers the view on the default
 * EventBus so PlayMessage events reach onPlayMessage; release, which also runs on detach, undoes
 * that registration and drops the player.
 */
package com.lorsavex.sdk.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.lorsavex.sdk.exception.LYException;
import com.lorsavex.sdk.player.IPlayer;
import com.lorsavex.sdk.player.PlayType;
import com.lorsavex.sdk.player.PlayerFactory;
import com.lorsavex.sdk.state.PlayMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Player view of the video cloud. It plays a "topvdn://" (or rtmp/http/lyrecord) address through
 * the player the factory makes for its type and hands the player's events to the widget's
 * listeners on the main thread.
 */
public class LYPlayer extends SurfaceView {
    /** what of the player's "closed" event. */
    private static final int ON_CLOSED = 4101;

    /**
     * Made once per view in the constructor and reused for every player the view creates.
     */
    private final PlayerFactory factory;
    /**
     * Null until the first setDataSource and again after release; every public method checks it
     * before use.
     */
    private IPlayer player;
    private PlayType playType;
    private String dataSource;
    /**
     * Tracks the EventBus registration so register runs only once and unregister only follows a
     * register; EventBus rejects registering the same subscriber twice.
     */
    private boolean listening;

    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnClosedListener closedListener;
    private OnPlayProgressListener playProgressListener;
    private OnLocalRecordListener localRecordListener;

    public LYPlayer(Context context) {
        this(context, null);
    }

    public LYPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        factory = new PlayerFactory(context);
    }

    /** The address to play; a player of the address's type is made (or kept) for it. */
    public void setDataSource(String url) {
        PlayType type = PlayType.getPlayType(url);
        // A new player is made only when none exists or the address type changes. Switching from
        // an rtmp address to a topvdn one releases the old player, while a second rtmp address
        // reuses it and only gets the new source.
        if (player == null || type != playType) {
            if (player != null) {
                player.release();
            }
            player = factory.createPlayer(type);
            playType = type;
            // Runs after the field is set because bindListeners attaches the adapters to whatever
            // player the field holds at that moment; a replaced player's adapters are not carried
            // over.
            bindListeners();
        }
        dataSource = url;
        player.setDataSource(url);
    }

    public String getDataSource() {
        return dataSource;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void start() {
        // Without a data source there is nothing to start, and the view also stays off the
        // EventBus.
        if (player == null) {
            return;
        }
        if (!listening) {
            EventBus.getDefault().register(this);
            listening = true;
        }
        player.start();
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void startTalk() {
        if (player != null) {
            player.startTalk();
        }
    }

    public void stopTalk() {
        if (player != null) {
            player.stopTalk();
        }
    }

    public void mute() {
        if (player != null) {
            player.mute();
        }
    }

    public void unmute() {
        if (player != null) {
            player.unmute();
        }
    }

    public void snapshot(String path, String name, final OnSnapshotListener listener) {
        // With no player the failure is reported at once on the caller's thread with code -101;
        // results from the player are posted to the view's thread instead.
        if (player == null) {
            if (listener != null) {
                listener.onSnapshotFail(new LYException(-101, "no player"));
            }
            return;
        }
        player.snapshot(path, name, new IPlayer.OnSnapshotListener() {
            @Override
            public void onSnapshotSuccess(final String filepath) {
                if (listener != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSnapshotSuccess(filepath);
                        }
                    });
                }
            }

            @Override
            public void onSnapshotFail(final int code) {
                if (listener != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSnapshotFail(new LYException(code, "snapshot failed"));
                        }
                    });
                }
            }
        });
    }

    public void setLocalRecordListener(OnLocalRecordListener l) {
        localRecordListener = l;
    }

    public void startLocalRecord(String filename) {
        if (player != null) {
            player.startLocalRecord(filename);
        }
    }

    public void stopLocalRecord() {
        if (player != null) {
            player.stopLocalRecord();
        }
    }

    public void release() {
        // After release the view can be reused: playType is kept, but the next setDataSource finds
        // no player and builds a new one.
        if (listening) {
            EventBus.getDefault().unregister(this);
            listening = false;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnClosedListener(OnClosedListener l) {
        closedListener = l;
    }

    public void setOnPlayProgressListener(OnPlayProgressListener l) {
        playProgressListener = l;
    }

    @Subscribe
    public void onPlayMessage(PlayMessage message) {
        // Only the closed event is forwarded, and messages without an android Message are ignored.
        // The subscription uses EventBus's default posting mode, so onClosed runs on whichever
        // thread posted the event.
        if (message.getMessage() != null && message.getMessage().what == ON_CLOSED && closedListener != null) {
            closedListener.onClosed();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releasing here drops the EventBus registration, which would otherwise keep the detached
        // view reachable from the bus.
        release();
        super.onDetachedFromWindow();
    }

    private void bindListeners() {
        // Each adapter reads the widget's listener field when the callback fires, so listeners set
        // after setDataSource still take effect, and a null field simply swallows the event.
        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IPlayer p, int time) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(time);
                }
            }
        });
        player.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public boolean onError(IPlayer p, LYException e) {
                // With no widget listener the error counts as unhandled, and false goes back to
                // the player.
                return errorListener != null && errorListener.onError(e.getCode(), e.getMessage());
            }
        });
        player.setOnBufferingUpdateListener(new IPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IPlayer p, int percent) {
                // The buffering percent is what the widget reports as play progress.
                if (playProgressListener != null) {
                    playProgressListener.onPlayProgress(percent);
                }
            }
        });
        player.setLocalRecordListener(new IPlayer.OnLocalRecordListener() {
            @Override
            public void onRecordStart(IPlayer p) {
                if (localRecordListener != null) {
                    localRecordListener.onRecordStart();
                }
            }

            @Override
            public void onRecordStop(IPlayer p) {
                if (localRecordListener != null) {
                    localRecordListener.onRecordStop();
                }
            }

            @Override
            public void onRecordError(IPlayer p, LYException e) {
                if (localRecordListener != null) {
                    localRecordListener.onRecordError(e);
                }
            }

            @Override
            public void onRecordSizeChange(IPlayer p, long size, long time) {
                if (localRecordListener != null) {
                    localRecordListener.onRecordSizeChange(size, time);
                }
            }
        });
    }
}
