/*
 * Plays one media item, passed in the launching intent as "item", in an IjkVideoView, with a
 * play/pause button, a seek bar, elapsed and total time labels, and a double-tap toggle between
 * portrait and landscape. onCreate reads the item and setupView wires every view and player
 * callback. Tapping play reaches playsel, after a Wi-Fi prompt when not on Wi-Fi, and playsel sets
 * the path and shows the spinner through handlerRecord. The player's info callback then posts
 * message 11, which hides the spinner and starts the Runnable run. run refreshes the labels and
 * seek bar once a second while startTime is true. onPause stops that loop, and onDestroy releases
 * the player and clears pending handler work.
 */
package com.lanbetro.tv.Carcam.ui.preview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.ui.view.RemoteImageView;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

public class activity_video_preview extends Activity implements
		View.OnClickListener {
	/**
	 * Static millisecond counter that showVideoTime uses while the player reports position 0. It
	 * grows by 500 per call and is reset to 0 once a real position arrives, and in onDestroy.
	 */
	static int nTimeCurrent = 0;
	/**
	 * While true, showVideoTime only resets the counter and handlerRecord skips its time refresh;
	 * playsel sets it back to false.
	 */
	static boolean bLive = false;


	public static SeekBar sBar = null;
	private static TextView mTextTime;
	private static TextView mTotalTime;
	public static final String TAG = "activity_video_preview";
	private int mSarNum;
	private int mSarDen;
	private ImageView fullscrImg;
	View mback;
	public TextView liveplay;
	private View rescan;
	public TextView play_state;

	/**
	 * Values 3, 4, 5, 6 and 11 are message codes switched on by handlerRecord. OPENING and PAUSED
	 * are also stored in nPlayState, where PAUSED makes the play button resume instead of
	 * reopening the item.
	 */
	private static final int SHOW_TIME_VIEW = 4;
	private static final int HIDE_TIME_VIEW = 5;
	private static final int OPENING = 6;

	private static final int LIVING = 7;

	private static final int PLAYRECOEDED = 8;
	private static final int PAUSED = 9;

	private static final int SURFACE_SIZE = 3;
	/**
	 * Static, so it outlives a single instance. Any value other than PAUSED sends the play button
	 * down the playsel branch.
	 */
	static int nPlayState = OPENING;
	RemoteImageView preview;
	ProgressBar progress;
	ImageView downorstop;
	private ImageView btnPlayPause;
	IjkVideoView videoView = null;
	private View del_localfile;

	private View mainlv;
	private View mLayout;
	private TextView curtimetv;
	private View textframe;
	private TextView title;
	ImageView prethumbnail;
	Data item;
	private View snapShot;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_preview);

		// playsel returns without playing when this is null or its URL is empty.
		item = (Data) getIntent().getSerializableExtra("item");
		setupView();
		mback = findViewById(R.id.back);
		mback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity_video_preview.this.finish();
			}
		});
		// Paired with the unregister in onDestroy; onEventMainThread is this subscriber's
		// receiving method.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}


	/**
	 * The thumbnail is hidden only when the spinner was showing, so both disappear together once
	 * the first frame arrives.
	 */
	private void HideProgressView() {
		if (progress.getVisibility() == View.VISIBLE) {
			progress.setVisibility(View.GONE);
			if (prethumbnail != null) {
				if(prethumbnail.getVisibility() == View.VISIBLE)
					prethumbnail.setVisibility(View.GONE);
			}
		}
	}

	private void ShowProgressView() {
		if (progress.getVisibility() != View.VISIBLE) {
			progress.setVisibility(View.VISIBLE);
		}
	}

	private void HideTimeView() {
		if (curtimetv.getVisibility() == View.VISIBLE) {
			curtimetv.setVisibility(View.GONE);
			textframe.postInvalidate();
		}
	}

	private void ShowTimeView() {
		if (curtimetv.getVisibility() != View.VISIBLE) {
			curtimetv.setVisibility(View.VISIBLE);
			textframe.postInvalidate();
		}
	}

	private void setupView() {

		fullscrImg = (ImageView) findViewById(R.id.fullscrImg);


		videoView = (IjkVideoView) findViewById(R.id.video_view);
		videoView.setOnTouchListener(new onDoubleClick());
		videoView.setOnClickListener(this);
		// At the end of playback the label is reset to "0:00", the thumbnail and an empty seek bar
		// are shown, and the player is released. Clearing startTime ends the run loop at its next
		// tick.
		videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

			public void onCompletion(IMediaPlayer mp) {
				Log.d("zwh", "播放结束");
				Log.i(TAG, "------MediaPlayerEndReached1");

				mTextTime.setText(millisToString(0));
				mTextTime.setVisibility(View.VISIBLE);
				prethumbnail.setVisibility(View.VISIBLE);

				sBar.setProgress(0);

				btnPlayPause.setImageResource(R.drawable.gplaybtn);
				if (videoView != null) {

					videoView.pause();
					videoView.stopPlayback();
					videoView.release(true);

				}
				startTime = false;

			}
		});

		videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				switch (what) {
					// first video frame rendered
					case 3:

						// handlerRecord's case 11 hides the spinner and thumbnail and posts run
						// with no delay, which starts the once-per-second refresh.
						handlerRecord.sendEmptyMessage(11);
						break;
					default:
						break;
				}
				return false;
			}
		});
		viewrange = findViewById(R.id.viewrange);
		mLayout = findViewById(R.id.video_player_overlay);
		mainlv = findViewById(R.id.mainlv);
		btnPlayPause = (ImageView) findViewById(R.id.play_icon);

		mTextTime = (TextView) findViewById(R.id.video_player_time);
		btnPlayPause.setOnClickListener(this);
		snapShot = findViewById(R.id.snapShot);
		snapShot.setOnClickListener(this);

		del_localfile = findViewById(R.id.del_localfile);
		del_localfile.setOnClickListener(this);
		liveplay = (TextView) findViewById(R.id.liveplay);
		liveplay.setOnClickListener(this);
		play_state = (TextView) findViewById(R.id.play_state);
		mTextTime = (TextView) findViewById(R.id.video_player_time);
		mTotalTime = (TextView) findViewById(R.id.video_total_time);
		progress = (ProgressBar) findViewById(R.id.progress);
		sBar = (SeekBar) findViewById(R.id.seekbar);
		sBar.setProgress(0);
		sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				try {
					if (videoView != null) {
						// The bar position is mapped to player milliseconds with long math. For
						// example, progress 50 of max 100 with duration 120000 gives
						// seekTo(60000). A max of 0 throws, the empty catch absorbs it, and no
						// seek happens.
						long dest = seekBar.getProgress();
						long mMax = videoView.getDuration();
						long sMax = sBar.getMax();
						videoView.seekTo((int) (mMax * dest / sMax));
					} else {
						sBar.setProgress(0);

					}

				} catch (Exception e) {

				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});
		textframe = findViewById(R.id.textframe);
		curtimetv = (TextView) findViewById(R.id.curtimetv);
		rescan = findViewById(R.id.rescan);
		rescan.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		findViewById(R.id.setting);
		preview = (RemoteImageView) findViewById(R.id.preview);

		prethumbnail = (ImageView) findViewById(R.id.prethumbnail);
		downorstop = (ImageView) findViewById(R.id.downorstop);

	}

	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.rescan:

				try {
					ChangeOrientation();
				} catch (Exception e) {

				}
				break;

			// Pauses when playing, resumes when nPlayState is PAUSED, and otherwise opens the item
			// from its URL.
			case R.id.play_icon:
				try {
					if (videoView != null) {
						if (videoView.isPlaying()) {
							videoView.pause();
							nPlayState = PAUSED;
							startTime = false;
							btnPlayPause.setImageResource(R.drawable.gplaybtn);
							progress.setVisibility(View.GONE);
						} else if (nPlayState == PAUSED) {
							// The loop is restarted after 1000 ms, because pausing cleared
							// startTime and stopped run from reposting itself.
							videoView.start();
							startTime = true;
							handlerRecord.postDelayed(run, 1000);
							nPlayState = OPENING;

							btnPlayPause.setImageResource(R.drawable.video_pause);
							progress.setVisibility(View.GONE);
						} else {

							progress.setVisibility(View.GONE);
							// Only types "video" and "gif" (any case) start playback; any other
							// type just hides the spinner.
							if (item.getType().equalsIgnoreCase("video") || item.getType().equalsIgnoreCase("gif")) {

								// Off Wi-Fi a dialog asks first. Its cancel button closes the
								// dialog and finishes the activity, and its second button calls
								// playsel.
								if (!NetUtil.isWifi(this)) {

									final ErrorDialog errorDialog = new ErrorDialog(this, getString(R.string.network_tips),1);
									errorDialog.show();
									errorDialog.getBtn_1().setText(getString(R.string.cancel));
									errorDialog.getBtn_2().setText(getString(R.string.continuedown));
									errorDialog.getBtn_2().setTextColor(getResources().getColor(R.color.frameActivityBlack));
									errorDialog.setBtn1Listener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											errorDialog.dismiss();
											finish();
										}
									});
									errorDialog.setBtn2Listener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											playsel();
										}
									});
								} else {
									playsel();
								}


							}
						}
					}

				} catch (Exception e) {

				}

				break;

		}

	}

	/**
	 * Messages are posted in order, HIDE_TIME_VIEW and then OPENING, so the time view is hidden
	 * and the spinner shown until message 11 arrives. nPlayState becomes OPENING, so a later tap
	 * while not playing reopens the item instead of resuming it.
	 */
	public void playsel() {
		try {
			if (item == null || item.getUrl().equalsIgnoreCase("")) {
				return;
			}
			String strVideoUrl = item.getUrl();
			if (videoView.isPlaying()) {
				videoView.pause();
			}
			if (videoView != null) {
				videoView.setVideoPath(strVideoUrl);
				videoView.start();

			}
			bLive = false;
			nPlayState = OPENING;
			handlerRecord.sendEmptyMessage(HIDE_TIME_VIEW);
			handlerRecord.sendEmptyMessage(OPENING);
			btnPlayPause.setImageResource(R.drawable.video_pause);

		} catch (Exception e) {
			Log.e(TAG, "----" + e.toString());
		}
	}

	View viewrange;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-sends the last known video size so the surface is recomputed after rotation. Before
		// any size is stored, width and height are 0, so setSurfaceSize returns at once.
		setSurfaceSize(mVideoWidth, mVideoHeight, mSarNum, mSarDen);
		super.onConfigurationChanged(newConfig);
	}

	private int mVideoHeight;
	private int mVideoWidth;

	public void setSurfaceSize(int width, int height, int sar_num, int sar_den) {
		// If either dimension is 0 the product is 0, so nothing is stored and no SURFACE_SIZE
		// message is sent.
		if (width * height == 0) {
			return;
		}
		mVideoHeight = height;
		mVideoWidth = width;
		mSarNum = sar_num;
		mSarDen = sar_den;
		Message msg = handlerRecord.obtainMessage(SURFACE_SIZE);
		handlerRecord.sendMessage(msg);

	}

	@Override
	protected void onDestroy() {
		run = null;
		nTimeCurrent = 0;
		// 0 is not PAUSED, so a new instance's play button takes the playsel path.
		nPlayState = 0;
		if (videoView != null) {
			videoView.pause();
			videoView.stopPlayback();
			videoView.release(true);
		}

		EventBus.getDefault().unregister(this);
		StringUtil.SetLanguageLocale(activity_video_preview.this);
		super.onDestroy();
		// Drops pending run posts and messages so no queued callback touches the released player.
		handlerRecord.removeCallbacksAndMessages(null);


	}

	@Override
	protected void onPause() {
		try {
			if (videoView != null) {
				// PAUSED is recorded only if the player was actually playing, so the play button
				// later resumes the same source. Clearing startTime stops the refresh loop.
				if (videoView.isPlaying()) {
					nPlayState = PAUSED;
				}
				videoView.pause();
				startTime = false;
			}
		} catch (Exception e) {

		}
		super.onPause();
	}

	private boolean startTime = false;
	/**
	 * Each tick reads the position and duration, updates the views through showVideoTime, and
	 * reposts itself after 1000 ms while startTime is true. The percentage is only logged, and a 0
	 * duration gives 0 instead of dividing, e.g. 30000/120000 gives 25.
	 */
	private Runnable run = new Runnable() {
		int currentPosition, duration, buffer;

		@Override
		public void run() {
			currentPosition = videoView.getCurrentPosition();
			duration = videoView.getDuration();
			int time = duration != 0 ? currentPosition * 100 / duration : 0;
			Log.d("zwh", "播放进度=" + currentPosition + "/" + duration + "---time=" + time);
			showVideoTime(currentPosition, duration);

			if (startTime) {
				handlerRecord.postDelayed(run, 1000);
			}

		}
	};
	/**
	 * After any message, including message 0 from resumeListen, which matches no case, the labels
	 * and bar are refreshed if the player is playing a non-live item.
	 */
	Handler handlerRecord = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 11:
					HideProgressView();
					startTime = true;
					handlerRecord.postDelayed(run, 0);
					prethumbnail.setVisibility(View.GONE);
					break;
				case SURFACE_SIZE:

					changeSurfaceSize();

					break;

				case SHOW_TIME_VIEW:
					ShowTimeView();
					break;
				case HIDE_TIME_VIEW:
					HideTimeView();
					break;
				case OPENING:
					ShowProgressView();
					break;


			}

			if (videoView != null && videoView.isPlaying() && !bLive && videoView != null && videoView.isPlaying()) {

				int time = videoView.getCurrentPosition();
				int length = videoView.getDuration();

				showVideoTime(time, length);
			}
		}
	};



	/**
	 * Converts milliseconds to h:mm:ss, or m:ss under an hour. For example, 3725000 gives 3725 s,
	 * so sec 5, min 2 and hours 1, giving "1:02:05"; 125000 gives "2:05". Negative input gets a
	 * leading "-", and Locale.US fixes the digit format.
	 */
	public static String millisToString(long millis) {
		boolean negative = millis < 0;
		millis = Math.abs(millis);
		millis /= 1000;
		int sec = (int) (millis % 60);
		millis /= 60;
		int min = (int) (millis % 60);
		millis /= 60;
		int hours = (int) millis;
		String time;
		DecimalFormat format = (DecimalFormat) NumberFormat
				.getInstance(Locale.US);
		format.applyPattern("00");
		// millis now holds whole hours, so this chooses the long form only from one hour up.
		if (millis > 0) {
			time = (negative ? "-" : "") + hours + ":" + format.format(min)
					+ ":" + format.format(sec);
		} else {
			time = (negative ? "-" : "") + min + ":" + format.format(sec);
		}

		return time;
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bdispatch = false;
		// Back finishes the activity and reports the key as handled; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e(TAG, "----KEYCODE_BACK ");
			finish();
			bdispatch = true;
		}
		if (!bdispatch) {

			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private int TIME_1_SECOND = 1000;

	/**
	 * With a real position both labels and the bar show it. While the position is still 0 but a
	 * duration is known, each call adds 500 ms, and after 5000 ms have built up the excess is
	 * shown as elapsed. For example, at 6000 the label reads "0:01". Live items or an unknown
	 * duration reset the counter.
	 */
	private void showVideoTime(int time, int duration) {
		if (!bLive && time > 0 && duration > 0) {
			nTimeCurrent = 0;
			mTextTime.setText(millisToString(time));
			mTextTime.setVisibility(View.VISIBLE);
			mTotalTime.setText(millisToString(duration));
			mTotalTime.setVisibility(View.VISIBLE);
			SetProgressBar(time, duration);
			sBar.setVisibility(View.VISIBLE);

		} else if (!bLive && time <= 0 && duration > 0) {

			nTimeCurrent += TIME_1_SECOND / 2;
			if (nTimeCurrent >= TIME_1_SECOND * 5) {
				int times = nTimeCurrent - TIME_1_SECOND * 5;
				mTextTime.setText(millisToString(times));
				mTextTime.setVisibility(View.VISIBLE);
				mTotalTime.setText(millisToString(duration));
				mTotalTime.setVisibility(View.VISIBLE);

				SetProgressBar(times, duration);
				sBar.setVisibility(View.VISIBLE);
			}
		} else {
			nTimeCurrent = 0;
		}
	}

	/**
	 * Scales milliseconds into the bar's range. For example, 30000 of 120000 with max 100 gives
	 * progress 25. A 0 duration, or the player throwing IllegalStateException, leaves the bar at
	 * 0.
	 */
	void SetProgressBar(int time, int duration) {
		if (null == videoView) {

			sBar.setProgress(0);

		} else {

			int position = time;
			int mMax = duration;
			try {

				if (mMax == 0) {
					sBar.setProgress(0);
				} else {
					int sMax = sBar.getMax();
					sBar.setProgress(position * sMax / mMax);
				}
			} catch (IllegalStateException e) {

				sBar.setProgress(0);
			}

		}

	}

	/**
	 * Message 0 matches no handler case, so after one second it only triggers the trailing time
	 * refresh. The button is reset to the play icon.
	 */
	void resumeListen() {

		try {

			if (videoView != null) {
				handlerRecord.sendEmptyMessageDelayed(0, 1000);

			}
			if (btnPlayPause != null) {

				btnPlayPause.setImageResource(R.drawable.gplaybtn);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}


	@Override
	protected void onResume() {

		resumeListen();

		super.onResume();
	}

	/**
	 * Counts ACTION_DOWN events in pairs. A second tap within 1000 ms of the first toggles
	 * orientation, and the counters reset after every second tap either way. Returning true
	 * consumes each touch.
	 */
	class onDoubleClick implements View.OnTouchListener {
		int count = 0;
		int firClick = 0;
		int secClick = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					count++;
					if (count == 1) {
						firClick = (int) System.currentTimeMillis();

					} else if (count == 2) {

						secClick = (int) System.currentTimeMillis();
						if (secClick - firClick < 1000) {
							ChangeOrientation();

						}

						count = 0;
						firClick = 0;
						secClick = 0;
					}
				}

			} catch (Exception e) {

			}
			return true;
		}
	}


	public void ChangeOrientation() {


		// The toggle acts only once an explicit portrait or landscape orientation has been
		// requested; with UNSPECIFIED nothing changes.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {


		} else {
			// Landscape goes back to a windowed portrait layout with the overlay and main list
			// shown. Portrait goes to fullscreen landscape with both hidden. The icon is swapped
			// to match.
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mLayout.setVisibility(View.VISIBLE);
				mainlv.setVisibility(View.VISIBLE);

				fullscrImg.setImageResource(R.drawable.fullsrceen);
			} else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				mLayout.setVisibility(View.GONE);
				mainlv.setVisibility(View.GONE);

				fullscrImg.setImageResource(R.drawable.smallscreen);
			}
		}
	}


	/**
	 * Gives the EventBus subscriber a main-thread receiving method; BusEvent instances arrive here
	 * and are ignored.
	 */
	public void onEventMainThread(BusEvent event) {

	}

	/**
	 * Reads the decor view size and, with isPortrait false, swaps the values so dw holds the
	 * larger side; for example, 1080x1920 becomes dw 1920 and dh 1080.
	 */
	private void changeSurfaceSize() {
		// get screen size
		int dw = getWindow().getDecorView().getWidth();
		int dh = getWindow().getDecorView().getHeight();
		boolean isPortrait = false;
		if ((dw > dh && isPortrait) || (dw < dh && !isPortrait)) {
			int d = dw;
			dw = dh;
			dh = d;
		}
	}


}
