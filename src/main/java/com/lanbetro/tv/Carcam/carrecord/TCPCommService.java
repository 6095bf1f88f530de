/*
 * Keeps a TCP link from this Android service to a camera device on a Wi-Fi access point,
 * exchanging framed binary commands and turning the device's messages into EventBus events. A
 * connectivity broadcast receiver and incoming bus events set shared flags, and TCPCommThread runs
 * a polling state machine over ConnectState: it opens the socket, sends the client MAC, sends
 * heartbeats and falls back to reconnecting on failure. Each new socket gets a Rec reader thread
 * that finds the next 12-byte header in the stream, reads the parameter block and posts an event
 * per command. Outgoing frames are built by TCPCommand and written through the synchronized
 * sendCommand, which shares its lock with SocketClose. A ROM image is pushed over a second socket,
 * using its own 180-byte header and a thread that reads the device's reply.
 */
package com.lanbetro.tv.Carcam.carrecord;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lanbetro.common.CarRecordContant;
import com.lanbetro.common.DigitalTrans;

import de.greenrobot.event.EventBus;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bound service that owns the command socket and the ROM-update socket. Public send methods may be
 * called from bound clients, from EventBus handlers or from the reader thread.
 */
public class TCPCommService extends Service{
	/**
	 * Values held in ConnectState. TCPCommThread switches on them one at a time, and ConnectState
	 * is only ever assigned one constant at a time, so their power-of-two values are never
	 * combined.
	 */
	private static final int STATE_WIFI_CONNECTED = 1;
	private static final int STATE_WIFI_DISCONNECTED = 2;
	private static final int STATE_SOCKET_CONNECT_SUCCESS = 4;
	private static final int STATE_SOCKET_CONNECT_FAILED = 8;
	private static final int STATE_CONNECT_SHUTDOWN_BY_SERVER = 16;
	private static final int STATE_CONNECT_AUTH_FIRST = 16;
	private static final int STATE_CONNECT_AUTH_SECOND = 32;
	private static final int STATE_CONNECT_AUTH_THIRD = 64;
	private static final int STATE_CONNECT_AUTH_SUCCESS = 1024;
	private static final String TAG = "TCPCommService";
	/**
	 * Application context stored in onCreate. isWifiAvailable reads it, so it is null until the
	 * service has been created.
	 */
	static Context context=null;
	private TCPCommThread mTCPCommThread; 
	private ConnectionChangeReceiver WiFiConnectStateReceiver;
	/**
	 * Only networks whose SSID, once its surrounding quotes are removed, starts with this prefix
	 * mark Wi-Fi as connected.
	 */
	public String strSsidStart = "M-";
	/**
	 * Written by the broadcast receiver and by the "wificonnected" event, and read on each pass of
	 * TCPCommThread.
	 */
	private boolean isWifiConnected = false;
	/**
	 * Set when the device sends its disconnect command. Nothing in this class clears it, so every
	 * later connect failure routes to STATE_CONNECT_SHUTDOWN_BY_SERVER.
	 */
	private boolean isConnectShutdownByServer = false;
	/**
	 * Starts disconnected, so TCPCommThread first polls the Wi-Fi flag before it tries a socket.
	 */
	private int ConnectState = STATE_WIFI_DISCONNECTED;
	private int MessageState = STATE_CONNECT_AUTH_FIRST;
    /**
     * Command socket to port 10080. Non-null means a connection is open: SocketConnect creates it
     * only when it is null, SocketClose sets it back to null, and Rec compares it with its own
     * copy.
     */
    Socket socket= null;	
	private static final String SERVER_IP_DEFAULT = "192.168.1.1";
	private static final int SERVER_PORT_DEFAULT = 10080;
	private static final int SERVER_PORT_UPDATEROM = 10090;
	private String MAC = null;
	/**
	 * Client MAC as raw bytes, sent as the parameter of the first command after each connect.
	 */
	private byte[] ClientMac = null;
	private Thread recThread = null;
	private Thread messagetestThread = null;
	private final TCPCommIBinder tcpcommIBinder = new TCPCommIBinder();
	/**
	 * Sliding window over the last 12 bytes read. headsync shifts it left by one byte for each new
	 * byte until a valid header lines up at index 0.
	 */
	private byte[] header = new byte[12];  
	/**
	 * Holds paralen bytes of the last message. When a header has paralen 0, no new array is made,
	 * so this still holds the previous message's bytes.
	 */
	private byte[] parameter; 
	/**
	 * command and paralen are written by headsync and read by Rec straight after, on the same
	 * thread.
	 */
	private int command;
	private int paralen;
	private int checksum = 0;
	private int protocolversion = 0;
	private String ProductModel;
	private String ManufactureDate;
	private String RomVersion;
	private String ServerMac = null;
	/**
	 * Last JSON text received from the device, decoded as UTF-8 from the parameter block.
	 */
	private String JsonUpdate = null;
	Thread commandtestthread = null;
	/**
	 * Second socket, to port 10090, used only while SendUpdateRomToCarcam streams a ROM file.
	 */
	private Socket updatesocket= null;
	Thread mUpdateRecThread = null;
	/**
	 * Volatile because the sending loop reads it while UpdateRecThread clears it. Clearing it
	 * stops the file stream at the next 4 KB chunk.
	 */
	volatile boolean bSendDataToCarcam = false;
	/**
	 * True only when the whole ROM file was streamed while bSendDataToCarcam stayed true.
	 * UpdateRecThread uses it to choose a reply code.
	 */
	boolean bSendUpdatePackageOK = false;
	
    public TCPCommService(){
    	Log.e(TAG,"----"+TAG+ " ");
    }
    
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "----"+TAG+" onCreate");
		// Registers this service's onEvent* methods before the comm thread starts, so events
		// posted once it connects can reach this service.
		EventBus.getDefault().register(this);
		context = getApplicationContext();
        // The receiver is registered before the thread starts, so a Wi-Fi change that arrives
        // early still sets isWifiConnected for the thread's first poll.
        registerReceiver();
        mTCPCommThread = new TCPCommThread();
        mTCPCommThread.start();      
	}
	
	/**
	 * Called by EventBus on a background thread, not the posting thread, so the blocking socket
	 * writes below do not run on the poster's thread. Each event text is matched without case.
	 * "wificonnected" forces the connect state without the SSID prefix check that the receiver
	 * applies.
	 */
	public void onEventAsync(BusEvent event)
	{
		Log.e(TAG, "-Event-"+event.getText());
		if(event.getText().equalsIgnoreCase("wificonnected")) 
		{
			isWifiConnected = true;
			ConnectState = STATE_WIFI_CONNECTED;
		}
		else if(event.getText().equalsIgnoreCase("VideoDownloadStart")) 
		{
			NotifyCarcamCommonVideoDownloadStart();
		}
		else if(event.getText().equalsIgnoreCase("VideoDownloadStop")) 
		{
			NotifyCarcamCommonVideoDownloadStop();
		}
		else if(event.getText().equalsIgnoreCase("NotifyCarcamSnapshot")) 
		{
			NotifyCarcamSnapshot();
		}
		else if(event.getText().equalsIgnoreCase("NotifyCarcamDisconnect")) 
		{
			NotifyCarcamDisconnect();
		}
		else if(event.getText().equalsIgnoreCase("connect_carcam_socket")) 
		{
			
		}
	}

	/**
	 * Unregisters the receiver and the bus first, so no new state changes or send requests come in
	 * while the comm thread stops.
	 */
	public void onDestroy() {
		Log.e(TAG, "----"+TAG+" onDestroy");
		unregisterReceiver();
		EventBus.getDefault().unregister(this);
		if(mTCPCommThread != null)
		{
			// The stop flag is volatile, and the interrupt wakes the thread from its current
			// sleep. The thread then leaves its loop and calls SocketClose itself.
			mTCPCommThread.setStopFlag(true);
			mTCPCommThread.interrupt();
		}
		try 
    	{	 
			if(messagetestThread != null && messagetestThread.isAlive())
			{
				messagetestThread.interrupt();    		
			}			
    	} 
    	catch (Exception ex) 
    	{ 
    		 ex.printStackTrace();
    	}
    	finally{
    		messagetestThread=null;
    	}
		super.onDestroy();
	}

	
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.e(TAG, "----"+TAG+" onStart");
	}

	
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		return super.onStartCommand(intent, flags, startId);
	}

	
	public boolean onUnbind(Intent intent) {
		
		return super.onUnbind(intent);
	}

	
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	/** 
     * Return the communication channel to the service.
     */ 
	public IBinder onBind(Intent arg0) {
		// Returns the same binder on every bind, so all local clients reach this one service
		// instance.
		return tcpcommIBinder; 
	}
	
	/** 
     * Binder handing out this service instance to local clients.
     */ 
    public class TCPCommIBinder extends Binder { 
    	/**
    	 * Returns the outer service, so clients in the same process call its public send and
    	 * getter methods directly.
    	 */
    	public TCPCommService getService() { 
            return TCPCommService.this; 
        } 
    } 
    
    private void registerReceiver()
	{
        // Connectivity broadcasts are sent on each network change; the receiver then checks Wi-Fi
        // itself.
        IntentFilter WiFiConnetfilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.WiFiConnectStateReceiver = new ConnectionChangeReceiver();
        this.registerReceiver(WiFiConnectStateReceiver, WiFiConnetfilter);
	}
    
    private void unregisterReceiver()
    {
    	this.unregisterReceiver(WiFiConnectStateReceiver);
    }
    
    /**
     * Asks ConnectivityManager for the Wi-Fi network's state and returns true only when it is
     * CONNECTED. It uses the static context, so it must run after onCreate.
     */
    public boolean isWifiAvailable() 
    {    
    	ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		return NetworkInfo.State.CONNECTED == wifi;	          
	}
    
    /**
     * Translates connectivity broadcasts into isWifiConnected and, on a matching SSID, into the
     * WIFI_CONNECTED state. The socket itself is only touched later by TCPCommThread.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	        if (wifiNetInfo.isConnected()) 
	        {  
	        	Log.e(TAG,"----WiFi available ssid: "+wifiInfo.getSSID());
	        	// Android reports the SSID in double quotes, so the first and last characters are
	        	// cut off: "\"M-1234\"" becomes "M-1234", which passes the prefix test.
	        	String strSsid = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length()-1);
	        	if(strSsid.startsWith(strSsidStart))
	        	{
	        		Log.e(TAG,"----WifiConnected");
	        		isWifiConnected = true;
	        		ConnectState = STATE_WIFI_CONNECTED;
	        	}
	        }
	        else
	        {
	        	Log.e(TAG,"----WiFi unavailable");
	        	// Only the flag changes here. If a socket is open, TCPCommThread sees the flag on
	        	// its next pass in the connected state and closes it.
	        	isWifiConnected = false;
	        }
			
		}    	       
    }
    
    /**
     * Called from SocketConnect right after socket is assigned. Rec's field initializer runs in
     * its constructor here, so the reader keeps a reference to exactly this new socket.
     */
    private boolean InitMessageThread() { 
    	recThread = new Thread(new Rec()); 
    	recThread.start(); 
        return true; 
    } 
      
    /**
     * Interrupting does not unblock a thread blocked in a socket read. The reader actually ends
     * because SocketClose has closed the socket, which makes its blocked read throw.
     */
    private boolean UnInitMessageThread() { 
    	try 
    	{	 
			if(recThread != null && recThread.isAlive())
			{
				recThread.interrupt();    		
			}			
    	} 
    	catch (Exception ex) 
    	{ 
    		 ex.printStackTrace();
    	}
    	finally{
    		recThread=null;
    	}
        return true; 
    } 
    
	/**
	 * Reader loop for one command socket. It blocks in headsync for each message and then
	 * dispatches on command, posting a BusEvent for each recognised command. Any exception ends
	 * the thread.
	 */
	private class Rec implements Runnable{
		/**
		 * Captured when the Rec object is built, so a reader left over from an older connection
		 * can tell that socket has since been replaced.
		 */
		private final Socket mRecSocket = socket;
		public void run() {
			int temp = 0;
    			try
    			{
    				while(true)
    				{	
    					// Rec is started inside SocketConnect before ConnectState is set to
    					// success, so its first passes sleep 200 ms until the comm thread finishes
    					// connecting.
    					if(ConnectState == STATE_SOCKET_CONNECT_SUCCESS)
    					{
    						headsync();
        					// Needs at least 14 bytes because parameter[0..13] is read below:
        					// model code, date, ROM version and server MAC.
        					if(command==1 && paralen >= 14)
    		    			{
    		    				Log.e(TAG,"Receive CMD_SYNC_ROMVERSION_MAC");
    		    				// Two-byte model code: bytes 0x01,0x01 give 257 (MC1) and
    		    				// 0x01,0x02 give 258 (MC2). Any other value gives "unknow".
    		    				temp = (parameter[0]<<8)|(parameter[1]);
    		    				if(temp == 257)
    		        			{
        		    				ProductModel = "MC1";
    		        			}
    		    				else if(temp == 258)
    		    				{
    		    					ProductModel = "MC2";
    		    				}
    		    				else
    		    				{
    		    					ProductModel = "unknow";
    		    				}
    		    				
    		    				// Bytes 2-5, 6-7 and 8-13 are copied out and kept as hex text, not
    		    				// parsed as numbers.
    		    				byte[] manufacturedate = new byte[4];
    		    				System.arraycopy(parameter, 2, manufacturedate, 0, 4);
    		    				ManufactureDate = DigitalTrans.byte2hex(manufacturedate);
    		    				
    		    				byte[] romversion = new byte[2];
    		    	            System.arraycopy(parameter, 6, romversion, 0, 2);
    		    				RomVersion = DigitalTrans.byte2hex(romversion);
    		    				
    		    				byte[] servermac = new byte[6];
    		    	            System.arraycopy(parameter, 8, servermac, 0, 6);
    		    				ServerMac = DigitalTrans.byte2hex(servermac);
    		    				
    		    				Log.e(TAG,"ProductModel:"+ProductModel +" ManufactureDate:"+ ManufactureDate+" RomVersion:"+RomVersion);
    		    				Log.e(TAG,"ServerMac:"+ServerMac);
    		    			
    		    				BusEvent sysinfoevent = new BusEvent("got_sys_info");
    		    				sysinfoevent.setModel(ProductModel);
    		    				sysinfoevent.setManufacturedate(ManufactureDate);
    		    				sysinfoevent.setRomversion(RomVersion);
    		    				sysinfoevent.setServermac(ServerMac);
    		    				EventBus.getDefault().post(sysinfoevent);
    		    			}
    		        		else if(command==4100)
    		        		{
    		        			Log.e(TAG,"Receive CMD_ACCESS_AUTH_4");
    		        		}
    		        		else if(command==24577)
    		        		{
    		        			Log.e(TAG,"Receive CMD_SYSTEMTIME_NEED_FORCE_UPDATE");
    		        			// The device asked for the phone's clock. The reply is sent from
    		        			// this reader thread through the synchronized sendCommand.
    		        			updateSystimetoCarcam();
    		        		}
    		        		else if(command==12289)
    		        		{
    		        			Log.e(TAG,"Receive CMD_COMMON_VIDEO_JSON_UPDATE");
    		        			// Takes the whole parameter block as UTF-8 JSON and passes it on
    		        			// for subscribers to parse.
    		        			JsonUpdate = new String(parameter,"UTF-8");
    		        			Log.e(TAG,"paralen:"+paralen+" JsonUpdate:"+JsonUpdate);
    		        			BusEvent jsonupdateevent = new BusEvent("common_video_update");
    		        			jsonupdateevent.setJsonUpdate(JsonUpdate);
    		        			EventBus.getDefault().post(jsonupdateevent);
    		        		}
    		        		else if(command==12290)
    		        		{
    		        			Log.e(TAG,"Receive CMD_ALARM_JPG_JSON_UPDATE");
    		        			JsonUpdate = new String(parameter,"UTF-8");
    		        			Log.e(TAG,"paralen:"+paralen+" JsonUpdate:"+JsonUpdate);
    		        			BusEvent jsonupdateevent = new BusEvent("alarm_jpg_update");
    		        			jsonupdateevent.setJsonUpdate(JsonUpdate);
    		        			EventBus.getDefault().post(jsonupdateevent);
    		        		}
    		        		else if(command==12291)
    		        		{
    		        			Log.e(TAG,"Receive CMD_ALARM_VIDEO_JSON_UPDATE");
    		        			JsonUpdate = new String(parameter,"UTF-8");
    		        			Log.e(TAG,"paralen:"+paralen+" JsonUpdate:"+JsonUpdate);
    		        			BusEvent jsonupdateevent = new BusEvent("alarm_video_update");
    		        			jsonupdateevent.setJsonUpdate(JsonUpdate);
    		        			EventBus.getDefault().post(jsonupdateevent);
    		        		}
    		        		else if(command==12292)
    		        		{
    		        			Log.e(TAG,"Receive CMD_COMMON_VIDEO_READY_FOR_DOWNLOAD");
    		        			EventBus.getDefault().post(new BusEvent("common_video_ready_for_download"));
    		        		}
    		                else if(command==286331153)
    		                {
    		                	Log.e(TAG,"Receive CMD_HEART_BEAT");
    		                }
    		                else if(command==286331155)
    		                {
    		                	Log.e(TAG,"Receive CMD_DISCONNECT_BY_SERVER");
    		                	EventBus.getDefault().post(new BusEvent("ConnectShutdownByServer"));
    		                	// TCPCommThread reads this flag the next time it enters
    		                	// STATE_SOCKET_CONNECT_FAILED.
    		                	isConnectShutdownByServer = true;
    		                }
    		                else if(command==28676)
    		                {
    		                	// First parameter byte is the device's status, masked to 0..255 so
    		                	// that a byte such as 0xFF gives 255 rather than -1.
    		                	int reply = parameter[0] & 0xff;
    		                	BusEvent funcsetevent = new BusEvent("setfunc_playvolume_reply");
    		                	funcsetevent.setCommandreply(reply);
    		                	EventBus.getDefault().post(funcsetevent);
    		                	Log.e(TAG,"Receive CMD_SETFUNC_PLAY_VOLUME_REPLY "+reply);
    		                }
    		                else if(command==32770)
    		                {
    		                	int reply = parameter[0] & 0xff;
    		                	BusEvent replyevent = new BusEvent("delete_carcam_alarm_img_reply");
    		                	replyevent.setCommandreply(reply);
    		                	EventBus.getDefault().post(replyevent);
    		                	Log.e(TAG,"Receive CMD_DELETE_ALARM_IMG_FILE_REPLY "+reply);
    		                }
    		                else if(command==32772)
    		                {
    		                	int reply = parameter[0] & 0xff;
    		                	BusEvent replyevent = new BusEvent("delete_carcam_alarm_video_reply");
    		                	replyevent.setCommandreply(reply);
    		                	EventBus.getDefault().post(replyevent);
    		                	Log.e(TAG,"Receive CMD_DELETE_ALARM_VIDEO_FILE_REPLY "+reply);
    		                }
    		                else if(command==32774)
    		                {
    		                	int reply = parameter[0] & 0xff;
    		                	BusEvent replyevent = new BusEvent("delete_carcam_common_video_reply");
    		                	replyevent.setCommandreply(reply);
    		                	EventBus.getDefault().post(replyevent);
    		                	Log.e(TAG,"Receive CMD_DELETE_COMMON_VIDEO_FILE_REPLY "+reply);
    		                }
    		                else if(command==28674)
    		                {
    		                	int reply = parameter[0] & 0xff;
    		                	BusEvent funcsetevent = new BusEvent("setfunc_connect_auth_reply");
    		                	funcsetevent.setCommandreply(reply);
    		                	EventBus.getDefault().post(funcsetevent);
    		                	Log.e(TAG,"Receive CMD_SETFUNC_CONNECT_AUTH_REPLY "+reply);
    		                }
    		                else if(command==28678)
    		                {
    		                	int reply = parameter[0] & 0xff;
    		                	BusEvent funcsetevent = new BusEvent("setfunc_snapshot_associate_video_reply");
    		                	funcsetevent.setCommandreply(reply);
    		                	EventBus.getDefault().post(funcsetevent);
    		                	Log.e(TAG,"Receive CMD_SETFUNC_SNAPSHOT_ASSOCIATE_VIDEO_REPLY "+reply);
    		                }
    		                else if(command==28680)
    		                {
    		                	int reply = parameter[0] & 0xff;
    		                	BusEvent funcsetevent = new BusEvent("setfunc_audiorecord_reply");
    		                	funcsetevent.setCommandreply(reply);
    		                	EventBus.getDefault().post(funcsetevent);
    		                	Log.e(TAG,"Receive CMD_SETFUNC_AUDIORECORD_REPLY "+reply);
    		                }
    		                else if(command==28682)
    		                {
    		                	int reply = parameter[0] & 0xff;
    		                	BusEvent funcsetevent = new BusEvent("setfunc_gsensor_level_reply");
    		                	funcsetevent.setCommandreply(reply);
    		                	EventBus.getDefault().post(funcsetevent);
    		                	Log.e(TAG,"Receive CMD_SETFUNC_GSENSOR_LEVEL_REPLY "+reply);
    		                }
    		                else if(command==28684)
    		                {
    		                	int reply = parameter[0] & 0xff;
    		                	BusEvent funcsetevent = new BusEvent("setfunc_irsensor_reset_reply");
    		                	funcsetevent.setCommandreply(reply);
    		                	EventBus.getDefault().post(funcsetevent);
    		                	Log.e(TAG,"Receive CMD_SETFUNC_IRSENSOR_RESET_REPLY "+reply);
    		                }
    		                else if(command==28930)
    		                {
    		                	int reply = parameter[0] & 0xff;
    		                	BusEvent funcsetevent = new BusEvent("setfunc_voice_powerup_reply");
    		                	funcsetevent.setCommandreply(reply);
    		                	EventBus.getDefault().post(funcsetevent);
    		                	Log.e(TAG,"Receive CMD_SETFUNC_VOICE_POWERUP_REPLY "+reply);
    		                }
    		                else if(command==28932)
    		                {
    		                	int reply = parameter[0] & 0xff;
    		                	BusEvent funcsetevent = new BusEvent("setfunc_voice_powerdown_reply");
    		                	funcsetevent.setCommandreply(reply);
    		                	EventBus.getDefault().post(funcsetevent);
    		                	Log.e(TAG,"Receive CMD_SETFUNC_VOICE_POWERDOWN_REPLY "+reply);
    		                }
    		                else if(command==28934)
    		                {
    		                	int reply = parameter[0] & 0xff;
    		                	BusEvent funcsetevent = new BusEvent("setfunc_voice_gps_reply");
    		                	funcsetevent.setCommandreply(reply);
    		                	EventBus.getDefault().post(funcsetevent);
    		                	Log.e(TAG,"Receive CMD_SETFUNC_VOICE_GPS_REPLY "+reply);
    		                }
    		                else if(command==28936)
    		                {
    		                	int reply = parameter[0] & 0xff;
    		                	BusEvent funcsetevent = new BusEvent("setfunc_voice_g_snapshot_reply");
    		                	funcsetevent.setCommandreply(reply);
    		                	EventBus.getDefault().post(funcsetevent);
    		                	Log.e(TAG,"Receive CMD_SETFUNC_VOICE_G_SNAPSHOT_REPLY "+reply);
    		                }
    		                else if(command==28938)
    		                {
    		                	int reply = parameter[0] & 0xff;
    		                	BusEvent funcsetevent = new BusEvent("setfunc_voice_a_snapshot_reply");
    		                	funcsetevent.setCommandreply(reply);
    		                	EventBus.getDefault().post(funcsetevent);
    		                	Log.e(TAG,"Receive CMD_SETFUNC_VOICE_A_SNAPSHOT_REPLY "+reply);
    		                }
    		                else if(command==28940)
    		                {
    		                	int reply = parameter[0] & 0xff;
    		                	BusEvent funcsetevent = new BusEvent("setfunc_voice_m_snapshot_reply");
    		                	funcsetevent.setCommandreply(reply);
    		                	EventBus.getDefault().post(funcsetevent);
    		                	Log.e(TAG,"Receive CMD_SETFUNC_VOICE_M_SNAPSHOT_REPLY "+reply);
    		                }
    		                else if(command==24580)
    		                {
    		                	int reply = parameter[0] & 0xff;
    		                	BusEvent funcsetevent = new BusEvent("setfunc_systemtime_send_to_sys_reply");
    		                	funcsetevent.setCommandreply(reply);
    		                	EventBus.getDefault().post(funcsetevent);
    		                	Log.e(TAG,"Receive CMD_SYSTEMTIME_SEND_TO_SYS_REPLY "+reply);
    		                }
    					}
    		        	else
    		        	{
    		        		Thread.sleep(200);
    		        	}
    				}
    			}
    			catch (SocketException e)
    			{
    				 e.printStackTrace();
    				 synchronized(TCPCommService.this)
    				 {
    				 	if(socket == mRecSocket)
    				 	{
    				 		SocketClose();
    				 		ConnectState = STATE_SOCKET_CONNECT_FAILED;
    				 	}
    				 }
    			}
				catch (Exception e)
				{
					e.printStackTrace();
					synchronized(TCPCommService.this)
					{
						if(socket == mRecSocket)
						{
							SocketClose();
							ConnectState = STATE_SOCKET_CONNECT_FAILED;
						}
					}
				}
    	}
	}
	
    /**
     * Single polling thread that owns the connection state machine. Each pass of the loop handles
     * the current ConnectState once and then loops again, so state changes made by other threads
     * take effect on the next pass.
     */
    class TCPCommThread extends Thread
    {
    	private volatile boolean stopFlag = false;
    	// counts 500 ms ticks between heartbeats
    	private int mscount = 0;
    	
    	public boolean isStopFlag() 
    	{
			return stopFlag;
		}

		public void setStopFlag(boolean stopFlag) 
		{
			this.stopFlag = stopFlag;
		}

		/**
		 * Loops until setStopFlag(true). Then it closes the command socket on its way out.
		 */
		public void run() 
		{
			Log.i(TAG, "<-------- run TCPCommThread ------>");
			while (!stopFlag) 
			{
				switch (ConnectState) 
				{
					case STATE_WIFI_CONNECTED:
					{
						Log.e(TAG, "WIFI CONNECTED");
						//获取本机mac地址
						MAC = getLocalMacAddress();
						if(MAC == null)
						{
							MAC = "FFFFFFFFFFFF";
						}
						else
						{
							MAC = MAC.replace(":", "");
						}
						// Colons are removed first so hex2byte receives plain hex digits:
						// "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
						ClientMac = DigitalTrans.hex2byte(MAC);
						Log.e(TAG, "ClientMac size:"+ClientMac.length+" content: "+DigitalTrans.byte2hex(ClientMac));
						// Blocks this thread while the socket connects. On failure the state
						// becomes FAILED, and that case then checks Wi-Fi again.
						if(SocketConnect())
						{
							ConnectState = STATE_SOCKET_CONNECT_SUCCESS;
							CarRecordContant.bTCPCommSocketConnected = true;
							EventBus.getDefault().post(new BusEvent("socket_connect_success"));
							TCPCommand command = new TCPCommand();
							// The first frame on a new connection carries the 6-byte client MAC,
							// before any heartbeat is sent.
							command.BuildCommand(4097, ClientMac);
		        			sendCommand(command.GetBuffer());
						}
						else
						{
							ConnectState = STATE_SOCKET_CONNECT_FAILED;
							SocketClose();
						}
						break;
					}
					case STATE_WIFI_DISCONNECTED:
					{
						try 
						{
							// Polls once a second. Nothing else happens until the receiver or an
							// event sets isWifiConnected.
							sleep(1000);
							if((isWifiConnected) == true)
							{
								ConnectState = STATE_WIFI_CONNECTED;
							}
						} 
						catch (InterruptedException e) 
						{
							e.printStackTrace();
						}
						break;
					}
					case STATE_SOCKET_CONNECT_SUCCESS:
					{
						// Closes the socket when Wi-Fi drops, but this pass still sleeps and may
						// send one heartbeat on the null socket. sendCommand returns false in that
						// case.
						if((isWifiConnected) == false)
						{
							SocketClose();
							ConnectState = STATE_WIFI_DISCONNECTED;
						}
						try 
						{
							sleep(500);
							mscount++;
						} 
						catch (InterruptedException e) 
						{
							e.printStackTrace();
						}
						// With 500 ms sleeps, 8 ticks give roughly one heartbeat every 4 seconds.
						// A sleep cut short by an interrupt adds no tick.
						if(mscount >= 8)
						{
							SendHeartBeatToCarcam();
							mscount = 0;
						}
						break;
					}
					case STATE_SOCKET_CONNECT_FAILED:
					{
						Log.e(TAG, "STATE_SOCKET_CONNECT_FAILED");
						//连接失败先确认WIFI是否已连
						if(isWifiAvailable() && isWifiConnected)
						{
							ConnectState = STATE_WIFI_CONNECTED;
						}
						else
						{
							ConnectState = STATE_WIFI_DISCONNECTED;
						}
						// A disconnect from the server overrides both choices above, so the thread
						// stops reconnecting and idles in the shutdown state.
						if(isConnectShutdownByServer)
						{
							ConnectState = STATE_CONNECT_SHUTDOWN_BY_SERVER;
						}
						break;
					}
					case STATE_CONNECT_SHUTDOWN_BY_SERVER:
					{
						// Sleeps 2 s per pass. It leaves this state only when the receiver or the
						// "wificonnected" event sets ConnectState to WIFI_CONNECTED.
						Log.e(TAG, "STATE_CONNECT_SHUTDOWN_BY_SERVER");
						try 
						{
							sleep(2000);
						} 
						catch (InterruptedException e) 
						{
							e.printStackTrace();
						}
						break;
					}
					default:
						break;
				}
			}
			SocketClose();
		}

    }
    
    private boolean SocketConnect()
    {
    	boolean bsuccess = true;
    	Log.e(TAG,"SocketConnect");
		if(socket==null)
		{
			try 
			{
				socket = new Socket(InetAddress.getByName(SERVER_IP_DEFAULT),SERVER_PORT_DEFAULT);  
				InitMessageThread();
			}  
			catch (UnknownHostException e1) 
			{ 
				e1.printStackTrace(); 
				bsuccess = false;
			} 
			catch (IOException e1) 
			{ 
				e1.printStackTrace(); 
				bsuccess = false;
			}
		}
		
		return bsuccess;
    }
    
    /**
     * Synchronized on the service, the same lock as sendCommand and Rec's teardown, so a close
     * never overlaps a write. It always posts "socket_connect_close" and clears the shared
     * connected flag, even if no socket was open.
     */
    private synchronized void SocketClose()
    {
		Log.e(TAG,"SocketClose");
    	try 
    	{	 
			if(socket != null)
			{
				socket.close();    		
			}			
    	} 
    	catch (Exception ex) 
    	{ 
    		 ex.printStackTrace();
    	}
    	finally{
			socket=null;
			CarRecordContant.bTCPCommSocketConnected = false;
			EventBus.getDefault().post(new BusEvent("socket_connect_close"));
    	}
    	// Stops the reader last, after the socket is closed and nulled. This may run on the reader
    	// thread itself when Rec handles its own failure.
    	UnInitMessageThread();
    }
    
    /**
     * Reads one byte at a time into the window until bytes 0-11 form a header. Layout: 0-1 marker,
     * 2-3 checksum, 4-5 version, 6-9 command, 10-11 parameter length, all big-endian. Stray bytes
     * before a marker are skipped.
     */
    private void headsync() throws IOException  
    {  
		while(true)
		{			
			header[0]=header[1];
			header[1]=header[2];
			header[2]=header[3];
			header[3]=header[4];
			header[4]=header[5];
			header[5]=header[6];
			header[6]=header[7];
			header[7]=header[8];
			header[8]=header[9];  
			header[9]=header[10];
			header[10]=header[11];
			// Fetches the socket's stream on each read, so it reads whatever the shared socket is
			// at that moment.
			int nextbyte = socket.getInputStream().read();
			if(nextbyte == -1)
			{
				throw new IOException("stream closed by peer");
			}
			header[11]=(byte)nextbyte;
			// message head starts with 0xFF 0xF0, protocol version 0x0100
			if((header[0]&0xff)==255)
			{
				if((header[1]&0xff)==240)
				{
					// A marker whose version field is not 256 is treated as stray data, and the
					// scan continues byte by byte.
					protocolversion = ((header[4]&0xff)<<8)|(header[5]&0xff);
					if(protocolversion == 256)
					{
						checksum = ((header[2]&0xff)<<8)|(header[3]&0xff);
						// Four bytes combine big-endian: 00 00 10 04 gives 4100.
						command = ((header[6]&0xff)<<24)|((header[7]&0xff)<<16)|((header[8]&0xff)<<8)|(header[9]&0xff); 
						// Two bytes, so paralen is 0..65535. For example 00 0E gives 14.
						paralen = ((header[10]&0xff)<<8)|(header[11]&0xff); 
						if(paralen>0)
						{
							parameter = new byte[paralen]; 
				    		// readFully blocks until all paralen bytes arrive, or throws at end of
				    		// stream. Rec therefore never sees a partial parameter block.
				    		new DataInputStream(socket.getInputStream()).readFully(parameter,0,paralen);
						}
						break;
					}
				}	
			}			  
		}
    }
    
    /**
     * These four getters return values filled in by the command-1 message. Each is null until that
     * message has been received.
     */
    public  String getProductModel() {
		return ProductModel;
	}
    
    public  String getManufactureDate() {
		return ManufactureDate;
	}
    
    public  String getRomVersion() {
		return RomVersion;
	}
    
    public  String getServerMac() {
		return ServerMac;
	}
    
    /**
     * Returns true only if the whole buffer was written. A null buffer or no open socket returns
     * false without any side effect.
     */
    public  synchronized boolean sendCommand(byte[] cmdbuffer) 
    {  
    	boolean bsendok = false;
    	if(cmdbuffer != null)
    	{
    		if(socket!=null)
    		{
        		try 
        		{
        			socket.getOutputStream().write(cmdbuffer);
        			bsendok = true;
        		} 
        		catch (IOException e) 
        		{ 
        			e.printStackTrace(); 
        			// A failed write tears the connection down and sets FAILED, so TCPCommThread
        			// reconnects on its next pass.
        			SocketClose();
        			ConnectState = STATE_SOCKET_CONNECT_FAILED;
        		}	
        	}
    	}
		return bsendok;
    }
    
    
    /**
     * Returns the Wi-Fi MAC from WifiManager as text. It may be null, and the caller handles that
     * case.
     */
    public String getLocalMacAddress() { 
	      //Fetching wifi mac address 
		  WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
	      WifiInfo info = wifi.getConnectionInfo(); 
	      return info.getMacAddress(); 
	}
    
    public boolean updateSystimetoCarcam()
    {
    	// The phone's local time is formatted as 14 digits and then split into numeric fields by
    	// fixed character positions.
    	SimpleDateFormat sDateFormat    =    new    SimpleDateFormat("yyyyMMddHHmmss");    
    	Date    currentDate    =    new    Date();
    	String    date    =    sDateFormat.format(currentDate);    
    	int year = Integer.parseInt(date.substring(0, 4));
    	int month = Integer.parseInt(date.substring(4, 6));
    	int day = Integer.parseInt(date.substring(6, 8));
    	int hour = Integer.parseInt(date.substring(8, 10));
    	int minute = Integer.parseInt(date.substring(10, 12));
    	int second = Integer.parseInt(date.substring(12, 14));
    	Log.e(TAG, "year:"+year+" month:"+month+" day:"+day+" hour:"+hour+" minute:"+minute+" second:"+second);
    	byte[] parameter = new byte[7];
    	// The year is split big-endian over two bytes (high byte, then low). Month to second take
    	// one byte each, which makes 7 bytes in all.
    	parameter[0] = (byte) (year>>8 & 0xFF);
        parameter[1] = (byte) (year & 0xFF);
        parameter[2] = (byte) (month & 0xFF);
        parameter[3] = (byte) (day & 0xFF);
        parameter[4] = (byte) (hour & 0xFF);
        parameter[5] = (byte) (minute & 0xFF);
        parameter[6] = (byte) (second & 0xFF);
        TCPCommand command = new TCPCommand();
        return sendCommand(command.BuildCommand(24579, parameter));
    }
    
    /**
     * This and the next four senders build a frame with no parameter. Each returns only whether
     * the frame was written, not whether the device acted on it.
     */
    public boolean NotifyCarcamSnapshot()
    {
    	TCPCommand command = new TCPCommand();
    	return sendCommand(command.BuildCommand(16387, null));
    }
    
    public boolean NotifyCarcamCommonVideoDownloadStart()
    {
    	TCPCommand command = new TCPCommand();
    	return sendCommand(command.BuildCommand(16385, null));
    }
    
    public boolean NotifyCarcamCommonVideoDownloadStop()
    {
    	TCPCommand command = new TCPCommand();
    	return sendCommand(command.BuildCommand(16386, null));
    }
    
    public boolean NotifyCarcamDisconnect()
    {
    	TCPCommand command = new TCPCommand();
    	return sendCommand(command.BuildCommand(286331154, null));
    }
    
    /**
     * Uses the same command number that Rec logs as an incoming heartbeat.
     */
    public boolean SendHeartBeatToCarcam()
    {
    	TCPCommand command = new TCPCommand();
    	return sendCommand(command.BuildCommand(286331153, null));
    }
    
    /**
     * filetype 0, 1 or 2 selects the delete command 32769, 32771 or 32773. The name is sent as
     * bytes in the platform default charset. Any other filetype sends nothing and returns false.
     */
    public boolean DeleteCarcamMediaFile(String mediafilename,int filetype)
    {
    	boolean bsuccess = false;
    	byte[] parameter;
    	int filenamelen = mediafilename.getBytes().length;
    	parameter = new byte[filenamelen];
        System.arraycopy(mediafilename.getBytes(), 0, parameter, 0, filenamelen);
        TCPCommand command = new TCPCommand();
        if(0 == filetype)
        {
        	bsuccess = sendCommand(command.BuildCommand(32769, parameter));
        }
        else if(1 == filetype)
        {
        	bsuccess = sendCommand(command.BuildCommand(32771, parameter));
        }
        else if(2 == filetype)
        {
        	bsuccess = sendCommand(command.BuildCommand(32773, parameter));
        }
        else
        {
        	Log.e(TAG, "DeleteCarcamMediaFile filetype error");
        }
        return bsuccess;
    }
    
    /**
     * Accepts 0..20 inclusive as a single byte. Values outside that range are only logged and
     * return false.
     */
    public boolean SendVolumeSetToCarcam(int volume)
    {
    	boolean bsuccess = false;
    	byte[] parameter = new byte[1];
    	if(volume<=20 && volume>=0)
    	{
    		parameter[0] = (byte) (volume & 0xFF);
    		TCPCommand command = new TCPCommand();
    		bsuccess = sendCommand(command.BuildCommand(28675, parameter));
    	}
    	else
    	{
    		Log.e(TAG, "SendVolumeSetToCarcam volume illegl "+volume);
    	}
    	return bsuccess;
    }
    
    /**
     * Only the low 8 bits of param are sent: 300 becomes 300 & 0xFF = 44.
     */
    public boolean SendConfigToCarcam(int command,int param)
    {
    	byte[] parameter = new byte[1];
    	parameter[0] = (byte) (param & 0xFF);	
    	TCPCommand COMMMAND = new TCPCommand();
    	return sendCommand(COMMMAND.BuildCommand(command, parameter));
    }
    
    /**
     * Sends any caller-chosen command number with no parameter block.
     */
    public boolean SendConfigToCarcam(int command)
    {
    	TCPCommand COMMAND = new TCPCommand();
        return sendCommand(COMMAND.BuildCommand(command, null));
    }
    
    /**
     * Returns -1 if a field is too long, if connecting fails, if the header write fails, or if
     * reading the file fails. Otherwise it returns 0, and bSendUpdatePackageOK tells whether the
     * whole file went out. The device's verdict arrives later through the "update_reply_code"
     * event.
     */
    public int SendUpdateRomToCarcam(String romfilename,String romfilepath,String md5String,String romversion,int mode)
    {
    	int ret = -1;
    	bSendUpdatePackageOK = false;
    	File romfile = new File(romfilepath);
    	// The file length is cast to int and sent as 4 bytes. A missing file gives length 0.
    	int romfilesize = (int)romfile.length();
    	Log.e(TAG, "romfilepath :"+romfilepath +" size:"+romfilesize);
    	// Header layout: 0-127 name, 128-131 name length, 132-135 file size, 136-167 MD5 text,
    	// 168-171 ROM version, 172-175 mode, 176-179 checksum. Unused bytes stay zero.
    	byte[] msghead = new byte[180];
    	
    	int filenamelength = romfilename.getBytes().length;
    	if(filenamelength <= 128)
    	{
    		System.arraycopy(romfilename.getBytes(),0, msghead, 0, filenamelength);
    	}
    	else
    	{
    		Log.e(TAG, "romfilename longer than 128 bytes. len:"+filenamelength);
    		return -1;
    	}
    	msghead[128] = (byte) (filenamelength >> 24 & 0xFF);
    	msghead[129] = (byte) (filenamelength >> 16 & 0xFF);
    	msghead[130] = (byte) (filenamelength >> 8 & 0xFF);
    	msghead[131] = (byte) (filenamelength & 0xFF);
        msghead[132] = (byte) (romfilesize >> 24 & 0xFF);
        msghead[133] = (byte) (romfilesize >> 16 & 0xFF);
        msghead[134] = (byte) (romfilesize >> 8 & 0xFF);
        msghead[135] = (byte) (romfilesize & 0xFF);
        
        int md5len = md5String.getBytes().length;
    	if(md5len <= 32)
    	{
    		System.arraycopy(md5String.getBytes(),0, msghead, 136, md5len);
    	}
    	else
    	{
    		Log.e(TAG, "md5len longer than 32 bytes. len:"+md5len);
    		return -1;
    	}
    	int romversionlength = romversion.getBytes().length;
    	if(romversionlength <= 4)
    	{
    		System.arraycopy(romversion.getBytes(),0, msghead, 168, romversionlength);
    	}
    	else
    	{
    		Log.e(TAG, "romversion length longer than 4 bytes. len:"+romversionlength);
    		return -1;
    	}
    	
    	msghead[172] = (byte) (mode >> 24 & 0xFF);
    	msghead[173] = (byte) (mode >> 16 & 0xFF);
    	msghead[174] = (byte) (mode >> 8 & 0xFF);
    	msghead[175] = (byte) (mode & 0xFF);
    	
    	//calculate checksum
    	int checksum = 0;
    	// Sum of bytes 0-175 as unsigned values. Even if all were 0xFF it is at most 176 × 255 =
    	// 44880, so it never overflows the 4-byte field.
    	for(int i = 0;i<176;i++)
    	{
    		checksum+=(msghead[i]&0xff);
    	}
    	
    	msghead[176] = (byte) (checksum >> 24 & 0xFF);
    	msghead[177] = (byte) (checksum >> 16 & 0xFF);
    	msghead[178] = (byte) (checksum >> 8 & 0xFF);
    	msghead[179] = (byte) (checksum & 0xFF);
    	Log.e(TAG, "checksum :"+checksum);
    	// Set before connecting. UpdateRecThread clears it once the device replies, which stops
    	// the chunk loop below.
    	bSendDataToCarcam = true;
    	//send msghead
    	if(UpdateSocketConnect()==false)
    	{
    		Log.e(TAG, "UpdateSocketConnect failed");
    		ret = -1;
    		return ret;
    	}
    	// The reply reader starts before the header is written, so it is already blocked on the
    	// reply when the device answers.
    	mUpdateRecThread = new Thread(new UpdateRecThread());
    	mUpdateRecThread.start();
    	
		try 
		{
			updatesocket.getOutputStream().write(msghead);
		} 
		catch (IOException e2) 
		{
			e2.printStackTrace();
			Log.e(TAG, "send update msg head error");
			UpdateSocketClose();
			StopUpdateRecThread();
			ret = -1;
			return ret;
		}
    	InputStream in = null;
        byte[] tempbytes = new byte[1024*4];
        int byteread = 0;
        //send rom file
        try
        {            
        	in = new FileInputStream(romfilepath);
        }
        catch (FileNotFoundException e1) 
	    {
			e1.printStackTrace();
			UpdateSocketClose();
			StopUpdateRecThread();
			ret = -1;
			return ret;
		}
        
        try 
        {
			// Streams the file in chunks of up to 4 KB. It stops early once the reply thread has
			// cleared the flag or nulled the socket.
			while ((byteread = in.read(tempbytes)) != -1) 
			{
				// Copied to a local first because UpdateRecThread may set updatesocket to null
				// between the check and the write.
				Socket currentupdatesocket = updatesocket;
				if(bSendDataToCarcam && currentupdatesocket != null)
				{
					currentupdatesocket.getOutputStream().write(tempbytes, 0, byteread);
				}
				else
				{
					break;
				}
			}
        } 
        catch (IOException e) 
        {
			e.printStackTrace();
			try 
			{
				if (in != null) 
				{
					in.close();
				}
			} 
			catch (IOException e1) 
			{
			}
			UpdateSocketClose();
			StopUpdateRecThread();
			ret = -1;
			return ret;
		}
        try 
        {
			if (in != null) 
			{
				in.close();
			}
		} 
        catch (IOException e) 
        {
		}
    	
    	// Reaching here returns 0 even if the loop stopped early. That case is reported through
    	// bSendUpdatePackageOK staying false.
    	ret = 0;
        if(bSendDataToCarcam)
        {
        	bSendUpdatePackageOK =true;
        }
        else
        {
        	bSendUpdatePackageOK =false;
        }
        return ret;
    }
    
	/**
	 * Connects to port 10090 only if no update socket is open. Otherwise it reuses the existing
	 * one and returns true.
	 */
	private boolean UpdateSocketConnect()
    {
    	boolean bsuccess = true;
		if(updatesocket==null)
		{
			try 
			{
				updatesocket = new Socket(InetAddress.getByName(SERVER_IP_DEFAULT),SERVER_PORT_UPDATEROM);  
			}  
			catch (UnknownHostException e1) 
			{ 
				e1.printStackTrace(); 
				bsuccess = false;
			} 
			catch (IOException e1) 
			{ 
				e1.printStackTrace(); 
				bsuccess = false;
			}
		}
		return bsuccess;
    }
	
	/**
	 * Closes and nulls the update socket. It can run on both the sending thread and
	 * UpdateRecThread.
	 */
	private void UpdateSocketClose()
    {
		Log.e(TAG,SERVER_PORT_UPDATEROM+" SocketClose");
    	try 
    	{	 
			if(updatesocket != null)
			{
				updatesocket.close();    		
			}			
    	} 
    	catch (Exception ex) 
    	{ 
    		 ex.printStackTrace();
    	}
    	finally{
    		updatesocket=null;
    	}
    }
	
	/**
	 * Reads one 180-byte reply header, turns it into CarRecordContant.UpdateReplyCode, posts
	 * "update_reply_code" and closes the update socket. Any outcome also stops the sender by
	 * clearing bSendDataToCarcam.
	 */
	private class UpdateRecThread implements Runnable{
		public void run() {
			byte[] updatemsghead = new byte[180];
			int checksum = 0;
			int checksum_reply = 0;
			try 
			{
				// A single read into the 180-byte buffer. Bytes that are not filled stay zero when
				// the checksum is worked out below.
				updatesocket.getInputStream().read(updatemsghead);
				
			    //calculate checksum
		    	for(int i = 0;i<176;i++)
		    	{
		    		checksum_reply+=(updatemsghead[i]&0xff);
		    	}
		    	Log.e(TAG, "update_reply_code checksum caculate: "+checksum_reply);
		    	
		    	// Stored checksum from bytes 176-179, big-endian, compared with the sum of bytes
		    	// 0-175 computed above.
		    	checksum = ((updatemsghead[176] & 0xFF) << 24 |(updatemsghead[177] & 0xFF) << 16 |(updatemsghead[178] & 0xFF) << 8 |(updatemsghead[179] & 0xFF));
		    	//checksum error
		    	if(checksum != checksum_reply)
		    	{
		    		Log.e(TAG, "update reply head checksum error checksum:"+checksum);
		    		if(bSendUpdatePackageOK)
		    		{
		    			CarRecordContant.UpdateReplyCode = 11;
		    		}
		    		else
		    		{
		    			CarRecordContant.UpdateReplyCode = 11;
		    		}
		    	}
		    	//checksum ok
		    	else
		    	{
		    		// A matching zero checksum means bytes 0-175 were all zero. The code then
		    		// depends on whether the file finished sending: 13 if it did, 12 if not.
		    		if(checksum == 0)
		    		{
		    			if(bSendUpdatePackageOK)
			    		{
		    				CarRecordContant.UpdateReplyCode = 13;
			    		}
		    			else
		    			{
		    				CarRecordContant.UpdateReplyCode = 12;
		    			}
		    		}
		    		else
		    		{
		    			int flag = (updatemsghead[172] & 0xFF) << 24 | (updatemsghead[173] & 0xFF) << 16 | (updatemsghead[174] & 0xFF) << 8 | (updatemsghead[175] & 0xFF);
		    			Log.e(TAG, "update_reply_code:"+flag);
		    			CarRecordContant.UpdateReplyCode = flag;
		    		}
		    	}
		    	
		    	// Clearing this before closing the socket makes the sending loop break at its next
		    	// chunk instead of writing to a closed socket.
		    	bSendDataToCarcam = false;
				EventBus.getDefault().post(new BusEvent("update_reply_code"));
				UpdateSocketClose();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				if(bSendUpdatePackageOK)
	    		{
					CarRecordContant.UpdateReplyCode = 15;
	    		}
				else
				{
					CarRecordContant.UpdateReplyCode = 14;
				}
				
		    	bSendDataToCarcam = false;
		    	EventBus.getDefault().post(new BusEvent("update_reply_code"));
				UpdateSocketClose();
				Log.e(TAG, "UpdateRecThread receive error");
			}				    	
		}
	}
    
	/**
	 * Interrupts the reply thread if it is running, and always drops the reference so the next
	 * update creates a new one.
	 */
	void StopUpdateRecThread()
	{
		try 
    	{	 
			if(mUpdateRecThread != null && mUpdateRecThread.isAlive())
			{
				mUpdateRecThread.interrupt();    		
			}			
    	} 
    	catch (Exception ex) 
    	{ 
    		 ex.printStackTrace();
    	}
    	finally{
    		mUpdateRecThread=null;
    	}
	}
	
	/**
	 * Reads 4 bytes big-endian starting at pos: bytes 00 00 01 02 give 258. The buffer must hold
	 * at least pos+4 bytes.
	 */
	public int BigEndianToInt(byte[] buffer, int pos)
	{
		return (buffer[pos] & 0xff) << 24 | (buffer[pos + 1] & 0xff) << 16 | (buffer[pos + 2] & 0xff) << 8 | (buffer[pos + 3] & 0xff);
	}
	
	/**
	 * While the command socket is connected, it sends a volume setting about every 11 seconds (a
	 * 10 s sleep plus a 1 s sleep). The volume cycles through 0..19.
	 */
	private class CommandTestThread implements Runnable
	{
		private int statemark = 0;
		private int volume = 0;
		@Override
		public void run() {
			while(true)
			{
				try
				{
					Thread.sleep(10000);
				} 
	    		catch (InterruptedException e) 
	    		{
	    			e.printStackTrace();
				}
				if(CarRecordContant.bTCPCommSocketConnected)
				{
					try 
		    		{
		    			Thread.sleep(1000);
		    			SendVolumeSetToCarcam(volume);
		    			volume++;
		    			// Wraps to 0 on reaching 20, so the value 20 is never sent even though
		    			// SendVolumeSetToCarcam accepts it.
		    			if(volume == 20)
		    			{
		    				volume = 0;
		    			}
		    		} 
		    		catch (InterruptedException e) 
		    		{
		    			e.printStackTrace();
		    		}	
				}
			}
		}
	}
}
