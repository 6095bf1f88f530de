/*
 * Callback pair that reports whether a download finished or failed.
 */
package com.lanbetro.tv.Carcam.framework.net.interf;

public interface LoadSystemIniListener
{
    public void downloadSuccess();
    public void downloadFail();
}
