/*
 * Sends HTTP requests through one static AsyncHttpClient that every instance and static call
 * shares, with an 11-second timeout set once when the class loads. The static get overloads pass a
 * full URL, with or without query params, to that client and deliver the response to either a JSON
 * handler or a file handler. Instance methods cancel requests on that same client or block the
 * calling thread on its monitor.
 */
package com.lanbetro.tv.Carcam.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class HttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		client.setTimeout(11000);//设置链接超时
	}

	void sendSuccessMessage(int statusCode, Header[] headers,
			byte[] responseBody) {}

	/**
	 * Blocks until another thread calls notify on the shared client; an interrupt only prints the
	 * trace and returns.
	 */
	public void wait(Context mContext) {
		try {
			// Object.wait on the shared client needs the client's monitor, so it is held here;
			// the context argument is not used.
			synchronized (client) {
				client.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	public void cancelRequests(Context mContext, boolean bCancel) {
		client.cancelRequests(mContext, bCancel);
	}
	public void cancelAllRequests(boolean bCancel) {
		client.cancelAllRequests(bCancel);
	}
    public static void get(String urlString, JsonHttpResponseHandler res)   // 用一个完整url发起GET请求
	{
    	client.get(urlString, res);
	}
    public static void get(String urlString, RequestParams params, JsonHttpResponseHandler res)   // 用一个完整url发起GET请求
	{
		client.get(urlString, params, res);
	}
    public static void get(String urlString, FileAsyncHttpResponseHandler res)   // 用一个完整url发起GET请求
{
    	client.get(urlString, res);
	}
    public static void get(String urlString, RequestParams params, FileAsyncHttpResponseHandler res)   // 用一个完整url发起GET请求
	{
		client.get(urlString, params, res); 
	}

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object;
     * message code 111 cancels every request, and other codes are ignored.
     */
    public Handler myHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		if(msg.what == 111)
    			client.cancelAllRequests(true);
    	}
    };
}
