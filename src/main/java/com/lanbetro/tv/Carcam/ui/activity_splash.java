/*
 * Launch screen that picks a locale-specific background and resets the
 * "fobidenDownloadMachineImages" preference. It then makes sure eight runtime permissions are
 * held, starts TCPCommService and moves to MainActivity two seconds later. On API 23 and above, if
 * any permission is missing, the permissions are requested one at a time in a fixed order. Each
 * grant in onRequestPermissionsResult triggers the next request, a refusal closes the app, and the
 * last grant runs mainLogic. If an ad image file exists, it is evicted from the image loader's
 * disk cache and loaded before the delay starts. Handler message 0 performs the switch, and
 * onDestroy clears it.
 */
package com.lanbetro.tv.Carcam.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class activity_splash extends BaseActivity {

    private String TAG = "activity_splash";
    private RelativeLayout rl_father;
    private PreferencesUtil preferencesUtil;
    /**
     * A single request code serves all eight requests; the result handler tells them apart by
     * permissions[0].
     */
    private int CODE_FOR_WRITE_PERMISSION = 100;
    /**
     * Each field holds a checkSelfPermission result. The default 0 equals PERMISSION_GRANTED, and
     * below API 23 they are never read.
     */
    int writeStoragePermission = 0;
    int readSmsPermission = 0;
    int readPhoneStatePermission = 0;
    int recordAudioPermission = 0;
    int coarseLocationPermission = 0;
    int fineLocationPermission = 0;
    int getAccountsPermission = 0;
    int cameraPermission = 0;

    /**
     * Message 0 is the only action: leave for MainActivity.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    skipActivity(activity_splash.this, MainActivity.class);
                    break;
            }
        };
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void initData() {
        super.initData();
        rl_father = (RelativeLayout) findViewById(R.id.rl_father);
        // With isZh true, a SetLanguageLocale result of 2 gives the English background and any
        // other result the "spash" drawable. With isZh false, English is always used.
        if (SomeUtils.isZh(this) == true) {
            int localeChange = StringUtil.SetLanguageLocale(this);
            if (localeChange == 2) {
                rl_father.setBackgroundDrawable(getResources().getDrawable(R.drawable.splash_english));
            } else {
                rl_father.setBackgroundDrawable(getResources().getDrawable(R.drawable.spash));
            }
        } else {
            rl_father.setBackgroundDrawable(getResources().getDrawable(R.drawable.splash_english));
        }
        preferencesUtil = new PreferencesUtil(this);
        // Reset to false on every launch.
        preferencesUtil.setBoolean("fobidenDownloadMachineImages", false);
        // Runtime permission checks only exist from API 23, so older devices go straight to
        // mainLogic.
        if (Build.VERSION.SDK_INT >= 23) {
            writeStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            readSmsPermission = checkSelfPermission(Manifest.permission.READ_SMS);
            readPhoneStatePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            recordAudioPermission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            coarseLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            fineLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            getAccountsPermission = checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
            cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);


            if (writeStoragePermission == PackageManager.PERMISSION_GRANTED && readSmsPermission == PackageManager.PERMISSION_GRANTED
                    && readPhoneStatePermission == PackageManager.PERMISSION_GRANTED && recordAudioPermission == PackageManager.PERMISSION_GRANTED
                    && coarseLocationPermission == PackageManager.PERMISSION_GRANTED && fineLocationPermission == PackageManager.PERMISSION_GRANTED
                    && getAccountsPermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED
                    ) {
                mainLogic();
            } else {
                // Even if a later permission is the one missing, the chain always starts from
                // WRITE_EXTERNAL_STORAGE. Android answers an already-held permission at once with
                // a grant, so those steps pass straight through.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_FOR_WRITE_PERMISSION);
            }
        } else {
            mainLogic();
        }
    }

    /**
     * Every path through here ends by posting message 0 after 2000 ms, whether or not an ad file
     * exists and however loading turns out.
     */
    public void mainLogic() {
        /******************************
         * 启动TCPCommService
         *******************************/
        getApplicationContext().startService(new Intent().setClass(getApplicationContext(), TCPCommService.class));

        /******************************
         * 判断广告文件是否存在，如果存在就先加载图片再进入应用
         *******************************/
        if (new File(Constant.SDPath.PATH_AD_IMAGE).exists()){
        // 移除缓存
        ImageLoader.getInstance().getDiskCache().remove("file://"+ Constant.SDPath.PATH_AD_IMAGE);
        // 加载广告图片
        ImageLoader.getInstance().loadImage("file://" + Constant.SDPath.PATH_AD_IMAGE, ImageOptionUtils.getf1OptionNoLoad(R.color.transparent),new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            // Failure, cancel and success all schedule the same move, so a broken ad file cannot
            // hold the app on the splash screen.
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                handler.sendEmptyMessageDelayed(0, 2000);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                handler.sendEmptyMessageDelayed(0, 2000);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        });
        }else{
            // Without an ad file the app still waits the same two seconds.
            handler.sendEmptyMessageDelayed(0,2000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A different request code or empty arrays, as Android returns when the request is
        // interrupted, are ignored and leave the app on this screen.
        if (requestCode == CODE_FOR_WRITE_PERMISSION && permissions.length > 0 && grantResults.length > 0) {
            // Trace: a WRITE_EXTERNAL_STORAGE grant requests READ_SMS, then READ_PHONE_STATE,
            // RECORD_AUDIO, coarse and fine location, GET_ACCOUNTS and CAMERA. The CAMERA grant
            // calls mainLogic, and a denial at any step calls finish.
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS}, CODE_FOR_WRITE_PERMISSION);
                } else {
                    finish();
                }
            } else if (permissions[0].equals(Manifest.permission.READ_SMS)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, CODE_FOR_WRITE_PERMISSION);
                } else {
                    finish();
                }
            } else if (permissions[0].equals(Manifest.permission.READ_PHONE_STATE)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, CODE_FOR_WRITE_PERMISSION);
                } else {
                    finish();
                }
            } else if (permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, CODE_FOR_WRITE_PERMISSION);
                } else {
                    finish();
                }
            } else if (permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, CODE_FOR_WRITE_PERMISSION);
                } else {
                    finish();
                }
            } else if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, CODE_FOR_WRITE_PERMISSION);
                } else {
                    finish();
                }
            } else if (permissions[0].equals(Manifest.permission.GET_ACCOUNTS)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CODE_FOR_WRITE_PERMISSION);
                } else {
                    finish();
                }
            } else if (permissions[0].equals(Manifest.permission.CAMERA)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only reached after all eight grants in the chain.
                    mainLogic();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending message 0 so skipActivity is not run for a destroyed activity, for
        // example when the user leaves during the two-second wait.
        handler.removeCallbacksAndMessages(null);
    }
}
