/*
 * Wraps one MediaPlayer and one MediaRecorder to record microphone audio to AMR files, loop local
 * or network audio, read durations, play the notification sound, and capture camera video that is
 * previewed and replayed in a VideoView. Both objects are created lazily and reused.
 * killMediaPlayer and killMediaRecorder release them and null the field, so the next call builds a
 * fresh one. The public flags isRecord, isPlaying and isPaused are set by these methods rather
 * than read from the players. outputFile is shared: beginRecord and startRecordVideo set it,
 * stopRecord returns it and playRecordVideo plays it.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaManager implements MediaPlayer.OnErrorListener
{

    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;

    /**
     * Set true by beginRecord and false by stopRecord; video recording does not touch it.
     */
    public boolean isRecord = false;
    public boolean isPlaying = false;
    public boolean isPaused = false;

    private String outputFile;
    private VideoView videoView;

    public MediaManager() {
    }

    public MediaManager(String outputFile) {
        this.outputFile = outputFile;
    }

    public MediaManager(String outputFile, VideoView videoView) {
        this.outputFile = outputFile;
        this.videoView = videoView;
    }

    public void setPlayPath(String playFile) {
        this.outputFile = playFile;
    }

    /**
     * Kills any existing player first, so the null check always creates a new one, which is left
     * held in mediaPlayer afterwards. If setDataSource or prepare throws, the exception is only
     * printed and the duration is still read from that player.
     */
    public int getTime(String fileName) {
        killMediaPlayer();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fileName);
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mediaPlayer.getDuration();

    }

    /**
     * Uses a throwaway player fed by a FileInputStream descriptor and returns whole seconds,
     * truncated: 65400 ms gives 65. Any caught failure yields 0. The finally block closes the
     * stream and releases the player on both paths.
     */
    public static int getDuration(String fileName) {
        MediaPlayer player = new MediaPlayer();
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fileName);
            player.setDataSource(inputStream.getFD());
            player.prepare();
            return player.getDuration() / 1000;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            player.release();
        }
        return 0;
    }

    /**
     * If stop throws, the catch skips release and the null assignment, so the field keeps the old
     * player.
     */
    public void killMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void killMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Returns the player to its idle state without releasing it, so a new data source can be set.
     */
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    // 暂停播放录音
    public void pausePlayRecord() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            isPlaying = false;
            isPaused = true;
        }
    }

    // 继续播放录音
    public void continuePlayRecord() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            isPlaying = true;
            isPaused = false;
        }
    }

    /**
     * Releases any earlier recorder and creates missing parent directories, returning false
     * without recording only when mkdirs fails. The setters run in the order MediaRecorder
     * requires: source, format, encoder, output file, then prepare. The 60000 ms cap stops
     * recording after 60 s. An IOException from prepare goes to the caller.
     */
    public boolean beginRecord(String _outputFile) throws IOException {
        boolean canRecord = true;
        System.out.println("杀死了1");
        killMediaRecorder();
        File recordPath = new File(_outputFile).getParentFile();
        if (!recordPath.exists()) {
            canRecord = recordPath.mkdirs();
        }
        if (canRecord) {
            this.outputFile = _outputFile;
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setMaxDuration(60000);
            mediaRecorder.setOutputFile(outputFile);

            mediaRecorder.prepare();
            // A failing start releases the recorder, so getAmplitude and stopRecord then see null.
            try {
                mediaRecorder.start();
            } catch (Exception e) {
                killMediaRecorder();
            }
            isRecord = true;
        }
        return canRecord;
    }

    public boolean isRecording() {
        return isRecord;
    }

    /**
     * Returns the recorded path, or null when stop throws, as it does when no data was captured.
     * The recorder is not released here; the next beginRecord or killMediaRecorder frees it. With
     * no recorder, isRecord is untouched and outputFile is returned as is.
     */
    public String stopRecord() {
        if (mediaRecorder != null) {
            isRecord = false;
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return outputFile;
    }

    public String getOutPutFile() {
        return outputFile;
    }

    /**
     * The reset drops any previous source. prepare is synchronous, so a network URL blocks the
     * calling thread until it is ready. Looping repeats the source until it is stopped or paused.
     * mPlayFilePath is set before setDataSource, so a source that fails to load is still recorded
     * there. Failures propagate to the caller.
     */
    public void playRecord(String fileToPlayUrl) throws Exception {// 播放本地或网络资源的文件
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.reset();
        mPlayFilePath = fileToPlayUrl;
        mediaPlayer.setDataSource(fileToPlayUrl);
        mediaPlayer.setLooping(true);
        mediaPlayer.prepare();
        mediaPlayer.start();
        isPlaying = true;
        isPaused = false;

    }

    /**
     * Source last passed to playRecord; null after stopPlayRecord or releasePlayer.
     */
    private String mPlayFilePath = null;

    public String getPlayFilePath() {
        return mPlayFilePath;
    }

    public void stopPlayRecord() {// 停止播放
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            isPlaying = false;
            isPaused = false;
        }
        mPlayFilePath = null;
    }

    /**
     * Frees the player's native resources but keeps the field and leaves the flags as they are.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mPlayFilePath = null;
    }

    // 录制视频
    public void startRecordVideo(View view) throws IOException {
        killMediaRecorder();
        outputFile = Environment.getExternalStorageDirectory() + "/test.mp4";
        File mFile = new File(outputFile);
        if (mFile.exists()) {
            mFile.delete();
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setPreviewDisplay(videoView.getHolder().getSurface());
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        mediaRecorder.setVideoSize(320, 200);
        mediaRecorder.setVideoFrameRate(15);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setMaxDuration(30000);
        mediaRecorder.setOutputFile(outputFile);

        mediaRecorder.prepare();
        mediaRecorder.start();
    }

    public void stopRecordVideo(View view) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Plays whatever outputFile holds, which beginRecord may have pointed at an audio recording.
     */
    public void playRecordVideo(View view) {
        File mFile = new File(outputFile);
        videoView.setVideoURI(Uri.fromFile(mFile));
        videoView.requestFocus(); // 取得焦点
        videoView.start();
    }

    public void stopPlayRecordVideo(View view) {

    }

    /**
     * Queries the player itself, unlike the isPlaying field, which only the methods here update.
     */
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Returns true whenever a player exists, whatever its state. Unlike pausePlayRecord, it leaves
     * the isPlaying field alone.
     */
    public boolean pausePlaying() {
        boolean ispause = false;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            ispause = true;
            isPaused = true;
        }
        return ispause;
    }

    public void reStartPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        // Cleared even when no player exists.
        isPaused = false;
    }

    private MediaPlayer.OnErrorListener mOnErrorListener;

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.mOnErrorListener = listener;
    }

    /**
     * Creates the player if needed, so the listener can be attached before playRecord. The wrapper
     * clears isPlaying before delegating. getTime and killMediaPlayer discard this player together
     * with its listener, so it must be set again afterwards.
     */
    public void setOnCompetionListener(final MediaPlayer.OnCompletionListener listener) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                isPlaying = false;
                listener.onCompletion(mp);
            }
        });
    }

    /**
     * Only attaches to an existing recorder. beginRecord builds a new recorder each time, so call
     * this after it, for example to catch the 60 s max-duration event.
     */
    public void setOnInfoListener(MediaRecorder.OnInfoListener listener) {
        if (mediaRecorder != null) {
            mediaRecorder.setOnInfoListener(listener);
        }
    }

    /**
     * Loads the default notification sound into the shared player, replacing any current source.
     */
    public void playNotification(Context context) {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        try {

            mediaPlayer.setDataSource(context, notification);
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // 通知音量为0时不播放
            if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mediaPlayer.setLooping(false);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getAmplitude() {
        // Peak amplitude since the previous call, or 0 when no recorder exists.
        return mediaRecorder != null ? mediaRecorder.getMaxAmplitude() : 0;
    }

    /**
     * Returns the listener's answer. Without a listener it clears the flags and returns false,
     * which makes MediaPlayer go on to call its completion listener.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        boolean isError = false;
        if (mOnErrorListener != null) {
            isError = mOnErrorListener.onError(mp, what, extra);
        } else {
            isPlaying = false;
            isPaused = false;
        }
        return isError;
    }

}
