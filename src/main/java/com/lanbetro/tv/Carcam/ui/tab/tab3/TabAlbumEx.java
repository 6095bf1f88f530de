/*
 * Fills and drives the local album grid. A background scan registers JPG images and MP4 clips from
 * the SD card folders into the album database through amdh, reads the full list back, sorts it and
 * inserts date separator entries. It then posts to the main-thread handler so that
 * refreshLocalImage binds imageList to the grid. Rescans start from initData, from onResume when
 * FileUtils.checkChangeImg reports a changed count against temporayImageSumOnSD, and from the
 * download-complete event. NoteAlbum events show download progress, delete each fetched file on
 * the device and pass the local copy to the media scanner.
 */
package com.lanbetro.tv.Carcam.ui.tab.tab3;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.NoteAlbum;
import com.lanbetro.tv.Carcam.common.bean.filter.ExceptionImageFilter;
import com.lanbetro.tv.Carcam.common.bean.filter.GestureImageFilter;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.AlbumUtils;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.ui.album.activity_album_gallery;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

/**
 * @描  述：程序扩展--图库
 */

public class TabAlbumEx extends TabAlbumBase {

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment, so the
	 * scan thread uses it to reach the UI. Only what values 1 and 999 have cases here; 1000 to
	 * 1003, 2 and 7, sent elsewhere in this class, reach no case.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:// 异步更新列表，视错觉
				refreshLocalImage();
				break;
			// Mode 13 skips the scan, so the list and spinner stay as they are. Any other mode
			// shows the spinner and scans off the main thread, because the scan lists files and
			// works on the database.
			case 999:
				if (IMAGE_VEDIO_MODE == 13) {//视频中心不扫描图片
				} else {
					pb_loading_iamge.setVisibility(View.VISIBLE);
					new Thread() {

						public void run() {
							TestSearchAllLocalImage();
						}
					}.start();
				}
				break;

			}
		}
	};


	/**
	 * Number of .JPG files in both image folders at the last scan, or -1 until checkImgOnSD first
	 * runs; onResume passes it to FileUtils.checkChangeImg to decide on a rescan.
	 */
	private int temporayImageSumOnSD = -1;

	@Override
	public void OnPopSelected(int selectId) {
		super.OnPopSelected(selectId);
		switch (selectId) {
			case 1:// 刷新
				refreshLocalImage();
				break;
		}
	}

	/**
	 * @describe 刷新图片列表
	 */
	private void refreshLocalImage() {
		// Touches views, so it is reached only through the handler or the popup callback, after
		// the scan thread has replaced imageList. clearSel drops any earlier selection, and the
		// adapter and click listener are set again on each call.
		check_if_images_null();
		clearSel();
		gridViewLocalImageAdapter.setImageList(imageList);
		gv_media_container.setAdapter(gridViewLocalImageAdapter);
		gv_media_container.setOnItemClickListener(new GirdViewOnitemListener());
		pb_loading_iamge.setVisibility(View.GONE);
	}


	/**
	 * @describe 初始化数据
	 */
	@Override
	protected void initData() {
		super.initData();
		handler.sendEmptyMessage(999);
	}



	@Override
	public void onResume() {
		super.onResume();
		/** 开始检查是否有新的图像 */
		if (FileUtils.checkChangeImg(temporayImageSumOnSD)) {// 文件夹图片数量变化时
			// 1000 has no case in the handler; 999 starts a full rescan, which also recounts the
			// images.
			handler.sendEmptyMessage(1000);
			handler.sendEmptyMessage(999);
		}
	}

	/**
	 *
	 * 刷新本地图库
	 */
	private void TestSearchAllLocalImage() {
		// The count is taken before the guard, so it is updated even when a scan is already
		// running and this call does nothing else.
		checkImgOnSD();
		// ifSearching keeps scans from overlapping. Any exception in the try is swallowed, and the
		// flag is still reset and SearchLocalComplete still posted.
		if (!ifSearching) {
			ifSearching = true;
			handler.sendEmptyMessage(1001);
			try {
				String filePath = Constant.SDPath.PATH_SYSTEM_IMG;
				String mp4FilePath = Constant.z_constant.Mp4_New_Gesture_path;

				File file = new File(filePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				File[] GestureImages = file.listFiles(new GestureImageFilter());
				File[] ExceptionImages = file.listFiles(new ExceptionImageFilter());

				addImageToDb(GestureImages, mp4FilePath);
				addImageToDb(ExceptionImages, mp4FilePath);
				scanMehomeRootMp4();
				scanNewFirmwarePicture();// 扫描新固件图片

				// imageList is replaced on this background thread and shown by the main thread
				// once the posted message arrives.
				imageList = amdh.extractImageDataFromDatabase();
				handler.sendEmptyMessage(1002);
				sequenceMediaList(imageList);
				handler.sendEmptyMessage(1003);
				// Modes 10 and default post what 1, which refreshes the grid; 2 and 7 have no case
				// in this handler.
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
			} catch (Exception e) {

			}
			ifSearching = false;
			EventBus.getDefault().post(new BusEvent("SearchLocalComplete"));
		}
	}


    /**
     * 将未入库的图片及其关联的mp4写入数据库
     */
    private void addImageToDb(File[] images, String path) {
        // Images whose absolute path is already in the database are skipped, so a rescan adds only
        // new files, each dated from StringUtil parsing its name.
        for (File f : images) {
            if (amdh.ImageExistOnDatabase(f.getAbsolutePath()))
                continue;
            MachineBitmap tempBean = new MachineBitmap();
            tempBean.setFilePath(f.getAbsolutePath());
            tempBean.setIfMp4(false);
            tempBean.setIfDataSepater(false);
            amdh.insertOneImage(f.getAbsolutePath(), StringUtil.getDateFromImagePath(f.getName()));
            // When FileUtils.getRelatedMp4 maps the image name to a clip name, the clip is stored
            // as a gesture entry linked to this image, at the MP4 folder path joined to the clip
            // name with a slash.
            String alarmImage = FileUtils.getRelatedMp4(f.getName());
            if (alarmImage != null) {
                MachineBitmap tempBean2 = new MachineBitmap();
                tempBean2.setIfDataSepater(false);
                tempBean2.setIfMp4(true);
                tempBean2.setFilePath(path + "/" + alarmImage);
                tempBean2.setRelatedPath(f.getAbsolutePath());
                amdh.insertOneGesture(path + "/" + alarmImage, f.getAbsolutePath(), StringUtil.getDateFromMp4Path(alarmImage));
            }
        }
    }

    private void scanMehomeRootMp4() {
		String mehomeRootMp4 = Constant.z_constant.Mp4_New_Gesture_path;
		String thumbNailPath = Constant.SDPath.PATH_VIDEO_THUMBNAILS;

		File mehomeRootFile = new File(mehomeRootMp4);
		// endsWith is case-sensitive, so only names ending in upper-case .MP4 match; a missing
		// folder or a null listing adds nothing.
		if (mehomeRootFile.exists()) {
			File[] bangGeMp4s = mehomeRootFile.
					listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							return filename.endsWith(".MP4");
						}
					});
			if (bangGeMp4s != null) {
				for (File gg : bangGeMp4s) {
					if (!amdh.GestureVideosExistOnDatabase(gg.getAbsolutePath())) {
						// The thumbnail path is the thumbnail folder with the StringUtil name
						// appended directly; no separator is added here.
						amdh.insertOneGesture(gg.getAbsolutePath(),
								thumbNailPath + StringUtil.getFileNameFromMp4FilePath(gg.getAbsolutePath()),
								StringUtil.getDateFromMp4Path(gg.getName()));
					}
				}
			}
		}
	}


	/**
	 * 扫描新固件图片
	 */
	private void scanNewFirmwarePicture() {
		File newImageFile = new File(Constant.z_constant.Image_New_sd_path);
		if (newImageFile.exists()) {
			File[] files = newImageFile.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					// Same upper-case .JPG filter that checkImgOnSD counts with.
					return filename.endsWith(".JPG");
				}
			});
			for (File f : files) {
				if (amdh.ImageExistOnDatabase(f.getAbsolutePath())) {
					continue;
				}
				amdh.insertOneImage(f.getAbsolutePath(), StringUtil.getDateFromImagePath(f.getName()));
			}
		}
	}


	/**
	 * 将搜索到的东西排列显示出来
	 *
	 * @param MediaList
	 */
	private void sequenceMediaList(List<MachineBitmap> MediaList) {
		// An empty list gets no sorting and no separators.
		if (MediaList.size() != 0) {
			try {
				// Order comes from MachineBitmap.compareTo. If sorting throws, the list keeps its
				// prior order and separators are still added.
				Collections.sort(MediaList, new Comparator<MachineBitmap>() {
					@Override
					public int compare(MachineBitmap bean0, MachineBitmap bean1) {
						return bean0.compareTo(bean1);
					}
				});
			} catch (Exception e) {

			}
			MachineBitmap TempBean = null;
			// 由于添加了时间分隔显示部分所以需要再一次遍历添加日期分隔
			for (int i = 0; i < MediaList.size(); i++) {
				// size() is read on every pass, so the loop also walks entries shifted by
				// insertions. On the first pass, a separator with the first entry's month-day goes
				// to index 0 when AlbumUtils returns a date, and TempBean becomes that separator;
				// for example, [A, B] becomes [S(A's day), A, B].
				if (TempBean == null) {
					MachineBitmap bean = MediaList.get(i);
					String pp = bean.getFilePath();

					MachineBitmap first_bean = new MachineBitmap();
					first_bean.setIfDataSepater(true);
					String dataSeparte = AlbumUtils.turnPathToMonthDayOnly(pp);
					first_bean.setDataSepaterDate(dataSeparte);
					if (dataSeparte != null) {
						MediaList.add(0, first_bean);
					}
				} else {
					MachineBitmap bean = MediaList.get(i);
					String path1 = TempBean.getFilePath();
					String path2 = bean.getFilePath();
					// A result of 1 puts a separator dated from path2 at i and pushes bean to i+1,
					// so the next pass compares against that separator as TempBean.
					int result = AlbumUtils.compareAlermDateOnlyDay(path1, path2);
					if (result == 1) {
						MachineBitmap flag_bean = new MachineBitmap();
						flag_bean.setIfDataSepater(true);
						flag_bean.setDataSepaterDate(AlbumUtils.turnPathToMonthDayOnly(path2));
						MediaList.add(i, flag_bean);
					}
				}
				TempBean = MediaList.get(i);
			}

		}
	}

	/**
	 * A missing folder or a null listing counts as zero; for example, 12 names in the system
	 * folder and 3 in the new one give 15.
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

		int i1 = files == null ? 0 : files.length;
		int i2 = newFiles == null ? 0 : newFiles.length;
		temporayImageSumOnSD = i1 + i2;
	}

	/**
	 * 新固件Json成功下载
	 */
	@Override
	public void NewFirmwareJsonDownloadSuccess(final String imageRaw,
												  final String videoRaw) {
		super.NewFirmwareJsonDownloadSuccess(imageRaw, videoRaw);
		Log.d("TabAlbum", "开始解析图片和视频");
		// The image JSON is parsed before the video JSON, each by its own JsonUtils call.
		JsonUtils.parseNewFirmwareImageJson(imageRaw);// 解析下
		JsonUtils.parseNewFirmwareVideoJson(videoRaw);
	}

	/**
	 * 监听下载事件
	 *
	 * @param event 事件
	 */
	public void onEventMainThread(NoteAlbum event) {
		// Tags match without regard to case. During downloads the fobidenDownloadMachineImages
		// preference stays true, and only complete clears it; fobiden and extractThumbnailFromMp4
		// match but do nothing.
		if (event.getTag().equalsIgnoreCase("refresh_Downloading")) {
			Log.e("TabAlbum", "下载图片 :" + event.getDownloadFileName());
			preferencesUtil.setBoolean("fobidenDownloadMachineImages", true);//禁止下载
			// Index over sum as a float, times 100, truncated by the cast: item 3 of 8 gives 37.5,
			// shown as 37%. A sum of 0 gives NaN or infinity, which the cast turns into 0 or
			// Integer.MAX_VALUE.
			int result = (int) ((float) event.getIndex() / event.getSum() * 100.0F);
			xRefreshView.zUpdateHint(getString(R.string.downloading_image) + " : " + result + "%");
			// Pictures are deleted on the device with type 0, and clips further down with type 1.
			sss.getmTCPCommService().DeleteCarcamMediaFile(event.getDownloadFileName(), 0);//删除机器中图片
			String pa = Constant.z_constant.Image_New_sd_path + "/" + event.getDownloadFileName();
			SomeUtils.scanFileToGallery(pa, getActivity());
		} else if (event.getTag().equalsIgnoreCase("downloading_mp4")) {
			Log.e("TabAlbum", "下载mp4 :" + event.getDownloadFileName());
			preferencesUtil.setBoolean("fobidenDownloadMachineImages", true);//禁止下载
			sss.getmTCPCommService().DeleteCarcamMediaFile(event.getDownloadFileName(), 1);//删除机器中视频
			int result = (int) ((float) event.getIndex() / event.getSum() * 100.0F);
			xRefreshView.zUpdateHint(getResources().getString(R.string.downloading_video) + " : " + result + "%");
			// Both the gesture and exception MP4 paths are passed to the scanner, since this event
			// does not say which folder holds the clip.
			String pa = Constant.z_constant.Mp4_New_Gesture_path + "/" + event.getDownloadFileName();
			String qunim = Constant.z_constant.Mp4_New_Exception_path + "/" + event.getDownloadFileName();
			SomeUtils.scanFileToGallery(pa, getActivity());
			SomeUtils.scanFileToGallery(qunim, getActivity());
		} else if (event.getTag().equalsIgnoreCase("complete")) {
			Log.e("TabAlbum", "下载多媒体结束");
			stopsRefresh();
			preferencesUtil.setBoolean("fobidenDownloadMachineImages", false);
			handler.sendEmptyMessage(999);//重新扫描SD卡图片
		} else if (event.getTag().equalsIgnoreCase("fobiden")) {
		} else if (event.getTag().equalsIgnoreCase("extractThumbnailFromMp4")) {
		}
	}

	/**
	 * 当得到了焦点
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Lets the host route back presses to this fragment; backHandlerInterface must already be
		// set by onAttach.
		backHandlerInterface.setSelectedFragment(this);
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Any failure of the cast is rethrown as a ClassCastException naming the required
			// interface, so a host without it fails at attach.
			backHandlerInterface = (BackHandlerInterface) getActivity();
		} catch (Exception e) {
			throw new ClassCastException(
					"Hosting activity must implement BackHandlerInterface");
		}
	}

	/**
	 * * GirdView 点击事件的监听
	 *
	 */
	class GirdViewOnitemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only mode 10 reacts to taps.
			switch (IMAGE_VEDIO_MODE) {
			case 10:
				if (imageList.get(position).isIfDataSepater()) {
					// In select mode 20, a separator tap flips its whole day: items after it, up
					// to the next separator, are all cleared if it was marked all-selected and
					// otherwise all selected. The mark is then inverted. Outside mode 20, a
					// separator tap does nothing.
					if (SELECT_MODE == 20) {

						boolean isAllSel = imageList.get(position)
								.isDataSepaterAndSelectedAll();
						for (int i = position + 1; i < imageList.size(); i++) {
							if (!imageList.get(i).isIfDataSepater()) {
								if (isAllSel) {
									imageList.get(i).setSelect(false);
								} else {
									imageList.get(i).setSelect(true);
								}
							} else {
								break;
							}
						}
						imageList.get(position).setDataSepaterAndSelectedAll(
								!isAllSel);
						tv_already_choose.setText(stringAlreadyChooes + " ("
								+ getSelSum() + ")");
						gridViewLocalImageAdapter.notifyDataSetChanged();
						break;
					}
				} else {
					if (SELECT_MODE == 20) {
						boolean isSelect = imageList.get(position).isSelect();
						imageList.get(position).setSelect(!isSelect);
						tv_already_choose.setText(stringAlreadyChooes + " ("
								+ getSelSum() + ")");
						gridViewLocalImageAdapter.notifyDataSetChanged();
					} else {
						// Outside select mode, the whole list, separators included, and the tapped
						// entry are stored on the VLCApplication singleton before the gallery
						// activity starts.
						VLCApplication mVLCApp = VLCApplication.getInstrance();
						mVLCApp.setImageList(imageList);

						MachineBitmap bean = imageList.get(position);
						mVLCApp.setGallery_default_bean(bean);

						showActivity(getActivity(),
								activity_album_gallery.class);
					}
				}
				break;
			}
		}
	}




}
