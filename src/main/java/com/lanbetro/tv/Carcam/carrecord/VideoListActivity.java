/*
 * Shows a list of recorded videos backed by the shared static list CarRecordContant.mVideoInfo and
 * lets the user play, download, pause, resume or delete each one. Each entry carries a state
 * string ("nomal", "progres", "pause" or "finish"), a checkbox flag, a percent and an isRunning
 * flag, and every action works by changing these fields and then calling notifyDataSetChanged so
 * the adapter redraws from the list. Download progress arrives as EventBus events of the form
 * "persent:<percent>:<index>", handled on the main thread; at 100 the row is marked finished and a
 * background check may post "AllDownComplete". The adapter must exist before the activity
 * registers with EventBus, and the activity unregisters in onDestroy.
 */
package com.lanbetro.tv.Carcam.carrecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.lanbetro.common.AsyncBitmapLoader;
import com.lanbetro.common.CarRecordContant;
import com.lanbetro.common.FileSizeUtil;
import com.lanbetro.common.RemoteImageView;
import com.lanbetro.common.VideoInfo;
import com.lanbetro.tv.Carcam.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * onChange from VideoInfo.OnChangeListenner is implemented with an empty body, so all state
 * changes here come through EventBus events and the click handlers.
 */
public class VideoListActivity extends Activity implements VideoInfo.OnChangeListenner {
	static final String TAG = "VideoListActivity";
	Context mContext;
	AsyncBitmapLoader sLoader;
	String id = "";
	private UpdataAdapte adapter;
	private ListView listview;
	ImageView check_all;
	Button update_all;
	/**
	 * Select-all toggle state; CheckAllVideo flips it and picks the header icon from it.
	 */
	private boolean isCheckAll = false;
	AsyncHttpClient client = new AsyncHttpClient();

	private View mback;
	ImageView wifi_auto_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		super.onCreate(savedInstanceState);
		LayoutInflater.from(VideoListActivity.this);
		setContentView(R.layout.activity_videolist);
		mContext = this;

		mback = (View) findViewById(R.id.back);
		mback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		wifi_auto_img = (ImageView) findViewById(R.id.wifi_auto_img);
		wifi_auto_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MeHomeService.startDefault(VideoListActivity.this,
						DownManagerActivity.class);
				finish();
			}
		});
		id = getIntent().getStringExtra("id");
		sLoader = new AsyncBitmapLoader(this);
		listview = (ListView) findViewById(R.id.updata_list);
		check_all = (ImageView) findViewById(R.id.check_all);
		update_all = (Button) findViewById(R.id.update_all);

		// The adapter is created before registering with EventBus because onEventMainThread calls
		// adapter.notifyDataSetChanged without a null check on its first two branches.
		onLoadItem();
		EventBus.getDefault().register(this);

		check_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckAllVideo();
			}
		});
		update_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts every checked entry and marks it "progres". The try wraps the whole loop,
				// so an exception on one index ends the loop for the remaining entries.
				try {
					for (int i = 0; i < CarRecordContant.mVideoInfo.size(); i++) {
						if (CarRecordContant.mVideoInfo.get(i).isCheckBox()) {
							DownLoadVideo2(i);
							CarRecordContant.mVideoInfo.get(i).setstate(
									"progres");
						}
					}
				} catch (Exception e) {
				}

			}
		});

		// 手动启动下载
		EventBus.getDefault().post(new BusEvent("VideoDownloadStart"));

	}

	/**
	 * The isRunning check keeps a second tap from starting a second download of an entry that is
	 * already running. An out-of-range index throws inside the try and is ignored.
	 */
	void DownLoadVideo2(int i) {
		try {
			int nItemIndex = i;
			if (CarRecordContant.mVideoInfo.get(nItemIndex).isRunning)
				return;
			CarRecordContant.mVideoInfo.get(nItemIndex).DownloadFile(this,
					nItemIndex);
		} catch (Exception e) {
		}

	}

	/**
	 * Only forwards the pause to the entry; callers set the state to "pause" themselves
	 * afterwards.
	 */
	public void PauseDown(int i) {
		final int nItemIndex = i;
		try {
			CarRecordContant.mVideoInfo.get(nItemIndex).PauseDown(nItemIndex);
		} catch (Exception e) {
		}

	}

	private void onLoadItem() {
		adapter = new UpdataAdapte();
		listview.setAdapter(adapter);
	}

	/**
	 * Unchecking clears every entry except finished ones. Checking selects only entries in state
	 * "nomal". For example, with states nomal, pause, finish, the check pass ticks just the first,
	 * so update-all never restarts paused or completed downloads.
	 */
	private void CheckAllVideo() {
		try {
			if (isCheckAll) {

				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.check_no); // 通过图片资源id来获取Bitmap图片
				check_all.setImageBitmap(bitmap);
				isCheckAll = false;
				for (int i = 0; i < CarRecordContant.mVideoInfo.size(); i++) {
					String s = CarRecordContant.mVideoInfo.get(i).getstate();
					VideoInfo app = CarRecordContant.mVideoInfo.get(i);
					if (!s.equalsIgnoreCase("finish")) {
						CarRecordContant.mVideoInfo.get(i).setCheckBox(false);
					}
				}
			} else {

				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.check_yes); // 通过图片资源id来获取Bitmap图片
				check_all.setImageBitmap(bitmap);
				isCheckAll = true;
				for (int i = 0; i < CarRecordContant.mVideoInfo.size(); i++) {

					String s = CarRecordContant.mVideoInfo.get(i).getstate();
					VideoInfo app = CarRecordContant.mVideoInfo.get(i);
					if (s.equalsIgnoreCase("nomal")) {
						CarRecordContant.mVideoInfo.get(i).setCheckBox(true);
					}
				}

			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}

	}

	/**
	 * greenrobot EventBus delivers to methods named onEventMainThread on the UI thread, so the
	 * adapter can be touched directly. A progress text such as "persent:40:3" splits into three
	 * parts, giving percent 40 for row 3. A malformed number throws NumberFormatException here.
	 */
	public void onEventMainThread(BusEvent event) {
		if (event.getText().equalsIgnoreCase("ParseVideoList")) {
			adapter.notifyDataSetChanged();
		} else if (event.getText().startsWith("persent:")) {
			String[] temp = event.getText().split(":");
			int nPencent = Integer.valueOf(temp[1]);
			int nItemIndex = Integer.valueOf(temp[2]);

			// Only the upper bound is checked, so a stale index from a list that has since shrunk
			// is dropped rather than crashing.
			if (nItemIndex < CarRecordContant.mVideoInfo.size()) {
				CarRecordContant.mVideoInfo.get(nItemIndex).nPercent = nPencent;
				// Completion clears the checkbox and isRunning so the row can no longer be picked
				// by select-all or update-all, then asks whether all downloads are done.
				if (nPencent == 100) {
					CarRecordContant.mVideoInfo.get(nItemIndex).setstate(
							"finish");
					CarRecordContant.mVideoInfo.get(nItemIndex)
							.setCheckBox(false);
					CarRecordContant.mVideoInfo.get(nItemIndex).isRunning = false;
					CaculateDownComplete();
				}
			}

			adapter.notifyDataSetChanged();
		} else if (event.getText().equalsIgnoreCase("wifistatechange")) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * DefaultActivity.Downning runs on a new thread rather than the UI thread. "AllDownComplete"
	 * is posted only when it returns false, and any exception is ignored.
	 */
	void CaculateDownComplete() {
		new Thread() {
			public void run() {
				try {
					if (!DefaultActivity.Downning()) {
						EventBus.getDefault().post(
								new BusEvent("AllDownComplete")); // 通知下载完成
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * Passes the video location as the "videourl" extra. The task and single-top flags let it
	 * start from any Context and reuse an existing instance of the target activity.
	 */
	void startDefault(Context p, Class<?> classname, String strVideoUrl) {
		Intent intent = new Intent(p, classname);
		intent.putExtra("videourl", strVideoUrl);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_BRING_TO_FRONT);
		p.startActivity(intent);

	}

	@Override
	public void onChange(String strFileShortName, VideoInfo mVideo, String state) {

	}

	/**
	 * "VideoDownloadStop" is posted only when MeHomeService reports no download in progress.
	 * Unregistering before super.onDestroy stops later events from reaching this finished
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		if (!MeHomeService.Downning()) {
			EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Holder stored as the row view's tag. Its constructor reads nothing from the view, so getView
	 * still looks up each child with findViewById on every call.
	 */
	class UpdateViewCache {

		private RemoteImageView thumbnail;
		ProgressBar progressBar;

		public ImageView getUpdate_check() {
			return update_check;
		}

		public void setUpdate_check(ImageView iv_check) {
			this.update_check = iv_check;
		}

		private ImageView update_check;

		public RemoteImageView getIcon() {
			return thumbnail;
		}

		public void setIcon(RemoteImageView icon) {
			this.thumbnail = icon;
		}

		public UpdateViewCache(View convertView) {

		}
	}

	/**
	 * Builds the dialog options from the entry's state: finished gives delete, paused gives
	 * continue and delete, downloading gives pause, and anything else gives download. It also sets
	 * CarRecordContant.strUrlPlay to the entry's file name as a side effect.
	 */
	private void NoticeDelOrContinue(final int nPos) {
		List<String> strAddList = new ArrayList<String>();

		final VideoInfo mVideoInfo = CarRecordContant.mVideoInfo.get(nPos);
		CarRecordContant.strUrlPlay = mVideoInfo.getfilename();
		String strPlayUrl = mVideoInfo.getfilename();
		if (mVideoInfo.getstate().equalsIgnoreCase("finish")) {
			strAddList.add("删除");
		} else if (mVideoInfo.getstate().equalsIgnoreCase("pause")) {
			strAddList.add("继续");
			strAddList.add("删除");
		} else if (mVideoInfo.getstate().equalsIgnoreCase("progres")) {
			strAddList.add("暂停");
		} else {
			strAddList.add("下载");
		}

		// Each branch above adds at least one option, so this test always passes.
		if (strAddList.size() > 0) {
			String[] strList = strAddList.toArray(new String[strAddList.size()]);
			final int nPositon = nPos;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择操作");
			builder.setItems(strList, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {

					// Options are matched by their text, not by position, so the order in which
					// they were added does not matter. Deleting resets the state to "nomal" only
					// when the local file existed and was removed; otherwise the state is left as
					// it was.
					if (strAddList.get(position).contains("删除")) {
						String strVideoPath = CarRecordContant.mVideoInfo
								.get(nPositon).getstrLocalPath();
						File fVideoPath = new File(strVideoPath);
						if (fVideoPath.exists()) {
							boolean status = fVideoPath.delete();
							if (status) {
								Log.d("name", "删除成功");
								CarRecordContant.mVideoInfo.get(nPositon)
										.setstate("nomal");
							} else {
								Log.d("name", "删除失败！");
							}
						}
					} else if (strAddList.get(position).contains("继续")) {
						DownLoadVideo2(nPositon);
						CarRecordContant.mVideoInfo.get(nPositon).setstate(
								"progres");
					} else if (strAddList.get(position).contains("暂停")) {
						PauseDown(nPositon);
						CarRecordContant.mVideoInfo.get(nPositon).setstate(
								"pause");
					} else if (strAddList.get(position).contains("下载")) {
						DownLoadVideo2(nPositon);
						CarRecordContant.mVideoInfo.get(nPositon).setstate(
								"progres");
					}
					adapter.notifyDataSetChanged();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * Clears isRunning on every entry and cancels the service notification before opening the
	 * full-screen player, then posts "play".
	 */
	void GotoPlay(String strPlayUrl) {
		if (CarRecordContant.mVideoInfo != null) {
			for (int i = 0; i < CarRecordContant.mVideoInfo.size(); i++) {
				CarRecordContant.mVideoInfo.get(i).isRunning = false;
			}
			MeHomeService.CancelNoti(VideoListActivity.this);
			startDefault(
					VideoListActivity.this,
					VideoPlayFullScreen.class, strPlayUrl);
			// 通知已经开始进行播放
			EventBus.getDefault().post(new BusEvent("play"));
		}
	}

	/**
	 * Asks for confirmation before playing while a download is running; the cancel button just
	 * closes the dialog.
	 */
	void NoticePlay(final String strPlayUrl) {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("正在下载中，您确定要进入播放回看吗？")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								GotoPlay(strPlayUrl);
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	/**
	 * Reads the shared list directly on every call, so any change to CarRecordContant.mVideoInfo
	 * appears after the next notifyDataSetChanged. getItem returns the position itself, not the
	 * VideoInfo.
	 */
	public class UpdataAdapte extends BaseAdapter {
		private float sumSize;

		@Override
		public int getCount() {
			return CarRecordContant.mVideoInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public float getSumSize() {
			return sumSize;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				// Returns null for a position equal to the list size, which can happen if the list
				// shrank between getCount and this call.
				if (position == CarRecordContant.mVideoInfo.size()) {
					return null;
				}
				final VideoInfo appInfo = CarRecordContant.mVideoInfo
						.get(position);
				UpdateViewCache viewCache = null;
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(mContext);
					convertView = inflater.inflate(R.layout.video_item, null);
					viewCache = new UpdateViewCache(convertView);
					convertView.setTag(viewCache);
				} else {
					viewCache = (UpdateViewCache) convertView.getTag();
				}

				final TextView tvsize = (TextView) convertView
						.findViewById(R.id.tvsize);
				final TextView tvpercent = (TextView) convertView
						.findViewById(R.id.tvpercent);
				TextView filetime = (TextView) convertView
						.findViewById(R.id.filetime);
				ImageView update_check = (ImageView) convertView
						.findViewById(R.id.update_check);
				final RemoteImageView thumbnail = (RemoteImageView) convertView
						.findViewById(R.id.thumbnail);

				final ProgressBar progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBar1);
				View mView = (View) convertView.findViewById(R.id.left_layout);
				String strDatetime = appInfo.gettime();
				// Converts a 14-digit yyyyMMddHHmmss stamp into yyyy-MM-dd HH:mm:ss. If parsing
				// fails, the outer catch skips the rest of the binding and returns the row only
				// partly updated.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				SimpleDateFormat formatternew = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String strFormatOut = formatternew.format(formatter
						.parse(strDatetime));

				filetime.setText(strFormatOut);

				String strFileSize = FileSizeUtil.FormetFileSize(appInfo
						.getSize());
				strFileSize = getString(R.string.filesize) + strFileSize;
				tvsize.setText(strFileSize);

				// The callback writes to the thumbnail view captured from this call of getView.
				sLoader.loadBitmap(appInfo.getthumbnail(), new AsyncBitmapLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						thumbnail.setImageBitmap(imageBitmap);
					}
				}, 0, false);

				progressBar.setProgress(appInfo.nPercent);
				// The state selects the status text and the action icon. Any state other than the
				// three named ones shows the checkbox icon, and shows the percent only when it is
				// above zero.
				if (appInfo.getstate().equalsIgnoreCase("finish")) {
					String strPercent = getString(R.string.downed);
					tvpercent.setText(strPercent);
					update_check.setImageResource(R.drawable.delete_down);
				} else if (appInfo.getstate().equalsIgnoreCase("pause")) {
					String strPercent = getString(R.string.continuedown);
					tvpercent.setText(strPercent);
					update_check.setImageResource(R.drawable.continue_icon);
				} else if (appInfo.getstate().equalsIgnoreCase("progres")) {
					tvpercent.setVisibility(View.VISIBLE);
					tvpercent.setText(String.valueOf(appInfo.nPercent) + "%");
					update_check.setImageResource(R.drawable.downing);
					// A downloading entry is forced unchecked so that a later update-all does not
					// start it a second time.
					CarRecordContant.mVideoInfo.get(position).setCheckBox(false);
				} else {
					if (appInfo.nPercent <= 0) {
						tvpercent.setVisibility(View.GONE);
					} else {
						tvpercent.setVisibility(View.VISIBLE);
						tvpercent.setText(String.valueOf(appInfo.nPercent)
								+ "%");
					}

					if (appInfo.isCheckBox()) {
						update_check.setImageResource(R.drawable.check_yes);
					} else {
						update_check.setImageResource(R.drawable.check_no);
					}
				}

				update_check.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (appInfo.isCheckBox()) {
							appInfo.setCheckBox(false);
						} else {
							appInfo.setCheckBox(true);
						}
						adapter.notifyDataSetChanged();
					}
				});

				// The position is captured so the click handlers below act on this row's entry.
				final int nPos = position;
				mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							VideoInfo mVideoInfo = CarRecordContant.mVideoInfo
									.get(nPos);
							CarRecordContant.strUrlPlay = mVideoInfo
									.getfilename();
							String strPlayUrl = mVideoInfo.getfilename();
							// Finished videos play from the local copy, and all other states play
							// from the entry's file name. strUrlPlay is updated to match.
							if (mVideoInfo.getstate().equalsIgnoreCase("finish")) {
								strPlayUrl = mVideoInfo.getstrLocalPath();
								CarRecordContant.strUrlPlay = strPlayUrl;
							}
							// While MeHomeService reports an active download, playing goes through
							// the confirmation dialog, because GotoPlay clears every entry's
							// isRunning flag.
							if (!MeHomeService.Downning()) {
								GotoPlay(strPlayUrl);
							} else {
								NoticePlay(strPlayUrl);
							}

						} catch (Exception e) {
						}
					}
				});

				mView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						try {
							NoticeDelOrContinue(nPos);
						} catch (Exception e) {
						}
						// Returning true consumes the long-press so the normal click handling
						// does not also run.
						return true;
					}
				});

				// This listener replaces the one set above on the same view. It acts on the row's
				// state: pause resumes, progres pauses, finish deletes the local file, and any
				// other state toggles the checkbox.
				update_check.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							VideoInfo mVideoInfo = CarRecordContant.mVideoInfo
									.get(nPos);
							CarRecordContant.strUrlPlay = mVideoInfo
									.getfilename();

							String strPlayUrl = mVideoInfo.getfilename();
							if (mVideoInfo.getstate().equalsIgnoreCase(
									"pause")) {
								DownLoadVideo2(nPos);
								CarRecordContant.mVideoInfo.get(nPos).setstate(
										"progres");
							} else if (mVideoInfo.getstate().equalsIgnoreCase(
									"progres")) {
								// 为暂停下载
								PauseDown(nPos);
								CarRecordContant.mVideoInfo.get(nPos).setstate(
										"pause");
							} else if (mVideoInfo.getstate().equalsIgnoreCase(
									"finish")) {
								String strVideoPath = CarRecordContant.mVideoInfo
										.get(nPos).getstrLocalPath();
								File fVideoPath = new File(strVideoPath);
								if (fVideoPath.exists()) {
									boolean status = fVideoPath.delete();
									if (status) {
										Log.d("name", "删除成功");
										CarRecordContant.mVideoInfo.get(nPos)
												.setstate("nomal");
									} else {
										Log.d("name", "删除失败！");
									}
								}
							} else {
								if (appInfo.isCheckBox()) {
									appInfo.setCheckBox(false);
								} else {
									appInfo.setCheckBox(true);
								}
							}

							adapter.notifyDataSetChanged();
						} catch (Exception e) {
						}
					}
				});
			} catch (Exception e) {
			}
			// The recycled or newly inflated row is returned even when binding stopped early
			// because of an exception.
			return convertView;
		}

	}
}
