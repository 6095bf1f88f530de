/*
 * Wraps the stream given to writeTo in a counter, so every write of the multipart body adds its
 * length to a running total. The counter then reports that total to the OnUploadListener. Example:
 * writes of 4096 and then 100 bytes report 4096, then 4196.
 */
package cn.dorrarel.framework.net;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** A multipart body that tells its listener how many bytes it has written. */
class CustomMultiPartEntity extends MultipartEntity {
	private final OnUploadListener mListener;

	CustomMultiPartEntity(OnUploadListener listener) {
		super();
		mListener = listener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(new CountingOutputStream(out, mListener));
	}

	/**
	 * A new counter is made on each writeTo call, so writing the body a second time restarts the
	 * count at zero.
	 */
	private static class CountingOutputStream extends FilterOutputStream {
		private final OnUploadListener listener;
		private long transferred = 0;

		CountingOutputStream(OutputStream out, OnUploadListener listener) {
			super(out);
			this.listener = listener;
		}

		/**
		 * Overridden so that a block goes to the wrapped stream in one call. FilterOutputStream's
		 * own version would pass each byte through write(int) and report once per byte.
		 */
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			transferred += len;
			if (listener != null) {
				listener.uploaded(transferred);
			}
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			if (listener != null) {
				listener.uploaded(transferred);
			}
		}
	}
}
