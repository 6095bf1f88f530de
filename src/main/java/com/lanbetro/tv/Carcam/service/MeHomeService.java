/*
 * Runs as a background service that fetches dashcam video lists, device help files and the app
 * video list, driven by text-tagged BusEvents from EventBus. Results and failures go back out as
 * further BusEvents. onCreate caches the application context in a static field, registers with
 * EventBus and NetReceiver's handler list, and reloads the saved device list; onDestroy removes
 * both registrations. The static notification helpers read that cached context, so they depend on
 * onCreate having run. Work that touches the UI is passed to the handler as messages, because
 * event handling runs off the main thread.
 */
package com.lanbetro.tv.Carcam.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.broadcast.NetReceiver;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.AppVideoBean;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant.CarRecordContant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

public class MeHomeService extends Service implements NetReceiver.NetEventHandle  {


    private final static String TAG = "MeHomeService";
    /**
     * Network label written by netState: NULL, 2G, 3G, 4G, WIFI or UNKNOWN; it reads NULL until
     * the first callback.
     */
    public static String strNet = "NULL";
    /**
     * Set in onCreate; setNotiType and showNotifycation call methods on it, so they need the
     * service to have been created.
     */
    static Context context = null;
    public static NotificationManager notiManager = null;
    public  static Notification CarRecordNotice = null;
    /**
     * Shared by setNotiType and CancelNoti, so a cancel removes the downloading notification that
     * setNotiType posted.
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
        context = this.getApplicationContext();
        notiManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        CarRecordNotice = new Notification();
        EventBus.getDefault().register(this);
        // Adds the service to NetReceiver's list so netState is called on changes; onDestroy
        // removes it again.
        NetReceiver.ehList.add(this);
        // Restores the device list from the last saved response, so help files can be fetched
        // before any network call.
        GetDeviceListHis();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // it is started again.
        return START_NOT_STICKY;
    }

    /**
     * The event text chooses the action, compared without case; texts not listed here are ignored.
     * Because this runs on a background thread, toasts are sent to the handler as message code 1.
     */
    public void onEventAsync(BusEvent event){// 默认在异步线程中执行
        if (event.getText().equalsIgnoreCase("GetVideoList")) {
            // Each video-list request also refreshes the app video list, before the device
            // connection is checked.
            EventBus.getDefault().post(new BusEvent("GetAppVideoList"));
            if (!CarRecordContant.bConnected) {
                String text = getResources().getString(R.string.please_connect_machine);
                // Code 1 carries the toast text in the bundle under "text"; the handler shows it
                // on its own thread.
                Message message = new Message();
                message.what = 1;
                Bundle b = new Bundle();
                b.putString("text", text);
                message.setData(b);
                handler.sendMessage(message);
            }else
                GetVideoList();

        } else if (event.getText().equalsIgnoreCase("ParseVideoList")) {
            ParseListBind();
        }else if (event.getText().equalsIgnoreCase("AllDownComplete")) {
            CancelNoti(context);
        }else if (event.getText().equalsIgnoreCase("wificonnected")) {
            if (CarRecordContant.bConnected) {
                Log.e(TAG, "TCPCommService isTcpCommRunning: " + TCPCommService.isTcpCommRunning());
                Log.e(TAG, "start TCPCommService");
                // Starts TCPCommService only while bConnected is set; a start request for a
                // service that is already running goes to its onStartCommand and does not create a
                // second instance.
                getApplicationContext().startService(new Intent().setClass(getApplicationContext(), TCPCommService.class));
            }
        }else if (event.getText().equalsIgnoreCase("GetDeviceList")) {
            EventBus.getDefault().post(new BusEvent("GetAppVideoList"));
            // The device list comes from the internet, not from the device link, so this checks
            // NetUtil rather than bConnected.
            if (!NetUtil.hasNetEx(getApplicationContext())) {
                String text = getResources().getString(R.string.you_not_have_internet);
                Message message = new Message();
                message.what = 1;
                Bundle b = new Bundle();
                b.putString("text", text);
                message.setData(b);
                handler.sendMessage(message);
            }else
                GetHwList();
        }else if (event.getText().equalsIgnoreCase("GetDeviceHis")) {
            GetDeviceListHis();
        }else if (event.getText().equalsIgnoreCase("GetAppVideoList")) {
            if (!NetUtil.hasNetEx(getApplicationContext())) {
                String text = getResources().getString(R.string.you_not_have_internet);
                Message message = new Message();
                message.what = 1;
                Bundle b = new Bundle();
                b.putString("text", text);
                message.setData(b);
                handler.sendMessage(message);
                // Besides the toast, listeners are told that no request was made.
                EventBus.getDefault().post(new BusEvent("GetAppVideoList-noNet"));
            }else
                GetAppVideoList();
        }else if (event.getText().equalsIgnoreCase("CarRecordContant.CAR_ALARM_LIST")) {
            // This branch matches the literal text "CarRecordContant.CAR_ALARM_LIST", which is
            // what onFinish posts after a normal list request, not a constant value.
            Log.d("zwh","测试会来这里吗");
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Created by the thread that constructs the service, which for an Android service is the main
     * thread, so toasts and the alarm request start there. super.dispatchMessage runs first, so
     * message callbacks and handleMessage still run before the switch.
     */
    public Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            switch (msg.what) {
                case 1:
                    Bundle b = msg.getData();
                    if (b != null) {
                        String text = b.getString("text");
                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    Log.d("zwh","来了");
                    // Uses the same device IP as the normal list; false is passed through to
                    // JsonUtils.ParseVideoList as the normal-video flag.
                    final String urlStringA = "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=alarmvideolist";
                    GetVideoList_Alarm(urlStringA, false);
                    break;
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both registrations made in onCreate, so neither EventBus nor NetReceiver keeps
        // calling a destroyed service.
        NetReceiver.ehList.remove(this);
        EventBus.getDefault().unregister(this);
    }



    /**
     * Synchronized on the class, so two refreshes cannot interleave the pause loop. Pauses each
     * entry's download, passing its list index and catching failures per entry so one bad entry
     * does not stop the rest, then requests the normal list from the device IP.
     */
    public static synchronized void GetVideoList() {
        if (CarRecordContant.mVideoInfo == null) {
            CarRecordContant.mVideoInfo = new ArrayList<VideoInfo>();
        }
        if (CarRecordContant.mVideoInfo != null && CarRecordContant.mVideoInfo.size() >0) {
            for (int i = 0; i < CarRecordContant.mVideoInfo.size(); i++) {
                try {
                    CarRecordContant.mVideoInfo.get(i).PauseDown(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        final String urlString = "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=commonvideolist";
        // true marks the normal list, which also triggers the alarm list request once the response
        // handler has finished.
        GetVideoListFormUrl(urlString, true);
    }


    /**
     * Fetches the device list. On a successful parse the raw JSON is saved under GetHwList, which
     * GetDeviceListHis reads back, and the help files are downloaded; on failure no event is
     * posted.
     */
    public synchronized void GetHwList() {
        ApiUtils.GetHwList(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String strGet = responseInfo.result;
                boolean isOk = JsonUtils.parseHwList(strGet);
                if (isOk) {
                    new PreferencesUtil(MeHomeService.this).setString("GetHwList",strGet);
                    DownLoadDevicePic();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {

            }

        });

    }


    /**
     * Requests a video list from the device through the shared loopj client. A null response, an
     * empty titlefolder, a JSONException, a false parse result, an HTTP failure or an exception
     * while sending each post OnlineVedioFail; a successful parse posts nothing here. When
     * bGetNormalVideo is true, onFinish, which loopj calls after success or failure, posts the
     * event that makes onEventAsync start the alarm-list request.
     */
    public static void GetVideoListFormUrl(final String urlString, final boolean bGetNormalVideo) {
        Log.d("zwh", "执行了这个方法GetVideoListFormUrl");
        try {
            HttpUtil.get(urlString, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONArray response) {
                    // A top-level JSON array is not parsed; only the base class receives it.
                    super.onSuccess(statusCode, headers, response);
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    try
                    {
                        if (response == null) {
                            EventBus.getDefault().post(new BusEvent("OnlineVedioFail"));
                            return;
                        }

                        // An empty titlefolder is treated as an invalid list; a missing key throws
                        // JSONException and takes the same failure path.
                        if(response.getString("titlefolder").equalsIgnoreCase("")) {
                            EventBus.getDefault().post(new BusEvent("OnlineVedioFail"));
                            return;
                        }

                        Log.e("MeHomeService", "----list:" + response.toString());

                        // The object is turned back into text for the parser, along with the flag
                        // naming which list it is.
                        boolean isOK = JsonUtils.ParseVideoList(response.toString(), bGetNormalVideo);

                        if (!isOK) {
                            EventBus.getDefault().post(new BusEvent("OnlineVedioFail"));
                        }

                    } catch (JSONException e1){
                        e1.printStackTrace();
                        EventBus.getDefault().post(new BusEvent("OnlineVedioFail"));
                    }

                    super.onSuccess(statusCode, headers, response);
                }
                @Override
                public void onFinish() {
                    Log.d("zwh", "获取视频测试，请求最后结果处理");
                    if (bGetNormalVideo) {
                        EventBus.getDefault().post(new BusEvent("CarRecordContant.CAR_ALARM_LIST"));
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.d("zwh", "获取视频测试，失败1");
                    EventBus.getDefault().post(new BusEvent("OnlineVedioFail"));
                }
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("zwh", "获取视频测试，失败2");
                    EventBus.getDefault().post(new BusEvent("OnlineVedioFail"));
                }
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("zwh", "获取视频测试，失败3");
                    EventBus.getDefault().post(new BusEvent("OnlineVedioFail"));
                }
            });
        } catch (Exception e) {
            Log.d("zwh", "获取视频测试，Exception");
            e.printStackTrace();
            // 每个线程只能创建一个Looper
            if (Looper.myLooper() == null)
                Looper.prepare();

            EventBus.getDefault().post(new BusEvent("OnlineVedioFail"));
        } finally {
            Log.d("zwh", "获取视频测试，finally");
            // Runs after every attempt, including one that was dispatched successfully. With no
            // device connection it posts OnlineVedioFail, so one request can produce that event
            // more than once.
            if (!CarRecordContant.bConnected) {
                Log.d("zwh", "获取视频测试，没连接");
                EventBus.getDefault().post(new BusEvent("OnlineVedioFail"));
            }
        }
    }

    /**
     * Fetches the alarm list through ApiUtils and not the loopj client, and hands the raw string
     * to the parser. A parse failure or an HTTP failure posts OnlineVedioFail, and no further
     * request follows.
     */
    public static void GetVideoList_Alarm(final String urlString, final boolean bGetNormalVideo) {
         Log.d("zwh", "执行了这个方法GetVideoList_Alarm");
        ApiUtils.GetVideoListFormUrl(urlString, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String result = (String) responseInfo.result;
                Log.e("MeHomeService", "----list:" + result);
                boolean isOk = JsonUtils.ParseVideoList(result, bGetNormalVideo);
                if (!isOk) {
                    EventBus.getDefault().post(new BusEvent("OnlineVedioFail"));
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                EventBus.getDefault().post(new BusEvent("OnlineVedioFail"));
            }
        });
    }

    /**
     * Rebuilds the device list from the response saved by GetHwList and downloads help files if it
     * parses. With nothing saved it does nothing, and any exception is caught so onCreate still
     * completes.
     */
    public void GetDeviceListHis() {
        try {
            String strHwList = new PreferencesUtil(context).getString("GetHwList",null);
            if(strHwList != null) {
                boolean isOk = JsonUtils.parseHwList(strHwList);
                if(isOk) {
                    DownLoadDevicePic();
                }
            }
        } catch (Exception e) {
        }
    }




    /**
     * For each entry in mDeviceData, picks the help URL and local path by UI language and starts a
     * download; entries missing either are skipped. A null list is replaced by an empty one, so
     * the loop then runs zero times.
     */
    public void DownLoadDevicePic() {
        if (CarRecordContant.mDeviceData == null) {
            CarRecordContant.mDeviceData = new ArrayList<>();
            CarRecordContant.mDeviceData.clear();
        }
        Configuration conf = getResources().getConfiguration();
        for (int i = 0; i < CarRecordContant.mDeviceData.size(); i++) {
            String strUrl = CarRecordContant.mDeviceData.get(i).get_cnhelp();
            String strPath = CarRecordContant.mDeviceData.get(i).get_cnhelp_local();
            // Any English locale, regional variants included, selects English help; other
            // languages keep the Chinese files.
            if (Locale.ENGLISH.getLanguage().equals(conf.locale.getLanguage())) {
                strUrl = CarRecordContant.mDeviceData.get(i).get_enhelp();
                strPath = CarRecordContant.mDeviceData.get(i).get_enhelp_local();
            }
            if (strUrl == null || strPath == null)
                continue;

            DownFile(strUrl, strPath);
        }
    }
    /**
     * Creates CONFIG_ICONPATH, then downloads on a new thread with xUtils HttpUtils. Each file
     * that succeeds posts DownDevicePicFinish, one event per file; failures post nothing.
     */
    public void DownFile(final String strUrl, final String strFileName) {

        if (strUrl == null)
            return;

        try {
            FileUtils.makeDir(CarRecordContant.CONFIG_ICONPATH);
            new Thread() {
                public void run() {
                    HttpUtils http = new HttpUtils();
                    http.download(strUrl, strFileName, new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            Log.e(TAG, "----onSuccess arg2.getPath() : ");
                            EventBus.getDefault().post(new BusEvent("DownDevicePicFinish"));
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {

                        }


                    });
                }

            }
                    .start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  


    /**
     * NEW_TASK is required when starting an activity from a non-activity context; SINGLE_TOP
     * reuses the activity if it is already on top instead of stacking a copy.
     */
    public  static void startDefault(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(intent);
    }
	 
	/**
	 * Maps the state reported by NetReceiver to the strNet label, with unrecognised states
	 * becoming UNKNOWN, and posts netState after every call.
	 */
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
     * 判断是否正在下载
     */
    public static boolean Downning() {
        boolean bHaveDown = false;
        // Creating the list when it is null means callers get false rather than an exception.
        if (CarRecordContant.mVideoInfo == null) {
            CarRecordContant.mVideoInfo = new ArrayList<VideoInfo>();
            CarRecordContant.mVideoInfo.clear();
        }
        // Stops at the first entry whose isRunning is set; an empty list gives false.
        for (int i = 0; i < CarRecordContant.mVideoInfo.size(); i++) {
            if (CarRecordContant.mVideoInfo.get(i).isRunning) {
                bHaveDown = true;
                break;
            }
        }
        return bHaveDown;
    }

    /**
     * Uses the caller's context rather than the static one; removes the notification with notiId
     * and ignores any exception.
     */
    public static void CancelNoti(Context mContext) {
        try {
            notiManager=(NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
            if (notiManager != null)
                notiManager.cancel(notiId);
        } catch (Exception e) {
        }
    }

    /**
     * Posts the ongoing downloading notification under notiId, with an intent naming this service;
     * any exception, including one from an unset static context, is caught and ignored.
     */
    public static void setNotiType() {
        try {
            notiManager=(NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            if (notiManager != null) {
                Intent notifyIntent = new Intent(context, MeHomeService.class);

                showNotifycation(notiId,R.drawable.ic_launcher,context.getString(R.string.app_name),context.getString(R.string.downing), notifyIntent);
            }
        } catch (Exception e) {
        }
    }

    public static void showNotifycation(int id,int smallIcon,String title,String content,Intent i){
        NotificationManager mNotifyMgr = (NotificationManager)
                context.getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        // The small icon resource is also decoded as the large icon bitmap.
        mBuilder.setContentTitle(title).setContentText(content).setSmallIcon(smallIcon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIcon));
        mBuilder.setTicker(content);
        mBuilder.setOngoing(true);

        Notification n = mBuilder.build();
        n.defaults|=Notification.DEFAULT_LIGHTS;
        // FLAG_AUTO_CANCEL makes a tap on the notification dismiss it.
        n.flags=Notification.FLAG_AUTO_CANCEL;
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |    Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code is the app_name resource ID, and FLAG_UPDATE_CURRENT updates the extras
        // of a matching existing PendingIntent, so repeated calls reuse one PendingIntent.
        PendingIntent contentIntent=PendingIntent.getActivity(context, R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
        n.contentIntent=contentIntent;
        //notify 的第一个参数为notificationID
        mNotifyMgr.notify(id, n);
    }

    /**
     * 解析数据并用来匹配时间
     */
    void ParseListBind(){
        if (CarRecordContant.mVideoInfo.size() >= 0) {
            try {
                if (CarRecordContant.VideoTotalTime == null) {
                    CarRecordContant.VideoTotalTime = new ArrayList<Integer>();
                }
                if (CarRecordContant.VideoTimeRange == null) {
                    CarRecordContant.VideoTimeRange = new ArrayList<String>();
                }
                CarRecordContant.VideoTotalTime.clear();
                CarRecordContant.VideoTimeRange.clear();
                // nRight is the running end time, and each file's duration extends it. For
                // durations 30 and 60 the ranges are "0:30" and "30:90", and VideoTotalTime holds
                // 30 and 60.
                int nRight = 0;
                String strSplit = ":";
                for(int i = 0; i < CarRecordContant.mVideoInfo.size(); i++) {
                    VideoInfo mVideoInfo = CarRecordContant.mVideoInfo.get(i);

                    String strFileShortName = mVideoInfo.getFileShortName();
                    // A name qualifies only if an underscore and a dot both fall after the first
                    // character and before the last; the text between them is the duration. For
                    // "A_30.mp4": underscore at 1, dot at 4, substring(2, 4) gives "30".
                    int nIndex = strFileShortName.indexOf("_");
                    int nIndexDot = strFileShortName.indexOf(".");
                    if (nIndex > 0 && nIndex < strFileShortName.length()-1
                            && nIndexDot > 0 && nIndexDot < strFileShortName.length()-1) {
                        String strTotalTime = strFileShortName.substring(nIndex+1, nIndexDot);
                        if (strTotalTime != null && strFileShortName.length() >= 0) {
                            Log.e(TAG, "----VideoTotalTime: " + strTotalTime);

                            // A non-numeric duration makes Integer.valueOf throw; the outer catch
                            // ends the loop and keeps the ranges added so far.
                            CarRecordContant.VideoTotalTime.add(Integer.valueOf(strTotalTime));
                            nRight += Integer.valueOf(strTotalTime);
                            int nLeft = nRight - Integer.valueOf(strTotalTime);

                            String strTotalRange = String.valueOf(nLeft) + strSplit
                                    + String.valueOf(nRight);
                            Log.e(TAG, "----VideoTimeRange:   " + strTotalRange);

                            CarRecordContant.VideoTimeRange.add(strTotalRange);
                        }else {
                            CarRecordContant.VideoTotalTime.clear();
                            CarRecordContant.VideoTimeRange.clear();
                            break;
                        }
                    }else {
                        // A name that lacks the pattern clears both lists and stops the loop.
                        CarRecordContant.VideoTotalTime.clear();
                        CarRecordContant.VideoTimeRange.clear();
                        break;
                    }

                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Saves the raw response under GetAppVideoList before parsing, so the stored copy is updated
     * even when parsing returns null. Only a parsed bean replaces mAppVideoBean and posts
     * ParseAppVideoList; an HTTP failure posts GetAppVideoList-onFailure.
     */
    public synchronized void GetAppVideoList(){
        ApiUtils.GetAppVideoList(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                PreferencesUtil preferencesUtil = new PreferencesUtil(MeHomeService.this);
                preferencesUtil.setString("GetAppVideoList",responseInfo.result);
                AppVideoBean bean = JsonUtils.paseAppVideoList(responseInfo);
                if (bean != null) {
                    CarRecordContant.mAppVideoBean = bean;
                    EventBus.getDefault().post(new BusEvent("ParseAppVideoList"));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                EventBus.getDefault().post(new BusEvent("GetAppVideoList-onFailure"));
            }


        });
    }
}
