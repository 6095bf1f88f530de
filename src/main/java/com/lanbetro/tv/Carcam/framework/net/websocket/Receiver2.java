/*
 * Receives broadcasts but does nothing in onReceive, so any intent delivered to it has no effect.
 */
package com.lanbetro.tv.Carcam.framework.net.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver2 extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
