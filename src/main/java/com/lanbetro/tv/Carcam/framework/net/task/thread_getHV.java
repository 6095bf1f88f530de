/*
 * Queries the hardware-update endpoint with an empty POST and reports the outcome through the
 * stored callback with tag 2. onSuccess gets the raw response only on status 200, and onFail gets
 * null otherwise.
 */
package com.lanbetro.tv.Carcam.framework.net.task;

import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class thread_getHV extends Thread
{
    private String url = "https://api.dashcam.example/sys/hwupdate";
    private INetCallBack call;
    private HttpResponse response;

    public thread_getHV(INetCallBack call)
    {
        this.call = call;
    }

    @Override
    public void run()
    {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        // Caps connection setup at 2000 ms, so a host that does not answer throws here and ends in
        // the catch below as onFail.
        httpPost.getParams().setParameter("http.connection.timeout", 2000);
        try
        {
            response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200)
            {
                call.onSuccess(response, 2);
            } else
            {
                call.onFail(null, 2);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            call.onFail(null, 2);  //把连接超时，或网络未打开视为操作执行失败
        }
        super.run();
    }

}
