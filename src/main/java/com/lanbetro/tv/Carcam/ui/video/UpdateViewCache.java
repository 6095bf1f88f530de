/*
 * Holds two view references, a RemoteImageView thumbnail and an ImageView check mark, through
 * getters and setters. The constructor ignores the view it is given, so both fields stay null
 * until their setters are called. getIcon and setIcon read and write the thumbnail field.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.view.View;
import android.widget.ImageView;

import com.lanbetro.tv.Carcam.ui.view.RemoteImageView;

public class
UpdateViewCache {

    private RemoteImageView thumbnail;


    public ImageView getUpdate_check() {
        return update_check;
    }

    public void setUpdate_check(ImageView update_check) {
        this.update_check = update_check;
    }

    private ImageView update_check;

    public UpdateViewCache(View view) {
    }

    public RemoteImageView getIcon() {
        return thumbnail;
    }

    public void setIcon(RemoteImageView thumbnail) {
        this.thumbnail = thumbnail;
    }
}
