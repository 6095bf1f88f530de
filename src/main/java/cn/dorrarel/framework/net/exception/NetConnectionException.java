/*
 * The proxy passes the tag to onNetError.
 */
package cn.dorrarel.framework.net.exception;

public class NetConnectionException extends NetException {
	private static final long serialVersionUID = 1L;
}
