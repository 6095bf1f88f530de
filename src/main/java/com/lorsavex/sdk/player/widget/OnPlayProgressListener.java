/*
 * Receives the player's buffering percent, which LYPlayer reports as progress.
 */
package com.lorsavex.sdk.player.widget;

public interface OnPlayProgressListener {
    void onPlayProgress(int progress);
}
