/*
 * The proxy maps this to onArguemntException, which gets neither the message nor the tag.
 */
package cn.dorrarel.framework.net.exception;

/** A request was started with missing or wrong arguments. */
public class NetArgumentException extends NetException {
	private static final long serialVersionUID = 1L;

	public NetArgumentException(String message) {
		super(message);
	}
}
