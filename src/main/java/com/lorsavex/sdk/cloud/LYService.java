/*
 * Holds the cloud session for the app through one lazily created object that getInstance shares
 * with all callers. startCloudService hands the start, together with its listener, to
 * StartCloudTask on a background executor and returns at once. Stop, online status, SDK version
 * and message routing go straight to PlatformAPI.
 */
package com.lorsavex.sdk.cloud;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorsavex.sdk.CallBackListener;
import com.lorsavex.sdk.util.BackgroundExecutor;
import com.lorsavex.sdk.util.CLog;

/**
 * The user's link to the video cloud. The app reaches it through {@link #getInstance()}; as an
 * Android service (stopped on logout) it stops the cloud link when destroyed.
 */
public class LYService extends Service implements IService {
    private static LYService instance;

    /** Set by StartCloudTask before the native start. */
    String userToken;
    /**
     * Set only by onCloudServiceStarted and cleared by stopCloudService; isStarted reports it.
     */
    private boolean started;

    /**
     * Synchronized, so two threads calling this for the first time get the same object.
     */
    public static synchronized LYService getInstance() {
        if (instance == null) {
            instance = new LYService();
        }
        return instance;
    }

    @Override
    public void startCloudService(final String userToken, final String config,
            final CallBackListener<Long> listener) {
        // The token, config and listener go to the task, which runs off the calling thread.
        BackgroundExecutor.getInstance().execute(new StartCloudTask(this, userToken, config, listener));
    }

    void onCloudServiceStarted() {
        started = true;
        CLog.i("cloud service started");
    }

    @Override
    public void stopCloudService() {
        started = false;
        PlatformAPI.getInstance().StopCloudService();
    }

    @Override
    public boolean isOnline() {
        // Only status 1 counts as online; any other value reads as offline.
        return PlatformAPI.getInstance().GetOnlineStatus() == 1;
    }

    public boolean isStarted() {
        return started;
    }

    public String getUserToken() {
        return userToken;
    }

    @Override
    public String getSDKVersion() {
        return PlatformAPI.getInstance().getSdkVersion();
    }

    @Override
    public void setNativeLoggingEnabled(boolean enabled) {
        CLog.i("native logging " + enabled);
    }

    @Override
    public void setCloudMessageListener(AcceptMessageListener listener) {
        PlatformAPI.getInstance().setCloudMessageListener(listener);
    }

    /** Text for the cloud start codes (0 success, negative failures). */
    public static String getErrorMsg(int code) {
        switch (code) {
            case 0:
                return "成功";
            case -1:
                return "用户token无效";
            // Any other code keeps its number in the text, so -5 gives the generic failure text
            // ending in (-5).
            default:
                return "云服务启动失败(" + code + ")";
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops through the shared instance, so the started flag that gets cleared is the one
        // getInstance callers see.
        getInstance().stopCloudService();
        super.onDestroy();
    }
}
