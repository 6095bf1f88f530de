/*
 * Shows a code image that encodes the user id stored in preferences under userid. onCreate binds
 * the views, reads the stored head-image URL and the id, and calls createBarCode. With no URL, the
 * default profile drawable becomes the centre logo. With a URL, ImageLoader fetches the image in
 * the background; the listener then builds the code with that image as the logo, or a text-only
 * code if loading fails or returns null. Every path puts the result in codeBitmap and pushes it to
 * the ImageView through setUpCodeImg. A header button can open MipcaActivityCapture, and the scan
 * result it returns is only logged.
 */
package com.lanbetro.tv.Carcam.ui.zcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zxing.camera.MipcaActivityCapture;

import com.google.zxing.WriterException;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.CodeUtils;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.common.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class MyCodeActivity extends Activity implements View.OnClickListener{
    /**
     * PHONE is also the intent extra read in onCreate; URL, ID and PHONE are the keys used in
     * onSaveInstanceState.
     */
    public static final String PHONE="phone";
    public static final String NAME="name";
    public static final String URL="url";
    public static final String ID="id";
    /**
     * Request code for the scan activity, checked in onActivityResult.
     */
    public static final int BARCODE=3;

    private RelativeLayout backBtn,rightTvBtn;
    private LinearLayout mainLayout;
    private TextView  titleTv, right_text;
    private ImageView headImg;
    private ImageView codeImage;
    private TextView userId,university;
    private String url,uid,phone,name,userniversity;
    private int exifRotation,sampleSize;
    /**
     * The logo paths in createBarCode build this only while it is still null, but the text-only
     * fallbacks overwrite it unconditionally.
     */
    private Bitmap codeBitmap;
    private int codeImagHeight;
    private PreferencesUtil mUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_code);
        titleTv=(TextView)findViewById( R.id.titleTv );
        titleTv.setText( "我的二维码");
        mainLayout=(LinearLayout) findViewById(R.id.main_layout);
        rightTvBtn=( RelativeLayout ) findViewById( R.id.rightTvBtn );
        // The scan button is hidden, but its click listener is still registered.
        rightTvBtn.setVisibility( View.GONE );
        rightTvBtn.setOnClickListener( this );
        right_text=( TextView ) findViewById( R.id.right_text );
        right_text.setText( "扫码？" );
        mUtil = new PreferencesUtil( this );
        // A null URL sends createBarCode down the drawable-logo path; any other value is fetched
        // with ImageLoader.
        url = mUtil.getString( "userhead" , null );
        Log.d("codelog","我的头像URl="+url);
        // This id is the text encoded in the code; it is null if nothing was stored.
        uid = mUtil.getString( "userid" , null );

        phone= getIntent().getStringExtra(PHONE);
        backBtn=(RelativeLayout) findViewById(R.id.back);
        userId=(TextView) findViewById(R.id.user_id);
        university=(TextView) findViewById(R.id.school_name);
        headImg=(ImageView) findViewById(R.id.head_img);
        codeImage=(ImageView) findViewById(R.id.code_img);
        backBtn.setOnClickListener(this);
        // Must be set before createBarCode, which sizes both the code and the logo from it; at
        // density 2 this is 500 px.
        codeImagHeight= DensityUtil.dip2px(this,250);
        // Runs after codeImage is bound, because on the drawable path setUpCodeImg sets the image
        // immediately.
        createBarCode();
        userId.setVisibility( View.VISIBLE );
        university.setHint(userniversity);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(URL, url);
        outState.putString(ID, uid);
        outState.putString(PHONE, phone);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.rightTvBtn:
                Intent i = new Intent( MyCodeActivity.this , MipcaActivityCapture.class );
                startActivityForResult( i , BARCODE );
                break;
        }
    }
    @Override
    protected void onActivityResult( int requestCode , int resultCode , Intent data ) {
        if( requestCode == BARCODE ) {
            if( resultCode == RESULT_OK ) {
                if( data != null ) {
                    String barcode = data.getStringExtra( "zcode" );
                    if( !StringUtil.isEmpty( barcode ) ) {
                        Log.d( "codelog" , "扫码结果：" + barcode );
                    }
                }
            }
        }
    }

    /**
     * runOnUiThread lets this be called from any thread; on the main thread the Runnable runs at
     * once.
     */
    private void setUpCodeImg(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                codeImage.setImageBitmap( codeBitmap );
            }
        });
    }

    private void createBarCode(){
        if (url==null){
            int width=codeImagHeight;
            int height=width;
            // The code is built only once here; if codeBitmap already exists, nothing is redrawn.
            if ( codeBitmap==null){
                try {
                    // The logo is an eighth of the code size, rounded up to an even number: 500 px
                    // gives 62, which stays 62, and 750 px gives 93, which becomes 94.
                    int icon_h_w=codeImagHeight/8;
                    //指定的长宽必须被2整除
                    if (icon_h_w%2!=0){
                        icon_h_w++;
                    }
                    Bitmap mLogoBitmap=Utils.getRoundBitmap(Utils.resizeImage( BitmapFactory.decodeResource( getResources(),R.drawable.default_profile_image ),icon_h_w,icon_h_w ));
                    String uidText=uid;
                    Log.d( "codelog" , "创建二维码成功：" + uidText );
                    codeBitmap= CodeUtils.cretateCodeImageWithTextAndBitmap(uidText,width,height,mLogoBitmap);
                    setUpCodeImg();
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }

        }else {
            // The load runs in the background, so createBarCode returns before any of these
            // callbacks fire.
            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // On failure the id is read from preferences again and a text-only code
                    // without a logo replaces any existing codeBitmap.
                    String uidText=mUtil.getString("userid",null);
                    Log.d( "codelog" , "创建二维码失败：" + uidText );
                    Log.e("onLoadingFailed",String.valueOf(uidText));
                    codeBitmap= CodeUtils.createCodeBitmapWithText(uidText,codeImagHeight , codeImagHeight);
                    setUpCodeImg();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // A completed load can still return a null bitmap; that case falls back to the
                    // same text-only code as a failure, using the uid field.
                    if (bitmap != null) {
                        getWindowManager().getDefaultDisplay();
                        int width=codeImagHeight;
                        int height=width;
                        if (codeBitmap==null){
                            try {
                                int icon_h_w=codeImagHeight/8;
                                //指定的长宽必须被2整除
                                if (icon_h_w%2!=0){
                                    icon_h_w++;
                                }
                                // Same even-size logo rule as the drawable path, here applied to
                                // the downloaded head image.
                                Bitmap mLogoBitmap=Utils.getRoundBitmap(Utils.resizeImage(bitmap, icon_h_w , icon_h_w));
                                String uidText=uid;
                                Log.d( "codelog" , "创建二维码成功：" + uidText );
                                codeBitmap= CodeUtils.cretateCodeImageWithTextAndBitmap(uidText,width,height,mLogoBitmap);
                                setUpCodeImg();
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                        }
                    }else {
                        codeBitmap = CodeUtils.createCodeBitmapWithText(uid, codeImagHeight, codeImagHeight);
                        setUpCodeImg();
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }
}
