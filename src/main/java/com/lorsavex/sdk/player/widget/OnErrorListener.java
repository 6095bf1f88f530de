/*
 * Widget error callback; LYPlayer returns its answer to the player unchanged.
 */
package com.lorsavex.sdk.player.widget;

public interface OnErrorListener {
    boolean onError(int errorCode, String msg);
}
