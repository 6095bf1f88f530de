/*
 * Sets up process-wide state when the app starts and holds it for the rest of the app: selection
 * sets, worker pools, screen size, the image loader, the locale, WeChat registration and crash
 * reporting. It also decides whether the phone's Wi-Fi is a camera's access point by matching the
 * SSID against fixed prefixes. It stores the result in Constant.CarRecordContant.bConnected,
 * resets the camera address when that link is lost, and announces changes as EventBus BusEvent
 * posts. A registered receiver repeats that check on every network broadcast and restarts
 * GetMsgService each minute. onCreate must assign the static instance before the connection check,
 * because callers reach the app through getAppContext and getInstrance.
 */
package org.videolan.libvlc;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;

import com.marswin89.marsdaemon.DaemonApplication;
import com.marswin89.marsdaemon.DaemonConfigurations;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.CrashHandler;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.ThreadManager;
import com.lanbetro.tv.Carcam.framework.net.websocket.GetMsgService;
import com.lanbetro.tv.Carcam.framework.net.websocket.Receiver1;
import com.lanbetro.tv.Carcam.framework.net.websocket.Receiver2;
import com.lanbetro.tv.Carcam.framework.net.websocket.Service2;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.service.zzService;
import com.lanbetro.tv.Carcam.ui.activity_connect_auth_identycode;
import com.lanbetro.tv.Carcam.ui.device.entity.MyDevice;
import com.lanbetro.tv.Carcam.ui.video.adapter.OnlineVideoBean;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VLCApplication extends DaemonApplication {
    public final static String TAG = "VLC/VLCApplication";
    /**
     * Set only in onCreate, so the static accessors return null until the framework has created
     * the application.
     */
    private static VLCApplication instance;
    /**
     * Hardware-decode flag read from preferences by getDecodeInit: 1 when the stored value is "1",
     * otherwise 0.
     */
    public static int hwdecode=0;
    public  String currentIp;
    public  String currentPort;
    public  byte[] bitmap;
    public String imageZipPath = null;
    public String imageSrcPath = null;
    private MachineBitmap gallery_default_bean;
    /**
     * Plain reference holder: the list passed to setImageList is stored and returned as is.
     */
    private List<MachineBitmap> imageList;

    // 图片的选中状态
    public static HashSet<MachineBitmap> localImageObjSelectedSet;
    // 视频的选中状态
    public static HashSet<MachineBitmap> localVideoObjSelectedSet;
    // 监控视频的选中状态
    public static HashSet<OnlineVideoBean> OnlineMonitorSelectedSet;
    // 关联视频的选中状态
    public static HashSet<OnlineVideoBean> OnlineRelateSelectedSet;
    // 异常的选中状态
    public static HashSet<OnlineVideoBean> OnlineExceptionSelectedSet;
    // 辅助视频的选中状态
    public static HashSet<OnlineVideoBean> OnlineSecondarySelectedSet;
    // 循环的选中状态
    public static HashSet<OnlineVideoBean> OnlineLoopSelectedSet;

    /**
     * Created in onCreate, so getzSingleThreadPool returns null before that; tasks submitted to it
     * run one at a time in submission order.
     */
    private ExecutorService zSingleThreadPool;

    public void setCurrentIp(String currentIp) {
        this.currentIp = currentIp;
    }

    public void setCurrentPort(String currentPort) {
        this.currentPort = currentPort;
    }

    public String  getCurrentIp() {
        return  currentIp ;
    }

    public String getCurrentPort(){
        return  currentPort ;
    }


    public byte[]  getBitmap() {
        return  bitmap ;
    }

    public  void setBitmap(byte[] bitmap){
        this.bitmap=bitmap;
    }

    public String getImageZipPath() {
        return imageZipPath;
    }

    public void setImageZipPath(String imageZipPath) {
        this.imageZipPath = imageZipPath;
    }

    public String getImageSrcPath() {
        return imageSrcPath;
    }

    public void setImageSrcPath(String imageSrcPath) {
        this.imageSrcPath = imageSrcPath;
    }

    public MachineBitmap getGallery_default_bean() {
        return gallery_default_bean;
    }

    public void setGallery_default_bean(MachineBitmap gallery_default_bean) {
        this.gallery_default_bean = gallery_default_bean;
    }

    public List<MachineBitmap> getImageList() {
        return imageList;
    }

    public void setImageList(List<MachineBitmap> imageList) {
        this.imageList = imageList;
    }

    public ExecutorService getzSingleThreadPool() {
        return zSingleThreadPool;
    }

    /**
     * Screen size in pixels and density, filled from DisplayMetrics in onCreate before
     * initImageLoader reads WIDTH and HEIGHT.
     */
    public int WIDTH;
    public int HEIGHT;
    public float PIXEL_DENSITY;
    //共享请求线程
    public static ThreadManager.ThreadPoolProxy poolProxy;

    public void setMyDevice(MyDevice myDevice){
        this.myDevice=myDevice;
    }

    public MyDevice getMyDevice() {
        return myDevice;
    }

    public  MyDevice myDevice;

    /**
     * Integer codes used by callers to tag requests and results; they only make sense within the
     * group that reads them, since numbers such as 54, 56, 57 and 58 appear in more than one
     * group.
     */
    public final int db_qq = 39;
    public final int db_sina = 38;
    public final int mode_pwd = 45;
    public final int mode_vc = 46;
    public final int mode_login = 41;
    public final int mode_register = 42;
    public final int mode_sendMsg = 43;
    public final int mode_download_gps_json = 50;
    public final int mode_download_gps_data = 51;
    public final int mode_qq_auth_success = 53;
    public final int mode_Wechat_auth_success = 54;
    public final int mode_check_mehomeApp_version = 56;
    public final int mode_get_gps_success = 57;
    public final int mode_update_firmware_success = 58;
    public final String if_third_login = "third_login";
    public final String third_type_key = "third_key_type";
    public final int third_weibo = 54;
    public final int third_qq = 55;
    public final int qqdownImage = 56;
    public final int SINAdownImage = 57;
    public final int MehomeownImage = 58;
    public final String qqAppID = "QQ_APP_ID";
    public final String qqScope = "all";
    public final String WeChatAppID = "WECHAT_APP_ID";


    /**
     * SSID prefixes used by reInitConnectState to recognise a camera hotspot; the variant with a
     * leading double quote matches SSIDs that Android reports wrapped in quotes.
     */
    public String strSsidStart = "M-";
    public String strSsidStartCom = "\"M-";
    public String strSsidStartMeHome= "行车记录仪-";
    public String strSsidStartVLT= "VLT-";
    public String strSsidStartCheYaTu= "车雅途行车记录仪-";
    /**
     * Replaced by a new empty list in onCreate.
     */
    public List<ScanResult> listShow = new ArrayList<ScanResult>();

    public MyDevice.MyCamera currentDevice =null;//当前连接的摄像头对象
    /**
     * Camera address; it starts from defaultIp() and is reset to it whenever the camera Wi-Fi is
     * found to be gone.
     */
    public String ip = defaultIp();
    public int port = 10080;

    /**
     * The system property "carcam.camera.ip" points the app at another camera address (a camera
     * stand-in on this machine); without it the address stays 192.168.1.1.
     */
    static String defaultIp() {
        return System.getProperty("carcam.camera.ip", "192.168.1.1");
    }

    @Override
    public void onCreate() {
        // The daemon base class runs its own setup first; everything below assumes that super call
        // has already happened.
        super.onCreate();
        PreferencesUtil preferences= new PreferencesUtil(this);
        // Download progress keys are reset on every launch, so a download left unfinished by an
        // earlier process is not seen as in progress.
        preferences.setInt("getkey_Apk_Download_Index",0);
        preferences.setBoolean("getkey_Apk_Download_status",false);
        localImageObjSelectedSet = new HashSet<MachineBitmap>();
        localVideoObjSelectedSet = new HashSet<MachineBitmap>();
        OnlineLoopSelectedSet = new HashSet<OnlineVideoBean>();
        OnlineRelateSelectedSet = new HashSet<OnlineVideoBean>();
        OnlineExceptionSelectedSet = new HashSet<OnlineVideoBean>();
        OnlineMonitorSelectedSet = new HashSet<OnlineVideoBean>();
        OnlineSecondarySelectedSet=new HashSet<>();
        poolProxy= ThreadManager.getInstance(5, 5, 5);

        // Screen metrics are read before initImageLoader, which sizes its memory cache from WIDTH
        // and HEIGHT.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        WIDTH = dm.widthPixels;
        HEIGHT = dm.heightPixels;
        PIXEL_DENSITY = dm.density;
        // Initialize Crash Handler
        CrashHandler.getInstance().init(getApplicationContext());
        listShow= new ArrayList<ScanResult>();
        Log.d(TAG,"vlcApplication程序主入口");
        zSingleThreadPool = Executors.newSingleThreadExecutor();

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(this.getApplicationContext(), WeChatAppID, true);
        // 将该app注册到微信
        api.registerApp(WeChatAppID);
        startService(new Intent(this, zzService.class));

        // An empty "set_locale" value leaves the system locale alone. Otherwise: "zh-TW" gives
        // Traditional Chinese, "zh-HK" or "zh" gives Locale.CHINA, "pt-BR" gives pt_BR, "bn" or
        // "bn-BD" gives bn_IN, "fr-CA" keeps only "fr", and "de" is used as is.
        String p = PreferenceManager.getDefaultSharedPreferences(this).getString("set_locale", "");
        if (!p.equals("")) {
            Locale locale;
            if(p.equals("zh-TW")) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else if(p.startsWith("zh")) {
                locale = Locale.CHINA;
            } else if(p.equals("pt-BR")) {
                locale = new Locale("pt", "BR");
            } else if(p.equals("bn-IN") || p.startsWith("bn")) {
                locale = new Locale("bn", "IN");
            } else if(p.contains("-")) {
                locale = new Locale(p.substring(0, p.indexOf('-')));
            } else {
                locale =  new Locale(p);
            }
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale =locale;
            // Applied to the base context's resources so strings loaded after this point follow
            // the chosen locale.
            getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
        }

       // Must come before registerReceiver and reInitConnectState, which pass instance to
       // MeHomeService.CancelNoti.
       instance = this;
        registerReceiver();
        reInitConnectState();
        initImageLoader();
        getDecodeInit();
        CrashReport.initCrashReport(this, "BUGLY_APP_ID", false);//bugly


    }

    void getDecodeInit()
    {
        PreferencesUtil p =new PreferencesUtil(this);
        // Only the exact string "1" turns hardware decoding on; if getString returns null,
        // hwdecode keeps whatever value it already had.
        String strhwdecode =p.getString("hwdecode","0");
        if(strhwdecode==null)
        {
            Log.e(TAG,"hwdecode is null");
        }
        else
        {
            Log.e(TAG,strhwdecode);
            if(strhwdecode.equals("1"))
            {
                hwdecode =1;
            }
            else
            {
                hwdecode =0;
            }


        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //获取设置值
        int num = new PreferencesUtil(this).getInt("Language", -1);
        if(num==2){
            toEnglish();
        }else if(num==0){

            toChinese();
        }else if(num==1){

            toChineseTW();
        }else if(SomeUtils.isZh(this)){
            toChinese();
        }else if(SomeUtils.isTw(this)) {
            toChineseTW();
        }else{
            toEnglish();
        }
    }
    /*
     * 切换为繁体
     * */
    public void toChineseTW(){

        Log.d("AppLog","使用了台湾");
        // Changes both the JVM default locale, which drives formatting, and the resources'
        // configuration, which drives which strings are loaded.
        Locale myLocale = Locale.TRADITIONAL_CHINESE;
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        config.locale = Locale.TRADITIONAL_CHINESE;
        getResources().updateConfiguration(  config  , dm);
    }



    public void toChinese(){

        Log.d("AppLog","使用了中文");
        Locale myLocale = Locale.SIMPLIFIED_CHINESE;//更改语言 为中文
        Locale.setDefault(myLocale);

        // Edits the current Configuration in place and pushes it back with the current metrics, so
        // the change only affects this process's resources.
        android.content.res.Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();

        config.locale = Locale.SIMPLIFIED_CHINESE;//更改语言 为中文
        getResources().updateConfiguration(  config  , dm);
    }


    public void toEnglish(){


        Log.d("AppLog","使用了英文");
        Locale myLocale = Locale.ENGLISH;//更改语言 为英文
        Locale.setDefault(myLocale);

        // Same steps as toChinese, with English as the target locale.
        android.content.res.Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();

        config.locale = Locale.ENGLISH;//更改语言 为英文
        getResources().updateConfiguration(  config  , dm);
    }


    private void initImageLoader() {
        // Sizes worked through: 2 * 1048576 bytes is a 2 MiB memory cache, 50 * 1048576 is a 50
        // MiB disk cache limited to 100 files, and the downloader waits 5000 ms to connect and
        // 30000 ms to read.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(WIDTH, HEIGHT) // 设置缓存图片的最大宽高
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3) // 图片队列最大线程数
                .threadPriority(Thread.NORM_PRIORITY - 2) // 设置图片读取线程的优先级
                .memoryCache(new WeakMemoryCache()) // 降低内存缓存大小
                .denyCacheImageMultipleSizesInMemory() // 不在内存中缓存同一图片的多种尺寸
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1048576)) // 设置最大内存缓存
                .memoryCacheSize(2 * 1048576) // 设置最大缓存图片大小
                .memoryCacheSizePercentage(13) // 在内存中缓存使用率
                .diskCacheSize(50 * 1048576) // 设置磁盘缓存容量50M
                .diskCacheFileCount(100) // 磁盘缓存最大的缓存数目
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()) // 使用DisplayImageOption.createSimple创建默认配置
                .imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000)) // 设置连接和下载超时
                .writeDebugLogs().build();

        // Must run once before any ImageLoader display call in the app, which is why it runs in
        // onCreate.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onTerminate() {
        // Releases the receiver registered in onCreate.
        unregisterReceiver();
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.w(TAG, "System is running low on memory");
    }

    public static Context getAppContext() {
        return instance;
    }


    public static VLCApplication getInstrance() {
        return instance;
    }

    public static Resources getAppResources() {
        // Unlike the two accessors above, this one returns null instead of failing when onCreate
        // has not run yet.
        return instance == null ? null : instance.getResources();
    }


    void reInitConnectState() {
        try {

            // Any exception inside this block is swallowed, so a failing lookup leaves bConnected
            // and ip unchanged.
            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

            WifiInfo wifiInfo =  wifiManager.getConnectionInfo();
            String strSsidGet = wifiInfo.getSSID();//获取 SSID
            // A match counts as connected. For example, "\"M-1234\"" matches the quoted prefix,
            // "M-1234" matches the bare prefix, and "VLT-x" is found anywhere in the name.
            if (strSsidGet !=null&&(strSsidGet.startsWith( strSsidStart)||strSsidGet.contains(strSsidStartVLT)
                    ||strSsidGet.startsWith(strSsidStartCom)|| strSsidGet.contains(strSsidStartCheYaTu)
                    ||strSsidGet.contains(strSsidStartMeHome)))
            {
                Log.e(TAG, "连接的wifi是 ： " + strSsidGet);
                Constant.CarRecordContant.bConnected = true;
                // Subscribers get "wificonnected" only here, after bConnected is already true.
                EventBus.getDefault().post(new BusEvent("wificonnected"));
            } else {
                Log.e(TAG, "连接的wifi是Null");
                Constant.CarRecordContant.bConnected = false;
                // On a non-camera network the address is reset, the cached video list is emptied
                // and the notification is cancelled before "wifistatechange" is posted.
                ip = defaultIp();
                Constant.CarRecordContant.mVideoInfo.clear();
                MeHomeService.CancelNoti(instance);
                EventBus.getDefault().post(new BusEvent("wifistatechange"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 注册监听网络变化
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // ACTION_TIME_TICK arrives once a minute and can only be received through a receiver
        // registered in code, like this one; it drives the service check at the end of onReceive.
        filter.addAction(Intent.ACTION_TIME_TICK);
        // Kept in a field so onTerminate can unregister the same instance.
        myReceiver = new ConnectionChangeReceiver();
        registerReceiver(myReceiver, filter);


    }
    /**
     * 取消监听网络变化
     */
    private void unregisterReceiver() {
        unregisterReceiver(myReceiver);
    }

    /**
     * 网络变化的广播接收者
     */
    public ConnectionChangeReceiver myReceiver;

    /**
     * Handles every registered broadcast in two stages: first the Wi-Fi link check, then, for time
     * ticks only, the message-service restart.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            // With no Wi-Fi network info, or with Wi-Fi not connected, the camera link is torn
            // down: the flag and ip are reset and the stored "sn" and "imei" values are cleared.
            if (wifiNetInfo == null || !wifiNetInfo.isConnected()) {
                Log.e(TAG, "----网络不可以用");
                EventBus.getDefault().post(new BusEvent("wifistatechange"));
                Constant.CarRecordContant.bConnected = false;
                ip = defaultIp();
                new PreferencesUtil(getApplicationContext()).setString("sn", null);
                new PreferencesUtil(getApplicationContext()).setString("imei", null);
                // mVideoInfo is created when null, so the clear that follows cannot fail on a
                // missing list.
                if(Constant.CarRecordContant.mVideoInfo ==null)
                    Constant.CarRecordContant.mVideoInfo =new ArrayList<>();
                Constant.CarRecordContant.mVideoInfo.clear();
                MeHomeService.CancelNoti(instance);
                EventBus.getDefault().post(new BusEvent("wifistatechange"));
            } else {
                Log.e(TAG, "----wifi 网络可以用");

                // With Wi-Fi up, only reInitConnectState decides by SSID whether the network is a
                // camera.
                if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    EventBus.getDefault().post(new BusEvent("wifistatechange"));
                    reInitConnectState();
                }

            }

            // Runs after the Wi-Fi handling above, so a time tick also re-checks the connection
            // state.
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                boolean isServiceRunning = false;
                // 监控服务是否运行
                ActivityManager manager1 = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // Integer.MAX_VALUE asks for every running service; isServiceRunning only decides
                // whether the restart line is logged.
                for (ActivityManager.RunningServiceInfo service : manager1.getRunningServices(Integer.MAX_VALUE)) {
                     if ("com.lanbetro.tv.Carcam.framework.net.websocket.GetMsgService".equals(service.service.getClassName())) {
                    isServiceRunning = true;
                    }
                    if ("com.lanbetro.tv.Carcam.framework.net.websocket.GetMsgService".equals(service.service.getClassName())) {
                    isServiceRunning = true;
                    }
                }

                if (!isServiceRunning) {
                    Log.d("AppLog", "服务没有运行，自动重启");
                }

                Intent i = new Intent(context, GetMsgService.class);

                // startService runs on every tick; if GetMsgService is already running, Android
                // just delivers another onStartCommand to it rather than creating a second copy.
                context.startService(i);

            }


        }
    }

    /**
     * 判断当前前台界面是否属于本程序
     */
    public static boolean isAppCurrentTop() {
        ActivityManager am = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Takes only the top task and checks whether its top activity's class name contains the
        // app package.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentClassName = cn.getClassName();

        if (currentClassName.contains("com.lanbetro.tv.Carcam")) {
            return true;
        }
        return false;
    }

    /**
     * 	检查连接是否需要验证码，需要时打开验证码界面
     */
    public static boolean checkConnectAuth(Activity aty) {
        // Returns true only when "Identi_Code_Need" is set and a camera is connected, and only
        // then does it open the verification screen; callers can use the result to stop their own
        // flow.
        boolean need = new PreferencesUtil(aty).getBoolean("Identi_Code_Need", false);
        if (need && Constant.CarRecordContant.bConnected) {
            Intent intent = new Intent();
            intent.setClass(aty, activity_connect_auth_identycode.class);
            aty.startActivity(intent);
        }
        return (need && Constant.CarRecordContant.bConnected) ? true : false;
    }




    @Override
    public void attachBaseContextByDaemon(Context base) {
        super.attachBaseContextByDaemon(base);
        // MultiDex.install runs here, after the base context is attached, so classes from
        // secondary dex files can load before onCreate.
        MultiDex.install(this);
    }


    @Override
    protected DaemonConfigurations getDaemonConfigurations() {
        // Pairs each process name with the service and receiver that run in it: GetMsgService and
        // Receiver1 in one, Service2 and Receiver2 in the other.
        DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                "com.lanbetro.tv.Carcam:com.lanbetro.msg",
                GetMsgService.class.getCanonicalName(),
                Receiver1.class.getCanonicalName());

        DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                "com.lanbetro.tv.Carcam:com.lanbetro.keep",
                Service2.class.getCanonicalName(),
                Receiver2.class.getCanonicalName());

        DaemonConfigurations.DaemonListener listener = new MyDaemonListener();
        return new DaemonConfigurations(configuration1, configuration2,listener);
    }

    /**
     * The daemon callbacks are accepted but take no action.
     */
    class MyDaemonListener implements DaemonConfigurations.DaemonListener{
        @Override
        public void onPersistentStart(Context context) {

        }

        @Override
        public void onDaemonAssistantStart(Context context) {

        }

        @Override
        public void onWatchDaemonDaed() {

        }
    }

}
