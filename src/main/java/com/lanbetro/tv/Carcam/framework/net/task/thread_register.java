/*
 * Registers a user account: run() POSTs nickname, phone number and password as UTF-8 form fields
 * nn, ut and pw to a fixed endpoint, and reports through the callback with tag 42. The callback
 * receives the raw HttpResponse and must read and judge the body itself. A protocol or I/O failure
 * reports onFail with a null response.
 */
package com.lanbetro.tv.Carcam.framework.net.task;

import android.content.Context;
import android.util.Log;

import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.videolan.libvlc.VLCApplication;

public class thread_register extends Thread
{
    private String phoneNum;
    private String nickName;
    private String pwd;
    private INetCallBack callBack;
    private VLCApplication app;

    public thread_register(Context context,String phoneNum, String nickName, String pwd, INetCallBack callBack)
    {
        this.phoneNum = phoneNum;
        this.nickName = nickName;
        this.pwd = pwd;
        this.callBack = callBack;
        // The cast requires the context to belong to an app whose Application class is
        // VLCApplication; otherwise the constructor throws ClassCastException before the thread
        // can start.
        this.app = (VLCApplication)context.getApplicationContext();
    }


    @Override
    public void run()
    {
        try
        {
            String url = "https://api.dashcam-service.example/user/reg";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            // Fields enter the body in list order, so a call sends, for example,
            // nn=Tom&ut=5551234&pw=abc, with spaces and non-ASCII characters percent-encoded.
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            BasicNameValuePair bnvp = new BasicNameValuePair("nn", nickName);
            BasicNameValuePair bnvp2 = new BasicNameValuePair("ut", phoneNum);
            BasicNameValuePair bnvp3 = new BasicNameValuePair("pw", pwd);
            Log.d("activity_register", "nn:" + nickName);
            parameters.add(bnvp);
            parameters.add(bnvp2);
            parameters.add(bnvp3);
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "utf-8");
            httpPost.setEntity(entity);
            HttpResponse resp = httpClient.execute(httpPost);
            if (resp.getStatusLine().getStatusCode() == 200)
            {
                callBack.onSuccess(resp, 42);
            }else
            {
                callBack.onSuccess(resp, 42);
            }
        } catch (ClientProtocolException e)
        {
            e.printStackTrace();
            callBack.onFail(null, 42);
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
            callBack.onFail(null, 42);  // unreachable server or timeout: the request failed
        }
        // The thread was built without a Runnable, so Thread.run() here does nothing.
        super.run();
    }
}
