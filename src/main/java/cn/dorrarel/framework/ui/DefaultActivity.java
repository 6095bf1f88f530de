/*
 * Base activity that implements TaskCallbackExceptionListener with empty or false-returning
 * handlers, so a subclass overrides only the callbacks it needs. onCreate builds one
 * AsyncTaskCallbackProxy from this activity. getCallbackHandler forwards to that proxy, while
 * getContext returns the activity itself.
 */
package cn.dorrarel.framework.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.dorrarel.framework.net.exception.NetException;
import cn.dorrarel.framework.pojos.IResult;
import cn.dorrarel.framework.task.AsyncTaskCallbackProxy;
import cn.dorrarel.framework.task.TaskCallbackExceptionListener;

public abstract class DefaultActivity extends Activity implements TaskCallbackExceptionListener {

	private AsyncTaskCallbackProxy mProxy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The null check keeps an existing proxy if onCreate runs again on the same instance; the
		// activity is passed for both constructor arguments.
		if(mProxy == null) {
			mProxy = new AsyncTaskCallbackProxy(this, this);
		}
	}

	@Override
	public void onArguemntException(){}

	@Override
	public void onServiceStopException(String message){}

    /** 没有网络 */
    @Override
    public void onNoNet(Object tag) {
    	
    }
    
    @Override
    public void onTimeout(Object tag, int timeoutCount) {
    	
    }
    
    /** 网络访问异常 */
    @Override
    public void onNetError(Object tag){} 
    
    @Override
    public void onSpecifyStatusCodeException(int statusCode, String message){}

    
    @Override
    public void onNetExceptionOccur(NetException netException){}

    @Override
    public boolean preResolveResult(IResult result) { return false; }
    @Override
    public void resolveResultData(IResult result) {}
    
    @Override
    public void onInvalidTokenException() {}

    @Override
    public void onLoginOtherNotice(String message) {}

	@Override
	public boolean onParseException(Object tag) {return false;}

    @Override
	public Context getContext() {
		return this;
	}
   
    @Override
    public Handler getCallbackHandler() {
    	// mProxy is only assigned in onCreate, so this must not be called before onCreate has run.
    	return mProxy.getCallbackHandler();
    }
}
