/*
 * The proxy passes tag and a per-proxy running count to onTimeout; it does not read
 * bytesTransferred.
 */
package cn.dorrarel.framework.net.exception;

/** The connection timed out; bytesTransferred tells how far it got. */
public class TimeoutException extends NetException {
	private static final long serialVersionUID = 1L;
	public int bytesTransferred;
}
