/*
 * The callback a download caller implements; AsyncLoadTask hands its listener to
 * DataServiceLinker.getResultByParams.
 */
package cn.dorrarel.framework.net;

/**
 * Download progress: total length (-1 when unknown), the request's tag, bytes written so far and a
 * state (1 running, other values an error code); onFinish gets the file written.
 */
public interface OnDownloadProgressListener {
	void onDownload(long total, Object tag, long current, int state);

	void onFinish(String fileName);
}
