/*
 * Shows a photo from the "path" intent extra in a GPU-rendered view and builds a strip of filter
 * thumbnails from a string array. Tapping a thumbnail applies a GPUImage filter chain chosen by
 * the thumbnail's name. The two-step button first reveals the text box, then captures the filtered
 * frame, stamps the typed text if the box is showing, and saves it to the path in
 * Constant.SDPath.PATH_SHARE_TEMP. The share button does the same capture and save behind a
 * progress dialog and opens the share screen when the dialog calls back. A background thread
 * parses GPS fields from the source file into four string fields.
 */
package com.lanbetro.tv.Carcam.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.ui.album.fragment.dialog_fragment_producing_image;
import com.lanbetro.tv.Carcam.ui.share.ShareActivity;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class activity_camerasdk_filter_len extends Activity implements View.OnClickListener {

    private final  String TAG = activity_camerasdk_filter_len.class.getSimpleName();
    private GPUImageView photoView;//显示图片
    private LinearLayout ll_filters_containers;//滤镜容器
    private TextView tv_title;
    private FilterOnclickListener filterOnclickListener;
    private EditText et_mood;
    private TextView StepTips;
    /**
     * Position in the two-step flow: 0 means the first GoNext tap reveals the text box, 1 means
     * taps save. Only case 0 increments it, so it never passes 1 and every later tap saves again.
     */
    private int Step = 0;

    /**
     * These four fields are filled by the background thread in onCreate and stay null until it
     * assigns them. If one parse throws, the fields assigned before it keep their values and the
     * rest stay null.
     */
    private String  latiRaw = null ;
    private String lontiRaw = null ;
    private String latiSymbol = null ;
    private String lontiSymbol = null ;

    private RelativeLayout filterbtn;
    private RelativeLayout add_textRl;
    private RelativeLayout rl_show_share;

    private HorizontalScrollView filtersSrollView;
    /**
     * Source image path, read once in onCreate and used for the main view, every thumbnail and the
     * GPS parse.
     */
    String path ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camerasdk_filterlen);
        path = getIntent().getStringExtra("path");
        filterOnclickListener = new FilterOnclickListener();
        initViews();
        initFilters(path);

        // GPS extraction reads the file off the main thread. Any exception is caught and logged,
        // so a photo without GPS data still opens normally.
        new Thread(){
            @Override
            public void run() {
                super.run();
                String gpsRaw = null;
                try {
                    gpsRaw = SomeUtils.extractGpsFromFile(path);
                    // The null check only changes the log text; the parse calls below still
                    // receive gpsRaw even when it is null.
                    Log.e(TAG,"gps 解析结果 : " + ((gpsRaw == null? "image not has gps":gpsRaw)));
                    latiRaw = GpsUtils.parseLatiGPSFromReadLine(gpsRaw);
                    lontiRaw = GpsUtils.parseLontiGPSFromReadLine(gpsRaw);
                    latiSymbol = GpsUtils.getLatiSymbol(gpsRaw);
                    lontiSymbol = GpsUtils.getLontiSymbol(gpsRaw);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG,"图片gps解析错误 ： "+e.toString());
                }
            }
        }.start();

    }

    private void initViews() {
        et_mood = (EditText) findViewById(R.id.et_mood);
        photoView = (GPUImageView) findViewById(R.id.photoView);
        // CENTER_INSIDE scales the image to fit inside the view without cropping, so the captured
        // frame holds the whole picture.
        photoView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        ll_filters_containers = (LinearLayout) findViewById(R.id.ll_filters_containers);
        tv_title = (TextView) findViewById(R.id.tv_title);
        StepTips = (TextView) findViewById(R.id.StepTips);
        // StepTips goes through onClick, which calls GoNext, so the same two-step flow runs from
        // this label.
        StepTips.setOnClickListener(this);

        filterbtn = (RelativeLayout) findViewById(R.id.filterbtn);
        filterbtn.setOnClickListener(this);

        add_textRl = (RelativeLayout) findViewById(R.id.add_textRl);
        add_textRl.setOnClickListener(this);

        rl_show_share = (RelativeLayout) findViewById(R.id.rl_show_share);
        rl_show_share.setOnClickListener(this);

        filtersSrollView = (HorizontalScrollView) findViewById(R.id.filtersSrollView);
    }

    /**
     * Case 0 only switches the screen into text mode and has no other effect. Case 1 captures what
     * the view currently renders, including the active filter. Step has no reset, so repeated taps
     * overwrite the same temporary file.
     */
    public void GoNext(View view){
            switch (Step){
                case 0:

                    tv_title.setText(getString(R.string.add_mood));
                    StepTips.setText("保存");
                    et_mood.setVisibility(View.VISIBLE);
                    ll_filters_containers.setVisibility(View.GONE);
                    Step++;
                    break;
                case 1:
                    try {
                        //保存，输出图片，导入系统相册，
                        Bitmap bitmap = photoView.capture();
                        // isShown is true only if the box and all its ancestors are visible. Text
                        // typed into a hidden box is therefore left off the image.
                        if (et_mood.isShown()){//添加文字
                            //把文字写到图片上
                            String word = et_mood.getText().toString().trim();
                            bitmap = DrawTextToBitmap(bitmap,word);
                            BitmapUtil.saveBitmapToSDCard(bitmap, Constant.SDPath.PATH_SHARE_TEMP);
                            SomeUtils.fileScan(this,Constant.SDPath.PATH_SHARE_TEMP);
                        }else {
                            BitmapUtil.saveBitmapToSDCard(bitmap, Constant.SDPath.PATH_SHARE_TEMP);
                            SomeUtils.fileScan(this,Constant.SDPath.PATH_SHARE_TEMP);
                        }

                        Toast.makeText(this,"保存成功",Toast.LENGTH_SHORT).show();

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.e(TAG,e.toString());
                    }


                    break;
            }
    }

    /**
     * 向bitmap写文字
     * @return 写上文字后的bitmap副本
     */
    public Bitmap DrawTextToBitmap(Bitmap bm , String text) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.youji_yellow));
        paint.setTextSize(20f);//最小不能是负数
        paint.setTextAlign(Paint.Align.CENTER);//设置字体将从哪里绘制,默认左下角
        Canvas canvas = new Canvas(bm);
        // getWidth() / 2 is integer division, so an odd width such as 1281 still gives 640.
        canvas.drawText(text, canvas.getWidth() / 2, canvas.getHeight() - 40, paint);
        return Bitmap.createBitmap(bm);
    }

    /**
     * The order of the string array sets the strip order. Each entry's text becomes both the label
     * and the key that FilterOnclickListener matches. An entry with no matching branch there shows
     * a thumbnail but changes nothing when tapped.
     */
    private void initFilters(String path) {
        //#  1.加载滤镜目标图片
        photoView.setImage(new File(path));
        //#4.  加载icon and abbreviation
        String [] filters = getResources().getStringArray(R.array.filters);
        for (String item : filters) {
            View view = View.inflate(activity_camerasdk_filter_len.this, R.layout.item_filter_category, null);//加载item样式的view
            TextView tv_filter_name = (TextView) view.findViewById(R.id.tv_filter_name);
            ImageView filter_icon = (ImageView) view.findViewById(R.id.filter_icon);
            Picasso.with(activity_camerasdk_filter_len.this).load("file://" + path).fit().into(filter_icon);
            tv_filter_name.setText(item);
            ll_filters_containers.addView(view);

            //#2.设定滤镜签名
            FilterBean tag = new FilterBean();
            tag.abbreviation = item;
            view.setTag(tag);
            view.setOnClickListener(filterOnclickListener);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.StepTips:
                GoNext(StepTips);
                break;
            case R.id.filterbtn:
                // Switching between INVISIBLE and VISIBLE keeps the strip's layout space reserved,
                // unlike the GONE used in GoNext.
                if(filtersSrollView.isShown()){
                    filtersSrollView.setVisibility(View.INVISIBLE);
                }else{
                    filtersSrollView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.add_textRl:
                // This visibility also decides, through isShown, whether the typed text is drawn
                // onto the saved image.
                if(et_mood.isShown()){
                    et_mood.setVisibility(View.INVISIBLE);
                }else{
                    et_mood.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_show_share:
                //生产图片动画
                dialog_fragment_producing_image dialog = new dialog_fragment_producing_image();
                dialog.setCallBack(new dialog_fragment_producing_image.ProduceImageCallBack() {
                    @Override
                    public void finish() {
                        Log.e(TAG,"图像处理动画执行完毕");
                        //跳转分享页面
                        Intent i = new Intent();
                        // The share screen gets the temporary file written in this case, tagged
                        // with sentType "image".
                        i.putExtra("path",Constant.SDPath.PATH_SHARE_TEMP);
                        i.putExtra("sentType","image");
                        i.setClass(activity_camerasdk_filter_len.this,ShareActivity.class);
                        startActivity(i);
                    }
                });
                dialog.show(getFragmentManager(),"dialog");

                // This repeats the save from GoNext case 1 without the media scan and without the
                // toast.
                try {
                    Log.e(TAG,"开始写文字到图片");
                    Bitmap bitmap = photoView.capture();

                    if (et_mood.isShown()) {//添加文字
                        //把文字写到图片上
                        String word = et_mood.getText().toString().trim();
                        bitmap = DrawTextToBitmap(bitmap,word);
                        BitmapUtil.saveBitmapToSDCard(bitmap, Constant.SDPath.PATH_SHARE_TEMP);
                    }else {
                        BitmapUtil.saveBitmapToSDCard(bitmap, Constant.SDPath.PATH_SHARE_TEMP);
                    }
                    Log.e(TAG,"保存图片到SDCARD");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e(TAG,e.toString());
                }
                break;
        }
    }

    /**
     * Finishes this activity and returns to the previous screen on the back stack.
     */
    public void back(View view){
        finish();
    }

    /**
     * Reads the FilterBean stored on the tapped thumbnail and matches its name case-insensitively.
     * "原图" is checked in its own if, apart from the else-if chain. A name matching no branch
     * leaves the current filter in place. Each tap builds new filter objects.
     */
    private class FilterOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            FilterBean tag = (FilterBean) v.getTag();
            String abbre = tag.abbreviation;
            Log.e(TAG,"滤镜编号: " + tag);
            if(abbre.equalsIgnoreCase("原图")){
                photoView.setFilter(new GPUImageFilter());
            }
            if(abbre.equalsIgnoreCase("A1")){
                // A filter group runs its filters in the order added, each pass feeding the next.
                // Here blur and a light emboss come first, then the tone, sharpen and saturation
                // changes.
                GPUImageFilterGroup gpuImageFilterGroup = new GPUImageFilterGroup();
                gpuImageFilterGroup.addFilter(new GPUImageGaussianBlurFilter(0.71f));
                gpuImageFilterGroup.addFilter(new GPUImageEmbossFilter(0.14f));
                gpuImageFilterGroup.addFilter(new GPUImageContrastFilter(1.23f));
                gpuImageFilterGroup.addFilter(new GPUImageBrightnessFilter(0.27f));
                gpuImageFilterGroup.addFilter(new GPUImageGammaFilter(1.56f));
                gpuImageFilterGroup.addFilter(new GPUImageSharpenFilter(2.0f));
                gpuImageFilterGroup.addFilter(new GPUImageSaturationFilter(1.89f));
                photoView.setFilter(gpuImageFilterGroup);

            }else if(abbre.equalsIgnoreCase("A2")){
                // A3 below uses the same filter order. It differs in brightness 0.18, exposure
                // -0.37 instead of 0.03, contrast 3.15 instead of 2.51, gamma 0.88 and saturation
                // 1.43.
                GPUImageFilterGroup gpuImageFilterGroup = new GPUImageFilterGroup();
                gpuImageFilterGroup.addFilter(new GPUImageBrightnessFilter(0.02f));
                gpuImageFilterGroup.addFilter(new GPUImageExposureFilter(0.03f));
                gpuImageFilterGroup.addFilter(new GPUImageContrastFilter(2.51f));
                gpuImageFilterGroup.addFilter(new GPUImageGammaFilter(0.71f));
                gpuImageFilterGroup.addFilter(new GPUImageSharpenFilter(0.7f));
                gpuImageFilterGroup.addFilter(new GPUImageSaturationFilter(1.66f));
                photoView.setFilter(gpuImageFilterGroup);

            }else if(abbre.equalsIgnoreCase("A3")){

                GPUImageFilterGroup gpuImageFilterGroup = new GPUImageFilterGroup();
                gpuImageFilterGroup.addFilter(new GPUImageBrightnessFilter(0.18f));
                gpuImageFilterGroup.addFilter(new GPUImageExposureFilter(-0.37f));
                gpuImageFilterGroup.addFilter(new GPUImageContrastFilter(3.15f));
                gpuImageFilterGroup.addFilter(new GPUImageGammaFilter(0.88f));
                gpuImageFilterGroup.addFilter(new GPUImageSharpenFilter(0.7f));
                gpuImageFilterGroup.addFilter(new GPUImageSaturationFilter(1.43f));
                photoView.setFilter(gpuImageFilterGroup);

            }else if(abbre.equalsIgnoreCase("A4")){

                GPUImageFilterGroup gpuImageFilterGroup = new GPUImageFilterGroup();
                // The RGB filter multiplies each channel: red stays at 1.00, green drops to 0.80
                // and blue to 0.93. Brightness and contrast then act on the tinted result.
                gpuImageFilterGroup.addFilter(new GPUImageRGBFilter(1.00f,0.80f,0.93f));
                gpuImageFilterGroup.addFilter(new GPUImageBrightnessFilter(0.18f));
                gpuImageFilterGroup.addFilter(new GPUImageContrastFilter(1.17f));
                photoView.setFilter(gpuImageFilterGroup);

            }else if(abbre.equalsIgnoreCase("B1")){

                GPUImageFilterGroup gpuImageFilterGroup = new GPUImageFilterGroup();
                // All three channels are scaled up by 1.23 to 1.27 with a slight darkening, and
                // contrast 0.77 flattens the result. B2 differs only in red 1.18 and contrast
                // 0.75.
                gpuImageFilterGroup.addFilter(new GPUImageRGBFilter(1.26f,1.23f,1.27f));
                gpuImageFilterGroup.addFilter(new GPUImageBrightnessFilter(-0.03f));
                gpuImageFilterGroup.addFilter(new GPUImageContrastFilter(0.77f));
                photoView.setFilter(gpuImageFilterGroup);

            }else if(abbre.equalsIgnoreCase("B2")){

                GPUImageFilterGroup gpuImageFilterGroup = new GPUImageFilterGroup();
                gpuImageFilterGroup.addFilter(new GPUImageRGBFilter(1.18f,1.27f,1.27f));
                gpuImageFilterGroup.addFilter(new GPUImageBrightnessFilter(-0.03f));
                gpuImageFilterGroup.addFilter(new GPUImageContrastFilter(0.75f));
                photoView.setFilter(gpuImageFilterGroup);

            }else if(abbre.equalsIgnoreCase("C1")){

                photoView.setFilter(new GPUImageGrayscaleFilter());

            }else if(abbre.equalsIgnoreCase("C2")){

                // The lookup filter remaps each colour through the lookup_amatorka table image,
                // which is decoded again from resources on every tap.
                GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
                amatorka.setBitmap(BitmapFactory.decodeResource(activity_camerasdk_filter_len.this.getResources(),R.drawable.lookup_amatorka));
                photoView.setFilter(amatorka);
            }else if(abbre.equalsIgnoreCase("C3")){

                photoView.setFilter(new GPUImageSketchFilter());
            }
        }
    }


    /**
     * Holds the filter name from the string array for one thumbnail. The field is private, but the
     * enclosing class can still read it because the class is nested.
     */
    static class FilterBean {
        private String abbreviation;// 滤镜签名
    }
}
