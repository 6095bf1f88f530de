/*
 * Runs one firmware-update query off the caller's thread: run() sends a GET to a fixed endpoint
 * with the md value the constructor stored, and reports back through the INetCallBack given at
 * construction. A 200 status hands the raw response to onSuccess. Any other status, or any
 * exception, becomes onFail with a null response. Both paths pass the same tag, 58. Start it with
 * start(), because calling run() directly blocks the caller until the request ends.
 */
package com.lanbetro.tv.Carcam.framework.net.task;

import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class thead_updateFirmware extends Thread
{
    private INetCallBack call;
    private String url = "https://api.dashcam.example/sys/hwupdate";
    private String md_mode;
    public thead_updateFirmware(String md,INetCallBack call)
    {
        this.call = call;
        this.md_mode = md;
    }

    @Override
    public void run()
    {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url+"&md="+md_mode);
            try {
                HttpResponse response = httpClient.execute(httpget);

                if (response.getStatusLine().getStatusCode() == 200) {
                        call.onSuccess(response, 58);
                } else {
                    call.onFail(null, 58);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                call.onFail(null, 58);
            } catch (IOException e) {
                e.printStackTrace();
                call.onFail(null, 58);
            }
        } catch (Exception e) {
            e.printStackTrace();
            call.onFail(null, 58);
        }
        super.run();
    }

}
