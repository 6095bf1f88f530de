package com.lorsavex.sdk.state;

/**
 * @see ExceptionResult
 * @see CodeResult 
 */
public class Result {

}
