package com.lanlatia.zhuaweizhang.sdk;

/**
 * push all media callback
 */
public interface Callback {
    /**
     * The push of all media is completed,
     * if some error occurs, the onError function will be invoked
     */
    void onFinish();

    /**
     * Media push failure call
     *
     * @param path error media path
     * @param msg  error message
     */
    void onError(String path, String msg);
}
