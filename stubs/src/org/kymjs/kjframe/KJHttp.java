// Stand-in for KJFrame (org.kymjs.kjframe): get, post and download over HttpURLConnection, callbacks on the main thread.
package org.kymjs.kjframe;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

import java.io.File;
import java.io.IOException;

import standin.http.Http;

public class KJHttp {

    public KJHttp() {
    }

    public void get(String url, HttpCallBack callBack) {
        run("GET", url, null, callBack);
    }

    public void get(String url, HttpParams params, HttpCallBack callBack) {
        run("GET", params == null ? url : Http.withQuery(url, params.getUrlParams()), null, callBack);
    }

    public void post(String url, HttpParams params, HttpCallBack callBack) {
        run("POST", url, params, callBack);
    }

    /** useCache is accepted for the callers' sake; answers are never cached here. */
    public void post(String url, HttpParams params, boolean useCache, HttpCallBack callBack) {
        run("POST", url, params, callBack);
    }

    /** Downloads url into storeFilePath; onSuccess(byte[]) gets the file's bytes. */
    public void download(final String storeFilePath, final String url, final HttpCallBack callBack) {
        preStart(callBack);
        Http.execute(new Runnable() {
            @Override
            public void run() {
                final File file = new File(storeFilePath);
                try {
                    Http.Reply r = Http.download(url, file, new Http.Progress() {
                                @Override
                                public void onProgress(final long total, final long current) {
                                    if (callBack != null) {
                                        Http.runOnMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                callBack.onLoading(total, current);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public boolean isCancelled() {
                                    return false;
                                }
                            }, HttpConfig.TIMEOUT);
                    if (r.status >= 300) {
                        fail(callBack, r.status, new String(r.body, "UTF-8"));
                    } else {
                        java.io.FileInputStream in = new java.io.FileInputStream(file);
                        succeed(callBack, Http.readAll(in));
                    }
                } catch (IOException e) {
                    fail(callBack, -1, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /** Nothing is cached by this stand-in, so there is nothing to clean. */
    public void cleanCache() {
    }

    /**
     * Does nothing here, unlike KJHttp, which drops the cached answer for this URL.
     */
    public void removeCache(String url) {
    }

    private void run(final String method, final String url, final HttpParams params, final HttpCallBack callBack) {
        preStart(callBack);
        Http.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Http.Reply r = request(method, url, params);
                    if (r.status >= 300) {
                        fail(callBack, r.status, new String(r.body, "UTF-8"));
                    } else {
                        succeed(callBack, r.body);
                    }
                } catch (IOException e) {
                    fail(callBack, -1, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private static Http.Reply request(String method, String url, HttpParams params) throws IOException {
        return Http.request(method, url, "POST".equals(method) && params != null ? params.getUrlParams() : null,
                "POST".equals(method) && params != null ? params.getFileParams() : null, HttpConfig.TIMEOUT);
    }

    private static void preStart(final HttpCallBack cb) {
        if (cb != null) {
            Http.runOnMain(new Runnable() {
                @Override
                public void run() {
                    cb.onPreStart();
                }
            });
        }
    }

    private static void succeed(final HttpCallBack cb, final byte[] body) {
        if (cb != null) {
            Http.runOnMain(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess(body);
                    cb.onFinish();
                }
            });
        }
    }

    private static void fail(final HttpCallBack cb, final int code, final String msg) {
        if (cb != null) {
            Http.runOnMain(new Runnable() {
                @Override
                public void run() {
                    cb.onFailure(code, msg);
                    cb.onFinish();
                }
            });
        }
    }
}
