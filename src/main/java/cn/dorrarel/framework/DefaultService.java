/*
 * Lets a service start framework tasks and receive their outcome. onCreate builds an
 * AsyncTaskCallbackProxy with the service as both its context and its listener. Tasks post to the
 * proxy's Handler, and the proxy calls the methods below on the main thread. Because
 * preResolveResult returns false, every result goes on to resolveResultData unless a subclass
 * changes that.
 */
package cn.dorrarel.framework;

import android.app.Service;
import android.content.Context;
import android.os.Handler;

import cn.dorrarel.framework.net.exception.NetException;
import cn.dorrarel.framework.pojos.IResult;
import cn.dorrarel.framework.task.AsyncTaskCallbackProxy;
import cn.dorrarel.framework.task.TaskCallbackExceptionListener;

/**
 * The service counterpart of ui.DefaultActivity: a task callback whose listener methods are empty
 * defaults, so a subclass overrides only the cases it handles.
 */
public abstract class DefaultService extends Service implements TaskCallbackExceptionListener {

	private AsyncTaskCallbackProxy mProxy;

	@Override
	public void onCreate() {
		super.onCreate();
		// The guard keeps an existing proxy if onCreate runs again, and with it the Handler that
		// tasks may already hold.
		if (mProxy == null) {
			mProxy = new AsyncTaskCallbackProxy(this, this);
		}
	}

	@Override
	public void onArguemntException() {}

	@Override
	public void onServiceStopException(String message) {}

	@Override
	public void onNoNet(Object tag) {}

	@Override
	public void onTimeout(Object tag, int timeoutCount) {}

	@Override
	public void onNetError(Object tag) {}

	@Override
	public void onSpecifyStatusCodeException(int statusCode, String message) {}

	@Override
	public void onNetExceptionOccur(NetException netException) {}

	@Override
	public boolean preResolveResult(IResult result) { return false; }

	@Override
	public void resolveResultData(IResult result) {}

	@Override
	public void onInvalidTokenException() {}

	@Override
	public void onLoginOtherNotice(String message) {}

	@Override
	public boolean onParseException(Object tag) { return false; }

	@Override
	public Context getContext() {
		// The service itself is the Context handed to tasks.
		return this;
	}

	/** Valid only after onCreate has run. */
	@Override
	public Handler getCallbackHandler() {
		return mProxy.getCallbackHandler();
	}
}
