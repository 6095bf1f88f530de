// Stand-in for xUtils 2 (com.lidroid.xutils): the answer handed to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;
    public final int statusCode;
    public final long contentLength;

    public ResponseInfo(T result, int statusCode, long contentLength) {
        this.result = result;
        this.statusCode = statusCode;
        this.contentLength = contentLength;
    }
}
