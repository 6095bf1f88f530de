/*
 * Result subtype that wraps one LYException given at construction and exposes it through getError.
 */
package com.lorsavex.sdk.state;

import com.lorsavex.sdk.exception.LYException;

/**
 * 异常 结果
 * @see Result
 */
public class ExceptionResult extends Result {
    
    private LYException error;
    
    public ExceptionResult(LYException error) {
	    this.error = error;
    }
	
	public LYException getError() {
		return error;
	}
	
}
