/*
 * Receives the bind and unbind events that TCPService forwards, with the same component name and
 * binder.
 */
package com.lanbetro.tv.Carcam.framework.net.service;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * TCP通讯绑定接口
 */
public interface ITCPBindCallBack
{
        public abstract void onServiceConnected(ComponentName name, IBinder service);

        public abstract void onServiceDisconnected(ComponentName name);
}
