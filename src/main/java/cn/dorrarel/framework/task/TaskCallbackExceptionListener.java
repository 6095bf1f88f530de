/*
 * Has one method per NetException kind that AsyncTaskCallbackProxy tells apart. A timeout also
 * gets the proxy's running count, and a status-code error gets the code and the message.
 * DefaultService gives every method a default.
 */
package cn.dorrarel.framework.task;

import cn.dorrarel.framework.net.exception.NetException;

/** A task callback that is also told, one method per kind, how a request failed. */
public interface TaskCallbackExceptionListener extends AsyncTaskCallBack {
	void onArguemntException();

	void onServiceStopException(String message);

	void onNoNet(Object tag);

	void onTimeout(Object tag, int timeoutCount);

	void onNetError(Object tag);

	void onSpecifyStatusCodeException(int statusCode, String message);

	void onNetExceptionOccur(NetException netException);

	void onInvalidTokenException();

	void onLoginOtherNotice(String message);

	/** @return true when the parse error has been handled. */
	boolean onParseException(Object tag);
}
