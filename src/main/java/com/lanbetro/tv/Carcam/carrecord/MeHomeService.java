/*
 * Fetches a JSON list of recordings over HTTP, turns it into the shared
 * CarRecordContant.mVideoInfo list, and joins or leaves a Wi-Fi network, with other screens
 * driving it through EventBus string events. onCreate saves the application context in a static
 * field, creates the notification object and registers for events. Static helpers such as
 * GetVideoListTry and setNotiType use that context, so the service must be created before they
 * run. A "GetVideoList" event fetches and parses the list, and that posts "ParseVideoList", which
 * comes back here to build per-file durations and cumulative time ranges. Joining a network starts
 * at connectwifi, whose colon-joined event is split in onEventAsync and handed to Connectting,
 * which schedules a repeating retry task.
 */
package com.lanbetro.tv.Carcam.carrecord;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanbetro.common.CarRecordContant;
import com.lanbetro.common.CustomerHttpClient;
import com.lanbetro.common.FileSizeUtil;
import com.lanbetro.common.HttpUtil;
import com.lanbetro.common.NetReceiver;
import com.lanbetro.common.SPUtils;
import com.lanbetro.common.VideoInfo;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.wifi.WifiAdmin;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeHomeService extends Service implements NetReceiver.NetEventHandle
{
	private static final String TAG = "MeHomeService";
	/**
	 * Last network type reported by netState: "NULL", "2G", "3G", "4G", "WIFI" or "UNKNOWN". It
	 * stays "NULL" until the first callback.
	 */
	public static String strNet = "NULL";

	/**
	 * Application context saved in onCreate. It is null until the service has been created.
	 */
	static Context context = null;
	static int index = 0;

	public static NotificationManager notiManager = null;
	/**
	 * Created once in onCreate and reused by each setNotiType call.
	 */
	public static Notification CarRecordNotice = null;
	/**
	 * Shared id, so the notification that setNotiType posts is the one that CancelNoti removes.
	 */
	public static int notiId = 10010;

	public MeHomeService() {
		Log.e(TAG, "----MeHomeService ");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.e(TAG, "----MeHomeService onCreate");
		super.onCreate();
		context = getApplicationContext();
		
		notiManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
    	CarRecordNotice = new Notification();
    	
		// After registering, onEventAsync gets BusEvents on a background thread, so its handlers
		// may block (sleep, blocking HTTP) without stalling the UI.
		EventBus.getDefault().register(this);
		
		// Sets the static wifiAdmin that MyTimerTask uses. Connectting later replaces it.
		wifiAdmin = new WifiAdmin(context);
		wifiAdmin.openWifi();
		wifiAdmin.startScan();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Routes string commands. "AllDownComplete" drops Wi-Fi only when the app is not in the
	 * foreground, then clears the download notification and posts "VideoDownloadStop".
	 */
	public void onEventAsync(BusEvent event) {
		if (event.getText().equalsIgnoreCase("GetVideoList")) {
			GetVideoList();
		} else if (event.getText().equalsIgnoreCase("ParseVideoList")) {
			ParseListBind();
		}else if(event.getText().equalsIgnoreCase("socket_connect_success"))
		{
		}else if(event.getText().equalsIgnoreCase("AllDownComplete")){
			if(!isAppCurrentTop(context))
			{
				disconnectwifi(context);
			}
			CancelNoti(context);
			EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
		}else if(event.getText().equalsIgnoreCase("ConnectShutdownByServer"))
		{
			disconnectwifi(context);
		}else if (event.getText().startsWith("CreateNewTimeTask")) {
			// The text has the form "CreateNewTimeTask:SSID:password:type", as built by
			// connectwifi. For example, "CreateNewTimeTask:Cam1:abc123:3" gives SSID Cam1,
			// password abc123 and type 3. Fields are read by position, so neither value may
			// contain a colon.
			String []temp = event.getText().split(":");
			String str_SSID = temp[1];
			String strPassWork = temp[2];
			int ntype = Integer.valueOf(temp[3]);
			Connectting(str_SSID, strPassWork, ntype);
		}
		
		// This check sits outside the chain above, and a timeout stops the retry timer.
		if(event.getText().equalsIgnoreCase("connecttimeout"))
		{
			cancelTimeTask();
		}
	}

	@Override
	public void onDestroy() { super.onDestroy();}

	/**
	 * Starts an asynchronous request. A JSON object reply is passed to ParseVideoList unless its
	 * "titlefolder" is empty. Array replies and failures only reach the base handler. If starting
	 * the request throws, this thread gets a Looper and GetVideoListTry fetches the list by
	 * blocking instead.
	 */
	public synchronized static void GetVideoList() {
		try {
			String urlString = "http://192.168.1.1/ini.htm?cmd=commonvideolist";
			Log.e(TAG, "----urlString:" + urlString);
			HttpUtil.get(urlString, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					// 自动解析返回的JSON数据
					try {
						// An empty "titlefolder" is taken as "no list" and nothing is parsed; a
						// missing key throws and is only logged.
						if (response.getString("titlefolder").equalsIgnoreCase(
								""))
							return;
						else {
							Log.e(TAG, "----list:" + response.toString());
							ParseVideoList(response);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				protected void finalize() throws Throwable {
					super.finalize();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
			// Looper.prepare throws if the thread already has a Looper, hence the check.
			if (Looper.myLooper() == null)
				Looper.prepare();
			GetVideoListTry();
		}
	}

	/**
	 * Blocking fallback: it fetches the same URL through CustomerHttpClient and parses the reply
	 * only if it is non-empty. Any error, including malformed JSON, is only logged.
	 */
	public static void GetVideoListTry() {
		try {
			String urlString = "http://192.168.1.1/ini.htm?cmd=commonvideolist";
			String strGet = CustomerHttpClient.get(context, urlString);
			if (strGet != null && !strGet.equalsIgnoreCase("")) {
				JSONObject dataJsonObject = new JSONObject(strGet);
				Log.e(TAG, "----GetVideoListTry list:"
						+ dataJsonObject.toString());
				ParseVideoList(dataJsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the shared list and refills it from "mp4data", keeping only entries whose filename
	 * resolves inside the local download folder. Each kept item gets a video URL built from
	 * "mp4folder", a thumbnail URL from "titlefolder" plus "title", a size and a local path. A
	 * JSON error partway through leaves the entries added so far and posts nothing.
	 */
	public static void ParseVideoList(JSONObject objJson) {
		try {
			String str_mp4folder = objJson.getString("mp4folder");
			String str_thumbfolder = objJson.getString("titlefolder");
			if (CarRecordContant.mVideoInfo == null)
				CarRecordContant.mVideoInfo = new ArrayList<VideoInfo>();
			CarRecordContant.mVideoInfo.clear();
			JSONArray VideoArray = objJson.getJSONArray("mp4data");
			for (int i = 0; i < VideoArray.length(); i++) {
				JSONObject VideoData = (JSONObject) VideoArray.opt(i);
				if (!isInLocalDir(VideoData.getString("filename")))
					continue;
				VideoInfo mVideoInfoItem = new VideoInfo();
				mVideoInfoItem.setFileShortName(VideoData.getString("filename"));
				mVideoInfoItem.setfilename("http://192.168.1.1/"
						+ str_mp4folder + "/" + VideoData.getString("filename"));
				mVideoInfoItem.setthumbnail("http://192.168.1.1/"
						+ str_thumbfolder + "/" + VideoData.getString("title"));
				mVideoInfoItem.settime(VideoData.getString("time"));
				// "filesize" arrives as a string and is parsed to a long.
				mVideoInfoItem.setSize(Long.valueOf(VideoData
						.getString("filesize")));
				mVideoInfoItem.setstrLocalPath(CarRecordContant.strDirLocal
						+ mVideoInfoItem.getFileShortName());

				File filetmp = new File(mVideoInfoItem.getstrLocalPath());
				// A local file that matches the listed size counts as "finish", and any other size
				// as "pause". For example, listed 1000 and local 400 gives "pause". With no local
				// file, no state is set here.
				if (filetmp.exists()) {
					mVideoInfoItem.setbExistLocal(true);
					mVideoInfoItem.setlocalsize((long) FileSizeUtil
							.getFileOrFilesSize(
									mVideoInfoItem.getstrLocalPath(),
									1));
					if (mVideoInfoItem.getSize() == mVideoInfoItem
							.getlocalsize())
						mVideoInfoItem.setstate("finish");
					else
						mVideoInfoItem.setstate("pause");
				} else
					mVideoInfoItem.setbExistLocal(false);
				CarRecordContant.mVideoInfo.add(mVideoInfoItem);
			}
			if (CarRecordContant.mVideoInfo.size() < 0)
				return;
			// Control comes back through onEventAsync, which calls ParseListBind on this list.
			EventBus.getDefault().post(new BusEvent("ParseVideoList"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the folder and folder+name canonically, which collapses ".." and links, and accepts
	 * the name only if the result lies under the folder. The folder is taken as the parent of
	 * strDirLocal+"_", so strDirLocal is expected to end with a separator. For example, with
	 * "/sd/cam/", "a.mp4" resolves to "/sd/cam/a.mp4" and is accepted, while "../x.mp4" resolves
	 * to "/sd/x.mp4" and is rejected. An IOException rejects the name.
	 */
	private static boolean isInLocalDir(String strName) {
		try {
			String strBase = CarRecordContant.strDirLocal == null ? "" : CarRecordContant.strDirLocal;
			File baseDir = new File(strBase + "_").getCanonicalFile().getParentFile();
			File target = new File(strBase + strName).getCanonicalFile();
			if (baseDir == null)
				return false;
			String strBasePath = baseDir.getPath();
			// The trailing separator stops a sibling such as "/sd/cam2/x" from matching the prefix
			// "/sd/cam".
			if (!strBasePath.endsWith(File.separator))
				strBasePath = strBasePath + File.separator;
			return target.getPath().startsWith(strBasePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start an activity from a non-activity context such as a
	 * service. SINGLE_TOP reuses the target if it is already on top.
	 */
	static void startDefault(final Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		context.startActivity(intent);
	}

	/**吐丝**/
	void myToster(final String strShow2) {
		final String strShow = strShow2;
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vtoster = inflater.inflate(R.layout.custom_toast, null);
				TextView text = (TextView) vtoster.findViewById(R.id.toastext);

				text.setText("    " + strShow + "    ");

				Toast toast = Toast.makeText(context, "Toast", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.setDuration(5000);
				toast.setView(vtoster);
				toast.show();

				Looper.loop();
			}
		}).start();
	}

	/**
	 * Same as myToster, but uses the platform's plain toast view with the given text.
	 */
	void myTost(final String strShow2) {
		final String strShow = strShow2;
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				Toast toast = Toast.makeText(context, strShow,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.setDuration(5000);
				toast.show();
				Looper.loop();
			}
		}).start();
	}

	/**以下是检测联网**/
	@Override
	public void netState(NetReceiver.NetState netCode) {
		switch (netCode) {
		case NET_NO:
			Log.e(TAG, "----没有网络连接");
			strNet = "NULL";
			break;
		case NET_2G:
			Log.e(TAG, "----2g网络");
			strNet = "2G";
			break;
		case NET_3G:
			Log.e(TAG, "----3g网络");
			strNet = "3G";
			break;
		case NET_4G:
			Log.e(TAG, "----4g网络");
			strNet = "4G";
			break;
		case NET_WIFI:
			Log.e(TAG, "----WIFI网络");
			strNet = "WIFI";
			break;
		case NET_UNKNOWN:
			Log.e(TAG, "----未知网络");
			strNet = "UNKNOWN";
			break;
		default:
			Log.e(TAG, "----不知道什么情况~>_<~");
			strNet = "UNKNOWN";
			break;
		}
		EventBus.getDefault().post(new BusEvent("netState"));
	}

	/**
	 * Returns the string stored under "devices" through SPUtils, or "" when nothing is stored.
	 */
	static String GetConnectHis(final Context mContext) {
		final String key = "devices";
		return (String) SPUtils.get(mContext, key, "");
	}

	/**
	 * First tells listeners to stop downloads and that the link is going, and waits one second on
	 * the caller's thread so they can react. It then removes the current network unless no SSID is
	 * known, a download is still running, or CarRecordContant.bConnected is false.
	 */
	public static void disconnectwifi(Context mContext)		//外部调用断开连接的接口
	{
		EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
		EventBus.getDefault().post(new BusEvent("NotifyCarcamDisconnect"));
		try
		{Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String strSsid = wifiInfo.getSSID();
		// getSSID returns a UTF-8 network name wrapped in double quotes, and the quotes are
		// stripped here.
		if (wifiInfo.getSSID().startsWith("\"")) {
			strSsid = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
		}
		
		if((strSsid == null) || (strSsid.equalsIgnoreCase(""))){
			return;
		}
		if((Downning() )||( !CarRecordContant.bConnected ))
			return;
		// Deleting the saved configuration and persisting that change stops the phone from
		// rejoining this network on its own. The disconnect follows.
		wifiManager.removeNetwork(wifiInfo.getNetworkId());
		wifiManager.saveConfiguration();
		
		WifiAdmin wifiAdmin = new WifiAdmin(mContext);
		wifiAdmin.disconnectWifi(wifiAdmin.getNetworkId());
	}													
	
	/**
	 * Returns true as soon as any list item has isRunning set, and false for an empty list.
	 */
	static boolean Downning() //是否有下载
	{	
		boolean bHaveDown = false;
		for (int i = 0; i < CarRecordContant.mVideoInfo.size(); i++) {
			if ((CarRecordContant.mVideoInfo.get(i)).isRunning){
				bHaveDown = true;
				break;
			}
		}
		return bHaveDown;
	}
	/**判断当前界面是否处于前端**/
	static boolean isAppCurrentTop(Context mContext) {
		ActivityManager am = (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String currentTop = am.getRunningTasks(1).get(0).topActivity.getClassName();
		return currentTop.contains("com.lanbetro.tv.Carcam");
	}
	
	/**取消通知**/
	public static void CancelNoti(Context mContext)		//取消
    {
    	// Any failure is swallowed, so callers never fail here.
    	try
    	{
    		notiManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    		if (notiManager != null) 
            	notiManager.cancel(notiId);
    	}catch(Exception ex){}
    		
    }
	
	/**
	 * Posts or updates the notification under notiId, reusing CarRecordNotice. It relies on
	 * onCreate having set the static context and notification. Any failure is swallowed.
	 */
	public static void setNotiType() 			//开startNotification
    {
    	try
    	{
    		notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    		if (notiManager != null) {
    			Intent notifyIntent = new Intent(context, MeHomeService.class);
			    PendingIntent appIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);			 
			    CarRecordNotice.icon = R.drawable.ic_launcher;
				CarRecordNotice.setLatestEventInfo(context,
	        			context.getString(R.string.app_name), context.getString(R.string.downing), 
	    			       appIntent);
				notiManager.notify(notiId, CarRecordNotice);
            }
    	}catch(Exception ex){}
    	
    }
	
	/**取得视频文件名称，视频总时长，每一帧视频的时长范围**/
	void ParseListBind() {
		// Each file's duration is the text between the first "_" and the first "." of its short
		// name. VideoTimeRange gets cumulative "start:end" strings. For example, "A_30.mp4" then
		// "B_45.mp4" give totals 30 and 45 and ranges "0:30" and "30:75". A name without that
		// pattern clears both lists and stops.
		if (CarRecordContant.mVideoInfo.size() < 0)
			return;

		try {
			CarRecordContant.VideoTotalTime.clear();
			CarRecordContant.VideoTimeRange.clear();
			int nFirst = 0, nLast = 0;
			String strSplit = ":";
			String strTotalTime = null;
			String strTotalRange = null;
			for (int i = 0; i < CarRecordContant.mVideoInfo.size(); i++) {
				VideoInfo mVideoInfo = CarRecordContant.mVideoInfo.get(i);
				String strFileShortName = mVideoInfo.getFileShortName();
				
				int nIndex = strFileShortName.indexOf("_");
				int nIndexDot = strFileShortName.indexOf(".");
				if ((nIndex > 0) && (nIndex < strFileShortName.length() - 1)) {
					if ((nIndexDot > 0) && (nIndexDot < strFileShortName.length() - 1))
						strTotalTime = strFileShortName.substring(nIndex + 1,
								nIndexDot);
					else {
						CarRecordContant.VideoTotalTime.clear();
						CarRecordContant.VideoTimeRange.clear();
						return;
					}
				} else {
					CarRecordContant.VideoTotalTime.clear();
					CarRecordContant.VideoTimeRange.clear();
					return;
				}

				if ((strTotalTime == null) || (strFileShortName.length() < 0)) {
					CarRecordContant.VideoTotalTime.clear();
					CarRecordContant.VideoTimeRange.clear();
					return;
				}
				Log.e(TAG, "----VideoTotalTime: " + strTotalTime);
				CarRecordContant.VideoTotalTime.add(Integer.valueOf(strTotalTime));
				// nLast is the running total and nFirst is the total before this file, so each
				// range starts where the previous one ended.
				nLast = nLast + Integer.valueOf(strTotalTime);
				nFirst = nLast - Integer.valueOf(strTotalTime);

				strTotalRange = String.valueOf(nFirst) + strSplit+ String.valueOf(nLast);
				Log.e(TAG, "----VideoTimeRange:   " + strTotalRange);
				CarRecordContant.VideoTimeRange.add(strTotalRange);
			}
		} catch (Exception e) {
		}
	}
	
	/**连接wifi**/
	private static Timer mTimer = new Timer(true);
    /**
     * A TimerTask can be scheduled only once, so every connection attempt cancels the old task and
     * makes a new one.
     */
    private static MyTimerTask mTimerTask;
    static WifiAdmin wifiAdmin;
    /**
     * Counts task runs. Connectting sets it to zero, and MyTimerTask resets it after restarting
     * Wi-Fi.
     */
    static int nRetryNum = 0;
    static final long nTimeDiv = 12 * 1000L;
    /**
     * Builds a task with empty SSID and password and type 3. It is not scheduled here.
     */
    public void CreateNewTimeTask()
    {
   	 if (mTimer != null) {
        		 if(mTimerTask != null )
        			 mTimerTask.cancel();          	 
        		 mTimerTask = new MyTimerTask();  
         }
    }
   
	
	public void CreateNewTimeTask(String str_SSID, String strPassWork, int ntype)
   {
  	 if (mTimer != null) {
       		 if(mTimerTask != null )
       			 mTimerTask.cancel();          	 
       		 mTimerTask = new MyTimerTask(str_SSID, strPassWork, ntype);  
        }
   }
    
    /**
     * Stops further runs of the current task. mTimer stays usable for the next schedule.
     */
    public static void cancelTimeTask() {   //取消连接任务的啦！~
    if (mTimer != null) {
        	if(mTimerTask != null )
        		mTimerTask.cancel();        
        }
    }
    
	/**
	 * Instead of connecting on the caller's thread, the request is posted so onEventAsync runs
	 * Connectting on a background thread.
	 */
	public static void connectwifi(String str_SSID, String strPassWork, int ntype) {
		String strPost = "CreateNewTimeTask:" + str_SSID + ":" + strPassWork + ":" + String.valueOf(ntype);
		EventBus.getDefault().post(new BusEvent(strPost));
	}
	
	/**
	 * Turns Wi-Fi on, resets the retry count, replaces and schedules the retry task, and then adds
	 * the network at once without waiting for the first run.
	 */
	public void Connectting(String str_SSID, String strPassWork, int ntype) {
		wifiAdmin = new WifiAdmin(context);
		wifiAdmin.openWifi();
		nRetryNum = 0;

		CreateNewTimeTask(str_SSID, strPassWork, ntype); 				// 先取消之前的timertask 任务
		mTimer.schedule(mTimerTask, 1000 * 8, nTimeDiv); 	// 开始新的timertask 任务，
																		// 8
																		// 秒后连接,之后每12秒再连接一次,多次不成功就重新启动一下wifi模块，然后再次连接。。。
    	wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(str_SSID, strPassWork, ntype)); 	//建立一个WifiInfo，并开始定时器连接。
	}
    
    
    /**
     * Each run adds the network again. When the count passes 2, Wi-Fi is first turned off and,
     * after 1.2 s, back on. For example, runs 1 and 2 only add; run 3 restarts Wi-Fi, adds and
     * resets the count, so run 4 counts as 1. It uses the static wifiAdmin set by Connectting.
     */
    class MyTimerTask extends TimerTask
    {     	 
    	Context mcontext;
    	String str_SSID = "";
    	String strPassWork = "";
    	/**
    	 * Type used when the task is built by the no-argument constructor.
    	 */
    	int ntype = 3;
    	
    	MyTimerTask()
    	{}
    	
    	MyTimerTask(String str_SSID, String strPassWork, int ntype)
    	{
    		this.str_SSID = str_SSID;
    		this.strPassWork = strPassWork;
    		this.ntype = ntype;
    	}
    	@Override
    	public void run()
    	{    		
    		nRetryNum ++;   //每次加1
    		Log.e(TAG, "----MyTimerTask is run Num: "+String.valueOf(nRetryNum));
    		try{
    			if(nRetryNum > 2)
    			{
    				wifiAdmin.closeWifi();  			 //首先断开WIFI连接
        		    Thread.sleep(1200);        
        		    nRetryNum = 0;
        		    wifiAdmin.openWifi();       			//重新打开wifi连接
        			wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(str_SSID, strPassWork, ntype));
    			}
    			else
    			{
    				wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(str_SSID, strPassWork, ntype));  //建立WIFI连接
    			}
    			
    		 } catch (Exception e1) {
    			e1.printStackTrace();
    		}		
      }				 

}
}
