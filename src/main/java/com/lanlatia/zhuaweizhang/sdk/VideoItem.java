/*
 * Holds one queued video's path, shooting time and location, plus the ImportAction that created
 * it, until PushTask reads them.
 */
package com.lanlatia.zhuaweizhang.sdk;

class VideoItem {
    final ImportAction owner;
    String path;
    long time;
    float latitude;
    float longitude;

    VideoItem(ImportAction owner, String path, long time, float latitude, float longitude) {
        this.owner = owner;
        this.path = path;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
