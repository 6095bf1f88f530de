/*
 * Base for framework tasks that run one request off the UI thread. onPreExecute may show a
 * progress dialog. doInBackground passes the first parameter to the subclass's handleBackground
 * and turns every failure into a NetException. sendMessage then closes the dialog and posts that
 * exception, or null on success, to the callback's handler. The host name and encoding are static,
 * so all tasks share them.
 */
package cn.dorrarel.framework.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import cn.dorrarel.framework.net.exception.NetArgumentException;
import cn.dorrarel.framework.net.exception.NetException;
import cn.dorrarel.framework.net.exception.OccurException;
import cn.dorrarel.framework.util.Log;

abstract class AsyncDataTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private static final String TAG = AsyncDataTask.class.getName();
    protected AsyncTaskCallBack mContext;
    private ProgressDialog mProgress;
    private boolean mIsShowProgress = true;
    private boolean mIsCancelable = true;
    protected Handler mHandler;
    private DialogInterface.OnCancelListener mCancelListener;
    /**
     * Shared by every task. DataServiceLinker rejects a null host with NetArgumentException, so
     * setHostName must run before the first request unless a priority host is set.
     */
    protected static String mHostName;
    protected static String mEncoding = "UTF-8";
    protected String mPriorityHostName;

    AsyncDataTask(AsyncTaskCallBack activity, boolean isShowProgress, boolean isCancelable) {
        mContext = activity;
        mIsShowProgress = isShowProgress;
        mIsCancelable = isCancelable;
        // The handler is read only once, here, so messages go to whatever handler the callback
        // returned at construction.
        mHandler = activity.getCallbackHandler();
    }
    /**
     * 设置访问服务器的域名地址，包括端口号
     * 
     * @param host
     */
    public static void setHostName(String host) {
        mHostName = host;
    }
    public void setPriorityHostName(String host) {
        mPriorityHostName = host;
    }
    /**
     * 设置上传的编码方式，默认是UTF-8
     * 
     * @param encoding
     */
    public static void setEncoding(String encoding) {
        mEncoding = encoding;
    }
    protected String getMessage() {
        return "";
    }
    protected ProgressDialog getProgressDialog() {
        ProgressDialog dialog = null;
        // 只有Activity未结束时才显示对话框
        boolean canShow = false;
        Context context = mContext.getContext();
        // Only an Activity that is not finishing can host the dialog. Any other Context, or a
        // finishing Activity, gives null, and the task then runs without a dialog.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                canShow = false;
            } else {
                canShow = true;
            }
        }
        return canShow ? ProgressDialog.show(mContext.getContext(), null, getMessage()) : dialog;
    }
    /**
     * 当对话框被取消后，监听者将接收到一个onCancel回调。此监听者也只有在可以显示对话框时才会有回调。
     * 
     * @param l
     *            见{@linkplain DialogInterface.OnCancelListener}
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener l) {
        mCancelListener = l;
    }
    @Override
    protected void onPreExecute() {
        if (mIsShowProgress) {
            dismiss();
            mProgress = getProgressDialog();
            if (mProgress != null) {
                mProgress.setCancelable(mIsCancelable);
                DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog interrupts the task, and a cancelled task posts
                        // nothing from sendMessage. The user's listener is then called with the
                        // dialog itself.
                        cancel(true);
                        if (mCancelListener != null) {
                            mCancelListener.onCancel(mProgress);
                        }
                    }
                };
                mProgress.setOnCancelListener(listener);
            }
        }
    }
    @Override
    protected Result doInBackground(Params... params) {
        NetException ex = null;
        Result result = null;
        try {
            // Only the first parameter is used. An empty call becomes a NetArgumentException and
            // is delivered like any other failure.
            if (params.length == 0) {
                throw new NetArgumentException("params length must not be 0.");
            }
            result = handleBackground(params[0]);
        } catch (NetException e) {
            ex = e;
            Log.w(TAG, e);
        } catch (IllegalStateException e) {
            // IllegalStateException keeps its message as a NetArgumentException, and any other
            // exception becomes a bare OccurException, so the handler only ever receives a
            // NetException or null.
            ex = new NetArgumentException(e.getMessage());
            Log.w(TAG, e);
        } catch (Exception e) {
            ex = new OccurException();
            Log.w(TAG, e);
        } finally {
            // Runs on success too, with ex null, so the dialog is closed and the handler is
            // notified unless the task was cancelled.
            sendMessage(ex);
        }
        return result;
    }
    protected abstract Result handleBackground(Params params) throws NetException;
    public void dismiss() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            mProgress = null;
        }
    }
    protected void sendMessage(NetException e) {
        dismiss();
        if (!isCancelled() && mHandler != null) {
            // The message's what is 0 and its obj is the exception, which is null when the request
            // succeeded.
            mHandler.obtainMessage(0, e).sendToTarget();
        }
    }
}
