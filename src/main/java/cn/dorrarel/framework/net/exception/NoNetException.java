/*
 * The proxy passes the tag to onNoNet.
 */
package cn.dorrarel.framework.net.exception;

public class NoNetException extends NetException {
	private static final long serialVersionUID = 1L;
}
