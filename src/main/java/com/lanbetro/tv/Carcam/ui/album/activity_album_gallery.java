/*
 * Shows a full-screen, zoomable gallery of images that it reads from the application object, with
 * the starting image chosen by file path. Date-separator entries are dropped before the remaining
 * images are paged through a ViewPager and CustomPagerAdapter. From the bars, the user can delete
 * the current image (database record, file and media-store entry), open it in the filter editor,
 * or share it through the system chooser or a grid of ShareSDK platforms. The current page index
 * lives in pagerSelectedPosition: initGalleryViews and onPageSelected write it, Trash writes it
 * and reads it, and Filter reads it. onCreate must call init before initGalleryViews because the
 * pager view is looked up in init.
 */
package com.lanbetro.tv.Carcam.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;
import com.lanbetro.tv.Carcam.ui.album.adapter.CustomPagerAdapter;
import com.lanbetro.tv.Carcam.ui.share.ShareActivity;
import com.lanbetro.tv.Carcam.ui.share.adapter.GridViewShareBoxAdapter;
import com.lanbetro.tv.Carcam.ui.view.ViewPagerCatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.videolan.libvlc.VLCApplication;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 *
 * 全屏的 手势缩放 画廊
 * */
public class activity_album_gallery extends Activity implements ViewPager.OnPageChangeListener,PhotoViewAttacher.OnViewTapListener{
    private final String TAG = "activity_album_gallery";

    private GridView gv_share_box;//分享平台列表
    private RelativeLayout father;

    private ViewPagerCatch viewPager;//图片管理
    private CustomPagerAdapter pageAdapter;//适配器

    /**
     * Starting image taken from the application; its file path picks the first page shown.
     */
    private MachineBitmap bean;//当前获得的图片
    /**
     * Working copy of the image list with separators removed; the pager adapter is built over this
     * list and Trash removes entries from it.
     */
    private CopyOnWriteArrayList<MachineBitmap> copylist;//所有图片信息集合

    private RelativeLayout actionbar;//导航条
    private RelativeLayout ll_delete_bar;//删除单独提示条

    /**
     * Stays -1 until initGalleryViews runs, so Trash does nothing and Filter's range check fails
     * before then.
     */
    private int pagerSelectedPosition=-1;//切换页面后的position可用
    private Animation animPopupShow,animPopupHide;//显示单独提示条和隐藏单独提示条的动画

    private AlbumMatchingDataHelper amdh;
    private RelativeLayout rl_show_trash, rl_show_share, filterbtn;
    private LinearLayout share_container_blur_bg;
    private FrameLayout bottomActionbar;
    private int type = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_album);
        actionbar = (RelativeLayout) findViewById(R.id.actionbar);
        bottomActionbar = (FrameLayout) findViewById(R.id.bottomActionbar);

        //添加分享界面
        gv_share_box = (GridView) findViewById(R.id.gv_share_box);
        // The share grid's click positions are mapped to platforms by index in GvOnitemClick, so
        // that switch depends on the order of items this adapter shows.
        gv_share_box.setAdapter(new GridViewShareBoxAdapter(activity_album_gallery.this, -1));
        gv_share_box.setOnItemClickListener(new GvOnitemClick());
        share_container_blur_bg = (LinearLayout) findViewById(R.id.share_container_blur_bg);
        // Returning false leaves touches unconsumed, so they still reach the views behind the
        // share panel.
        share_container_blur_bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        father = (RelativeLayout) findViewById(R.id.father);

        int type = getIntent().getIntExtra("type", 0);
        rl_show_trash = (RelativeLayout) findViewById(R.id.rl_show_trash);
        filterbtn = (RelativeLayout) findViewById(R.id.filterbtn);
        rl_show_share = (RelativeLayout) findViewById(R.id.rl_show_share);
        // A "type" extra of 1 hides the delete and filter buttons, leaving share as the only edit
        // action.
        if (type == 1){
            rl_show_trash.setVisibility(View.INVISIBLE);
            filterbtn.setVisibility(View.INVISIBLE);
        }
        amdh = new AlbumMatchingDataHelper(this);
        // init must run first, because initGalleryViews uses the viewPager that init looks up.
        init();
        initGalleryViews();
    }

    /**
     * Hides the share panel and brings the top and bottom bars back.
     */
    public void exit_share(View view){
        Animation visibilityAnimalpha = AnimationUtils.loadAnimation(this, R.anim.alpha_share_box_full_to_zero);
        // Fill-after keeps the panel at zero alpha once the fade ends; otherwise it would reappear
        // at full opacity.
        visibilityAnimalpha.setFillAfter(true);

        share_container_blur_bg.startAnimation(visibilityAnimalpha);
        share_container_blur_bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        actionbar.setVisibility(View.VISIBLE);
        bottomActionbar.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the one-key share editor aimed only at Facebook with the adapter's temporary image
     * path; the callbacks only log the outcome.
     */
    private void FaceBookShare(){
        OnekeyShare oks = new OnekeyShare();
        // Not silent, so the editing screen is shown instead of posting straight away.
        oks.setSilent(false);
        oks.setPlatform(Facebook.NAME);
        //添加图片
        oks.setImagePath(pageAdapter.getTempPath());
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.e(TAG,"facebook : onComplete");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.e(TAG,"facebook : onError");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.e(TAG,"facebook : onCancel");
            }
        });
        // With SSO disabled, authorization goes through the SDK's web page instead of an installed
        // client app.
        oks.disableSSOWhenAuthorize();
        // 启动分享GUI
        oks.show(activity_album_gallery.this);
    }

    /**
     * Same flow as FaceBookShare but aimed at Twitter, and the error callback logs the exception
     * message.
     */
    private void TwitterShare(){
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(false);
        oks.setPlatform(Twitter.NAME);
        //添加图片
        oks.setImagePath(pageAdapter.getTempPath());
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.e(TAG,"Twitter : onComplete");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.e(TAG,"Twitter : "+throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.e(TAG,"Twitter : onCancel");
            }
        });
        oks.disableSSOWhenAuthorize();
        // 启动分享GUI
        oks.show(activity_album_gallery.this);
    }

    /**
     * Same flow for Sina Weibo, with no result callback set.
     */
    private void WeiboShare(){
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(false);
        oks.setPlatform(SinaWeibo.NAME);
        //添加图片
        oks.setImagePath(pageAdapter.getTempPath());
        oks.disableSSOWhenAuthorize();
        oks.show(activity_album_gallery.this);

    }

    /**
     *  组件初始化
     * */
    private void init() {
        viewPager = (ViewPagerCatch) findViewById(R.id.viewpager_gallery);

        ll_delete_bar = (RelativeLayout) findViewById(R.id.ll_delete_bar);

        // Fast fade-in and fade-out animations that refreshDeleteBar plays when it shows or hides
        // the delete bar.
        animPopupShow = AnimationUtils.loadAnimation(this, R.anim.alpha_login_zero_to_full_very_fast);
        animPopupHide = AnimationUtils.loadAnimation(this, R.anim.alpha_login_full_to_zero_very_fast);

    }

    /**
     *   viewpager  list集合初始化
     * */
    private void initGalleryViews() {
        VLCApplication app = (VLCApplication) getApplicationContext();
        // Both values come from the application object, where the album screen that launches this
        // one is expected to have stored them.
        bean = app.getGallery_default_bean();
        List<MachineBitmap> imageList = app.getImageList();
        copylist = new CopyOnWriteArrayList<MachineBitmap>();
        // A null list becomes an empty one so the copy and loops below still run.
        if (imageList == null) {
            imageList = new ArrayList<MachineBitmap>();
        }
        copylist.addAll(imageList);
        //过滤掉分割日期的虚拟图片
        int i;
        // Separators are virtual entries that date the album grid and carry no image, so they are
        // removed before paging.
        for (i = 0; i < copylist.size(); i++) {
            if (copylist.get(i).isIfDataSepater()) {
                copylist.remove(i);
            }
        }
        // Falls back to page 0 if no entry's path matches the starting image.
        int now = 0;
        //找到真实的当前图片位置
        for (i = 0; i < copylist.size(); i++) {
            MachineBitmap temp = copylist.get(i);
            // Paths are compared case-insensitively; the first match wins.
            if (bean.getFilePath().equalsIgnoreCase(temp.getFilePath())) {
                now = i;
                break;
            }
        }
        pageAdapter = new CustomPagerAdapter(this, copylist,this);
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(this);
        // Set directly because setCurrentItem(0) on a fresh pager is already on that page and
        // would not fire onPageSelected to record it.
        pagerSelectedPosition = now;
        viewPager.setCurrentItem(now);
    }
    /**
     *  点击编辑
     * */
    public void Filter(View v){
        // The range check keeps an empty list or the initial -1 from opening the editor.
        if (pagerSelectedPosition >= 0 && pagerSelectedPosition < copylist.size()){
            Intent intent=new Intent();
            // Only the file path is passed on, under the "path" key, to the filter screen.
            String path=copylist.get(pagerSelectedPosition).getFilePath();
            Bundle bundle=new Bundle();
            bundle.putString("path",path);
            intent.putExtras(bundle);
            intent.setClass(this, activity_camerasdk_filter_len.class);
            startActivity(intent);
        }
    }
    /**
     *  刷新顶部删除区域
     * */
    private void refreshDeleteBar() {
        // isShown toggles the bar: hide with the fade-out when visible, otherwise show with the
        // fade-in.
        if(ll_delete_bar.isShown()){
            ll_delete_bar.startAnimation(animPopupHide);
            ll_delete_bar.setVisibility(View.GONE);
        }else{
            ll_delete_bar.setVisibility(View.VISIBLE);
            ll_delete_bar.startAnimation(animPopupShow);
        }
    }

    /**
     * 点击删除：切换删除提示条并删除当前图片
     *
     * @param b 点击Button
     */
    public void Delete(View b) {
        // Deleting also toggles the delete bar, so a bar opened by showPopup closes again.
        refreshDeleteBar();
        Trash();
    }


    /**
     * 删除当前图片：数据库记录、图片文件以及媒体库记录
     */
    private void Trash() {
        Log.e(TAG, "删除:" + pagerSelectedPosition);

        if (pagerSelectedPosition >= 0) {
            // With a single image left, index 0 is the only valid target whatever position was
            // recorded.
            if ((copylist.size() == 1)) {
                pagerSelectedPosition = 0;
            }
            try {
                String targetPath= copylist.get(pagerSelectedPosition).getFilePath();
                // The image is removed from the helper's records, then its file, then its
                // media-store entry, all by the same path, before it leaves the in-memory list.
                amdh.deleteImageBean(targetPath);
                SomeUtils.deleteFile(targetPath);
                SomeUtils.ContentDeleteImage(targetPath,this);
                copylist.remove(pagerSelectedPosition);

                // Setting the adapter again makes the pager rebuild its pages from the shortened
                // list.
                viewPager.setAdapter(pageAdapter);
                Log.e(TAG, "删除:" + copylist.size() + " : " + pagerSelectedPosition);
                // finish() does not return early; with size 0 the checks below select nothing,
                // because 0 < 0 fails and the fallback index is -1.
                if (copylist.size() == 0) {
                    finish();
                }
                // Example with three images: deleting index 1 leaves size 2, and index 1 now shows
                // the former third image.
                if (pagerSelectedPosition >= 0 && pagerSelectedPosition < copylist.size()) {
                    viewPager.setCurrentItem(pagerSelectedPosition);
                } else if (pagerSelectedPosition == copylist.size()) {
                    int temp = pagerSelectedPosition - 1;
                    if (temp < copylist.size() && temp >= 0) {
                        pagerSelectedPosition = temp;
                        viewPager.setCurrentItem(temp);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "trash : " + e.toString());
            }
        }

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.e(TAG, "onPageSelected :" + position);
        pagerSelectedPosition = position;
        if (ll_delete_bar.isShown()) {
            ll_delete_bar.setVisibility(View.GONE);
        }
        try {
            ((PhotoView) pageAdapter.getPrimaryItem().findViewById(R.id.id_index_gallery_item_image)).setScale(1.0f, true);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * 通过系统分享选择界面分享当前图片
     * */
    public void updateShare(View button) {
        // While linked to the recorder, or with no network, Wi-Fi is dropped and the user is asked
        // to connect to the internet instead of sharing.
        if (!NetUtil.hasNet(activity_album_gallery.this) || Constant.CarRecordContant.bConnected) {
            SomeUtils.DisconnectWifi(this);
            Toast.makeText(this,R.string.Please_connec_internet,Toast.LENGTH_SHORT).show();
        }else {

            Intent mIntent = new Intent();
            mIntent.setAction(Intent.ACTION_SEND);
            // 设置路径
            int item = viewPager.getCurrentItem();
            String ppath = copylist.get(item).getFilePath();

            Uri uri = Uri.parse("file:///" + ppath);
            mIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // 图片格式
            mIntent.setType("image/jpeg");
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 启动分享界面
            startActivity(Intent.createChooser(mIntent, "  "));
        }
    }
    /**
     *  关闭画廊
     * */
    public void close(View v){
        finish();
    }
    /**
     *  显示提示删除按钮
     * */
    public void showPopup(View view) {
        refreshDeleteBar();
    }

    @Override
    public void onViewTap(View view, float v, float v1) {

    }

    /***
     * GridView  item  click  事件
     */
    class GvOnitemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // This uses hasNetEx, not the hasNet check in updateShare; without a network it only
            // shows a toast.
            if(!NetUtil.hasNetEx(activity_album_gallery.this)){
                Toast.makeText(activity_album_gallery.this, activity_album_gallery.this.getResources().getString(R.string.Please_connec_internet), Toast.LENGTH_SHORT).show();
            }else {
                // The SDK is initialized before each share so that getPlatform below can be
                // called.
                ShareSDK.initSDK(activity_album_gallery.this);
                switch (position) {
                    //微信好友
                    case 0:
                        // WeChat friends are shared to directly as an image, with no editor
                        // screen.
                        Wechat.ShareParams wxsp = new Wechat.ShareParams();
                        wxsp.shareType = Platform.SHARE_IMAGE;
                        wxsp.imagePath = pageAdapter.getTempPath();
                        Platform wechat = ShareSDK.getPlatform(activity_album_gallery.this, Wechat.NAME);
                        // 执行图片分享
                        wechat.share(wxsp);
                        break;
                    //微信朋友圈
                    case 1:
                        // Moments posts carry a fixed title and caption along with the image.
                        WechatMoments.ShareParams ps = new WechatMoments.ShareParams();
                        ps.title = "DEMOCAM行车记录仪";
                        ps.text = "DEMOCAM行车记录仪，不止于记录";
                        ps.shareType = Platform.SHARE_IMAGE;
                        ps.imagePath = pageAdapter.getTempPath();
                        Platform wechats = ShareSDK.getPlatform(activity_album_gallery.this, WechatMoments.NAME);
                        wechats.share(ps);
                        break;
                    //新浪微博
                    case 2:
                        WeiboShare();
                        break;
                    //QQ
                    case 3:
                        QQ.ShareParams qqsp = new QQ.ShareParams();
                        qqsp.imagePath = pageAdapter.getTempPath();
                        Platform qqs = ShareSDK.getPlatform(activity_album_gallery.this, QQ.NAME);
                        qqs.share(qqsp);
                        break;
                    //微拍客
                    case 4:
                        Log.e(TAG, "微拍客");
                        Intent intent = new Intent();
                        intent.setClass(activity_album_gallery.this, ShareActivity.class);
                        intent.putExtra("path", pageAdapter.getTempPath());
                        startActivity(intent);
                        break;
                    // Positions outside 0 to 6 match no case, so the tap does nothing.
                    case 5:
                        FaceBookShare();
                        break;
                    case 6:
                        TwitterShare();
                        break;
                }
            }
        }
    }
}
