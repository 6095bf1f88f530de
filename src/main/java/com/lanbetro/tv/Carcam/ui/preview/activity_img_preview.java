/*
 * Shows a zoomable image loaded from the URL of a Data "item" extra, or else from a "path" extra;
 * when both are given, the item is used. When the "type" extra is 1, a right-hand button is shown.
 * Once the image has finished loading, that button turns the displayed drawable into a bitmap and
 * saves it under the item's name in the configured image directory. It then sends message 1 to the
 * handler, which shows a toast naming that directory and closes the screen. The loadComplete flag,
 * set by the image loader's listener, decides whether a click saves anything.
 */
package com.lanbetro.tv.Carcam.ui.preview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class activity_img_preview extends Activity {
    private PhotoView imageView;
    private PhotoViewAttacher mAttacher;
    private String imagePath;
    private Data item;
    private RelativeLayout rightTvBtn;
    private int type = 0;
    /**
     * Stays false until the image loader reports success; it stays false for path-based loads,
     * because no listener is attached to them.
     */
    private boolean loadComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_preview);
        imageView = (PhotoView)findViewById(R.id.img_schedule);
        rightTvBtn = (RelativeLayout) findViewById(R.id.rightTvBtn);
        View mback = findViewById(R.id.back);
        mback.setOnClickListener(new View.OnClickListener() {  //返回键监听
            @Override
            public void onClick(View v) {
                activity_img_preview.this.finish();
            }
        });

        Intent intent = getIntent();
        item = (Data)intent.getSerializableExtra("item");
        // With no extras at all, imagePath and type keep their defaults and the save button is not
        // set up.
        if(intent.getExtras()!=null){
            imagePath = (String) intent.getExtras().get("path");
            type = getIntent().getIntExtra("type",0);
            // Only 1 enables saving; any other or missing value leaves the button as the layout
            // defines it.
            if(type==1){
                rightTvBtn.setVisibility(View.VISIBLE);
                rightTvBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String fileName = item.getName();
                        // A click before loading completes does nothing and gives no feedback.
                        if(loadComplete)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap =  BitmapUtil.drawable2Bitmap(imageView.getDrawable());
                                BitmapUtil.saveBitmapToSDCard(bitmap,Constant.z_constant.Image_New_sd_path+"/"+fileName);
                                // Closing the screen goes through the handler, so it happens on a
                                // later message-loop pass, after the save.
                                handler.sendEmptyMessage(1);
                            }
                        });
                    }
                });
            }
        }

        // The item takes priority; imagePath is used only when there is no item.
        if(item!=null){
            ImageLoader.getInstance().displayImage(item.getUrl(), imageView,new SimpleImageLoadingListener(){

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    String message = null;
                    // The text is used only in the debug log line below.
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    Log.d("zwh", "url="+imageUri+"-------"+message);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    // Called on the UI thread by the loader; this enables the save button.
                    loadComplete = true;
                }
            });
            // Attaches zoom and pan gesture handling to the image view.
            mAttacher = new PhotoViewAttacher(imageView);
        } else if(imagePath!=null){
            ImageLoader.getInstance().displayImage(imagePath,imageView);
            mAttacher = new PhotoViewAttacher(imageView);
        }
    }

    /**
     * Created on the main thread with the activity, so toasts and finish run on the UI thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so on older devices
                    // only isFinishing is checked, and the short-circuit skips the call.
                    if(!isFinishing()&&(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1||!isDestroyed())){
                        // The message is a string resource followed by the save directory and a
                        // trailing slash.
                        Toast.makeText(activity_img_preview.this, getString(2131165642)+Constant.z_constant.Image_New_sd_path+"/", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
            }
        }
    };
}
