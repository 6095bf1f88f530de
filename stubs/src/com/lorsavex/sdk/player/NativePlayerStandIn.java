// Stand-in for the video cloud's native player libraries (ffmpeg_topvdn, SDK_topvdn, jplayer_topvdn): Java replacements of MediaPlayerAPI's native calls.
package com.lorsavex.sdk.player;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * No video is decoded. Opening a player reports "playing" (status 1) and a full buffer
 * (status 6, 100) through the player's native-callback listener, closing reports status 2, a
 * snapshot writes a 1x1 BMP, a local record an empty file.
 */
class NativePlayerStandIn {
    private static long nextHandle = 1;
    private static float scale = 1f;
    private static int volume = 100;
    /** Files written by Snapshot and OpenRecord, in order. */
    static final List<String> written = new ArrayList<String>();

    private static void status(MediaPlayerAPI api, int status, int a, int b) {
        api.PlayStatusNativeCallback(status, a, b);
    }

    static synchronized long OpenVideoPlayer(MediaPlayerAPI api, int type, int mediaType, int connectTimeout,
            int rtpMaxGapDuration, int recvTo, int rtspTransprotMode) {
        if (mediaType < 0) {
            status(api, -3, 0, 0);
            return -1;
        }
        long handle = nextHandle++;
        status(api, 1, 0, 0);
        status(api, 6, 100, 0);
        return handle;
    }

    static void CloseVideoPlayer(MediaPlayerAPI api, long callId) {
        status(api, 2, 0, 0);
    }

    static int OpenAudioPlayer(MediaPlayerAPI api, long callId) {
        return 0;
    }

    static void CloseAudioPlayer(MediaPlayerAPI api, long callId) {
    }

    static int OpenRecord(MediaPlayerAPI api, String fileName, long callId) {
        return write(fileName, new byte[0]) ? 0 : -1;
    }

    static void CloseRecord(MediaPlayerAPI api, long callId) {
    }

    static void Pause(MediaPlayerAPI api) {
    }

    static void Resume(MediaPlayerAPI api) {
    }

    static void SetScale(MediaPlayerAPI api, float s) {
        scale = s;
    }

    static float GetScale(MediaPlayerAPI api) {
        return scale;
    }

    static int SetVolume(MediaPlayerAPI api, int vol) {
        volume = vol;
        return 0;
    }

    static int GetVolume(MediaPlayerAPI api) {
        return volume;
    }

    static int Snapshot(MediaPlayerAPI api, String fileName, long callId) {
        if (callId < 0) {
            return -1;
        }
        // 1x1 24-bit BMP: 14-byte file header, 40-byte info header, one padded pixel row
        byte[] bmp = new byte[58];
        bmp[0] = 'B';
        bmp[1] = 'M';
        le(bmp, 2, 58);
        le(bmp, 10, 54);
        le(bmp, 14, 40);
        le(bmp, 18, 1);
        le(bmp, 22, 1);
        bmp[26] = 1;
        bmp[28] = 24;
        le(bmp, 34, 4);
        bmp[54] = (byte) 0x80;
        bmp[55] = (byte) 0x80;
        bmp[56] = (byte) 0x80;
        return write(fileName, bmp) ? 0 : -1;
    }

    static String GetStreamMediaParam(MediaPlayerAPI api, int type) {
        if (type == 14) {
            return "640";
        }
        if (type == 15) {
            return "360";
        }
        return "0";
    }

    static int Seek(MediaPlayerAPI api, long callId, long pos) {
        return 0;
    }

    static void PlayStatusNativeCallback(MediaPlayerAPI api) {
    }

    static int GetPlayPos(MediaPlayerAPI api, long callId) {
        return 0;
    }

    static void SetPlayerParam(MediaPlayerAPI api, int type, int param, long callId) {
    }

    static int InitSurface(long callId, int version, int type) {
        return 0;
    }

    static void DrawVideo(long callId) {
    }

    private static void le(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static boolean write(String fileName, byte[] data) {
        try {
            File f = new File(fileName);
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(f);
            out.write(data);
            out.close();
            synchronized (written) {
                written.add(fileName);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
