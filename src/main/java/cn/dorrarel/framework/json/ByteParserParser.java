/*
 * Reads a whole response stream into memory and hands the bytes to a subclass's parse(byte[]).
 * setInputStream is final and only delegates to the overridable parseInputStream, so a subclass
 * can replace either the byte handling or the stream reading.
 */
package cn.dorrarel.framework.json;

import cn.dorrarel.framework.pojos.IParams;
import cn.dorrarel.framework.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 字节数据网络接口抽象类
 * 
 * 
 */
public abstract class ByteParserParser extends IParser {
	
	static final String TAG = "framework";
	
	protected abstract void parse(byte[] bytes);
	
	@Override
	public final void setInputStream(InputStream in, IParams params) throws JSONParseException {
		parseInputStream(in, params);
	}
	
	/**
	 * A null stream only logs a warning and returns, so parse is never called for it.
	 */
	protected void parseInputStream(InputStream in, IParams params) throws JSONParseException {
		if (in == null) {
			Log.w(TAG, "the inputStream is null.");
			return;
		}
		
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		int read = 0;
		byte[] buffer = new byte[10 * 1024];
		try {
			bis = new BufferedInputStream(in);
			// available() only sizes the first buffer; the array grows as the loop writes more
			// data.
			baos = new ByteArrayOutputStream(in.available());
			while ((read = bis.read(buffer)) != -1) {
				baos.write(buffer, 0, read);
			}
			byte[] data = baos.toByteArray();
			parse(data);
			
			bis.close();
			baos.close();
		} catch (IOException e) {
			// Read failures are logged and not rethrown, so parse is skipped and the caller sees
			// no exception.
			Log.w(TAG, e);
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				Log.w(TAG, e);
			}
		}
	}
}
