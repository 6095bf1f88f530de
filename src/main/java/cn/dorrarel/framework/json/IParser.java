/*
 * getParseResult only returns mResult, so it is null until a subclass's setInputStream has stored
 * a result. mClazz is likewise null until setResultClass runs.
 */
package cn.dorrarel.framework.json;

import cn.dorrarel.framework.pojos.IParams;
import cn.dorrarel.framework.pojos.IResult;

import java.io.InputStream;

/**
 * Turns a reply stream into an IResult of the class set by setResultClass. The class must be set
 * before the stream, since a parser may parse as soon as it gets the stream.
 */
public abstract class IParser {
	protected IResult mResult;
	protected Class<? extends IResult> mClazz;

	public void setResultClass(Class<? extends IResult> clazz) {
		mClazz = clazz;
	}

	public abstract void setInputStream(InputStream in, IParams params) throws JSONParseException;

	public IResult getParseResult() {
		return mResult;
	}
}
