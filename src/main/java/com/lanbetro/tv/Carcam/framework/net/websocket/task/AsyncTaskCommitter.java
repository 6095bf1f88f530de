/*
 * Thin subclass of the library's AsyncCommitTask: each of the three constructors hands the
 * callback, and the optional show-progress and cancelable flags, unchanged to the matching
 * superclass constructor.
 */
package com.lanbetro.tv.Carcam.framework.net.websocket.task;

import android.app.ProgressDialog;

import cn.dorrarel.framework.task.AsyncCommitTask;
import cn.dorrarel.framework.task.AsyncTaskCallBack;

/*****************************************************************************
 * Class Name: AsyncTaskCommitter
 * Class Description:  The committer AsyncTask simple helper class
 *****************************************************************************/
public class AsyncTaskCommitter extends AsyncCommitTask {
    public AsyncTaskCommitter(AsyncTaskCallBack context) {
        super(context);
    }

    public AsyncTaskCommitter(AsyncTaskCallBack context, boolean isShowProgress) {
        super(context, isShowProgress);
    }

    public AsyncTaskCommitter(AsyncTaskCallBack context, boolean isShowProgress, boolean isCancelable) {
        super(context, isShowProgress, isCancelable);
    }

    /**
     * Overridden only to call the superclass, so the dialog is whatever AsyncCommitTask supplies;
     * a further subclass can override it again to return its own.
     */
    @Override
    protected ProgressDialog getProgressDialog() {
        return super.getProgressDialog();
    }
}
