/*
 * A background Android service that listens for EventBus events from the dashcam connection and
 * acts on them, each on a background thread. It stores device model, MAC and firmware codes in
 * shared preferences and later uploads them. It checks for and downloads firmware packages over
 * Wi-Fi. It pulls alarm snapshots from the recorder into the image folder through a queue, then
 * tells the recorder to delete them. It fetches per-day GPS track files and splits them into route
 * segments. A TCP connection to TCPCommService is bound in onCreate and released in onDestroy, and
 * the static limitDoubleBusEvent flag keeps GPS refreshes from overlapping.
 */
package com.lanbetro.tv.Carcam.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.HardVersion;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.bean.ZServiceMessage;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PhoneInfo;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.task.thread_getHV;
import com.lanbetro.tv.Carcam.framework.net.task.thread_upload_machine_info;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.videolan.libvlc.VLCApplication;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Receives results of the firmware-version and machine-info network threads through INetCallBack,
 * which are constructed with this service as their callback.
 */
public class zzService extends Service implements INetCallBack {
    private final String TAG = "zzService";
    private final String spName = "ServiceHardVersionSP";
    private String hardVersion;
    private String localMachineHardWarePackageUri;
    private PreferencesUtil preferencesUtil;
    private xutilsCallback xCallBack;
    /**
     * Unbounded queue of pending alarm snapshot downloads, so offer() never fails for capacity;
     * filled by the alarm_jpg_update handler and drained by the observable that follows it.
     */
    private BlockingQueue<ImageDownloadBean> downloadQueue;
    private AlbumMatchingDataHelper amdh;
    private RealTimeXutlsDownloadListener rlDownloadListener;
    private NotesDataHelper notesDB;
    /**
     * Connection object for TCPCommService; getmTCPCommService() on it is used to ask the recorder
     * to delete media after a download.
     */
    protected TCPService sss;

    /**
     * Returns null, so clients cannot bind to this service; it is used only as a started service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        Log.e(TAG, "zzService----onCreate");
        // 绑定TCP 服务
        sss = new TCPService();
        // Binds through the application context, and onDestroy unbinds through that same context,
        // because an unbind must use the context that made the binding.
        getApplicationContext().bindService(new Intent(this, TCPCommService.class), sss, BIND_AUTO_CREATE);
        preferencesUtil = new PreferencesUtil(this);
        downloadQueue = new LinkedBlockingQueue<ImageDownloadBean>();
        amdh = new AlbumMatchingDataHelper(this);
        localMachineHardWarePackageUri = getFilesDir().getAbsolutePath() + "/" + "machine" + "/" + "update" + ".tar";
        // From here on, EventBus delivers HardVersion, BusEvent and ZServiceMessage posts to the
        // onEventAsync methods below.
        EventBus.getDefault().register(this);
        xCallBack = new xutilsCallback();
        rlDownloadListener = new RealTimeXutlsDownloadListener();
        // Resets the static guard, which outlives a destroyed service instance while the process
        // lives, so a GPS refresh still marked as running cannot block the new instance.
        limitDoubleBusEvent = false;
        notesDB = new NotesDataHelper(getApplicationContext());
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.e(TAG, "zzService----onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "zzService----onStartCommand");
        // START_NOT_STICKY means the system does not recreate the service after killing it for
        // memory until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "zzService----onDestroy");
        super.onDestroy();
        // Unregistering is required or EventBus keeps a reference to the destroyed service and
        // keeps delivering events to it.
        EventBus.getDefault().unregister(this);
        if (sss != null) {
            getApplicationContext().unbindService(sss);
        }
    }

    /**
     * With EventBus, onEventAsync runs on a pool thread separate from the poster; the HardVersion
     * payload is ignored and only triggers a fresh server check, whose reply arrives in onSuccess
     * with mode 2.
     */
    public void onEventAsync(HardVersion mHV) {
        Log.e(TAG, "开始检查服务器最新固件版本信息");
        thread_getHV thread = new thread_getHV(this);
        thread.start();
    }


    /**
     * Builder for the route segment being assembled; each file starts a new one, and a "#" line
     * also replaces it.
     */
    private StringBuilder pathTemp;

    /**
     * Pioneer is the current GPS line and Follower the previous one; both are static and never
     * cleared, so Follower carries over from the last line of the previous file or refresh.
     */
    private static String Pioneer;
    private static String Follower = null;


    /**
     * True while a ParseVideoList refresh and its GPS download are in progress; set in
     * onEventAsync and cleared when updateGPSThroughNet completes or errors.
     */
    private static boolean limitDoubleBusEvent = false;

    /**
     * Downloads each named GPS file from the recorder's /gps/ folder and feeds its lines to a
     * segment parser. It runs only while the guard flag is set, which means only as the tail of a
     * ParseVideoList refresh.
     */
    private void updateGPSThroughNet(Set<String> result) {
        if (limitDoubleBusEvent) {
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    final String URL_DownloadGps = "http://" + VLCApplication.getInstrance().ip + "/" + "gps" + "/";
                    // Files are fetched one after another; a failed or non-200 file is only logged
                    // and the loop moves on to the next name.
                    for (String name : result) {
                        pathTemp = new StringBuilder();
                        try {
                            URL url = new URL(URL_DownloadGps + name);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setConnectTimeout(2000);
                            conn.setReadTimeout(5000);
                            if (conn.getResponseCode() == 200) {
                                InputStream in = conn.getInputStream();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    // No observeOn is used, so onNext runs on this same io thread
                                    // before readLine continues, and pathTemp is fully updated
                                    // when the loop ends.
                                    subscriber.onNext(line);
                                }
                                // Flushes the segment still open at end of file, because only a
                                // "#" line flushes one inside onNext.
                                GpsUtils.newProcessYIduanLuCheng(preferencesUtil, pathTemp, notesDB);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                    // Completion is emitted even when every file failed, so onCompleted always
                    // clears the guard in that case.
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {
                    Log.e(TAG, "gps文件流读取完毕");
                    limitDoubleBusEvent = false;
                }

                @Override
                public void onError(Throwable throwable) {
                    limitDoubleBusEvent = false;
                }

                // Lines are joined into segments separated by "#". Trace for a, b, #, c after an
                // earlier "#": a is appended as "a", b as "!b" giving "a!b", then # flushes "a!b"
                // and starts fresh, and c starts the next segment.
                @Override
                public void onNext(String line) {
                    Pioneer = line;
                    if (Pioneer == null) {
                    } else {
                        // A "#" with no previous line is skipped. A non-"#" line while Follower is
                        // null matches no branch, so the very first line the process ever reads is
                        // dropped unless it is "#".
                        if (Pioneer.equalsIgnoreCase("#") && Follower == null) {
                        } else if (Pioneer.equalsIgnoreCase("#") && Follower != null) {
                            // 新的一段路程
                            GpsUtils.newProcessYIduanLuCheng(preferencesUtil, pathTemp, notesDB);
                            pathTemp = new StringBuilder();
                        } else if (Pioneer.equalsIgnoreCase("#") == false && Follower != null) {
                            // The first point after a separator is appended bare; every later
                            // point gets a "!" prefix, so points inside a segment are
                            // "!"-separated.
                            if (Follower.equalsIgnoreCase("#")) {
                                pathTemp.append(Pioneer);
                            } else {
                                pathTemp.append("!" + Pioneer);
                            }
                        }
                        Follower = Pioneer;
                    }
                }
            });
        }
    }


    /**
     * Handles text-coded BusEvents. ParseVideoList drives the GPS refresh; the other texts save
     * recorder info, mark that authentication is needed, or fetch an alarm snapshot.
     */
    public void onEventAsync(BusEvent event) {
        if (event.getText().equalsIgnoreCase("ParseVideoList")) {

            // A second ParseVideoList arriving while one is running is dropped, not queued.
            if (limitDoubleBusEvent) {
                Log.e(TAG, "上一个ParseVideoList还没有处理完，不处理新的ParseVideoList busEvent");
                return;
            } else {
                limitDoubleBusEvent = true;
                List<VideoInfo> list = Constant.CarRecordContant.mVideoInfo;
                final Set<String> dateList = new HashSet<>();
                // 将视频列表的shortfile文件名的前8位字符串数据拿出来，拼成 .dat 文件名
                for (VideoInfo info : list) {
                    // Each video contributes the first eight characters of its short name plus
                    // ".dat", so a name starting ABCDEFGH maps to ABCDEFGH.dat; names shorter than
                    // eight characters throw StringIndexOutOfBoundsException here.
                    dateList.add(info.getFileShortName().substring(0, 8) + ".dat");
                }
                Log.e(TAG, "记录仪视频刷新列表 : " + dateList.size() + "个数据");
                final Set<String> result = new HashSet<>();
                // result starts as every video date; the server's list then narrows it in place.
                result.addAll(dateList);
                // 从记录仪请求gps数据列表，在onNext中解析json，与视频日期集合取交集
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(final Subscriber<? super String> subscriber) {
                        KJHttp kjh = new KJHttp();
                        kjh.cleanCache();
                        // cleanCache forces a fresh request for the recorder's GPS file list, not
                        // a cached reply.
                        kjh.get("http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=gpsdatalist", new HttpCallBack() {
                            @Override
                            public void onSuccess(String t) {
                                super.onSuccess(t);
                                subscriber.onNext(t);
                            }

                            @Override
                            public void onFailure(int errorNo, String strMsg) {
                                super.onFailure(errorNo, strMsg);
                                Log.e(TAG, "gps列表获取失败 : " + strMsg);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                Log.e(TAG, "gps列表获取结束");
                                // Completion is signalled from onFinish, so the chain moves on to
                                // updateGPSThroughNet whether or not onSuccess ran; if no success
                                // came, result still holds every video date unfiltered.
                                subscriber.onCompleted();
                            }
                        });
                    }
                }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e(TAG, "onCompleted");
                        // Hands over to the GPS file download without clearing the guard;
                        // updateGPSThroughNet clears it when its own stream ends.
                        updateGPSThroughNet(result);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        limitDoubleBusEvent = false;
                        Log.e(TAG, "onError");
                    }
                    @Override
                    public void onNext(String s) {
                        Log.e(TAG, "gps json : " + s);
                        HashMap<String, Object> map;
                        try {
                            map = parseGpsJson(s);
                            String s1 = (String) map.get("gpsfolder");
                            HashSet<String> list = (HashSet<String>) map.get("gpsdata");
                            // Keeps only dates the recorder reports GPS data for; a malformed
                            // reply only prints the JSONException and leaves result unchanged.
                            result.retainAll(list);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }

        }
        if (event.getText().equalsIgnoreCase("got_sys_info")) {
            Log.e(TAG, "----将信息保存 : ");
            SharedPreferences sp = getSharedPreferences("zzService", MODE_PRIVATE);
            Log.e(TAG, event.getModel());
            Log.e(TAG, event.getServermac());
            Log.e(TAG, event.getRomversion());
            // Info with model "unknow" is ignored, so previously stored values are kept; otherwise
            // md, mac and hv are overwritten together for the ZServiceMessage upload.
            if (event.getModel().equalsIgnoreCase("unknow")) {

            } else {
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("md", event.getModel());
                edit.putString("mac", event.getServermac());
                edit.putString("hv", event.getRomversion());
                edit.commit();
            }
        } else if (event.getText().equalsIgnoreCase("connect_auth_request")) {
            Log.e(TAG, "记录仪通知app需要对其进行验证");
            PreferencesUtil pu = new PreferencesUtil(this);
            // This flag makes the alarm_jpg_update branch ignore snapshots until it is cleared to
            // false.
            pu.setBoolean("Identi_Code_Need", true);
        } else if (event.getText().equalsIgnoreCase("got_sys_info_2")) {
            Log.e(TAG, "got_sys_info_2 ----将信息保存");
            SharedPreferences sp = getSharedPreferences("zzService", MODE_PRIVATE);
            Log.e(TAG, event.getModel());
            Log.e(TAG, event.getServermac());
            Log.e(TAG, event.getRomversion());
            if (event.getModel().equalsIgnoreCase("unknow")) {
            } else {
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("md", event.getModel());
                edit.putString("mac", event.getServermac());
                edit.putString("hv", event.getRomversion());
                edit.commit();
            }
        } else if (event.getText().equalsIgnoreCase("alarm_jpg_update")) {

            // Snapshots are skipped while the recorder has asked for phone authentication.
            if (preferencesUtil.getBoolean("Identi_Code_Need", false)) {
                Log.e(TAG, "没有验证过手机，发过来的图片，不去下载");
                return;
            }

            // 记录仪发出jpg图片更新指令，下载图片
            Map<String, String> map = JsonUtils.parseAlermJsonUpdate(event.getJsonUpdate());
            if (map == null) {
                Log.e(TAG, "解析map出错了，请检查");
                return;
            }
            Log.e(TAG, "记录仪发过来的 ：" + map.get("jpgfolder"));
            Log.e(TAG, "记录仪发过来的 ：" + map.get("filename"));

            final String fileName = map.get("filename");

            // 拼接下载地址
            String target_url = "http://" + VLCApplication.getInstrance().ip + "/" + (map.get("jpgfolder") == null ? "" : map.get("jpgfolder")) + "/" + (map.get("filename") == null ? "" : map.get("filename"));
            String imageFilePath = Constant.z_constant.Image_New_sd_path + "/" + map.get("filename");
            // Canonical paths are compared, so a filename such as "../x.jpg" that resolves outside
            // the image folder is rejected before anything is queued.
            if (!isInsideFolder(Constant.z_constant.Image_New_sd_path + "/", imageFilePath)) {
                Log.e(TAG, "图片保存路径不在图片目录内，不去下载 : " + imageFilePath);
                return;
            }
            Log.e(TAG, target_url);

            if (downloadQueue.offer(new ImageDownloadBean(fileName, target_url, imageFilePath))) {
                Log.e(TAG, "添加下载队列成功 : " + downloadQueue.size());
            } else {
                Log.e(TAG, "添加下载队列失败");
            }

            // No subscribeOn is used, so this drain loop runs on the EventBus async thread; each
            // xUtils download is started asynchronously and the loop empties the queue without
            // waiting for any of them.
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(final Subscriber<? super Object> subscriber) {
                    Log.e(TAG, "创建了一个obser");
                    try {
                        HttpUtils http = new HttpUtils();
                        ImageDownloadBean bean;
                        while ((bean = downloadQueue.poll()) != null) {
                            // Each image is written to its final path plus ".tmp" and renamed only
                            // after success.
                            final String oldPath = bean.getImageFilePath() + ".tmp";
                            final ImageDownloadBean current = bean;
                            http.download(bean.getDownloadUrl(), oldPath, new RequestCallBack<File>() {
                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    subscriber.onNext(current);
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    Log.e(TAG, "图片下载失败 : " + e.toString());
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                    Log.e(TAG, "while循环结束");
                }
            }).subscribe(new Subscriber<Object>() {
                @Override
                public void onCompleted() {
                    Log.e(TAG, "图片下载完成");
                }

                @Override
                public void onError(Throwable throwable) {

                }

                @Override
                public void onNext(Object o) {
                    // For each finished download the recorder is asked over TCP to delete its
                    // copy, the name is recorded as downloaded, the ".tmp" suffix is removed and
                    // listeners are told to refresh.
                    ImageDownloadBean done = (ImageDownloadBean) o;
                    Log.e(TAG, "图片下载成功 : " + done.getImageFilePath() + ".tmp");
                    sss.getmTCPCommService().DeleteCarcamMediaFile(done.getFilename(), 0, null);
                    AlbumMatchingDataHelper amdh = new AlbumMatchingDataHelper(zzService.this);
                    amdh.recordImageDownloaded(done.getFilename());

                    String oldpath = done.getImageFilePath() + ".tmp";
                    // Cuts at the first ".tmp" in the path, so an image path that already contains
                    // ".tmp" would be shortened there.
                    String newPath = oldpath.substring(0, oldpath.indexOf(".tmp"));
                    FileUtils.renameToNewFile(oldpath, newPath);

                    EventBus.getDefault().post(new BusEvent("download_img_success_refresh"));
                }
            });
        }
    }

    /**
     * Gathers the stored recorder info and the phone number and starts the upload thread, whose
     * reply arrives in onSuccess or onFail with mode 1.
     */
    public void onEventAsync(ZServiceMessage event) {
        Log.e(TAG, "发送记录仪消息");
        SharedPreferences sp = getSharedPreferences("zzService", MODE_PRIVATE);
        PhoneInfo phoneInfo = new PhoneInfo(this.getApplicationContext());
        String telephone = phoneInfo.getNativePhoneNumber();
        String mac = sp.getString("mac", null);
        String hv = sp.getString("hv", null);
        String md = sp.getString("md", null);
        mac = TransformMac(mac);
        // changeHVcodeReadable turns null into "", so hv is never null after this; only a missing
        // mac or md stops the upload.
        hv = changeHVcodeReadable(hv);
        if (mac == null || hv == null || md == null) {
            Log.e(TAG, "记录仪信息不全！无法上传服务器");
            Log.e(TAG, mac + " : " + hv + " : " + md + " : " + telephone);
            return;
        }
        // A missing number, or one SomeUtils.checkPhoneFormate rejects, is sent as "0".
        if (telephone == null) {
            telephone = "0";
            Log.e(TAG, "unknow telephone");
        } else {
            if (SomeUtils.checkPhoneFormate(telephone) == false) {// 号码格式不对时按未知处理
                telephone = "0";
            }
        }
        Log.e(TAG, "开始上传记录仪信息");
        Log.e(TAG, mac + " : " + hv + " : " + md + " : " + telephone);
        thread_upload_machine_info thread_upload_mi = new thread_upload_machine_info(telephone, mac, hv, md, this);
        thread_upload_mi.start();
    }

    /**
     * Inserts dots after the first, second and third original characters: "1234567" becomes
     * "1.2.3.4567". Returns "" for null or "UnKnow"; inputs shorter than three characters throw
     * StringIndexOutOfBoundsException.
     */
    private String changeHVcodeReadable(String string) {
        if (string == null) {
            return "";
        }
        if (string.equals("UnKnow")) {
            return "";
        }
        StringBuilder sb = new StringBuilder(string);
        sb.insert(1, ".");
        sb.insert(3, ".");
        sb.insert(5, ".");
        return sb.toString();
    }

    /**
     * Puts a colon after every odd index except 11, so "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF";
     * null stays null so the caller can refuse to upload.
     */
    private String TransformMac(String target) {
        if (target == null) {
            return null;
        }
        char[] temp = target.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < temp.length; i++) {
            sb.append(temp[i]);
            if (i % 2 == 0) {
                continue;
            }
            if (i == 11) {
                continue;
            }
            sb.append(":");
        }
        return sb.toString();
    }


    /**
     * Mode 1 is handled as the machine-info upload reply, which is only logged, and mode 2 as the
     * firmware-version reply, which is parsed and may start a package download.
     */
    @Override
    public void onSuccess(HttpResponse response, int mode) {
        if (mode == 1) {
            Log.e(TAG, "上传记录仪信息成功");
            HttpEntity entity = response.getEntity();
            try {
                String result = EntityUtils.toString(entity);
                Log.e(TAG, result);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mode == 2) {
            Log.d(TAG, "获取最新记录仪固件版本-----网络交互成功");
            HttpEntity entity = response.getEntity();
            String result;
            try {
                result = EntityUtils.toString(entity);
                jsonProcessHardVersion(result);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFail(HttpResponse response, int mode) {
        if (mode == 1) {
            Log.e(TAG, "上传记录仪信息失败");
        } else if (mode == 2) {
            Log.d(TAG, "获取固件最新版本失败");
        }
    }


    /**
     * 先判断是否需要更新，如果需要更新就调用下载方法
     */
    private void jsonProcessHardVersion(String result) {
        checkUpdateDownloaed();
        // JsonUtils returns null when no version is found, in which case no download starts and
        // hardVersion keeps its old value.
        String hVersion = JsonUtils.jsonProcessHardVersion(this, result);
        if (hVersion != null) {
            hardVersion = hVersion;
            if (checkIfNeedDownload()) {
                downloadHVpackage();
            }
        }
    }

    /**
     * 从SP中查看固件包的下载状态
     */
    private void checkUpdateDownloaed() {
        SharedPreferences sp;
        sp = getSharedPreferences(spName, MODE_PRIVATE);
        boolean downloaded = sp.getBoolean("newPackageDownloaded", false);
        if (downloaded == true) {
        }
    }

    /**
     * Downloads only over Wi-Fi, using the "download_url" string stored in the
     * ServiceHardVersionSP preferences; with no URL stored nothing happens. The package goes to
     * files/machine/update.tar and xCallBack records the outcome.
     */
    private void downloadHVpackage() {
        // 判断网络
        if (!NetUtil.isWifi(this)) {
            Log.e(TAG, "非wifi状态,取消下载");
        } else {
            Log.e(TAG, "开始下载");
            // 下载
            SharedPreferences sp;
            sp = getSharedPreferences(spName, MODE_PRIVATE);
            String downloadUrl = sp.getString("download_url", null);
            if (downloadUrl != null) {
                HttpUtils http = new HttpUtils();
                http.download(downloadUrl, new File(localMachineHardWarePackageUri).getAbsolutePath(), xCallBack);
            }
        }
    }

    private boolean checkIfNeedDownload() {
        // 目前不做版本判断，直接进行固件更新
        return true;
    }

    /**
     * Keeps "newPackageDownloaded" true only after a complete download: onStart clears it and
     * onSuccess sets it together with the version string, so an interrupted download leaves it
     * false.
     */
    class xutilsCallback extends RequestCallBack<File> {
        @Override
        public void onStart() {
            super.onStart();
            Log.e(TAG, "开始下载固件");
            SharedPreferences sp;
            sp = getSharedPreferences(spName, MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("newPackageDownloaded", false);
            edit.commit();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            Log.e(TAG, "下载固件成功");
            SharedPreferences sp;
            sp = getSharedPreferences(spName, MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("newPackageDownloaded", true);
            // Stores the version parsed for this download, or "" if none was parsed.
            edit.putString("hardVersion", hardVersion == null ? "" : hardVersion);
            edit.commit();
        }

        @Override
        public void onFailure(HttpException e, String s) {
            Log.e(TAG, "下载固件失败");
        }
    }

    /**
     * Per-image download listener whose file name and path must be set through the setters before
     * a download uses it. On success it registers the image in the album data, marks it downloaded
     * and scans it into the gallery; on failure it deletes the partly written file.
     */
    class RealTimeXutlsDownloadListener extends RequestCallBack<File> {
        private String fileName;
        private String imageFilePath;

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setImageFilePath(String imageFilePath) {
            this.imageFilePath = imageFilePath;
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            Log.e(TAG, "下载成功 : ");
            amdh.insertOneImage(imageFilePath, fileName);
            amdh.recordImageDownloaded(fileName);
            SomeUtils.scanFileToGallery(imageFilePath, getApplicationContext());
        }

        @Override
        public void onFailure(HttpException e, String s) {
            Log.e(TAG, "下载失败 : ");
            SomeUtils.deleteFile(imageFilePath);
        }
    }


    /**
     * Resolves both paths canonically, which removes "." and ".." parts and follows symlinks, then
     * checks prefix containment. The trailing separator is added so that a sibling such as
     * "images2" does not match base "images"; an IOException counts as outside.
     */
    private static boolean isInsideFolder(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Expects an object with a "gpsfolder" string and a "gpsdata" array of file names; a missing
     * key throws JSONException. Duplicate names collapse into the set.
     */
    private HashMap<String, Object> parseGpsJson(String s) throws JSONException {
        JSONObject father = new JSONObject(s);
        String gpsfolder = father.getString("gpsfolder");
        JSONArray gpsdata = father.getJSONArray("gpsdata");

        HashSet<String> gpsDataList = new HashSet<>();
        for (int i = 0; i < gpsdata.length(); i++) {
            String data = gpsdata.getString(i);
            gpsDataList.add(data);
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("gpsfolder", gpsfolder);
        map.put("gpsdata", gpsDataList);

        return map;
    }

    /**
     * One queued snapshot download: the recorder's file name, the URL it is fetched from and the
     * local path it is saved under.
     */
    class ImageDownloadBean {
        private String filename;
        private String downloadUrl;
        private String imageFilePath;

        public ImageDownloadBean(String filename, String downloadUrl, String imageFilePath) {
            this.filename = filename;
            this.downloadUrl = downloadUrl;
            this.imageFilePath = imageFilePath;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public void setImageFilePath(String imageFilePath) {
            this.imageFilePath = imageFilePath;
        }

        public String getFilename() {
            return filename;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getImageFilePath() {
            return imageFilePath;
        }
    }

}
