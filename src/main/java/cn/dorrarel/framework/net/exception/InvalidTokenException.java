/*
 * The proxy maps this to onInvalidTokenException; tag and arg1 are not read.
 */
package cn.dorrarel.framework.net.exception;

public class InvalidTokenException extends NetException {
	private static final long serialVersionUID = 1L;
}
