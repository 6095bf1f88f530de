/*
 * Callback that receives a T result on success or an LYException on failure.
 */
package com.lorsavex.sdk;

import com.lorsavex.sdk.exception.LYException;

/**
 * 回调Listener
 * 
 * 
 * */
public interface CallBackListener<T> {
    
    void onSuccess(T result);
    
    void onError(LYException error);
}
