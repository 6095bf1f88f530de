/*
 * Result subtype that carries an integer status code set at construction.
 */
package com.lorsavex.sdk.state;

/**
 * 状态码的 结果
 * @see Result
 */
public class CodeResult extends Result {

	private int code;
	
	public CodeResult(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
