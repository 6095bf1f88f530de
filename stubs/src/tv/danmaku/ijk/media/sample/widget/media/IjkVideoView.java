// Stand-in for ijkplayer's IjkVideoView widget (native video player): opens the given path or URL on a worker thread (reads its first bytes), then reports prepared (with the length the MP4's header states, local or over http) and the first rendered frame, or an error, to the listeners on the main thread; decodes nothing and hands back a placeholder bitmap for a capture.
package tv.danmaku.ijk.media.sample.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkVideoView extends FrameLayout {

    private static final int PROBE_BYTES = 64 * 1024;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IjkMediaPlayer mMediaPlayer = new IjkMediaPlayer();
    private String path;
    private volatile boolean playing;
    private volatile boolean prepared;
    private int position;
    private volatile int duration;
    private int generation;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        this.path = path;
        generation++;
        prepared = false;
        playing = false;
        position = 0;
        duration = 0;
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setDataSource(path);
    }

    public String getVideoPath() {
        return path;
    }

    /** Starts "playback": the first start after setVideoPath opens the source. */
    public void start() {
        if (path == null) {
            return;
        }
        // Unlike ijkplayer's widget, which starts its media player here, this only sets a flag;
        // nothing is decoded, and a start after prepare does nothing more.
        playing = true;
        if (prepared) {
            return;
        }
        final int gen = generation;
        final IjkMediaPlayer mp = mMediaPlayer;
        final String source = path;
        new Thread("IjkVideoView-open") {
            @Override
            public void run() {
                final boolean ok = probe(source);
                final int length = ok ? mp4Duration(source) : 0;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) {
                            return;
                        }
                        if (ok) {
                            prepared = true;
                            duration = length;
                            if (onPreparedListener != null) {
                                onPreparedListener.onPrepared(mp);
                            }
                            if (onInfoListener != null) {
                                // Rendering start is reported straight after prepare with no frame
                                // drawn; buffering events and completion are never sent, since
                                // nothing plays.
                                onInfoListener.onInfo(mp, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                            }
                        } else {
                            playing = false;
                            if (onErrorListener != null) {
                                onErrorListener.onError(mp, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /** True when the first bytes of the source can be read. */
    private static boolean probe(String source) {
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            if (source.startsWith("http://") || source.startsWith("https://")) {
                conn = (HttpURLConnection) new URL(source).openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                if (conn.getResponseCode() != 200) {
                    return false;
                }
                in = conn.getInputStream();
            } else {
                String p = source.startsWith("file://") ? source.substring(7) : source;
                in = new FileInputStream(p);
            }
            byte[] buf = new byte[8192];
            int total = 0;
            int n;
            while (total < PROBE_BYTES && (n = in.read(buf)) != -1) {
                total += n;
            }
            return total > 0;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Reads the duration of an MP4 from moov/mvhd (ms), 0 when there is none; an http source is fetched to a temporary file. */
    private static int mp4Duration(String source) {
        if (source.startsWith("http://") || source.startsWith("https://")) {
            File tmp = null;
            try {
                tmp = File.createTempFile("ijk", ".mp4");
                InputStream in = new URL(source).openStream();
                try {
                    java.nio.file.Files.copy(in, tmp.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                } finally {
                    in.close();
                }
                return mp4Duration(tmp.getPath());
            } catch (IOException e) {
                return 0;
            } finally {
                if (tmp != null) {
                    tmp.delete();
                }
            }
        }
        String p = source.startsWith("file://") ? source.substring(7) : source;
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(p, "r");
            return box(f, 0, f.length(), 0);
        } catch (IOException e) {
            return 0;
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static int box(RandomAccessFile f, long from, long to, int depth) throws IOException {
        long at = from;
        while (at + 8 <= to) {
            f.seek(at);
            long size = f.readInt() & 0xFFFFFFFFL;
            int type = f.readInt();
            int header = 8;
            if (size == 1) {
                size = f.readLong();
                header = 16;
            } else if (size == 0) {
                size = to - at;
            }
            if (size < header) {
                return 0;
            }
            if (type == 0x6D6F6F76 && depth == 0) {          // "moov"
                return box(f, at + header, at + size, 1);
            }
            if (type == 0x6D766864 && depth == 1) {          // "mvhd"
                int version = f.readUnsignedByte();
                f.skipBytes(3);
                long timescale, length;
                if (version == 1) {
                    f.skipBytes(16);
                    timescale = f.readInt() & 0xFFFFFFFFL;
                    length = f.readLong();
                } else {
                    f.skipBytes(8);
                    timescale = f.readInt() & 0xFFFFFFFFL;
                    length = f.readInt() & 0xFFFFFFFFL;
                }
                return timescale == 0 ? 0 : (int) (length * 1000 / timescale);
            }
            at += size;
        }
        return 0;
    }

    public void pause() {
        // Only clears the flag; the ijkplayer widget also pauses its media player.
        playing = false;
    }

    public void resume() {
        if (path != null) {
            playing = true;
        }
    }

    public void stopPlayback() {
        generation++;
        playing = false;
        prepared = false;
    }

    public void stopBackgroundPlay() {
    }

    public void release(boolean clearTargetState) {
        stopPlayback();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The length (ms) the MP4 states in its movie header, once prepared; else 0. */
    public int getDuration() {
        return prepared ? duration : 0;
    }

    public int getCurrentPosition() {
        // Never advances, since nothing plays: it holds the last seekTo value, or 0 after
        // setVideoPath.
        return position;
    }

    public void seekTo(int msec) {
        // Only records the value; no seek takes place.
        position = msec;
    }

    public ITrackInfo[] getTrackInfo() {
        // Always an empty array, whereas ijkplayer's widget returns its player's track list.
        return new ITrackInfo[0];
    }

    public IjkMediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    /** Writes a placeholder frame (the view's size, or 16x9, grey) as JPEG to path. */
    public boolean captureBitmap(String path) {
        int w = getWidth() > 0 ? getWidth() : 16;
        int h = getHeight() > 0 ? getHeight() : 9;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        OutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }
}
