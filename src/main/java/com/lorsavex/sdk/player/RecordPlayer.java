/*
 * Plays a recording in stages. connect() parses the data source and starts an asynchronous
 * timeline request. TimelineCallback hands the response to recordHandler, and openRecord then
 * connects, opens the native player, sets the time range and starts a self-repeating position
 * poll. Public controls such as pause, resume and seekTo only post messages to recordHandler, so
 * the native calls run on its looper in order. recreateHandlers and release clear recordHandler's
 * messages, which is what ends the poll loop.
 */
package com.lorsavex.sdk.player;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.lorsavex.sdk.cloud.PlatformAPI;
import com.lorsavex.sdk.exception.LYException;
import com.lorsavex.sdk.util.CLog;
import com.lorsavex.sdk.util.HandlerMessenger;
import com.lorsavex.sdk.util.HttpUtil;
import com.lorsavex.sdk.util.StringUtil2;

/**
 * Plays recorded video in a time range. It first fetches a timeline over HTTP, then opens the
 * stream on the recordHandler looper and polls the play position every second.
 */
class RecordPlayer extends CommonPlayer implements IPlayer {
    /**
     * Values parsed from dataSource by parseParams; a begin or end of 0 means no range is sent in
     * the timeline request.
     */
    int playTime;
    String cameraId;
    String token;
    int beginTime;
    int endTime;
    /**
     * Built while the field initializers run; it is null if workerHandler is not ready at that
     * point, until recreateHandlers builds it again.
     */
    Handler recordHandler = createRecordHandler();//提供录像接口的线程处理类
    HttpUtil.CallBack timelineCallback = new TimelineCallback(this);//发起请求的异步回调
    /**
     * Kept so release() can cancel a timeline request still held by this handle.
     */
    private HttpUtil.RequestHandle httpRequest = new HttpUtil.RequestHandle();// 发起录像请求的句柄
    public RecordPlayer(Context context) {
        super(context);
    }

    @Override
    protected void connect() {
        startNativeCallback();

        // The UI message and the start timestamp come before parsing, and the timeline request is
        // asynchronous, so connect() returns before any stream is opened.
        HandlerMessenger.sendEmptyMessage(uiHandler, 4097);
        connectStartTime = SystemClock.elapsedRealtime();
        // A begin, end or play value that is not numeric makes Integer.parseInt throw here.
        parseParams(dataSource);
        requestTimeline(cameraId, token, beginTime, endTime);
    }

    /**
     * Runs on recordHandler's looper; url is the timeline response body passed through message
     * 4097. The connecting flag is true only during the blocking connect call.
     */
    void openRecord(String url)  //打开连接，设置起止时间
    {
        connecting = true; //change status
        CLog.i("record-connect-fd: start -tid-" + Thread.currentThread().getId());//连接时间
        fd = PlatformAPI.getInstance().connect(dataSource, url);
        connecting = false; //change status

        CLog.i("record-connect-fd:" + fd + "-tid-" + Thread.currentThread().getId());

        // A negative descriptor is the failure code; it is passed to the UI as message 1 inside
        // the LYException.
        if (fd < 0) {
            CLog.i("ON_ERROR  = 1 arg1 = " + fd + " tid " + Thread.currentThread().getId());
            HandlerMessenger.sendMessage(uiHandler, 1, new LYException(fd, "连接失败"));
        } else {
            HandlerMessenger.sendEmptyMessage(uiHandler, 4098);
            openVideoPlayer();
            // 设置起始时间和结束时间
            mediaPlayer.SetPlayerParam(1, beginTime, playerHandle);
            mediaPlayer.SetPlayerParam(2, endTime, playerHandle);
            closeRecord();
        }
    }

    private void requestTimeline(String cameraId, String token, long beTime, long enTime) {
        String url;
        // If either bound is 0 the request asks for the whole timeline; for example, begin=100 and
        // end=0 leave both start and end out of the query.
        if (beTime == 0 || enTime == 0) {
            url = String.format("%s/v2/record/%s/timeline?client_token=%s", "https://api.videocloud.example", cameraId, token);
        } else {
            url = String.format("%s/v2/record/%s/timeline?client_token=%s&start=%s&end=%s", "https://api.videocloud.example", cameraId, token, beTime, enTime);
        }
        // Logs only the part before '?', so the client_token in the query is not written to the
        // log.
        CLog.v("url:" + url.substring(0, url.indexOf('?')));
        HttpUtil.request(url, timelineCallback, httpRequest);
    }

    private void parseParams(String deviceAndCameraId) {
        String ed;//结束时间
        String pt;//playTime

        cameraId = StringUtil2.getParam(deviceAndCameraId, "cid");
        String bt = StringUtil2.getParam(deviceAndCameraId, "begin");//开始时间
        ed = StringUtil2.getParam(deviceAndCameraId, "end");
        pt = StringUtil2.getParam(deviceAndCameraId, "play");
        // Missing parameters become "0" instead of staying null, so parseInt always gets a number
        // string.
        if (ed == null) ed = "0";
        if (pt == null) pt = "0";
        if (bt == null) bt = "0";
        beginTime = Integer.parseInt(bt);
        endTime = Integer.parseInt(ed);
        playTime = Integer.parseInt(pt);
        this.token = StringUtil2.getParam(deviceAndCameraId, "token");
    }

    /**
     * Sends the current position to the UI, then schedules itself again on recordHandler after
     * 1000 ms. The loop stops only when that handler's messages are removed.
     */
    final void closeRecord() {
        //更新播放指针的位置,1秒后再次更新
        HandlerMessenger.sendMessageWithArgs(uiHandler, 8198, mediaPlayer.GetPlayPos(playerHandle), 0, null);
        // Reposting 4101 with a 1000 ms delay is what keeps the loop going.
        HandlerMessenger.sendEmptyMessageDelayed(recordHandler, 4101, 1000L);
    }

    /**
     * Runs on recordHandler's looper after seekTo. The two elapsedRealtime stamps bracket the
     * native Seek, so 8196 carries how many milliseconds it took; for example, stamps of 1200 and
     * 1350 give 150. A nonzero return goes out as 8197 with that code.
     */
    protected void doSeek(int ts) {
        int ret;

        stopTime = SystemClock.elapsedRealtime();

        ret = mediaPlayer.Seek(playerHandle, ts);

        pauseTime = SystemClock.elapsedRealtime();
        if (ret == 0) {
            HandlerMessenger.sendMessageWithArgs(uiHandler, 8196, (int) (pauseTime - stopTime), 0, null);
        } else {
            LYException exception = new LYException(-1, "seek on error");
            HandlerMessenger.sendMessageWithArgs(uiHandler, 8197, ret, 0, exception);
        }
    }



    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    protected void recreateHandlers() {
        super.recreateHandlers();
        // Removing the old handler's messages first ends any pending 4101 poll before the new
        // handler takes its place.
        if (recordHandler != null) {
            recordHandler.removeCallbacksAndMessages(null);
            recordHandler = null;
        }
        recordHandler = createRecordHandler();
    }

    /**
     * 创建处理录像消息的Handler
     */
    protected Handler createRecordHandler() {
        // Returns null unless workerHandler exists and has a looper; otherwise the new handler
        // runs on workerThread's looper.
        return workerHandler != null && workerHandler.getLooper() != null ? new RecordHandler(this, workerThread.getLooper()) : null;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        int pos = mediaPlayer.GetPlayPos(playerHandle);
        CLog.v("getCurrentPosition result:" + pos);
        return pos;
    }

    /**
     * @return 结束时间与开始时间之差
     */
    @Override
    public int getDuration() {
        // For example, begin=100 and end=460 give 360; with both parameters missing the result is
        // 0.
        return endTime - beginTime;
    }

    //暂停播放
    protected void createWorkerHandler() {
        mediaPlayer.Pause();
    }

    protected void startPlayback() { //适用于pause后的恢复播放
        mediaPlayer.Resume();
    }

    @Override
    public void pause() {
        // Message 4099 reaches createWorkerHandler, which pauses the native player.
        HandlerMessenger.sendEmptyMessage(recordHandler, 4099);
    }

    @Override
    public void prepare() {
        HandlerMessenger.sendEmptyMessage(workerHandler, 16);
    }

    @Override
    public void release() {
        super.release();
        // This would throw if recordHandler was never created or was already released.
        recordHandler.removeCallbacksAndMessages(null);
        recordHandler = null;
        timelineCallback = null;
        // Cancels any timeline request still held by the handle.
        httpRequest.cancel();
        CLog.d("release");
    }

    @Override
    public void resume() {
        HandlerMessenger.sendEmptyMessage(recordHandler, 4098);
    }

    @Override
    public void seekTo(int firstframe_TS) {
        // playing is cleared at once on the caller's thread, before the seek itself runs on
        // recordHandler's looper.
        playing = false;
        CLog.i("playProgress_seek==" + playing);
        HandlerMessenger.sendMessageWithArgs(recordHandler, 4100, firstframe_TS, 0, null);
    }

    @Override
    public void startTalk() {
        // This player offers no talk; startTalk and stopTalk always throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public void stopTalk() {
        throw new UnsupportedOperationException();
    }

}
