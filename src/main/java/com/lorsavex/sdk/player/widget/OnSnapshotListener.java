/*
 * Snapshot outcome for the widget; a failure carries the player's code inside an LYException.
 */
package com.lorsavex.sdk.player.widget;

import com.lorsavex.sdk.exception.LYException;

public interface OnSnapshotListener {
    void onSnapshotSuccess(String filepath);

    void onSnapshotFail(LYException e);
}
