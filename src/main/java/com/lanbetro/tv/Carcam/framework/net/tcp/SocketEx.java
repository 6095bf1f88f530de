/*
 * Keeps one shared TCP socket behind the synchronized getInstance; connect opens it to the
 * application's ip and port only while none is set.
 */
package com.lanbetro.tv.Carcam.framework.net.tcp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.videolan.libvlc.VLCApplication;

public class SocketEx {
	//tcp
	private Socket socket;
	
	public void setSocket(Socket socket)
	{
		this.socket = socket;
	}
	
	public Socket getSocket()
	{
		return this.socket;
	}
	
	public void connect()
	{
		if(null == socket)
		{
			try {
				socket = new Socket(InetAddress.getByName(VLCApplication.getInstrance().ip),VLCApplication.getInstrance().port);
			} catch (IOException e) {
				// On failure the trace is printed and socket stays null, so getSocket can still
				// return null.
				e.printStackTrace();
			}
		}
	}
	
	private static SocketEx instance = null;
    public static synchronized SocketEx getInstance()  
    {  
        if (instance == null)  
        {  
            instance = new SocketEx();  
        }  
        return instance;  
    }  
}
