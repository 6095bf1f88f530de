/*
 * Keeps one shared secure WebSocket connection to the main server open for as long as a token is
 * stored, and turns pushed messages into system notifications that open the video monitor screen.
 * onCreate registers a broadcast receiver, starts a repeating heartbeat alarm and makes a first
 * connection attempt. Each heartbeat or Wi-Fi broadcast calls startSecondServiceHeart, which
 * connects only when the shared connection is down and a token is stored. onOpen then sends the
 * token through sendToken. Socket text arrives on the WebSocket callback and is handed to handler
 * as a what=1 message, which builds the notification. onDestroy starts the service again whenever
 * a token is still stored.
 */
package com.lanbetro.tv.Carcam.framework.net.websocket;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.framework.net.websocket.entity.ShockMessage;
import com.lanbetro.tv.Carcam.framework.net.websocket.entity.UpdateToken;
import com.lanbetro.tv.Carcam.ui.device.activity_video_monitor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.VLCApplication;

/**
 * A started-only service; the socket itself lives in the ConnectSingle singleton, so it outlives
 * any one instance of this service.
 */
public class GetMsgService extends Service {

    private String tempLastDate = "";
    public static final String TAG = GetMsgService.class.getSimpleName();
    private MsgQueue mq = null;
    private Timer timer = new Timer();
    private TimerTask task = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoaderConfiguration config;
    private String token;
    private Context context;
    private static int stephttp = 0;
    private AlarmManager mAlarmManager;
    /**
     * Used as both the first delay and the repeat period of the inexact heartbeat alarm, in
     * milliseconds.
     */
    private static final long HEARTBEAT_INTERVAL = 5000;
    private PendingIntent mPendingIntent;


    /**
     * Runs handleMessage on the looper of the thread that created the service, so notifications
     * are built off the WebSocket callback; only what==1 does any work.
     */
    private Handler handler = new Handler() {
        @Override
        public synchronized void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // The key is the stored user id with "aswitch" appended, e.g. user "42" gives
                    // "42aswitch". The default of 1 means notifications show unless 0 was
                    // explicitly saved.
                    int aswitch = AppPrefs.getSharedInt(GetMsgService.this,AppPrefs.getSharedString(GetMsgService.this,"userid")+"aswitch", 1);
                    if (aswitch==0){
                        return;
                    }
                    String json = (String) msg.obj;
                    // The null check skips the notification when parsing yields no object.
                    ShockMessage shockMessage = JSON.parseObject(json, ShockMessage.class);
                    if (shockMessage!=null){
                        Log.d("wsmsg","收到消息通知："+shockMessage.msg);

                        Intent i = new Intent(GetMsgService.this, activity_video_monitor.class);
                        i.putExtra("imageUrl", shockMessage.imgurl);
                        i.putExtra("time", shockMessage.time);
                        // The literal "deviceToken" is passed, not the token field.
                        i.putExtra("token", "deviceToken");
                        i.putExtra("cid", shockMessage.cid);
                        i.putExtra("notify", true);
                        // The first argument lands in the id parameter, but the posted
                        // notification's id is taken from the current time inside
                        // showNotifycation.
                        showNotifycation(R.drawable.ic_launcher, R.drawable.ic_launcher,getResources().getString(R.string.app_name), shockMessage.msg, i);
                    }




                    break;


                }
                default:
                    break;
            }
        }
    };

    /**
     * Sends the load-success broadcast only when lastModifyDate is the empty string; a null date
     * throws on equals. The broadcast goes through the context field set in onCreate, not the
     * parameter.
     */
    public void onLoadOk(Context context, String lastModifyDate) {
        if (lastModifyDate.equals("")) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(
                    "android.intent.action.mehome.LoadSuccessBroadcast");
            intent.putExtras(bundle);
            this.context.sendBroadcast(intent);
        }
    }


    /**
     * Does no background work: doInBackground returns isSuccess, which is never changed from
     * false. onPostExecute on the main thread posts 4004 to handler, which falls to its default
     * branch. It then reports success through onLoadOk when pid equals pcurrentId; a null pid
     * throws.
     */
    public class SaveTask extends AsyncTask<Void, Void, Boolean> {

        private Context pcontext;
        private String currentUserid;
        String presult;
        private String ptempLastDate;
        private String pid;
        private String pcurrentId;
        boolean isSuccess = false;

        public SaveTask(Context context, String result, String _tempLastDate,
                        String id, String currentId) {

            this.pcontext = context;
            this.presult = result;
            this.ptempLastDate = _tempLastDate;
            this.pid = id;

            this.pcurrentId = currentId;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handler.sendEmptyMessage(4004);
            if (pid.equals(pcurrentId)) {
                onLoadOk(pcontext, ptempLastDate);
            }
        }

    }

    @Override
    public IBinder onBind(Intent arg0) {
        // No binding is offered; the service is driven only by startService and broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("wsmsg","开启消息服务");
        // Stored so onLoadOk can send broadcasts from outside a Context callback.
        this.context = this;

        token=AppPrefs.getSharedString(this,"token");
        Log.d("wsmsg","开启的消息服务，获取到token="+(token == null ? "null" : "***"));
        if (mq == null) {

            mq = new MsgQueue();
        }

        // Registered before the alarm and the test broadcast below, otherwise the immediate
        // Heartbeat would have no receiver.
        registerBoradcastReceiver();

        // Runs once per service instance. ELAPSED_REALTIME does not wake the device, and the first
        // firing is five seconds from now.
        if (mAlarmManager == null) {// 获取心跳服务管理
            mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every
            // restart, so the new repeating alarm replaces the earlier one instead of adding
            // another.
            mPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(
                    "android.intent.action.mehome.Heartbeat"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            long triggerAtTime = SystemClock.elapsedRealtime() + HEARTBEAT_INTERVAL;
            mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime,
                                              HEARTBEAT_INTERVAL, mPendingIntent);
            // Fires one heartbeat at once rather than waiting for the first alarm.
            Intent testIntent = new Intent("android.intent.action.mehome.Heartbeat");
            context.sendBroadcast(testIntent);
        }
        startSecondServiceHeart(Constant.MAIN_SERVICE_IP, Constant.MAIN_SERVICE_PORT);


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Returns the base Service default start mode unchanged.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A local lookup from preferences, so the exit broadcast that nulls the field does not
        // affect this choice.
        String token=AppPrefs.getSharedString(this,"token");
        if (!TextUtils.isEmpty(token)){
            Intent localIntent = new Intent();
            localIntent.setClass(this, GetMsgService.class); //销毁时重新启动Service
            // With a token still stored, the socket is left open; the restarted instance's
            // startSecondServiceHeart sees it connected and returns early.
            this.startService(localIntent);
        }else {
            ConnectSingle.getInstance().getmConnect().disconnect();
        }




        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, which is ignored here.
        try {
            unregisterReceiver(myBroadcastReciver);

        } catch (IllegalArgumentException e) {

        }


    }

    @SuppressLint("NewApi")
    private void showNotifycation(int id, int icon, String tiker, String msg,
                                  Intent i) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(icon)
                        .setContentTitle(tiker)
                        .setTicker(msg);


        mBuilder.setAutoCancel(true);

        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);

        mBuilder.setTicker(msg);
        mBuilder.setContentText(msg);

        mBuilder.setOngoing(false);
        mBuilder.setAutoCancel(true);

        // NEW_TASK is needed to start an activity from a service context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A request code from the current time, cast to int, gives each notification its own
        // PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the extras of earlier
        // notifications.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), i,
                                                                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        // The time-based id makes each message a separate notification instead of replacing the
        // last one.
        nm.notify((int) System.currentTimeMillis(), mBuilder.build());
    }




    private MyBroadcastReciver myBroadcastReciver;

    /**
     * 广播
     *
     * @Description: 动态注册
     */

    private void registerBoradcastReceiver() {
        // Network changes, heartbeat, token resend, test and exit actions all reach the same
        // receiver.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        myIntentFilter.addAction("cn.dorrarel.mehome.msg.manager.action");
        myIntentFilter.addAction("android.intent.action.mehome.Heartbeat");
        myIntentFilter.addAction("com.test.msg.mehome");
        myIntentFilter.addAction("android.intent.action.mehome.exit");
        myIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        myIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        myIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // 注册广播
        if (myBroadcastReciver == null) {
            myBroadcastReciver = new MyBroadcastReciver();
            registerReceiver(myBroadcastReciver, myIntentFilter);
        }

    }

    /**
     * For every received broadcast, first checks Wi-Fi and tries to connect, then dispatches on
     * the action string.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            //判断网络连接
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the Wi-Fi network is checked, so on mobile data only the heartbeat branch below
            // can reconnect.
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
            if (wifiNetInfo == null || !wifiNetInfo.isConnected()) {
                Log.e(TAG, "----网络不可以用");
            } else {
                Log.e(TAG, "----wifi 网络可以用");
                // A Heartbeat received on Wi-Fi reaches startSecondServiceHeart twice, once here
                // and once in its own branch; a call made while the connection is up returns
                // early.
                if (NetUtil.isNetworkAvailable(GetMsgService.this))
                    startSecondServiceHeart(Constant.MAIN_SERVICE_IP,Constant.MAIN_SERVICE_PORT);
            }

            String action = intent.getAction();
            if (action.equals("android.intent.action.mehome.NetClosedBroadcast")) {//断网
                System.out.println("断网后受到广播重新连接从");
                if (timer == null) {
                    timer = new Timer();
                    task = new TimerTask() {

                        @Override
                        public void run() {

                        }
                    };
                    try {
                        timer.schedule(task, 5000, 0);
                    } catch (IllegalArgumentException e) {

                    }
                }

            } else if (action
                    .equals("android.intent.action.mehome.NetOpenedBroadcast")) {// 开网
                timer.cancel();
            } else if (action.equals("android.intent.action.mehome.Heartbeat")) { // 轮询
                if (NetUtil.isNetworkAvailable(GetMsgService.this))
                    startSecondServiceHeart(Constant.MAIN_SERVICE_IP,Constant.MAIN_SERVICE_PORT);
            } else if (action.equals("cn.dorrarel.mehome.msg.manager.action")) { // 重新发送token
                // Either sends the token now or starts a connection whose onOpen sends it.
                sendToken();
            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                //The current time has changed.  Sent every minute.
                Intent getMsgService = new Intent(GetMsgService.this, GetMsgService.class);
                startService(getMsgService);
            } else if (intent.getAction().equals("com.test.msg.mehome")) {
                sendTest();
            } else if (intent.getAction().equals("android.intent.action.mehome.exit")) {
                // Clears only the in-memory token. While connected, the next heartbeat sees null
                // and disconnects. The call after that reloads the token from preferences and
                // reconnects if one is still stored.
                token=null;
            }


        }
    }



    /**
     * Stopping the service runs onDestroy, which starts it again if a token is still stored.
     */
    private void serverException(String msg) {



        ConnectSingle.getInstance().getmConnect().disconnect();
        Intent getMsgService = new Intent(this,GetMsgService.class);
        stopService(getMsgService);


    }

    private String currentIp = Constant.MAIN_SERVICE_IP;
    private String currentPort = Constant.MAIN_SERVICE_PORT;

    /**
     * Returns at once while connected, dropping the connection only if the token field is null.
     * Otherwise it reloads the token and publishes the target to VLCApplication. It connects only
     * when a token exists.
     */
    public void startSecondServiceHeart( String ip, String port) {
        if(ConnectSingle.getInstance().getmConnect().isConnected()){
            if (token==null){
                Log.d("wsmsg", "webSocket已连接token====null");
                ConnectSingle.getInstance().getmConnect().disconnect();
            }else
                Log.d("wsmsg", "webSocket已连接token!!!!!!!==nu");
            return;


        }


        // Re-read on every reconnect so a token saved after the service started is picked up.
        token=AppPrefs.getSharedString(this,"token");
        currentIp = ip;
        currentPort = port;
        VLCApplication.getInstrance().setCurrentIp(currentIp);
        VLCApplication.getInstrance().setCurrentPort(currentPort);


        if (token != null) {

         start();

        }
    }


    private void start() {
        try {
            ConnectSingle.getInstance().getmConnect().connect("wss://" + currentIp + ":" + currentPort, new WebSocketHandler() {

                @Override
                public void onOpen() {
                    Log.d("wsmsg", "Status: Connected to wss://" + currentIp + ":" + currentPort);
                    // Authentication happens on every open, so each reconnect re-registers the
                    // token with the server.
                    sendToken();
                }

                @Override
                public void onTextMessage(String payload) {
                    Log.d("wsmsg", "Got echo: " + payload);
                    //如果收到消息
                    if (payload.contains("imgurl")) {

                        Message message=new Message();
                        message.obj=payload;
                        message.what=1;
                        // Forwarded with what=1, the only code handler acts on.
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    // No reconnect is attempted here; the next heartbeat, about every five
                    // seconds, or a Wi-Fi broadcast does it.
                    Log.d("wsmsg", "Connection lost.");
                }
            });
        } catch (WebSocketException e) {

            // Connection failures are only logged; the heartbeat retries later.
            Log.d("wsmsg", e.toString());
        }
    }


    /**
     * When connected, loads the token on demand and sends it as an UpdateToken serialized with
     * fastjson. When not connected, it starts a connection, whose onOpen calls back into this
     * method.
     */
    public void sendToken() {

        if(ConnectSingle.getInstance().getmConnect()!=null&&ConnectSingle.getInstance().getmConnect().isConnected()) {



            if (token==null){
                token=AppPrefs.getSharedString(this,"token");
                if (token==null)
                    return;
            }
            UpdateToken tToken = new UpdateToken(token);
            String json = JSON.toJSONString(tToken);
            Log.d("wsmsg","连接成功，发送json数据");
            ConnectSingle.getInstance().getmConnect().sendTextMessage(json);
        }else {
            startSecondServiceHeart(Constant.MAIN_SERVICE_IP,Constant.MAIN_SERVICE_PORT);
        }

    }

    public void sendTest() {

        if(ConnectSingle.getInstance().getmConnect()!=null&&ConnectSingle.getInstance().getmConnect().isConnected()) {



            if (token==null){
                token=AppPrefs.getSharedString(this,"token");
                if (token==null)
                    return;
            }
            // The JSON is assembled by hand with the token inserted between quotes.
            String json = "{\"action\":\"test\",\"os\":\"android\",\"tk\":\""+token+"\"}";
            Log.d("wsmsg","连接成功，发送测试数据");
            // Unlike sendToken, nothing is sent and no reconnect is tried when the socket is down.
            ConnectSingle.getInstance().getmConnect().sendTextMessage(json);
        }
    }

}
