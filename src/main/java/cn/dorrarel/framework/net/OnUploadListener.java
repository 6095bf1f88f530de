/*
 * Package-private; CustomMultiPartEntity calls it after every write with the running byte total.
 */
package cn.dorrarel.framework.net;

/** Told the number of bytes a multipart body has written so far. */
interface OnUploadListener {
	void uploaded(long progress);
}
