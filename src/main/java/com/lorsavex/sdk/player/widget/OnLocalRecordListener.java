/*
 * Recording callbacks LYPlayer forwards from the player, without the player argument.
 */
package com.lorsavex.sdk.player.widget;

import com.lorsavex.sdk.exception.LYException;

public interface OnLocalRecordListener {
    void onRecordStart();

    void onRecordStop();

    void onRecordError(LYException e);

    void onRecordSizeChange(long size, long time);
}
