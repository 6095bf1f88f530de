/*
 * Shows the phone's locally stored images and videos as two pages of a ViewPager, with day
 * separators between groups of files. Worker threads scan the media directories, record new files
 * through amdh, read the lists back, sort them and insert separator entries, then post to the
 * main-thread handler. The handler counts the day groups, sets the empty-state tip and feeds the
 * two adapters. Multi-select mode lets the user delete the entries gathered in the shared
 * VLCApplication selection sets. Pull-to-refresh asks the device over HTTP for its image list, and
 * EventBus and RxBus events report download progress or trigger rescans.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.AlbumDeleteEvent;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.RxBus;
import com.lanbetro.tv.Carcam.common.bean.NoteAlbum;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.AlbumUtils;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.net.task.thread_only_image;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewFirmwareImagejson;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;
import com.lanbetro.tv.Carcam.ui.tab.adapter.ListViewLocalImagesAdapter;
import com.lanbetro.tv.Carcam.ui.tab.adapter.ListViewLocalVideoAdapter;
import com.lanbetro.tv.Carcam.ui.tab.adapter.ViewPagerAdapter;
import com.lanbetro.tv.Carcam.ui.tab.tab3ex.TabAlbumBase;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.videolan.libvlc.VLCApplication;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Page index 0 holds the image list and index 1 the video list. The switches below also accept
 * index 2 and do nothing for it.
 */
public class TabMedia extends TabAlbumBase implements View.OnClickListener {
	private final String TAG = "TabMedia";
	private RelativeLayout back;
	private TextView tv_indicator, tv_image, tv_video;
    private TextView tv_change_mode;
	private ViewPager vp_media;
	/**
	 * Toggled only by the share_container click; while true, both adapters show selection, the
	 * trash button is visible and pull-to-refresh is forbidden.
	 */
	private boolean MultiSelectMode = false;
    private AlbumMatchingDataHelper amdh;
    private RelativeLayout container_no_media_tip;
    private ImageView iv_no_media;
    private TextView tv_no_media_tip;
    /**
     * Assigned from worker threads in UpdateImage and from AlbumDeleteEvent on the main thread;
     * read by the handler on the main thread. After sorting it includes separator entries as well
     * as real images.
     */
    private List<MachineBitmap> ImageList = null;
    /**
     * Stays null until the first UpdateVideo run; the handler skips the video refresh while it is
     * null.
     */
    private List<MachineBitmap> LocalVedioList = null;
    private ListViewLocalImagesAdapter listViewLocalImagesAdapter = null;
    private ListViewLocalVideoAdapter listViewLocalVideoAdapter = null;
    private ProgressBar pb_loading_iamge,pb_loading_video;
    private XRefreshView xrefreshview;
    /**
     * These four codes share one handler switch with SEARCH_ALL_LOCAL_MEDIA (100) and
     * SEARCH_ALL_LOCAL_VIDEO (101), so every value must stay distinct from the others.
     */
    private final int MESSAGE_REFRESH_IMAGE = 1;
    private final int MESSAGE_REFRESH_VIDEO = 2;
    private final int MESSAGE_START_ROLL_PB_IMAGE = 3;
    private final int MESSAGE_START_ROLL_PB_VIDEO = 4;
    Observable<String> RxBusObersable;
    //搜索所有的媒体文件
    private static final int SEARCH_ALL_LOCAL_MEDIA  = 100;
    /**
     * Posting this code makes the handler start a new thread that runs UpdateVideo; 100 does the
     * same with UpdateImage.
     */
    private static final int SEARCH_ALL_LOCAL_VIDEO =  101;
	/**
	 * Set by the handler when a refresh finds zero day groups; BlankCheck reads them to show or
	 * hide the empty-state tip for the current page.
	 */
	private boolean no_images_media = false,no_vedio_media = false;
    //记录进入媒体界面之前的图片数量
	protected int temporayImageSumOnSD = -1;
    //记录进入媒体界面之前的视频数量
    protected int temporayVideoSumOnSD = -1;
    /**
     * One LayoutParams object shared by every cursor move; setImageViewPositionMargin changes its
     * left margin and sets it again on the cursor.
     */
    private LinearLayout.LayoutParams lp;
    /**
     * 宿主Activity实现的接口
     */
    protected BackHandlerInterface backHandlerInterface;
    /**
     * 下划线的左偏移量 图片-----视频----------影院
     */
    int image_left,movie_left,video_left;
    /**
     * Underline under the tab titles; its left margin is moved between image_left, video_left and
     * movie_left as the pager scrolls.
     */
    private View cursor;
    //fragment 是否被隐藏的标识
    protected boolean isHidden = false;


    /**
     * Called after each list refresh and on every pager scroll event, so the tip always follows
     * the page in view. For index 2 the visibility is left as it was.
     */
    private void BlankCheck(){
        switch (vp_media.getCurrentItem()){
            case 0:
                container_no_media_tip.setVisibility(no_images_media?View.VISIBLE:View.GONE);
                break;
            case 1:
                container_no_media_tip.setVisibility(no_vedio_media?View.VISIBLE:View.GONE);
                break;
            case 2:

                break;
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
		// Events posted under the "TabMedia" key arrive here on the main thread. Only
		// "VideoDownloadComplete" (compared without regard to case) has an effect, and it starts a
		// full video rescan on a new thread because the scan touches disk and the database.
		RxBusObersable = RxBus.get().register("TabMedia", String.class);
		RxBusObersable.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<String>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(String s) {
						if (s.equalsIgnoreCase("VideoDownloadComplete")) {
							new Thread(){
								public void run() {
									super.run();
									UpdateVideo();
								}
							}.start();
						}
					}
				});



        // Must exist before onCreateView starts the scan threads, because all of them read and
        // write through it.
        amdh = new AlbumMatchingDataHelper(TabMedia.this.getActivity());
		// 清空上次选择的图片数据
		VLCApplication.localImageObjSelectedSet.clear();
		VLCApplication.localVideoObjSelectedSet.clear();
		// The adapters are built here, before any view exists, so onCreateView can attach them and
		// the handler can fill them at any later time.
		listViewLocalImagesAdapter = new ListViewLocalImagesAdapter(getActivity());//照片适配器
        listViewLocalVideoAdapter = new ListViewLocalVideoAdapter(getActivity());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tab_media, container, false);
        /*navi---导航栏*/
        ImageView show_popupwindow = (ImageView) root.findViewById(R.id.show_popupwindow);
        container_no_media_tip = (RelativeLayout) root.findViewById(R.id.container_no_media_tip);
        iv_no_media = (ImageView) root.findViewById(R.id.iv_no_media);
        tv_no_media_tip = (TextView) root.findViewById(R.id.tv_no_media_tip);
        tv_image = (TextView) root.findViewById(R.id.tv_image);
		tv_video = (TextView) root.findViewById(R.id.tv_video);
		back = (RelativeLayout) root.findViewById(R.id.back);
        back.setOnClickListener(this);
		// The "back" container is reused as the delete button: its arrow is swapped for a trash
		// icon below, and it is shown only in multi-select mode.
		back.setVisibility(View.GONE);
		ImageView backArrow = (ImageView) root.findViewById(R.id.backArrow);
		backArrow.setImageResource(R.drawable.trash_album);
		tv_indicator = (TextView) root.findViewById(R.id.tv_indicator);
		tv_indicator.setText(getString(R.string.album));
		RelativeLayout share_container = (RelativeLayout) root.findViewById(R.id.share_container);
        tv_change_mode = (TextView) root.findViewById(R.id.tv_change_mode);
		share_container.setOnClickListener(this);
		show_popupwindow.setVisibility(View.GONE);
		vp_media = (ViewPager) root.findViewById(R.id.vp_media);
		RelativeLayout container_navi_image  = (RelativeLayout)root.findViewById(R.id.container_navi_image);
		RelativeLayout container_navi_video  = (RelativeLayout)root.findViewById(R.id.container_navi_video);
		RelativeLayout container_navi_movie = (RelativeLayout)root.findViewById(R.id.container_navi_movie);
        container_navi_image.setOnClickListener(this);
        container_navi_video.setOnClickListener(this);
        container_navi_movie.setOnClickListener(this);
		// Each page layout carries its own progress bar and list; the handler finds these views
		// through the fields set here.
		View viewImage = inflater.inflate(R.layout.tab_media_item_image, container, false);
		View viewMedia = inflater.inflate(R.layout.tab_media_item_video, container, false);
        pb_loading_iamge = (ProgressBar) viewImage.findViewById(R.id.pb_loading_iamge);
        pb_loading_video = (ProgressBar) viewMedia.findViewById(R.id.pb_loading_video);
		//这里初始化第一个页面"图片"
		ListView lv_localImage = (ListView) viewImage.findViewById(R.id.lv_localImage);
		lv_localImage.setAdapter(listViewLocalImagesAdapter);
        xrefreshview = (XRefreshView) viewImage.findViewById(R.id.xrefreshview);
        xrefreshview.setXRefreshViewListener(new XRefreshListener());
		//这里初始化第二个页面"视频"
        ListView lv_localVideo = (ListView) viewMedia.findViewById(R.id.lv_localVideo);
        lv_localVideo.setAdapter(listViewLocalVideoAdapter);

		// The order in which the views are added fixes the page indices: images at 0, videos at 1.
		ArrayList<View> mViews = new ArrayList<View>();
		mViews.add(viewImage);
		mViews.add(viewMedia);
		vp_media.setAdapter(new ViewPagerAdapter(mViews));
		vp_media.addOnPageChangeListener(new MPageSelectedListener());
		/*初始化下划线位置和字体的颜色*/
        cursor = root.findViewById(R.id.cursor);
        // Cursor positions come from this width, with integer division done first. Example: width
        // 1080 and an 80dp cursor at density 3 (240 px) give image_left 270-120=150, video_left
        // 810-120=690 and movie_left 1350-120=1230.
        int windows_width_dp = VLCApplication.getInstrance().WIDTH;
        int cursor_width = DensityUtil.dip2px(TabMedia.this.getActivity(),80);
        Log.e(TAG,"屏幕宽度::"+windows_width_dp);
        image_left = windows_width_dp/4-cursor_width/2;
        video_left = 3*(windows_width_dp/4)-cursor_width/2;
        movie_left = 5*(windows_width_dp/4)-cursor_width/2;
        Log.e(TAG, "Offset : " + image_left + " : " +video_left+" : "+movie_left);
        // The cursor is 3dp high and starts under the image tab.
        lp=new LinearLayout.LayoutParams(cursor_width,DensityUtil.dip2px(TabMedia.this.getActivity(),3));
        lp.setMargins(image_left, 0, 0, 0);
        cursor.setLayoutParams(lp);
		// The image and video scans run on two separate threads at once; each one posts its own
		// progress and refresh messages, so either list can appear first.
		new Thread() {
			public void run() {
				super.run();
				UpdateImage();
			};
		}.start();
		new Thread(){
			public void run() {
				super.run();
				UpdateVideo();
			}
		}.start();
		return root;
	}


    /*** 删除媒体数据*/
	public void DeleteMedia() {
        Log.e(TAG,"DeleteMedia");
		// For page 0 and page 1 alike, both the image and the video selections are deleted; only
		// index 2 does nothing.
		switch (vp_media.getCurrentItem()) {
		case 0://删除图片
			DeleteImageSelected();
            DeleteVideoSelected();
			break;
		case 1://删除视频
            DeleteImageSelected();
			DeleteVideoSelected();
			break;
            case 2://删除影院
                 break;
		}
	}

    /**
     * Runs on the main thread; worker threads and Rx callbacks post here so that every view and
     * adapter change happens on that thread.
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
                // The progress bar views are null before onCreateView has run, hence the checks.
                case MESSAGE_START_ROLL_PB_IMAGE:
                    if(pb_loading_iamge != null){
                        pb_loading_iamge.setVisibility(View.VISIBLE);
                    }
                    break;
                case MESSAGE_START_ROLL_PB_VIDEO:
                    if(pb_loading_video != null){
                        pb_loading_video.setVisibility(View.VISIBLE);
                    }
                    break;
                // Skipped while ImageList is still null, that is, before the first scan has
                // finished.
                case MESSAGE_REFRESH_IMAGE:
                    if (ImageList == null||listViewLocalImagesAdapter==null)
                        break;
                    Log.e(TAG,"刷新图片列表 :  "+ImageList.size());
                    if(pb_loading_iamge != null){
                        pb_loading_iamge.setVisibility(View.GONE);
                    }
                    // Any refresh in multi-select mode empties the image selection, so a rebuilt
                    // list never keeps selected items from the old one.
                    if (MultiSelectMode) {
                        VLCApplication.localImageObjSelectedSet.clear();
                        RefreshTitle();
                    }
                    //标识最随的DaySum
                    int DaySum = 0;
                    // DayMap maps each day-group number to the list position of that group's
                    // separator; DaySum is the next free group number and ends as the group count.
                    Map<Integer, Integer> DayMap = new HashMap<Integer, Integer>();
                    DayMap.clear();
                    for (int i = 0; i < ImageList.size(); i++) {
                        MachineBitmap item = ImageList.get(i);
                        if (item.isIfDataSepater()) {
                            //连续两个分隔符时，用后一个覆盖前一个
                            if(DayMap.get(DaySum-1)!=null){
                                // Two separators in a row mean the first one has no items under
                                // it, so the later one takes over its group number. Example:
                                // separators at 0 and 1 and an image at 2 give DayMap {0:1} and
                                // DaySum 1, not 2.
                                if (i - DayMap.get(DaySum-1) ==1) {
                                    DaySum--;
                                    DayMap.put(DaySum, i);
                                }
                            }
                            // Runs for every separator. After the adjacency step above it simply
                            // writes the same entry again.
                            DayMap.put(DaySum, i);
                            DaySum++;
                        }
                    }
                    /**
                     * 增加if后面的条件是因为:当只有一张照片（拇指）时，只显示一条"拇指"
                     */
                    if(DaySum==1){//只有一条拇指
                        // The only group's separator is at index; if that is the last position,
                        // nothing follows it and the list counts as empty. Example: a list holding
                        // just one separator, size 1 and index 0, ends with DaySum 0.
                        int index = DayMap.get(0);//取出拇指的下标
                        if(ImageList.size()==index+1){
                            DaySum--;
                        }
                    }
                    // A DaySum of zero, including the lone trailing separator case above, makes
                    // BlankCheck show the "no images" tip.
                    no_images_media = DaySum==0?true:false;
                    BlankCheck();
                    // The adapter gets the group count, the group-to-position map and the list
                    // together, and is then told to redraw.
                    listViewLocalImagesAdapter.setDaySum(DaySum);
                    listViewLocalImagesAdapter.setDayMap(DayMap);
                    listViewLocalImagesAdapter.setImageList(ImageList);
                    listViewLocalImagesAdapter.notifyDataSetChanged();
                    break;
                // Video counterpart of the image refresh above, with the same separator counting
                // and the same empty-list rules.
                case MESSAGE_REFRESH_VIDEO:
                    if (LocalVedioList ==null||listViewLocalVideoAdapter==null)
                        break;
                    Log.e(TAG,"刷新视频列表 : "+LocalVedioList.size());
                    if(pb_loading_video != null){
                        pb_loading_video.setVisibility(View.GONE);
                    }
                    if (MultiSelectMode) {
                        VLCApplication.localVideoObjSelectedSet.clear();
                        RefreshTitle();
                    }
                    //标识视频的DaySum
                    int DaySum_Video = 0;
                    Map<Integer, Integer> DayMap_Video = new HashMap<Integer, Integer>();
                    // Same adjacency rule as for images: a separator straight after another one
                    // replaces it within the same group number.
                    for (int i = 0; i < LocalVedioList.size(); i++) {
                        MachineBitmap item = LocalVedioList.get(i);
                        if (item.isIfDataSepater()) {
                            if(DayMap_Video.get(DaySum_Video-1)!=null) {
                                if (i - DayMap_Video.get(DaySum_Video-1) == 1) {
                                    DaySum_Video--;
                                    DayMap_Video.put(DaySum_Video, i);
                                }
                            }
                            DayMap_Video.put(DaySum_Video, i);
                            DaySum_Video++;
                        }
                    }
                    // A single separator in the last position means there are no videos under it,
                    // so the count drops to zero.
                    if(DaySum_Video==1){//只有一条拇指
                        int index = DayMap_Video.get(0);//取出拇指的下标
                        if(LocalVedioList.size()==index+1){
                            DaySum_Video--;
                        }
                    }
                    // Drives BlankCheck, which shows the "no videos" tip only while the video page
                    // is current.
                    no_vedio_media = DaySum_Video==0?true:false;
                    BlankCheck();
                    listViewLocalVideoAdapter.setDayMap(DayMap_Video);
                    listViewLocalVideoAdapter.setDaySum(DaySum_Video);
                    listViewLocalVideoAdapter.setVideoList(LocalVedioList);
                    listViewLocalVideoAdapter.notifyDataSetChanged();
                    break;
                // Posted by onResume, onHiddenChanged and nothing else in this class. The scan
                // itself runs on a new thread because it reads directories and the database.
                case SEARCH_ALL_LOCAL_VIDEO:
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            UpdateVideo();
                        };
                    }.start();
                    break;
                // Posted by onResume, onHiddenChanged and the "download_img_success_refresh"
                // BusEvent; it rebuilds ImageList from a fresh disk scan.
                case SEARCH_ALL_LOCAL_MEDIA:
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            UpdateImage();
                        };
                    }.start();
                    break;
			}
		}
	};


    /**
     * 删除图片选中的集合
     */
	private void DeleteImageSelected() {
        Log.e(TAG,"DeleteImageSelected");
		// The work is split: the file and record deletions run on an io thread, then the removal
		// from ImageList and the redraw run on the main thread.
		Observable.create(new Observable.OnSubscribe<Object>() {

			@Override
			public void call(Subscriber<? super Object> subscriber) {
				// The image progress bar is shown while the deletion runs; the refresh that
				// follows hides it again.
				handler.sendEmptyMessage(MESSAGE_START_ROLL_PB_IMAGE);
				Log.e(TAG,"开始假删除");
                //1 假的删除（指从数据库中删除记录）
				for (MachineBitmap item : VLCApplication.localImageObjSelectedSet) {
					// Each selected path is removed in three places: through amdh, through
					// SomeUtils.deleteFile and through SomeUtils.ContentDeleteImage.
					String path = item.getFilePath();
					amdh.deleteImageBean(path);
                    SomeUtils.deleteFile(path);
                    SomeUtils.ContentDeleteImage(path,getActivity());
				}
                // onNext is delivered on the main thread, where the selected items are removed
                // from ImageList before the refresh message is queued.
                subscriber.onNext(null);
			}
		}).
		subscribeOn(Schedulers.io()).
		observeOn(AndroidSchedulers.mainThread()).
		subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                // The same selection set is walked a second time on the main thread; it is not
                // emptied until the refresh message is handled.
                Log.e(TAG,"开始物理删除");
                for (MachineBitmap item : VLCApplication.localImageObjSelectedSet) {
                    // ImageList is removed from on the main thread, where the handler also reads it.
                    ImageList.remove(item);
                }
                // With MultiSelectMode on, the refresh also clears localImageObjSelectedSet, so
                // the deleted items leave the selection only after this step.
                handler.sendEmptyMessage(MESSAGE_REFRESH_IMAGE);
            }
        });
	}

	/**
	 * 删除视频选中的集合
	 */
	private void DeleteVideoSelected(){
        Log.e(TAG,"DeleteVideoSelected");
		// Same two-stage flow as DeleteImageSelected, except that no progress bar is shown before
		// the deletion.
		Observable.create(new Observable.OnSubscribe<Object>() {
			@Override
			public void call(Subscriber<? super Object> subscriber) {
                Log.e(TAG,"开始假删除");
				// The video paths go through the same amdh.deleteImageBean and SomeUtils calls
				// that the images use.
				for (MachineBitmap item : VLCApplication.localVideoObjSelectedSet) {
					String path = item.getFilePath();
					amdh.deleteImageBean(path);
                    SomeUtils.deleteFile(path);
                    SomeUtils.ContentDeleteImage(path, getActivity());

				}
                // As with images, the video entries are removed from LocalVedioList on the main
                // thread before the refresh is posted.
                subscriber.onNext(null);
			}
		}).
		subscribeOn(Schedulers.io()).
		observeOn(AndroidSchedulers.mainThread()).
        subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                Log.e(TAG, "开始物理删除");
                // Removal relies on MachineBitmap equality between the selection entries and the
                // list entries.
                for (MachineBitmap item : VLCApplication.localVideoObjSelectedSet) {
                    LocalVedioList.remove(item);
                }
                // The refresh recounts the day groups, so a day whose videos were all deleted is
                // handled by the adjacent-separator and trailing-separator rules.
                handler.sendEmptyMessage(MESSAGE_REFRESH_VIDEO);
            }
        });
	}



    /**
     * EventBus calls onEventMainThread methods on the main thread, which lets this method touch
     * xrefreshview directly.
     */
    public void onEventMainThread(NoteAlbum event) {
        // "Downloading" shows progress as index/sum, for example "downloading : 3/8".
        if (event.getTag().equalsIgnoreCase("Downloading")) {//下载中
            String ind = event.getIndex() + "/" + event.getSum();
            xrefreshview.zUpdateHint(getString(R.string.downloading_image) + " : " + ind);

        } else if (event.getTag().equalsIgnoreCase("Complete")) {//下载success
            StopsRefresh();
        }
        else if(event.getTag().equalsIgnoreCase("update_one_time")){
            // The division is done in float before the cast, so index 3 and sum 8 give 37.5*100
            // and then 37. With sum 0, index 0 gives NaN, which casts to 0, and a positive index
            // gives Infinity, which casts to Integer.MAX_VALUE.
            int result=(int)(((float)event.getIndex()/(float)event.getSum())*100);
            xrefreshview.ZUpdateProgress(result);
        }
    }
    /**
     * Tags are compared without regard to case; any other tag is ignored.
     */
    public void onEventMainThread(AlbumDeleteEvent event) {
        if (event.getTAG().equalsIgnoreCase("updateSelectSum")) {
            RefreshTitle();
        }else if(event.getTAG().equalsIgnoreCase("RefreshWhileDownloading")){
            // The event's list replaces ImageList as it is, without a new disk scan or a new sort,
            // and then goes through the normal refresh.
            ImageList=event.getImageList();
            handler.sendEmptyMessage(MESSAGE_REFRESH_IMAGE);
        }
    }
    /**
     * Each such event starts one complete image rescan, so several events in a row start several
     * scans.
     */
    public void onEventMainThread(BusEvent event){
        if(event.getText().equalsIgnoreCase("download_img_success_refresh")){
            Log.d("zwh","同步到一张图片，发送刷新");
            handler.sendEmptyMessage(SEARCH_ALL_LOCAL_MEDIA);
        }
    }

	@Override
	public void onClick(View v) {
		// All four clickable views share this one listener and are told apart by view id.
		switch (v.getId()) {
		/*删除行为*/
		case R.id.back:
            DeleteMedia();
			break;
        case R.id.share_container:
            // Leaving multi-select empties both shared selection sets and restores the album
            // title; entering it calls RefreshTitle.
            MultiSelectMode = !MultiSelectMode;
            tv_change_mode.setText(MultiSelectMode ?(getString(R.string.cancel)):(getString(R.string.choose)));
            if (!MultiSelectMode) {
                VLCApplication.localImageObjSelectedSet.clear();
                VLCApplication.localVideoObjSelectedSet.clear();
                tv_indicator.setText(getString(R.string.album));
            } else {
                RefreshTitle();
            }
            // Both adapters switch mode together, whichever page is showing.
            listViewLocalImagesAdapter.setMulti_Select(MultiSelectMode);
            listViewLocalImagesAdapter.notifyDataSetChanged();
            listViewLocalVideoAdapter.setMulti_Select(MultiSelectMode);
            listViewLocalVideoAdapter.notifyDataSetChanged();
            // The trash button is shown only while selecting, so DeleteMedia can only be reached
            // in multi-select mode.
            back.setVisibility(MultiSelectMode?View.VISIBLE:View.GONE);
            // Pull-to-refresh is blocked during selection, so a download cannot add images under
            // an open selection.
            xrefreshview.setZForbidenRefresh(MultiSelectMode);
            break;
		case R.id.container_navi_image:
			// The tab titles only change the page; the underline and colors follow through the
			// page-change listener.
			vp_media.setCurrentItem(0);
			break;
		case R.id.container_navi_video:
            vp_media.setCurrentItem(1);
			break;
		case R.id.container_navi_movie:
            vp_media.setCurrentItem(2);
			break;
		}
	}

	private void RefreshTitle() {
	}


    /**
     * Puts the hint bar back to the "auto sync" text, keeps it visible and ends the
     * pull-to-refresh animation. Reached on a "Complete" NoteAlbum event.
     */
    protected void StopsRefresh() {
        Log.e(TAG,"STOP_REFRESH");
        xrefreshview.zUpdateHint(getString(R.string.auto_sync));
        xrefreshview.ZSetHideHintBar(false);
        xrefreshview.ZSetHintTextViewVisibility(true);
        xrefreshview.stopRefresh();
    }

    private void UpdateVideo() {
        // Posted first so that the spinner shows while the directories and the database are read
        // on this worker thread.
        handler.sendEmptyMessage(MESSAGE_START_ROLL_PB_VIDEO);
        // Each scan fills a new list below and assigns it to the field once done, so the list the
        // adapter holds is never edited here.
        if (LocalVedioList == null) {
            // A new list is created only while the field is null, so the handler sees an empty
            // list rather than null if it runs during the scan.
            LocalVedioList = new ArrayList<MachineBitmap>();
        }
			/*搜索所有类型的视频包括（精彩视频、异常视频、普通视频*/
        SearchGestureVideoOnSD();
        // The five directory scans only record new files through amdh; the lists below are then
        // read back from amdh, so files found in this pass are included.
        SearchWarningVideo();
        SearchCommonVideo();
        SearchMonitorVideo();
        SearchSecondaryCameraVideo();

        // The five sources are joined in a fixed order before sorting: highlight, exception,
        // common, monitor, front camera, and then the merged files.
        List<MachineBitmap> gestureVideoList = amdh.extractGestureDataFromDatabase();//精彩视频
        List<MachineBitmap> exceptionVideoList = amdh.extractExceptionDataFromDatabase();//异常视频
        List<MachineBitmap> commonVideoList = amdh.extractCommonDataFromDatabase();//普通视频
        List<MachineBitmap> monitorVideoList = amdh
                .extractMonitorDataFromDatabase();//监控视频
        List<MachineBitmap> secondaryCameraVideoList = amdh.extractSecondaryCameraDataFromDatabase();//前置摄像头视频
        // The count is taken before sorting, so it counts real files and none of the separator
        // entries.
        List<MachineBitmap> videoList = new ArrayList<MachineBitmap>();
        videoList.addAll(gestureVideoList);
        videoList.addAll(exceptionVideoList);
        videoList.addAll(commonVideoList);
        videoList.addAll(monitorVideoList);
        videoList.addAll(secondaryCameraVideoList);
            /*合并类型的视频取出放入列表尾部*/
        videoList.addAll(SearchMergeVideo());

        //记录最终的媒体集合数量，在onResume比较是否删除或者新增
        temporayVideoSumOnSD = videoList.size();
        //排序
        SomeUtils.sequenceMediaList(videoList);
        // The field is swapped only after the list has been fully built and sorted by
        // SomeUtils.sequenceMediaList.
        LocalVedioList = videoList;
        //刷新数据
        handler.sendEmptyMessage(MESSAGE_REFRESH_VIDEO);
    }

    private void UpdateImage(){
        // Shows the image spinner until MESSAGE_REFRESH_IMAGE hides it.
        handler.sendEmptyMessage(MESSAGE_START_ROLL_PB_IMAGE);
        //搜索手机磁盘
        SearchImageOnSD();
        // ImageList is replaced with the list read back from amdh after the disk scan, then sorted
        // in place and given separators by the static method below.
        ImageList = amdh.extractImageDataFromDatabase();
        //对数据进行排序
        sequenceMediaList(ImageList);
        handler.sendEmptyMessage(MESSAGE_REFRESH_IMAGE);
    }

    /**
     * 对集合进行排序,通用于图片和视频集合
     * @param list
     */
    public  static void sequenceMediaList(List<MachineBitmap> list) {
        // An empty list is returned unchanged, with no separator added.
        if(list.size()==0){
            return;
        }
        try {
            // Sorting with rhs.compareTo(lhs) and then reversing puts the items in MachineBitmap's
            // natural compareTo order; a failing sort is logged and the reverse still runs.
            Collections.sort(list, new Comparator<MachineBitmap>() {
                @Override
                public int compare(MachineBitmap lhs, MachineBitmap rhs) {
                    return rhs.compareTo(lhs);
                }
            });
        }catch (Exception e){
            Log.e("zwh", "多媒体集合的排序的异常");
        }
        Collections.reverse(list);
        MachineBitmap TempBean = null;
        // Separators are inserted while the loop runs, so list.size() is read again on every pass
        // and the loop walks over the new entries too.
        for (int i = 0; i < list.size(); i++) {
            try {
                //如果不是第一个数据，
                if (TempBean != null) {
                    MachineBitmap bean = list.get(i);
                    String path1 = TempBean.getFilePath();
                    String path2 = bean.getFilePath();
                    // The paths of the previous entry and the current one are compared by day; a
                    // result of 1 marks a day change before the current item.
                    int result = AlbumUtils.compareAlermDateOnlyDay(path1, path2);
                    //如果两个数据的日期不同，则前后出现断层
                    if (result == 1) {
                        // The separator gets the month and day of the current item and is inserted
                        // at i, which moves that item to i+1, where the next pass reaches it.
                        MachineBitmap flag_bean = new MachineBitmap();
                        flag_bean.setIfDataSepater(true);
                        flag_bean.setDataSepaterDate(AlbumUtils.turnPathToMonthDayOnly(path2,true));
                        // After this insert, TempBean becomes the separator itself, because
                        // list.get(i) now returns it.
                        list.add(i, flag_bean);
                    }
                }
                //如果是第一个数据，
                else {
                    MachineBitmap bean = list.get(i);
                    String pp = bean.getFilePath();
                    // The first entry always gets a separator in front of it, dated from its own
                    // path.
                    MachineBitmap first_bean = new MachineBitmap();
                    first_bean.setIfDataSepater(true);
                    String dataSeparte = AlbumUtils.turnPathToMonthDayOnly(pp, true);
                    first_bean.setDataSepaterDate(dataSeparte);
                    // If no date can be taken from the first path, no leading separator is added
                    // and the list starts with a real item.
                    if (dataSeparte!= null) {
                        list.add(0, first_bean);
                    }
                }
                // Any exception in this pass skips this assignment and is swallowed, so TempBean
                // keeps its old value and the loop goes on.
                TempBean = list.get(i);
            } catch (Exception e) {
            }
        }
    }

	/**
	 * Only onRefresh does any work; the load-more, release and header-move callbacks are empty.
	 */
	class XRefreshListener implements XRefreshView.XRefreshViewListener{
        @Override
        public void onRefresh() {
            Log.e(TAG, "onRefresh");
            // When the device is not connected, the refresh animation is stopped right away; the
            // request below is still sent.
            if(!Constant.CarRecordContant.bConnected){
                xrefreshview.stopRefresh();
            }
            // A new KJHttp client is created for each pull and its cache is cleared before the
            // request.
            KJHttp kjh = new KJHttp();
            kjh.cleanCache();
            // The device address comes from VLCApplication's ip field; the reply is the image list
            // as JSON, which is handled in ProcessImageJson.
            kjh.get("http://" + VLCApplication.getInstrance().ip+ "/ini.htm?cmd=alarmimagelist", new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Log.e(TAG, "图片json : " + t);
                    // On success the refresh is not stopped here; it stays open until a "Complete"
                    // NoteAlbum event calls StopsRefresh.
                    ProcessImageJson(t);
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    Log.e(TAG, "图片json 失败 : " + strMsg);
                    // On failure the animation is stopped, and no download starts.
                    xrefreshview.stopRefresh();
                }
            });
        }

        @Override
        public void onLoadMore(boolean isSlience) {

        }

        @Override
        public void onRelease(float direction) {

        }

        @Override
        public void onHeaderMove(double headerMovePercent, int offsetY) {

        }
    }

    /*****
     * 在Json数据的思路
     * 1 先数据库查询文件名称，看是否有记录
     * 1.2 如果没有记录，就下载该文件
     * @param json
     */
	private void ProcessImageJson(String json) {
		// JsonUtils turns the device reply into one bean per remote image; a null result ends the
		// refresh at once.
		List<NewFirmwareImagejson> imageList = JsonUtils
				.parseNewFirmwareImageJson(json);
        if(imageList == null){
            xrefreshview.stopRefresh();
        }else{
            List<NewFirmwareImagejson> filtedImageList = new ArrayList<NewFirmwareImagejson>();
            int i = 0;
            // Remote files whose name amdh.ImageExistOnRecord already knows are dropped, so only
            // new names reach the download thread.
            for (i = 0; i < imageList.size(); i++) {
                NewFirmwareImagejson bean = imageList.get(i);
                if (amdh.ImageExistOnRecord(bean.getFileName())) {
                    continue;
                } else {
                    filtedImageList.add(bean);
                }
            }
            // The download thread is started even when the filtered list is empty; it receives
            // amdh along with the list.
            thread_only_image get_thread = new thread_only_image(filtedImageList, amdh);
            get_thread.start();
        }
	}


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending handler messages are dropped so that no refresh reaches views after destroy. The
        // EventBus registration from onCreate is undone here.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        // The key and the observable must be the ones passed to RxBus.get().register in onCreate.
        RxBus.get().unregister("TabMedia", RxBusObersable);
    }
    /**
     * Page changes drive the title colors, the underline position and the empty-state content.
     */
    class MPageSelectedListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int i, float positionOffset, int arg2) {
            // Called on every scroll frame, so the empty-state tip is shown or hidden as soon as
            // the pager moves.
            BlankCheck();
			switch (i) {
            case 0://照片
                tv_image.setTextColor(getResources().getColor(R.color.youji_yellow));
                tv_video.setTextColor(Color.BLACK);
                // The underline follows the finger by linear interpolation. Example: image_left
                // 150, video_left 690 and offset 0.5 give a margin of 150+540*0.5=420.
                setImageViewPositionMargin(((int)(image_left+(video_left-image_left)*positionOffset)));
                break;
            case 1://视频
                tv_image.setTextColor(Color.BLACK);
                tv_video.setTextColor(getResources().getColor(R.color.youji_yellow));
                setImageViewPositionMargin(((int)(video_left+(movie_left-video_left)*positionOffset)));
                break;
			}
		}
		@Override
		public void onPageSelected(int position) {
			Log.e(TAG, "onPageSelected : " + position);
			RefreshTitle();
			switch (position){
                case 0:
                    // The empty-state image and text are swapped for the newly selected page;
                    // their visibility is handled by BlankCheck.
                    Picasso.with(getActivity()).load(R.drawable.no_images).into(iv_no_media);
                    tv_no_media_tip.setText(getString(R.string.no_images_downloaded));
                    break;
                case 1:
                    Picasso.with(getActivity()).load(R.drawable.no_vedio).into(iv_no_media);
                    tv_no_media_tip.setText(getString(R.string.no_vedio_downloaded));
                    break;
                case 2:
                    break;
            }
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}
	/**
	 * 搜索手机磁盘上的图片文件
	 */
	private void SearchImageOnSD() {
		// Two directories are read: downloaded images and captured images. Each one is created if
		// missing, and the scan stops if creation fails.
		String filePath = Constant.z_constant.Image_New_sd_path;
        String capturePath = Constant.SDPath.IMAGE_CAPTURE_SD_FILE;
		File file = new File(filePath);
		// A failed mkdirs returns before temporayImageSumOnSD is set, so the recorded count keeps
		// its previous value.
		if (!file.exists()) {
			boolean CreatFileResult = file.mkdirs();
			Log.e(TAG, "file is not exist");
			if (!CreatFileResult) {
				return;
			}
		}
        File cfile = new File(capturePath);
        if (!cfile.exists()) {
            boolean CreatFileResult = cfile.mkdirs();
            Log.e(TAG, "file is not exist");
            if (!CreatFileResult) {
                return;
            }
        }
        // The match is case-sensitive, so only names ending in upper-case ".JPG" are taken.
        File[] files = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".JPG");
            }
        });
		File[] cfiles = cfile.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".JPG");
			}
		});
        // The total of both directories is recorded for onResume and onHiddenChanged; listFiles
        // returns null on an I/O error, and that counts as 0.
        temporayImageSumOnSD = (files == null?0:files.length)+(cfiles == null?0:cfiles.length);
        if (files != null && files.length > 0) {
			for (File image : files) {
                // SomeUtils.fileScan runs for every file, whether it is already recorded or not.
                SomeUtils.fileScan(getContext(), image.getAbsolutePath());
                // Only paths that amdh does not already hold are inserted, so running the scan
                // again adds no duplicates.
                if (amdh.ImageExistOnDatabase(image.getAbsolutePath())) {

                } else {
                    amdh.insertOneImage(image.getAbsolutePath(), StringUtil.getDateFromImagePath(image.getName()));
                }
            }
		}
		if (cfiles != null && cfiles.length > 0) {
			for (File image : cfiles) {
                SomeUtils.fileScan(getContext(), image.getAbsolutePath());
				if (amdh.ImageExistOnDatabase(image.getAbsolutePath())) {

                } else {
                    // Captured images take their date from a different StringUtil parser than
                    // downloaded images, since the two directories name their files differently.
                    amdh.insertOneImage(image.getAbsolutePath(), StringUtil.getDateFromImagePathCapture(image.getName()));
				}

			}
		}
	}

	/******** 搜索精彩视频 ************/
	private void SearchGestureVideoOnSD() {
		// Unlike the other video scans, this one creates the highlight directory when it is
		// missing and stops if that fails.
		String thumbNailPath = Constant.SDPath.PATH_VIDEO_THUMBNAILS;
		String mp4FilePath = Constant.z_constant.Mp4_New_Gesture_path;
		File GestureFile = new File(mp4FilePath);
		if (!GestureFile.exists()) {
			boolean result = GestureFile.mkdirs();
			Log.e(TAG, "file is not exist");
			if (!result) {
				return;
			}
		}
		// Only names ending in upper-case ".MP4" are taken.
		File[] gestureFiles = GestureFile.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".MP4");
			}
		});
		if (gestureFiles != null) {
			for (File gestureVideo : gestureFiles) {
				//查询精彩文件数据库表
				if (amdh.GestureVideosExistOnDatabase(gestureVideo.getAbsolutePath())) {

				} else {
					// Each new file is stored with its path, a thumbnail path built from the
					// thumbnails directory plus the name taken from the mp4 path, and a date
					// parsed from the file name.
					amdh.insertOneGesture(gestureVideo.getAbsolutePath(), thumbNailPath
							+ StringUtil.getFileNameFromMp4FilePath(gestureVideo
							.getAbsolutePath()), StringUtil
							.getDateFromMp4Path(gestureVideo.getName()));
				}

			}
		}
	}
	/*查找异常视频*/
	private void SearchWarningVideo() {
		String thumbNailPath = Constant.SDPath.PATH_VIDEO_THUMBNAILS;
		File newWarrningFile = new File(Constant.z_constant.Mp4_New_Exception_path);
		// A missing exception directory is skipped without creating it.
		if (newWarrningFile.exists()) {
			File[] files = newWarrningFile.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".MP4");
				}
			});
			if (files != null) {
				for (File f : files) {
					//查询文件是否存在数据库中
					if (amdh.ExceptionVideosExistOnDatabase(f.getAbsolutePath(), "eTable")) {
					} else {
						amdh.insertOneException(
								f.getAbsolutePath(),
								thumbNailPath + StringUtil.getFileNameFromMp4FilePath(f.getAbsolutePath()),
								StringUtil.getDateFromMp4Path(f.getName())
						);
					}
				}
			}
		}
	}

    /**
     * No existence check is made here; File.listFiles returns null for a missing directory, and
     * the null check below covers that case.
     */
    private void SearchCommonVideo() {
        String thumbNailPath = Constant.SDPath.PATH_VIDEO_THUMBNAILS;
        File commonFile = new File(Constant.z_constant.Mp4_New_Loop_path);
        File[] files = commonFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".MP4");
            }
        });
        if (files != null) {
            for (File f : files) {
                // "cTable" chooses the record table in which amdh looks for the path; new files go
                // through insertOneCommon.
                if (amdh.ExceptionVideosExistOnDatabase(f.getAbsolutePath(), "cTable")) {
                } else {
	                Log.d("zwh","插入一条数据库:"+f.getAbsolutePath());
                    amdh.insertOneCommon(
                            f.getAbsolutePath(),
                            thumbNailPath + StringUtil.getFileNameFromMp4FilePath(f.getAbsolutePath()),
	                        StringUtil.getDateFromMp4Path(f.getName())
                    );
                }
            }
        }
    }
    /**
     * Merged videos are never recorded through amdh. They are built straight from the directory on
     * every UpdateVideo call and appended after the lists read back from amdh.
     */
    private List<MachineBitmap> SearchMergeVideo() {
        String thumbNailPath = Constant.SDPath.PATH_VIDEO_THUMBNAILS;
        List<MachineBitmap> gestureVideoList = new ArrayList<MachineBitmap>();
        File commonFile = new File(Constant.z_constant.Mp4_Cut_path);
        File[] files = commonFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".MP4");
            }
        });
        if (files != null) {
            for (File f : files) {
                MachineBitmap b = new MachineBitmap();
                // Video type 5 marks these entries for the adapter; their date goes into
                // dataSepaterDate through the merged-file name parser.
                b.setVideoType(5);
                b.setFilePath(f.getAbsolutePath());
                b.setRelatedPath(thumbNailPath + StringUtil.getFileNameFromMp4FilePath(f.getAbsolutePath()));
                b.setFileName(StringUtil.getFileNameFromMp4FilePath(f.getAbsolutePath()));
                b.setIfMp4(true);
                b.setDataSepaterDate(StringUtil.getDateFromMp4PathMerga(f.getName()));
                gestureVideoList.add(b);

            }
        }
        // Returns an empty list, never null, when the directory is missing or holds no ".MP4"
        // files.
        return gestureVideoList;
    }
    /**
     * Same pattern as SearchCommonVideo, with the "mTable" key and insertOneMonitor.
     */
    private void SearchMonitorVideo() {
        String thumbNailPath = Constant.SDPath.PATH_VIDEO_THUMBNAILS;
        File commonFile = new File(Constant.z_constant.Mp4_New_Monitor_path);
        File[] files = commonFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".MP4");
            }
        });
        if (files != null) {
            for (File f : files) {
                if (amdh.ExceptionVideosExistOnDatabase(f.getAbsolutePath(), "mTable")) {
                } else {
                    amdh.insertOneMonitor(
                            f.getAbsolutePath(),
                            thumbNailPath + StringUtil.getFileNameFromMp4FilePath(f.getAbsolutePath()),
	                        StringUtil.getDateFromMp4Path(f.getName())
                    );
                }
            }
        }
    }
    private void SearchSecondaryCameraVideo() {
        String thumbNailPath = Constant.SDPath.PATH_VIDEO_THUMBNAILS;
        File commonFile = new File(Constant.z_constant.Mp4_New_SecondaryCarmera_path);
        File[] files = commonFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".MP4");
            }
        });
        if (files != null) {
            for (File f : files) {
                // Front camera files are checked under "smTable" and added with
                // insertOneSecondaryCamera.
                if (amdh.ExceptionVideosExistOnDatabase(f.getAbsolutePath(), "smTable")) {
                } else {
                    amdh.insertOneSecondaryCamera(
                            f.getAbsolutePath(),
                            thumbNailPath + StringUtil.getFileNameFromMp4FilePath(f.getAbsolutePath()),
	                        StringUtil.getDateFromMp4Path(f.getName())
                    );
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // isHidden is kept so that onResume can skip its checks while the fragment is hidden.
        super.onHiddenChanged(hidden);
        Log.e(TAG,"onHiddenChanged : "+hidden);
        isHidden = hidden;
        /*
        * 标识fragment变为显示了, 执行mediafragment的刷新检查
        */
        if(!isHidden){
            // The counts saved by the last scans are passed to FileUtils; when it reports a
            // change, a full rescan of that media type is posted.
            if (FileUtils.checkChangeImg(temporayImageSumOnSD)) {
                Log.e(TAG, "onresume, User delete photo");
                if(handler!=null){
                    handler.sendEmptyMessage(SEARCH_ALL_LOCAL_MEDIA);
                }
            }
            //视频刷新就没有那么烦的判断了---能刷一次是一次
            if (FileUtils.checkChangeVideo(temporayVideoSumOnSD)) {
                handler.sendEmptyMessage(SEARCH_ALL_LOCAL_VIDEO);
            }
        }
    }


    @Override
	public void onResume() {
		super.onResume();
        Log.e(TAG, "onResume");
        // While hidden, nothing is checked; the check runs in onHiddenChanged once the fragment is
        // shown again.
        if (isHidden) {
            Log.e(TAG, "fragment is hidden, 不触发onresume的方法");
        }else {
            if (FileUtils.checkChangeImg(temporayImageSumOnSD)) {
                Log.d("zwh", "onresume手动删除图片");
                Log.e(TAG, "onresume, User delete photo");
                handler.sendEmptyMessage(SEARCH_ALL_LOCAL_MEDIA);
            }
            //视频刷新就没有那么烦的判断了---能刷一次是一次
            if (FileUtils.checkChangeVideo(temporayVideoSumOnSD)) {
                handler.sendEmptyMessage(SEARCH_ALL_LOCAL_VIDEO);
            }
        }
	}




	/**
	 * lp is changed in place and set again, which makes the cursor lay itself out at the new
	 * margin.
	 */
	private void setImageViewPositionMargin(int left) {
		lp.setMargins(left, 0, 0, 0);
		cursor.setLayoutParams(lp);
	}

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e(TAG,"onAttach");
        // A host activity that does not implement BackHandlerInterface fails here with a
        // ClassCastException carrying a clear message, rather than later in onStart.
        try {
            backHandlerInterface = (BackHandlerInterface) getActivity();
        } catch (Exception e) {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start tells the host that this fragment is the selected one; this depends on
        // onAttach having stored the host.
        backHandlerInterface.setSelectedFragment(this);

    }
}
