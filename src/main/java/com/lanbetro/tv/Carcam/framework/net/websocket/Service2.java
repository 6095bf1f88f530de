/*
 * Does nothing but stay running: START_STICKY asks the system to recreate it after it is killed,
 * and it can only be started, never bound.
 */
package com.lanbetro.tv.Carcam.framework.net.websocket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 守护进程的第二个服务(与Receiver2成对),只用于保活,不做其它工作。
 */
public class Service2 extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
