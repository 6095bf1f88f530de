/*
 * Runs on its own thread to check and sign each queued video, then starts one activity carrying
 * every video that passed. Each video goes through a duration check and a signature step. A
 * failure at either step calls onError with the path and skips to the next video, so one bad file
 * does not stop the rest. onFinish is always called at the end, whether or not any video passed.
 */
package com.lanlatia.zhuaweizhang.sdk;

import android.content.Intent;

import com.lanlatia.zhuaweizhang.sdk.util.Md5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Push video process execution class
 */
class PushTask extends Thread {
    final ImportAction importAction;
    final Callback callback;

    PushTask(ImportAction importAction, Callback callback) {
        this.importAction = importAction;
        this.callback = callback;
    }

    @Override
    public void run() {
        //collected video information
        ArrayList bundles = new ArrayList();
        for (Object v : importAction.videos) {
            VideoItem videoItem = (VideoItem) v;
            try {
                //determine time length, no longer than 30 seconds
                if (ImportAction.readVideoDuration(videoItem.path) > 30000) {
                    throw new Exception("the max media duration is 30s");
                }
            } catch (Exception e) {
                this.callback.onError(videoItem.path, "READ_ERROR: " + e.getMessage());
                continue;
            }
            String sign = "";
            try {
                //generate video signature
                String videoHash = Md5Util.hashFile(videoItem.path);
                // hashFile returns null when the file cannot be read or is empty, so that case
                // becomes a SIGN_ERROR.
                if (videoHash == null || "".equals(videoHash)) {
                    throw new Exception();
                }
                // For make M, model X and file hash h, the signed text is M-X-h:N: followed by the
                // secret, and the MD5 hex of its bytes becomes the sign.
                String origin = importAction.make + "-" + importAction.model + "-" + videoHash + ":N:" + importAction.secret;
                sign = Md5Util.md5(origin.getBytes());
            } catch (Exception e) {
                this.callback.onError(videoItem.path, "SIGN_ERROR");
                continue;
            }

            //rebuild video information
            Map item = new HashMap();
            item.put("file", videoItem.path);
            item.put("latitude", String.valueOf(videoItem.latitude));
            item.put("longitude", String.valueOf(videoItem.longitude));
            item.put("sign", sign);
            item.put("make", importAction.make);
            item.put("model", importAction.model);
            item.put("time", String.valueOf(videoItem.time));
            bundles.add(item);
        }
        // No activity is started when every video failed, but onFinish still runs below.
        if (bundles.size() > 0) {
            Intent intent = new Intent();
            intent.setAction("com.lanlatia.zhuaweizhang.IMPORTACTION");
            intent.putParcelableArrayListExtra("videos", bundles);
            importAction.activity.startActivity(intent);
        }
        //notify that all videos have been processed
        this.callback.onFinish();
    }
}
