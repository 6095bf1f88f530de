/*
 * handleBackground builds a DataServiceLinker from the callback's context and returns whatever
 * IResult it loads. Any NetException is left for AsyncDataTask to handle. onPostExecute gives the
 * result first to preResolveResult, and calls resolveResultData only when that returns false.
 * mHostName, mPriorityHostName, mEncoding and mContext are inherited from AsyncDataTask.
 */
package cn.dorrarel.framework.task;

import cn.dorrarel.framework.net.OnDownloadProgressListener;
import cn.dorrarel.framework.net.exception.NetException;
import cn.dorrarel.framework.pojos.IParams;
import cn.dorrarel.framework.pojos.IResult;

/**
 * Task that loads one IParams and hands the parsed IResult to the callback, the loading
 * counterpart of AsyncCommitTask (download progress instead of upload progress).
 */
public class AsyncLoadTask extends AsyncDataTask<IParams, Void, IResult> {
    private OnDownloadProgressListener mListener;
    /**
     * The base class gets this text through getMessage for its progress display; setLoadMessage
     * replaces it.
     */
    private String mLoadMsg = "正在加载数据，请稍候...";

    /**
     * By default the task shows progress and can be cancelled.
     */
    public AsyncLoadTask(AsyncTaskCallBack context) {
        this(context, true, true);
    }

    public AsyncLoadTask(AsyncTaskCallBack context, boolean isShowProgress) {
        this(context, isShowProgress, true);
    }

    public AsyncLoadTask(AsyncTaskCallBack context, boolean isShowProgress, boolean isCancelable) {
        super(context, isShowProgress, isCancelable);
    }

    @Override
    protected String getMessage() {
        return mLoadMsg;
    }

    public void setLoadMessage(String msg) {
        mLoadMsg = msg;
    }

    public void setOnDownloadProgressListener(OnDownloadProgressListener l) {
        mListener = l;
    }

    @Override
    protected IResult handleBackground(IParams params) throws NetException {
        DataServiceLinker linker = new DataServiceLinker(mContext.getContext());
        // A priority host, when set, is used instead of the normal host. mListener is null when no
        // download listener was set.
        return linker.getResultByParams(params, (mPriorityHostName == null ? mHostName : mPriorityHostName), mEncoding, null, mListener);
    }

    @Override
    protected void onPostExecute(IResult result) {
        // A null result reaches neither callback method.
        if (result == null) {
            return;
        }
        if (!mContext.preResolveResult(result)) {
            mContext.resolveResultData(result);
        }
    }
}
