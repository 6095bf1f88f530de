/*
 * Acts as the ServiceConnection for binding the TCP communication service. On connect it unwraps
 * the binder and keeps the service instance, and on disconnect it clears that instance. In both
 * cases it then forwards the event to an optional ITCPBindCallBack.
 */
package com.lanbetro.tv.Carcam.framework.net.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

/**
 * Android服务注册类
 */
public class TCPService implements ServiceConnection
{
    /**
     * Null until the service connects and again after it disconnects, so callers of
     * getmTCPCommService must check for null.
     */
    private TCPCommService mTCPCommService = null;
    private ITCPBindCallBack itcpBindCallBack = null;

    public TCPService()
    {
    }

    public TCPService(ITCPBindCallBack _itcpBindCallBack)
    {
        itcpBindCallBack = _itcpBindCallBack;
    }

    public TCPCommService getmTCPCommService()
    {
        return mTCPCommService;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // The cast requires the bound service to return a TCPCommIBinder; any other binder throws
        // ClassCastException.
        mTCPCommService = ((TCPCommService.TCPCommIBinder) service).getService();
        if (itcpBindCallBack != null)
            itcpBindCallBack.onServiceConnected(name, service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        mTCPCommService = null;
        if (itcpBindCallBack != null)
            itcpBindCallBack.onServiceDisconnected(name);
    }
}
