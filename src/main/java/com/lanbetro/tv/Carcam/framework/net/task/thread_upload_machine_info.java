/*
 * Sends the phone number, mac, hv and md values, plus a fixed cp=index field, as a UTF-8
 * URL-encoded form POST to a fixed server URL on its own thread. The result goes to the
 * INetCallBack with request code 1, and that callback runs on this worker thread.
 */
package com.lanbetro.tv.Carcam.framework.net.task;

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
import org.apache.http.params.CoreConnectionPNames;

/**
 * 这个类作用是上传用户信息&设备信息到服务器
 */

public class thread_upload_machine_info extends Thread {
    private String phoneNum;
    private String mac;
    private String hv;
    private String md;
    private String upload_url = "http://camera.vendor.example/sys/camera";
    private INetCallBack call;
    private HttpResponse response;
    public thread_upload_machine_info(String phoneNum, String mac, String hv, String md, INetCallBack call) {
        this.phoneNum = phoneNum;
        this.mac = mac;
        this.hv = hv;
        this.md = md;
        this.call = call;
    }

    @Override
    public void run() {
       try {
           HttpClient client = new DefaultHttpClient();
           // Both the connect timeout and the socket read timeout are 5000 ms.
           client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);
           client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5 * 1000);

           HttpPost post = new HttpPost(upload_url);
           String ut_ = "ut";
           String mac_ = "mac";
           String hv_ = "hv";
           // The form key "cp" is held in cd_, and its value is always the literal "index", not a
           // constructor argument.
           String cd_ = "cp";
           String md_ = "md";

           List<NameValuePair> params = new ArrayList<>();
           //手机号
           NameValuePair pair1 = new BasicNameValuePair(ut_, phoneNum);
           //mac
           NameValuePair pair2 = new BasicNameValuePair(mac_, mac);
           NameValuePair pair3 = new BasicNameValuePair(hv_, hv);
           NameValuePair pair4 = new BasicNameValuePair(md_, md);
           NameValuePair pair5 = new BasicNameValuePair(cd_, "index");

           params.add(pair1);
           params.add(pair2);
           params.add(pair3);
           params.add(pair4);
           params.add(pair5);

           UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
           post.setEntity(entity);

           response = client.execute(post);
           // Only status 200 counts as success. Every other status, including other 2xx codes,
           // goes to onFail with the response.
           if (response.getStatusLine().getStatusCode() == 200) {
               call.onSuccess(response, 1);
           } else {
               call.onFail(response, 1);
           }
       }catch (UnsupportedEncodingException e) {
           // When the failure happens before execute returns, response has not yet been assigned,
           // so onFail receives null.
           call.onFail(response, 1);
        e.printStackTrace();
        }catch (ClientProtocolException e) {
           call.onFail(response, 1);
        e.printStackTrace();
        }catch (IOException e) {
           call.onFail(response, 1);
        e.printStackTrace();
        }
        // The thread has no Runnable target, so this call does nothing.
        super.run();
    }
}
