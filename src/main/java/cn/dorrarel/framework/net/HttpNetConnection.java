/*
 * Sends HTTP requests through Apache HttpClient: form POST, GET, multipart upload and download to
 * a file. Each tagged public request first checks connectivity through checkNet. It then builds a
 * request and sends it through connect, which sets 20-second timeouts and rejects any status other
 * than 200. IO failures are turned into NetConnectionException or TimeoutException carrying the
 * caller's tag, through connectError and timeoutException. Upload and download report progress and
 * numeric error states to their listeners. mFormLength and mTransferred are per-instance state
 * written by doUpload and its progress callback and read by notifyUploadError.
 */
package cn.dorrarel.framework.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import cn.dorrarel.framework.net.exception.NetConnectionException;
import cn.dorrarel.framework.net.exception.NoNetException;
import cn.dorrarel.framework.net.exception.TimeoutException;
import cn.dorrarel.framework.util.FUtils;
import cn.dorrarel.framework.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP网络连接类
 * 
 * 
 */
public class HttpNetConnection {
	
	/** 默认编码 */
	public static final String DEFAULT_ENCODING = "UTF-8";
	/** 日志标识 */
	private static final String TAG = "framework";
	/** 文件长度 */
	private long mFormLength;
	/** 已上传长度 */
	private long mTransferred;
	/** Context */
	private final Context mContext;
	
	/**
	 * 默认连接类
	 * 
	 * @param context
	 *            当前应用环境
	 */
	public HttpNetConnection(Context context) {
		mContext = context;
	}
	
	/**
	 * 判断是否有网络可用
	 * 
	 * @param tag
	 *            请求标识
	 * @throws NoNetException
	 *             没有网络
	 */
	private void checkNet(Object tag) throws NoNetException {
		// Throws when there is no connectivity service, no active network, or the active network
		// is not available.
		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null || connectivity.getActiveNetworkInfo() == null
				|| !connectivity.getActiveNetworkInfo().isAvailable()) {
			NoNetException exception = new NoNetException();
			exception.tag = tag;
			throw exception;
		}
	}
	
	/**
	 * 连接URL
	 * 
	 * @param method
	 *            请求HttpMethod
	 * @return {@link HttpEntity}
	 * @throws ClientProtocolException
	 * @throws NetConnectionException
	 * @throws IOException
	 */
	private HttpEntity connect(HttpUriRequest method) throws ClientProtocolException, NetConnectionException,
			IOException {
		// A new client is created on every call, so no connection or client setting is kept
		// between requests.
		DefaultHttpClient httpClient = new DefaultHttpClient();

		// 20s超时
		HttpParams params = httpClient.getParams();
		// 20 * 1000 ms gives 20 seconds both for opening the connection and for waiting between
		// reads.
		HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);

		HttpResponse response = null;
		HttpEntity entity = null;
		try {
			response = httpClient.execute(method);
			int code = response.getStatusLine().getStatusCode();
			// A response without an entity is logged with length -1.
			Log.d(TAG, "code: " + code + ", length: "
					+ (response.getEntity() == null ? -1 : response.getEntity().getContentLength()));
			if (code != HttpStatus.SC_OK) {
				// This exception is built directly rather than through connectError, so it carries
				// no tag.
				throw new NetConnectionException();
			}
			entity = response.getEntity();
		} catch (OutOfMemoryError e1) {
			// If execute runs out of memory, the error is printed and null is returned instead of
			// an entity.
			e1.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * POST请求
	 * 
	 * @param tag
	 *            请求标识
	 * @param url
	 *            请求URL
	 * @param params
	 *            请求参数
	 * @param encoding
	 *            编码
	 * @return {@link InputStream}
	 * @throws NoNetException
	 *             没有网络
	 * @throws NetConnectionException
	 *             连接错误
	 * @throws TimeoutException
	 *             连接超时
	 */
	public InputStream doPost(Object tag, String url, Map<String, Object> params, String encoding)
			throws NoNetException, NetConnectionException, TimeoutException {
		Log.d(TAG, "post url: " + url);
		checkNet(tag);
		HttpUriRequest method = null;
		method = new HttpPost(url);
		try {
			// The check avoids building the parameter string when logging is off; the "&" form
			// only goes to the log, while the parameters are sent in the body.
			if (Log.isEnabled()) {
				Log.d(TAG, "post to url: " + new StringBuilder(url).append("&").append(FUtils.map2Url(params)));
			}
			((HttpPost) method).setEntity(new UrlEncodedFormEntity(mapToHttpParams(params), encoding));
			// The returned stream belongs to the caller, who must read and close it.
			return connect(method).getContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw connectError(tag);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw connectError(tag);
		} catch (InterruptedIOException e) {
			// InterruptedIOException is caught before IOException because it is a subclass; socket
			// timeouts arrive here and become a TimeoutException with the byte count reached.
			throw timeoutException(tag, e.bytesTransferred);
		} catch (IOException e) {
			e.printStackTrace();
			throw connectError(tag);
		}
	}
	
	public InputStream doUpload(Object tag, String url, String encoding, final OnUploadProgressListener upload,
			String fileName, boolean isMultiPart, byte[] data) throws NoNetException, NetConnectionException,
			TimeoutException {
		Log.d(TAG, "upload url: " + url);
		checkNet(tag);
		InputStream in = null;

		Log.d(TAG, "upload filename: " + fileName);
		// State 5 is reported both for an empty file name and for a missing file, and null is
		// returned without any request.
		if (TextUtils.isEmpty(fileName)) {
			Log.w("may", "file name is null.");
			notifyUploadError(upload, 5, tag);
			return in;
		}

		// The file must exist even when isMultiPart is false and the data bytes are sent, because
		// fileName is still checked here.
		File file = new File(fileName);
		if (file == null || !file.exists()) {
			Log.w(TAG, "file not exist.");
			notifyUploadError(upload, 5, tag);
			return in;
		}

		HttpPost method = new HttpPost(url);
		try {
			CustomMultiPartEntity entity = new CustomMultiPartEntity(new OnUploadListener() {
				@Override
				public void uploaded(long progress) {
					if (null != upload) {
						mTransferred = progress;

						int state = 1;
						// State 1 means in progress and 7 means done; for example, with a
						// 1000-byte form, a callback at progress 1000 reports 7.
						if (mFormLength == progress) {
							state = 7;
						}
						upload.onUpload(mFormLength, tag, progress, state);
					}
				}
			});

			if (isMultiPart) {
				entity.addPart("upfile", new FileBody(file));
			} else {
				// When isMultiPart is false, the part carries the given bytes under fileName
				// instead of streaming the file.
				entity.addPart("upfile", new ByteArrayBody(data, fileName));
			}

			// The total is taken after the part is added and before sending, so the callback can
			// compare progress against it.
			mFormLength = entity.getContentLength();
			mTransferred = 0;

			method.setEntity(entity);
			in = connect(method).getContent();
		} catch (UnsupportedEncodingException e) {
			// Error states passed to the listener: 4 for encoding, protocol or other failures, 2
			// for timeouts, 3 for other IO errors.
			notifyUploadError(upload, 4, tag);
			e.printStackTrace();
			throw connectError(tag);
		} catch (ClientProtocolException e) {
			notifyUploadError(upload, 4, tag);
			e.printStackTrace();
			throw connectError(tag);
		} catch (InterruptedIOException e) {
			notifyUploadError(upload, 2, tag);
			throw timeoutException(tag, e.bytesTransferred);
		} catch (IOException e) {
			notifyUploadError(upload, 3, tag);
			e.printStackTrace();
			throw connectError(tag);
		} catch (Exception e) {
			notifyUploadError(upload, 4, tag);
			e.printStackTrace();
			throw connectError(tag);
		}

		return in;
	}
	
	/**
	 * Reports the last known total and transferred count, with the error code in the state
	 * argument.
	 */
	private void notifyUploadError(OnUploadProgressListener upload, int error, Object tag) {
		if (null != upload) {
			upload.onUpload(mFormLength, tag, mTransferred, error);
		}
	}
	
	/**
	 * 下载文件使用
	 * 
	 * @param tag
	 *            请求标识
	 * @param url
	 *            请求URL
	 * @param encoding
	 *            编码
	 * @param download
	 *            下载监听
	 * @param fileName
	 *            文件名
	 * @return {@link InputStream}
	 * @throws NoNetException
	 *             没有网络
	 * @throws NetConnectionException
	 *             连接错误
	 * @throws TimeoutException
	 *             连接超时
	 */
	public InputStream doDownload(Object tag, String url, String encoding, OnDownloadProgressListener download,
			String fileName) throws NoNetException, NetConnectionException, TimeoutException {
		// The response is written to fileName and the method returns null on every path, so
		// callers get the content from the file rather than from the return value.
		Log.d(TAG, "download url: " + url);
		checkNet(tag);
		HttpUriRequest method = null;
		method = new HttpGet(url);

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		InputStream in = null;
		HttpEntity entity = null;
		try {
			entity = connect(method);
			in = entity.getContent();
			File dir = new File(fileName).getParentFile();
			Log.i(TAG, "file name: " + fileName + ", dir: " + dir.getAbsolutePath());
			boolean exist = dir.exists();
			// Missing parent directories are created; if that fails, state 6 is reported and null
			// is returned before any byte is written.
			if (!exist) {
				Log.w(TAG, "dir is not exist, mkdirs: " + exist);
				boolean result = dir.mkdirs();
				if (!result) {
					in.close();
					Log.w(TAG, "store memory can't writable.");
					notifyDownloadError(download, 6, tag);
					return null;
				}
			}
			bis = new BufferedInputStream(in);
			bos = new BufferedOutputStream(new FileOutputStream(fileName));
			byte[] buf = new byte[1024];
			long temp = 0;
			int len = -1;
			// This is the entity's reported length and may be negative when the server sends none,
			// so listeners must not take it as a reliable total.
			long length = entity.getContentLength();
			while ((len = bis.read(buf)) != -1) {
				bos.write(buf, 0, len);
				temp += len;
				if (download != null) {
					// Progress is reported after each chunk of up to 1024 bytes with state 1, so a
					// 3000-byte file gives three callbacks with 1024, 2048 and 3000.
					download.onDownload(length, tag, temp, 1);
				}
			}
			bis.close();
			bos.close();
			if (download != null) {
				// Called after bos is closed, so all bytes have been flushed to the file.
				download.onFinish(fileName);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			notifyDownloadError(download, 4, tag);
			throw connectError(tag);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			notifyDownloadError(download, 4, tag);
			throw connectError(tag);
		} catch (InterruptedIOException e) {
			e.printStackTrace();
			notifyDownloadError(download, 2, tag);
			throw timeoutException(tag, e.bytesTransferred);
		} catch (IOException e) {
			e.printStackTrace();
			notifyDownloadError(download, 3, tag);
			throw connectError(tag);
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private void notifyDownloadError(OnDownloadProgressListener download, int error, Object tag) {
		if (download != null) {
			// Download errors report zero for both total and progress, unlike upload errors, which
			// keep the last known counts.
			download.onDownload(0, tag, 0, error);
		}
	}
	
	/**
	 * GET请求
	 * 
	 * @param tag
	 *            请求标识
	 * @param url
	 *            请求URL
	 * @return {@link InputStream}
	 * @throws NoNetException
	 *             没有网络
	 * @throws NetConnectionException
	 *             连接错误
	 * @throws TimeoutException
	 *             连接超时
	 */
	public InputStream doGet(Object tag, String url) throws NoNetException, NetConnectionException, TimeoutException {
		Log.d(TAG, "get url: " + url);
		checkNet(tag);
		// The tag defaults to the URL only after checkNet, so a NoNetException still carries the
		// original null tag.
		if (tag == null) {
			tag = url;
		}

		HttpUriRequest method = null;
		method = new HttpGet(url);

		try {
			return connect(method).getContent();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw connectError(tag);
		} catch (InterruptedIOException e) {
			throw timeoutException(tag, e.bytesTransferred);
		} catch (IOException e) {
			e.printStackTrace();
			throw connectError(tag);
		}
	}

    /**
     * Unlike the tagged doGet, this overload skips the connectivity check and lets raw exceptions
     * and the entity reach the caller.
     */
    public HttpEntity doGet (String url) throws NetConnectionException, ClientProtocolException, IOException {
        HttpGet method = new HttpGet(url);
        return connect(method);
    }
	
	/**
	 * HTTP请求参数
	 */
	private static ArrayList<NameValuePair> mapToHttpParams(Map<String, Object> params) {
		// Empty keys are dropped and null values sent as ""; for example, {"a":1, "":2, "b":null}
		// becomes a=1 and b= (empty value).
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>(params == null ? 0 : params.size());
		if (params == null || params.isEmpty()) {
			return values;
		}

		for (Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			if (TextUtils.isEmpty(entry.getKey())) {
				continue;
			}
			Object obj = entry.getValue();
			BasicNameValuePair value = new BasicNameValuePair(entry.getKey(), obj == null ? "" : obj.toString());
			values.add(value);
		}
		return values;
	}
	
	/**
	 * Builds, tags and logs the exception but returns it, so callers write "throw
	 * connectError(tag)" and the compiler sees the method exit.
	 */
	private NetConnectionException connectError(Object tag) {
		NetConnectionException exception = new NetConnectionException();
		exception.tag = tag;
		Log.w(TAG, "an error occur, tag: " + tag);
		return exception;
	}
	
	/**
	 * The byte count comes from InterruptedIOException.bytesTransferred.
	 */
	private TimeoutException timeoutException(Object tag, int bytesTranslated) {
		TimeoutException exception = new TimeoutException();
		exception.bytesTransferred = bytesTranslated;
		exception.tag = tag;
		Log.w(TAG, "an timeout exception occur, tag: " + tag);
		return exception;
	}
}
