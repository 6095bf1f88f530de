/*
 * The proxy turns the tag into a string and passes it to onLoginOtherNotice.
 */
package cn.dorrarel.framework.net.exception;

public class LoginOtherNoticeException extends NetException {
	private static final long serialVersionUID = 1L;
}
