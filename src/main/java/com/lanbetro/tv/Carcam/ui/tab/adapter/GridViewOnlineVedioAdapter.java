/*
 * Binds a list of VideoInfo records to grid cells that show a shortened timestamp, download
 * progress, a selection mark, a type icon and a thumbnail. The list is held by reference and can
 * be replaced with setmVideoInfo, after which the caller must notify the adapter so cells redraw.
 * getView inflates a cell once, caches its child views in an UpdateViewCacheHolder stored as the
 * view tag, and on every call rebinds all of them from the item at that position. Binding a
 * running item that has reached 100 percent also writes back to that item, marking it as present
 * locally and in state "finish".
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.ui.view.ProgressWheel;
import com.lanbetro.tv.Carcam.ui.view.RemoteImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GridViewOnlineVedioAdapter extends BaseAdapter {
	private  String TAG="GridViewOnlineVedioAdapter";

	private Context context;
	/**
	 * Shared with the caller, not copied, so edits to the caller's list show up on the next
	 * redraw; getCount throws NullPointerException if this is null.
	 */
	private List<VideoInfo> mVideoInfo = null;

	public void setmVideoInfo(List<VideoInfo> mVideoInfo) {
		this.mVideoInfo = mVideoInfo;
	}

	public GridViewOnlineVedioAdapter(Context context,
			List<VideoInfo> mVideoInfo2) {
		this.context = context;
		this.mVideoInfo = mVideoInfo2;

	}

	/**
	 * Holds the child views of one inflated cell so that a recycled cell skips findViewById;
	 * getIcon and setIcon only read and write thumbnail.
	 */
	class UpdateViewCacheHolder {
		TextView tv;
		RemoteImageView thumbnail;
		ProgressWheel progressBar;
		View mView;
		TextView tvpercent;
		ImageView update_check;
		ImageView playicon;
		public RemoteImageView getIcon() {
			return thumbnail;
		}

		public void setIcon(RemoteImageView icon) {
			this.thumbnail = icon;
		}

		/**
		 * Position the cell was first inflated for; it is not updated when the cell is reused for
		 * another row.
		 */
		int nPos;
		View mViewTran;
	}

	public int getCount() {
		return mVideoInfo.size();
	}

	/**
	 * Returns the position itself rather than the VideoInfo, so callers must index mVideoInfo
	 * themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		UpdateViewCacheHolder updateViewCache;
		String strState = "";
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.video_item_new,
					null);
			updateViewCache = new UpdateViewCacheHolder();
			updateViewCache.tv = (TextView) convertView
					.findViewById(R.id.filetime);
			updateViewCache.thumbnail = (RemoteImageView) convertView
					.findViewById(R.id.thumbnail);
			updateViewCache.progressBar = (ProgressWheel) convertView
					.findViewById(R.id.pw_spinner);
			updateViewCache.mView = convertView
					.findViewById(R.id.frame_thumbnail);
			updateViewCache.tvpercent = (TextView) convertView
					.findViewById(R.id.tvpercent);
			updateViewCache.update_check = (ImageView) convertView
					.findViewById(R.id.onlinevedio_sel);
			updateViewCache.nPos = position;
			updateViewCache.mViewTran = convertView
					.findViewById(R.id.viewtran);
			updateViewCache.playicon=(ImageView) convertView
					.findViewById(R.id.play_icon);
			convertView.setTag(updateViewCache);
		} else {
			updateViewCache = (UpdateViewCacheHolder) convertView.getTag();
		}
		// Any exception while binding, such as a timestamp that does not parse or a null state, is
		// caught and dropped, and the cell is returned with whatever was set before the failure.
		try {
			String strDatetime = mVideoInfo.get(position).gettime();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat formatternew = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date datetime = formatter.parse(strDatetime);
			String strFormatOut = formatternew.format(datetime);
			// Cuts everything up to and including the first hyphen, which removes the year and
			// leaves "MM-dd HH:mm:ss".
			strFormatOut=strFormatOut.substring(strFormatOut.indexOf("-") + 1,
					strFormatOut.length());
			updateViewCache.tv.setText(strFormatOut);
			if (mVideoInfo.get(position).isRunning) {
				if (updateViewCache.progressBar != null) {

					// Both the wheel and the percent text are shown only if the wheel is hidden,
					// so the two stay in step when a recycled cell is reused.
					if (updateViewCache.progressBar.getVisibility() != View.VISIBLE) {
						updateViewCache.progressBar
								.setVisibility(View.VISIBLE);
						updateViewCache.tvpercent.setVisibility(View.VISIBLE);
					}
				}
				if (updateViewCache.progressBar != null) {
					// Converts percent to a sweep in degrees out of 360; for example, 45 percent
					// gives 45*360/100 = 162, with integer division dropping any fraction.
					int nProgess = mVideoInfo.get(position).nPercent * 360
							/ 100;
					// At 100 percent the progress views are hidden and the item itself is changed,
					// so on later binds the item is handled by the "finish" branch if isRunning is
					// cleared.
					if (mVideoInfo.get(position).nPercent == 100) {
						nProgess = 360;
						updateViewCache.progressBar.setVisibility(View.GONE);
						updateViewCache.tvpercent.setVisibility(View.GONE);
						mVideoInfo.get(position).setbExistLocal(true);
						mVideoInfo.get(position).setstate("finish");
					}
					updateViewCache.progressBar.setProgress(nProgess);
					updateViewCache.tvpercent.setText(String
							.valueOf(mVideoInfo.get(position).nPercent) + "%");

					updateViewCache.tvpercent.setTextColor(context
							.getResources().getColor(R.color.lightOrange));
					// Logs the percent of the item at nPos, which after recycling can be a
					// different row from position.
					Log.e(TAG,
							"----------:"
									+ String.valueOf(mVideoInfo
											.get(updateViewCache.nPos).nPercent));
				}
				if (updateViewCache.mViewTran != null) {
					updateViewCache.mViewTran.setVisibility(View.GONE);
				}
			} else {
				// Items that are not running are shown by state: "finish" hides all progress
				// views, "pause" shows a partial percent, and any other state hides them as well;
				// a null state throws here and is caught below.
				strState = mVideoInfo.get(position).getstate();
				if (strState.equalsIgnoreCase("finish")) {
					updateViewCache.progressBar.setVisibility(View.GONE);
					updateViewCache.tvpercent.setVisibility(View.GONE);
					updateViewCache.mViewTran.setVisibility(View.GONE);
				} else if (strState.equalsIgnoreCase("pause")) {
					// The partial download is expected at "<short name>.tmp" in the
					// Mp4_New_Gesture_path directory, and its current size is compared with the
					// full size.
					long	nLocalsize = FileUtils
							.getFileSize(Constant.z_constant.Mp4_New_Gesture_path
									+ "/"
									+ mVideoInfo.get(position)
											.getFileShortName() + ".tmp");
					long nFileSize = mVideoInfo.get(position).getSize();
					// For example, 300 bytes on disk of a 1200-byte file gives 100*300/1200 = 25
					// percent; a full size of 0 throws ArithmeticException, which the outer catch
					// absorbs.
					long	nDownedPercent = (100 * nLocalsize)
							/ nFileSize;
					updateViewCache.tvpercent.setVisibility(View.VISIBLE);
					updateViewCache.tvpercent.setText(String
							.valueOf(nDownedPercent) + "%");
					updateViewCache.tvpercent.setTextColor(context
							.getResources().getColor(R.color.white));
					updateViewCache.progressBar.setVisibility(View.VISIBLE);
					// The wheel is reset to 0 while paused, so only the white percent text and the
					// overlay view show how far the download got.
					updateViewCache.progressBar.setProgress(0);
					updateViewCache.mViewTran.setVisibility(View.VISIBLE);
				} else {
					updateViewCache.progressBar.setVisibility(View.GONE);
					updateViewCache.tvpercent.setVisibility(View.GONE);
					updateViewCache.mViewTran.setVisibility(View.GONE);
				}
			}
			// Visibility changes only when it differs from what the cell shows; INVISIBLE keeps
			// the mark's layout space, so the cell does not shift.
			if (mVideoInfo.get(position).isCheckBox()) {
				if (updateViewCache.update_check.getVisibility() != View.VISIBLE) {
					updateViewCache.update_check.setVisibility(View.VISIBLE);
				}
			} else {
				if (updateViewCache.update_check.getVisibility() == View.VISIBLE) {
					updateViewCache.update_check.setVisibility(View.INVISIBLE);
				}
			}

			// The suffix test is case-sensitive, so only names ending exactly in "P.MP4" get the
			// parkmonitor icon and all others get the video icon.
			if(mVideoInfo.get(position).getFileShortName().endsWith("P.MP4")){
				Picasso.with(context.getApplicationContext()).load(R.drawable.parkmonitor).into(updateViewCache.playicon );
			}else{
				Picasso.with(context.getApplicationContext()).load(R.drawable.video).into(updateViewCache.playicon );
			}

			// The thumbnail is decoded at 200x200 in RGB_565, two bytes per pixel, to keep grid
			// memory low, and the placeholder shows until the load finishes.
			Picasso.with(context.getApplicationContext())
					.load(mVideoInfo.get(position).getthumbnail())
					.resize(200, 200).config(Bitmap.Config.RGB_565)
					.placeholder(R.drawable.ic_play_sel)
					.into(updateViewCache.thumbnail);

		} catch (Exception e) {

		}
		return convertView;
	}
}
