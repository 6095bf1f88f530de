/*
 * Holds one video item's listing data and local-file details, and runs its download. DownloadFile
 * creates a DownloadTask once, marks the entry at the given index of CarRecordContant.mVideoInfo
 * as running and in progress, and starts a thread that calls CustomerHttpClient.download. Progress
 * is re-posted on EventBus as "persent:<percent>:<index>". At 100 the entry is set finished and
 * unchecked, and on an exception it is set paused. Listeners added with addChangeListenner are
 * called by notifyChange.
 */
package com.lanbetro.common;

import android.content.Context;
import android.util.Log;

import com.lanbetro.tv.Carcam.carrecord.BusEvent;
import com.lanbetro.tv.Carcam.carrecord.MeHomeService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class VideoInfo implements Serializable
{

	public static final String STATE_NOMAL = "nomal";
	public static final String STATE_FINISH = "finish";
	public static final String STATE_START = "start";
	public static final String STATE_PROGRES = "progres";
	public static final String STATE_PAUSE = "pause";
	public static final String STATE_WAIT = "wait";
	public static final String STATE_REMOVE = "remove";
	
	private static final String TAG = "VideoInfo";

	private String time;

	private String thumbnail;

	private String filename;

	private boolean isCheckBox = false;

	private String strFileShortName;

	public int nPercent = 0;

	private long nSize = 0;

	private String status = STATE_NOMAL;

	private String strLocalPath;

	private boolean bExistLocal = false;

	private long localsize = 0;

	/**
	 * setstate, getstate and the seven-argument constructor all use state, not status, and it
	 * starts as STATE_NOMAL.
	 */
	private String state = STATE_NOMAL;

	public HttpUtil mHttpUtil = new HttpUtil();

	public boolean isRunning = false;

	/**
	 * The first DownloadFile call creates this and later calls reuse it. Its item index is fixed
	 * at creation, so a later call with another index still downloads the first index.
	 */
	public DownloadTask mDownloadTask;

	public interface OnChangeListenner
	{
		void onChange(String name, VideoInfo info, String type);
	}

	/**
	 * This is null until the first addChangeListenner call, and notifyChange does nothing while it
	 * is null.
	 */
	public ArrayList<OnChangeListenner> changeListenners;

	public VideoInfo(String timev, String thumbnailv)
	{
		time = timev;
		thumbnail = thumbnailv;
	}

	public VideoInfo(String timev, String thumbnailv, boolean bCheckbox)
	{
		time = timev;
		thumbnail = thumbnailv;
		isCheckBox = bCheckbox;
	}

	public VideoInfo()
	{

	}

	public VideoInfo(String timev, String thumbnailv, boolean bCheckbox, long nsize)
	{
		time = timev;
		thumbnail = thumbnailv;
		isCheckBox = bCheckbox;
		nSize = nsize;
	}

	public VideoInfo(String timev, String thumbnailv, boolean bCheckbox, long nsize, String strFileShortNamev,
			String status, String filenamev)
	{
		time = timev;
		thumbnail = thumbnailv;
		isCheckBox = bCheckbox;
		nSize = nsize;
		this.strFileShortName = strFileShortNamev;
		this.state = status;
		this.filename = filenamev;
	}

	public String getfilename()
	{
		return filename;
	}

	public void setfilename(String v)
	{
		filename = v;
	}

	public String getthumbnail()
	{
		return thumbnail;
	}

	public void setthumbnail(String v)
	{
		thumbnail = v;
	}

	public String gettime()
	{
		return time;
	}

	public void settime(String v)
	{
		time = v;
	}

	public boolean isCheckBox()
	{
		return isCheckBox;
	}

	public void setCheckBox(boolean checkBox)
	{
		isCheckBox = checkBox;
	}

	public void setFileShortName(String strFileShortNamev)
	{
		strFileShortName = strFileShortNamev;
	}

	public String getFileShortName()
	{
		return strFileShortName;
	}

	public void setlocalsize(long v)
	{
		localsize = v;
	}

	/**
	 * Each call re-checks the file at strLocalPath. If the file exists, bExistLocal becomes true
	 * and localsize comes from FileSizeUtil with unit argument 1, cast to long. Otherwise
	 * bExistLocal becomes false and the last stored localsize is returned. A null path makes new
	 * File throw, and the empty catch returns the cached value.
	 */
	public long getlocalsize()
	{
		try
		{
			File filetmp = new File(strLocalPath);
			if (filetmp.exists())
			{
				bExistLocal = true;
				localsize = (long) FileSizeUtil.getFileOrFilesSize(strLocalPath, 1);
			}
			else
			{
				bExistLocal = false;
			}
		}
		catch (Exception e)
		{
		}

		return localsize;
	}

	public void setstate(String v)
	{
		state = v;
	}

	public String getstate()
	{
		return state;
	}

	public void setSize(long v)
	{
		nSize = v;
	}

	public long getSize()
	{
		return nSize;
	}

	public void setstrLocalPath(String v)
	{
		strLocalPath = v;
	}

	public String getstrLocalPath()
	{
		return strLocalPath;
	}

	public boolean getbExistLocal()
	{
		return bExistLocal;
	}

	public void setbExistLocal(boolean v)
	{
		bExistLocal = v;
	}

	/**
	 * a_nType indexes CarRecordContant.mVideoInfo and must be in range, or get throws before any
	 * thread starts. The flag and state are set on that entry, which need not be this object.
	 * "isRunning" is posted right after the thread starts.
	 */
	public void DownloadFile(Context context, int a_nType)
	{
		if (null == mDownloadTask)
		{
			mDownloadTask = new DownloadTask(context, a_nType);
		}
		CarRecordContant.mVideoInfo.get(a_nType).isRunning = true;
		CarRecordContant.mVideoInfo.get(a_nType).setstate(VideoInfo.STATE_PROGRES);
		mDownloadTask.BeginDown();
		EventBus.getDefault().post(new BusEvent("isRunning"));
	}

	/**
	 * This does nothing until DownloadFile has created a task. Otherwise it only clears the
	 * indexed entry's flag and posts "isNotRunning".
	 */
	public void PauseDown(int a_nType)
	{
		if (null != mDownloadTask)
		{
			CarRecordContant.mVideoInfo.get(a_nType).isRunning = false;
			EventBus.getDefault().post(new BusEvent("isNotRunning"));
		}

	}

	public boolean isRunning()
	{
		return isRunning;
	}

	public void setRunning(boolean isRunning)
	{
		this.isRunning = isRunning;
	}

	public void notifyChange(String type)
	{
		if (changeListenners != null)
		{
			for (OnChangeListenner onChangeListener : changeListenners)
			{
				onChangeListener.onChange(strFileShortName, this, type);
			}
		}
	}

	/**
	 * Because the method is synchronized and checks contains first, adding the same listener twice
	 * keeps one entry.
	 */
	public synchronized void addChangeListenner(OnChangeListenner listenner)
	{
		if (changeListenners == null || !changeListenners.contains(listenner))
		{
			if (changeListenners == null)
			{
				changeListenners = new ArrayList<OnChangeListenner>();
			}
			changeListenners.add(listenner);
		}
	}

	public class DownloadTask
	{
		private Context context;

		private VideoInfo app;
		private volatile boolean running = true;
		File filetmp;

		int nItemIndex = 0;

		public DownloadTask(Context a_Context, int a_nType)
		{
			this.context = a_Context;
			nItemIndex = a_nType;
		}

		/**
		 * Each call starts a new thread; a failed download is logged and the item is marked paused.
		 */
		public void BeginDown()
		{
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						CustomerHttpClient.download(context,
								CarRecordContant.mVideoInfo.get(nItemIndex),
								new CustomerHttpClient.DownLoadTaskCallBack()
								{
									@Override
									public void onProgressUpdate(Integer values)
									{
										// Zero and negative values post nothing. For example,
										// values 42 with nItemIndex 3 posts "persent:42:3". Values
										// above 100 are posted with no state change.
										if (values > 0)
										{
											String strPercent = String.valueOf(values);
											String strIndex = String.valueOf(nItemIndex);
											String SendMessage = "persent:" + strPercent + ":"
													+ strIndex;

											if (values > 100)
											{

											}
											else
											{
												if (values == 100)
												{
													// The bounds check skips the update for an
													// out-of-range index. At exactly 100 the entry is
													// set finished before the event goes out, so
													// subscribers see the final state.
													if (Integer.valueOf(strIndex) < CarRecordContant.mVideoInfo
															.size())
													{
														// 达到刷新的目的
														CarRecordContant.mVideoInfo
																.get(Integer.valueOf(strIndex))
																.setstate(VideoInfo.STATE_FINISH);
														CarRecordContant.mVideoInfo
																.get(Integer.valueOf(strIndex))
																.setCheckBox(false);
													}
												}
											}
											MeHomeService.setNotiType();
											EventBus.getDefault().post(new BusEvent(SendMessage));
										}
									}

								});
					}
					catch (Exception e)
					{
						Log.e(TAG, "download failed", e);
						// An out-of-range index skips the state change, but "isNotRunning" is
						// still posted.
						if (nItemIndex < CarRecordContant.mVideoInfo.size())
						{
							CarRecordContant.mVideoInfo.get(nItemIndex).isRunning = false;
							CarRecordContant.mVideoInfo.get(nItemIndex).setstate(VideoInfo.STATE_PAUSE);
						}
						EventBus.getDefault().post(new BusEvent("isNotRunning"));
					}
				}
			}.start();

		}

		/**
		 * This is separate from the anonymous callback in BeginDown. A value of 100 goes to
		 * finishDownload, and any other value notifies the outer item's listeners with
		 * STATE_PROGRES.
		 */
		public void onProgressUpdate(Integer values)
		{
			if (values == 100)
			{
				finishDownload(app);
			}
			else
			{
				notifyChange(VideoInfo.STATE_PROGRES);
			}

		}

		public synchronized void finishDownload(VideoInfo info)
		{
			info.state = VideoInfo.STATE_FINISH;
			notifyChange(VideoInfo.STATE_PROGRES);
		}

	}

}
