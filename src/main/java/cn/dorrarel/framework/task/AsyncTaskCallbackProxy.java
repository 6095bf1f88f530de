/*
 * Turns each outcome message into exactly one call on the listener. Messages whose obj is not a
 * NetException are dropped here, success included. dispatch tests the kinds in a fixed order and
 * the first match wins; any other NetException falls through to onNetExceptionOccur. The timeout
 * count is the only state kept between messages.
 */
package cn.dorrarel.framework.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.dorrarel.framework.json.JSONParseException;
import cn.dorrarel.framework.net.exception.InvalidTokenException;
import cn.dorrarel.framework.net.exception.LoginOtherNoticeException;
import cn.dorrarel.framework.net.exception.NetArgumentException;
import cn.dorrarel.framework.net.exception.NetConnectionException;
import cn.dorrarel.framework.net.exception.NetException;
import cn.dorrarel.framework.net.exception.NoNetException;
import cn.dorrarel.framework.net.exception.ServiceStopException;
import cn.dorrarel.framework.net.exception.SpecifyStatusCodeException;
import cn.dorrarel.framework.net.exception.TimeoutException;

/**
 * Owns the Handler that tasks send their outcome to (what 0, obj the NetException or null on
 * success) and hands each kind of failure to the matching method of the listener, on the main
 * thread. Timeouts are counted per proxy.
 */
public class AsyncTaskCallbackProxy {
	private final Context mContext;
	private final TaskCallbackExceptionListener mListener;
	private final Handler mHandler;
	/**
	 * Grows by one with each timeout dispatched and is never reset here, so the listener sees 1,
	 * 2, 3 and so on over the proxy's life.
	 */
	private int mTimeoutCount = 0;

	public AsyncTaskCallbackProxy(Context context, TaskCallbackExceptionListener listener) {
		mContext = context;
		mListener = listener;
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The what field is not checked: any message whose obj is a NetException is
				// dispatched.
				if (msg.obj instanceof NetException) {
					dispatch((NetException) msg.obj);
				}
			}
		};
	}

	public Context getContext() {
		return mContext;
	}

	public Handler getCallbackHandler() {
		return mHandler;
	}

	private void dispatch(NetException e) {
		// Every shown kind extends NetException directly, so no branch shadows another. A new
		// subclass of one of these kinds would take its parent's branch.
		if (e instanceof NetArgumentException) {
			mListener.onArguemntException();
		} else if (e instanceof ServiceStopException) {
			mListener.onServiceStopException(asString(e.tag));
		} else if (e instanceof NoNetException) {
			mListener.onNoNet(e.tag);
		} else if (e instanceof TimeoutException) {
			// The count is pre-incremented, so the first timeout reports 1.
			mListener.onTimeout(e.tag, ++mTimeoutCount);
		} else if (e instanceof NetConnectionException) {
			mListener.onNetError(e.tag);
		} else if (e instanceof SpecifyStatusCodeException) {
			// A tag that is not an Integer, null included, is reported as status code 0.
			int code = (e.tag instanceof Integer) ? (Integer) e.tag : 0;
			mListener.onSpecifyStatusCodeException(code, asString(e.arg1));
		} else if (e instanceof InvalidTokenException) {
			mListener.onInvalidTokenException();
		} else if (e instanceof LoginOtherNoticeException) {
			mListener.onLoginOtherNotice(asString(e.tag));
		} else if (e instanceof JSONParseException) {
			// The boolean that onParseException returns is ignored here.
			mListener.onParseException(e.tag);
		} else {
			mListener.onNetExceptionOccur(e);
		}
	}

	/**
	 * Keeps null as null rather than the text "null" that String.valueOf(Object) gives.
	 */
	private static String asString(Object o) {
		return o == null ? null : String.valueOf(o);
	}
}
