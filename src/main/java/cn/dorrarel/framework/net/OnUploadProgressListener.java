/*
 * Unlike OnUploadListener, this callback also carries the total length, the tag and a state.
 */
package cn.dorrarel.framework.net;

/**
 * Upload progress: total form length, the request's tag, bytes sent so far and a state (1 running,
 * 7 done, other values an error code).
 */
public interface OnUploadProgressListener {
	void onUpload(long total, Object tag, long transferred, int state);
}
