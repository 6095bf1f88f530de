/*
 * Subclasses only mark the kind of failure. AsyncTaskCallbackProxy picks the listener method by
 * instanceof and reads tag or arg1 as each kind needs.
 */
package cn.dorrarel.framework.net.exception;

/**
 * Base of every failure a request can end in. tag names the request (or carries what the server
 * said); arg1 carries an extra value such as the server message.
 */
public class NetException extends Exception {
	private static final long serialVersionUID = 1L;
	public Object tag;
	public Object arg1;

	public NetException() {
		super();
	}

	public NetException(String message) {
		super(message);
	}
}
