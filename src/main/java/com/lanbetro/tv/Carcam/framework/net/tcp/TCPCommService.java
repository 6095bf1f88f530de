/*
 * Keeps a TCP command channel to a car camera, sends framed commands to it and turns each framed
 * message it gets back into an EventBus event. TCPCommThread watches the shared connected flag,
 * opens the socket held by SocketEx, sends the two auth commands and then a heartbeat after every
 * eight half-second sleeps. Rec, started with each new socket, finds frame headers in the byte
 * stream, stores command and parameter in shared fields and posts the matching event. Sends run on
 * the application's pool; a failed write goes through a handler that closes the socket and marks
 * the state failed, so the loop reconnects. A separate socket and reply thread carry a firmware
 * image behind a 180-byte header.
 */
package com.lanbetro.tv.Carcam.framework.net.tcp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.HexUtil;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.videolan.libvlc.VLCApplication;

/**
 * Started and bound at once: onCreate starts the state thread, onStart replaces it only after it
 * has been told to stop, and bound clients reach this instance through TCPCommIBinder to call the
 * send methods directly.
 */
public class TCPCommService extends Service {

	private static final String TAG = "TCPCommService";
	/**
	 * Application context captured in onCreate before the state thread starts; Rec builds
	 * PreferencesUtil from it for the IMEI, SN and ICCID frames, so it has to be set before any
	 * frame is handled.
	 */
	static Context context = null;
	/**
	 * Set true in onStart and false when a disconnect event or onDestroy stops the state thread;
	 * other classes read it through the static accessor below.
	 */
	private static boolean isTcpCommRunning = false;
	
	/* 当前状态 */
	private static final int STATE_WIFI_CONNECTED = 1;
	/**
	 * These values are single bits, but ConnectState holds exactly one of them at a time and is
	 * compared only by equality in the switch and in Rec, never masked.
	 */
	private static final int STATE_WIFI_DISCONNECTED = 2;
	private static final int STATE_SOCKET_CONNECT_SUCCESS = 4;
	private static final int STATE_SOCKET_CONNECT_FAILED = 8;	
	private static final int STATE_CONNECT_SHUTDOWN_BY_SERVER = 0x10;

	/**
	 * Static so other classes can read the last model the camera reported; it stays "unknow" until
	 * a sync frame arrives, and CMD_SYNC_MODEL_INFO later replaces the name derived from the model
	 * code with the camera's own text.
	 */
	public static String ProductModel = "unknow";
	/**
	 * Static copy of the last IMEI text received; the same value is also written to preferences
	 * under "imei".
	 */
	public static String IMEI = "unknow";
	
	/**
	 * Written by the state thread, by Rec's catch blocks and by the handler, and read by Rec to
	 * decide whether to read frames; starting at WIFI_DISCONNECTED makes the first loop pass check
	 * the shared connected flag before any connect.
	 */
	private int ConnectState = STATE_WIFI_DISCONNECTED;
	
	/**
	 * Local MAC with its colons removed, or twelve F's when it cannot be read; rebuilt on every
	 * pass through the WIFI_CONNECTED state.
	 */
	private String MAC = null;
	/**
	 * HexUtil's byte form of MAC; it is the parameter of both auth commands sent right after a
	 * connect.
	 */
	private byte[] ClientMac = null;
	private TCPCommThread mTCPCommThread;
	/**
	 * Reader thread for the current command socket; InitMessageThread creates it after a fresh
	 * connect and UnInitMessageThread drops the reference.
	 */
	private Thread recThread = null;

	/**
	 * State machine that runs until its stop flag is set, then closes the command socket on its
	 * way out. A new instance is needed to restart, since a finished Thread cannot be started
	 * again; onStart does this when it sees the old one flagged.
	 */
	class TCPCommThread extends Thread {
		/**
		 * Volatile so a stop set from the EventBus thread or from onDestroy is seen by the loop on
		 * its next check without further locking.
		 */
		private volatile boolean stopFlag = false;// 声明布尔值，控制线程终止的标识
		/**
		 * Counts completed 500 ms sleeps in the connected state; when it reaches 8 a heartbeat
		 * goes out and it resets, so heartbeats leave about every 4 seconds.
		 */
		private int mscount = 0;

		/**
		 * onStart reads this to decide whether the current thread has been told to stop and must
		 * be replaced.
		 */
		public boolean isStopFlag() {
			return stopFlag;
		}

		public synchronized void setStopFlag(boolean stopFlag) {
			this.stopFlag = stopFlag;
		}

		@Override
		public void run() {
			Log.i(TAG, "<-------- run TCPCommThread ------>");
			// Each pass handles one state and may move to another; the stop flag is checked only
			// between passes, so a stop takes effect after the current pass, which can include a
			// blocking connect or a 500 ms sleep.
			while (!stopFlag) {
				switch (ConnectState) {
				// Wi-Fi is up: rebuild the client MAC, then try the command socket; success or
				// failure decides the next state.
				case STATE_WIFI_CONNECTED:
					Log.e(TAG, "WIFI CONNECTED");
					MAC = NetUtil.getLocalMacAddress(TCPCommService.this);
					// Without a readable MAC the fallback keeps the auth parameter the same size
					// as a real one.
					if(MAC == null)
					{
						MAC = "FFFFFFFFFFFF";
					}
					else
					{
						// Removing colons leaves only hex digits for HexUtil, e.g.
						// "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
						MAC = MAC.replace(":", "");
					}
					ClientMac = HexUtil.hex2byte(MAC);
					Log.e(TAG, "ClientMac size:" + ClientMac.length + " content: " + HexUtil.byte2hex(ClientMac));
					// SocketConnect also starts Rec when it opens a new socket, so the reader
					// exists before the state below lets it read.
					if(SocketConnect())
					{
						// Rec only reads while the state is SOCKET_CONNECT_SUCCESS, so this
						// assignment is what releases it from its 200 ms wait.
						ConnectState = STATE_SOCKET_CONNECT_SUCCESS;
						// SocketClose posts socket_connect_close only while this flag is set, so
						// setting it here pairs each success event with at most one close event.
						Constant.CarRecordContant.bTCPCommSocketConnected = true;
						EventBus.getDefault().post(new BusEvent("socket_connect_success"));
						// Both auth commands are queued on the pool with no callback, so their
						// send results are not checked here; a failed write still reaches the
						// handler and marks the connection failed.
						TCPCommand command = new TCPCommand();
						command.BuildCommand(TCPCommandConstant.CMD_ACCESS_AUTH, ClientMac);
						sendCommand(command.GetBuffer(),null);
						Log.d("carcam_dev", "发送一个auth");
						TCPCommand command2 = new TCPCommand();
						command2.BuildCommand(TCPCommandConstant.CMD_BIND_DEVICE_AUTH_1,ClientMac);
						sendCommand(command2.GetBuffer(),null);
						Log.d("carcam_dev", "发送一个auth1_远程监控");
					}
					else
					{
						// Closing after a failed connect clears any socket object SocketEx left
						// behind, so the next SocketConnect starts from null and tries again.
						ConnectState = STATE_SOCKET_CONNECT_FAILED;
						SocketClose();
					}
					break;
				// Waits for the shared connected flag; while it is false the posted event reaches
				// onEventAsync, which sets the stop flag and stops the service, ending this loop.
				case STATE_WIFI_DISCONNECTED:					
					if(Constant.CarRecordContant.bConnected)
					{
						ConnectState = STATE_WIFI_CONNECTED;
					}
					else
					{
						Log.e(TAG, "stop TCPCommService");
						EventBus.getDefault().post(new BusEvent("ChangeToWiFiDisconnectState"));
					}
					break;
				// Connected state: sleeps in 500 ms steps and sends heartbeats while Wi-Fi stays
				// up; frames are read by Rec, not here.
				case STATE_SOCKET_CONNECT_SUCCESS:
					if(Constant.CarRecordContant.bConnected)
					{
						try {
							sleep(500);
							mscount++;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// After 8 counted sleeps (about 4 seconds) a heartbeat is queued; its send
						// result is not checked, but a failed write closes the socket through the
						// handler.
						if(mscount >= 8)
						{
							SendHeartBeatToCarcam(null);
							mscount = 0;
						}
					}
					else
					{
						// Wi-Fi is gone: closing the socket makes Rec's blocked read fail, and the
						// DISCONNECTED state then posts the event that stops the service.
						SocketClose();
						ConnectState = STATE_WIFI_DISCONNECTED;
					}
					break;
				// A failed connect is retried from WIFI_CONNECTED while the connected flag holds;
				// otherwise the loop moves to DISCONNECTED and the service is stopped from there.
				case STATE_SOCKET_CONNECT_FAILED:		
					Log.e(TAG, "STATE_SOCKET_CONNECT_FAILED");
					if(Constant.CarRecordContant.bConnected)
					{
						ConnectState = STATE_WIFI_CONNECTED;
					}
					else
					{
						ConnectState = STATE_WIFI_DISCONNECTED;
					}
					break;
				default:
					break;
				}
			}
			// Runs once the stop flag ends the loop, so a stopped thread does not leave the
			// command socket open.
			SocketClose();
		}
	}
	
	/**
	 * Created on the thread that constructs the service, so it runs on that thread's looper;
	 * sendCommand's pool task posts message 0 here after a failed write. The message content is
	 * ignored: any message closes the socket and marks the state FAILED, so the state thread
	 * reconnects while Wi-Fi is up.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            {
            	SocketClose();
            	ConnectState = STATE_SOCKET_CONNECT_FAILED;
            }            
        }
    };
    
    /**
     * 描述：onBind 返回的 Binder 对象
     */
    private final TCPCommIBinder tcpcommIBinder = new TCPCommIBinder();

    /**
     * onBind returns this binder, so a bound client in the same process gets this service instance
     * and calls its public send methods directly.
     */
    public class TCPCommIBinder extends Binder {

    	public TCPCommService getService() {
            return TCPCommService.this;
        }
    }
    
	/**
	 * Sliding 12-byte window over the command stream: bytes 0-1 are the sync pair, 4-5 the
	 * protocol version, 6-9 the command and 10-11 the parameter length, all big-endian; bytes 2-3
	 * are not read. It is a field, so it keeps the last frame's header between calls to headsync.
	 */
	private byte[] header = new byte[12];
	private int protocolversion = 0;
	/**
	 * command, paralen and parameter describe the frame headsync read last; they are written and
	 * read on Rec's thread, one frame at a time.
	 */
	private int command;
	private int paralen;
	private byte[] parameter;
	/**
	 * ManufactureDate, RomVersion and ServerMac are hex text set from CMD_SYNC_ROMVERSION_MAC and
	 * reused in the got_sys_info_2 event; until that frame arrives they keep their starting
	 * values.
	 */
	private String ManufactureDate = "unknow";
	private String RomVersion = "unknow";
	private String ServerMac = null;
	/**
	 * Last JSON text received by any of the JSON-carrying commands; each such frame overwrites it
	 * before its event is posted.
	 */
	private String JsonUpdate = null;
    
    /**
     * Socket for firmware upload only, apart from the command socket in SocketEx;
     * UpdateSocketConnect sets it and UpdateSocketClose clears it, from the sending thread or the
     * reply thread.
     */
    private Socket updatesocket = null;
    Thread mUpdateRecThread = null;
    
    /**
     * True while a firmware upload is running; the reply thread clears it, which stops the file
     * loop and tells the sender that the upload ended because of a reply. Volatile so the sending
     * thread sees the change.
     */
    volatile boolean bSendDataToCarcam = false;
    /**
     * Set only at the end of SendUpdateRomToCarcam to whether the whole file went out before any
     * reply; the reply thread uses it to choose between paired reply codes.
     */
    boolean bSendUpdatePackageOK = false;
    
    /**
     * Reader loop for the command socket: waits until connected, reads one frame with headsync and
     * tests its command against each handler in turn. The tests are separate ifs on the same
     * value, so a command matching no test is read and dropped. Any exception other than a short
     * parameter ends the thread after closing the socket; the next successful connect starts a new
     * Rec.
     */
    private class Rec implements Runnable {  
        @Override  
        public void run() {  
        	try
        	{
            while(true)
            {
            		// headsync needs a live socket; until the state thread marks success the loop
            		// waits here in 200 ms steps instead of reading.
            		if(ConnectState != STATE_SOCKET_CONNECT_SUCCESS){
            			Thread.sleep(200);
                		continue;
                	}
            		
            		// Blocks until a whole frame with the expected protocol version has been read,
            		// or throws when the camera closes the stream.
            		headsync();
            		
            		// This inner try catches only parameters that are too short for their command;
            		// the frame is already consumed, so the loop goes on with the next one.
            		try {
            		// Parameter layout: bytes 0-1 model code, 2-5 manufacture date, 6-7 ROM
            		// version, 8-13 server MAC, so at least 14 bytes are needed.
            		if(command == TCPCommandConstant.CMD_SYNC_ROMVERSION_MAC)
            		{
            			Log.e(TAG, "Receive CMD_SYNC_ROMVERSION_MAC");
            			Log.d("carcam_dev", "型号;");
            			// Two bytes make the model code, high byte first: bytes 0x01, 0x01 give
            			// 257, which maps to "MC1"; codes without a branch below reset the model
            			// to "unknow".
            			int modelCode = (parameter[0]<<8)|(parameter[1]);
            			if(modelCode == 257)
            			{
            				ProductModel = "MC1";
            			}
            			else if(modelCode == 258)
            			{
            				ProductModel = "MC2";
            			}
            			else if(modelCode == 259)
            			{
            				ProductModel = "MC3";
            			}
            			else if(modelCode == 21505)
            			{
            				ProductModel = "CT1";
            			}
            			else
            			{
            				ProductModel = "unknow";
            			}
            			
            			byte[] manufacturedate = new byte[4];
            			System.arraycopy(parameter, 2, manufacturedate, 0, 4);
            			ManufactureDate = HexUtil.byte2hex(manufacturedate);
            			
            			byte[] romversion = new byte[2];
            			System.arraycopy(parameter, 6, romversion, 0, 2);
            			RomVersion = HexUtil.byte2hex(romversion);
            			
            			byte[] servermac = new byte[6];
            			System.arraycopy(parameter, 8, servermac, 0, 6);
            			ServerMac = HexUtil.byte2hex(servermac);
            			Log.e(TAG, "ProductModel:" + ProductModel + " ManufactureDate:" + ManufactureDate + " RomVersion:" + RomVersion);
            			Log.e(TAG, "ServerMac:" + ServerMac);
            			
            			BusEvent sysinfoevent = new BusEvent("got_sys_info");
            			sysinfoevent.setModel(ProductModel);
            			sysinfoevent.setManufacturedate(ManufactureDate);
            			sysinfoevent.setRomversion(RomVersion);
            			sysinfoevent.setServermac(ServerMac);
            			EventBus.getDefault().post(sysinfoevent);
            		}
            		
            		// The whole parameter is the model name as UTF-8 text and replaces
            		// ProductModel; the other event fields come from the last ROMVERSION_MAC
            		// frame, or keep their starting values if none has arrived.
            		if(command == TCPCommandConstant.CMD_SYNC_MODEL_INFO)
            		{
            			String tmp = new String(parameter, "UTF-8");
            			Log.e(TAG, "CMD_SYNC_MODEL_INFO Model2 记录仪型号:" + tmp);
            			Log.d("carcam_dev", "型号ex;" + tmp);
            			BusEvent sysinfoevent = new BusEvent("got_sys_info_2");
            			ProductModel = tmp;
            			sysinfoevent.setModel(tmp);
            			sysinfoevent.setManufacturedate(ManufactureDate);
            			sysinfoevent.setRomversion(RomVersion);
            			sysinfoevent.setServermac(ServerMac);
            			EventBus.getDefault().post(sysinfoevent);
            		}
            		
            		// The parameter is the IMEI as UTF-8 text; it is kept in the static field,
            		// saved to preferences under "imei" and then posted.
            		if(command == TCPCommandConstant.CMD_SYNC_IMEI_INFO)
            		{
            			String tmp = new String(parameter, "UTF-8");
            			Log.e(TAG, "CMD_SYNC_IMEI_INFO IMEI :" + tmp);
            			BusEvent sysinfoevent = new BusEvent("got_imei_info");
            			Log.d("carcam_dev", "获取到imei型号" + tmp);
            			IMEI = tmp;
            			sysinfoevent.setImei(tmp);
            			// Uses the context captured in onCreate.
            			PreferencesUtil prefrenceuserUtil = new PreferencesUtil(context);
            			prefrenceuserUtil.setString("imei", tmp);
            			EventBus.getDefault().post(sysinfoevent);
            		}
            		
            		// Reply byte is taken unsigned, so a byte of 0xFF gives 255 rather than -1;
            		// the same masking is used by every one-byte reply below.
            		if(command == TCPCommandConstant.CMD_ACCESS_AUTH_4)
            		{
            			Log.e(TAG, "Receive CMD_ACCESS_AUTH_4");
            			int reply = parameter[0] & 0xFF;
            			
            			BusEvent connectauthevent = new BusEvent("connect_auth_result");
            			connectauthevent.setCommandreply(reply);
            			EventBus.getDefault().post(connectauthevent);
            		}
            		
            		// Nothing is read from the parameter here, so an empty one cannot trigger the
            		// short-parameter catch.
            		if(command == TCPCommandConstant.CMD_ACCESS_AUTH_2)
            		{
            			Log.e(TAG, "Receive CMD_ACCESS_AUTH_2");
            			BusEvent connectauthevent = new BusEvent("connect_auth_request");
            			EventBus.getDefault().post(connectauthevent);
            		}
            		
            		// The camera asks for the time, and the current phone time is sent back with
            		// no callback.
            		if(command == TCPCommandConstant.CMD_SYSTEMTIME_NEED_FORCE_UPDATE)
            		{
            			Log.e(TAG, "Receive CMD_SYSTEMTIME_NEED_FORCE_UPDATE");
            			updateSystimetoCarcam(null);
            		}
            		
            		// Parameter is JSON text in UTF-8; a zero length gives an empty string. The
            		// text is kept in JsonUpdate and posted with a name that tells listeners which
            		// file list changed; the three handlers below follow the same pattern.
            		if(command == TCPCommandConstant.CMD_COMMON_VIDEO_JSON_UPDATE)
            		{
            			Log.e(TAG, "Receive CMD_COMMON_VIDEO_JSON_UPDATE");
            			
            			JsonUpdate = new String(parameter, "UTF-8");
            			Log.e(TAG, "paralen:" + paralen + " JsonUpdate:" + JsonUpdate);
            			BusEvent jsonupdateevent = new BusEvent("common_video_update");
            			jsonupdateevent.setJsonUpdate(JsonUpdate);
            			EventBus.getDefault().post(jsonupdateevent);
            		}
            		
            		if(command == TCPCommandConstant.CMD_FILE_DELETE_NOTIFY)
            		{
            			Log.e(TAG, "Receive CMD_FILE_DELETE_NOTIFY");
            			
            			JsonUpdate = new String(parameter, "UTF-8");
            			Log.e(TAG, "paralen:" + paralen + " JsonUpdate:" + JsonUpdate);
            			BusEvent jsonupdateevent = new BusEvent("carcam_delete_file_notify");
            			jsonupdateevent.setJsonUpdate(JsonUpdate);
            			EventBus.getDefault().post(jsonupdateevent);
            		}
            		
            		if(command == TCPCommandConstant.CMD_ALARM_JPG_JSON_UPDATE)
            		{
            			Log.e(TAG, "Receive CMD_ALARM_JPG_JSON_UPDATE");
            			
            			JsonUpdate = new String(parameter, "UTF-8");
            			Log.e(TAG, "paralen:" + paralen + " JsonUpdate:" + JsonUpdate);
            			BusEvent jsonupdateevent = new BusEvent("alarm_jpg_update");
            			jsonupdateevent.setJsonUpdate(JsonUpdate);
            			EventBus.getDefault().post(jsonupdateevent);
            		}
            		
            		if(command == TCPCommandConstant.CMD_ALARM_VIDEO_JSON_UPDATE)
            		{
            			Log.e(TAG, "Receive CMD_ALARM_VIDEO_JSON_UPDATE");
            			
            			JsonUpdate = new String(parameter, "UTF-8");
            			Log.e(TAG, "paralen:" + paralen + " JsonUpdate:" + JsonUpdate);
            			BusEvent jsonupdateevent = new BusEvent("alarm_video_update");
            			jsonupdateevent.setJsonUpdate(JsonUpdate);
            			EventBus.getDefault().post(jsonupdateevent);
            		}
            		
            		// Notification only; no parameter is read.
            		if(command == TCPCommandConstant.CMD_COMMON_VIDEO_READY_FOR_DOWNLOAD)
            		{
            			Log.e(TAG, "Receive CMD_COMMON_VIDEO_READY_FOR_DOWNLOAD");
            			
            			EventBus.getDefault().post(new BusEvent("common_video_ready_for_download"));
            		}
            		
            		// Incoming heartbeats are only logged; loss of the connection is seen through
            		// read and write errors, not through heartbeats.
            		if(command == TCPCommandConstant.CMD_HEART_BEAT)
            		{
            			Log.e(TAG, "Receive CMD_HEART_BEAT");
            		}
            		
            		// onEventAsync handles this event by setting the stop flag and stopping the
            		// service, which ends both the state thread and, through the socket close,
            		// this reader.
            		if(command == TCPCommandConstant.CMD_DISCONNECT_BY_SERVER)
            		{
            			Log.e(TAG, "Receive CMD_DISCONNECT_BY_SERVER");
            			EventBus.getDefault().post(new BusEvent("ConnectShutdownByServer"));
            		}
            		
            		// One-byte status replies: parameter[0] becomes the event's commandreply. An
            		// empty parameter throws ArrayIndexOutOfBoundsException before the event is
            		// built, so no event is posted; the same holds for every reply handler below.
            		if(command == TCPCommandConstant.CMD_SETFUNC_PLAY_VOLUME_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_playvolume_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            			Log.e(TAG, "Receive CMD_SETFUNC_PLAY_VOLUME_REPLY " + reply);
            		}
            		
            		if(command == TCPCommandConstant.CMD_DELETE_ALARM_IMG_FILE_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent replyevent = new BusEvent("delete_carcam_alarm_img_reply");
            			replyevent.setCommandreply(reply);
            			EventBus.getDefault().post(replyevent);
            			Log.e(TAG, "Receive CMD_DELETE_ALARM_IMG_FILE_REPLY " + reply);
            		}
            		
            		if(command == TCPCommandConstant.CMD_DELETE_ALARM_VIDEO_FILE_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent replyevent = new BusEvent("delete_carcam_alarm_video_reply");
            			replyevent.setCommandreply(reply);
            			EventBus.getDefault().post(replyevent);
            			Log.e(TAG, "Receive CMD_DELETE_ALARM_VIDEO_FILE_REPLY " + reply);
            		}
            		
            		if(command == TCPCommandConstant.CMD_DELETE_COMMON_VIDEO_FILE_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent replyevent = new BusEvent("delete_carcam_common_video_reply");
            			replyevent.setCommandreply(reply);
            			EventBus.getDefault().post(replyevent);
            			Log.e(TAG, "Receive CMD_DELETE_COMMON_VIDEO_FILE_REPLY " + reply);
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_CONNECT_AUTH_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_connect_auth_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            			Log.e(TAG, "Receive CMD_SETFUNC_CONNECT_AUTH_REPLY " + reply);
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_SNAPSHOT_ASSOCIATE_VIDEO_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_snapshot_associate_video_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            			Log.e(TAG, "Receive CMD_SETFUNC_SNAPSHOT_ASSOCIATE_VIDEO_REPLY " + reply);
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_AUDIORECORD_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_audiorecord_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            			Log.e(TAG, "Receive CMD_SETFUNC_AUDIORECORD_REPLY " + reply);
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_GESTURE_CAPTURE_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_gesture_capture_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            			Log.e(TAG, "Receive CMD_SETFUNC_GESTURE_CAPTURE_REPLY " + reply);
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_GESTURE_TRIGGER_LEVEL_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_gesture_trigger_level_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            			Log.e(TAG, "Receive CMD_SETFUNC_GESTURE_TRIGGER_LEVEL_REPLY " + reply);
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_RECORD_MODE_CFG_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_record_mode_cfg_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            			Log.e(TAG, "Receive CMD_SETFUNC_RECORD_MODE_CFG_REPLY " + reply);
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_WDR_CFG_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_enablewdr_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            			Log.e(TAG, "Receive CMD_SETFUNC_WDR_CFG_REPLY " + reply);
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_GSENSOR_LEVEL_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_gsensor_level_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            			Log.e(TAG, "Receive CMD_SETFUNC_GSENSOR_LEVEL_REPLY " + reply);
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_IRSENSOR_RESET_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_irsensor_reset_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            			Log.e(TAG, "Receive CMD_SETFUNC_IRSENSOR_RESET_REPLY " + reply);
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_VOICE_POWERUP_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_voice_powerup_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            			Log.e(TAG, "Receive CMD_SETFUNC_VOICE_POWERUP_REPLY " + reply);
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_VOICE_POWERDOWN_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_voice_powerdown_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            			Log.e(TAG, "Receive CMD_SETFUNC_VOICE_POWERDOWN_REPLY " + reply);
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_VOICE_GPS_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_voice_gps_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            			Log.e(TAG, "Receive CMD_SETFUNC_VOICE_GPS_REPLY " + reply);
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_VOICE_G_SNAPSHOT_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_voice_g_snapshot_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            			Log.e(TAG, "Receive CMD_SETFUNC_VOICE_G_SNAPSHOT_REPLY " + reply);
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_VOICE_A_SNAPSHOT_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_voice_a_snapshot_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            			Log.e(TAG, "Receive CMD_SETFUNC_VOICE_A_SNAPSHOT_REPLY " + reply);
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_VOICE_M_SNAPSHOT_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_voice_m_snapshot_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            			Log.e(TAG, "Receive CMD_SETFUNC_VOICE_M_SNAPSHOT_REPLY " + reply);
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_VOICE_LANGUAGE_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_voice_language_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            			Log.e(TAG, "Receive CMD_SETFUNC_VOICE_LANGUAGE_REPLY " + reply);
            		}
            		
            		// The next three replies post their status without logging it.
            		if(command == TCPCommandConstant.CMD_SETFUNC_XUNFEI_REPLY)
            		{
            			int reply = parameter[0] & 0xFF;
            			BusEvent event = new BusEvent("setfunc_xunfei_reply");
            			event.setCommandreply(reply);
            			EventBus.getDefault().post(event);
            			
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_VOICE_PARKING_REPLY)
            		{
            			int reply = parameter[0] & 0xFF;
            			BusEvent event = new BusEvent("setfunc_voice_parking_reply");
            			event.setCommandreply(reply);
            			EventBus.getDefault().post(event);
            			
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_VOICE_VOICEWAKEUP_SNAPSHOT_REPLY)
            		{
            			int reply = parameter[0] & 0xFF;
            			BusEvent event = new BusEvent("setfunc_voice_voicewakeup_snapshot_reply");
            			event.setCommandreply(reply);
            			EventBus.getDefault().post(event);
            			
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_RES_SWITCH_CFG_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent event = new BusEvent("setfunc_res_switch_cfg_reply");
            			event.setCommandreply(reply);
            			EventBus.getDefault().post(event);
            			
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_PARKING_MONITOR_CFG_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent event = new BusEvent("setfunc_parking_monitor_cfg_reply");
            			event.setCommandreply(reply);
            			EventBus.getDefault().post(event);
            			
            		}
            		
            		if(command == TCPCommandConstant.CMD_SETFUNC_PARKING_MONITOR_TIME_THRESHOLD_CFG_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent event = new BusEvent("setfunc_parking_monitor_time_threshold_cfg_reply");
            			event.setCommandreply(reply);
            			EventBus.getDefault().post(event);
            			
            		}
            		
            		if(command == TCPCommandConstant.CMD_SYSTEMTIME_SEND_TO_SYS_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_systemtime_send_to_sys_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            			Log.e(TAG, "Receive CMD_SYSTEMTIME_SEND_TO_SYS_REPLY " + reply);
            		}
            		
            		// When the status byte is 1, bytes 1-8 and 9-16 hold total and free space as
            		// 64-bit big-endian values, so 17 bytes are needed; for any other status the
            		// event carries only the status.
            		if(command == TCPCommandConstant.CMD_GET_SD_INFO_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent sdinfoevent = new BusEvent("get_sd_info_reply");
            			sdinfoevent.setCommandreply(reply);
            			Log.e(TAG, "Receive CMD_GET_SD_INFO_REPLY " + reply);
            			if(1 == reply)
            			{
            				long totalspace = 0;
            				for(int i = 0;i < 8;i++)
            				{
            					// The cast to long must come before the shift: with 56 as the
            					// shift an int would wrap, since Java uses only the low five bits
            					// of an int shift count. Example: bytes 1-8 of 00 00 00 00 00 00
            					// 04 00 give 1024.
            					totalspace |= (long)(parameter[i + 1] & 0xff) << ((7 - i) * 8);
            				}
            				sdinfoevent.setTotalspace(totalspace);
            				
            				long freespace = 0;
            				for(int i = 0;i < 8;i++)
            				{
            					freespace |= (long)(parameter[i + 9] & 0xff) << ((7 - i) * 8);
            				}
            				sdinfoevent.setFreespace(freespace);
            			}
            			EventBus.getDefault().post(sdinfoevent);
            		}
            		
            		// With status 1, three 64-bit big-endian sizes follow at offsets 1, 9 and 17,
            		// so the parameter needs 25 bytes.
            		if(command == TCPCommandConstant.CMD_GET_FILE_INFO_REPLY)
            		{
            			int reply = parameter[0] & 0xFF;
            			BusEvent fileinfoevent = new BusEvent("get_file_info_reply");
            			fileinfoevent.setCommandreply(reply);
            			Log.e(TAG, "Receive CMD_GET_FILE_INFO_REPLY " + reply);
            			if(1 == reply)
            			{
            				long commonvideosize = 0;
            				for(int i = 0;i < 8;i++)
            				{
            					commonvideosize |= (long)(parameter[i + 1] & 0xff) << ((7 - i) * 8);
            				}
            				fileinfoevent.setCommonvideosize(commonvideosize);
            				
            				long alarmvideosize = 0;
            				for(int i = 0;i < 8;i++)
            				{
            					alarmvideosize |= (long)(parameter[i + 9] & 0xff) << ((7 - i) * 8);
            				}
            				fileinfoevent.setAlarmvideosize(alarmvideosize);
            				
            				long alarmjpgsize = 0;
            				for(int i = 0;i < 8;i++)
            				{
            					alarmjpgsize |= (long)(parameter[i + 17] & 0xff) << ((7 - i) * 8);
            				}
            				fileinfoevent.setAlarmjpgsize(alarmjpgsize);
            			}
            			EventBus.getDefault().post(fileinfoevent);
            		}
            		
            		// With status 1, byte 1 is skipped and three 32-bit big-endian quotas sit at
            		// offsets 2, 6 and 10, so 14 bytes are needed.
            		if(command == TCPCommandConstant.CMD_GET_FILE_SPACE_QUOTAR_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent filequotarevent = new BusEvent("get_file_space_quotar_reply");
            			filequotarevent.setCommandreply(reply);
            			Log.e(TAG, "Receive CMD_GET_FILE_SPACE_QUOTAR_REPLY " + reply);
            			if(1 == reply)
            			{
            				// Built as an int, so bytes 00 00 00 32 give 50 and a first byte with
            				// its top bit set gives a negative value.
            				int commonvideoquotar = ((parameter[2] & 0xFF)<<24) | ((parameter[3] & 0xFF)<<16) 
                					| ((parameter[4] & 0xFF)<<8) | (parameter[5] & 0xFF);
            				filequotarevent.setCommonvideoquotar(commonvideoquotar);
            				
            				int alarmvideoquotar = ((parameter[6] & 0xFF)<<24) | ((parameter[7] & 0xFF)<<16) 
                					| ((parameter[8] & 0xFF)<<8) | (parameter[9] & 0xFF);
            				filequotarevent.setAlarmvideoquotar(alarmvideoquotar);
            				
            				int alarmjpgquotar = ((parameter[10] & 0xFF)<<24) | ((parameter[11] & 0xFF)<<16) 
                					| ((parameter[12] & 0xFF)<<8) | (parameter[13] & 0xFF);
            				filequotarevent.setAlarmjpgquotar(alarmjpgquotar);
            			}
            			EventBus.getDefault().post(filequotarevent);
            		}
            		
            		if(command == TCPCommandConstant.CMD_SET_FILE_SPACE_QUOTAR_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent setfilequotarevent = new BusEvent("set_file_space_quotar_reply");
            			setfilequotarevent.setCommandreply(reply);
            			EventBus.getDefault().post(setfilequotarevent);
            		}
            		
            		if(command == TCPCommandConstant.CMD_FORMAT_SD_CARD_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent formatsdevent = new BusEvent("format_sd_card_reply");
            			formatsdevent.setCommandreply(reply);
            			EventBus.getDefault().post(formatsdevent);
            		}
            		
            		if(command == TCPCommandConstant.CMD_DELETE_ALL_ALARM_IMG_FILE_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent formatsdevent = new BusEvent("delete_all_alarm_img");
            			formatsdevent.setCommandreply(reply);
            			EventBus.getDefault().post(formatsdevent);
            		}
            		
            		if(command == TCPCommandConstant.CMD_DELETE_ALL_ALARM_VIDEO_FILE_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent formatsdevent = new BusEvent("delete_all_alarm_video");
            			formatsdevent.setCommandreply(reply);
            			EventBus.getDefault().post(formatsdevent);
            		}
            		
            		if(command == TCPCommandConstant.CMD_DELETE_ALL_COMMON_VIDEO_FILE_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent formatsdevent = new BusEvent("delete_all_common_video");
            			formatsdevent.setCommandreply(reply);
            			EventBus.getDefault().post(formatsdevent);
            		}
            		
            		if(command == TCPCommandConstant.CMD_HW_VOICEWAKEUP_ENABLE_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent formatsdevent = new BusEvent("hw_voicewakeup_enable_reply");
            			formatsdevent.setCommandreply(reply);
            			EventBus.getDefault().post(formatsdevent);
            		}
            		
            		// No status byte here: bytes 0-3 are the index and 4-7 the status, each 32-bit
            		// big-endian, so 8 bytes are needed.
            		if(command == TCPCommandConstant.CMD_HW_VOICEWAKEUP_NOTIFY_TRAIN_STATUS)
            		{
            			
            			int index = ((parameter[0] & 0xFF)<<24) | ((parameter[1] & 0xFF)<<16) 
            					| ((parameter[2] & 0xFF)<<8) | (parameter[3] & 0xFF);
            			int status = ((parameter[4] & 0xFF)<<24) | ((parameter[5] & 0xFF)<<16) 
            					| ((parameter[6] & 0xFF)<<8) | (parameter[7] & 0xFF);
            			Log.e(TAG, "Receive CMD_HW_VOICEWAKEUP_NOTIFY_TRAIN_STATUS " + " index:" + index + " status:" + status);
            			
            			BusEvent event = new BusEvent("hw_voicewakeup_notify_train_status");
            			event.setHwvoicewakeupindex(index);
            			event.setHwvoicewakeupstatus(status);
            			EventBus.getDefault().post(event);
            		}
            		
            		// JSON text in UTF-8, kept in JsonUpdate like the file-list updates but posted
            		// under its own event name.
            		if(command == TCPCommandConstant.CMD_HW_VOICEWAKEUP_GET_NOFITY_INFO)
            		{
            			
            			JsonUpdate = new String(parameter, "UTF-8");
            			Log.e(TAG, "paralen:" + paralen + " JsonUpdate:" + JsonUpdate);
            			BusEvent event = new BusEvent("hw_voicewakeup_get_notify_info");
            			event.setJsonUpdate(JsonUpdate);
            			EventBus.getDefault().post(event);
            		}
            		
            		if(command == TCPCommandConstant.CMD_HW_VOICEWAKEUP_START_TRAIN_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent event = new BusEvent("hw_voicewakeup_start_train_reply");
            			event.setCommandreply(reply);
            			EventBus.getDefault().post(event);
            		}
            		
            		if(command == TCPCommandConstant.CMD_HW_VOICEWAKEUP_RESTART_TRAIN_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent event = new BusEvent("hw_voicewakeup_restart_train_reply");
            			event.setCommandreply(reply);
            			EventBus.getDefault().post(event);
            		}
            		
            		if(command == TCPCommandConstant.CMD_HW_VOICEWAKEUP_CONTINUE_TRAIN_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent event = new BusEvent("hw_voicewakeup_continue_train_reply");
            			event.setCommandreply(reply);
            			EventBus.getDefault().post(event);
            		}
            		
            		if(command == TCPCommandConstant.CMD_HW_VOICEWAKEUP_CANCEL_TRAIN_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent event = new BusEvent("hw_voicewakeup_cancel_train_reply");
            			event.setCommandreply(reply);
            			EventBus.getDefault().post(event);
            		}
            		
            		if(command == TCPCommandConstant.CMD_HW_VOICEWAKEUP_TRAIN_DONE_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent event = new BusEvent("hw_voicewakeup_train_done_reply");
            			event.setCommandreply(reply);
            			EventBus.getDefault().post(event);
            		}
            		
            		if(command == TCPCommandConstant.CMD_HW_VOICEWAKEUP_SWITCH_TO_WAKEUP_MODE_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent event = new BusEvent("hw_voicewakeup_switch_to_wakeup_mode_reply");
            			event.setCommandreply(reply);
            			EventBus.getDefault().post(event);
            		}
            		
            		if(command == TCPCommandConstant.CMD_HW_VOICEWAKEUP_RENAME_VOICE_NAME_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent event = new BusEvent("hw_voicewakeup_rename_voicename_reply");
            			event.setCommandreply(reply);
            			EventBus.getDefault().post(event);
            		}
            		
            		if(command == TCPCommandConstant.CMD_HW_VOICEWAKEUP_DELETE_VOICE_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent event = new BusEvent("hw_voicewakeup_delete_voice_reply");
            			event.setCommandreply(reply);
            			EventBus.getDefault().post(event);
            		}
            		
            		if(command == TCPCommandConstant.CMD_HW_VOICEWAKEUP_SWITCH_TO_TRAIN_MODE_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent event = new BusEvent("hw_voicewakeup_switch_to_train_mode_reply");
            			event.setCommandreply(reply);
            			EventBus.getDefault().post(event);
            		}
            		
            		// These three frames are only logged; no event is posted for them.
            		if(command == TCPCommandConstant.CMD_UVC_VIDEO_JSON_UPDATE)
            		{
            			Log.d("carcam_dev", "收到图片");
            		}
            		if(command == TCPCommandConstant.CMD_UVC_FILE_DELETE_UPDATE)
            		{
            			Log.d("carcam_dev", "收到删除图片");
            		}
            		if(command == TCPCommandConstant.CMD_BIND_DEVICE_AUTH_2)
            		{
            			Log.d("carcam_dev", "记录仪通知应用，需要验证 ");
            		}
            		// Posts the monitor auth status from parameter[0] for listeners of
            		// setfunc_monitor_auth_reply.
            		if(command == TCPCommandConstant.CMD_BIND_DEVICE_AUTH_4)
            		{
            			Log.d("carcam_dev", "记录仪返回应用验证结果 远程监控用 1byte  0x00 成功   0x01失败 ");
            			int reply = parameter[0] & 0xFF;
            			Log.d("carcam_dev", "记录仪返回应用验证结果 远程监控用 "+ reply);
            			BusEvent funcsetevent = new BusEvent("setfunc_monitor_auth_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            		}
            		if(command == TCPCommandConstant.CMD_WIFI_STA_CFG_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_wifi_sta_cfg_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            		}
            		if(command == TCPCommandConstant.CMD_WIFI_STA_DELETE_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_wifi_sta_delete_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            		}
            		if(command == TCPCommandConstant.CMD_WIFI_SWITCH_STA_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("setfunc_wifi_switch_sta_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            		}
            		// Posts nothing unless the status byte is 1; then byte 1 being 0 posts
            		// not_back_video and any other value posts have_back_video.
            		if(command == TCPCommandConstant.CMD_GET_UVC_STATE_INFO_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			Log.d("carcam_dev", "获取后拉摄像头状态："+ reply);
            			if(1 == reply)
            			{
            				int commonvideoquotar = parameter[1] & 0xFF;
            				Log.d("carcam_dev", "youwu 接后拉" + commonvideoquotar);
            				if(commonvideoquotar == 0){
            					Log.d("carcam_dev", "没有接后拉");
            					EventBus.getDefault().post(new BusEvent("not_back_video"));
            				}else{
            					Log.d("carcam_dev", "接了后拉");
            					EventBus.getDefault().post(new BusEvent("have_back_video"));
            				}
            			}
            		}
            		if(command == TCPCommandConstant.CMD_WIRELESS_KEY_PAIR_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("cmd_wireless_key_pair_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            		}
            		if(command == TCPCommandConstant.CMD_WIRELESS_KEY_PAIR_CANCEL_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent funcsetevent = new BusEvent("cmd_wireless_key_pair_cacel_reply");
            			funcsetevent.setCommandreply(reply);
            			EventBus.getDefault().post(funcsetevent);
            		}
            		// The SN text is only saved to preferences under "sn"; no event is posted.
            		if(command == TCPCommandConstant.CMD_SYNC_DEVICESN_INFO)
            		{
            			
            			String tmp = new String(parameter, "UTF-8");
            			Log.e("carcam_dev", "型号SN :" + tmp);
            			PreferencesUtil prefrenceuserUtil = new PreferencesUtil(context);
            			prefrenceuserUtil.setString("sn", tmp);
            		}
            		if(command == TCPCommandConstant.CMD_SETFUNC_TIMING_DEEP_SUSPEND_CFG_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent event = new BusEvent("setfunc_timing_deep_suspend_cfg_reply");
            			event.setCommandreply(reply);
            			EventBus.getDefault().post(event);
            			
            		}
            		if(command == TCPCommandConstant.CMD_SETFUNC_TIMING_DEEP_SUSPEND_START_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent event = new BusEvent("setfunc_timing_deep_suspend_start_reply");
            			event.setCommandreply(reply);
            			EventBus.getDefault().post(event);
            			
            		}
            		if(command == TCPCommandConstant.CMD_SETFUNC_TIMING_DEEP_SUSPEND_END_REPLY)
            		{
            			
            			int reply = parameter[0] & 0xFF;
            			BusEvent event = new BusEvent("setfunc_timing_deep_suspend_end_reply");
            			event.setCommandreply(reply);
            			EventBus.getDefault().post(event);
            			
            		}
            		// The ICCID text is only saved to preferences under "iccid"; no event is
            		// posted.
            		if(command == TCPCommandConstant.CMD_SYNC_ICCID_INFO){
            			String tmp = new String(parameter, "UTF-8");
            			Log.e("carcam_dev", "型号iccid :" + tmp);
            			PreferencesUtil prefrenceuserUtil = new PreferencesUtil(context);
            			prefrenceuserUtil.setString("iccid", tmp);
            		}
            		} catch (ArrayIndexOutOfBoundsException e) {
            			// headsync has already read the whole frame, so skipping it keeps the
            			// stream aligned on the next header.
            			Log.e(TAG, "parameter too short for command " + command + " paralen:" + paralen);
            		}
            }
        	}
        		catch(SocketException e){
            		// Closing here also clears the reader thread reference, and FAILED makes the
            		// state thread reconnect while Wi-Fi holds, which starts a new Rec; this
            		// thread then returns.
            		e.printStackTrace();
                    SocketClose();
                    ConnectState = STATE_SOCKET_CONNECT_FAILED;//disconnected
            	}
            	catch (Exception e) {  
                	// Catches everything else, including the IOException headsync throws when the
                	// stream ends, with the same close-and-reconnect handling.
                	e.printStackTrace();
                    SocketClose();
                    ConnectState = STATE_SOCKET_CONNECT_FAILED;//disconnected
                } 
        }  
    }
    
    /**
     * Starts a new Rec on every call and always returns true; SocketConnect calls it only right
     * after it has opened a socket.
     */
    private boolean InitMessageThread()
    {
   		recThread = new Thread(new Rec());
   		recThread.start();
   		return true;
    }
    
    /**
     * Interrupts a live reader and always clears the reference, even if the interrupt throws. An
     * interrupt does not unblock a socket read; a reader blocked in headsync ends when SocketClose
     * closes the socket and the read throws.
     */
    private boolean UnInitMessageThread()
    {
    	try
    	{
    		if(recThread != null){
    			if(recThread.isAlive()){
    				recThread.interrupt();
    			}
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally {
    		recThread = null;
		}
    	return true;
    }
    
    /**
     * Connects the shared socket and starts its reader only when no socket is held yet. When a
     * socket already exists, nothing is done, so repeated calls do not start a second reader.
     * Returns whether a socket is held, so a refused connection takes the failed branch.
     */
    private boolean SocketConnect()
    {
    	Log.e(TAG, "SocketConnect");
        if(SocketEx.getInstance().getSocket() == null)
        {
        	Log.d("carcam_dev", "连接设备端地址-----------+" + VLCApplication.getInstrance().ip);
            // After this, a null socket means the connect failed.
            SocketEx.getInstance().connect();
            if(SocketEx.getInstance().getSocket() != null)
            	InitMessageThread();
        }
        return SocketEx.getInstance().getSocket() != null;
    }

    /**
     * Closes the command socket, posts socket_connect_close once per connection and drops the
     * reader thread. It is called from the state thread, from Rec and from the handler, so it has
     * to work when the socket is already gone.
     */
    private void SocketClose()
    {	
    	Log.e(TAG, "SocketClose");
		try {
			if(SocketEx.getInstance().getSocket() != null)
			{
				SocketEx.getInstance().getSocket().close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally
		{
			// Cleared in finally so a failed close still leaves null, which SocketConnect needs
			// before it will open a new socket.
			SocketEx.getInstance().setSocket(null);
		}
		
    	// The flag makes a second close of the same connection quiet, so listeners get one close
    	// event per successful connect.
    	if(Constant.CarRecordContant.bTCPCommSocketConnected)
    	{
    		Constant.CarRecordContant.bTCPCommSocketConnected = false;
    		EventBus.getDefault().post(new BusEvent("socket_connect_close"));
		}
    	
    	UnInitMessageThread();
    }
    
    /**
     * Shifts the 12-byte window left one byte per read until bytes 0-1 are 0xFF 0xF0 and bytes 4-5
     * match PROTOCOL_VERSION, then decodes command and length and reads exactly that many
     * parameter bytes. A sync pair with any other version is treated as data and the search goes
     * on.
     */
    private void headsync() throws IOException
    {
    	while(true)
    	{
    		// The shift must come before the read: it drops the oldest byte so the new one always
    		// lands in header[11].
    		header[0] = header[1];
    		header[1] = header[2];
    		header[2] = header[3];
    		header[3] = header[4];
    		header[4] = header[5];
    		header[5] = header[6];
    		header[6] = header[7];
    		header[7] = header[8];
    		header[8] = header[9];
    		header[9] = header[10];
    		header[10] = header[11];
    		// Reads one byte per pass, so resynchronising after garbage costs one read per skipped
    		// byte.
    		// read() gives -1 once the camera has closed the connection; that ends the frame
    		// search with an IOException instead of looping on 0xFF forever.
    		int next = SocketEx.getInstance().getSocket().getInputStream().read();
    		if(next < 0)
    		{
    			throw new IOException("connection closed by the camera");
    		}
    		header[11] = (byte)next;
    		// Masking with 0xFF compares the byte values unsigned, since 0xFF and 0xF0 are
    		// negative as Java bytes.
    		if((((header[0] & 0xFF) == 0xFF) && ((header[1] & 0xFF) == 0xF0)))
    		{
    			protocolversion = ((header[4] & 0xFF)<<8) | (header[5] & 0xFF);
    			if(protocolversion == TCPCommandConstant.PROTOCOL_VERSION)
    				break;
    		}
    	}
    	
    	// Big-endian 32-bit command: bytes 00 00 01 02 give 258.
    	command = ((header[6] & 0xFF)<<24) | ((header[7] & 0xFF)<<16) | ((header[8] & 0xFF)<<8) | (header[9] & 0xFF);
		// Two unsigned bytes, so the length runs from 0 to 65535; bytes 00 05 give 5.
		paralen = ((header[10] & 0xFF)<<8) | (header[11] & 0xFF);
		
		// A fresh array for every frame, so a zero length gives an empty parameter instead of the
		// previous frame's bytes.
		parameter = new byte[paralen];
		if(paralen > 0)
		{
			InputStream in = SocketEx.getInstance().getSocket().getInputStream();
			int offset = 0;
			// read may return fewer bytes than asked for, so the loop continues until the whole
			// parameter has arrived or the stream ends.
			while(offset < paralen)
			{
				int n = in.read(parameter, offset, paralen - offset);
				if(n < 0)
				{
					throw new IOException("connection closed while reading parameter");
				}
				offset += n;
			}
		}		
    }

    /**
     * Queues the write on the application's pool and returns at once; synchronized covers only the
     * queueing, not the write. The callback, when given, runs on the pool thread with false for a
     * null buffer, no socket or a failed write, and true once the flush returns.
     */
    public synchronized void sendCommand(final byte[] cmdbuffer, final CommMsgCallBack commMsgCallBack)
    {
    	VLCApplication.poolProxy.execute(new Runnable() {

			@Override
			public void run() {
				if(cmdbuffer == null)
				{
					if(commMsgCallBack != null)
						commMsgCallBack.onCommMsgSendResult(false);
					return;
				}
				
				// The socket is checked when the task runs, not when it is queued, so a close
				// between the two reports false instead of writing.
				if(SocketEx.getInstance().getSocket() == null)
				{
					if(commMsgCallBack != null)
						commMsgCallBack.onCommMsgSendResult(false);
					return;
				}
				
				try {
					SocketEx.getInstance().getSocket().getOutputStream().write(cmdbuffer);
					SocketEx.getInstance().getSocket().getOutputStream().flush();
				} catch (IOException e) {
					e.printStackTrace();
					// Hands the cleanup to the handler so the socket is closed and the state set
					// to FAILED on the handler's thread.
					handler.sendEmptyMessage(0);
					if(commMsgCallBack != null)
						commMsgCallBack.onCommMsgSendResult(false);
					return;
				}
				if(commMsgCallBack != null)
					commMsgCallBack.onCommMsgSendResult(true);
			}
		});
	}
    
	/**
	 * Sends the current local time as 7 bytes: year high byte then low byte, followed by month,
	 * day, hour, minute and second as one byte each. Also called when the camera asks for a forced
	 * time update.
	 */
	public void updateSystimetoCarcam(CommMsgCallBack commMsgCallBack){
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");    
        Date currentDate = new Date();
        String date = sDateFormat.format(currentDate);
        // Substring offsets follow the yyyyMMddHHmmss pattern: 0-4 year, 4-6 month, 6-8 day, 8-10
        // hour, 10-12 minute, 12-14 second; month comes out as 1 to 12.
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(4, 6));
        int day = Integer.parseInt(date.substring(6, 8));
        int hour = Integer.parseInt(date.substring(8, 10));
        int minute = Integer.parseInt(date.substring(10, 12));
        int second = Integer.parseInt(date.substring(12, 14));
        Log.d("carcam_dev", "year:" + year + " month:" + month + " day:" + day + " hour:" + hour + " minute:" + minute + " second:" + second);
        byte[] parameter = new byte[7];
        parameter[0] = (byte)(year>>8&0xff);
        parameter[1] = (byte)(year&0xff);
        parameter[2] = (byte)(month&0xff);
        parameter[3] = (byte)(day&0xff);
        parameter[4] = (byte)(hour&0xff);
        parameter[5] = (byte)(minute&0xff);
        parameter[6] = (byte)(second&0xff);
		sendCommand(new TCPCommand().BuildCommand(TCPCommandConstant.CMD_SYSTEMTIME_SEND_TO_SYS, parameter),commMsgCallBack);
	}
    
    /**
     * Same 7-byte layout as updateSystimetoCarcam, but hour and minute come from the caller's
     * strings while date and second come from the clock; the caller also picks the command. Text
     * that is not a number makes parseInt throw before anything is sent, and the callback is not
     * called.
     */
    @SuppressWarnings("deprecation")
	public void sendSleepTimetoCarcam(int commandid,String hours,String minutes,CommMsgCallBack commMsgCallBack){
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");    
        Date currentDate = new Date();
        String date = sDateFormat.format(currentDate);
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(4, 6));
        int day = Integer.parseInt(date.substring(6, 8));
        int hour = Integer.parseInt(hours);
        int minute =  Integer.parseInt(minutes);
        int second = Integer.parseInt(date.substring(12, 14));
        Log.d("carcam_dev", "year:" + year + " month:" + month + " day:" + day + " hour:" + hour + " minute:" + minute + " second:" + second);
        byte[] parameter = new byte[7];
        parameter[0] = (byte)(year>>8&0xff);
        parameter[1] = (byte)(year&0xff);
        parameter[2] = (byte)(month&0xff);
        parameter[3] = (byte)(day&0xff);
        parameter[4] = (byte)(hour&0xff);
        // Only the low byte of hour and minute is sent, so a value of 300 would go out as 44.
        parameter[5] = (byte)(minute&0xff);
        parameter[6] = (byte)(second&0xff);
		sendCommand(new TCPCommand().BuildCommand(commandid, parameter),commMsgCallBack);
	}
    
    /**
     * Parameter is a 12-byte header of index, linkage and name length, each 32-bit big-endian,
     * followed by the name in UTF-8; the name "ab" gives 14 bytes with a length of 2. The length
     * counts bytes, so a character that takes three bytes in UTF-8 adds 3.
     */
    public void HwVoiceWakeUpStartTrain(int index,int linkage,String namestring,CommMsgCallBack commMsgCallBack)
    {
    	try {
    		int namestringlen = namestring.getBytes("UTF-8").length;
			int paramlen = 12 + namestringlen;
			byte[] parameter = new byte[paramlen];
			parameter[0] = (byte)(index>>24&0xff);
			parameter[1] = (byte)(index>>16&0xff);
			parameter[2] = (byte)(index>>8&0xff);
			parameter[3] = (byte)(index&0xff);
			parameter[4] = (byte)(linkage>>24&0xff);
			parameter[5] = (byte)(linkage>>16&0xff);
			parameter[6] = (byte)(linkage>>8&0xff);
			parameter[7] = (byte)(linkage&0xff);
			parameter[8] = (byte)(namestringlen>>24&0xff);
	        parameter[9] = (byte)(namestringlen>>16&0xff);
	        parameter[10] = (byte)(namestringlen>>8&0xff);
	        parameter[11] = (byte)(namestringlen&0xff);
	        System.arraycopy(namestring.getBytes("UTF-8"), 0, parameter, 12, namestringlen);
	        Log.d(TAG, "start train namelen: " + namestringlen);
			sendCommand(new TCPCommand().BuildCommand(TCPCommandConstant.CMD_HW_VOICEWAKEUP_START_TRAIN, parameter),commMsgCallBack);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if(commMsgCallBack != null)
				commMsgCallBack.onCommMsgSendResult(false);
		}
    }
    
    /**
     * This and the next two commands carry no parameter, so BuildCommand gets null.
     */
    public void HwVoiceWakeUpContinueTrain(CommMsgCallBack commMsgCallBack)
    {
		sendCommand(new TCPCommand().BuildCommand(TCPCommandConstant.CMD_HW_VOICEWAKEUP_CONTINUE_TRAIN, null),commMsgCallBack);
    }
    
    public void HwVoiceWakeUpSwitchToWakeUpMode(CommMsgCallBack commMsgCallBack)
    {
		sendCommand(new TCPCommand().BuildCommand(TCPCommandConstant.CMD_HW_VOICEWAKEUP_SWITCH_TO_WAKEUP_MODE, null),commMsgCallBack);
    }
    
    public void HwVoiceWakeUpSwitchToTrainMode(CommMsgCallBack commMsgCallBack)
    {
		sendCommand(new TCPCommand().BuildCommand(TCPCommandConstant.CMD_HW_VOICEWAKEUP_SWITCH_TO_TRAIN_MODE, null),commMsgCallBack);
    }

	/**
	 * Asks the camera to play its auth digits; no parameter.
	 */
	public void NotifyCarcamPlayAuthDigit(CommMsgCallBack commMsgCallBack){
		sendCommand(new TCPCommand().BuildCommand(TCPCommandConstant.CMD_ACCESS_AUTH_5, null),commMsgCallBack);
	}

	/**
	 * The auth number goes out as 4 big-endian bytes: 1234 becomes 00 00 04 D2.
	 */
	public void SendToCarcamAuthDigit(int authnumber, CommMsgCallBack commMsgCallBack){
		
        byte[] param = new byte[4];
        param[0] = (byte)(authnumber>>24&0xff);
        param[1] = (byte)(authnumber>>16&0xff);
        param[2] = (byte)(authnumber>>8&0xff);
        param[3] = (byte)(authnumber&0xff);
		sendCommand(new TCPCommand().BuildCommand(TCPCommandConstant.CMD_ACCESS_AUTH_3, param),commMsgCallBack);
	}
	
	/**
	 * Same 4-byte encoding as SendToCarcamAuthDigit, sent as the monitor auth command that Rec's
	 * BIND_DEVICE_AUTH_4 reply answers.
	 */
	public void SendToCarcamMonitorAuthDigit(int authnumber, CommMsgCallBack commMsgCallBack){
		
        byte[] param = new byte[4];
        param[0] = (byte)(authnumber>>24&0xff);
        param[1] = (byte)(authnumber>>16&0xff);
        param[2] = (byte)(authnumber>>8&0xff);
        param[3] = (byte)(authnumber&0xff);
		sendCommand(new TCPCommand().BuildCommand(TCPCommandConstant.CMD_BIND_DEVICE_AUTH_3, param),commMsgCallBack);
	}

	public void NotifyCarcamSnapshot(CommMsgCallBack commMsgCallBack){
		sendCommand(new TCPCommand().BuildCommand(TCPCommandConstant.CMD_CARCAM_SHAPSHOT, null),commMsgCallBack);
	}

	public void NotifyCarcamCommonVideoDownloadStart(CommMsgCallBack commMsgCallBack){
        
		sendCommand(new TCPCommand().BuildCommand(TCPCommandConstant.CMD_DOWNLOAD_COMMON_VIDEO_START, null),commMsgCallBack);
	}

	public void NotifyCarcamCommonVideoDownloadStop(CommMsgCallBack commMsgCallBack){
		sendCommand(new TCPCommand().BuildCommand(TCPCommandConstant.CMD_DOWNLOAD_COMMON_VIDEO_STOP, null),commMsgCallBack);
	}

	/**
	 * Called by the state thread about every 4 seconds with no callback; the camera's heartbeat is
	 * only logged by Rec.
	 */
	public void SendHeartBeatToCarcam(CommMsgCallBack commMsgCallBack){
		Log.e(TAG, "SendHeartBeatToCarcam");
		sendCommand(new TCPCommand().BuildCommand(TCPCommandConstant.CMD_HEART_BEAT, null),commMsgCallBack);
	}
	
	/**
	 * The name goes out as raw UTF-8 with no terminator or length prefix, so the frame's length
	 * field carries its size. File types 0, 1 and 2 select the alarm image, alarm video and common
	 * video delete commands; any other type sends nothing and reports false.
	 */
	public void DeleteCarcamMediaFile(String mediafilename,int filetype,CommMsgCallBack commMsgCallBack){
		try {
			int filenamelen = mediafilename.getBytes("UTF-8").length;
			byte[] parameter = new byte[filenamelen];
			System.arraycopy(mediafilename.getBytes("UTF-8"), 0, parameter, 0, filenamelen);
			TCPCommand COMMMAND = new TCPCommand();
			if(0 == filetype)
			{
				sendCommand(COMMMAND.BuildCommand(TCPCommandConstant.CMD_DELETE_ALARM_IMG_FILE, parameter),commMsgCallBack);
			}
			else if(1 == filetype)
			{
				sendCommand(COMMMAND.BuildCommand(TCPCommandConstant.CMD_DELETE_ALARM_VIDEO_FILE, parameter),commMsgCallBack);
			}
			else if(2 == filetype)
			{
				sendCommand(COMMMAND.BuildCommand(TCPCommandConstant.CMD_DELETE_COMMON_VIDEO_FILE, parameter),commMsgCallBack);
			}
			else
			{
				Log.e(TAG, "DeleteCarcamMediaFile filetype error");
				if(commMsgCallBack != null)
					commMsgCallBack.onCommMsgSendResult(false);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if(commMsgCallBack != null)
				commMsgCallBack.onCommMsgSendResult(false);
		}
	}
	
	public void SendVolumeSetToCarcam(int volume, CommMsgCallBack commMsgCallBack){
		
		byte[] parameter = new byte[1];
		// Accepts 0 to 20 inclusive; 21 or -1 report false and send nothing.
		if((volume > 20) || (volume < 0))
		{
			Log.e(TAG, "SendVolumeSetToCarcam volume illegl " + volume);
			if(commMsgCallBack != null)
				commMsgCallBack.onCommMsgSendResult(false);
			return;
		}
		parameter[0] = (byte)(volume&0xff);
		
		sendCommand(new TCPCommand().BuildCommand(TCPCommandConstant.CMD_SETFUNC_PLAY_VOLUME, parameter),commMsgCallBack);
	}
	
	/**
	 * Sends one byte holding only the low 8 bits of param, so 256 goes out as 0.
	 */
	public void SendConfigToCarcam(int command, int param, CommMsgCallBack commMsgCallBack){
		byte[] parameter = new byte[1];
		parameter[0] = (byte)(param&0xff);				
		sendCommand(new TCPCommand().BuildCommand(command, parameter),commMsgCallBack);
	}
	
	/**
	 * Sends the caller's bytes unchanged as the parameter.
	 */
	public void SendConfigToCarcam(int command, byte[] param, CommMsgCallBack commMsgCallBack){				
		sendCommand(new TCPCommand().BuildCommand(command, param),commMsgCallBack);
	}
	
	/**
	 * Sends the command with no parameter; SendSDOpToCarcam below does the same.
	 */
	public void SendConfigToCarcam(int command, CommMsgCallBack commMsgCallBack){
		sendCommand(new TCPCommand().BuildCommand(command, null),commMsgCallBack);
	}
	
	public void SendSDOpToCarcam(int command, CommMsgCallBack commMsgCallBack){
		sendCommand(new TCPCommand().BuildCommand(command, null),commMsgCallBack);
	}
	
	/**
	 * Blocks the calling thread until the file has been written or sending fails. Returns -1 for a
	 * bad field, a failed connect or a failed write, and 0 when the loop ends, including when a
	 * reply stops it early; the camera's answer arrives later as the update_reply_code event with
	 * Constant.CarRecordContant.UpdateReplyCode set.
	 */
	public int SendUpdateRomToCarcam(String romfilename, String romfilepath, String md5String, String romversion, int mode){
		bSendUpdatePackageOK = false;
    	File romfile = new File(romfilepath);
    	// File.length gives 0 for a missing file, so the header still builds and the missing file
    	// is caught when it is opened below.
    	int romfilesize = (int) romfile.length();	
    	
    	Log.e(TAG, "romfilepath :"+romfilepath + " size:" + romfilesize);
    	
    	// Header layout: 0-127 file name in UTF-8, zero-padded; 128-131 name length; 132-135 file
    	// size; 136-167 MD5 text; 168-171 version text; 172-175 mode; 176-179 checksum. All
    	// integers are big-endian.
    	byte[] msghead = new byte[180];
		try {
			int filenamelength = romfilename.getBytes("UTF-8").length;
			// The limit keeps the name inside its 128-byte slot, so it cannot overwrite the length
			// at 128.
			if(filenamelength > 128)
			{
				Log.e(TAG, "romfilename longer than 128 bytes. len:" + filenamelength);
				return -1;
			}
			System.arraycopy(romfilename.getBytes("UTF-8"), 0, msghead, 0, filenamelength);
			
			msghead[128] = (byte)(filenamelength>>24&0xff);
			msghead[129] = (byte)(filenamelength>>16&0xff);
			msghead[130] = (byte)(filenamelength>>8&0xff);
			msghead[131] = (byte)(filenamelength&0xff);
			
			msghead[132] = (byte)(romfilesize>>24&0xff);
            msghead[133] = (byte)(romfilesize>>16&0xff);
            msghead[134] = (byte)(romfilesize>>8&0xff);
            msghead[135] = (byte)(romfilesize&0xff);
            
            int md5len = md5String.getBytes("UTF-8").length;
            // 32 bytes is the space from 136 up to the version slot at 168.
            if(md5len > 32)
            {
            	Log.e(TAG, "md5len longer than 32 bytes. len:" + md5len);
            	return -1;
            }
            System.arraycopy(md5String.getBytes("UTF-8"), 0, msghead, 136, md5len);
            
            int romversionlength = romversion.getBytes("UTF-8").length;
            // Four bytes fill 168-171 exactly, leaving the mode at 172 untouched.
            if(romversionlength > 4)
            {
            	Log.e(TAG, "romversion length longer than 4 bytes. len:" + romversionlength);
            	return -1;
            }
            System.arraycopy(romversion.getBytes("UTF-8"), 0, msghead, 168, romversionlength);
        	
            msghead[172] = (byte)(mode>>24&0xff);
            msghead[173] = (byte)(mode>>16&0xff);
            msghead[174] = (byte)(mode>>8&0xff);
            msghead[175] = (byte)(mode&0xff);
            
            int i = 0;
            int checksum = 0;
            // Checksum is the plain sum of the unsigned bytes 0-175; the largest sum, 176 × 255 =
            // 44880, fits easily. Example: a header whose only nonzero bytes are 0x61 and 0x62
            // sums to 195.
            for(i = 0;i < 176;i++)
            {
            	checksum += (msghead[i] & 0xFF);
            }
            
            msghead[176] = (byte)(checksum>>24&0xff);
            msghead[177] = (byte)(checksum>>16&0xff);
            msghead[178] = (byte)(checksum>>8&0xff);
            msghead[179] = (byte)(checksum&0xff);
            
            Log.e(TAG, "checksum :"+ checksum);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return -1;
		}
		
    	// Set before the reply thread starts, so a reply can clear it and stop the file loop.
    	bSendDataToCarcam = true;
    	// Reuses an existing upload socket if one is still held; otherwise opens a new one.
    	if(!UpdateSocketConnect())
        {
        	Log.e(TAG, "UpdateSocketConnect failed");
			return -1;
        }
		
		//rec notice
		// The reply thread may clear updatesocket, so the sender keeps its own reference.
		Socket sendsocket = updatesocket;
		mUpdateRecThread = new Thread(new UpdateRecThread());
		mUpdateRecThread.start();
		
		//msghead send
		try {
			sendsocket.getOutputStream().write(msghead);
		} catch (IOException e2) {
			e2.printStackTrace();
			Log.e(TAG, "send update msg head error");
	    	UpdateSocketClose();
			StopUpdateRecThread();
			return -1;
		}
		//send file
		byte[] tempbytes = new byte[1024*4];
		InputStream in;
		try {
			in = new FileInputStream(romfilepath);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
	    	UpdateSocketClose();
			StopUpdateRecThread();
			return -1;
		}
    	int byteread =0;
    	try {
			// The loop also stops when a reply clears bSendDataToCarcam, leaving the rest of the
			// file unsent.
			while((byteread = in.read(tempbytes))!=-1 && (bSendDataToCarcam))
			{
				sendsocket.getOutputStream().write(tempbytes, 0, byteread);
			}
		}
		catch (IOException e2) {
			e2.printStackTrace();
			try {
				in.close();
			} catch (IOException e) {
			}
			// A reply clears bSendDataToCarcam and closes the socket; a write failing after that
			// ends the send as the reply does, not as a send error.
			if(bSendDataToCarcam)
			{
	    	UpdateSocketClose();
			StopUpdateRecThread();
			return -1;
			}
		}
    	try {
    		in.close();
    	} catch (IOException e2) {
    	}
    	
    	// True only if no reply arrived before the last chunk was written; the reply thread reads
    	// it to pick between paired codes.
    	bSendUpdatePackageOK = bSendDataToCarcam;
		return 0;
    }
    
    /**
     * Reads the 180-byte reply and sets UpdateReplyCode. A checksum mismatch gives 21; a zero
     * checksum gives 23 if the package was fully sent, else 22; otherwise the code is read from
     * bytes 172-175. A read error gives 25 or 24 on the same basis. Every path clears the sending
     * flag, posts update_reply_code and closes the upload socket.
     */
    private class UpdateRecThread implements Runnable {
        @Override
        public void run() {

	    	//msgreply recv
			byte[] updatemsghead = new byte[180];
			try {
				InputStream replyin = updatesocket.getInputStream();
				int got = 0;
				while(got < updatemsghead.length)
				{
					// Partial reads are added up; at end of stream the loop stops, leaving the
					// unread bytes zero.
					int n = replyin.read(updatemsghead, got, updatemsghead.length - got);
					if(n < 0)
						break;
					got += n;
				}
				int i = 0;
				int checksum_reply = 0;
				for(i = 0;i < 176;i++)
				{
					checksum_reply += (updatemsghead[i] & 0xFF);
				}
				Log.e(TAG, "update_reply_code checksum caculate: "+ checksum_reply );
				// Stored checksum at 176-179, big-endian, compared with the sum of bytes 0-175 as
				// the request uses.
				int checksum = ((updatemsghead[176] & 0xFF)<<24) | ((updatemsghead[177] & 0xFF)<<16) | ((updatemsghead[178] & 0xFF)<<8) | (updatemsghead[179] & 0xFF);
				if(checksum != checksum_reply){
					Log.e(TAG, "update reply head checksum error checksum:" + checksum);
					if(bSendUpdatePackageOK)
						Constant.CarRecordContant.UpdateReplyCode = 21;
					else
						Constant.CarRecordContant.UpdateReplyCode = 21;
				}
				else if(checksum == 0)
				{
	    			// A reply with no data at all, such as a stream that ended before the first
	    			// byte, sums to 0 with a stored 0, so it lands in this branch rather than the
	    			// mismatch branch.
	    			if(bSendUpdatePackageOK)
	    				Constant.CarRecordContant.UpdateReplyCode = 23;
	    			else
	    				Constant.CarRecordContant.UpdateReplyCode = 22;
				}
				else
				{
					// The result code sits in bytes 172-175, the slot the request uses for its
					// mode.
					int flag = ((updatemsghead[172] & 0xFF)<<24) | ((updatemsghead[173] & 0xFF)<<16) 
        					| ((updatemsghead[174] & 0xFF)<<8) | (updatemsghead[175] & 0xFF);
					Log.e(TAG, "update_reply_code:" + flag);
					Constant.CarRecordContant.UpdateReplyCode = flag;
				}
				// Clearing the flag stops the sender's file loop; closing the socket below makes
				// its next write fail, and the send loop treats that failure as the end of the
				// upload.
				bSendDataToCarcam = false;
				EventBus.getDefault().post(new BusEvent("update_reply_code"));
				
				UpdateSocketClose();
			} catch (IOException e) {
				e.printStackTrace();
				if(bSendUpdatePackageOK)
					Constant.CarRecordContant.UpdateReplyCode = 25;
				else
					Constant.CarRecordContant.UpdateReplyCode = 24;
				bSendDataToCarcam = false;
				EventBus.getDefault().post(new BusEvent("update_reply_code"));

				UpdateSocketClose();
				Log.e(TAG, "UpdateRecThread receive error");
			}
        }
    }
    
    /**
     * Returns true without connecting if a socket is already held. Otherwise it opens a blocking
     * connection to the application's ip on port 10090 and returns false on any failure.
     */
    private boolean UpdateSocketConnect()
    {
    	boolean result = true;
        if(updatesocket == null)
        {        	
    		try {
    			updatesocket = new Socket(InetAddress.getByName(VLCApplication.getInstrance().ip), 10090);
    		} catch (UnknownHostException e) {
    			e.printStackTrace();
    			result = false;
    		} catch (IOException e) {
    			e.printStackTrace();
    			result = false;
    		}    		
        }
    	return result;    	
    }
    
    /**
     * Always clears the field, even if close throws, so the next upload connects afresh.
     */
    private void UpdateSocketClose()
    {
    	Log.e(TAG, "10090 SocketClose");
		try {
			if(updatesocket != null)
			{
				updatesocket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			updatesocket = null;
		}
    }
    
    /**
     * Interrupts a live reply thread and clears the reference. Its blocked read is ended by
     * UpdateSocketClose, which callers run first, since an interrupt does not end a socket read.
     */
    void StopUpdateRecThread()
    {
		try
    	{
    		if(mUpdateRecThread != null){
    			if(mUpdateRecThread.isAlive()){
    				mUpdateRecThread.interrupt();
    			}
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally {
    		mUpdateRecThread = null;
		}
    }

	public TCPCommService() {
		Log.e(TAG, "----TCPCommService ");
	}

    /**
	 * 描述：Service创建时调用该方法
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "----TCPCommService onCreate");
		// Registered before the thread starts, so the disconnect event the thread can post right
		// away reaches onEventAsync.
		EventBus.getDefault().register(this);
		// Set before the thread starts, so Rec has a context ready for the frames that save
		// preferences.
		context = getApplicationContext();
		mTCPCommThread = new TCPCommThread();
		mTCPCommThread.start();
	}

	/**
	 * 描述：Service启动时调用该方法
	 * 
	 * @param intent
	 * @param startId
	 * @see android.app.Service#onStart(Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		// The first start reuses the thread from onCreate; a later start after a stop request
		// replaces the flagged thread with a new one, since the old one is finishing or done.
		super.onStart(intent, startId);
		Log.e(TAG, "----TCPCommService onStart");
		if(null != mTCPCommThread)
		{
			// 创建并启动线程
			if(mTCPCommThread.isStopFlag())
			{
				mTCPCommThread = new TCPCommThread();
				mTCPCommThread.start();
			}
		}
		// Set on every start, even when the running thread was kept.
		isTcpCommRunning = true;
	}
	public static boolean isTcpCommRunning(){
		return isTcpCommRunning;
	}
	/**
	 * 描述：处理 EventBus 事件
	 */
	public void onEventAsync(BusEvent event){
		// EventBus calls onEventAsync on its own background thread. The service's own
		// ChangeToWiFiDisconnectState and ConnectShutdownByServer events arrive here too, since it
		// is registered for BusEvent.
		Log.e(TAG, "-Event-"+event.getText());
		if(event.getText().equalsIgnoreCase("VideoDownloadStart"))
		{
			NotifyCarcamCommonVideoDownloadStart(null);
		}
		else if(event.getText().equalsIgnoreCase("VideoDownloadStop"))
		{
			NotifyCarcamCommonVideoDownloadStop(null);
		}
		else if(event.getText().equalsIgnoreCase("NotifyCarcamSnapshot"))
		{
			NotifyCarcamSnapshot(null);
		}
		else if((event.getText().equalsIgnoreCase("ChangeToWiFiDisconnectState"))
				|| (event.getText().equalsIgnoreCase("ConnectShutdownByServer")))
		{
			Log.e(TAG, "stop TCPCommService");
			// The stop flag ends the state loop, which closes the socket; stopService then leads
			// to onDestroy, which sets the flag again and unregisters from EventBus.
			mTCPCommThread.setStopFlag(true);
			isTcpCommRunning = false;
			getApplicationContext().stopService(new Intent().setClass(getApplicationContext(), TCPCommService.class));
		}
		else if(event.getText().equalsIgnoreCase("BackVideoSend"))
		{
			// Asks for the rear camera state; Rec answers with have_back_video or not_back_video.
			SendSDOpToCarcam(TCPCommandConstant.CMD_GET_UVC_STATE_INFO, null);
		}
	}
	
	@Override
	public void onDestroy() {
		Log.e(TAG, "----TCPCommService onDestroy");
		// Does not wait for the thread: it ends after its current pass and closes the socket
		// itself.
		mTCPCommThread.setStopFlag(true);
		isTcpCommRunning = false;
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	
		// The base implementation calls onStart, where the restart logic lives, and returns the
		// platform's default restart mode.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 描述：解除所有绑定该服务的Activity与该服务的绑定状态，将会调用
	 * 
	 * @param intent
	 * @return
	 * @see android.app.Service#onUnbind(Intent)
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * 描述：与服务已经解除绑定后进行重新绑定时调用
	 * 
	 * @param intent
	 * @see android.app.Service#onRebind(Intent)
	 */
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	/**
	 * 描述：Service与Activity绑定
	 * 
	 * @param intent
	 * @return
	 * @see android.app.Service#onBind(Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Every client gets the same binder, and through it the same service instance.
		return tcpcommIBinder;
	}


}
