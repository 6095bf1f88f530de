/*
 * Shows a GIF passed as the "item" extra, downloading it first into a fixed external-storage
 * directory unless a usable copy is already there. onCreate takes the file name from the URL's
 * last path segment and runs DownFile on a background thread. DownFile signals the handler at once
 * for a cached file larger than 100 bytes; otherwise it starts an HttpUtils download whose success
 * callback signals the handler. The handler runs refreshView, which decodes the file named by
 * strFile into the GIF view. A failed download deletes the file, so the next visit downloads it
 * again.
 */
package com.lanbetro.tv.Carcam.ui.preview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class activity_gif_preview extends Activity {
    private static final String TAG = "activity_gif_preview";
    Data item;
    String strFile;
    /**
     * Static, so it is built once at class load and shared by every instance of this screen.
     */
    static File fileDir = new File(Environment.getExternalStorageDirectory(), Constant.SDPath.PATH_ICON);
    /**
     * Created on the main thread along with the activity, so handleMessage and refreshView run on
     * the UI thread even when the message is sent from the download thread.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshView();
        }
    };
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_gif_preview);
        strFile=null;
        item= (Data) getIntent().getSerializableExtra("item");
        View mback = findViewById(R.id.back);
        mback.setOnClickListener(new View.OnClickListener() {  //返回键监听
            @Override
            public void onClick(View v) {
                activity_gif_preview.this.finish();
            }
        });
        // Without an item, nothing is downloaded and the GIF view stays empty.
        if(item!=null){
            try {
                final String strUrl = item.getUrl();
                // For a URL ending in "dir/anim.gif" this gives "anim.gif"; a URL with no slash
                // gives the whole string, because lastIndexOf returns -1 and adding 1 makes it 0.
                strFile = strUrl.substring(strUrl.lastIndexOf('/') + 1);
               new Thread(new Runnable() {
                   @Override
                   public void run() {
                       DownFile(strUrl,strFile);
                   }
               }).start();
            }catch (Exception e){e.printStackTrace();}
        }
    }

    private void refreshView(){
        try {
                if(item!=null){
                GifImageView gifImageView = (GifImageView) findViewById(R.id.giv_demo);
                    try {
                        // strFile must already have been set in onCreate; the handler is only
                        // signalled after that.
                        File gifFile = new File(fileDir.getAbsolutePath(), strFile);
                        GifDrawable gifFromFile = new GifDrawable(gifFile);
                        gifImageView.setImageDrawable(gifFromFile);
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }

                }
        }catch (Exception e){
        }
    }

    private void DownFile(String strUrl,String strFileName){
        if(strUrl!=null){
            try {
                // mkdir creates only the last directory level, so the parent must already exist;
                // failure is not checked here.
                fileDir.mkdir();
                File fGif=new File(fileDir,strFileName);
                // A file of 100 bytes or less is treated as incomplete and is downloaded again.
                if(fGif.exists()&&fGif.isFile()&&FileUtils.getFileSize(fGif)>100L)
                {
                    handler.sendEmptyMessage(0);
                    return;
                }
                HttpUtils http = new HttpUtils();
                http.download(strUrl,fileDir+"/"+strFileName,
                        new httpUtilsCallback());
            }catch (Exception e){e.printStackTrace();}
        }
    }
    class httpUtilsCallback extends RequestCallBack<File> {

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onFailure(HttpException e, String s) {
            // Uses the strFile field, which holds the same name that onCreate passed to DownFile.
            new File(fileDir, strFile).delete();
        }
    }
}
