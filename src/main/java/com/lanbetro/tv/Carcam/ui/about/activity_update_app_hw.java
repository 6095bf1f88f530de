/*
 * Shows details of a pending app or recorder-firmware update, downloads the package over HTTP,
 * then installs the APK or pushes the firmware file to the recorder over a bound TCP service.
 * initViews reads the intent's "type" and "pattern" extras and cached preference values to fill
 * the screen and set mUpdateType and UpdatePattern, which update() later uses to choose an action.
 * Download callbacks and the simulated push timer post message_downloading events on EventBus, and
 * the onEventMainThread handlers turn them into progress-bar and button changes. A recorder reply
 * arrives as a BusEvent, which stops the simulated progress and shows a dialog for the reply code.
 */
package com.lanbetro.tv.Carcam.ui.about;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.ui.about.pojo.message_downloading;
import com.lanbetro.tv.Carcam.ui.login.DialogFragment.fragment_error_alert;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * The activity is registered on EventBus from onCreate to onDestroy, so its public
 * onEventMainThread methods receive download progress, recorder replies and connection events on
 * the main thread.
 */
public class activity_update_app_hw extends Activity {
    private final String TAG = "activity_update_app_hw";
    private Button btn_all_in_one;
    private TextView downloading_tip, tv_lastest_version, tv_update_time, tv_update_content, tv_update_size;
    private PreferencesUtil preferencesUtil;
    /**
     * DownloadUrl is filled from the intent's "DownloadUrl" extra in initViews; the firmware
     * branch of update() reads that same extra again into a local of the same name.
     */
    private String DownloadUrl, HwDownloadUrl;
    private SeekBar SeekBar_progress;
    private LinearLayout container_download_seekbar;
    /**
     * mUpdateType stays -1 unless the intent's "type" is 0 or 1, and in that case update() does
     * nothing.
     */
    private int mUpdateType = -1;
    private final int AppUpdate = 0, HwUpdate = 1;
    /**
     * UpdatePattern starts from the intent's "pattern" extra; 1 means the package is already on
     * disk and the button installs or pushes it, 0 means the button downloads first.
     */
    private int UpdatePattern = -1, DirectInstall = 1, DownloadBeforeInstall = 0;
    private final int  MESSAGE_INTERNET_ERROR = 0,  MESSAGE_SWITCH_TO_DOWNLOAD_STATUS_UI = 2, MESSAGE_DOWNLOADING_UPDATE = 1;
    private final int MESSAGE_DOWNLOADING_SUCCESS = 3, MESSAGE_CHANGE_DOWNLOAD_TIP = 6;
    private final int MESSAGE_NONEED_UPDATE = 7;
    private TCPService TCPService;

    /**
     * Handles message_downloading events on the main thread: id 0 is a failed download, id 1 is a
     * progress value (from the HTTP download or from the simulated push timer) and id 3 is a
     * finished download; any other id, such as the -10 abort event, is ignored here.
     */
    public void onEventMainThread(message_downloading event) {
        switch (event.getMessageID()) {
            // A failure fades the bar back into the button and queues the network-error toast
            // through the handler.
            case 0:
                HideSeekBar();
                handler.sendEmptyMessage(MESSAGE_INTERNET_ERROR);
                break;
            // Progress forces the bar visible and the button hidden on every update, so the bar
            // stays shown even if the screen was rebuilt mid-download.
            case 1:
                container_download_seekbar.setVisibility(View.VISIBLE);
                btn_all_in_one.setVisibility(View.GONE);
                int progress = event.getProgress();
                SeekBar_progress.setProgress(progress);
                break;
            // After a successful download the button text changes to the install or push label
            // that matches the update type.
            case 3:
                HideSeekBar();
                switch (mUpdateType) {
                    case AppUpdate:
                        btn_all_in_one.setText(getString(R.string.installnow));
                        break;
                    case HwUpdate:
                        btn_all_in_one.setText(getString(R.string.pushromnow));
                        break;
                }
                // Switching to DirectInstall makes the next button tap install the APK or push the
                // firmware instead of downloading again.
                UpdatePattern = DirectInstall;
                break;

        }
    }

    /**
     * 进度条消失，按钮出现的动画
     */
    private void HideSeekBar() {
        //设置要开始的动画
        AlphaAnimation hide = new AlphaAnimation(1, 0);
        hide.setDuration(500);
        //设置要执行的动画
        final AlphaAnimation show = new AlphaAnimation(0, 1);
        show.setDuration(500);

        //进度条渐渐消失动画
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // The button is shown only after the 500 ms fade-out ends, so the bar and the button
            // never appear at the same time; the button then fades in over another 500 ms.
            @Override
            public void onAnimationEnd(Animation animation) {
                container_download_seekbar.setVisibility(View.GONE);
                btn_all_in_one.setVisibility(View.VISIBLE);
                btn_all_in_one.startAnimation(show);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Starting the fade-out on the bar container is what triggers the listener above.
        container_download_seekbar.startAnimation(hide);// 进度条消失
    }

    /**
     * 按钮消失，进度条出现的动画
     */
    private void ShowSeekBar() {
        //设置要开始的动画
        AlphaAnimation hide = new AlphaAnimation(1, 0);
        hide.setDuration(500);
        //设置要执行的动画
        final AlphaAnimation show = new AlphaAnimation(0, 1);
        show.setDuration(500);
        //进度条渐渐出现动画
        container_download_seekbar.setAnimation(show);
        // Mirror of HideSeekBar: the button fades out first, and only when that ends does the
        // container become visible and its fade-in start.
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btn_all_in_one.setVisibility(View.GONE);
                // The fade-in was attached to the container with setAnimation above and is started
                // here with startNow, so it runs just as the container is made visible.
                show.startNow();
                container_download_seekbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        btn_all_in_one.startAnimation(hide);// 按钮暂时消失
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app_hw);
        // Registration must come before any download or push starts, because progress and results
        // reach this screen only as EventBus events.
        EventBus.getDefault().register(this);
        preferencesUtil = new PreferencesUtil(this);
        initViews();
        // Binding starts here, but TCPService only holds a TCPCommService once the connection
        // callback has run, so a push issued before that hands laoxieThread a null service.
        BindService();
    }

    /**
     * 绑定固件TCP收发服务
     */
    private void BindService() {
        // The ServiceConnection is kept in a field so onDestroy can unbind it.
        TCPService = new TCPService();
        bindService(new Intent(this, TCPCommService.class), TCPService, Service.BIND_AUTO_CREATE);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Chooses the action from mUpdateType and UpdatePattern: for an app update, install the APK or
     * download it; for firmware, push the stored .tar file or download it to the SD path built
     * from the stored model.
     */
    public void update(View v) {
        if (mUpdateType == AppUpdate) {
            if (UpdatePattern == DirectInstall) {
                InstallApp();
            } else {
                DownloadUpdate(DownloadUrl, mUpdateType, "");
            }
        } else if (mUpdateType == HwUpdate) {
            if (UpdatePattern == DirectInstall) {
                PushHwToMachine();
            } else {
                // The model string "md" from the "zzService" preferences names the firmware file;
                // sendUpdateRomeToMachine builds the same HEAD + md + ".tar" path, so both places
                // must stay in step for a pushed file to be found.
                String ModelType = getSharedPreferences("zzService", 0).getString("md", null);
                String path = Constant.z_constant.HardFirmWare_SD_PATH_HEAD + ModelType + ".tar";
                String DownloadUrl = getIntent().getStringExtra("DownloadUrl");
                DownloadUpdate(DownloadUrl, mUpdateType, path);
            }
        }
    }

    /**
     * 发送固件包到记录仪
     */
    private void PushHwToMachine() {
        // A push needs both a network check to pass and the recorder connection flag to be set;
        // otherwise the user only sees the keep-connection dialog.
        if ( NetUtil.hasNet(this)&& Constant.CarRecordContant.bConnected) {
            sendUpdateRomeToMachine();
        } else {
            showErrorDialog(getString(R.string.fireware_keep_connection));
        }
    }

    /**
     * 下载APP或者固件
     *
     * @param targetUrl 下载地址
     * @param type      下载类型，APP或者固件
     * @param hwLocalPath  固件的本地保存路径,当为APP更新时，传递为空
     */
    private void DownloadUpdate(String targetUrl, int type, String hwLocalPath) {
        // Nothing is downloaded with no network or a null URL; only the no-network case shows a
        // dialog.
        if (!NetUtil.hasNetEx(this)) {
            showErrorDialog(getString(R.string.error_internet));
        } else if (targetUrl != null) {
            // The type picks the target file: 0 uses the fixed APK path, 1 uses the given firmware
            // path, and any other value leaves this null so the download is skipped.
            String DownloadedFilePath = null;
            switch (type) {
                case 0:
                    DownloadedFilePath = Constant.SDPath.DOWNLOAD_APP_PATH;
                    break;
                case 1:
                    DownloadedFilePath = hwLocalPath;
                    break;
            }
            if (DownloadedFilePath != null) {
                // Any earlier file at the target is deleted first, so the download always writes a
                // new file rather than resuming an old one.
                FileUtils.deleteFile(new File(DownloadedFilePath));
                // The bar is shown through the handler before the request is issued, so the first
                // progress event finds it already on its way in.
                handler.sendEmptyMessage(MESSAGE_SWITCH_TO_DOWNLOAD_STATUS_UI);
                HttpUtils http = new HttpUtils();
                // The xUtils callbacks only write preferences and post EventBus events; all view
                // changes happen in onEventMainThread.
                http.download(targetUrl,
                        DownloadedFilePath,
                        new RequestCallBack<File>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                Log.e(TAG, "onPrestart");
                                // The true status flag is what initViews checks to restore the
                                // progress bar when the screen is reopened during an APK download;
                                // firmware downloads write the same keys.
                                preferencesUtil.setBoolean("getkey_Apk_Download_status", true);
                            }

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                                super.onLoading(total, current, isUploading);
                                Log.e(TAG, "onLoading : " + current + "/" + total);
                                //保存下载进度，重新进入界面时用于恢复进度显示
                                Double temp = ((double) current / total) * 100;

                                // Progress is stored as a whole percent; for example current 512
                                // of total 2048 gives 0.25 × 100 = 25, saved and posted as 25.
                                preferencesUtil.setInt("getkey_Apk_Download_Index", temp.intValue());

                                message_downloading msg = new message_downloading(1);
                                msg.setProgress(temp.intValue());

                                EventBus.getDefault().post(msg);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                Log.e(TAG, "下载完毕");
                                // Event id 3 lets onEventMainThread swap the bar for the install
                                // or push button.
                                EventBus.getDefault().post(new message_downloading(3));

                                Log.e(TAG, "onFinish");
                                // Status and stored progress are reset on success and on failure
                                // alike, so a later visit does not restore a stale bar.
                                preferencesUtil.setBoolean("getkey_Apk_Download_status", false);
                                preferencesUtil.setInt("getkey_Apk_Download_Index", 0);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                Log.e(TAG, "onFailure :" + msg);
                                // Id 0 tells onEventMainThread to hide the bar and show the
                                // network-error toast.
                                preferencesUtil.setBoolean("getkey_Apk_Download_status", false);
                                preferencesUtil.setInt("getkey_Apk_Download_Index", 0);
                                EventBus.getDefault().post(new message_downloading(0));
                            }
                        }
                );
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further events reaching a destroyed activity, and the null check
        // skips unbinding when no connection object was made.
        EventBus.getDefault().unregister(this);
        if (TCPService != null)
            unbindService(TCPService);
        // Pending handler messages are dropped so none touch views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        btn_all_in_one = (Button) findViewById(R.id.btn_all_in_one);
        downloading_tip = (TextView) findViewById(R.id.downloading_tip);
        SeekBar_progress = (SeekBar) findViewById(R.id.SeekBar_progress);
        container_download_seekbar = (LinearLayout) findViewById(R.id.container_download_seekbar);
        tv_lastest_version = (TextView) findViewById(R.id.tv_lastest_version);
        tv_update_time = (TextView) findViewById(R.id.tv_update_time);
        tv_update_content = (TextView) findViewById(R.id.tv_update_content);
        ImageView logo = (ImageView) findViewById(R.id.logo);
        tv_update_size = (TextView) findViewById(R.id.tv_update_size);
        TextView titleTv = (TextView) findViewById(R.id.titleTv);

        //根据类型不同，更新界面
        int type = getIntent().getIntExtra("type", -1);

        //更新状态：选择立即更新，还是下载到本地
        int pattern = getIntent().getIntExtra("pattern", -1);

        //更新地址
        DownloadUrl = getIntent().getStringExtra("DownloadUrl");

        // The pattern is kept as given, so any value other than 1 makes the button download.
        UpdatePattern = pattern;

        //APP安装包更新
        if (type == 0) {
            // For the app update, version, size, time and notes come from preferences and default
            // to empty strings when never stored.
            mUpdateType = AppUpdate;

            titleTv.setText(getString(R.string.app_update_title));
            logo.setImageResource(R.drawable.ic_launcher);

            // A pattern of 1 means the APK is already downloaded, so the button offers install
            // instead of update.
            btn_all_in_one.setText((pattern == 1) ? getString(R.string.installnow) : getString(R.string.update_now));//根据下载类型，渲染按钮
            //读取最新APK的版本、大小、时间和说明
            String ver, size, time, message;
            ver = preferencesUtil.getString("getKey_lastest_apk_ver", "");
            size = preferencesUtil.getString("getKey_lastest_apk_size", "");
            time = preferencesUtil.getString("getKey_lastest_apk_time", "");
            message = preferencesUtil.getString("getKey_lastest_apk_message", "");
            tv_update_size.setText(String.format(getString(R.string.app_apk_size), size));
            tv_update_time.setText(String.format(getString(R.string.app_update_time), time));
            tv_lastest_version.setText(String.format(getString(R.string.app_lastest_version), ver));
            tv_update_content.setText(message);

            //判断进度是否被打断过,是的话，则继续显示
            if (preferencesUtil.getBoolean("getkey_Apk_Download_status", false)) {
                // A true download status means an APK download was in progress when the screen
                // last closed, so the bar is shown at the last saved percent instead of the
                // button.
                Log.e(TAG, "上一个APK下载没有完成");
                btn_all_in_one.setVisibility(View.GONE);
                container_download_seekbar.setVisibility(View.VISIBLE);
                SeekBar_progress.setProgress(preferencesUtil.getInt("getkey_Apk_Download_Index", 0));
            }
        }
        //固件更新
        else if (type == 1) {
            mUpdateType = HwUpdate;

            titleTv.setText(getString(R.string.hw_update_title));
            logo.setImageResource(R.drawable.hwupdateicon);
            //获取机型,用于组成查询键
            String md = getSharedPreferences("zzService", 0).getString("md", null);

            String time, size, message, hwver;
            // Firmware details are stored per model under "key_" + md + a suffix, so the same
            // model string used for the file path also picks these values; the notes key has no
            // underscore before "getKey".
            time = preferencesUtil.getString("key_" + md + "_getKey_lastest_hwtime_fetch_tail", "");
            size = preferencesUtil.getString("key_" + md + "_getKey_lastest_hwsize_fetch_tail", "");
            message = preferencesUtil.getString("key_" + md + "getKey_lastest_hwMessage_tail", "");
            hwver = preferencesUtil.getString("key_" + md + "_getKey_lastest_hwver_fetch_tail", "");

            Log.e(TAG, time + " : " + size + " : " + hwver);

            tv_update_size.setText(String.format(getString(R.string.app_apk_size), size));
            tv_lastest_version.setText(String.format(getString(R.string.hw_lastest_version), hwver));
            tv_update_time.setText(String.format(getString(R.string.app_update_time), time));
            tv_update_content.setText(message);
            btn_all_in_one.setText((pattern == 1) ? getString(R.string.pushromnow) : getString(R.string.update_now));//根据下载类型，渲染按钮
        }
    }

    public void back(View v) {
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    /**
     * The handler is created with the activity on the main thread, so its messages run on the main
     * thread and may change views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_INTERNET_ERROR:
                    ToastUtil.getShortToast(activity_update_app_hw.this, R.string.error_internet);
                    break;
                case MESSAGE_NONEED_UPDATE:  //不需要升级
                    if (mUpdateType == 0){
                        ToastUtil.getShortToast(activity_update_app_hw.this, R.string.app_already_lastest);
                    }else if(mUpdateType == 1){
                        ToastUtil.getShortToast(activity_update_app_hw.this, R.string.UpdateTarAlreadyLastest);
                    }
                    break;
                case MESSAGE_SWITCH_TO_DOWNLOAD_STATUS_UI:
                    ShowSeekBar();
                    break;
                // Same view change as event id 3, but reached from the recorder's reply in the
                // BusEvent handler rather than from a finished download.
                case MESSAGE_DOWNLOADING_SUCCESS:
                    HideSeekBar();
                    if (mUpdateType == AppUpdate) {
                        btn_all_in_one.setText(getString(R.string.installnow));
                    } else if (mUpdateType == HwUpdate) {
                        btn_all_in_one.setText(getString(R.string.pushromnow));
                    }
                    break;
                // The message object carries the text for the download tip label, set before a
                // firmware push starts.
                case MESSAGE_CHANGE_DOWNLOAD_TIP:
                    String info = (String) msg.obj;
                    downloading_tip.setText(info);
                    break;
            }
        }
    };



    /**
     * 安装App
     */
    private void InstallApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + Constant.SDPath.DOWNLOAD_APP_PATH), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 检查升级包是否存在,如果存在，发送升级包头到记录仪，否则记录日志
     */
    private void sendUpdateRomeToMachine() {

        // The model again picks both the firmware file path and the per-model preference keys; a
        // missing file is only logged.
        String rom_md = getSharedPreferences("zzService", 0).getString("md", null);
        String sd_path = Constant.z_constant.HardFirmWare_SD_PATH_HEAD + rom_md + ".tar";

        if (!SomeUtils.ifFileExist(sd_path)) {
            Log.e(TAG, "升级包为null");
        } else {
            // The connection flag is checked again here because this method reads it directly, not
            // only through PushHwToMachine.
            if (Constant.CarRecordContant.bConnected) {
                String buff = null;
                buff = preferencesUtil.getString("key_" + rom_md + "_getKey_lastest_hwmode_fetch_tail", null);
                String rom_version = preferencesUtil.getString("key_" + rom_md + "_getKey_lastest_hwver_fetch_tail", "");
                String rom_md5 = preferencesUtil.getString("key_" + rom_md + "_getKey_lastest_hwmd5_fetch_tail", "");
                // The file name sent to the recorder is the last segment of the stored download
                // URL; for example ".../fw/abc.tar" gives "abc.tar", and an empty stored URL gives
                // an empty name.
                String[] downloads = preferencesUtil.getString("key_" + rom_md + "_getKey_lastest_hwDownloadUrl_fetch_tail", "").split("/");
                String romFileName = downloads[downloads.length - 1];
                // A missing mode value sends mode 0; a stored value must parse as an int or
                // parseInt throws.
                int update_mode = (buff == null) ? 0 : Integer.parseInt(buff);
                //去掉版本号中的"."
                StringBuilder sb = new StringBuilder(rom_version);
                sb.deleteCharAt(1);
                sb.deleteCharAt(2);
                sb.deleteCharAt(3);
                rom_version = sb.toString();


                Log.e(TAG, "刷新UI，显示推送固件包的进度条");
                // A pooled Message carries the pushing text to the handler so the label changes on
                // the main thread.
                Message msg = Message.obtain();
                msg.what = MESSAGE_CHANGE_DOWNLOAD_TIP;
                msg.obj = getString(R.string.pushingrom);
                handler.sendMessage(msg);

                //开启假的升级进度
                new TimerSendHwToMachine().start();

                // The simulated progress thread and the sending thread start together; the
                // simulated bar keeps running until a recorder reply posts an abort event.
                Log.e(TAG, "开启线程发送 :" + romFileName + " : " + rom_md5 + " : " + rom_version + " : " + update_mode);
                //发送固件升级包的Header到记录仪
                new laoxieThread(TCPService.getmTCPCommService(), romFileName, sd_path, rom_md5, rom_version, update_mode).start();
            }
        }
    }



    /**
     * 显示错误 DIALOG 向用户提醒
     *
     * @param error
     */
    private void showErrorDialog(String error) {
        // Each call shows a new error fragment under the tag "dialog" with the given text.
        fragment_error_alert eror = new fragment_error_alert();
        eror.setCtx(this);
        eror.setError_info(error);
        eror.show(getFragmentManager(), "dialog");
    }

    /**
     * Connection-close events are only logged; update_reply_code events end the push, and the code
     * to show is read from the shared Constant.CarRecordContant.UpdateReplyCode.
     */
    public void onEventMainThread(BusEvent event) {
        if (event.getText().equalsIgnoreCase("socket_connect_close")) {
            //记录仪连接已断开
            Log.e(TAG, "记录仪连接断开");
        }
        if (event.getText().equalsIgnoreCase("update_reply_code")) {
            //记录仪已返回升级结果，停止模拟的升级进度
            message_downloading msgx = new message_downloading(-10);
            // The -10 event has abort set, which TimerSendHwToMachine reads to stop its loop; the
            // activity's own handler ignores that id.
            msgx.setAbort(true);
            EventBus.getDefault().post(msgx);

            // The bar is hidden and the button shows the push label again whatever the reply code
            // is.
            handler.sendEmptyMessage(MESSAGE_DOWNLOADING_SUCCESS);


            //显示警告信息
            switch (Constant.CarRecordContant.UpdateReplyCode) {
                // Codes 0 to 11 and 20 to 25 each map to a dialog text, with 20 and 21 sharing
                // one; any other code shows nothing.
                case 0:
                    Log.e(TAG, "记录仪::升级包传输完成");
                    showErrorDialog(getString(R.string.send_firmware_ok_1));
                    break;
                case 1:
                    Log.e(TAG, "记录仪::升级包名非法");
                    showErrorDialog(getString(R.string.rom_name_error));
                    break;
                case 2:
                    Log.e(TAG, "记录仪::升级包md5校验错误");
                    showErrorDialog(getString(R.string.rom_md5_error));
                    break;
                case 3:
                    Log.e(TAG, "记录仪::升级包版本不符合升级要求");
                    showErrorDialog(getString(R.string.rom_ver_error));
                    break;
                case 4:
                    Log.e(TAG, "记录仪::升级包内容不符合要求");
                    showErrorDialog(getString(R.string.rom_content_error));
                    break;
                case 5:
                    Log.e(TAG, "记录仪::升级包拷贝出错");
                    showErrorDialog(getString(R.string.rom_copy_error));
                    break;
                case 6:
                    Log.e(TAG, "记录仪::升级包消息头错误");
                    showErrorDialog(getString(R.string.rom_head_error));
                    break;
                case 7:
                    Log.e(TAG, "记录仪::其他错误");
                    showErrorDialog(getString(R.string.hw_other_error));
                    break;
                case 8:
                    showErrorDialog(getString(R.string.hw_receive_timeout));
                    break;
                case 9:
                    showErrorDialog(getString(R.string.hw_no_enough_space));
                    break;
                case 10:
                    showErrorDialog(getString(R.string.hw_no_model));
                    break;
                case 11:
                    showErrorDialog(getString(R.string.hw_no_model_equal));
                    break;
                case 20:
                    showErrorDialog(getString(R.string.hw_header_error));
                    break;
                case 21:
                    showErrorDialog(getString(R.string.hw_header_error));
                    break;
                case 22:
                    showErrorDialog(getString(R.string.hw_update_error));
                    break;
                case 23:
                    showErrorDialog(getString(R.string.send_firmware_ok_2));
                    break;
                case 24:
                    showErrorDialog(getString(R.string.hw_unkonw_error));
                    break;
                case 25:
                    showErrorDialog(getString(R.string.hw_unkonw_errorex));
                    break;
            }
        }
    }


    /**
     * 发送固件升级包的头部
     */
    class laoxieThread extends Thread {

        /**
         * Holds what SendUpdateRomToCarcam needs: the service, the file name, the local path, the
         * md5, the dot-free version and the update mode.
         */
        TCPCommService laoxieService;
        String romfilename, filePath, md5, hv;
        int update_mode;

        public laoxieThread(TCPCommService laoxieService, String romfilename, String filePath, String md5, String hv, int update_mode) {
            this.laoxieService = laoxieService;
            this.romfilename = romfilename;//升级包名称
            this.filePath = filePath;
            this.md5 = md5;
            this.hv = hv;
            this.update_mode = update_mode;
        }


        @Override
        public void run() {
            try {
                // The send runs on this thread rather than the main one; a result of -1 is only
                // logged and does not notify the UI, which waits for the recorder's reply event.
                if (laoxieService.SendUpdateRomToCarcam(romfilename, filePath, md5, hv, update_mode) == -1) {
                    Log.e(TAG, "SendUpdateRomToCarcam 报错");
                } else {
                    Log.e(TAG, "SendUpdateRomToCarcam OK");
                }
            } catch (NullPointerException e) {
                // A NullPointerException, for example from a null service reference, is caught and
                // logged so the thread ends without crashing the app.
                Log.e(TAG, e.toString());
            }
            super.run();
        }
    }

    /**
     * 模拟升级进度线程
     */
    public class TimerSendHwToMachine extends Thread {

        /**
         * Written from the main thread by the event handler and read by the loop thread; the field
         * is not volatile.
         */
        private boolean abort = false;

        public TimerSendHwToMachine() {
            // The thread registers itself on EventBus in its constructor, so it receives every
            // message_downloading event, including the progress events it posts itself.
            EventBus.getDefault().register(this);
        }

        /**
         * Copies the abort flag of each posted message_downloading event, so the -10 event posted
         * on a recorder reply sets it to true.
         */
        public void onEventMainThread(message_downloading event) {
            abort = event.isAbort();
        }

        @Override
        public void run() {
            super.run();

            // Counts from 1 to 100 with one step per second, so a full run fills the bar in about
            // 100 seconds.
            for (int i = 1; i < 101; i++) {
                if (abort) {
                    break;
                }
                try {
                    // An interrupt only cuts the current wait short; the loop goes on with the
                    // next step.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
                // Abort is checked before each wait, so one more progress event can still be
                // posted after abort is set during a wait.
                message_downloading msg = new message_downloading(1);
                msg.setProgress(i);
                EventBus.getDefault().post(msg);
            }
        }
    }
}
