/*
 * AsyncTaskCallbackProxy catches this kind and passes its tag to onParseException.
 */
package cn.dorrarel.framework.json;

import cn.dorrarel.framework.net.exception.NetException;

/** The server's reply could not be parsed; tag names the request. */
public class JSONParseException extends NetException {
	private static final long serialVersionUID = 1L;
}
