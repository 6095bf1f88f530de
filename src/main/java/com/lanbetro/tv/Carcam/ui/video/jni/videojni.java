/*
 * Loads native library myLib on first use; exposes native open and close.
 */
package com.lanbetro.tv.Carcam.ui.video.jni;

public class videojni {
    static {
        System.loadLibrary("myLib");
    }

    public native void open();

    public native void close();
}
