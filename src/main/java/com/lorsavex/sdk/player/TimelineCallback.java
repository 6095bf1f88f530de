/*
 * Receives the timeline HTTP response for a RecordPlayer and routes it. A null or empty body sends
 * code 1 with an LYException to the UI handler; any other body goes to recordHandler as message
 * 4097, which opens the stream.
 */
package com.lorsavex.sdk.player;

import com.lorsavex.sdk.exception.LYException;
import com.lorsavex.sdk.util.CLog;
import com.lorsavex.sdk.util.HandlerMessenger;
import com.lorsavex.sdk.util.HttpUtil;

class TimelineCallback implements HttpUtil.CallBack
{
    final RecordPlayer owner;

    TimelineCallback(RecordPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestComplete(String json) {
        if (json == null || json.length() == 0) {
            CLog.i("ON_ERROR  = 1 arg1 = " + "获取录像失败" + " tid " + Thread.currentThread().getId());
            HandlerMessenger.sendMessage(owner.uiHandler, 1, new LYException(-1, "获取录像失败"));
        } else {
            // Reads the owner's current recordHandler at delivery time; release() sets that field
            // to null.
            HandlerMessenger.sendMessage(owner.recordHandler, 4097, json);
            CLog.d("mRecordWorkerHandler: " + owner.recordHandler);
        }
    }



}
