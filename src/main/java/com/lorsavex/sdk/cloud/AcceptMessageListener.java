/*
 * A callback with one method, through which each cloud message is handed over.
 */
package com.lorsavex.sdk.cloud;

/**
 * Receives the messages the video cloud delivers to this user (device commands' replies, events).
 */
public interface AcceptMessageListener {
    void accept(IService.CloudMessage message);
}
