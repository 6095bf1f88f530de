/*
 * The proxy reads tag as the Integer status code and arg1 as the message.
 */
package cn.dorrarel.framework.net.exception;

public class SpecifyStatusCodeException extends NetException {
	private static final long serialVersionUID = 1L;
}
