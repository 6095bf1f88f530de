/*
 * The proxy has no branch for this kind, so it reaches onNetExceptionOccur.
 */
package cn.dorrarel.framework.net.exception;

public class OccurException extends NetException {
	private static final long serialVersionUID = 1L;
}
