/*
 * Background task that sends one IParams request through DataServiceLinker and hands the parsed
 * IResult to the callback on the UI thread. While it runs it shows a waiting dialog, whose text
 * setCommitMessage can replace.
 */
package cn.dorrarel.framework.task;

import cn.dorrarel.framework.net.OnUploadProgressListener;
import cn.dorrarel.framework.net.exception.NetException;
import cn.dorrarel.framework.pojos.IParams;
import cn.dorrarel.framework.pojos.IResult;

public class AsyncCommitTask extends AsyncDataTask<IParams, Void, IResult> {
    private OnUploadProgressListener mListener;
    private String mCommitMsg = "正在提交数据，请稍候...";

    public AsyncCommitTask(AsyncTaskCallBack context) {
        this(context, true, true);
    }

    public AsyncCommitTask(AsyncTaskCallBack context, boolean isCancelable) {
        this(context, true, isCancelable);
    }
    public AsyncCommitTask(AsyncTaskCallBack context, boolean isShowProgress, boolean isCancelable) {
        super(context, isShowProgress, isCancelable);
    }
    @Override
    protected String getMessage() {
        return mCommitMsg;
    }
    public void setCommitMessage(String msg) {
        mCommitMsg = msg;
    }
    public void setOnUploadProgressListener(OnUploadProgressListener l) {
        mListener = l;
    }
    @Override
    protected IResult handleBackground(IParams params) throws NetException {
        DataServiceLinker linker = new DataServiceLinker(mContext.getContext());
        // A host set with setPriorityHostName overrides the shared static host for this task only.
        // No download listener is passed, so only upload progress is reported.
        return linker.getResultByParams(params, (mPriorityHostName == null ? mHostName : mPriorityHostName), mEncoding, mListener, null);
    }
    @Override
    protected void onPostExecute(IResult result) {
        // Null comes back on failure or when nothing was parsed, and doInBackground has already
        // posted that outcome to the callback handler.
        if (result == null) {
            return;
        }
        // preResolveResult gets the first look, and resolveResultData runs only when it returns
        // false.
        if (!mContext.preResolveResult(result)) {
            mContext.resolveResultData(result);
        }
    }
}
