/*
 * Background thread that fetches the camera's alarm image list and then its alarm video list over
 * HTTP from the device IP held by VLCApplication. It hands both bodies to an
 * IDownloadImageAndVedio callback. The video list decides which success callback fires: a JSON
 * object with a titlefolder key selects the new-firmware path, and anything else selects the
 * ordinary one. A failure fetching either list calls the fail callback instead.
 */
package com.lanbetro.tv.Carcam.framework.net.task;

import com.lanbetro.tv.Carcam.framework.callback.IDownloadImageAndVedio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

public class thread_download_Image_Vedio_List extends Thread {

    private IDownloadImageAndVedio callback;

    private final String TAG = "thread_download_Image_Vedio_List";

    /**
     * Both URLs are built when the thread object is constructed, so they use the device IP in
     * effect at that moment even if it changes before run.
     */
    private final String imageListUrl = "http://"+ VLCApplication.getInstrance().ip+"/ini.htm?cmd=alarmimagelist";
    private final String vedioListUrl = "http://"+ VLCApplication.getInstrance().ip+"/ini.htm?cmd=alarmvideolist";

    public thread_download_Image_Vedio_List(IDownloadImageAndVedio callback)
    {
        this.callback = callback;
    }


    /**
     * 将response流转换成预期的字符串
     */
    public String convertStreamToString(InputStream is) {
        // Lines are joined with no separator because readLine strips line ends. The stream is
        // closed here even after a read error, and in that case the text read so far is returned.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    @Override
    public void run() {
        InputStream inImage = null;
        InputStream inVedio = null;
        boolean ifNewFirmware = false;
        try {
            URL url = new URL(imageListUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            inImage = urlConnection.getInputStream();
            String imageList = convertStreamToString(inImage);

            URL url2 = new URL(vedioListUrl);
            HttpURLConnection urlConnection2 = (HttpURLConnection) url2.openConnection();
            inVedio = urlConnection2.getInputStream();
            String VedioList = convertStreamToString(inVedio);

            try {
                // getString throws when titlefolder is missing, so the null check never sees null
                // and the flag is set whenever the key exists. For example, {"titlefolder":"x"}
                // gives true, while {} or non-JSON text gives false.
                JSONObject father = new JSONObject(VedioList);
                String titleFolder = father.getString("titlefolder");
                if (titleFolder != null) {
                   ifNewFirmware = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ifNewFirmware = false;
            }

            if (ifNewFirmware) {
                callback.NewFirmwareJsonDownloadSuccess(imageList, VedioList);
            } else {
                callback.DownLoadImageVedioOnSuccess(imageList,VedioList);
            }
        } catch (Exception e) {
            // Also reached when the image list fails, so both lists must load before either
            // success callback runs.
            callback.DownLoadImageVedioOnFail();
            e.printStackTrace();
        } finally {
            try {
                if (inImage != null) {
                    inImage.close();
                }
                if (inVedio != null) {
                    inVedio.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.run();
    }

}
