/*
 * Syncs photos and videos from a device reached over HTTP at the app's stored IP address into
 * local folders and records each file in the album database. The constructor saves the lists,
 * writes the total and sync type to preferences and registers on EventBus; run() then downloads
 * either the date-sorted image list or the video list, depending on type, posting NoteAlbum
 * progress events, and unregisters in its finally block. downloadImage streams one URL into a file
 * and keeps interruption state in preferences. After each attempt, getImg rescans the local
 * folders, inserts any file the database lacks and posts an AllDownBean snapshot. A
 * "VideoDownloadStart", "PlayLiveStart" or "StopSyncing" event sets EnteringLive. The image loop
 * checks it before each file, the video loop after each file, and the video read loop after each
 * chunk.
 */
package com.lanbetro.tv.Carcam.framework.net.task;

import android.content.Context;
import android.util.Log;

import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.AllDownBean;
import com.lanbetro.tv.Carcam.common.bean.NoteAlbum;
import com.lanbetro.tv.Carcam.common.bean.filter.ExceptionImageFilter;
import com.lanbetro.tv.Carcam.common.bean.filter.GestureImageFilter;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.IAlbumDataHelper;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewFirmwareImagejson;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewFirmwareMp4json;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class thread_new_firmware_image_mp4_download extends Thread{
	private final String TAG="thread_new_firmware_image_mp4_download";
	/**
	 * 传过来的 所有图片的bean的list(含有gesture的image和exception的image)
	 */
	private List<NewFirmwareImagejson> imageList;
	/**
	 * 传过来的 所有多媒体的bean的list(含有gesture的mp4和exception的mp4)
	 */
	private List<NewFirmwareMp4json> mp4List;
	/**
	 * 当前的总条目
	 */
	private int Sum;
	/**
	 * Bytes already written to an interrupted file, read once from preferences in the constructor;
	 * it is added to this run's byte count when progress is reported for the interrupted file and
	 * when a new interruption point is saved.
	 */
	private int DownloadedFileIndexOffset;
	/**
	 * Added to the 1-based position to give KEY_SYNCING_INDEX: with an offset of 10, the third
	 * list entry stores 13.
	 */
	private int IndexOffset;//当前的索引偏移
	/**eventbus传递的参数*/
	private NoteAlbum message;
	/**
	 * Built once at construction from the current IP; each file URL appends its folder, "/" and
	 * its name.
	 */
	private String DownloadUrl="http://"+VLCApplication.getInstrance().ip+"/";
	/**
	 * 用于存放mp4视频文件缩略图的路径
	 */
	private final String mp4ThumbPath=Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER;
	/**
	 * Only 0x0a (images) and 0x0b or 0x0c (videos) start a download in run(); any other type, 0x0d
	 * included, just unregisters and returns.
	 */
	protected final int GRIDVIEW_IMAGE=0x0a;
	protected final int GRIDVIEW_VEDIO=0x0b;
	protected final int GRIDVIEW_ALERM_VEDIO=0x0c;
	protected final int GRIDVIEW_ONLINE_VEDIO=0x0d;
	private int type=0;
	/**
	 * Set to true only by onEventMainThread and never reset after the constructor, so once stopped
	 * this thread cannot resume.
	 */
	private boolean EnteringLive=false;
	/**数据库操作帮助类*/
	private IAlbumDataHelper adh;


	private PreferencesUtil preferencesUtil;
	/**
	 * 当前线程的构造方法
	 * @param Sum 当天一共的图片个数：gesture+exception+截取+其他
	 * @param ctx 上下文
	 * @param imageList 传过来的所有的图片的文件名filename的list
	 * @param mp4list 传过来的所有多媒体的文件名的list
	 * @param adh 数据库操作帮助工具类
	 * @param type 当前同步的类型：图片/视频
	 */

	public thread_new_firmware_image_mp4_download(int Sum,int IndexOffset, Context ctx, List<NewFirmwareImagejson> imageList, List<NewFirmwareMp4json> mp4list, IAlbumDataHelper adh, int type) {
		Log.e(TAG, "线程被创建");


		this.Sum=Sum;
		this.IndexOffset=IndexOffset;

		preferencesUtil=new PreferencesUtil(ctx);
		// Read here, before any download writes the key, so it holds the byte count saved by an
		// earlier interrupted run.
		DownloadedFileIndexOffset=preferencesUtil.getInt("KEY_SYNCING_DOWNLOADED_FILE_INDEX",0);

		// Both status flags start at "0"; run() sets only the flag for its own type to "1" and
		// puts it back to "0" when it finishes or stops.
		preferencesUtil.setString("KEY_SYNCING_IMAGE_STATUS","0");
		preferencesUtil.setString("KEY_SYNCING_VIDEO_STATUS","0");

		preferencesUtil.setInt("KEY_SYNCING_SUM",Sum);
		preferencesUtil.setInt("KEY_SYNCING_TYPE", type);

		this.imageList=imageList;
		this.mp4List=mp4list;

		EnteringLive=false;
		message=new NoteAlbum();

		// Registration is undone when run() returns.
		EventBus.getDefault().register(this);

		this.adh=adh;
		this.type=type;

	}

	/**接收到开始视频下载、进入直播或停止同步的消息后终止下载*/
	public void onEventMainThread(BusEvent event){
		// Matching ignores case; all three texts have the same effect, and any other text is
		// ignored.
		if(event.getText().equalsIgnoreCase("VideoDownloadStart")){
			Log.e(TAG, "接受到eventBus消息::暂停下载");
			EnteringLive = true;
		}else if (event.getText().equalsIgnoreCase("PlayLiveStart")) {
			EnteringLive =true;
			Log.e(TAG, "接受到eventBus消息::暂停下载");
		}else if (event.getText().equalsIgnoreCase("StopSyncing")){
			EnteringLive =true;
			Log.e(TAG, "用户点击了停止下载操作");
		}
	}

	@Override
	public void run() {
		super.run();
		// The finally block makes sure the thread is unregistered from EventBus on every exit,
		// including the early returns on a stop.
		try {
		if(type==GRIDVIEW_IMAGE){
			preferencesUtil.setString("KEY_SYNCING_IMAGE_STATUS", "1");
			Log.e(TAG,"开始下载图片,首先进行排序，按照日期的排列,优先下载日期靠前的--图片个数"+imageList.size());
			// Sorts the caller's list in place using NewFirmwareImagejson's own ordering.
			Collections.sort(imageList, new Comparator<NewFirmwareImagejson>() {
				@Override
				public int compare(NewFirmwareImagejson lhs, NewFirmwareImagejson rhs) {
					return lhs.compareTo(rhs);
				}
			});

			for (int i = 0; i <imageList.size(); i++) {
				// Checked before each file, so a stop lets the current file finish; returning here
				// skips the "complete" message.
				if (EnteringLive) {
					preferencesUtil.setString("KEY_SYNCING_IMAGE_STATUS", "0");
					return;
				}
				NewFirmwareImagejson bean=imageList.get(i);
				Log.e(TAG,"下载图片 ： "+bean.getFileName());
				// Skipped files post no progress, so the posted index can jump, for example from 2
				// to 5.
				if(adh.ImageExistOnRecord(bean.getFileName())){//如果已经存储过该图片了，就不再进行下载
					Log.e(TAG,"图片已经存在于数据库，跳过去");
				}else {
					String current_url = DownloadUrl + bean.getJpgfolder() + "/" + bean.getFileName();
					// Written under a ".tmp" name so that a partial file never matches the ".JPG"
					// filter in scanNewFirmwarePicture.
					boolean result = downloadImage(true, current_url, Constant.z_constant.Image_New_sd_path, bean.getFileName()+".tmp");
					if (result) {
						Log.d(TAG, "下载成功的");
						FileUtils.renameToNewFile(Constant.z_constant.Image_New_sd_path+"/"+bean.getFileName()+".tmp",Constant.z_constant.Image_New_sd_path+"/"+bean.getFileName());
						/**在此同步图片数据库*/
						adh.recordImageDownloaded(bean.getFileName());
						message=new NoteAlbum();
						message.setSum(imageList.size());
						message.setTag("refresh_Downloading");
						// result is always true inside this branch, so the file name is always
						// set.
						message.setDownloadFileName(result ? bean.getFileName() : null);

						// Saved before posting, so a reader of preferences sees the same position
						// as the event.
						preferencesUtil.setInt("KEY_SYNCING_INDEX", IndexOffset + i + 1);
						message.setIndex((i + 1));
						EventBus.getDefault().post(message);
					}
				}

			}
			///////////////////////////////////////<图片下载>/////////////////////////////////////////////////////////////////////
			Log.e(TAG,"图片同步下载结束 :"); preferencesUtil.setString("KEY_SYNCING_IMAGE_STATUS", "0");
			message=new NoteAlbum();
			message.setSum(imageList.size());
			message.setTag("complete");
			// The fail count is always reported as 0; failed images only show up as missing
			// progress steps.
			message.setDownloadFailCount(0);
			EventBus.getDefault().post(message);
			///////////////////////////////////////</图片下载>/////////////////////////////////////////////////////////////////////
		}else if(type==GRIDVIEW_VEDIO||type==GRIDVIEW_ALERM_VEDIO){
			preferencesUtil.setString("KEY_SYNCING_VIDEO_STATUS", "1");
			Log.e(TAG,"图片下载完毕，开始下载视频");
			Log.e(TAG,"先发出一条消息，显示视频进度，不然就显示的自动同步较为不美观");
			// One NoteAlbum object is reused and reposted for every video event. This first post,
			// with index 1, comes before any download.
			message.setSum(mp4List.size());
			message.setTag("downloading_mp4");//数据传回是用来分辨是不是同步时发出的downloading消息
			message.setIndex(1);
			EventBus.getDefault().post(message);
			///////////////////////////////////////<视频下载>/////////////////////////////////////////////////////////////////////
			for(int i=0;i<mp4List.size();i++){
				NewFirmwareMp4json bean=mp4List.get(i);

				// 已在数据库中且不是上次被打断的文件时跳过
				if(adh.ifMp4ExistInDataBaseByName(bean.getFilename())&&!preferencesUtil.getString("KEY_SYNCING_LAST_FILE_NAME","123edc").equalsIgnoreCase(bean.getFilename())){
					Log.e(TAG,"该视频已经在手机数据库中，跳过去");
				}else {
					String current_url = DownloadUrl + bean.getMp4folder() + "/" + bean.getFilename();
					// Exception videos go to the exception folder and the others to the gesture
					// folder. The related thumbnail is fetched first without progress events, and
					// its result is ignored.
					if (bean.isException()) {
						if (bean.getRelatedImageName() != null) {
							String thumbUrl = DownloadUrl + bean.getTitlefolder() + "/" + bean.getRelatedImageName();
							downloadImage(false, thumbUrl, mp4ThumbPath, StringUtil.getNameWithoutMP4(bean.getFilename())); //不显示进度

						}


						boolean result = downloadImage(true, current_url, Constant.z_constant.Mp4_New_Exception_path, bean.getFilename() + ".tmp");
						// Checked after the download, so a stop inside downloadImage returns
						// without posting progress for that file.
						if (EnteringLive) {
							preferencesUtil.setString("KEY_SYNCING_VIDEO_STATUS", "0");
							return;
						}
						if(result){
							message.setSum(mp4List.size());
							message.setTag("downloading_mp4");//数据传回是用来分辨是不是同步时发出的downloading消息
							message.setDownloadFileName(result ? bean.getFilename() : null);
							preferencesUtil.setInt("KEY_SYNCING_INDEX", IndexOffset + i + 1);
							message.setIndex((i + 1));
							EventBus.getDefault().post(message);
						}else {
							Log.e(TAG,"视频下载失败");
						}
					} else {
						if (bean.getRelatedImageName() != null) {
							String thumbUrl = DownloadUrl + bean.getTitlefolder() + "/" + bean.getRelatedImageName();
							downloadImage(false, thumbUrl, mp4ThumbPath, StringUtil.getNameWithoutMP4(bean.getFilename())); //不显示进度
						}
						boolean result = downloadImage(true, current_url, Constant.z_constant.Mp4_New_Gesture_path, bean.getFilename() + ".tmp");
						if (EnteringLive) {
							preferencesUtil.setString("KEY_SYNCING_VIDEO_STATUS", "0");
							return;
						}
						if(result){
							message.setSum(mp4List.size());
							message.setTag("downloading_mp4");//数据传回是用来分辨是不是同步时发出的downloading消息
							message.setDownloadFileName(result ? bean.getFilename() : null);
							preferencesUtil.setInt("KEY_SYNCING_INDEX", IndexOffset + i + 1);
							message.setIndex((i + 1));
							EventBus.getDefault().post(message);
						}else {
							Log.e(TAG,"视频下载失败");
						}
					}
				}
			}
			Log.e(TAG,"本地视频和异常视频下载结束 :");
			// Reached only when no stop occurred during the video loop.
			preferencesUtil.setString("KEY_SYNCING_VIDEO_STATUS", "0");
			message.setTag("complete");
			message.setDownloadFailCount(0);
			EventBus.getDefault().post(message);
			///////////////////////////////////////</视频下载>/////////////////////////////////////////////////////////////////////
		}
		} finally {
			EventBus.getDefault().unregister(this);
		}
	}

	/**开始下载指定的url的图*/
	private boolean downloadImage(boolean NoMp4Nails,String targetUrl,String targetFilePath,String fileName){
		// Returns true only when the response stream is read to its end.
		boolean success=false;
		Log.e(TAG,"正在下载:"+targetUrl);
		// Names containing "(" are rejected before any folder or file is touched, and the rescan
		// in finally does not run for them.
		if(fileName.contains("(")){
			Log.e(TAG,"视频名字有括号，跳过不下");
			return false;
		}
		File folder=new File(targetFilePath);
		if(!folder.exists()){
			folder.mkdirs();
		}
		/**存储到手机中图片的信息　，parent目录的路径  child目录的名font*/
		File targetFile=new File(targetFilePath,fileName);
		// Comparing canonical paths rejects names whose ".." segments or separators would place
		// the file outside the target folder.
		if(!isInsideFolder(folder,targetFile)){
			Log.e(TAG,"文件名超出目标目录，跳过不下");
			return false;
		}
		//若本地图片文件夹下有同名文件夹，则删除
		if(targetFile.isDirectory()){
			targetFile.delete();
			try {
				targetFile.createNewFile();
			} catch (IOException e) {
				Log.e(TAG,""+ e.toString());
				e.printStackTrace();
			}
		}
		HttpURLConnection conn=null;
		RandomAccessFile rndFile=null;
		InputStream inputstream=null;
		try {
			// Mode "rw" creates the file if needed and does not truncate it; writing starts at
			// offset 0.
			rndFile=new RandomAccessFile(targetFilePath+File.separator+fileName,"rw");

		} catch (Exception e2) {
			e2.printStackTrace();
			Log.e(TAG, "RandomFile : " + e2.toString());
			return false;
		}
		try {
			URL url=new URL(targetUrl);
			conn=(HttpURLConnection) url.openConnection();
			// Two seconds to connect and five seconds between reads; a timeout raises an
			// IOException and goes to the catch below.
			conn.setConnectTimeout(1000*2);
			conn.setReadTimeout(1000*5);
			int lastIndex=0;
			// Applies only to progress-reporting downloads while a saved byte count is positive;
			// both the Range start and the seek use lastIndex, which is 0 here.
			if(NoMp4Nails && preferencesUtil.getInt("KEY_SYNCING_DOWNLOADED_FILE_INDEX", 0) > 0){
				conn.setRequestProperty("Range", "bytes=" + lastIndex + "-");
				rndFile.seek(lastIndex);
			}
			Log.e(TAG,conn.getResponseCode()+"状态码");
			inputstream=conn.getInputStream();
			byte[] buffer=new byte[1024*5];
			int len;
			int index=0;
			NoteAlbum event=null;
			List<String> values=conn.getHeaderFields().get("content-Length");//文件总长度
			// Defaults to 1 when the length header is absent, so progress events always carry a
			// total.
			int sum=1;
			if(values!=null&&!values.isEmpty()){
				 sum=Integer.parseInt(values.get(0));
			}
			while ((len=inputstream.read(buffer))!=-1) {
				rndFile.write(buffer, 0, len);
				index+=len;

				// Only video files with progress can be paused mid-stream. The name, and offset
				// plus bytes written, are saved, and false is returned. The finally block still
				// runs, and the partial file stays on disk.
				if (EnteringLive&&type!=GRIDVIEW_IMAGE&&NoMp4Nails) {
					preferencesUtil.setString("KEY_SYNCING_LAST_FILE_NAME", fileName);
					preferencesUtil.setString("KEY_SYNCING_IMAGE_STATUS", "0");
					preferencesUtil.setInt("KEY_SYNCING_DOWNLOADED_FILE_INDEX", DownloadedFileIndexOffset + index);
					return false;
				} else{
					// Each chunk read without a stop clears the interruption markers, so only the
					// latest stop is remembered.
					preferencesUtil.setString("KEY_SYNCING_LAST_FILE_NAME", "123edc");
					preferencesUtil.setInt("KEY_SYNCING_DOWNLOADED_FILE_INDEX", 0);
					if(NoMp4Nails) {
						event = new NoteAlbum("update_one_time");
						if (fileName.equalsIgnoreCase(preferencesUtil.getString("KEY_SYNCING_LAST_FILE_NAME", "123edc"))) {//只有其是之前打断过的文件时，才考虑之前保存的返回的offset
							event.setIndex(DownloadedFileIndexOffset + index);
						} else {
							// The index is the byte count of this file: three full 5120-byte
							// chunks give 15360.
							event.setIndex(index);
						}
						event.setSum(sum);
						EventBus.getDefault().post(event);
					}

				}
			}
			/**<----先将其名称字符串的最后的.tmp的后缀名改去掉再进行图片的的转存*/
			if(fileName.endsWith(".tmp")) {
				String path = targetFile.getAbsolutePath();
				FileUtils.renameToNewFile(targetFile.getAbsolutePath(), path.substring(0, path.indexOf(".tmp")));
			}
			success=true;
		} catch (MalformedURLException e) {
			Log.e(TAG,"url错误"+e.toString());
			SomeUtils.deleteFile(targetFile.getAbsolutePath());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG,""+e.toString());
			// A full-storage error is reported as a BusEvent with text "ENOSPC", in addition to
			// the log.
			if(e.getMessage()!=null&&e.getMessage().contains("ENOSPC"))
			EventBus.getDefault().post(new BusEvent("ENOSPC"));
			e.printStackTrace();
			// On any read or write error the partial file is deleted, so the next run starts it
			// again.
			SomeUtils.deleteFile(targetFile.getAbsolutePath());
		}finally{
			Log.e(TAG,fileName+"__ok");
			// Runs after every attempt that reached this try, including a stop and thumbnail
			// downloads, so the database and its posted snapshot follow each file.
			getImg();

			EventBus.getDefault().post(new AllDownBean(adh.extractImageDataFromDatabase(),adh.extractGestureDataFromDatabase(),adh.extractExceptionDataFromDatabase()));
			if(inputstream!=null){
				try {
					inputstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				// rndFile is never null here, because a failed open returned before this try.
				rndFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return success;
	}

	/**
	 * True only when file's canonical path lies under folder's canonical path.
	 */
	private boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			String target = file.getCanonicalPath();
			// The trailing separator keeps "/a/b" from matching a file under "/a/bc".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			Log.e(TAG, "" + e.toString());
			// If a path cannot be resolved, the file is treated as outside, so the download is
			// skipped.
			return false;
		}
	}

	/**
	 * Scans the system image folder for gesture and exception photos and adds each photo the
	 * database lacks. When FileUtils.getRelatedMp4 names a video, it also adds a row pairing that
	 * video, under the gesture folder, with the photo. It then scans the download folders. Any
	 * exception is caught and logged, so a failed scan never changes the download result.
	 */
	private void getImg() {
		try{
			String filePath= Constant.SDPath.PATH_SYSTEM_IMG;
			String mp4FilePath = Constant.z_constant.Mp4_New_Gesture_path;

			File file = new File(filePath);
			if (!file.exists()) {
				// The folder is created and then listed anyway; the listing simply finds nothing.
				file.mkdirs();//创建文件夹
				Log.e(TAG, "file is not exist");
			}

			File[] GestureImages = file.listFiles(new GestureImageFilter());

			File[] ExceptionImages = file.listFiles(new ExceptionImageFilter());
			// listFiles returns null if the folder cannot be read; it is then treated as empty.
			if (GestureImages == null) GestureImages = new File[0];
			if (ExceptionImages == null) ExceptionImages = new File[0];

			Log.e(TAG, "手势拍照图片个数" + GestureImages.length);
			Log.e(TAG, "异常拍照图片个数 " + ExceptionImages.length);
			/**手势拍照的相应bangeMp4和Gesture的同时迭代加入*/
			MachineBitmap bean;
			MachineBitmap mp4Bean;

			for (File f : GestureImages) {
				// The existence check by absolute path keeps repeated scans, which run after every
				// download, from inserting duplicate rows.
				if (!adh.ImageExistOnDatabase(f.getAbsolutePath())) {
					bean = new MachineBitmap();
					bean.setFilePath(f.getAbsolutePath());
					bean.setIfMp4(false);
					bean.setIfDataSepater(false);
					adh.insertOneImage(f.getAbsolutePath(), StringUtil.getDateFromImagePath(f.getName()));

					// A photo with no related video is still added as an image; only the video row
					// is left out.
					String alarmImage = FileUtils.getRelatedMp4(f.getName());
					if (alarmImage != null) {
						mp4Bean = new MachineBitmap();
						mp4Bean.setIfDataSepater(false);
						mp4Bean.setIfMp4(true);
						mp4Bean.setFilePath(mp4FilePath + "/" + alarmImage);
						mp4Bean.setRelatedPath(f.getAbsolutePath());
						adh.insertOneGesture(mp4FilePath + "/" + alarmImage, f.getAbsolutePath(), StringUtil.getDateFromMp4Path(alarmImage));

					}
				}
			}
			Log.e(TAG, "手势拍照处理结束");
			/**异常拍照的相应bangeMp4和Gesture的同时迭代加入*/
			for (File f : ExceptionImages) {
				// Uses the same per-path existence check as the gesture loop, so photos already in
				// the database are skipped.
				if (!adh.ImageExistOnDatabase(f.getAbsolutePath())) {
					bean = new MachineBitmap();
					bean.setFilePath(f.getAbsolutePath());
					bean.setIfDataSepater(false);
					bean.setIfMp4(false);
					adh.insertOneImage(f.getAbsolutePath(), StringUtil.getDateFromImagePath(f.getName()));

					String alarmImage = FileUtils.getRelatedMp4(f.getName());
					if (alarmImage != null) {
						mp4Bean = new MachineBitmap();
						mp4Bean.setIfDataSepater(false);
						mp4Bean.setIfMp4(true);
						mp4Bean.setFilePath(mp4FilePath + "/" + alarmImage);
						mp4Bean.setRelatedPath(f.getAbsolutePath());
						adh.insertOneException(mp4FilePath + "/" + alarmImage, f.getAbsolutePath(), StringUtil.getDateFromMp4Path(alarmImage));
					}
				}
			}

			Log.e(TAG, "图片检索完毕,开始排序 ");
			/**scan mehome den  root path*/

			scanMehomeRootMp4();//扫描mehome文件根目录


			scanNewFirmwarePicture();
			scanNewFirmwareGestureVedio();
			scanNewFirmwareWarningVedio();


		}catch(Exception e){
			Log.e(TAG, "检索sd卡多媒体出现错误："+e.toString());

		}
	}

	/**
	 * //获取所有新版固件的图片
	 */
	private void scanNewFirmwarePicture(){
		// Adds every finished image in the download folder that the database lacks, with a date
		// taken from its file name.
		File newImageFile=new File(Constant.z_constant.Image_New_sd_path);
		if(newImageFile.exists()){
			File[] files=newImageFile.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					// The suffix test is case-sensitive, so ".jpg" files and ".tmp" partials are
					// not added.
					return filename.endsWith(".JPG");
				}
			});
			// listFiles returns null when the folder cannot be read; the scan then adds nothing.
			if(files==null) return;
			for(File f:files)
				if(!adh.ImageExistOnDatabase(f.getAbsolutePath())){//如果数据库中不存在该图片
					adh.insertOneImage(f.getAbsolutePath(), StringUtil.getDateFromImagePath(f.getName()));
				}
		}
	}
	/**
	 *
	 * 获取所有bangge视频
	 *
	 */
	private void scanNewFirmwareGestureVedio(){
		// Adds each ".MP4" in the gesture folder that the database lacks, pairing it with a
		// thumbnail path formed from the thumbnails prefix and a name derived from the video path.
		Log.e(TAG,"开始扫描video.mehome");
		String thumbNailPath=Constant.SDPath.PATH_VIDEO_THUMBNAILS;
		File newGestureFile=new File(Constant.z_constant.Mp4_New_Gesture_path);
		if(newGestureFile.exists()){
			File[] files=newGestureFile.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".MP4");
				}
			});
			if(files!=null)
				for(File f:files)
					if(!adh.GestureVideosExistOnDatabase(f.getAbsolutePath())){
						adh.insertOneGesture(f.getAbsolutePath(), thumbNailPath + StringUtil.getFileNameFromMp4FilePath(f.getAbsolutePath()), StringUtil.getDateFromMp4Path(f.getName()));
					}

		}

	}
	/**
	 * 获取所有异常视频
	 */
	private void scanNewFirmwareWarningVedio(){
		// Same scan as for gesture videos, applied to the exception folder and inserting exception
		// rows.
		String thumbNailPath=Constant.SDPath.PATH_VIDEO_THUMBNAILS;
		File newWarrningFile=new File(Constant.z_constant.Mp4_New_Exception_path);
		if(newWarrningFile.exists()){
			File[] files=newWarrningFile.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".MP4");
				}
			});
			if(files==null) return;
			for(File f:files)
				if(!adh.ExceptionVideosExistOnDatabase(f.getAbsolutePath(), "gTable")){
					adh.insertOneException(f.getAbsolutePath(), thumbNailPath + StringUtil.getFileNameFromMp4FilePath(f.getAbsolutePath()), StringUtil.getDateFromMp4Path(f.getName()));
				}
		}

	}
	/**
	 * //获取所有mehome根目录下的mp4文件
	 */
	private void scanMehomeRootMp4(){
		Log.e(TAG, "扫描mehome文件根目录的mp4文件");
		// Lists the same folder as scanNewFirmwareGestureVedio, with the same filter and insert.
		String mehomeRootMp4=Constant.z_constant.Mp4_New_Gesture_path;
		String thumbNailPath=Constant.SDPath.PATH_VIDEO_THUMBNAILS;
		File mehomeRootFile=new File(mehomeRootMp4);
		if(mehomeRootFile.exists()){
			File[] bangGeMp4s=mehomeRootFile.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".MP4");
				}
			});
			// A null listing, when the folder cannot be read, skips the loop.
			if(bangGeMp4s!=null)
				for(File f:bangGeMp4s)
					if(!adh.GestureVideosExistOnDatabase(f.getAbsolutePath())){
						adh.insertOneGesture(f.getAbsolutePath(), thumbNailPath + StringUtil.getFileNameFromMp4FilePath(f.getAbsolutePath()), StringUtil.getDateFromMp4Path(f.getName()));
					}

		}

		Log.e(TAG, "mehome文件根目录的mp4文件扫描结束");

	}
}
