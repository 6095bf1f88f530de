/*
 * Builds the "about" screen: it shows the installed app version and three lists for web info
 * pages, language and map, and app and firmware updates. initData first sets the update flags on
 * versionAdapter from server versions cached in preferences, then fetches fresh app and firmware
 * update JSON when online and caches the fields. Firmware keys are prefixed with the device model
 * "md" read from the "zzService" preferences. Tapping a version row fetches again and opens
 * activity_update_app_hw with "type", "pattern" and "DownloadUrl" extras. The download paths run
 * on HttpUtils callbacks that post codes to the Handler, and the Handler alone touches the shared
 * dialog and pb_downloading_hv, calling killDialog before it replaces the dialog.
 */
package com.lanbetro.tv.Carcam.ui.about;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.FirmwareBean;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.constants.Constant.SDPath;
import com.lanbetro.tv.Carcam.common.constants.Constant.z_constant;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.common.utils.UpdateUtils;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.ui.about.adapter.LanguageAdapter;
import com.lanbetro.tv.Carcam.ui.about.adapter.OfficalDataAdapter;
import com.lanbetro.tv.Carcam.ui.about.adapter.VersionAdapter;
import com.lanbetro.tv.Carcam.ui.offmap.Activity_GaoDeOffMap;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;
import com.lanbetro.tv.Carcam.ui.view.dialog.ProgressDialg;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;

public class activity_about_mehome extends BaseActivity{
    private final String TAG = activity_about_mehome.class.getSimpleName();
    //存储下载的app的路径
    private final String downloadedAppPath= SDPath.DOWNLOAD_APP_PATH;

    /**
     * Separator inside the AskDownloadApp message, laid out as "url!md5". String.split takes a
     * regex, but "!" has no special meaning there, so "a.apk!ab12" splits into "a.apk" and "ab12".
     */
    private String spiltFlag="!";
    /**
     * Official-info list; initData gives it an OfficalDataAdapter, and OfficalDataListener maps
     * rows 0 to 2 to web pages.
     */
    @BindView(id = R.id.lv_offical_data)
    private ListView lv_offical_data;
    /**
     * Row 0 opens the language chooser and every other row opens the offline map screen (see
     * LanguageOnItemListener).
     */
    @BindView(id = R.id.lv_language_change)
    private ListView lv_language_change;
    /**
     * Row 0 checks for an app update and row 1 checks for a firmware update (see
     * VersionItemClick); versionAdapter marks the rows that need a download.
     */
    @BindView(id = R.id.lv_version)
    private ListView lv_version;
    @BindView(id = R.id.titleTv)
    private TextView title;

    /**
     * Holds the "md" model and the "hv" firmware version of the last device seen; VersionItemClick
     * refuses the firmware check while "md" is absent.
     */
    private SharedPreferences zServiceSP;    //zzService配置文件的引用
    /**
     * "FrameHardVersion" preferences. GoDownloadFirmware sets "newPackageDownloaded" to false when
     * a download starts and to true, with the package metadata, only when it succeeds.
     */
    private SharedPreferences firmwareSharePerence;
    /**
     * Toast and dialog texts loaded from resources in initData, so the Handler can show them
     * without looking them up again.
     */
    private String UpdateTarAlreadyLastest;
    private String AskIfDownladNewFirmware;
    private String AppAlreadyLastest;
    /**
     * Created in initData before any network request, because the HTTP callbacks and the Handler
     * call setAppNeedDownload or setHwNeedDownload on it and then notifyDataSetChanged.
     */
    private VersionAdapter versionAdapter;
    /**
     * Absolute path of update.tar under the app's internal files directory, set in initData; it is
     * deleted before each firmware download and again when a download fails.
     */
    private String localMachineHardWarePackageUri;
    private String you_not_have_internet;
    /**
     * Wraps the preferences where fetched server data is cached under "getKey_lastest_apk_*" and
     * "key_<md>_*" keys, which are read back on the next initData.
     */
    private PreferencesUtil preferencesUtil;
    /**
     * 表示不需要下载固件
     */
    private final int NoNeedFirmwareDownload=0;
    /**
     * 表示需要下载固件
     */
    private final int NeedFirmwareDownload=1;
    /**
     * 更新HV下载进度
     */
    private final int message_hv_downloading_update=2;
    /**
     * HV下载成功
     */
    private final int message_hv_downloading_success=3;
    /**
     * HV下载失败
     */
    private final  int message_hv_downloading_fail=4;
    /**
     * 询问用户是否下载App
     */
    private final int AskDownloadApp=5;
    /**
     * 不需要下载App
     */
    private final int NoNeedDownloadApp=6;
    /**
     * App下载进度
     */
    private final int message_app_downloading=7;
    /**
     * app下载成功
     */
    private final int message_app_download_success=8;
    /**
     * app下载失败
     */
    private final int message_app_download_fail=9;
    /**
     * Tells the Handler to flag the firmware row as needing a download and redraw the list.
     */
    private final  int message_update_ui=10;

    /**
     * The one popup on screen at a time: the confirm dialog or the download progress dialog. Every
     * replacement goes through killDialog first, so an old dialog is never left showing without a
     * reference.
     */
    private Dialog dialog;
    /**
     * Reassigned each time a download dialog view is inflated, so the progress cases in the
     * Handler update the bar of whichever dialog was built last.
     */
    private ProgressBar pb_downloading_hv;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity (the main
     * thread), so download callbacks can post here and every case runs where views may be touched.
     */
    @SuppressLint("HandlerLeak")
    private  Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NoNeedFirmwareDownload:    //无需下载固件
                    Toast.makeText(activity_about_mehome.this,UpdateTarAlreadyLastest,Toast.LENGTH_SHORT).show();
                    break;
                // Expects a Serializable FirmwareBean under "bean". The open dialog is dismissed,
                // then a confirm dialog is shown whose button starts GoDownloadFirmware through
                // DownloadOnclickListener; isFinishing guards against showing a window on an
                // activity that is closing.
                case NeedFirmwareDownload: //需要下载固件
                    Log.e(TAG, "需要下载固件");
                    Bundle bundle=msg.getData();
                    FirmwareBean FB = (FirmwareBean) bundle.getSerializable("bean");
                    killDialog();
                    if (!isFinishing()) {
                        dialog=new ErrorDialog(activity_about_mehome.this,AskIfDownladNewFirmware,1,new DownloadOnclickListener(FB));
                        dialog.show();
                    }
                    break;
                // obj holds an Integer percentage from 0 to 100, computed in an onLoading
                // callback.
                case message_hv_downloading_update:
                    int temp=(Integer) msg.obj;
                    pb_downloading_hv.setProgress(temp);
                    break;
                case message_hv_downloading_success:  //固件下载成功
                    killDialog();
                    // Resets the bar so the next download starts from zero.
                    pb_downloading_hv.setProgress(0);
                    Toast.makeText(activity_about_mehome.this,"固件下载成功",Toast.LENGTH_SHORT).show();
                    break;
                case message_hv_downloading_fail:
                    killDialog();
                    // Removes the partly written package so it cannot be taken for a complete one.
                    SomeUtils.deleteFile(localMachineHardWarePackageUri);
                    pb_downloading_hv.setProgress(0);
                    Toast.makeText(activity_about_mehome.this,"固件下载失败",Toast.LENGTH_SHORT).show();
                    break;

                // Any earlier package is deleted before asking, so that a later install only picks
                // up a file downloaded and MD5-checked in this flow.
                case AskDownloadApp: //需要下载server 的APP
                    killDialog();
                    SomeUtils.deleteFile(downloadedAppPath);
                    String urlandmd5 = (String)msg.obj;
                    Log.e(TAG, urlandmd5);
                    // The sender must include both parts; an obj with no "!" splits into a single
                    // element and temps[1] throws.
                    String[] temps=urlandmd5.split(spiltFlag);
                            String url=temps[0];
                            String md5 =temps[1];
                    if (url==null) {
                        Toast.makeText(activity_about_mehome.this, AppAlreadyLastest, Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "APP_URL IS NULL\t");
                    }else {
                        Log.e(TAG, url);
                        if (!isFinishing()) {
                            dialog=new ErrorDialog(activity_about_mehome.this,getResources().getString(R.string.AskIfDownloadApp),1,new AppDownloadClickListener(url,md5));
                            dialog.show();
                        }
                    }
                    break;
                case NoNeedDownloadApp:
                    Toast.makeText(activity_about_mehome.this, AppAlreadyLastest, Toast.LENGTH_SHORT).show();
                    break;
                case message_app_downloading: //更新App下载进度
                   // Same Integer percentage format as the firmware progress case.
                   int appProgress=(Integer) msg.obj;
                    pb_downloading_hv.setProgress(appProgress);
                    break;
                case message_app_download_success: //app下载成功
                    killDialog();
                    // Reached only after AppDownloadClickListener has matched the file's MD5
                    // against the server value.
                    goInstallApp();
                    break;
                case message_app_download_fail:    //app下载失败
                    killDialog();
                    Toast.makeText(activity_about_mehome.this, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
                case message_update_ui:
                    versionAdapter.setHwNeedDownload(true);
                    versionAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        };
    };
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_about_mehome);
    }

    @Override
    public void initData() {
        super.initData();
        //版本名称显示
        TextView tv_app_ver=(TextView) findViewById(R.id.tv_app_ver);
        String version=StringUtil.getVersionName(this);
        tv_app_ver.setText(version);
        preferencesUtil = new PreferencesUtil(this);
        //设置标题
        title.setText(getString(R.string.aboutMehome));
        //zzService的配置文件
        zServiceSP=getSharedPreferences("zzService", Activity.MODE_PRIVATE);
        Log.e(TAG, z_constant.MC1_sd_path+"##"+z_constant.MC2_sd_path+"##"+z_constant.MC3_sd_path);
        versionAdapter = new VersionAdapter(this);
        //固件配置版本
        firmwareSharePerence=getSharedPreferences("FrameHardVersion",MODE_PRIVATE);
        //固件文件压缩包存放绝对地址
        localMachineHardWarePackageUri=getFilesDir().getAbsolutePath()+"/machine/update.tar";

        Resources res=getResources();
        you_not_have_internet=res.getString(R.string.you_not_have_internet);
        //手机端检查App版本
        AppAlreadyLastest=res.getString(R.string.AppAlreadyLastest);

        OfficalDataAdapter officalDataAdapter=new OfficalDataAdapter(this);
        lv_offical_data.setAdapter(officalDataAdapter);
        lv_offical_data.setOnItemClickListener(new OfficalDataListener());
        //版本检查固件版本
        UpdateTarAlreadyLastest=res.getString(R.string.UpdateTarAlreadyLastest);
        //询问是否下载超机固件
        AskIfDownladNewFirmware=res.getString(R.string.AskIfDownladNewFirmware);


        LanguageAdapter languageAdapter=new LanguageAdapter(this);
        lv_language_change.setAdapter(languageAdapter);
        lv_version.setAdapter(versionAdapter);
        lv_language_change.setOnItemClickListener(new LanguageOnItemListener());
        // One listener is shared by all three lists; it only looks at the event action and keeps
        // no state.
        LvTouchListener touchListener=new LvTouchListener();
        lv_offical_data.setOnTouchListener(touchListener);
        lv_version.setOnTouchListener(touchListener);
        lv_language_change.setOnTouchListener(touchListener);
        lv_version.setOnItemClickListener(new VersionItemClick());
        String localApkVersion=StringUtil.getVersionName(this);
        // "-1" is returned when no app version has been cached yet; the flag is set only if
        // StringUtil.compareAppVersion returns true for the installed name against this value.
        String lastestFetchedApkVer=preferencesUtil.getString("getKey_lastest_apk_ver", "-1");

        //液面通过比对配置文件保存的服务器上最新的APP版本来进行更改显示
        if (StringUtil.compareAppVersion(localApkVersion, lastestFetchedApkVer)) {
            versionAdapter.setAppNeedDownload(true);
            versionAdapter.notifyDataSetChanged();
        }
        if (NetUtil.hasNetEx(this)) {//wifi (模块) -- 没有网络 -- 这两种情况不让去上边获取 app的最新版本
            KJHttp kjh=new KJHttp();
            // Clears KJHttp's cache so the request goes to the server instead of returning an
            // earlier response.
            kjh.cleanCache();
            kjh.get("https://updates.vendor.example/sys/appupdate", new HttpCallBack() {

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Log.e(TAG, "APP 升级信息获取成功 ： "+t);
                    try {
                        // A malformed reply is logged and leaves the adapter flags as they were.
                        ProcessAppUpdateJson(t);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Log.e(TAG, e1.toString());
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    Log.e(TAG, "APP 升级信息获取失败 :  "+strMsg);
                }
            });
        }
            //服务器端固件版本检查
            SharedPreferences sp=getSharedPreferences("zzService", MODE_PRIVATE);
            String md=sp.getString("md", null);
            String local_ver=sp.getString("hv", null);
            // The cache key includes the model, so firmware data fetched for one model is never
            // compared with another model's version; when "md" is null the key reads
            // "key_null_..." and the default is null.
            String hwver=preferencesUtil.getString("key_"+md+"_getKey_lastest_hwver_fetch_tail",null);

            // "hv" is turned into readable form before comparing, because the cached server
            // version is stored in that form.
            if (UpdateUtils.compareVersion(StringUtil.changeHVcodeReadable(local_ver),hwver)) {
                versionAdapter.setHwNeedDownload(true);
                versionAdapter.notifyDataSetChanged();
            }
            //联网状态，未连接记录仪，且获取过的mode 不为空
            if (NetUtil.hasNet(this)&&!Constant.CarRecordContant.bConnected&&!(null==md)){
                // 獲取硬件版本更新 json
                KJHttp HwKjh=new KJHttp();
                String targetUrl="https://updates.vendor.example/sys/hwupdate&md="+md;
                // Drops any cached reply for this URL so the version comes from the server.
                HwKjh.removeCache(targetUrl);
                HwKjh.get(targetUrl, new HttpCallBack() {

                    @Override
                    public void onSuccess(String t){
                        super.onSuccess(t);
                        Log.e(TAG, "固件 升级信息获取成功 ： "+t);

                        try {
                            ProcessHwUpdateJson(t);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Log.e(TAG, e1.toString());
                        }

                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        Log.e(TAG, "固件获取json 失败 : "+strMsg);
                    }
                });
            }
    }
    /**
     * Parses the firmware reply. "ok" equal to "0" means nothing to store; otherwise the fields
     * are cached under keys prefixed with the current model and the firmware row is flagged when
     * the local version is older. JSON errors propagate to the caller's catch, after any keys
     * already written.
     */
    private void ProcessHwUpdateJson(String raw) throws Exception{

        JSONObject father= new JSONObject(raw);
        String ok =father.getString("ok");
        if (ok.equalsIgnoreCase("0")) {
            Log.e(TAG, "固件 升级信息获取0");
        }else {
            SharedPreferences sp=getSharedPreferences("zzService", MODE_PRIVATE);
            String ModelType=sp.getString("md", null);
            if (ModelType!=null) {
                JSONObject data=father.getJSONObject("data");
                //服务器上的最新固件版本
                String hwver= data.getString("hwver");
                String message= data.getString("message");
                // Keeps only the first 10 characters, the year-month-day part, so a "yyyy-MM-dd
                // HH:mm:ss" value is stored as "yyyy-MM-dd"; a value shorter than 10 characters
                // throws.
                String time= data.getString("time").substring(0, 10);
                preferencesUtil.setString("key_"+ModelType+"_LastVersion",hwver);
                preferencesUtil.setString("key_"+ModelType+"_message",message);
                String md5= data.getString("md5");
                String size= data.getString("size");
                Log.e(TAG, time+" : "+size);
                // Same key that initData reads on the next visit to set the firmware flag before
                // any request is made.
                preferencesUtil.setString("key_"+ModelType+"_getKey_lastest_hwver_fetch_tail",hwver);
                preferencesUtil.setString("key_"+ModelType+"_getKey_lastest_hwtime_fetch_tail",time);
                preferencesUtil.setString("key_"+ModelType+"_getKey_lastest_hwsize_fetch_tail",size);
                preferencesUtil.setString("key_"+ModelType+"_getKey_lastest_hwmd5_fetch_tail",md5);
                String path=z_constant.HardFirmWare_SD_PATH_HEAD+ModelType+".tar";
                String local_ver=StringUtil.changeHVcodeReadable(sp.getString("hv", null));
                Log.e(TAG, path);
                if (UpdateUtils.compareVersion(local_ver,hwver)) {
                    Log.e(TAG, "固件需要升级");
                    versionAdapter.setHwNeedDownload(true);
                    versionAdapter.notifyDataSetChanged();
                }else {
                    Log.e(TAG, "固件不需要升级");
                }
            }else {
                Log.e(TAG, "还没有连接过记录仪");
            }
        }
    }

    /**
     * Parses the app reply and caches md5, message, time and size, then flags the app row if the
     * installed version is older. The version key "getKey_lastest_apk_ver" is written only by
     * FetcchAppInfo.
     */
    private void ProcessAppUpdateJson(String raw) throws JSONException {
        JSONObject father=new JSONObject(raw);
        String ok=father.getString("ok");
        if (ok.equalsIgnoreCase("0")) {
            Log.e(TAG, "app 升级信息获取0");
        }else {
            // 獲取APP版本更新 json
            JSONObject data=father.getJSONObject("data");
            String appver=data.getString("appver");
            String md5=data.getString("md5");
            String message=data.getString("message");
            //  时间保存到本地的时候只要年月日其余舍去
            String time=data.getString("time");
            String size=data.getString("size");
            // Trims to year-month-day; this throws for a value shorter than 10 characters, which
            // ends up in initData's catch.
            time=time.substring(0, 10);
            preferencesUtil.setString("getKey_lastest_apk_md5", md5);
            preferencesUtil.setString("getKey_lastest_apk_message", message);
            preferencesUtil.setString("getKey_lastest_apk_time", time);
            preferencesUtil.setString("getKey_lastest_apk_size", size);
            String versionName=StringUtil.getVersionName(this);
            if (StringUtil.compareAppVersion(versionName, appver)) {
                versionAdapter.setAppNeedDownload(true);
                versionAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending download messages, so the Handler does not touch dialogs or the bar after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
    @Override
    public void initWidget() {
        super.initWidget();
    }

    /**
     * Manual firmware check from the version list, called only when a model is known. The local
     * progress dialog hides the field of the same name and is dismissed in onFinish whatever the
     * outcome, while a failure shows the no-internet toast.
     */
    private void FetchHWInfo() {
        final ProgressDialg dialog=new ProgressDialg(this, "检查更新");
        dialog.show();
        SharedPreferences sp=getSharedPreferences("zzService", MODE_PRIVATE);
        String md=sp.getString("md", null);
        // 獲取硬件版本更新 json
        KJHttp HwKjh=new KJHttp();
        String targetUrl="https://updates.vendor.example/sys/hwupdate&md="+md;
        HwKjh.removeCache(targetUrl);
        HwKjh.get(targetUrl, new HttpCallBack() {

            @Override
            public void onSuccess(String t){
                super.onSuccess(t);
                Log.e(TAG, t);
                try {
                    FetchHWInfoJsonProcess(t);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                ToastUtil.getShortToast(activity_about_mehome.this, R.string.you_not_have_internet);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }
    /**
     * Does the same caching as ProcessHwUpdateJson, plus the update mode and the package URL. When
     * the server version is newer, it compares the MD5 of the model's package on the SD path with
     * the server MD5 and opens activity_update_app_hw with type 1; otherwise it shows the
     * already-latest toast.
     */
    private void FetchHWInfoJsonProcess(String raw) throws JSONException {
        JSONObject father =new JSONObject(raw);
        String ok =father.getString("ok");
        if (ok.equalsIgnoreCase("0")) {
            Log.e(TAG, "固件 升级信息获取0");
        }else {
            SharedPreferences sp=getSharedPreferences("zzService", MODE_PRIVATE);
            String ModelType=sp.getString("md", null);
            if (ModelType!=null) {
                JSONObject data=father.getJSONObject("data");
                //服务器上的最新固件版本
                String hwver= data.getString("hwver");
                String message= data.getString("message");
                String time= data.getString("time").substring(0, 10);
                String targetUrl= data.getString("package");
                preferencesUtil.setString("key_"+ModelType+"_LastVersion",hwver);
                preferencesUtil.setString("key_"+ModelType+"_message",message);
                String md5= data.getString("md5");
                String size= data.getString("size");
                String mode= data.getString("mode");
                Log.e(TAG, time+" : "+size);
                preferencesUtil.setString("key_"+ModelType+"getKey_lastest_hwMessage_tail",message);
                preferencesUtil.setString("key_"+ModelType+"getKey_lastest_hwMessage_tail",message);
                preferencesUtil.setString("key_"+ModelType+"_getKey_lastest_hwver_fetch_tail",hwver);
                preferencesUtil.setString("key_"+ModelType+"_getKey_lastest_hwtime_fetch_tail",time);
                preferencesUtil.setString("key_"+ModelType+"_getKey_lastest_hwsize_fetch_tail",size);
                preferencesUtil.setString("key_"+ModelType+"_getKey_lastest_hwmd5_fetch_tail",md5);
                preferencesUtil.setString("key_"+ModelType+"_getKey_lastest_hwmode_fetch_tail",mode);
                preferencesUtil.setString("key_"+ModelType+"_getKey_lastest_hwDownloadUrl_fetch_tail",targetUrl);
                String path=z_constant.HardFirmWare_SD_PATH_HEAD+ModelType+".tar";
                String local_ver=StringUtil.changeHVcodeReadable(sp.getString("hv", null));
                boolean NeedUpdate=UpdateUtils.compareVersion(local_ver,hwver);
                if (NeedUpdate) {
                    //比对本地固件包与服务器的md5
                    int pattern=0;
                    String fuckmd5=SomeUtils.getRightMD5(new File(path));
                    Log.e(TAG, "FUCK : "+fuckmd5);
                    if (SomeUtils.getRightMD5(new File(path)).equalsIgnoreCase(md5)) {
                        pattern=1;//本地固件包已存在且md5一致

                    }
                    Intent intent=new Intent();
                    intent.setClass(activity_about_mehome.this, activity_update_app_hw.class);
                    intent.putExtra("type",1);
                    intent.putExtra("pattern", pattern);
                    // The URL comes from the reply's "package" field and is also cached under the
                    // hwDownloadUrl key.
                    intent.putExtra("DownloadUrl", targetUrl);
                    startActivity(intent);
                }else {
                    ToastUtil.getShortToast(activity_about_mehome.this, R.string.UpdateTarAlreadyLastest);
                }
            }else {
                Log.e(TAG, "还没有连接过记录仪");
            }
        }
    }

    /**
     * Manual app check. On success it caches all five fields, including the version, and calls
     * ProcessAppUpdateInfo with the live URL. On failure it falls back to the cached version and
     * MD5 (each "-1" when nothing is cached) with an empty URL, so an already downloaded package
     * can still be offered.
     */
    private void FetcchAppInfo(){
        final ProgressDialg dialog=new ProgressDialg(this, "检查更新");
        dialog.show();
        KJHttp kjh=new KJHttp();
        kjh.cleanCache();
        kjh.get("https://updates.vendor.example/sys/appupdate", new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject father=new JSONObject(t);
                    String ok =father.getString("ok");
                    if (ok.equalsIgnoreCase("0")) {
                        // For an "ok" of "0", the server's top-level message is shown as is.
                        String message=father.getString("message");
                        ToastUtil.getShortToastByString(activity_about_mehome.this, message);
                    }else {
                        JSONObject data=father.getJSONObject("data");
                        String message=data.getString("message");
                        String appver=data.getString("appver");
                        String md5=data.getString("md5");
                        String time=data.getString("time").substring(0, 10);
                        String size=data.getString("size");
                        String DownloadUrl=data.getString("package");
                        preferencesUtil.setString("getKey_lastest_apk_message", message);
                        preferencesUtil.setString("getKey_lastest_apk_time", time);
                        preferencesUtil.setString("getKey_lastest_apk_size", size);
                        preferencesUtil.setString("getKey_lastest_apk_ver", appver);
                        preferencesUtil.setString("getKey_lastest_apk_md5", md5);
                        String localver=StringUtil.getVersionName(activity_about_mehome.this);
                        // false means the installed version is not older, so no update screen was
                        // opened.
                        boolean result=ProcessAppUpdateInfo(DownloadUrl, localver, appver, md5);
                        if(!result){
                            //show a toast 当前版本已经是最新版本
                            ToastUtil.getShortToast(activity_about_mehome.this, R.string.app_already_lastest);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }


            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                String lastestver=preferencesUtil.getString("getKey_lastest_apk_ver", "-1");
                String md5=preferencesUtil.getString("getKey_lastest_apk_md5", "-1");
                String localver=StringUtil.getVersionName(activity_about_mehome.this);
                boolean result=ProcessAppUpdateInfo("", localver, lastestver, md5);
                if(!result){
                    //show a toast 没有网络
                    ToastUtil.getShortToast(activity_about_mehome.this, R.string.you_not_have_internet);
                }
            }
        });
    }

    /**
     * Returns true only when compareAppVersion reports the installed version as older, and in that
     * case it always opens activity_update_app_hw with type 0. Pattern is 1 when the package
     * already saved at DOWNLOAD_APP_PATH matches md5 and 0 otherwise; for example, a failed
     * request passes an empty URL together with the cached MD5.
     */
    private boolean ProcessAppUpdateInfo(String targetUrl,String localAppVer,String lastVer,String md5){
        boolean bResult= false;
        if (StringUtil.compareAppVersion(localAppVer, lastVer)) {
            bResult=true;
            if(SomeUtils.getRightMD5(new File(SDPath.DOWNLOAD_APP_PATH)).equalsIgnoreCase(md5)){
                //show a dialog to install directly
                Intent intent=new Intent();
                intent.setClass(activity_about_mehome.this, activity_update_app_hw.class);
                intent.putExtra("type", 0);
                intent.putExtra("pattern", 1);
                intent.putExtra("DownloadUrl", targetUrl);
                startActivity(intent);
            }else{
                //show a dialog to ask if need download
                Intent intent=new Intent();
                intent.setClass(activity_about_mehome.this, activity_update_app_hw.class);
                intent.putExtra("type", 0);
                intent.putExtra("pattern", 0);
                intent.putExtra("DownloadUrl", targetUrl);
                startActivity(intent);
            }
        }
        return bResult;
    }

    /**
     * 杀掉dialog
     */
    private void killDialog() {
        try {
            if (dialog!=null&&dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }finally{
            dialog=null;
        }
    }
    /**
     * 跳转下载固件
     * @param bean 固件实体类
     */
    private void GoDownloadFirmware(FirmwareBean bean) {
        SomeUtils.deleteFile(localMachineHardWarePackageUri);
        StringBuilder sb=new StringBuilder(bean.getHwver());
        sb.deleteCharAt(1);
        sb.deleteCharAt(2);
        sb.deleteCharAt(3);
        final String hardVersion=sb.toString();
        final String updateMessage=bean.getMessage();
        final String download_url=bean.getDownloadUrl();
        final String machine_update_mode=bean.getMode();
        final String md5=bean.getMd5();
        final String romfilename=bean.getName();
        HttpUtils http=new HttpUtils();
        // 利用xUtils管理下载任务，执行callback可以自动在后台线程下载和前台线程更新ui
        http.download(bean.getDownloadUrl(), localMachineHardWarePackageUri, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();
                Log.e(TAG, "开始下载固件");
                //下载开始的时候将 配置文件设置为false
                Editor edit=firmwareSharePerence.edit();
                edit.putBoolean("newPackageDownloaded", false);
                edit.commit();
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Log.e(TAG, "固件下载成功byte");
                Editor edit=firmwareSharePerence.edit();
                // The flag and metadata are committed together before the success message, so
                // readers of "FrameHardVersion" see both or neither.
                edit.putBoolean("newPackageDownloaded", true);
                edit.putString("hardVersion", hardVersion);
                edit.putString("updateMessage", updateMessage);
                edit.putString("download_url", download_url);
                edit.putString("machine_update_mode", machine_update_mode);
                edit.putString("md5", md5);
                edit.putString("romFileName", romfilename);
                edit.commit();
                handler.sendEmptyMessage(message_hv_downloading_success);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, "固件下载失败");
                handler.sendEmptyMessage(message_hv_downloading_fail);
            }

            @Override
            public void onLoading(long total, long current,boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Percentage truncated toward zero: 512 of 2048 bytes gives 25.0, sent as 25. If
                // total is 0 the division gives NaN or Infinity, and intValue turns NaN into 0.
                double position=((double)current/total)*100;
                Double temp=position;
                Message msg=Message.obtain();
                msg.what=message_hv_downloading_update;
                msg.obj=temp.intValue();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Inflates the shared progress layout for the app download, points pb_downloading_hv at its
     * bar, and makes its cancel button stop the download through AppOnclickListener.
     */
    private View getDownloadingAppDialog(){
        View view=View.inflate(this, R.layout.dialog_downloading_hv, null);
        TextView tv=(TextView) view.findViewById(R.id.tv_msg);
        tv.setText(getString(R.string.tip_downloading_firmware));
        Button btn_cancel=(Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new AppOnclickListener());
        pb_downloading_hv = (ProgressBar) view.findViewById(R.id.pb_downloading_hv);
        return view;
    }

    /**
     * Same layout for the firmware download; it also rebinds pb_downloading_hv, so progress
     * messages update this dialog's bar.
     */
    private View getDownloadingHVDialog() {
        View view=View.inflate(this, R.layout.dialog_downloading_hv, null);
        TextView tv=(TextView) view.findViewById(R.id.tv_msg);
        tv.setText(getString(R.string.tip_downloading_firmware));
        Button button=(Button) view.findViewById(R.id.btn_cancel);
        pb_downloading_hv = (ProgressBar) view.findViewById(R.id.pb_downloading_hv);
        return view;
    }

    /**
     * Opens the saved file with the APK MIME type through ACTION_VIEW so the system installer
     * handles it. NEW_TASK lets it start as its own task, and whether the file exists is only
     * logged.
     */
    private void goInstallApp(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        File file=new File(downloadedAppPath);
        Uri abc=Uri.fromFile(file);
        if (file.exists()) {
            Log.e(TAG, "安装文件存在");
        }else {
            Log.e(TAG, "安装文件没有");
        }
        intent.setDataAndType(abc,
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Set when an app download starts; AppOnclickListener cancels the transfer through it.
     */
    HttpHandler appDownloadHandler;
    /**
     * 软件更新
     * @param url 服务器软件下载地址
     * @param md5 服务器端软件md5
     */
    class AppDownloadClickListener implements OnClickListener {
        private String url,md5;

        public AppDownloadClickListener(String url, String md5) {
            this.url=url;
            this.md5=md5;
        }
        @Override
        public void onClick(View v) {
            killDialog();
            dialog=getDialog(activity_about_mehome.this, getDownloadingAppDialog());
            dialog.show();
            HttpUtils http=new HttpUtils();
            appDownloadHandler=http.download(url.trim(), downloadedAppPath, new RequestCallBack<File>() {

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    Log.e(TAG, "APP下载成功");
                    String fileMde=SomeUtils.getRightMD5(new File(downloadedAppPath));
                    // A null MD5 counts as a failed download rather than a match.
                    if (fileMde==null) {
                        handler.sendEmptyMessage(message_app_download_fail);
                    }else {
                        if (fileMde.equalsIgnoreCase(md5)) {
                            Log.e(TAG, "md5 一样");
                            handler.sendEmptyMessage(message_app_download_success);
                        }else {
                            Log.e(TAG, "MD5 不一样");
                            handler.sendEmptyMessage(message_app_download_fail);
                        }

                    }
                }

                @Override
                public void onFailure(HttpException e, String strMsg) {
                    Log.e(TAG, "APP下载失败 : "+strMsg);
                    handler.sendEmptyMessage(message_app_download_fail);
                }

                @Override
                public void onLoading(long total, long current,boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    double position=((double)current/total)*100;
                    Double temp=position;
                    Message msg=Message.obtain();
                    msg.what=message_hv_downloading_update;
                    msg.obj=temp.intValue();
                    handler.sendMessage(msg);
                }
            });
        }
    }
    /**
     * 监听app下载时候取消按钮
     * 取消策略 ： 1.取消下载； 2.删除下载文件
     */
    class AppOnclickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            killDialog();
            //取消下载
            appDownloadHandler.cancel();
            SomeUtils.deleteFile(downloadedAppPath);
        }
    }
    /**
     * Confirm button of the firmware dialog; it holds the bean from the Handler's
     * NeedFirmwareDownload case, and when the bean is null it only logs.
     */
    class DownloadOnclickListener implements OnClickListener {
        private FirmwareBean bean;

        public DownloadOnclickListener(FirmwareBean bean) {
            this.bean=bean;
        }

        @Override
        public void onClick(View v) {
            if (bean!=null) {
                Log.e(TAG, "开始下载固件");
                killDialog();
                // The progress dialog must exist before GoDownloadFirmware starts, because
                // progress messages write into the bar this call binds.
                dialog=getDialog(activity_about_mehome.this, getDownloadingHVDialog());
                dialog.show();
                SomeUtils.deleteFile(localMachineHardWarePackageUri);
                GoDownloadFirmware(bean);
            }else {
                Log.e(TAG, "bean is null");
            }
        }
    }
    /**
     * Dialog in the TranDialog style that ignores outside taps, so a download dialog closes only
     * through a Handler result or the cancel button.
     */
    public Dialog getDialog(Context context, View view) {
        Dialog dialog=new Dialog(context, R.style.TranDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    /**
     * Consuming ACTION_MOVE keeps the lists from scrolling under a drag; every other action
     * returns false, so taps still reach the item click listeners.
     */
    class LvTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    return true;

                default:
                    return false;
            }
        }

    }
    class LanguageOnItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Position 0 opens the language chooser and every other position opens the offline map
            // screen.
            if (position==0) {//跳转界面A选择语言环境
                showActivity(activity_about_mehome.this, activity_language_choose.class);
            }else {//跳转到离线地图界面
                showActivity(activity_about_mehome.this, Activity_GaoDeOffMap.class);
            }
        }
    }
    class VersionItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 runs the app check. Position 1 runs the firmware check only after a
            // device has been connected once and "md" was saved; otherwise it shows a toast.
            switch (position) {
                case 0://手机端app版本升级
                    FetcchAppInfo();
                    break;
                case 1://服务器端固件版本升级
                    String md=zServiceSP.getString("md", null);
                    if (md==null) {
                        Toast.makeText(activity_about_mehome.this, getResources().getString(R.string.AtleastConnectMachineOnce), Toast.LENGTH_SHORT).show();
                    }else {
                        FetchHWInfo();
                    }
                    break;

                default:
                    break;
            }
        }
    }
    class OfficalDataListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Rows 0, 1 and 2 open activity_web with "type" 4, 0 and 1. Without a connection that
            // hasNetEx accepts, the row disconnects Wi-Fi and shows the no-internet toast instead.
            switch (position) {
                case 0://使用帮助
                    if (!(NetUtil.hasNetEx(activity_about_mehome.this))) {
                        SomeUtils.DisconnectWifi(activity_about_mehome.this);
                        Toast.makeText(activity_about_mehome.this, you_not_have_internet, Toast.LENGTH_SHORT).show();
                    }else {
                        Intent i=new Intent(activity_about_mehome.this, activity_web.class);
                        i.putExtra("type", 4);
                        startActivity(i);
                    }
                    break;

                case 1://关于我们
                    if (!(NetUtil.hasNetEx(activity_about_mehome.this))) {
                        SomeUtils.DisconnectWifi(activity_about_mehome.this);
                        Toast.makeText(activity_about_mehome.this, you_not_have_internet, Toast.LENGTH_SHORT).show();
                    }else {
                        Intent i=new Intent(activity_about_mehome.this, activity_web.class);
                        i.putExtra("type", 0);
                        startActivity(i);
                    }
                    break;
                case 2://自定义
                    if (!(NetUtil.hasNetEx(activity_about_mehome.this))) {
                        SomeUtils.DisconnectWifi(activity_about_mehome.this);
                        Toast.makeText(activity_about_mehome.this, you_not_have_internet, Toast.LENGTH_SHORT).show();
                    }else {
                        Intent i=new Intent(activity_about_mehome.this, activity_web.class);
                        i.putExtra("type", 1);
                        startActivity(i);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
