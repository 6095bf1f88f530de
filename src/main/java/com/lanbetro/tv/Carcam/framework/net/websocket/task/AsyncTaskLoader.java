/*
 * Thin subclass of the library's AsyncLoadTask with the same shape as AsyncTaskCommitter: three
 * constructors pass the callback and the optional show-progress and cancelable flags straight to
 * the superclass.
 */
package com.lanbetro.tv.Carcam.framework.net.websocket.task;

import android.app.ProgressDialog;

import cn.dorrarel.framework.task.AsyncLoadTask;
import cn.dorrarel.framework.task.AsyncTaskCallBack;

/*****************************************************************************
 * Class Name: AsyncTaskLoader
 * Class Description: AsyncTask simple helper class
 *****************************************************************************/
public class AsyncTaskLoader extends AsyncLoadTask {

    public AsyncTaskLoader(AsyncTaskCallBack activity) {
        super(activity);
    }

    public AsyncTaskLoader(AsyncTaskCallBack activity, boolean isShowProgress) {
        super(activity, isShowProgress);
    }

    public AsyncTaskLoader(AsyncTaskCallBack activity, boolean isShowProgress, boolean isCancelable) {
        super(activity, isShowProgress, isCancelable);
    }

    /**
     * Only delegates, so the dialog shown is the one AsyncLoadTask builds; override again in a
     * subclass to supply a different one.
     */
    @Override
    protected ProgressDialog getProgressDialog() {
        return super.getProgressDialog();
    }
}
