/*
 * Lifecycle callbacks that LYLiveBroadcast delivers on the main looper through CallbackHandler.
 */
package com.lorsavex.sdk.broadcast;

import com.lorsavex.sdk.exception.LYException;

public interface BroadcastListener {

    void onBroadcastStart();

    void onBroadcastLive();

    void onBroadcastStop();

    void onBroadcastError(LYException broadcastError);
}
