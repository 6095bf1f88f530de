/*
 * Receives the time value LYPlayer takes from the player's prepared callback.
 */
package com.lorsavex.sdk.player.widget;

public interface OnPreparedListener {
    void onPrepared(int progress);
}
