/*
 * Fetches an upload key for a phone number: run() POSTs the number as form field ut to a fixed
 * endpoint, parses the JSON reply and keeps data.key when ok is "1". No callback is used, so the
 * result sits in uploadKey. It stays null on a non-200 status, an ok other than "1", a JSON error
 * or an I/O failure. A caller starts the thread, joins it, then reads getUploadKey().
 */
package com.lanbetro.tv.Carcam.framework.net.task;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class thread_getUploadToken extends Thread {
    private final String TAG = "thread_getUploadToken";
    private final String uploadTokenUri = "https://api.dashcam-service.example/upload/key";
    private String mTelephone;
    /**
     * Written only by run() and not volatile, so another thread sees the value reliably only after
     * join() returns.
     */
    private String uploadKey = null;
    public thread_getUploadToken(String tel) {
        this.mTelephone = tel;
    }
    /** The upload key the server gave, or null; read it once the thread has ended (join). */
    public String getUploadKey() {
        return uploadKey;
    }
    @Override
    public void run() {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(uploadTokenUri);
        try {
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            BasicNameValuePair bnvp = new BasicNameValuePair("ut", mTelephone);
            parameters.add(bnvp);
            // Percent-encodes the form from UTF-8 bytes, so a number such as 5551234 becomes the
            // body ut=5551234.
            UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(parameters, "utf-8");
            post.setEntity(uefe);
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == 200) {
                Log.e(TAG, "获取token网络交互成功");
                HttpEntity entity = response.getEntity();
                String s = EntityUtils.toString(entity);
                JSONObject father = new JSONObject(s);
                // getString throws JSONException when ok, or below data or key, is absent; that
                // lands in the JSONException catch and leaves uploadKey null.
                if (father.getString("ok").equals("1")) {
                    JSONObject smallJson = father.getJSONObject("data");
                    uploadKey = smallJson.getString("key");

                }
            } else {
                Log.e(TAG, "获取token网络交互成功");
                HttpEntity entity = response.getEntity();
                String s = EntityUtils.toString(entity);
                Log.d(TAG, s);
            }
        } catch (ClientProtocolException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.run();
    }
}
