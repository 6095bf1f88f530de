// Stand-in for KJFrame (org.kymjs.kjframe): KJHttp callback, always called on the main thread.
package org.kymjs.kjframe.http;

public abstract class HttpCallBack {
    public void onPreStart() {
    }

    /** Called with the raw answer; hands it on to onSuccess(String). */
    public void onSuccess(byte[] t) {
        if (t != null) {
            try {
                onSuccess(new String(t, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                onSuccess(new String(t));
            }
        }
    }

    public void onSuccess(String t) {
    }

    public void onLoading(long count, long current) {
    }

    /** errorNo is the HTTP status, or -1 when no answer came. */
    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }
}
