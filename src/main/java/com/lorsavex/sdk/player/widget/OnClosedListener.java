/*
 * Callback LYPlayer runs when the player reports its closed event.
 */
package com.lorsavex.sdk.player.widget;

public interface OnClosedListener {
    void onClosed();
}
