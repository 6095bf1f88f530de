/*
 * The proxy turns the tag into a string and passes it to onServiceStopException.
 */
package cn.dorrarel.framework.net.exception;

public class ServiceStopException extends NetException {
	private static final long serialVersionUID = 1L;
}
