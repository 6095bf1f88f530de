/*
 * Drives an album tab that shows local photos, two groups of local videos and a list of videos
 * held on a connected recorder, switching among them by IMAGE_VEDIO_MODE (10 photos, 11 local
 * videos, 12 alarm videos, 13 online videos). A local rescan walks the storage folders, inserts
 * each file the database lacks through amdh, reads the three lists back, sorts them and posts a
 * message that rebinds the grid for the current mode. Background threads, the shared single-thread
 * pool and EventBus events report back by posting numbered messages to one handler, which rebinds
 * the grids on the main thread. Recorder syncing starts from a JSON listing, keeps pending files
 * in LitePal tables, and reports progress through NoteAlbum events that update the pull-refresh
 * bar.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.AllDownBean;
import com.lanbetro.tv.Carcam.common.bean.NoteAlbum;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.bean.filter.ExceptionImageFilter;
import com.lanbetro.tv.Carcam.common.bean.filter.GestureImageFilter;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.AlbumUtils;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.callback.IDownloadImageAndVedio;
import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.net.task.thread_new_firmware_image_mp4_download;
import com.lanbetro.tv.Carcam.framework.net.task.thread_sync_machine_picture_enchancer;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewFirmwareImagejson;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewFirmwareMp4json;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.ui.album.activity_album_gallery;
import com.lanbetro.tv.Carcam.ui.tab.tab3ex.TabAlbumBase;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoActivity;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoLocalActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.videolan.libvlc.VLCApplication;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Inherits the views, adapters, lists, selection sets and mode flags used throughout from
 * TabAlbumBase; the callback interfaces deliver the recorder listings to the methods near the end.
 */
public class TabAlbum extends TabAlbumBase implements IDownloadImageAndVedio, INetCallBack ,View.OnClickListener {

    /**
     * Created without a Looper, so it runs on the looper of the thread that builds the fragment;
     * every case touches views and relies on that being the main thread. The numbers are this
     * class's own protocol: 1, 2 and 7 bind photos, local videos and alarm videos; 8 switches to
     * online videos; 999 starts a local rescan; 89 to 92 re-sort and rebind; 1000 and 1003 show
     * and hide the deleting dialog; 1006 applies a fetched online list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by a finished rescan in photo mode, or in any mode value other than 11, 12
                // and 13. It clears bCurrentOnlineVideo so that a later message 8 counts as a
                // fresh entry into online mode and may fetch the list.
                case 1:
                    Log.e("TabAlbumBase", "刷新本地图片" + imageList.size());
                    tv_indicator.setText(stringLocalImage);
                    IMAGE_VEDIO_MODE = 10;
                    bCurrentOnlineVideo = false;
                    pb_loading_iamge.setVisibility(View.GONE);
                    tv_change_mode.setText(stringChoose);

                    check_if_images_null();

                    gridViewLocalImageAdapter.setImageList(imageList);
                    gridViewLocalImageAdapter.notifyDataSetChanged();

                    try{
                        // The local listener is reinstalled because message 8 swaps in
                        // OnlineVideoOnitemListener; without this, taps on photos would go to the
                        // online handler.
                        gv_media_container.setOnItemClickListener(new GirdViewOnitemListener());
                    }catch (Exception e){
                        Log.e("TabAlbumBase", e.toString());
                    }
                    // Leaving online mode posts VideoDownloadStop; messages 2 and 7 do the same,
                    // while message 8 posts VideoDownloadStart.
                    EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));

                    if (tv_change_mode.getVisibility() != View.VISIBLE) {
                        tv_change_mode.setVisibility(View.VISIBLE);
                    }

                    tv_already_choose.setText(stringAlreadyChooes);
                    btn_del.setText(deleteString);
                    break;
                // Binds the local video list, then queues cover extraction on the shared pool;
                // that task reads LocalVedioList when it starts, not when it is queued.
                case 2:
                    IMAGE_VEDIO_MODE = 11;
                    bCurrentOnlineVideo = false;
                    tv_indicator.setText(stringLocalVedio);

                    check_if_gesture_vedio_null();
                    gridViewGestureVedioAdapter.setGestureVedioList(LocalVedioList);
                    gv_media_container.setOnItemClickListener(new GirdViewOnitemListener());
                    gv_media_container.setAdapter(gridViewGestureVedioAdapter);
                    pb_loading_iamge.setVisibility(View.GONE);
                    tv_change_mode.setText(stringChoose);
                    EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));

                    if (tv_change_mode.getVisibility() != View.VISIBLE) {
                        tv_change_mode.setVisibility(View.VISIBLE);
                    }

                    tv_already_choose.setText(stringAlreadyChooes);
                    btn_del.setText(getResources().getString(R.string.delete));

                    getThreadFromPoolExtractThumb();
                    break;
                // Sent when a sync listing fails or names no files; it only ends the
                // pull-to-refresh.
                case 3:
                    stopsRefresh();
                    break;
                case 7:
                    IMAGE_VEDIO_MODE = 12;
                    bCurrentOnlineVideo = false;
                    tv_indicator.setText(stringExceptionVedio);
                    check_if_alerm_vedio_null();
                    gridViewAlermVedioAdapter.setAlermVedioList(AlermVedioList);
                    gv_media_container.setAdapter(gridViewAlermVedioAdapter);
                    gv_media_container.setOnItemClickListener(new GirdViewOnitemListener());
                    pb_loading_iamge.setVisibility(View.GONE);
                    tv_change_mode.setText(stringChoose);
                    EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));

                    if (tv_change_mode.getVisibility() != View.VISIBLE) {
                        tv_change_mode.setVisibility(View.VISIBLE);
                    }

                    tv_already_choose.setText(stringAlreadyChooes);
                    btn_del.setText(getResources().getString(R.string.delete));



                    break;
                // Only the first entry into online mode (bCurrentOnlineVideo false before this
                // message) can trigger a fetch, and only when the shared list is empty and the
                // recorder connected; the list arrives later as ParseVideoList and message 1006.
                // Example: list empty, connected, flag false gives a spinner and GetVideoList;
                // flag already true gives no fetch and a hidden spinner. When not connected only
                // the mode and indicator change and the grid keeps its previous adapter.
                case 8:
                    IMAGE_VEDIO_MODE = 13;

                    check_if_online_vedio_null();

                    tv_indicator.setText(stringOnlineVedio);

                    if (Constant.CarRecordContant.bConnected) {
                        boolean bflag = bCurrentOnlineVideo;
                        boolean showProgress = false;
                        bCurrentOnlineVideo = true;
                        EventBus.getDefault().post(new BusEvent("VideoDownloadStart"));
                        if (!bflag) {
                            if (Constant.CarRecordContant.mVideoInfo == null) {
                                Constant.CarRecordContant.mVideoInfo = new ArrayList<VideoInfo>();
                                Constant.CarRecordContant.mVideoInfo.clear();
                            }
                            if (Constant.CarRecordContant.mVideoInfo.size() <= 0 && Constant.CarRecordContant.bConnected) {
                                pb_loading_iamge.setVisibility(View.VISIBLE);
                                showProgress = true;
                                MeHomeService.GetVideoList();
                            }
                        }
                        gv_media_container.setAdapter(gridViewOnlineVedioAdapter);
                        xRefreshView.stopRefresh();
                        xRefreshView.ZSetHideHintBar(false);
                        xRefreshView.ZSetHintTextViewVisibility(true);
                        gv_media_container.setOnItemClickListener(new OnlineVideoOnitemListener());

                        if (!showProgress) {
                            pb_loading_iamge.setVisibility(View.GONE);
                        }

                        // In online mode the two bottom buttons become pause and download; the
                        // tv_already_choose listener and doit_delete route both to ChangeOperate.
                        tv_already_choose.setText(getResources().getString(R.string.strPause));
                        btn_del.setText(getResources().getString(R.string.strDown));
                    }

                    break;

                // In online mode nothing is rescanned and only the spinner is hidden. Otherwise
                // ifSearching guards the scan, so a second 999 while one runs is dropped;
                // TestSearchAllLocalImage itself does nothing unless this flag is already set.
                case 999:
                    if (IMAGE_VEDIO_MODE == 13) {
                        pb_loading_iamge.setVisibility(View.GONE);
                    } else {
                        if (!ifSearching) {
                            ifSearching = true;
                            pb_loading_iamge.setVisibility(View.VISIBLE);
                            // The media scanner broadcasts and scanFileToGallery calls make the
                            // system gallery see the three download folders; the lists shown here
                            // come from the database, not from these calls.
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://" + Constant.z_constant.Image_New_sd_path)));

                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://" + Constant.z_constant.Mp4_New_Gesture_path)));

                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://" + Constant.z_constant.Mp4_New_Exception_path)));

                            SomeUtils.scanFileToGallery(Constant.z_constant.Image_New_sd_path, getActivity());
                            SomeUtils.scanFileToGallery(Constant.z_constant.Mp4_New_Gesture_path, getActivity());
                            SomeUtils.scanFileToGallery(Constant.z_constant.Mp4_New_Exception_path, getActivity());

                            // The rebuild runs on the RxJava io scheduler with no observeOn, so
                            // onCompleted and onError run on that worker too; they only set a flag
                            // and post to EventBus, whose onEventMainThread subscribers receive
                            // events on the main thread. onError clears ifSearching so that a
                            // failed scan does not block every later 999.
                            Observable.create(new Observable.OnSubscribe<String>() {
                                @Override
                                public void call(Subscriber<? super String> subscriber) {
                                    try {
                                        TestSearchAllLocalImage();
                                        subscriber.onCompleted();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        subscriber.onError(e);
                                    }
                                }
                            }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
                                @Override
                                public void onCompleted() {
                                    Log.e("TabAlbumBase", "TestSearchAllLocalImage 结束");
                                    ifSearching = false;
                                    EventBus.getDefault().post(new BusEvent("SearchLocalComplete"));
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    Log.e("TabAlbumBase", "TestSearchAllLocalImage 出现错误 : " + throwable.toString());
                                    ifSearching = false;
                                    EventBus.getDefault().post(new BusEvent("SearchLocalComplete"));
                                }

                                @Override
                                public void onNext(String s) {

                                }
                            });
                        }
                    }

                    break;

                // Sent after an AllDownBean replaced the three lists; the sort runs on a fresh
                // thread and TestSearchAllLocalImageEx answers with 90, 91 or 92 for the current
                // mode.
                case 89:
                    new Thread() {
                        @Override
                        public void run() {
                            TestSearchAllLocalImageEx();
                            super.run();
                        }
                    }.start();
                    break;

                // Messages 90, 91 and 92 rebind the just-sorted list of one mode, and unlike
                // message 1 they also set the grid's adapter.
                case 90:
                    check_if_images_null();

                    gridViewLocalImageAdapter.setImageList(imageList);
                    gridViewLocalImageAdapter.notifyDataSetChanged();
                    gv_media_container.setAdapter(gridViewLocalImageAdapter);
                    break;

                case 91:
                    check_if_gesture_vedio_null();

                    gridViewGestureVedioAdapter.setGestureVedioList(LocalVedioList);
                    gv_media_container.setAdapter(gridViewGestureVedioAdapter);
                    break;

                case 92:
                    check_if_alerm_vedio_null();

                    gridViewAlermVedioAdapter.setAlermVedioList(AlermVedioList);
                    gv_media_container.setAdapter(gridViewAlermVedioAdapter);
                    break;
                // Pauses every online item by index; PauseDown swallows any exception per item, so
                // one failing item does not stop the rest.
                case 93:
                    if (Constant.CarRecordContant.mVideoInfo != null)
                        for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
                            PauseDown(i);
                        }
                    break;

                // The deleting dialog is created lazily and never shown in online mode, where no
                // local files are deleted; the spinner is shown in every mode and a finished
                // rescan hides it again through 1003.
                case 1000:
                    Log.e("TabAlbumBase", "DELETE_START");
                    try {
                        if (dialog == null) {
                            dialog = getDeletingDialog();
                        }
                        if (!dialog.isShowing()) {
                            if (IMAGE_VEDIO_MODE != 13) {
                                dialog.show();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("TabAlbumBase", e.toString());
                    }
                    pb_loading_iamge.setVisibility(View.VISIBLE);
                    break;
                case 1003:
                    Log.e("TabAlbumBase", "DELETE_COMPLETE");
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        Log.e("TabAlbumBase", e.toString());
                    }
                    pb_loading_iamge.setVisibility(View.GONE);
                    break;
                // Posted by background threads right after they reassign LocalVedioList, so the
                // adapter refresh runs on the main thread.
                case 1005:
                    gestureVideoNotidatachanged();
                    break;
                // Sent for both ParseVideoList and OnlineVedioFail. The adapter always receives
                // the current shared list, but the grid is rebound and online state re-set only if
                // the tab is still in online mode, so a late reply does not replace another mode's
                // grid.
                case 1006:
                    pb_loading_iamge.setVisibility(View.GONE);
                    xRefreshView.stopRefresh();

                    if (gridViewOnlineVedioAdapter != null) {

                        gridViewOnlineVedioAdapter.setmVideoInfo(Constant.CarRecordContant.mVideoInfo);

                        if (IMAGE_VEDIO_MODE == 13) {
                            gv_media_container.setAdapter(gridViewOnlineVedioAdapter);
                            gridViewOnlineVedioAdapter.notifyDataSetChanged();
                            xRefreshView.ZSetHideHintBar(false);
                            xRefreshView.ZSetHintTextViewVisibility(true);
                            IMAGE_VEDIO_MODE = 13;
                            MODE_ONLINE_VIDEO = true;
                            bCurrentOnlineVideo = true;
                            tv_indicator.setText(stringOnlineVedio);

                            check_if_online_vedio_null();
                        }
                    }
                    break;

                default:
                    break;
            }

        }
    };

    private void gestureVideoNotidatachanged() {
        gridViewGestureVedioAdapter.notifyDataSetChanged();
    }

    /**
     * A video needs a cover when it is not a separator and its related path is null, names no
     * existing file, or names an empty file. Example: a separator, one entry with a valid related
     * file and one with a null related path give one queued entry. Extraction is then tried only
     * for entries whose own MP4 is longer than zero bytes, each in its own try so one bad file
     * does not stop the rest.
     */
    private void getThreadFromPoolExtractThumb() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try{
                    Log.e("TabAlbumBase", "线程池执行缩略图提取开始！");
                    List<MachineBitmap> list = new ArrayList<>();
                    // LocalVedioList is read on the pool thread while other threads may reassign
                    // or sort it; a ConcurrentModificationException anywhere in the pass is caught
                    // at the end and stops the pass without logging.
                    for (MachineBitmap bean : LocalVedioList) {
                        if (bean.getRelatedPath() == null && !bean.isIfDataSepater()) {
                            list.add(bean);
                        }
                        if (bean.getRelatedPath() != null && !bean.isIfDataSepater()) {
                            if (!SomeUtils.ifFileExist(bean.getRelatedPath())) {
                                list.add(bean);
                            } else {
                                try {
                                    if (FileUtils.getFileSize(new File(bean.getRelatedPath())) == 0) {
                                        list.add(bean);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    if (list.size() == 0) {
                        Log.e("TabAlbumBase", "所有本地视频都有封面");
                    } else {
                        Log.e("TabAlbumBase", "开始提取封面 ：" + list.size());
                        for(MachineBitmap bean : list){
                            try{
                                if(new File(bean.getFilePath()).length() > 0){
								    AlbumUtils.extractThumbnailFromMp4(getActivity(), bean.getFilePath(), StringUtil.getFileNameFromMp4FilePath(bean.getFilePath()));
                                }
                            }catch(Exception e){
                                Log.e("TabAlbumBase", e.toString());
                            }
                        }

                        Log.e("TabAlbumBase", "封面提取结束");

                    }
                }catch(ConcurrentModificationException e){

                }
            }
        };

        // A shut-down pool drops the task. singlePool is assigned in initData, so this must not
        // run before initData.
        if (!singlePool.isShutdown()) {
            Log.e("TabAlbumBase","扔到线程池去提取缩略图");
            singlePool.execute(task);
        }
    }


    /**
     * EventBus calls this on the main thread for every BusEvent. StopSyncing and StartSyncing are
     * tested in their own if statements, so they run independently of the else-if chain that
     * follows on the same text.
     */
    public void onEventMainThread(BusEvent event) {

        if (event.getText().equalsIgnoreCase("StopSyncing")) {
            Log.e("TabAlbumBase", "暂停下载！！！");
            stopsRefresh();
        }

        if (event.getText().equalsIgnoreCase("StartSyncing")) {
            Log.e("TabAlbumBase", "接受到继续下载信息");

            // The toast only warns; the download thread below is started whether or not the
            // recorder is connected.
            if (!Constant.CarRecordContant.bConnected) {
                //记录仪未连接时提示
                ToastUtil.getShortToast(getActivity(), R.string.please_connect_machine);
            }

            List<NewFirmwareImagejson> list = DataSupport.findAll(NewFirmwareImagejson.class);
            List<NewFirmwareMp4json> list2 = DataSupport.findAll(NewFirmwareMp4json.class);

            // Resumes from the total, index and sync type saved in preferences (each 0 when
            // absent) and from the rows still pending in the two LitePal tables, so a stopped sync
            // continues with the files not yet fetched.
            new thread_new_firmware_image_mp4_download(preferencesUtil.getInt("KEY_SYNCING_SUM", 0), preferencesUtil.getInt("KEY_SYNCING_INDEX", 0), getActivity(), list, list2, amdh, preferencesUtil.getInt("KEY_SYNCING_TYPE", 0)).start();
        }

        // Each synced file triggers a full local rescan through 999; requests arriving while a
        // scan runs are dropped there.
        if (event.getText().equalsIgnoreCase("msgok")) {
            Log.d("zwh","同步到一张图片，发送刷新");
            handler.sendEmptyMessage(999);
        } else if (event.getText().equalsIgnoreCase("delete_carcam_alarm_img_reply")) {
            Log.e("TabAlbumBase", "删除图片：" + event.getCommandreply());
        } else if (event.getText().equalsIgnoreCase("delete_carcam_alarm_video_reply")) {
            Log.e("TabAlbumBase", "删除视频：" + event.getCommandreply());
        }

        else if (event.getText().equalsIgnoreCase("ParseVideoList")) {
            handler.sendEmptyMessage(1006);
        } else if (event.getText().equalsIgnoreCase("OnlineVedioFail")) {
            handler.sendEmptyMessage(1006);
        } else if (event.getText().startsWith("persent:")) {
            String temp[] = event.getText().split(":");
            int nPencent = Integer.valueOf(temp[1]);
            int nItemIndex = Integer.valueOf(temp[2]);
            if (nItemIndex < Constant.CarRecordContant.mVideoInfo.size()) {
                if (nPencent >= Constant.CarRecordContant.mVideoInfo.get(nItemIndex).nPercent)
                    Constant.CarRecordContant.mVideoInfo.get(nItemIndex).nPercent = nPencent;
                // At 100 the item is marked finished, unchecked and not running, then a background
                // check posts AllDownComplete if no other item is still running.
                if (nPencent == 100) {
                    Constant.CarRecordContant.mVideoInfo.get(nItemIndex).setstate("finish");
                    Constant.CarRecordContant.mVideoInfo.get(nItemIndex).setCheckBox(false);
                    Constant.CarRecordContant.mVideoInfo.get(nItemIndex).isRunning = false;
                    CaculateDownComplete();//all down completed

                    // scanMehomeRootMp4 reads the local video folder, so it is rescanned on the
                    // dedicated single-thread executor, the local video list is reloaded and
                    // sorted off the main thread, and 1005 refreshes the grid. Being
                    // single-threaded, back-to-back completions are handled one at a time.
                    singlePoolProcessMehomeRootMp4.execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("TabAlbumBase", "接受到 小李本地下载视频完成的信息");
                            scanMehomeRootMp4();

                            List<MachineBitmap> list = amdh.extractGestureDataFromDatabase();
                            Log.e("TabAlbumBase", "本地视频排序 ： " + list.size());
                            SomeUtils.sequenceMediaList(list);

                            LocalVedioList = list;

                            handler.sendEmptyMessage(1005);
                        }
                    });
                }
            }

            // The online grid is refreshed on every progress event, not only at 100.
            if (gridViewOnlineVedioAdapter != null) {
                gridViewOnlineVedioAdapter.notifyDataSetChanged();
            }
        } else if (event.getText().equalsIgnoreCase("ENOSPC")) {
            Toast.makeText(getActivity(), R.string.no_space_on_device, Toast.LENGTH_LONG).show();
        } else if (event.getText().equalsIgnoreCase("wifistatechange")) {
            if (gridViewOnlineVedioAdapter != null) {
                gridViewOnlineVedioAdapter.notifyDataSetChanged();
            }
            if(Constant.CarRecordContant.bConnected){
                Log.d("zwh","记录仪还连接着");
            }else{
                Log.d("zwh","记录仪断开了");
                EventBus.getDefault().post(new BusEvent("StopSyncing"));
                stopsRefresh();//暂停刷新更新进度操作
            }
        } else if (event.getText().equalsIgnoreCase("SearchLocalComplete")) {
            // bWaitSearch is set by onResume or onHiddenChanged when
            // IjkVideoActivity.bChangeToAlbum was set during a running scan; the deferred switch
            // to online mode is done here once that scan ends. With the flag clear, the event is
            // ignored.
            if (bWaitSearch) {
                bWaitSearch = false;
                Log.e("TabAlbumBase", "测试其他tab刷新完之后会通知刷新在线视频SearchLocalComplete");
                SELECT_MODE = 21;
                share_delete.setVisibility(View.GONE);
                tv_already_choose.setText(stringAlreadyChooes);
                handler.sendEmptyMessage(8);//立刻返回先前的tab进行更新

                popupWindow.dismiss();

            }
        } else if(event.getText().equalsIgnoreCase("isNotRunning")) {
            MeHomeService.CancelNoti(getActivity());
            if (gridViewOnlineVedioAdapter != null) {
                gridViewOnlineVedioAdapter.notifyDataSetChanged();
            }
        }else if (event.getText().equalsIgnoreCase("PauseDownAll")) {
            MeHomeService.CancelNoti(getActivity());
            if (gridViewOnlineVedioAdapter != null) {
                gridViewOnlineVedioAdapter.notifyDataSetChanged();
            }
        } else if (event.getText().equalsIgnoreCase("carcam_delete_file_notify")) {
            // Only acts in online mode, refetching the list when the shared list has become empty
            // and the recorder is connected.
            if (bCurrentOnlineVideo) {
                if(Constant.CarRecordContant.mVideoInfo==null)
                    Constant.CarRecordContant.mVideoInfo = new ArrayList<VideoInfo>();
                if (gridViewOnlineVedioAdapter != null) {
                    gridViewOnlineVedioAdapter.notifyDataSetChanged();
                }
                if (Constant.CarRecordContant.mVideoInfo.size() <= 0 && Constant.CarRecordContant.bConnected) {
                    MeHomeService.GetVideoList();
                }
                check_if_online_vedio_null();
            }
        }
    }

    /**
     * Returns true as soon as one item has isRunning set; an empty list gives false, and an absent
     * list is created first so later callers find one.
     */
    public boolean Downning() {
        boolean bHaveDown = false;
        if (Constant.CarRecordContant.mVideoInfo == null) {
            Constant.CarRecordContant.mVideoInfo = new ArrayList<VideoInfo>();
            Constant.CarRecordContant.mVideoInfo.clear();
        }
        for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
            if (Constant.CarRecordContant.mVideoInfo.get(i).isRunning) {
                bHaveDown = true;
                break;
            }
        }
        return bHaveDown;
    }

    /**
     * Runs the check on a new thread; AllDownComplete is posted only when no item is running, and
     * any exception from reading the list is logged instead.
     */
    private void CaculateDownComplete() {
        new Thread() {
            @Override
            public void run() {
                try {
                    boolean bDown = Downning();
                    if (!bDown) {
                        EventBus.getDefault().post(new BusEvent("AllDownComplete"));
                    }
                } catch (Exception e) {
                    Log.e("TabAlbumBase", e.toString());
                }
            }
        }.start();
    }

    /**
     * Replaces all three lists with those carried by the event, then 89 sorts and rebinds only the
     * list of the current mode. The size log is wrapped because a null list would throw there.
     */
    public void onEventMainThread(AllDownBean event) {
        imageList = event.getImageList();
        LocalVedioList = event.getGestureVedioList();
        AlermVedioList = event.getAlermVedioList();
        handler.sendEmptyMessage(89);

        try{
            Log.e("TabAlbumBase", "收到了一个下载AllDownBean: image : " + imageList.size() + " localVedio : " + LocalVedioList.size());
        }catch (Exception e){
            Log.e("TabAlbumBase", e.toString());
        }
    }

    /**
     * Progress is index / sum as a truncated percentage: index 3 of 12 gives 25. The float
     * division throws nothing on a sum of 0: 0 / 0 becomes 0 after the cast, and a positive index
     * becomes Integer.MAX_VALUE.
     */
    public void onEventMainThread(NoteAlbum event) {
        if (event.getTag().equalsIgnoreCase("update_one_time")) {
            int index = event.getIndex();
            int sum = event.getSum();
            int percent = (int) ((((float) index) / ((float) sum)) * 100);
            xRefreshView.ZUpdateProgress(percent);
        }

        if (event.getTag().equalsIgnoreCase("refresh_Downloading")) {
            Log.e("TabAlbumBase", "下载图片 :" + event.getDownloadFileName());
            int index = event.getIndex();
            int sum = event.getSum();
            // While photos stream in, fobidenDownloadMachineImages is held true and the hint shows
            // "index/sum". Each event names a file and the recorder is asked to delete it through
            // the TCP service; the second argument is 0 here and 1 in the MP4 branch below.
            preferencesUtil.setBoolean("fobidenDownloadMachineImages", true);
            int percent = (int) ((((float) index) / ((float) sum)) * 100);
            String ind = event.getIndex() + "/" + event.getSum();
            xRefreshView.zUpdateHint(downloading_image + " : " + ind);
            boolean shit = sss.getmTCPCommService().DeleteCarcamMediaFile(event.getDownloadFileName(), 0);
            Log.e("TabAlbumBase", shit + "通知记录仪-删除");
        } else if (event.getTag().equalsIgnoreCase("downloading_mp4")) {
            Log.e("TabAlbumBase", "下载mp4 :" + event.getSum() + " : " + event.getIndex());
            int index = event.getIndex();
            int sum = event.getSum();
            preferencesUtil.setBoolean("fobidenDownloadMachineImages", true);
            int percent = (int) ((((float) index) / ((float) sum)) * 100);
            String ind = event.getIndex() + "/" + event.getSum();
            xRefreshView.zUpdateHint(downloading_video + " : " + ind);
            boolean shit = sss.getmTCPCommService().DeleteCarcamMediaFile(event.getDownloadFileName(), 1);
        } else if (event.getTag().equalsIgnoreCase("complete")) {
            Log.e("TabAlbumBase", "下载多媒体结束");
            SomeUtils.scanFileToGallery(Constant.z_constant.Image_New_sd_path,getActivity());
            SomeUtils.scanFileToGallery(Constant.z_constant.Mp4_New_Gesture_path,getActivity());
            SomeUtils.scanFileToGallery(Constant.z_constant.Mp4_New_Exception_path,getActivity());

            xRefreshView.ZSetHintTextViewVisibility(true);

            stopsRefresh();
            preferencesUtil.setBoolean("fobidenDownloadMachineImages", false);
            handler.sendEmptyMessage(999);
        } else if (event.getTag().equalsIgnoreCase("fobiden")) {
            Log.e("TabAlbumBase", "fobiden : " + event.isFobiden());
            preferencesUtil.setBoolean("fobidenDownloadMachineImages", event.isFobiden());
        } else if(event.getTag().equalsIgnoreCase("extractThumbnailFromMp4")){
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    List<MachineBitmap> list = amdh.extractGestureDataFromDatabase();
                    Log.e("TabAlbumBase", "提取缩略图后，本地视频排序："+list.size());
                    SomeUtils.sequenceMediaList(list);
                    LocalVedioList = list;
                    handler.sendEmptyMessage(1005);
                }
            }.start();
        }
    }

    /**
     * Order matters: the base class sets up views first, then listeners and pools are set, and
     * only then does 999 start the first scan, whose later message 2 needs singlePool. singlePool
     * comes from the application object and is shared; singlePoolProcessMehomeRootMp4 is created
     * here.
     */
    @Override
    protected void initData() {
        super.initData();
        Log.e("TabAlbumBase", "initData");
        dialog = getDeletingDialog();
        isHidden = false;
        MODE_ONLINE_VIDEO = false;
        gv_media_container.setOnItemClickListener(new GirdViewOnitemListener());
        // The select label doubles as the pause button: with selection active (SELECT_MODE 20) in
        // online mode it pauses the checked items; in any other case the tap does nothing here.
        tv_already_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SELECT_MODE == 20){
                    if(IMAGE_VEDIO_MODE == 13){
                        ChangeOperate(false);
                    }
                }
            }
        });

        VLCApplication app  = (VLCApplication)getActivity().getApplicationContext();

        singlePool = app.getzSingleThreadPool();//线程池
        singlePoolProcessMehomeRootMp4 = Executors.newSingleThreadExecutor();

        handler.sendEmptyMessage(999);
    }

    /**
     * Picks the pending table from the saved sync type: 10 checks photos, 11 and 12 check videos,
     * any other type finds nothing. If rows remain, the hint bar and hint text are hidden, as
     * NewFirmwareJsonDownloadSuccess does before resuming.
     */
    private void ResumeDownloading() {
        List<NewFirmwareImagejson> list = DataSupport.findAll(NewFirmwareImagejson.class);
        List<NewFirmwareMp4json> list2 = DataSupport.findAll(NewFirmwareMp4json.class);

        boolean HasFilesNotDownloaded = false;
        switch (preferencesUtil.getInt("KEY_SYNCING_TYPE", 0)) {
            case 10:
                if (list.size() > 0) {
                    HasFilesNotDownloaded = true;
                }
                break;
            case 11:
            case 12:
                if (list2.size() > 0) {
                    HasFilesNotDownloaded = true;
                }
                break;
        }

        if (HasFilesNotDownloaded) {
            xRefreshView.ZSetHideHintBar(true);
            xRefreshView.ZSetHintTextViewVisibility(false);
        }
    }

    /**
     * Repeats onResume's work when a fragment transaction shows the tab again; isHidden is stored
     * so onResume skips its work while the tab is hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("TabAlbumBase", "onHiddenChanged : " + hidden);

        isHidden = hidden;
        if (!isHidden) {
            Log.e("TabAlbumBase","进入onhidden的方法");
            // On return to online mode the download screen is announced only when visible, and the
            // list is fetched only if it is empty and the recorder connected.
            if(IMAGE_VEDIO_MODE == 13){
                bCurrentOnlineVideo = true;
                if(isVisible()){
                    EventBus.getDefault().post(new BusEvent("VideoDownloadStart"));
                }

                if (Constant.CarRecordContant.mVideoInfo == null) {
                    Constant.CarRecordContant.mVideoInfo = new ArrayList<VideoInfo>();
                    Constant.CarRecordContant.mVideoInfo.clear();
                }
                if (Constant.CarRecordContant.mVideoInfo.size() <= 0 && Constant.CarRecordContant.bConnected) {
                    pb_loading_iamge.setVisibility(View.VISIBLE);
                    MeHomeService.GetVideoList();
                }
                check_if_online_vedio_null();
            }

            // If IjkVideoActivity.bChangeToAlbum is set, it is consumed and the tab goes to online
            // mode through message 8 now, or, while a scan runs, later through bWaitSearch and
            // SearchLocalComplete.
            if (IjkVideoActivity.bChangeToAlbum) {
                IjkVideoActivity.bChangeToAlbum = false;

                if(ifSearching){
                    bWaitSearch = true;
                    if(popupWindow != null){
                        popupWindow.dismiss();
                    }
                }else{
                    SELECT_MODE = 21;

                    if(share_delete != null){
                        share_delete.setVisibility(View.GONE);
                    }
                    if(tv_already_choose != null){
                        tv_already_choose.setText(stringAlreadyChooes);
                    }

                    if(handler != null){
                        handler.sendEmptyMessage(8);//立刻返回先前的tab进行更新
                    }
                    if(popupWindow != null){
                        popupWindow.dismiss();
                    }
                    bWaitSearch = false;
                }
            } else {
                // Otherwise the JPG count from the last checkImgOnSD is passed to
                // FileUtils.checkChangeImg; when it reports a change, 1000 shows the deleting
                // dialog and 999 rescans, and the rescan's 1003 dismisses the dialog again.
                if (FileUtils.checkChangeImg(temporayImageSumOnSD)) {
                    Log.e("TabAlbumBase", "onresume, User delete photo");
                    if (handler != null) {
                        handler.sendEmptyMessage(1000);
                        handler.sendEmptyMessage(999);
                    }
                }
            }
        }
    }

    /**
     * Does nothing while hidden, since onHiddenChanged(false) repeats the same steps when the tab
     * is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("TabAlbumBase", "onResume");

        if (isHidden) {
            Log.e("TabAlbumBase","fragment is hidden, 不触发onresume的方法");
        } else {
            if(IMAGE_VEDIO_MODE == 13){
                bCurrentOnlineVideo = true;
                if(isVisible()){
                    EventBus.getDefault().post(new BusEvent("VideoDownloadStart"));
                }

                if (Constant.CarRecordContant.mVideoInfo == null) {
                    Constant.CarRecordContant.mVideoInfo = new ArrayList<VideoInfo>();
                    Constant.CarRecordContant.mVideoInfo.clear();
                }
                if (Constant.CarRecordContant.mVideoInfo.size() <= 0 && Constant.CarRecordContant.bConnected) {
                    Log.d("zwh","onresume--pb_loading_iamg VISIBLE");
                    pb_loading_iamge.setVisibility(View.VISIBLE);
                    MeHomeService.GetVideoList();
                }
                check_if_online_vedio_null();
            }

            if (IjkVideoActivity.bChangeToAlbum) {
                Log.d("zwh","onresume--bChangeToAlbum");
                IjkVideoActivity.bChangeToAlbum = false;

                if(ifSearching){
                    bWaitSearch = true;
                    popupWindow.dismiss();
                }else{
                    SELECT_MODE = 21;
                    share_delete.setVisibility(View.GONE);
                    tv_already_choose.setText(stringAlreadyChooes);
                    handler.sendEmptyMessage(8);//立刻返回先前的tab进行更新
                    popupWindow.dismiss();
                    bWaitSearch = false;
                }

            } else {
                if (FileUtils.checkChangeImg(temporayImageSumOnSD)) {
                    Log.d("zwh","onresume手动删除图片");
                    Log.e("TabAlbumBase", "onresume, User delete photo");
                    handler.sendEmptyMessage(1000);
                    handler.sendEmptyMessage(999);
                }
            }
        }
    }

    @Override
    protected void CancelSelOnline() {
        super.CancelSelOnline();
    }

    /**
     * After the base class runs, the button acts by mode: the three local modes delete the
     * selected positions, while in online mode the same button starts downloads of the checked
     * items.
     */
    @Override
    public void doit_delete(View v) {
        super.doit_delete(v);

        switch (IMAGE_VEDIO_MODE){
            case 10:
                deleteImageMediaSet(ImageSelectedItemSet);
                break;
            case 11:
                deleteVedioMediaSet(VedioSelectedItemSet);
                break;
            case 12:
                deleteAlermMediaSet(AlermVedioSelectItemSet);
                break;
            case 13:
                ChangeOperate(true);
                break;
            default:
                break;
        }
    }

    /**
     * An empty selection does nothing, and deletion is refused while a pull refresh runs, because
     * that refresh ends in a rescan that replaces the lists these positions index. Each index is a
     * position in AlermVedioList as displayed, separators included; the database row is removed
     * first, then the file, each in its own try. The selection is cleared before the rescan
     * rebuilds the list, since old positions would then point at other files.
     */
    private void deleteAlermMediaSet(HashSet<Integer> set) {
        if (set.size() >= 1) {

            if (xRefreshView.mPullRefreshing) {
                Toast.makeText(getActivity(), getString(R.string.fobit_delete_while_refreshing), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    if (dialog == null) {
                        dialog = getDeletingDialog();
                    }
                    if (!dialog.isShowing()) {
                        if (IMAGE_VEDIO_MODE != 13) {
                            dialog.show();
                        }
                    }
                } catch (Exception e) {
                    Log.e("TabAlbumBase", e.toString());
                }

                Iterator<Integer> iter = set.iterator();
                while (iter.hasNext()) {
                    try {
                        int index = iter.next();
                        String path = AlermVedioList.get(index).getFilePath();
                        amdh.deleteAlermVideo(path);
                        SomeUtils.deleteFile(path);
                    } catch (Exception e) {
                        Log.e("TabAlbumBase", "删除异常视频:" + e.toString());
                    }
                }

                Log.e("TabAlbumBase", "文件删除完毕");
                AlermVedioSelectItemSet.clear();
                gridViewAlermVedioAdapter.setAlermVedioSelectItemSet(AlermVedioSelectItemSet);
                SELECT_MODE = 21;
                share_delete.setVisibility(View.GONE);
                tv_already_choose.setText(stringAlreadyChooes);
                tv_change_mode.setText(stringChoose);
                handler.sendEmptyMessage(1000);
                handler.sendEmptyMessage(999);
            }

        }
    }

    /**
     * Same steps as deleteAlermMediaSet, plus removing each photo from the system media store
     * through ContentDeleteImage; only 999 follows, the dialog having been shown directly above.
     */
    private void deleteImageMediaSet(HashSet<Integer> set) {
        if (set.size() >= 1) {

            if (xRefreshView.mPullRefreshing) {
                Toast.makeText(getActivity(), getString(R.string.fobit_delete_while_refreshing), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    if (dialog == null) {
                        dialog = getDeletingDialog();
                    }
                    if (!dialog.isShowing()) {
                        if (IMAGE_VEDIO_MODE != 13) {
                            dialog.show();
                        }
                    }
                } catch (Exception e) {
                    Log.e("TabAlbumBase", e.toString());
                }
                Log.e("TabAlbumBase", "deleteImageMediaSet");
                for (Integer index : set) {
                    try {
                        String path = imageList.get(index).getFilePath();
                        amdh.deleteImageBean(path);
                        SomeUtils.deleteFile(path);
                        SomeUtils.ContentDeleteImage(path,getActivity());
                    } catch (Exception e) {
                        Log.e("TabAlbumBase", "删除图片，" + e.toString());
                    }
                }

                Log.e("TabAlbumBase", "文件删除结束");
                ImageSelectedItemSet.clear();
                gridViewLocalImageAdapter.setImageSelectedItemSet(ImageSelectedItemSet);
                SELECT_MODE = 21;
                share_delete.setVisibility(View.GONE);
                tv_already_choose.setText(stringAlreadyChooes);
                tv_change_mode.setText(stringChoose);
                handler.sendEmptyMessage(999);
            }

        }
    }

    /**
     * Same steps as deleteAlermMediaSet for LocalVedioList, removing rows from the local video
     * table.
     */
    private void deleteVedioMediaSet(HashSet<Integer> set) {
        if (set.size() >= 1) {

            if (xRefreshView.mPullRefreshing) {
                Toast.makeText(getActivity(), getString(R.string.fobit_delete_while_refreshing), Toast.LENGTH_SHORT).show();
            } else {

                try {
                    if (dialog == null) {
                        dialog = getDeletingDialog();
                    }
                    if (!dialog.isShowing()) {
                        if (IMAGE_VEDIO_MODE != 13) {
                            dialog.show();
                        }
                    }
                } catch (Exception e) {
                    Log.e("TabAlbumBase", e.toString());
                }

                Iterator<Integer> iter = set.iterator();
                while (iter.hasNext()) {
                    try {
                        int index = iter.next();
                        String path = LocalVedioList.get(index).getFilePath();
                        amdh.deleteGestureVideo(path);
                        SomeUtils.deleteFile(path);
                    } catch (Exception e) {
                        Log.e("TabAlbumBase", "删除普通食品" + e.toString());
                    }
                }

                Log.e("TabAlbumBase", "文件删除结束");
                VedioSelectedItemSet.clear();
                gridViewGestureVedioAdapter.setVedioSelectedItemSet(VedioSelectedItemSet);
                SELECT_MODE = 21;
                share_delete.setVisibility(View.GONE);
                tv_already_choose.setText(stringAlreadyChooes);
                tv_change_mode.setText(stringChoose);
                handler.sendEmptyMessage(1000);
                handler.sendEmptyMessage(999);
            }

        }
    }

    /**
     * Sorts only the current mode's list in place on the calling worker thread and asks the
     * handler to rebind it; online mode and unknown mode values do nothing.
     */
    private void TestSearchAllLocalImageEx() {
        Log.d("zwh","排序刷新");
        try{
            switch (IMAGE_VEDIO_MODE){
                case 10:
                    SomeUtils.sequenceMediaList(imageList);
                    handler.sendEmptyMessage(90);
                    break;
                case 11:
                    SomeUtils.sequenceMediaList(LocalVedioList);
                    handler.sendEmptyMessage(91);
                    break;
                case 12:
                    SomeUtils.sequenceMediaList(AlermVedioList);
                    handler.sendEmptyMessage(92);
                    break;
            }
        }catch(Exception e){
            Log.e("TabAlbumBase", "检索sd卡多媒体出现错误：" + e.toString());
        }

    }

    private void TestSearchAllLocalImage() throws Exception {
        // Runs first so that the JPG count onResume and onHiddenChanged compare against matches
        // this scan.
        checkImgOnSD();

        // Runs only once the caller has set ifSearching, so two rebuilds never overlap. The lists
        // are replaced, not cleared, once the new ones are read from the database below.
        if(ifSearching){
            ifSearching = true;
            List<MachineBitmap> GestureVedioList;
            List<MachineBitmap> AlarmVedioList1;
            String filePath = Constant.SDPath.PATH_SYSTEM_IMG;
            String mp4FilePath = Constant.z_constant.Mp4_New_Gesture_path;

            // The system image folder is created when missing; listFiles returns null on an I/O
            // error or a non-directory, so both arrays fall back to empty.
            File file = new File(filePath);

            if (!file.exists()) {
                file.mkdirs();
                Log.e("TabAlbumBase", "file is not exist");
            }
            //得到手势文件列表
            File[] GestureImages = file.listFiles(new GestureImageFilter());
            File[] ExceptionImages = file.listFiles(new ExceptionImageFilter());//异常拍照
            if (GestureImages == null) GestureImages = new File[0];
            if (ExceptionImages == null) ExceptionImages = new File[0];
            Log.e("TabAlbumBase", "手势拍照图片个数" + GestureImages.length);
            Log.e("TabAlbumBase", "异常拍照图片个数 " + ExceptionImages.length);

            //先处理图片
            //手势图
            for (File f : GestureImages) {
                if (!amdh.ImageExistOnDatabase(f.getAbsolutePath())) {
                    MachineBitmap bean = new MachineBitmap();
                    bean.setFilePath(f.getAbsolutePath());
                    bean.setIfMp4(false);
                    bean.setIfDataSepater(false);
                    amdh.insertOneImage(f.getAbsolutePath(), StringUtil.getDateFromImagePath(f.getName()));
                    //将同流水号的视频作为图片的关联视频存入bean，便于显示的时候判断该bean有木有视频
                    String alarmImage = FileUtils.getRelatedMp4(f.getName());
                    // A null name means the photo has no linked video, and only the photo row is
                    // written.
                    if (alarmImage != null) {
                        MachineBitmap mp4Bean = new MachineBitmap();
                        mp4Bean.setIfDataSepater(false);
                        mp4Bean.setIfMp4(true);
                        mp4Bean.setFilePath(mp4FilePath + "/" + alarmImage);
                        mp4Bean.setRelatedPath(f.getAbsolutePath());
                        amdh.insertOneGesture(mp4FilePath + "/" + alarmImage, f.getAbsolutePath(), StringUtil.getDateFromMp4Path(alarmImage));
                    }
                }
            }
            Log.e("TabAlbumBase","手势拍照处理结束");
            //异常图
            for (File f : ExceptionImages) {
                if (!amdh.ImageExistOnDatabase(f.getAbsolutePath())) {
                    MachineBitmap bean = new MachineBitmap();
                    bean.setFilePath(f.getAbsolutePath());
                    bean.setIfDataSepater(false);
                    bean.setIfMp4(false);
                    amdh.insertOneImage(f.getAbsolutePath(), StringUtil.getDateFromImagePath(f.getName()));

                    String alarmImage = FileUtils.getRelatedMp4(f.getName());
                    if (alarmImage != null) {
                        MachineBitmap mp4Bean = new MachineBitmap();
                        mp4Bean.setIfDataSepater(false);
                        mp4Bean.setIfMp4(true);
                        mp4Bean.setFilePath(mp4FilePath + "/" + alarmImage);
                        mp4Bean.setRelatedPath(f.getAbsolutePath());
                        amdh.insertOneException(mp4FilePath + "/" + alarmImage, f.getAbsolutePath(), StringUtil.getDateFromMp4Path(alarmImage));
                    }
                }
            }

            // Four folder scans then add whatever is still unrecorded; each checks the database
            // first, so a file seen by two scans is inserted once.
            scanMehomeRootMp4();//这个是下载后放在文件根目录下的mp4文件

            scanNewFirmwareHeader();

            scanNewFirmwareGestureVedio();

            scanNewFirmwareWarningVedio();

            // The fields are replaced by new list objects from the database rather than edited,
            // and all three are sorted before any message is sent; adapters receive the new
            // objects only through the mode message below.
            imageList = amdh.extractImageDataFromDatabase();
            GestureVedioList = amdh.extractGestureDataFromDatabase();
            AlarmVedioList1 = amdh.extractExceptionDataFromDatabase();
            LocalVedioList = GestureVedioList;
            AlermVedioList = AlarmVedioList1;

            Log.e("TabAlbumBase", "对三个集合进行排序");
            SomeUtils.sequenceMediaList(imageList);
            Log.e("TabAlbumBase", "imageList 排序完毕");
            SomeUtils.sequenceMediaList(LocalVedioList);
            Log.e("TabAlbumBase", "GestureVedioList 排序完毕");
            SomeUtils.sequenceMediaList(AlermVedioList);
            Log.e("TabAlbumBase", "所有集合排序完毕");

            // 1003 dismisses the deleting dialog and spinner before the grid is rebound.
            handler.sendEmptyMessage(1003);

            // The message follows the current mode: 10 sends 1, 11 sends 2, 12 sends 7, online
            // mode sends nothing, and any other value falls back to the photo view through 1.
            switch (IMAGE_VEDIO_MODE) {
                case 10:
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    break;
                case 11:
                    Message msg2 = Message.obtain();
                    msg2.what = 2;
                    handler.sendMessage(msg2);
                    break;
                case 12:
                    Message msg3 = Message.obtain();
                    msg3.what = 7;
                    handler.sendMessage(msg3);
                    break;
                case 13:

                    break;
                default:
                    Message msg4 = Message.obtain();
                    msg4.what = 1;
                    handler.sendMessage(msg4);
                    break;
            }

            // The flag is cleared here and again in the subscriber's onCompleted, and
            // SearchLocalComplete is posted from both; its handler acts only while bWaitSearch is
            // set and clears it on the first post.
            ifSearching = false;
            EventBus.getDefault().post(new BusEvent("SearchLocalComplete"));
        }
    }

    /**
     * Adds each ".JPG" file of the new image folder that is not yet recorded; the suffix test is
     * case-sensitive, so ".jpg" names are passed over. A missing folder or null listing leaves the
     * database as it is.
     */
    private void scanNewFirmwareHeader() {
        File newImageFile = new File(Constant.z_constant.Image_New_sd_path);
        if (newImageFile.exists()) {
            File[] files = newImageFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".JPG");
                }
            });
            // listFiles gives null on an I/O error, so the scan ends there.
            if (files == null) return;

            for (File f : files) {
                if (!amdh.ImageExistOnDatabase(f.getAbsolutePath())) {
                    Log.e("TabAlbumBase", f.getAbsolutePath());
                    amdh.insertOneImage(f.getAbsolutePath(), StringUtil.getDateFromImagePath(f.getName()));
                }
            }

            Log.e("TabAlbumBase","关联图片扫描结束");
        }
    }

    /**
     * For each ".MP4" missing from the local video table, the row's related path is the thumbnails
     * folder joined with the name from StringUtil.getFileNameFromMp4FilePath;
     * getThreadFromPoolExtractThumb later treats a missing or empty file at that path as needing a
     * cover.
     */
    private void scanNewFirmwareGestureVedio() {
        String thumbNailPath = Constant.SDPath.PATH_VIDEO_THUMBNAILS;
        File newGestureFile = new File(Constant.z_constant.Mp4_New_Gesture_path);
        if (newGestureFile.exists()) {
            File[] files = newGestureFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".MP4");
                }
            });
            if(files != null) {
                for (File f : files) {
                    if (!amdh.GestureVideosExistOnDatabase(f.getAbsolutePath())) {
                        amdh.insertOneGesture(f.getAbsolutePath(), thumbNailPath + StringUtil.getFileNameFromMp4FilePath(f.getAbsolutePath()), StringUtil.getDateFromMp4Path(f.getName()));
                    }
                }

                Log.e("TabAlbumBase","关联视频扫描完毕");
            }
        }
    }

    /**
     * Same rules as scanNewFirmwareGestureVedio, for the exception folder and the exception table.
     */
    private void scanNewFirmwareWarningVedio() {
        String thumbNailPath = Constant.SDPath.PATH_VIDEO_THUMBNAILS;
        File newWarrningFile = new File(Constant.z_constant.Mp4_New_Exception_path);
        if (newWarrningFile.exists()) {
            File[] files = newWarrningFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".MP4");
                }
            });
            if (files == null) return;

            for (File f : files) {
                if (!amdh.ExceptionVideosExistOnDatabase(f.getAbsolutePath())) {
                    amdh.insertOneException(f.getAbsolutePath(), thumbNailPath + StringUtil.getFileNameFromMp4FilePath(f.getAbsolutePath()), StringUtil.getDateFromMp4Path(f.getName()));
                }
            }

            Log.e("TabAlbumBase","异常视频扫描结束");
        }
    }

    /**
     * Scans the same folder and table as scanNewFirmwareGestureVedio with the same rules, so when
     * both run in a row the second inserts nothing; it also runs on its own after an online
     * download finishes.
     */
    private void scanMehomeRootMp4() {
        Log.e("TabAlbumBase", "扫描mehome文件根目录的mp4文件");
        String mehomeRootMp4 = Constant.z_constant.Mp4_New_Gesture_path;
        String thumbNailPath = Constant.SDPath.PATH_VIDEO_THUMBNAILS;
        File mehomeRootFile = new File(mehomeRootMp4);
        if (mehomeRootFile.exists()) {
            File[] bangGeMp4s = mehomeRootFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".MP4");
                }
            });

            if (bangGeMp4s != null) {
                for (File f : bangGeMp4s) {
                    if (!amdh.GestureVideosExistOnDatabase(f.getAbsolutePath())) {
                        amdh.insertOneGesture(f.getAbsolutePath(), thumbNailPath + StringUtil.getFileNameFromMp4FilePath(f.getAbsolutePath()), StringUtil.getDateFromMp4Path(f.getName()));
                    }
                }
            }
        }

        Log.e("TabAlbumBase", "mehome文件根目录的mp4文件扫描结束");
    }

    @Override
    public void DownLoadImageVedioOnFail() {
        // A failed listing ends the pull refresh through message 3.
        Log.e("TabAlbumBase", "下载到图片和视频的json---失败");
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onSuccess(HttpResponse response, int mode) {

    }

    @Override
    public void onFail(HttpResponse response, int mode) {

    }

    /**
     * Announces the download screen, then starts the item's download unless it is already running;
     * an item whose state is "finish" only shows a toast. Any exception, including an out-of-range
     * index or an absent list, is swallowed.
     */
    void DownLoadVideo(int i) {
        try {
            int nItemIndex = i;
            EventBus.getDefault().post(new BusEvent("VideoDownloadStart"));//beginDown
            if (!Constant.CarRecordContant.mVideoInfo.get(nItemIndex).isRunning) {
                if (Constant.CarRecordContant.mVideoInfo.get(nItemIndex).getstate().equalsIgnoreCase("finish")) {
                    Toast.makeText(getActivity(), R.string.video_downed, Toast.LENGTH_SHORT).show();
                } else {
                    Constant.CarRecordContant.mVideoInfo.get(nItemIndex).DownloadFile(getActivity(), nItemIndex);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Forwards the index to the item's own PauseDown; any exception is swallowed.
     */
    public void PauseDown(int i) {
        int nItemIndex = i;
        try {
            Constant.CarRecordContant.mVideoInfo.get(nItemIndex).PauseDown(nItemIndex);
        } catch (Exception e) {

        }
    }

    /**
     * Counts ".JPG" names in the system image folder and the new image folder; a missing folder or
     * null listing counts 0. Example: 5 and 3 names give temporayImageSumOnSD 8.
     */
    private void checkImgOnSD() {
        String filePath = Constant.SDPath.PATH_SYSTEM_IMG;
        File file = new File(filePath);
        String newfilepath = Constant.z_constant.Image_New_sd_path;
        File newFile = new File(newfilepath);

        String[] files = null;
        if (file.exists()) {
            files = file.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".JPG");
                }
            });
        }

        String[] newFiles = null;
        if (newFile.exists()) {
            newFiles = newFile.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".JPG");
                }
            });
        }

        int sysCount = files == null ? 0 : files.length;
        int newCount = newFiles == null ? 0 : newFiles.length;

        temporayImageSumOnSD = sysCount + newCount;
    }

    /**
     * Acts only on items with the check box set and unchecks them, so each tap handles the current
     * selection once. A download also sets state "progres"; a pause leaves state alone. The screen
     * leaves selection mode at the end even if the loop threw.
     */
    void ChangeOperate(boolean bWillDownLoad) {
        if(Constant.CarRecordContant.mVideoInfo==null) {
            Constant.CarRecordContant.mVideoInfo = new ArrayList<VideoInfo>();
            Constant.CarRecordContant.mVideoInfo.clear();
        }
        try {
            for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
                if (Constant.CarRecordContant.mVideoInfo.get(i).isCheckBox()) {
                    if (bWillDownLoad) {
                        DownLoadVideo(i);
                        Constant.CarRecordContant.mVideoInfo.get(i).setstate("progres");
                    } else {
                        PauseDown(i);
                    }
                    Constant.CarRecordContant.mVideoInfo.get(i).setCheckBox(false);
                }
            }

            if (gridViewOnlineVedioAdapter != null) {
                gridViewOnlineVedioAdapter.notifyDataSetChanged();
            }
            EventBus.getDefault().post(new BusEvent("VideoDownloadStart"));
        } catch (Exception e) {

        }

        share_delete.setVisibility(View.GONE);
        tv_change_mode.setText(stringChoose);
        SELECT_MODE = 21;
    }

    /**
     * The local imageList shadows the field imageList, so the field is untouched here.
     * Connector.getDatabase opens or creates the LitePal database before the tables are queried.
     * The default -1 for KEY_SYNCING_TYPE matches no case, so with no saved type remainNumber
     * stays 0.
     */
    @Override
    public void NewFirmwareJsonDownloadSuccess(String imageRaw, String videoRaw) {
        Log.e("TabAlbumBase", "新固件返回的json :" + imageRaw + "####" + videoRaw);
        List<NewFirmwareImagejson> imageList = JsonUtils.parseNewFirmwareImageJson(imageRaw);
        List<NewFirmwareMp4json> mp4List = JsonUtils.parseNewFirmwareVideoJson(videoRaw);
        Connector.getDatabase();

        int remainNumber = 0;

        switch (preferencesUtil.getInt("KEY_SYNCING_TYPE", -1)) {
            case 10:
                List<NewFirmwareImagejson> NewImageJsonList = DataSupport.findAll(NewFirmwareImagejson.class);
                remainNumber = NewImageJsonList.size();
                Log.e("TabAlbumBase", "残存的图片 : " + remainNumber);
                break;
            case 11:
            case 12:
                List<NewFirmwareMp4json> NewMp4JsonList = DataSupport.findAll(NewFirmwareMp4json.class);
                remainNumber = NewMp4JsonList.size();
                Log.e("TabAlbumBase", "残存的视频 : " + remainNumber);
                break;
        }

        // Rows left from an earlier sync take priority: the bar switches to progress and
        // StartSyncing, handled by this class, resumes from preferences; the new listing is not
        // used in that case.
        if (remainNumber > 0) {
            xRefreshView.ZSetHintTextViewVisibility(false);
            xRefreshView.ZSetHideHintBar(true);
            xRefreshView.zSetPlayIcon(false);
            Log.e("TabAlbumBase", "先发出一条消息，显示视频进度，不然就显示的自动同步较为不美观");
            EventBus.getDefault().post(new BusEvent("StartSyncing"));
        } else {
            // Otherwise the pending tables are emptied and refilled with only listed files the
            // database does not know: a video by filename, a photo by ImageExistOnRecord. Example:
            // 10 photos listed, 7 known gives 3 saved and, in photo mode, a thread with total 3
            // from index 0. If filtering throws, whatever was filtered so far is kept.
            try {
                DataSupport.deleteAll(NewFirmwareImagejson.class);
                DataSupport.deleteAll(NewFirmwareMp4json.class);
            } catch (Exception e1) {
                Log.e("TabAlbumBase", "数据库初始化错误 ：：" + e1.toString());
            }

            List<NewFirmwareMp4json> filtedMp4List = new ArrayList<>();
            List<NewFirmwareImagejson> filtedImageList = new ArrayList<>();
            try {
                for (int i = 0; i < mp4List.size(); i++) {
                    NewFirmwareMp4json bean = mp4List.get(i);
                    if (!amdh.ifMp4ExistInDataBaseByName(bean.getFilename())) {
                        filtedMp4List.add(bean);
                    }
                }

                for (int i = 0; i < imageList.size(); i++) {
                    NewFirmwareImagejson bean = imageList.get(i);
                    if (!amdh.ImageExistOnRecord(bean.getFileName())) {
                        filtedImageList.add(bean);
                    }
                }
            } catch (Exception e) {
                Log.e("TabAlbumBase", e.toString());
            }


            // These rows are what StartSyncing later resumes from if this sync is interrupted.
            DataSupport.saveAll(filtedImageList);
            DataSupport.saveAll(filtedMp4List);

            xRefreshView.zSetPlayIcon(false);
            xRefreshView.ZSetHintTextViewVisibility(false);
            xRefreshView.ZSetHideHintBar(true);
            xRefreshView.zSetPlayIcon(false);

            // Photo mode downloads with the photo count as total, the two video modes with the
            // video count; online mode starts no thread.
            switch (IMAGE_VEDIO_MODE) {
                case 10:
                    new thread_new_firmware_image_mp4_download(filtedImageList == null ? 0 : filtedImageList.size(), 0, getActivity(), filtedImageList, filtedMp4List, amdh, IMAGE_VEDIO_MODE).start();
                    break;
                case 11:
                case 12:
                    new thread_new_firmware_image_mp4_download(filtedMp4List == null ? 0 : filtedMp4List.size(), 0, getActivity(), filtedImageList, filtedMp4List, amdh, IMAGE_VEDIO_MODE).start();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The parsed map carries two name sets under "fileNameList" and "mp4FileNameList"; a missing
     * set counts as empty. When both are empty the refresh stops through message 3, otherwise the
     * whole map goes to the sync thread.
     */
    @Override
    public void DownLoadImageVedioOnSuccess(String imageRaw, String VedioRaw) {
        Log.e("TabAlbumBase", "下载到图片和视频的json----成功 : ############" + (imageRaw == null ? "null" : imageRaw) + "############" + (VedioRaw == null ? "null" : VedioRaw));
        HashMap<String, Object> map = JsonUtils.parseJsonBothImagesVedios(imageRaw, VedioRaw);
        HashSet<String> list = (HashSet<String>) map.get("fileNameList");
        HashSet<String> mp4List = (HashSet<String>) map.get("mp4FileNameList");
        int setList = list == null ? 0 : list.size();
        int setMp4List = mp4List == null ? 0 : mp4List.size();
        if (setList == 0 && setMp4List == 0) {
            handler.sendEmptyMessage(3);
        } else {
            new thread_sync_machine_picture_enchancer(map, amdh).start();
        }
    }

    @Override
    public void NewFirmwareJsonDownloadFail(String error) {
        Log.e("TabAlbumBase", "下载到图片和视频的json---失败");
        handler.sendEmptyMessage(3);
    }

    /**
     * Lets base-class code post a message number that this class's handler acts on; the base call
     * still runs first.
     */
    @Override
    protected void sendEmptyMessage(int MessageWhat) {
        super.sendEmptyMessage(MessageWhat);
        handler.sendEmptyMessage(MessageWhat);
    }

    /**
     * Removes every queued message and callback so a pending rebind does not touch a destroyed
     * view; threads already running can still post afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles taps in the three local modes; online mode uses OnlineVideoOnitemListener. The
     * position indexes the current mode's list directly, separators included, so the selection
     * sets hold the same positions the delete methods read.
     */
    class GirdViewOnitemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            switch (IMAGE_VEDIO_MODE) {
                case 10:
                    // A separator tap in selection mode toggles the whole group under it by
                    // walking forward to the next separator or the list end. Example: separator at
                    // 0, photos at 1 to 3, separator at 4: the first tap adds 1, 2 and 3, the next
                    // removes them. The separator's own flag records which way the next tap goes;
                    // outside selection mode a separator tap does nothing.
                    if(imageList.get(position).isIfDataSepater()){
                        if (SELECT_MODE == 20) {
                            if(imageList.get(position).isDataSepaterAndSelectedAll()){
                                for(int i = position + 1;i < imageList.size();i++){
                                    if(imageList.get(i).isIfDataSepater()){
                                        break;
                                    }else{
                                        if(ImageSelectedItemSet.contains(i)){
                                            ImageSelectedItemSet.remove(i);
                                        }
                                    }
                                }
                                ((MachineBitmap)imageList.get(position)).setDataSepaterAndSelectedAll(false);
                            }else{
                                for(int i = position + 1;i < imageList.size();i++){
                                    if(imageList.get(i).isIfDataSepater()){
                                        break;
                                    }else{
                                        if(!ImageSelectedItemSet.contains(i)){
                                            ImageSelectedItemSet.add(i);
                                        }
                                    }
                                }
                                ((MachineBitmap)imageList.get(position)).setDataSepaterAndSelectedAll(true);
                            }

                            tv_already_choose.setText(stringAlreadyChooes + " (" + ImageSelectedItemSet.size() + ")");
                            gridViewLocalImageAdapter.setImageSelectedItemSet(ImageSelectedItemSet);
                            gridViewLocalImageAdapter.notifyDataSetChanged();
                        }
                    }else{
                        if (SELECT_MODE == 20) {
                            if (ImageSelectedItemSet.contains(position)) {
                                // HashSet has only remove(Object), so position is boxed and that
                                // value is removed, not an element at an index.
                                ImageSelectedItemSet.remove(position);
                            } else {
                                ImageSelectedItemSet.add(position);
                            }

                            tv_already_choose.setText(stringAlreadyChooes + " (" + ImageSelectedItemSet.size() + ")");
                            gridViewLocalImageAdapter.setImageSelectedItemSet(ImageSelectedItemSet);
                            gridViewLocalImageAdapter.notifyDataSetChanged();
                        } else {
                            // The gallery reads its list and start item from the application
                            // object, so both are set before it opens; the logging sits in a try
                            // so an exception there cannot stop the gallery from opening.
                            VLCApplication app = VLCApplication.getInstrance();
                            app.setImageList(imageList);
                            MachineBitmap bean = imageList.get(position);
                            app.setGallery_default_bean(bean);
                            try{
                                Log.d("zwh",bean.getFilePath());
                                Log.d("zwh",bean.getRelatedPath());
                                Log.d("zwh",bean.getFileName());
                            }catch (Exception e){

                            }
                            showActivity(getActivity(), activity_album_gallery.class);
                        }
                    }
                    break;
                case 11:
                    // Same group selection as photos, using VedioSelectedItemSet; a plain tap
                    // outside selection mode plays the file in IjkVideoLocalActivity.
                    if(LocalVedioList.get(position).isIfDataSepater()){
                        if (SELECT_MODE == 20) {
                            if(LocalVedioList.get(position).isDataSepaterAndSelectedAll()){
                                for(int i = position + 1;i < LocalVedioList.size();i++){
                                    if(LocalVedioList.get(i).isIfDataSepater()){
                                        break;
                                    }else{
                                        if(VedioSelectedItemSet.contains(i)){
                                            VedioSelectedItemSet.remove(i);
                                        }
                                    }
                                }
                                ((MachineBitmap)LocalVedioList.get(position)).setDataSepaterAndSelectedAll(false);
                            }else{
                                for(int i = position + 1;i < LocalVedioList.size();i++){
                                    if(LocalVedioList.get(i).isIfDataSepater()){
                                        break;
                                    }else{
                                        if(!VedioSelectedItemSet.contains(i)){
                                            VedioSelectedItemSet.add(i);
                                        }
                                    }
                                }
                                ((MachineBitmap)LocalVedioList.get(position)).setDataSepaterAndSelectedAll(true);
                            }

                            tv_already_choose.setText(stringAlreadyChooes + " (" + VedioSelectedItemSet.size() + ")");
                            gridViewGestureVedioAdapter.setVedioSelectedItemSet(VedioSelectedItemSet);
                            gridViewGestureVedioAdapter.notifyDataSetChanged();
                        }
                    }else{
                        if (SELECT_MODE == 20) {
                            if (VedioSelectedItemSet.contains(position)) {
                                VedioSelectedItemSet.remove(position);
                            } else {
                                VedioSelectedItemSet.add(position);
                            }

                            tv_already_choose.setText(stringAlreadyChooes + " (" + VedioSelectedItemSet.size() + ")");
                            gridViewGestureVedioAdapter.setVedioSelectedItemSet(VedioSelectedItemSet);
                            gridViewGestureVedioAdapter.notifyDataSetChanged();
                        } else {
                            Intent intent = new Intent(getActivity(), IjkVideoLocalActivity.class);
                            intent.putExtra("videourl",LocalVedioList.get(position).getFilePath());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(intent);
                        }
                    }
                    break;
                case 12:
                    // Alarm videos have no group selection: taps on separators are ignored in
                    // every select mode.
                    if (!AlermVedioList.get(position).isIfDataSepater()) {
                        if (SELECT_MODE == 20) {
                            if (AlermVedioSelectItemSet.contains(position)) {
                                AlermVedioSelectItemSet.remove(position);
                            } else {
                                AlermVedioSelectItemSet.add(position);
                            }

                            tv_already_choose.setText(stringAlreadyChooes + " (" + AlermVedioSelectItemSet.size() + ")");
                            gridViewAlermVedioAdapter.setAlermVedioSelectItemSet(AlermVedioSelectItemSet);
                            gridViewAlermVedioAdapter.notifyDataSetChanged();
                        } else {
                            Intent intent = new Intent(getActivity(), IjkVideoLocalActivity.class);
                            intent.putExtra("videourl",AlermVedioList.get(position).getFilePath());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }
}
