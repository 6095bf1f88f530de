/*
 * Displays the image named by the "path" extra in a GPU-rendered view, lets the user switch among
 * four filters, and shares the filtered result. Every share path captures the rendered view into a
 * bitmap, writes it to the single file at tempPath with bitmap2local, and then hands that file
 * either to a system chooser (updateShareBar) or to a ShareSDK platform chosen from a grid
 * (widgetClick, then GvItemClickListener). The progress bar's visibility acts as a busy flag.
 * updateShareBar sets it, and onError, onActivityResult or onPause clear it.
 */
package com.lanbetro.tv.Carcam.ui.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.ui.album.adapter.FiltersAdapter;
import com.lanbetro.tv.Carcam.ui.album.adapter.ShareAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 图片处理界面，包括分享以及对图片具体的处理
 */

public class activity_gpuimage_filter_len extends BaseActivity {

    /**
     * Renders the loaded image through the current filter; capture() reads back the filtered
     * pixels that every share path writes to disk.
     */
    @BindView(id = R.id.gpuimage)
    private GPUImageView gpuImageView;
    /**
     * Grid of share targets; its item click listener is attached only when the grid is shown in
     * widgetClick and detached in qnm and onResume, so taps while hidden do nothing.
     */
    @BindView(id = R.id.gd_share_list)
    private GridView gd_share_list;
    /**
     * Its visibility doubles as the in-progress flag checked by updateShareBar.
     */
    @BindView(id =R.id.pb)
    private ProgressBar pb;

    /**
     * Shown in onResume and made INVISIBLE in onPause.
     */
    @BindView(id =R.id.filter_actionbar)
    private RelativeLayout filter_actionbar;
    /**
     * Loaded in initData; bottom_to_up plays when the share grid opens and up_to_bottom when it
     * closes.
     */
    private Animation anim_bottom_to_up;
    private Animation anim_up_to_bottom;

    private final String TAG = activity_gpuimage_filter_len.class.getSimpleName();
    // 图片地址
    private String targetPath;
    /**
     * One fixed file that each capture overwrites; all share targets read whatever was written to
     * it last.
     */
    private final String tempPath = Constant.SDPath.PATH_SHARE_TEMP;
    private weiBoListener wbListener;
    /**
     * Lets onActivityResult tell a return from the share chooser apart from any other result.
     */
    private final int SHARE_REQUEST_CODE = 112233;
    private String please_connec_internet;

    /**
     * Created once in initData and reattached to the share grid each time it opens.
     */
    private GvItemClickListener itemClickListener;

    @BindView(click = true, id =R.id.share_container)
    private FiltersAdapter filterAdapter;

    @BindView(id =R.id.filters)
    private GridView gv_filters;
    /**
     * The four filters are built once in initData and reused; filter grid positions 0 to 3 map to
     * nomalFilter, amatorka, movieFilter and catoonFilter.
     */
    private GPUImageLookupFilter amatorka;
    private GPUImageGrayscaleFilter movieFilter;
    private GPUImageSketchFilter catoonFilter;
    private GPUImageFilter nomalFilter;


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_gpuimage_len);
    }

    /**
     * Hides the share grid with the slide-down animation and detaches its listener; when the grid
     * is already hidden it does nothing.
     */
    public void qnm(View v){

        if (gd_share_list.isShown()) {
            Log.e(TAG, "隐藏分享list");
            gd_share_list.startAnimation(anim_up_to_bottom);
            gd_share_list.setVisibility(View.GONE);
            gd_share_list.setOnItemClickListener(null);
        }
    }

    /**
     * Toggles the filter grid between VISIBLE and GONE; the null check skips the toggle if the
     * view was never bound.
     */
    public void updateFilters(View v){

        if (gv_filters != null) {
            if (gv_filters.isShown()) {
                gv_filters.setVisibility(View.GONE);
            } else {
                gv_filters.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Captures the filtered image, writes it to tempPath off the main thread, and then opens the
     * system share chooser; pb stays visible until the chooser returns or an error arrives.
     */
    public void updateShareBar(View v){
        Log.e(TAG, "updateShareBar");

        // Returns before pb is set, so a missing network leaves no busy state behind.
        if (!NetUtil.hasNetEx(this)) {
            Toast.makeText(this, please_connec_internet, Toast.LENGTH_SHORT).show();
            return;
        }

        // A visible pb means an earlier share has not finished, so repeated taps are ignored until
        // it clears.
        if (pb.getVisibility() == View.VISIBLE) {

            Log.e(TAG, "上一个分享还没走完，等会");
            return;

        } else {
            pb.setVisibility(View.VISIBLE);
        }

        // Capture and file write run on an io thread; onCompleted and onError come back to the
        // main thread, where they touch views and start the chooser.
        Observable
                .create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        // capture() waits for the GL thread to render, which is why this runs on
                        // the io scheduler rather than the main thread.
                        try {
                            Bitmap bm = gpuImageView.capture();
                            Log.d(TAG, "图片转化成功");
                            bitmap2local(bm);
                            bm.recycle();
                        } catch (InterruptedException e) {
                            Log.e(TAG, "转化图片失败 : " + e.toString());
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                           SystemShare();
                    }

                    @Override
                    public void onError(Throwable e) {
                        pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Object o) {
                    }
                });


    }

    /**
     * The chooser is started for a result with SHARE_REQUEST_CODE so that its closing reaches
     * onActivityResult, which clears pb.
     */
    private void SystemShare() {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        Uri uri = Uri.parse("file:///" + this.tempPath);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/jpeg");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(Intent.createChooser(shareIntent, "  "), SHARE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chooser's request code clears the busy flag; other results leave pb as it is.
        if (requestCode == SHARE_REQUEST_CODE) {
            Log.e(TAG, "分享窗口消失");
            pb.setVisibility(View.GONE);
        }
    }





    @Override
    public void initData() {
        super.initData();

        wbListener = new weiBoListener();
        itemClickListener = new GvItemClickListener();
        // ShareSDK must be initialised before GvItemClickListener calls ShareSDK.getPlatform.
        ShareSDK.initSDK(this);
        //设置shareList的动画
        anim_bottom_to_up = AnimationUtils.loadAnimation(this, R.anim.bottom_to_up);
        anim_up_to_bottom = AnimationUtils.loadAnimation(this, R.anim.up_to_bottom);
        gd_share_list.setAdapter(new ShareAdapter(this));
        please_connec_internet = getResources().getString(R.string.Please_connec_internet);

        //初始化filter
        filterAdapter = new FiltersAdapter(this);
        nomalFilter = new GPUImageFilter();
        amatorka = new GPUImageLookupFilter();
        // A lookup filter needs a lookup-table bitmap; this one is decoded from the drawable
        // resource once and kept by the filter.
        amatorka.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka));
        movieFilter = new GPUImageGrayscaleFilter();
        catoonFilter = new GPUImageSketchFilter();
        gv_filters.setAdapter(filterAdapter);
        // A fully transparent selector removes the grid's default press highlight.
        gv_filters.setSelector(new ColorDrawable(0));
        gv_filters.setOnItemClickListener(new FiltersOnitemClickListener());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the share grid without animation on return; clearAnimation stops any pending slide
        // from replaying over the hidden view.
        if (gd_share_list.isShown()) {
            Log.e(TAG, "隐藏分享list");
            gd_share_list.setOnItemClickListener(null);
            gd_share_list.clearAnimation();
            gd_share_list.setVisibility(View.GONE);
        }
        filter_actionbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        filter_actionbar.setVisibility(View.INVISIBLE);
        // Clearing pb here means that leaving the screen while a share is pending does not block
        // later shares.
        pb.setVisibility(View.GONE);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        Intent intent = getIntent();
        // getExtras() must be non-null and contain "path", otherwise this line throws before the
        // image is loaded.
        targetPath = intent.getExtras().getString("path");
        Log.d(TAG, "图片地址 ： " + targetPath);
        // CENTER_INSIDE scales the image to fit entirely inside the view without cropping.
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        //初始化 gpuimage
        gpuImageView.setImage(new File(targetPath));

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.share_container:
                // 分享功能
                if (!NetUtil.hasNetEx(this)) {
                    SomeUtils.DisconnectWifi(this);
                    Toast.makeText(this, please_connec_internet, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Unlike updateShareBar, this capture and file write run synchronously on the main
                // thread before the grid toggles. On InterruptedException the grid still toggles,
                // and tempPath keeps whatever an earlier capture wrote.
                try {
                    Bitmap bm = gpuImageView.capture();
                    Log.d(TAG, "图片转化成功");
                    bitmap2local(bm);
                    bm.recycle();
                } catch (InterruptedException e) {
                    Log.e(TAG, "转化图片失败 : " + e.toString());
                    e.printStackTrace();
                }

                // The same share_container tap alternates between opening and closing the share
                // grid.
                if (gd_share_list.isShown()) {
                    Log.e(TAG, "隐藏分享list");
                    gd_share_list.startAnimation(anim_up_to_bottom);
                    gd_share_list.setVisibility(View.GONE);
                } else {
                    Log.e(TAG, "显示分享list");
                    gd_share_list.setOnItemClickListener(itemClickListener);
                    gd_share_list.setVisibility(View.VISIBLE);
                    gd_share_list.startAnimation(anim_bottom_to_up);
                }

                break;
            default:
                break;
        }
    }








    /**
     * 讲bipmap转化成本地图片
     *
     * @param bmp
     */
    private void bitmap2local(Bitmap bmp) {
        // Writes the bitmap as PNG over the file at tempPath. Android ignores the quality argument
        // of 100 for PNG. IO errors are only logged, so callers cannot tell whether the file was
        // written, and the success log below prints in either case.
        Log.e(TAG, "开始转换view成bm写到本地");
        File file = new File(tempPath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "图片写入错误 ：" + e.toString());
        } finally {
            // out stays null when the FileOutputStream constructor fails, so close is attempted
            // only on a stream that was opened.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        Log.e(TAG, "图片写入本地成功 :" + tempPath);

    }


    /**
     * Shared by all four ShareSDK platforms; it only logs cancel, success or failure and changes
     * no state.
     */
    class weiBoListener implements PlatformActionListener {

        @Override
        public void onCancel(Platform platform, int i) {
            Log.e(TAG, "分享取消");
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Log.e(TAG, "分享成功");

        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Log.e(TAG, "分享失败 : " + throwable.getMessage());

        }
    }


    class GvItemClickListener implements GridView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Grid position picks the platform: 0 QQ, 1 Sina Weibo with fixed text, 2 WeChat
            // Moments with fixed title and text, 3 WeChat. Positions 2 and 3 set SHARE_IMAGE, and
            // all four share the image at tempPath. Any other position is ignored.
            switch (i) {
                case 0:

                    QQ.ShareParams qqsp = new QQ.ShareParams();
                    qqsp.imagePath = tempPath;
                    Platform qqs = ShareSDK.getPlatform(activity_gpuimage_filter_len.this, QQ.NAME);
                    qqs.setPlatformActionListener(wbListener);
                    qqs.share(qqsp);

                    break;
                case 1:

                    SinaWeibo.ShareParams sp1 = new SinaWeibo.ShareParams();
                    sp1.setText("#乐途随拍#");
                    sp1.setImagePath(tempPath);

                    Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                    weibo.setPlatformActionListener(wbListener);
                    weibo.share(sp1);
                    break;
                case 2:

                    WechatMoments.ShareParams ps = new WechatMoments.ShareParams();
                    ps.title = "乐途行车记录仪";
                    ps.text = "乐途行车记录仪，不止于记录";
                    ps.shareType = Platform.SHARE_IMAGE;
                    ps.imagePath = tempPath;
                    Platform wechats =  ShareSDK.getPlatform(activity_gpuimage_filter_len.this,WechatMoments.NAME);
                    wechats.setPlatformActionListener(wbListener);
                    wechats.share(ps);
                    break;
                case 3:

                    Wechat.ShareParams wxsp = new Wechat.ShareParams();
                    wxsp.shareType = Platform.SHARE_IMAGE;
                    wxsp.imagePath = tempPath;
                    Platform wechat = ShareSDK.getPlatform(activity_gpuimage_filter_len.this, Wechat.NAME);
                    wechat.setPlatformActionListener(wbListener);
                    wechat.share(wxsp);

                    break;
                default:
                    break;
            }
        }
    }

    class FiltersOnitemClickListener implements GridView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Setting a filter makes the view re-render with it; capture() then returns the newly
            // filtered image. Positions outside 0 to 3 leave the current filter in place.
            switch (i){

                case 0:
                    gpuImageView.setFilter(nomalFilter);
                    break;
                case 1:
                    gpuImageView.setFilter(amatorka);
                    break;

                case 2:
                    gpuImageView.setFilter(movieFilter);
                    break;

                case 3:
                    gpuImageView.setFilter(catoonFilter);
                    break;

                default:break;
            }

        }
    }

}
