/*
 * Collects videos to import, together with the device make, model and signing secret. It then
 * hands them to a PushTask thread that checks, signs and forwards them. Each added video becomes a
 * VideoItem that points back to this action, and the task reads these fields directly. Add every
 * video before calling pushAll, because the task iterates the same list on its own thread.
 */
package com.lanlatia.zhuaweizhang.sdk;

import android.app.Activity;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * import action, such as:
 * <p/>
 * ImportAction action = new ImportAction(activity,make,model,secret);
 * action.addVideo(path, time, latitude, longitude);
 * action.addVideo(path, time, latitude, longitude);
 * action.addVideo(path, time, latitude, longitude);
 * action.pushAll(callback);
 */
public final class ImportAction {
    //activity used to start the import
    Activity activity;
    //device manufacturer
    String make;
    //device model
    String model;
    //the secret key used for signing
    String secret;
    //videos to be pushed
    List videos;


    /**
     * Video sharing operation
     *
     * @param activity the activity that starts the import
     * @param make     device manufacturer
     * @param model    device model
     * @param secret   the secret used to sign the pushed data
     */
    public ImportAction(Activity activity, String make, String model, String secret) {
        this.activity = activity;
        this.make = make;
        this.model = model;
        this.secret = secret;
        // Raw list that holds only VideoItem objects, which PushTask casts back one at a time.
        this.videos = new ArrayList();
    }


    /**
     * Getting the duration of video
     *
     * @param path video Local address
     * @return video duration in milliseconds
     * @throws IOException if the video cannot be read
     */
    public static int readVideoDuration(String path) throws IOException {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(path);
        try {
            // Duration metadata comes back as a string of milliseconds; if it is missing, parseInt
            // throws NumberFormatException, which PushTask reports as a read error.
            return Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            // Release runs whether or not parsing succeeds, freeing the retriever's native
            // resources.
            mediaMetadataRetriever.release();
        }
    }

    /**
     * add video to import list
     *
     * @param path      video local file path
     * @param time      video shooting time
     * @param latitude  the latitude of shooting site
     * @param longitude the longitude of shooting site
     */
    public void addVideo(String path, long time, float latitude, float longitude) {
        videos.add(new VideoItem(this, path, time, latitude, longitude));
    }


    /**
     * Push all added videos on a background thread
     */
    public void pushAll(Callback callback) {
        // Returns at once; results arrive through the callback on the new thread, not on the
        // caller's thread.
        new PushTask(this, callback).start();
    }
}
