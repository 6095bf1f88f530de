// Stand-in for MarsDaemon's DaemonApplication (a native keep-alive library): no second process is
// forked here; it hands the base context to the app's hook and keeps the app's daemon settings.
package com.marswin89.marsdaemon;

import android.app.Application;
import android.content.Context;

public abstract class DaemonApplication extends Application {

    private DaemonConfigurations mConfigurations;

    protected abstract DaemonConfigurations getDaemonConfigurations();

    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        attachBaseContextByDaemon(base);
        mConfigurations = getDaemonConfigurations();
    }

    public void attachBaseContextByDaemon(Context base) {
    }

    public DaemonConfigurations getConfigurations() {
        return mConfigurations;
    }
}
