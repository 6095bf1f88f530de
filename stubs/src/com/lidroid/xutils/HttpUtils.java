// Stand-in for xUtils 2 (com.lidroid.xutils): send and download over HttpURLConnection, callbacks on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.IOException;

import standin.http.Http;

public class HttpUtils {

    public HttpUtils() {
    }

    /** Sends a request; the answer body is handed on as a String. */
    public <T> HttpHandler<T> send(final HttpMethod method, final String url, final RequestParams params,
                                   final RequestCallBack<T> callBack) {
        final HttpHandler<T> handler = new HttpHandler<T>();
        start(callBack);
        Http.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String target = params == null ? url : Http.withQuery(url, params.getQueryStringParams());
                    Http.Reply r = Http.request(method == HttpMethod.POST ? "POST" : "GET", target,
                            method == HttpMethod.POST && params != null ? params.getBodyParams() : null,
                            method == HttpMethod.POST && params != null ? params.getFileParams() : null);
                    // Cancellation is noticed only here, after the whole reply has arrived, so it
                    // never cuts a request short, and an I/O error after a cancel still reaches
                    // onFailure.
                    if (handler.isCancelled()) {
                        cancelled(callBack);
                        return;
                    }
                    String text = new String(r.body, "UTF-8");
                    if (r.status >= 300) {
                        fail(callBack, new HttpException(r.status, text), text);
                    } else {
                        @SuppressWarnings("unchecked")
                        T result = (T) text;
                        succeed(callBack, new ResponseInfo<T>(result, r.status, r.contentLength));
                    }
                } catch (IOException e) {
                    fail(callBack, new HttpException(e), String.valueOf(e.getMessage()));
                }
            }
        });
        return handler;
    }

    /** Downloads url into the file target, reporting progress through onLoading. */
    public HttpHandler<File> download(final String url, final String target, final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        start(callBack);
        Http.execute(new Runnable() {
            @Override
            public void run() {
                final File file = new File(target);
                try {
                    Http.Reply r = Http.download(url, file, new Http.Progress() {
                        @Override
                        public void onProgress(final long total, final long current) {
                            if (callBack != null) {
                                Http.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        callBack.onLoading(total, current, false);
                                    }
                                });
                            }
                        }

                        @Override
                        public boolean isCancelled() {
                            return handler.isCancelled();
                        }
                    });
                    if (r.status >= 300) {
                        String text = new String(r.body, "UTF-8");
                        fail(callBack, new HttpException(r.status, text), text);
                    } else {
                        succeed(callBack, new ResponseInfo<File>(file, r.status, r.contentLength));
                    }
                } catch (IOException e) {
                    if (handler.isCancelled()) {
                        cancelled(callBack);
                    } else {
                        fail(callBack, new HttpException(e), String.valueOf(e.getMessage()));
                    }
                }
            }
        });
        return handler;
    }

    private static void start(final RequestCallBack<?> cb) {
        if (cb != null) {
            Http.runOnMain(new Runnable() {
                @Override
                public void run() {
                    cb.onStart();
                }
            });
        }
    }

    private static <T> void succeed(final RequestCallBack<T> cb, final ResponseInfo<T> info) {
        if (cb != null) {
            Http.runOnMain(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess(info);
                }
            });
        }
    }

    private static void fail(final RequestCallBack<?> cb, final HttpException e, final String msg) {
        if (cb != null) {
            Http.runOnMain(new Runnable() {
                @Override
                public void run() {
                    cb.onFailure(e, msg);
                }
            });
        }
    }

    private static void cancelled(final RequestCallBack<?> cb) {
        if (cb != null) {
            Http.runOnMain(new Runnable() {
                @Override
                public void run() {
                    cb.onCancelled();
                }
            });
        }
    }
}
