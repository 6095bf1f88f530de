/*
 * Wraps one shared Apache HttpClient for Android, offering text GET and POST calls plus a
 * resumable file download into external storage. Each public call first goes through
 * getHttpClient, which builds the client once and reuses it, so all calls share its connection
 * pool, retry rule and parameters. GET and download check the first two body bytes and decompress
 * gzip data when present. The download loop writes to a RandomAccessFile, reports progress through
 * a callback, and stops when the VideoInfo's isRunning flag becomes false.
 */
package com.lanbetro.tv.Carcam.framework.net.http;

import android.content.Context;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import de.greenrobot.event.EventBus;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class CustomerHttpClient {
	private static final String TAG = "CustomerHttpClient";
	public static DefaultHttpClient customerHttpClient;

	private static final String CHARSET = HTTP.UTF_8;
	private static final String PARAMETER_SEPARATOR = "&";
	private static final String NAME_VALUE_SEPARATOR = "=";
	private static final int BUFFER_SIZE = 1024;
	public static int iscmwap = -1;

	private CustomerHttpClient() {
	}

	/**
	 * 自定义重连接手段
	 */
	private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
		// Retries at most twice: once executionCount reaches 3 (the third try has failed), it
		// gives up. A missing response is always retried, a failed SSL handshake never is, and any
		// other IOException is retried only for requests without a body.
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {
			boolean retry = false;
			if (executionCount >= 3) {
				return retry;
			}
			if (exception instanceof NoHttpResponseException) {
				retry = true;
			} else if (exception instanceof SSLHandshakeException) {
				retry = false;
			} else {
				// Requests carrying an entity, such as POST, count as non-idempotent, so a body is
				// not sent twice after a generic I/O failure.
				HttpRequest request = (HttpRequest) context
						.getAttribute("http.request");
				boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
				if (idempotent) {
					retry = true;
				}
			}
			return retry;
		}
	};

	/**
	 * 获取Http连接
	 */
	public synchronized static HttpClient getHttpClient(Context mContext) {
		// Built lazily on the first call; the synchronized method keeps concurrent first callers
		// from creating two clients.
		if (null == customerHttpClient) {
			HttpParams params = new BasicHttpParams();
			WifiManager wifiManager = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			// The system default proxy is applied only while Wi-Fi is off, and only if a proxy
			// host is set.
			if (!wifiManager.isWifiEnabled()) {
				String proxyHost = Proxy.getDefaultHost();
				if (proxyHost != null) {
					HttpHost proxy = new HttpHost(proxyHost, Proxy.getDefaultPort());
					params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams
					.setUserAgent(
							params,
							"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
			// Waits up to 50 s for a pooled connection, 30 s to connect and 300 s for socket
			// reads; the pool allows 30 connections per route and 200 in total.
			ConnManagerParams.setTimeout(params, 50000);
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 300000);
			ConnManagerParams.setMaxConnectionsPerRoute(params,
					new ConnPerRouteBean(30));
			ConnManagerParams.setMaxTotalConnections(params, 200);
			HttpProtocolParams.setUseExpectContinue(params, true);

			// Only the plain "http" scheme on port 80 is registered with the connection manager.
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			customerHttpClient = new DefaultHttpClient(conMgr, params);
			customerHttpClient.setHttpRequestRetryHandler(requestRetryHandler);
		}
		return customerHttpClient;
	}

	/**
	 * get请求方式
	 * @param uri
	 * @return 返回字符串
	 */
	public static String get(Context context, String uri) {
		HttpGet get = new HttpGet(uri);
		get.setHeader("Content-Type", "text/xml");
		get.setHeader("Accept-Encoding", "gzip");
		get.setHeader("X-Android-mk-version","2.0");
		try {
			// The 20 s connect timeout below is written into the shared client's parameters, so it
			// also applies to later post and download calls.
			HttpClient client = getHttpClient(context);
			// 设置超时连接
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			HttpResponse response = client.execute(get);

			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream inputStream = response.getEntity().getContent();
				BufferedInputStream bis = new BufferedInputStream(inputStream);
                // Marking with a read limit of 2 lets the two peeked bytes be pushed back by
                // reset, so the body is read again from its first byte.
                bis.mark(2);
                byte[] header = new byte[2];
                int result = bis.read(header);
                bis.reset();
                // For bytes 0x1f and 0x8b, (0x1f << 8) | 0x8b gives 0x1f8b, the gzip magic number.
                int headerData = getShort(header);
                // 0x1f8b 为 gzip 数据头
                if(result != -1 && headerData == 0x1f8b){
                	Log.e("CustomerHttpClient", " use GZIPInputStream  ");
                	inputStream = new GZIPInputStream(bis);
                }else{
                	inputStream = bis;
                }
				// Each line is re-joined with "\r\n", so the result always ends with a line break,
				// even if the body did not.
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuffer buffer = new StringBuffer("");
				String line = "";
				String NL = "\r\n";
				while ((line = bufferedReader.readLine()) != null) {
					buffer.append(line + NL);
				}
				inputStream.close();
				bufferedReader.close();
				Log.e("CustomerHttpClient", "get url response success");
				return buffer.toString();
			} else {
				return null;
			}
		} catch (ClientProtocolException e) {
			Log.e("CustomerHttpClient", "clientProtocolException:"+e.toString());
			e.printStackTrace();
		} catch (HttpHostConnectException e) {
			Log.e("CustomerHttpClient", "HttpHostConnectException:"+e.toString());
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Aborting in finally releases the pooled connection on every path, including the
			// early return of null for a non-200 status.
			if (get != null)
				get.abort();
		}
		return null;
	}
	/**
	 * post组合
	 */
	public static String post(Context context, String uri, Map<String, String> params) {
		HttpPost post = null;
		try {
			post = new HttpPost(uri);
			post.setHeader("X-Android-mk-version","2.0");
			// With null params the POST is sent with no body.
			if (params != null) {
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				Set<String> keys = params.keySet();
				for (Iterator<String> i = keys.iterator(); i.hasNext();) {
					String key = i.next();
					Log.e("CustomerHttpClient", "----->" + key + ": " + params.get(key));
					formparams.add(new BasicNameValuePair(key, params.get(key)));
				}
				// Form fields are URL-encoded in GBK, although the client's content charset is
				// UTF-8.
				HttpEntity entity = new UrlEncodedFormEntity(formparams, "GBK");
				post.setEntity(entity);
			}
			HttpClient client = getHttpClient(context);
			HttpResponse response = client.execute(post);
			// Any status other than 200 is logged and yields null; exceptions also yield null, so
			// callers can't tell these cases apart.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				StringBuffer buffer = new StringBuffer("");
				String line = "";
				String NL = "\r\n";
				while ((line = bufferedReader.readLine()) != null) {
					buffer.append(line + NL);
				}
				bufferedReader.close();
				post.abort();
				return buffer.toString();
			} else {
				Log.e("CustomerHttpClient", "code--->"
						+ response.getStatusLine().getStatusCode());
				return null;
			}
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			return null;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (post != null)
				post.abort();
		}
	}
	
    /**
     * Joins two bytes big-endian; the mask on the second byte keeps a value such as 0x8b from
     * sign-extending into the upper bits.
     */
    private static int getShort(byte[] data)
    {
        return (data[0] << 8) | (data[1] & 0xff);
    }
	/**
	 * 转换为字符串，形如 "param1=value1&param2=value2"
	 * 
	 * @param parameters
	 */
	public static String format(final List<? extends NameValuePair> parameters) {
		// Names and values are appended exactly as given, with no URL encoding; an empty list
		// returns "".
		final StringBuilder result = new StringBuilder();
		for (final NameValuePair parameter : parameters) {
			final String encodedName = parameter.getName();
			final String encodedValue = parameter.getValue();
			if (result.length() > 0)
				result.append(PARAMETER_SEPARATOR);
			result.append(encodedName);
			result.append(NAME_VALUE_SEPARATOR);
			result.append(encodedValue);
		}
		return result.toString();
	}

	// 下载任务回调
	public interface DownLoadTaskCallBack {

		/**
		 * Gets the current whole-number percentage; the download loop calls it only when the value
		 * rises.
		 */
		void onProgressUpdate(Integer percent);

		/**
		 * Called when a download fails with an exception whose message contains "ENOSPC".
		 */
		void onFailNoSpace();
	}
	
	/**
	 * Data goes to "<fileName>.tmp" under mehome/video.mehome on external storage, where fileName
	 * is the last path segment of the URL. If the .tmp file already has bytes, a Range request
	 * resumes from them. The call blocks until the body ends, the task is paused or an error
	 * occurs, so run it off the UI thread.
	 */
	@SuppressWarnings("resource")
	public static void download(Context context, VideoInfo mVideoInfo , DownLoadTaskCallBack callBack) {
		File fileDir = Environment.getExternalStorageDirectory();
		File videoDir = new File(fileDir, "mehome/video.mehome");
		videoDir.mkdir();
		String strUrl = mVideoInfo.getfilename();
		String strFileName = strUrl.substring(strUrl.lastIndexOf("/") + 1);
		String strFilePath = videoDir + "/" + strFileName + ".tmp";
		File file = new File(strFilePath);
		InputStream is = null;
		RandomAccessFile fos = null;
		HttpGet downloadGet = null;
		BufferedInputStream bis = null;
		 try{
			HttpClient client = getHttpClient(context);
			String strDownloadUrl = strUrl;
			Log.e(TAG, "down  url---->" + strDownloadUrl);
			downloadGet = new HttpGet(strDownloadUrl);
			long startPosition = 0;
			long endPosition = 0;
			int responseCode = 0;
			long curPosition = 0;
			// The resume offset is the size of the .tmp file named after getFileShortName in the
			// same folder.
			long nLocalsize = FileUtils.getFileSize(Environment
					.getExternalStorageDirectory().getPath()
					+ File.separator
					+ "mehome/video.mehome"
					+ File.separator + mVideoInfo.getFileShortName() + ".tmp");
			Log.e(TAG, "fileSize--->" + nLocalsize);
			long downloadSize = 0;
			// 本地已有部分文件时断点续传
			if (nLocalsize > 0) {
				// Example: 500 local bytes and a size of 2000 send "Range: bytes=500-2000", with
				// downloadSize starting at 500.
				startPosition = nLocalsize;
				downloadSize = startPosition;
				endPosition = mVideoInfo.getSize();
				downloadGet.setHeader("Range", "bytes=" + startPosition + "-"+ endPosition);
			}
			HttpResponse response = client.execute(downloadGet);
			responseCode = response.getStatusLine().getStatusCode();
			if (responseCode == HttpStatus.SC_OK
					|| responseCode == HttpStatus.SC_PARTIAL_CONTENT) {
				// A 200 reply to a Range request means the server sent the whole file, so the
				// counters restart at 0 and the write starts at offset 0.
				if (responseCode == HttpStatus.SC_OK && startPosition > 0) {
					startPosition = 0;
					downloadSize = 0;
					endPosition = 0;
				}
				// Without a known end, the last byte index comes from the entity length: 1000
				// bytes gives endPosition 999.
				if (endPosition == 0) {
					endPosition = response.getEntity().getContentLength() - 1;
				}
				is = response.getEntity().getContent();
				bis = new BufferedInputStream(is);
                bis.mark(2);
                byte[] header = new byte[2];
                int result = bis.read(header);
                bis.reset();
                int headerData = getShort(header);
                if(result != -1 && headerData == 0x1f8b){
                	Log.e(TAG, " use GZIPInputStream  ");
                    is = new GZIPInputStream(bis);
                }else{
                	is = bis;
                }
				// Creates the parent folders, and the app's files directory if it is missing,
				// before creating the empty target file.
				if (!file.exists()) {
					String tempPath = file.getPath();
					tempPath = tempPath.substring(0,
							tempPath.lastIndexOf("/") + 1);
					File tempFile = new File(tempPath);
					File systemDir = new File(context.getApplicationContext().getFilesDir().getAbsolutePath()+ File.separator);
					if(!systemDir.exists()){
						systemDir.mkdir();
					}
					if (!tempFile.exists()) {
						tempFile.mkdirs();
					}
					file.createNewFile();
				}
				// Seeking to startPosition makes a resumed download overwrite from the end of the
				// bytes already saved.
				fos = new RandomAccessFile(file, "rw");
				fos.seek(startPosition);
				bis = new BufferedInputStream(is);
				try
				{
					// The permission change runs as a separate process; a failure to start it is
					// only logged and the download goes on.
					String command = "chmod 644 " + file.getAbsolutePath();
					Runtime runtime = Runtime.getRuntime();
					runtime.exec(command);
				}
				catch (IOException e)
				{
						e.printStackTrace();
				}
				byte[] buf = new byte[BUFFER_SIZE];
				int len;
				int index = 0;
				boolean bStopped = false;
				while ((len = bis.read(buf, 0, BUFFER_SIZE)) != -1) {
					// Clearing isRunning pauses the task: its state becomes "pause", the streams
					// are closed and the request is aborted on a helper thread, and the loop
					// exits.
					if(!mVideoInfo.isRunning){
						mVideoInfo.setstate("pause");
						bStopped = true;
						final HttpGet getInThread = downloadGet;
						final BufferedInputStream bisInThread = bis;
						final InputStream isInThread = is;
						final RandomAccessFile fosInThread = fos;
						new Thread(){
							@Override
							public void run() {
								try {
									if(bisInThread != null){
										bisInThread.close();
									}
									if(fosInThread != null){
			                           fosInThread.close();
									}
									if(getInThread != null){
			                           getInThread.abort();
									}
									if(isInThread != null){
			                           isInThread.close();
									}
							    } catch (Exception e) {
							                 e.printStackTrace();
							           }
							}
						}.start();
						break;
					}
					fos.write(buf, 0, len);
					curPosition += len;
					// Example for a fresh 1000-byte file: one 1024-byte read gives curPosition
					// 1024, which is more than 999, so downloadSize grows by 1024 - 25 + 1 = 1000.
					if (curPosition > endPosition) {
						downloadSize += len - (curPosition - endPosition) + 1;

					} else {
						downloadSize += len;
					}
					// Continuing the example: 100 * 1000 / 999 = 100 in integer math, which is
					// reported as 100; only a value above 100 is reported as 99 and ends the loop.
					int percent = (int) (100 * downloadSize / endPosition);
					if (percent > index) {

						if (percent > 100) {
							callBack.onProgressUpdate(99);
							break;
						} else {
							callBack.onProgressUpdate(percent);
						}
					}
					index = percent;
				}
				// On pause the helper thread owns closing, so the stream is closed here only after
				// a normal finish.
				if (!bStopped) {
					is.close();
				}
		   }else{
			    Log.e(TAG, "code--->"+response.getStatusLine().getStatusCode());
			    downloadFailed(mVideoInfo);
			}
		} catch (HttpHostConnectException e2) {
			e2.printStackTrace();
			downloadFailed(mVideoInfo);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			downloadFailed(mVideoInfo);
		} catch (Exception e1) {
			// A null exception message skips the no-space check, but the task is still marked
			// failed below.
			if(e1.getMessage()!=null)
			if(e1.getMessage().contains("ENOSPC") && callBack!=null){
				callBack.onFailNoSpace();
			}
			e1.printStackTrace();
			downloadFailed(mVideoInfo);
		} finally{
			// Runs on every path, including after a pause, so the file, stream and request may be
			// closed twice.
			try {
				if (bis != null) {
					bis.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (downloadGet != null) {
					downloadGet.abort();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// A failed download is marked paused, as the pause path does, so it no longer shows as running.
	private static void downloadFailed(VideoInfo mVideoInfo) {
		mVideoInfo.isRunning = false;
		mVideoInfo.setstate(VideoInfo.STATE_PAUSE);
		// Subscribers to the default EventBus get the "isNotRunning" event and can refresh their
		// download state.
		EventBus.getDefault().post(new BusEvent("isNotRunning"));
	}

}
