/*
 * DefaultService implements this through TaskCallbackExceptionListener. AsyncLoadTask calls
 * getContext to build its linker, then calls the two resolve methods in order when a result
 * arrives.
 */
package cn.dorrarel.framework.task;

import android.content.Context;
import android.os.Handler;

import cn.dorrarel.framework.pojos.IResult;

/**
 * What a task needs from the screen or service that starts it: a context, the Handler that gets
 * the outcome message, and the two steps that take the result.
 */
public interface AsyncTaskCallBack {
	Context getContext();

	Handler getCallbackHandler();

	/** @return true when the result has been handled here, so resolveResultData is skipped. */
	boolean preResolveResult(IResult result);

	void resolveResultData(IResult result);
}
