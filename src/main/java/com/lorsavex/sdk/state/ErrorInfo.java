/*
 * Holds an error with a tag and flag fixed at construction; the LYException is attached later
 * through setError and stays null until then.
 */
package com.lorsavex.sdk.state;

import com.lorsavex.sdk.exception.LYException;

/**
 * 具体的 错误
 * @see ExceptionResult
 */
public class ErrorInfo {
    
    /** 错误信息 */
    private LYException error;
    
    private final String tag;
    
    private final boolean flag;
    
    public ErrorInfo(String tag, boolean flag) {
	    this.tag = tag;
	    this.flag = flag;
    }
	
	public String getTag() {
		return tag;
	}

	public void setError(LYException e) {
		this.error = e;
	}
	
	public boolean isFlag() {
		return flag;
	}
	
	public LYException getError() {
		return error;
	}
	
}
