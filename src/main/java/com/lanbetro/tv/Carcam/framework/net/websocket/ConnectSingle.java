/*
 * Holds one WebSocketConnection for the whole process, created once when getInstance is first
 * called. readResolve returns that same instance, so deserializing a ConnectSingle never produces
 * a second connection holder.
 */
package com.lanbetro.tv.Carcam.framework.net.websocket;

import de.tavendo.autobahn.WebSocketConnection;

import java.io.Serializable;

public class ConnectSingle implements Serializable {
    private WebSocketConnection mConnect = null;
    /**
     * The JVM initializes this nested class only on first access, which makes creation lazy and
     * thread-safe without explicit locking.
     */
    private static class SingletonHolder {
        static final ConnectSingle INSTANCE = new ConnectSingle();
    }
    public static ConnectSingle getInstance() {
        return SingletonHolder.INSTANCE;
    }
    private ConnectSingle() {
        mConnect = new WebSocketConnection();
    }
    public WebSocketConnection getmConnect() {
        return mConnect;
    }
    private Object readResolve() {
        return getInstance();
    }
}
