/*
 * Plays a car camera's live video stream in an IjkVideoView and lets the user switch to a rear
 * stream, take snapshots, open the album or the settings, toggle the device's audio recording, and
 * flip between portrait and full-screen landscape. Start-up binds the TCP command service, reads
 * saved preferences, registers on EventBus and resolves the stream URLs. Each resume asks
 * `handlerRecord` to start playback and downloads the device's system ini, whose resolution and
 * audio-record values return to the UI as handler messages. Every UI change is funnelled through
 * `handlerRecord`, which drops all messages while `isRunRecording` is false, so pause, back and
 * destroy also silence late player and network callbacks.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.interf.LoadSystemIniListener;
import com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.ui.activity_connect_auth_identycode;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_setting;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.ini4j.InvalidFileFormatException;
import org.ini4j.Wini;
import org.videolan.libvlc.VLCApplication;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

/**
 * 支持播放拉流的视频
 * 
 */
public class IjkVideoActivity extends BaseActivity {
	/**
	 * Message codes for `handlerRecord`; OPENING also doubles as the stored play-state value, so
	 * the two meanings share the number 6. The SHOW/HIDE time-view cases currently do nothing when
	 * handled.
	 */
	private static final int SHOW_TIME_VIEW = 4;
	private static final int HIDE_TIME_VIEW = 5;
	private static final int SURFACE_SIZE = 3;
	private static final int OPENING = 6;
	private static final int LIVING = 7;
	private static final int PLAYRECOEDED = 8;
	public static final String TAG = "VideoPlayerActivity";
	/**
	 * Static, so these values outlive this activity and are shared with any other class reading
	 * them; `bLive` and `nPlayState` are set each time a stream starts.
	 */
	static boolean bLive = false;	
	public static int nGalleryCur = 0;
	static int nPlayState = OPENING;
	/**
	 * Set to true just before the album screen is opened from the record button.
	 */
	public static boolean bChangeToAlbum = false;
	private TCPService TCPService ;
	@BindView(id = R.id.video_player_title)
	private TextView mTextTitle;
	@BindView( id = R.id.progress)  private ProgressBar progress;
	@BindView( id = R.id.video_player_overlay)  private View mLayout;	
	@BindView(id = R.id.video_player_playpause)  private ImageView btnPlayPause;	
	  @BindView(id = R.id.tv_resolution)  private TextView tv_resolution;
	  @BindView(id = R.id.tv_resolution2)  private TextView tv_resolution2;
		@BindView(id = R.id.no_voiceRl)   RelativeLayout no_voiceRl;
		@BindView(id = R.id.no_voiceRlBig)   RelativeLayout no_voiceRlBig;
		@BindView(id = R.id.no_voice_small)   ImageView no_voice_img;
		@BindView(id = R.id.no_voice_big)   ImageView no_voice_big;
		@BindView(id = R.id.qiehuanBtnBig)   RelativeLayout qiehuanBtnBig;
	@BindView(id = R.id.qiehuanBtn)  private RelativeLayout qiehuanBtn;
	@BindView(id = R.id.fullscrImg)  private ImageView fullscrImg;
	@BindView(id = R.id.rescan)  private View rescan;
	@BindView(id = R.id.mainlv)  private View mainlv;
	@BindView(id = R.id.video_view)  private IjkVideoView videoView;
	@BindView(id = R.id.snapShot)  private View snapShot;
	  @BindView(id = R.id.snapShot2)  private ImageView snapShot2;
	@BindView(id = R.id.videoRecord)  private View videoRecord;
	  @BindView(id = R.id.videoRecord2)  private LinearLayout videoRecord2;
	@BindView(id = R.id.setting)  LinearLayout setting;
	@BindView(id = R.id.full_screenRl)  RelativeLayout full_screenRl;
	@BindView(id = R.id.all_screen_setbtn)  LinearLayout all_screen_setbtn;
	private int mVideoWidth;
	private int mVideoHeight;
	private int mSarNum;
	private int mSarDen;
	private boolean isVolum = true;
	@BindView(id = R.id.giv_demo)
	public GifImageView gifImageView;
	@BindView(id = R.id.giv_demo2)
	public GifImageView gifImageView2;
	boolean bPlayEvent = false ; 
	boolean bExit = false ; 
	/**
	 * Gate for `handlerRecord`: true only between `resumeListen()` and the next pause, back key,
	 * finish path or destroy.
	 */
	private boolean isRunRecording;
    protected void ListenRecording() { isRunRecording = true; }	
	PreferencesUtil preferencesUtil;
	/**
	 * Runs on the thread that built the activity, so results from the TCP callbacks in `setVolume`
	 * are applied to the views there rather than on the callback's thread.
	 */
	private  Handler handler = new Handler(){
		 public void handleMessage(android.os.Message msg) {
			 super.handleMessage(msg);
			 switch (msg.what) {
			 // `arg1` carries the requested state (1 = recording on, 0 = off) and `obj` whether
			 // the command was sent; on a failed send `isVolum` and the icons stay unchanged.
			 case TCPCommandConstant.CMD_SETFUNC_AUDIORECORD: 
					boolean result = (Boolean) msg.obj;
					if(msg.arg1==1){
						if(result){
							Log.d("zwh","开启声音录制功能发送成功");
							isVolum = true;
							updateVolumeUI(isVolum);
							isVolum = true;
						}
					}else if(msg.arg1==0){
						if(result){
							Log.d("zwh","关闭声音录制功能发送成功");
							isVolum = false;
							updateVolumeUI(isVolum);
							isVolum = false;
						}
					}
			      break;
			}
		};
	};
	/**
	 * `setVolume` checks both this connection object and the service it yields for null, so volume
	 * taps before the bind completes are ignored.
	 */
	private void BindService(){
		TCPService = new TCPService();
		bindService(new Intent(this, TCPCommService.class), TCPService, BIND_AUTO_CREATE);
	}
	/**
	 * Routes every control's clicks to `onClick`, sets the title from the "name" extra and makes
	 * sure the capture and video folders exist.
	 */
	private void setupView(){		
		qiehuanBtn.setOnClickListener(this);
		no_voiceRl.setOnClickListener(this);
		no_voiceRlBig.setOnClickListener(this);
		qiehuanBtnBig.setOnClickListener(this);
		btnPlayPause.setOnClickListener(this);
		snapShot.setOnClickListener(this); 
		snapShot2.setOnClickListener(this);
		videoRecord.setOnClickListener(this); 
		videoRecord2.setOnClickListener(this); 
		all_screen_setbtn.setOnClickListener(this); 
		mTextTitle.setText(getIntent().getStringExtra("name"));
		rescan.setOnClickListener(this); 
		pathIsExist();	
		setting.setOnClickListener(this); 
		// Touches on the video itself go to the single/double tap detector instead of a click
		// listener.
		videoView.setOnTouchListener(new onDoubleClick());
	}
	@Override
	public void setRootView() {
		super.setContentView(R.layout.activity_ijkplayer);
	}
	/**
	 * Order matters: the service bind and `zInit` come first, so preferences are read before the
	 * views are wired and playback URLs resolved. Because `finish()` in `zInit` does not return
	 * from this method, the rest still runs on a screen that is closing.
	 */
	@Override
	public void initData() {
		super.initData();
		BindService();
		zInit();	
		setupView();
		videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				Log.d("zwh", "what="+what);
				switch (what) {  		
				// The first rendered frame hides the spinner and starts the flash GIFs, via
				// message 11.
				case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			      handlerRecord.sendEmptyMessage(11);		
				  break;
				}
				return false;
			}
		});
		videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				Log.d("zwh", "这是播放失败吗？");
				if(mp!=null){
					Log.d("zwh", "播放失败"+mp.getDataSource());
					// Only failures of the rear stream show the toast (message 15); a failing main
					// stream just logs.
					if(mp.getDataSource().contains("livesubstreamback.h264"))handlerRecord.sendEmptyMessage(15);
				}
				return false;
			}
		});
		videoUrl = getIntent().getStringExtra("videourl");
		liveUrl = getIntent().getStringExtra("liveUrl");
		if(liveUrl!=null)Log.d("zwh","测试url="+liveUrl);
		if(videoUrl!=null)Log.d("zwh","测试url="+videoUrl);
		if( StringUtil.isEmpty(liveUrl) )liveUrl = "http://" + VLCApplication.getInstrance().ip +"/livesubstream.h264"   ;
		if(Constant.CarRecordContant.mVideoInfo!=null)Constant.CarRecordContant.mVideoInfo.clear();
		// Paired with the unregister in `onDestroy`; `onEventMainThread` receives posts only while
		// registered.
		EventBus.getDefault().register(this);
		resumeListen();
	}
	/**
	 * Starts the background MeHomeService if it is not running and presets `isVolum` from the
	 * saved "audiorecord" value: "1" means on, "0" off, and a missing or other value keeps the
	 * default true.
	 */
	private void zInit(){
		boolean isRun = SomeUtils.isServiceRunning(this, MeHomeService.class.getName());
		if( isRun == false ) {
			startService(new Intent(this, MeHomeService.class));
		}
		preferencesUtil = new PreferencesUtil(this);
		boolean need = preferencesUtil.getBoolean("Identi_Code_Need", false);	
		String luzhi = preferencesUtil.getString("audiorecord", null);
		if("1".equals(luzhi)){
			isVolum = true;
		}else if("0".equals(luzhi)){
			isVolum = false;
		}
		// When an identity code is still required, the user is sent to that screen and this one
		// closes; closing the gate first drops any queued handler messages.
		if(need) {
			showActivity(this, activity_connect_auth_identycode.class);
			isRunRecording = false;
			finish();
		}
	}
	/**
	 * EventBus calls this on the main thread; "have_back_video" and "not_back_video" record
	 * whether a rear camera exists and show or hide the switch button for the current orientation.
	 */
	public void onEventMainThread(BusEvent event) {
		if(event.getText().equalsIgnoreCase("play")){
			bPlayEvent = true ;				 
		}
		else if(event.getText().equalsIgnoreCase("wifistatechange")){
			// A Wi-Fi change closes the screen only when the device connection flag is false.
			if(!Constant.CarRecordContant.bConnected){
				isRunRecording = false;
				finish();
			}
		}else if(event.getText().equalsIgnoreCase("have_back_video")){
              isHoula = true;
              handlerRecord.sendEmptyMessage(13);
		}else if(event.getText().equalsIgnoreCase("not_back_video")){
	          isHoula = false;
	          handlerRecord.sendEmptyMessage(14);
        }
	}	
	private void HideProgressView(){
		if( progress.getVisibility() == View.VISIBLE)
		{
			progress.setVisibility(View.GONE);			
		}
	}
	private void ShowProgressView(){
		if( progress.getVisibility() != View.VISIBLE)
		{
			progress.setVisibility(View.VISIBLE);
		}
	}
	private String videoUrl = null;
	private String liveUrl  = null;	
    /**
     * Further `handlerRecord` codes; MESSAGE_PLAY (12) is matched by the literal case 12 below.
     */
    private final int MESSAGE_REFRESH_RESOLUTION = 9;
    private final int MESSAGE_REFRESH_RESOLUTIONEX = 10;
    private final int MESSAGE_PLAY = 12;
    Handler handlerRecord = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// All cases are skipped while the gate is closed, including spinner, toast and
        	// resolution updates that arrive after pause.
        	if(!isRunRecording)return;
        	switch(msg.what) {
			case HIDE_TIME_VIEW:   break;
			case SHOW_TIME_VIEW:   break;
			case 6:  //等待转圈
				ShowProgressView();
				break;
			case LIVING:				
				break;			
			case SURFACE_SIZE: 	changeSurfaceSize();	   break;      
			// `obj` is the ini's res_mode string: "1" gives "1080P", any other value "720P", e.g.
			// "0" shows "720P". The tag keeps the label so switching back from the rear stream can
			// restore it.
			case MESSAGE_REFRESH_RESOLUTION:
			     Log.e("VideoPlayerActivity", "设置分辨率");
			     String value2 = (String) msg.obj;
				 if(value2!=null){
			     String s="";
			      if(value2.equalsIgnoreCase("1"))s= "1080P";else s ="720P";
			      tv_resolution.setText(s);
			      tv_resolution.setTag(s);
			      tv_resolution.setVisibility(View.VISIBLE);
			      tv_resolution2.setText(s);
			      tv_resolution2.setTag(s);
			      tv_resolution2.setVisibility(View.VISIBLE);
				 }
				 else{
					 tv_resolution.setVisibility(View.VISIBLE);
					 tv_resolution2.setVisibility(View.VISIBLE);
				 }
			      break;
			case 11:
				HideProgressView();
				try {
					// Two separate drawables are built so the portrait and landscape GIF views
					// animate independently.
					GifDrawable gifDrawable = new GifDrawable( getResources(), R.drawable.flash );
					GifDrawable gifDrawable2 = new GifDrawable( getResources(), R.drawable.flash );
					gifImageView.setImageDrawable(gifDrawable);
					gifImageView2.setImageDrawable(gifDrawable2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Plays the "videourl" extra if one was given, otherwise the live URL.
			case 12:
				if(videoView!=null)
				{
					ShowProgressView();
					if( videoUrl!=null ) {
						playDevicelive(videoUrl);
					}
					else playlive();
					Log.d("zwh","找出不能播放的原因");
				}
				break;
			// The switch button is shown only for the current orientation; `ChangeOrientation`
			// moves it when the orientation flips.
			case 13:
				if( getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ){
					qiehuanBtnBig.setVisibility(View.VISIBLE);
				}else qiehuanBtn.setVisibility(View.VISIBLE);
				break;
			case 14:
				qiehuanBtn.setVisibility(View.GONE);
				qiehuanBtnBig.setVisibility(View.GONE);
				break;
			case 15:
				HideProgressView();
				Toast.makeText(IjkVideoActivity.this, "播放失败，请检查后拉摄像头", Toast.LENGTH_SHORT).show();
				break;
			// 16 and 17 apply the audio-record state read from the ini without sending any command
			// to the device.
			case 16:
			    isVolum = true;
				updateVolumeUI(isVolum);
				break;
			case 17:
				isVolum = false;
				updateVolumeUI(isVolum);
				break;
			default: break;
		 }
		}
	};
	/**
	 * Closing the gate before finishing stops further handler messages from touching the views.
	 */
	@Override
	public void back(View view){
		isRunRecording = false;		
		finish();
	}
	@Override
	public void onClick(View v) {
		switch( v.getId() ) {
		// The rescan control acts as the full-screen toggle; any failure while switching
		// orientation is ignored.
		case R.id.rescan:		
			try {
				ChangeOrientation();
			} catch (Exception e) {}
			break;
		case R.id.snapShot:
		case R.id.snapShot2:
			snapShot();
			break;
		case R.id.setting:
		case R.id.all_screen_setbtn:
			// The current Wi-Fi SSID is handed to the settings screen as the "ssid" extra.
			WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE); 
			WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
			String ssed = wifiInfo.getSSID();
			Intent intent = new Intent();		    
			intent.setClass(this, activity_machine_setting.class);
			Bundle bundle = new Bundle();
			bundle.putString("ssid", ssed);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		// Taps request the opposite of the current state; the icon only changes once the device
		// confirms the send, via `handler`.
		case R.id.no_voiceRl:
		case R.id.no_voiceRlBig:
			if(isVolum)	setVolume(false);
			else setVolume(true);
			break;
		// Toggles between main and rear stream by comparing the player's current source with the
		// rear URL built from the device IP.
		case R.id.qiehuanBtnBig:
		case R.id.qiehuanBtn:
			String playUrl = "http://" + VLCApplication.getInstrance().ip +"/livesubstreamback.h264"   ;
			Log.d("zwh", "当前播放的地址是"+videoView.getmMediaPlayer().getDataSource()); 
			if( playUrl.equals(videoView.getmMediaPlayer().getDataSource()) ) {
				// Returning to the main stream restores the label saved in the tag, or "1080P"
				// when none was saved; both labels read the first view's tag.
				tv_resolution.setText(tv_resolution.getTag() == null || StringUtil.isEmpty(tv_resolution.getTag().toString()) ? "1080P" : tv_resolution.getTag().toString());
				tv_resolution2.setText(tv_resolution.getTag() == null || StringUtil.isEmpty(tv_resolution.getTag().toString()) ? "1080P" : tv_resolution.getTag().toString());
				videoView.pause();
				videoView.stopPlayback();
				if( videoUrl!=null )playDevicelive(videoUrl);
				else playlive();
			}else{
				Log.d("zwh", "切换");
				videoView.pause();
                videoView.stopPlayback();
                tv_resolution.setText("720P");
				tv_resolution2.setText("720P");
				playDevicelive(playUrl);
			}
			break;
		case R.id.videoRecord2:
		case R.id.videoRecord:
			try {	
				 bChangeToAlbum = true;			
				 Intent intent2 = new Intent();		    
				 intent2.setClass(this, VideoBrowseActivity.class);
				 startActivity(intent2);  
			} catch (Exception e) {}
			
			break;
		}
	}
	/**
	 * True shows the plain no-voice icons, false the "_sel" variants, in both the small and large
	 * controls.
	 */
	public void updateVolumeUI(boolean isVolum){	
		if(isVolum){
			no_voice_img.setImageResource(R.drawable.no_voice_small);
			no_voice_big.setImageResource(R.drawable.no_voice_big);
		}else{
			no_voice_img.setImageResource(R.drawable.no_voice_small_sel);
			no_voice_big.setImageResource(R.drawable.no_voice_big_sel);
		}
	}
	/**
	 * Sends the audio-record command with 1 or 0; the callback posts the result to `handler`,
	 * which updates `isVolum` and the icons only on success.
	 */
	public void setVolume(boolean openValue){
		if(TCPService==null || TCPService.getmTCPCommService()==null) return;
		if(openValue){
			TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_AUDIORECORD,1,new CommMsgCallBack(){
				@Override
				public void onCommMsgSendResult(boolean result) {
					Message message = new Message();
					message.what    = TCPCommandConstant.CMD_SETFUNC_AUDIORECORD;
					message.arg1    = 1;
					message.obj     = result;
					handler.sendMessage(message);	
				}		    	  
			});
		}else{
			TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_AUDIORECORD,0,new CommMsgCallBack(){
				@Override
				public void onCommMsgSendResult(boolean result) {
					Message message = new Message();
					message.what    = TCPCommandConstant.CMD_SETFUNC_AUDIORECORD;
					message.arg1    = 0;
					message.obj     = result;
					handler.sendMessage(message);	
				}		    	  
			});
			// Turning recording off also sends a second command with value 0 and no callback.
			if(TCPService.getmTCPCommService()!=null) TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_XUNFEI,0,null);
		}
	}
	 /**
	  * An empty URL does nothing; a null one throws inside the try and nothing plays. If `bExit`
	  * is set, this call only clears it and skips starting playback once.
	  */
	 public void playlive(){
		 try {	
			 if(!liveUrl.equalsIgnoreCase("")) {
				 if(bExit)	 bExit = false ;
				 else{			
					 videoView.setVideoPath(liveUrl);	
			         // Other components are told live playback started and that video downloads
			         // should stop, before the stream opens.
			         EventBus.getDefault().post(new BusEvent("PlayLiveStart"));
					 ShowProgressView();
					 videoView.start();
					 bLive = true;
					 nPlayState = OPENING;	 
					 EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
					 handlerRecord.sendEmptyMessage(HIDE_TIME_VIEW);
					 // Shows the spinner through the handler (case 6); it is hidden by the first
					 // rendered frame or a rear-stream error.
					 handlerRecord.sendEmptyMessage(OPENING);  //等待转圈
				 }			 
				}
		} catch (Exception e) { }
	} 
    /**
     * Same flow as `playlive` for an explicit URL, but it posts no EventBus notices.
     */
    public void playDevicelive(String videoUrl){
		 try {	
			 if(!videoUrl.equalsIgnoreCase("")) {
				 if(bExit)	 bExit = false ;
				 else{			
					 videoView.setVideoPath(videoUrl);	
					 ShowProgressView();
					 videoView.start();
					 bLive = true;
					 nPlayState = OPENING;	 
					 handlerRecord.sendEmptyMessage(HIDE_TIME_VIEW);
					 handlerRecord.sendEmptyMessage(OPENING);  //等待转圈
				 }			 
				}
		} catch (Exception e) { }
	} 
   
	/**
	 * Creates the capture and video folders under the SD path if they are missing.
	 */
	private void pathIsExist(){
		File file = new File(BitmapUtil.getSDPath() + "/mehome/capture/" );
		if(!file.exists()) file.mkdirs();	
		File file2 = new File(BitmapUtil.getSDPath() + "/mehome/video/" );
		if(!file2.exists()) file2.mkdirs();
	}
	/**
	 * Only posts a request on EventBus; the snapshot itself is taken by whatever handles
	 * "NotifyCarcamSnapshot".
	 */
	private void snapShot(){
		try {
			EventBus.getDefault().post(new BusEvent("NotifyCarcamSnapshot"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-submits the stored video size; while width or height is still zero, `setSurfaceSize`
		// returns without posting.
		setSurfaceSize(mVideoWidth, mVideoHeight, mSarNum, mSarDen);
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Takes the window size and swaps it so `dw` is the longer side, e.g. a 1080x1920 portrait
	 * window gives dw 1920, dh 1080; a zero side stops early.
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

		if (dw * dh == 0)
			return;

		// The cast makes this a double division, so a zero `mSarDen` yields infinity or NaN rather
		// than an exception.
		double sar = (double) mSarNum / mSarDen;
	}
    /**
     * Unbinds the TCP service, leaves EventBus and closes the gate before the base teardown.
     */
    @Override	  
	protected void onDestroy()
	 {	
    	if(TCPService!=null) unbindService(TCPService);
    	EventBus.getDefault().unregister(this);
    	isRunRecording = false;
    	StringUtil.SetLanguageLocale(this);
       super.onDestroy();
	}
	/**
	 * Stops and releases the player on every pause, so `onResume` must start a new stream via
	 * message 12; errors during release are ignored.
	 */
	@Override
	protected void onPause() {
		 try {
			    Log.d("zwh","播放停止");
			    videoView.pause();
				videoView.stopPlayback();
				videoView.stopBackgroundPlay();
				videoView.release(true);
		} catch (Exception e) {
			 
		}
		// Closing the gate here drops player callbacks such as message 11 or 15 that arrive after
		// the screen is paused.
		isRunRecording = false;
		
		super.onPause();
	}
	/**
	 * Stores the video size and sample aspect ratio and posts SURFACE_SIZE; a zero width or height
	 * leaves the stored values unchanged.
	 */
	public void setSurfaceSize(int width, int height, int sar_num,
			int sar_den) {
		if (width * height == 0)
			return;
		mVideoHeight = height;
		mVideoWidth = width;
		mSarNum = sar_num;
		mSarDen = sar_den;
		Message msg = this.handlerRecord.obtainMessage(SURFACE_SIZE);
		handlerRecord.sendMessage(msg);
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
		// Back finishes the screen. Other keys, including volume keys, go to default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Log.e("VideoPlayerActivity", "----KEYCODE_BACK ");
			// Closing the gate before finishing stops queued handler messages from touching the
			// views.
			isRunRecording = false;
			finish();
			return  true ;
		}
		return super.onKeyDown(keyCode, event);
	}
    /**
     * Queues a delayed message with code 0, which matches no case, and opens the gate; the gate is
     * open before anything is queued afterwards.
     */
    void resumeListen()
    {
    	handlerRecord.sendEmptyMessageDelayed(0 , 1000);
		ListenRecording();
    }
	/**
	 * Playback and the ini refresh happen on every resume, but only while the device connection
	 * flag is set.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resumeListen();
		Log.d("zwh","视频播放onResume");
		if(Constant.CarRecordContant.bConnected)GoDownloadSystemIni();
	}
	/**
	 * Playback is requested at once through MESSAGE_PLAY without waiting for the ini. A failed
	 * download leaves the resolution labels and volume state as they were.
	 */
	private void GoDownloadSystemIni() {
		Log.d("zwh","请求配置文件");
		EventBus.getDefault().post(new BusEvent("BackVideoSend"));
		handlerRecord.sendEmptyMessage(MESSAGE_PLAY);
		ApiUtils.GoDownloadSystemIni( new LoadSystemIniListener() {
			@Override
			public void downloadSuccess() {
				parseSystemINI();
			}

			@Override
			public void downloadFail() {
			}
		});
	}
	
	/**
	 * Reads res_mode and audiorecord from the [funcset] section and reports them through
	 * `handlerRecord`. If the file is missing, malformed or null, the error is only logged and no
	 * message is sent.
	 */
	private void parseSystemINI() {
		Log.d("zwh","解析parseSystemINI");
		String filePath = Constant.SDPath.PATH_SYSTEM_INI;
		File file = new File(filePath);
		Wini ini = null;
		try {
			ini = new Wini(file);
			String resolution = ini.get("funcset", "res_mode");	
			if(resolution !=  null) {
				Log.e("VideoPlayerActivity", "resolution : " + resolution);
				Message  msg=Message.obtain();
				msg.what=MESSAGE_REFRESH_RESOLUTION;
				msg.obj=resolution;
				handlerRecord.sendMessage(msg);
			} else {
				Log.e("VideoPlayerActivity", "ini文件的分辨率是null");
				Message  msg=Message.obtain();
				msg.what=MESSAGE_REFRESH_RESOLUTION;
				msg.obj=null;
				handlerRecord.sendMessage(msg);
			}
			String audiorecord = ini.get("funcset", "audiorecord");		
			String xunfeivoicewakeup = ini.get("funcset", "xunfeivoicewakeup");		
			// The state is also saved to preferences so `zInit` can preset the icon next time; "1"
			// means on and any other value saves "0" and shows off.
			if(audiorecord !=  null) {
				Log.d("zwh","录制状态是"+audiorecord);
				if(audiorecord.equalsIgnoreCase("1")) {	
					if(preferencesUtil!=null)preferencesUtil.setString("audiorecord","1");
					handlerRecord.sendEmptyMessage(16);
				}else {
					handlerRecord.sendEmptyMessage(17);
					if(preferencesUtil!=null)preferencesUtil.setString("audiorecord","0");
				}
			}
		} catch (InvalidFileFormatException e) {
			Log.e("VideoPlayerActivity", e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("VideoPlayerActivity", e.toString());
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.e("VideoPlayerActivity", e.toString());
			e.printStackTrace();
		}
	}		
	/**
	 * Acts only when the requested orientation is exactly landscape or portrait; unspecified or
	 * any other value changes nothing.
	 */
	public void ChangeOrientation(){
		if( this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED )
		{
			if( this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ){	  
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mLayout.setVisibility(View.VISIBLE);
				mainlv.setVisibility(View.VISIBLE);
				fullscrImg.setImageResource(R.drawable.all_screen);
				tv_resolution.setVisibility(View.VISIBLE);
				tv_resolution2.setVisibility(View.GONE);
				gifImageView.setVisibility(View.VISIBLE);
				gifImageView2.setVisibility(View.GONE);
				full_screenRl.setVisibility(View.GONE);
				no_voiceRl.setVisibility(View.VISIBLE);
				// The small switch button returns only when a rear camera was reported.
				if(isHoula)qiehuanBtn.setVisibility(View.VISIBLE);
				no_voiceRlBig.setVisibility(View.GONE);
				qiehuanBtnBig.setVisibility(View.GONE);
				fullscrImg.setVisibility(View.VISIBLE);
			}
			else if( this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				mLayout.setVisibility(View.GONE);
				mainlv.setVisibility(View.GONE);
				fullscrImg.setImageResource(R.drawable.smallscreen);
				tv_resolution.setVisibility(View.GONE);
				tv_resolution2.setVisibility(View.VISIBLE);
				gifImageView.setVisibility(View.GONE);
				gifImageView2.setVisibility(View.VISIBLE);
				full_screenRl.setVisibility(View.VISIBLE);
				no_voiceRl.setVisibility(View.GONE);
				qiehuanBtn.setVisibility(View.GONE);
				no_voiceRlBig.setVisibility(View.VISIBLE);
				if(isHoula)qiehuanBtnBig.setVisibility(View.VISIBLE);
				fullscrImg.setVisibility(View.GONE);
			}			
		}		
	}
	/**
	 * True after a "have_back_video" event and false after "not_back_video"; decides whether the
	 * switch button appears when the orientation changes.
	 */
	private boolean isHoula = false ;	 
    /**
     * Counts presses: the first toggles the overlay at once, and a second within 500 ms flips the
     * orientation. A slower second press toggles the overlay again and resets the count.
     */
    class onDoubleClick implements View.OnTouchListener {   
         int count = 0;   
         int firClick = 0;   
         int secClick = 0;  
       @Override
       public boolean onTouch(View v, MotionEvent e) {     
           try {
		    if (e.getAction() == MotionEvent.ACTION_DOWN) {     
                  count++;   
                  if (count == 1) {   
                       // The cast keeps only the low 32 bits, but int subtraction wraps the same
                       // way, so short gaps are still measured correctly.
                       firClick = (int) System.currentTimeMillis();  //第一次点击的时间       
                      oneClick();
                  }    
                  else if (count == 2) {   
                       secClick = (int) System.currentTimeMillis();   //第二次点击的时间   
                       // E.g. presses 300 ms apart flip the orientation (after the first press
                       // already toggled the overlay); 700 ms apart toggle the overlay twice.
                       if (secClick - firClick < 500) {//判断是否是双击    
                           ChangeOrientation();
                      }
                       else{
                    	   oneClick();
                       } 
                       count = 0;    
                       firClick = 0;   
                       secClick = 0;  
                  }    
            }    
		} catch (Exception e2) {}
			// Every touch is consumed, so the video view gets no other touch handling.
			return true;   
        }   
}  
/**
 * Only in landscape: shows or hides the full-screen overlay together with the large volume and
 * switch buttons, based on whether the overlay is shown.
 */
public void oneClick(){
	 if( this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ){	  
		if(full_screenRl.isShown()){
			full_screenRl.setVisibility(View.GONE);
			no_voiceRlBig.setVisibility(View.GONE);
			qiehuanBtnBig.setVisibility(View.GONE);
		}else{
			full_screenRl.setVisibility(View.VISIBLE);
			no_voiceRlBig.setVisibility(View.VISIBLE);
			qiehuanBtnBig.setVisibility(View.VISIBLE);
		}
	 }
}
}
