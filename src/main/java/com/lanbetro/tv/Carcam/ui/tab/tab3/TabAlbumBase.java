/*
 * Runs an album tab fragment that shows media in a grid and lets a popup under the title choose
 * between four views: local images, local videos, alarm videos and online videos. Each popup
 * choice stores the new IMAGE_VEDIO_MODE, resets selection to single mode and hands a refresh code
 * to popSelectInterface.OnPopSelected, which defaults to this object's empty method, so loading is
 * left to an override. inflaterView must run before initData, because init and initPopupWindow use
 * the views it finds. init binds TCPCommService and registers with EventBus, and onDestroy undoes
 * both. Download failures reach stopsRefresh through a Handler so the pull-to-refresh ends and its
 * time is saved.
 */
package com.lanbetro.tv.Carcam.ui.tab.tab3;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.base.KJFragment;
import com.lanbetro.tv.Carcam.framework.callback.IDownloadImageAndVedio;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;
import com.lanbetro.tv.Carcam.ui.tab.tab3.adapter.GridViewLocalImageAdapterEx;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshView;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshViewListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Serves as the click listener for the title bar and the select toggle, as its own default
 * PopSelectInterface, and as the receiver of the image and video JSON download callbacks.
 */
public class TabAlbumBase extends KJFragment implements OnClickListener, PopSelectInterface, IDownloadImageAndVedio {
	private View v = null;
	private final String TAG = "TabAlbumBase";

	protected final String fobidenDownloadMachineImages = "fobidenDownloadMachineImages";

	protected BackHandlerInterface backHandlerInterface;
	// 后退按钮是否已经处理过
	private boolean mHandledPress = false;
	private LinearLayout LL_Title;
	@BindView(id = R.id.btn_del)
	Button btn_del;
	@BindView(id = R.id.gv_media_container)
	protected GridView gv_media_container;
	@BindView(id = R.id.tv_no_media_tip)
	protected TextView tv_no_media_tip;
	@BindView(id = R.id.no_media_container)
	protected LinearLayout no_media_container;
	@BindView(id = R.id.iv_no_media)
	protected ImageView iv_no_media;
	@BindView(id = R.id.share_container)
	private RelativeLayout share_container;
	@BindView(id = R.id.share_delete)
	private LinearLayout share_delete;
	@BindView(id = R.id.tv_change_mode)
	private TextView tv_change_mode;

	@BindView(id = R.id.pb_loading_iamge)
	protected ProgressBar pb_loading_iamge;

	@BindView(id = R.id.tv_indicator)
	private TextView tv_indicator;

	@BindView(id = R.id.tv_already_choose)
	protected TextView tv_already_choose;

	@BindView(id = R.id.swip)
	protected XRefreshView xRefreshView;

	protected AlbumMatchingDataHelper amdh;

	/**
	 * 视频和图片选中的集合
	 */
	protected HashSet<Integer> VedioSelectedItemSet = new HashSet<Integer>();
	/**
	 * 图片的集合
	 */
	protected List<MachineBitmap> imageList = new ArrayList<MachineBitmap>();
	/**
	 * Values 10 to 13 name the four grid contents; IMAGE_VEDIO_MODE holds one of them, and
	 * Show_Popwindow highlights the matching popup entry.
	 */
	protected final int GRIDVIEW_IMAGE = 10;
	/**
	 * 默认刚进来是图片模式
	 */
	protected int IMAGE_VEDIO_MODE = GRIDVIEW_IMAGE;

	/**
	 * 本地视频模式
	 */
	protected final int GRIDVIEW_VEDIO = 11;

	/**
	 * 异常视频模式
	 */
	protected final int GRIDVIEW_ALERM_VEDIO = 12;

	/**
	 * 在线视频
	 */
	protected final int GRIDVIEW_ONLINE_VEDIO = 13;

	/**
	 * 搜索本地所有媒体
	 */
	protected final int SEARCH_ALL_LOCAL_MEDIA = 999;
	/**
	 * 单选
	 */
	protected final int SINGLE_MODE = 21;

	/**
	 * Holds SINGLE_MODE (21) or MULTI_MODE (20); multi_select_change_mode flips it, and every
	 * popup choice sets it back to single.
	 */
	protected int SELECT_MODE = SINGLE_MODE;

	/**
	 * 多选
	 */
	protected final int MULTI_MODE = 20;

	protected final int DELETE_START = 1000;
	protected final int DELETE_DELETING = 1001;
	protected final int DELETE_SORTING = 1002;
	protected final int DELETE_COMPLETE = 1003;

	/**
	 * These codes are handed to OnPopSelected to say which list to reload, while code 3 stays
	 * private and only tells the handler that a JSON download failed.
	 */
	protected final int MESSAGE_REFRESH_LOCAL_IMAGE = 1;
	protected final int MESSAGE_REFRESH_GESTURE_VEDIO = 2;
	private final int MESSAGE_DOWNLOAD_JSON_FAIL = 3;
	protected final int MESSAGE_REFRESH_ALERM_VEDIO = 7;
	protected final int MESSAGE_REFRESH_ONLINE_VEDIO = 8;

	protected PreferencesUtil preferencesUtil;

	/* 是不是在搜索多媒体 */
	protected boolean ifSearching = false;
	/* 搜索进行中时是否有等待的切换请求 */
	protected boolean bWaitSearch = false;
	private String stringCancel;
	private String stringChoose;
	protected String stringAlreadyChooes;

	protected GridViewLocalImageAdapterEx gridViewLocalImageAdapter;

	/* 刷新的获取的时间 */
	private final String spKeyRefreshTime = "spKeyRefreshTime";

	/**
	 * The same connection object is passed to bindService in init and to unbindService in
	 * onDestroy, because unbinding needs the exact connection that was bound.
	 */
	protected TCPService sss;

	@Override
	public void onClick(View view) {

		// Only the select toggle and the title bar register this listener, so any other id falls
		// through to the default branch.
		switch (view.getId()) {
			case R.id.share_container:
				multi_select_change_mode(null);
				break;

			case R.id.LL_Title:
				Show_Popwindow(null);
				break;

			default:
				break;
		}

	}

	/**
	 * Counts the per-item flags in imageList rather than the size of VedioSelectedItemSet; for
	 * example, three flagged items out of ten gives 3, and an empty list gives 0.
	 */
	protected int getSelSum() {
		int selectedSum = 0;
		for (MachineBitmap mb : imageList) {
			if (mb.isSelect()) {
				selectedSum++;
			}
		}
		return selectedSum;
	}

	protected void clearSel() {
		for (MachineBitmap mb : imageList) {
			mb.setSelect(false);
		}
	}

	/**
	 * The View argument is not read, which is why onClick can pass null.
	 */
	public void multi_select_change_mode(View v) {
		switch (SELECT_MODE) {
			case SINGLE_MODE:
				SELECT_MODE = MULTI_MODE;
				// Entering multi mode only reveals the share and delete bar and relabels the
				// toggle as cancel; no flags are changed.
				share_delete.setVisibility(View.VISIBLE);
				tv_change_mode.setText(stringCancel);
				break;
			case MULTI_MODE:
				SELECT_MODE = SINGLE_MODE;
				// Leaving multi mode clears both the item flags and the index set, then notifies
				// the adapter so that the check marks disappear from the grid.
				clearSel();
				VedioSelectedItemSet.clear();
				share_delete.setVisibility(View.GONE);
				tv_change_mode.setText(stringChoose);
				gridViewLocalImageAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}

	}

	/**
	 * Looks up every view by id and keeps it in a field; init, initPopupWindow and the popup
	 * listeners read these fields, so they are null until this method has returned.
	 */
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		v = inflater.inflate(R.layout.tab_album, container, false);
		LL_Title = (LinearLayout) v.findViewById(R.id.LL_Title);

		share_container = (RelativeLayout) v.findViewById(R.id.share_container);
		share_container.setOnClickListener(this);

		pb_loading_iamge= (ProgressBar) v.findViewById(R.id.pb_loading_iamge);

		tv_indicator = (TextView) v.findViewById(R.id.tv_indicator);

		tv_change_mode = (TextView) v.findViewById(R.id.tv_change_mode);
		// 所选的数量
		tv_already_choose = (TextView) v.findViewById(R.id.tv_already_choose);

		share_delete = (LinearLayout) v.findViewById(R.id.share_delete);

		gv_media_container = (GridView) v.findViewById(R.id.gv_media_container);

		btn_del = (Button) v.findViewById(R.id.btn_del);
		/* 无媒体的提示 */
		tv_no_media_tip = (TextView) v.findViewById(R.id.tv_no_media_tip);

		no_media_container = (LinearLayout) v.findViewById(R.id.no_media_container);

		iv_no_media = (ImageView) v.findViewById(R.id.iv_no_media);

		xRefreshView = (XRefreshView) v.findViewById(R.id.swip);
		return v;
	}

	@Override
	protected void initData() {
		// The superclass setup runs first, then init, which wires listeners and the adapter onto
		// the views found in inflaterView.
		super.initData();
		init();
		initPopupWindow();
	}

	/**
	 * Sets mHandledPress on the first call only and returns true on every call, so back presses
	 * are always reported as handled.
	 */
	public boolean onBackPressed() {
		if (!mHandledPress) {

			mHandledPress = true;
		}

		return true;
	}

	private void init() {

		// The three strings are cached once here, so multi_select_change_mode can relabel the
		// toggle without further resource lookups.
		stringAlreadyChooes = getResources().getString(R.string.alreadyChooes);
		stringChoose = getResources().getString(R.string.choose);
		stringCancel = getResources().getString(R.string.cancel);

		sss=new TCPService();
		// The binding is made on the application context, and onDestroy unbinds on that same
		// context, since unbindService must be called on the context that bound.
		getActivity().getApplicationContext().bindService(new Intent(getActivity(), TCPCommService.class), sss, Context.BIND_AUTO_CREATE);
		// The fragment registers with EventBus here, and onDestroy unregisters it.
		EventBus.getDefault().register(this);

		preferencesUtil = new PreferencesUtil(getActivity());

		LL_Title.setOnClickListener(this);

		// The adapter is built over imageList; after the flags in that list change,
		// notifyDataSetChanged is what redraws the grid.
		gridViewLocalImageAdapter = new GridViewLocalImageAdapterEx(getActivity(), imageList);
		gv_media_container.setAdapter(gridViewLocalImageAdapter);

		amdh=new AlbumMatchingDataHelper(getActivity());

		xRefreshViewListener = new XRefreshViewListener(getActivity(), this, xRefreshView);
		xRefreshView.setXRefreshViewListener(xRefreshViewListener);

		// 恢复上次刷新的时间
		long refreshTime = preferencesUtil.getLong(spKeyRefreshTime, 0);
		// Zero is the default passed to getLong and means that no refresh time has been stored
		// yet, so nothing is restored in that case.
		if (refreshTime != 0)
			xRefreshView.restoreLastRefreshTime(refreshTime);

	}

	private TextView pop_local_images;
	private TextView pop_local_vedio;
	private TextView pop_exception_vedio;
	private TextView pop_online_vedio;
	private PopupWindow popupWindow;

	/**
	 * 初始化popupwindow
	 */
	private void initPopupWindow() {
		View view = View.inflate(getActivity(), R.layout.popupwindow_album, null);
		pop_local_images = (TextView) view.findViewById(R.id.pop_local_images);
		pop_local_vedio = (TextView) view.findViewById(R.id.pop_local_vedio);
		pop_exception_vedio = (TextView) view.findViewById(R.id.pop_exception_vedio);
		pop_online_vedio = (TextView) view.findViewById(R.id.pop_online_vedio);

		pop_online_vedio.setOnClickListener(new PopOnlineVedioListener());
		// Local images start highlighted because IMAGE_VEDIO_MODE starts as GRIDVIEW_IMAGE.
		pop_local_images.setTextColor(getResources().getColor(R.color.lightOrange));
		pop_local_images.setOnClickListener(new PopLocalImageListener());
		pop_local_vedio.setOnClickListener(new PopLocalGestureVediosListener());
		pop_exception_vedio.setOnClickListener(new PopExceptionVedioListener());

		// The fourth argument makes the window focusable, and the transparent background set below
		// lets a touch outside the window dismiss it.
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
	}

	/**
	 * 显示popupWindow
	 */
	public void Show_Popwindow(View parent) {
		// The parent argument is ignored; the popup always drops down from LL_Title.
		popupWindow.showAsDropDown(LL_Title);
		Log.e(TAG, "show_popupwindow  " + IMAGE_VEDIO_MODE);
		// Exactly one entry is painted orange, the one matching the current mode; for example,
		// mode 12 lights the exception video entry. An unknown mode leaves the colors from the
		// previous showing.
		switch (IMAGE_VEDIO_MODE) {
			case GRIDVIEW_IMAGE:
				pop_local_images.setTextColor(getResources().getColor(R.color.lightOrange));
				pop_local_vedio.setTextColor(getResources().getColor(R.color.white));
				pop_exception_vedio.setTextColor(getResources().getColor(R.color.white));
				pop_online_vedio.setTextColor(getResources().getColor(R.color.white));
				break;
			case GRIDVIEW_VEDIO:
				pop_local_images.setTextColor(getResources().getColor(R.color.white));
				pop_local_vedio.setTextColor(getResources().getColor(R.color.lightOrange));
				pop_exception_vedio.setTextColor(getResources().getColor(R.color.white));
				pop_online_vedio.setTextColor(getResources().getColor(R.color.white));
				break;
			case GRIDVIEW_ALERM_VEDIO:
				pop_local_images.setTextColor(getResources().getColor(R.color.white));
				pop_local_vedio.setTextColor(getResources().getColor(R.color.white));
				pop_exception_vedio.setTextColor(getResources().getColor(R.color.lightOrange));
				pop_online_vedio.setTextColor(getResources().getColor(R.color.white));
				break;
			case GRIDVIEW_ONLINE_VEDIO:
				pop_local_images.setTextColor(getResources().getColor(R.color.white));
				pop_local_vedio.setTextColor(getResources().getColor(R.color.white));
				pop_exception_vedio.setTextColor(getResources().getColor(R.color.white));
				pop_online_vedio.setTextColor(getResources().getColor(R.color.lightOrange));
				break;
			default:
				break;
		}
	}

	/**
	 * Unlike the other entries, this one also posts a VideoDownloadStop BusEvent, makes the mode
	 * toggle visible again and hides the share and delete bar.
	 */
	class PopLocalImageListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Log.e(TAG, "pop 本地图片");
			SELECT_MODE = SINGLE_MODE;
			IMAGE_VEDIO_MODE = GRIDVIEW_IMAGE;
			EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
			if (tv_change_mode.getVisibility() != View.VISIBLE) {
				tv_change_mode.setVisibility(View.VISIBLE);
			}
			popSelectInterface.OnPopSelected(MESSAGE_REFRESH_LOCAL_IMAGE);
			share_delete.setVisibility(View.GONE);
			tv_indicator.setText(getResources().getString(R.string.localImage));
			popupWindow.dismiss();
		}

	}

	/**
	 * Switches to local videos and updates the title text, without touching the toggle, the share
	 * bar or EventBus.
	 */
	class PopLocalGestureVediosListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Log.e(TAG, "pop 手势视频");
			SELECT_MODE = SINGLE_MODE;
			IMAGE_VEDIO_MODE = GRIDVIEW_VEDIO;
			popSelectInterface.OnPopSelected(MESSAGE_REFRESH_GESTURE_VEDIO);
			tv_indicator.setText(getResources().getString(R.string.localVedio));
			popupWindow.dismiss();
		}

	}

	class PopExceptionVedioListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Log.e(TAG, "pop 异常视频点击");
			SELECT_MODE = SINGLE_MODE;
			IMAGE_VEDIO_MODE = GRIDVIEW_ALERM_VEDIO;
			popSelectInterface.OnPopSelected(MESSAGE_REFRESH_ALERM_VEDIO);
			tv_indicator.setText(getResources().getString(R.string.exceptionVedio));
			popupWindow.dismiss();
		}

	}

	class PopOnlineVedioListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// While a local media search is in progress, the request is only remembered in
			// bWaitSearch and the popup closes; the mode, the title and the refresh code stay
			// unchanged.
			if (ifSearching) {
				// 本地媒体更新未完成，等待
				bWaitSearch = true;
				popupWindow.dismiss();
			} else {
				Log.e(TAG, "pop 记录仪视频点击");
				SELECT_MODE = SINGLE_MODE;
				IMAGE_VEDIO_MODE = GRIDVIEW_ONLINE_VEDIO;
				popSelectInterface.OnPopSelected(MESSAGE_REFRESH_ONLINE_VEDIO);
				tv_indicator.setText(getResources().getString(R.string.onlineVedio));
				popupWindow.dismiss();
			}

		}

	}

	/**
	 * Defaults to this fragment, so unless the field is replaced, OnPopSelected calls land on the
	 * empty method below.
	 */
	protected PopSelectInterface popSelectInterface = this;

	public void OnPopSelected(int selectId) {

	}

	/**
	 * Returns true and shows the no-images placeholder when imageList is empty; otherwise it hides
	 * the placeholder and returns false.
	 */
	protected boolean check_if_images_null() {
		if (imageList.size() == 0) {
			no_media_container.setVisibility(View.VISIBLE);
			iv_no_media.setImageDrawable(getResources().getDrawable(R.drawable.no_images));
			tv_no_media_tip.setText(getResources().getString(R.string.no_images_downloaded));
			return true;
		} else {
			no_media_container.setVisibility(View.GONE);
			return false;
		}
	}

	private XRefreshViewListener xRefreshViewListener;

	/**
	 * 停止刷新，并设置时间
	 */
	protected void stopsRefresh() {
		Log.e(TAG, "STOP_REFRESH");
		// The refresh is stopped first, then the time XRefreshView reports is saved under
		// spKeyRefreshTime, which init reads back on the next start.
		xRefreshView.stopRefresh();
		long date = xRefreshView.getLastRefreshTime();
		preferencesUtil.setLong(spKeyRefreshTime, date);
	}

	/**
	 * 以下下载到视频图片json的代码
	 */

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the download-failure code is handled; every other message is ignored.
			switch (msg.what) {
				case MESSAGE_DOWNLOAD_JSON_FAIL:
					stopsRefresh();
					break;

				default:
					break;
			}
		}
	};

	@Override
	public void DownLoadImageVedioOnSuccess(String imageRaw, String VedioRaw) {
		// The parameter is reused to build the log line, with "null" written in place of any
		// missing payload.
		VedioRaw = "下载到图片和视频的json----成功 : " + "############" + (imageRaw == null ? "null" : imageRaw) + "############"
				+ (VedioRaw == null ? "null" : VedioRaw);
		Log.e(TAG, VedioRaw);

	}

	@Override
	public void DownLoadImageVedioOnFail() {
		Log.e(TAG, "DownLoadImageVedioOnFail" + "下载到图片和视频的json----失败 : ");
		// The failure is posted to the handler so that stopsRefresh runs on the looper thread the
		// handler was created on, not on the thread that delivered the callback.
		handler.sendEmptyMessage(MESSAGE_DOWNLOAD_JSON_FAIL);
	}

	@Override
	public void NewFirmwareJsonDownloadSuccess(String imageRaw, String videoRaw) {

		Log.e(TAG, "新固件返回的json :" + imageRaw + "####" + videoRaw);
	}

	@Override
	public void NewFirmwareJsonDownloadFail(String ee) {
		Log.e(TAG, "NewFirmwareJsonDownloadFail" + "下载到图片和视频的json----失败 : ");
		// The error text passed in is not logged; the failure takes the same handler path as
		// DownLoadImageVedioOnFail.
		handler.sendEmptyMessage(MESSAGE_DOWNLOAD_JSON_FAIL);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reverses the EventBus registration and the service binding made in init.
		EventBus.getDefault().unregister(this);
		getActivity().getApplicationContext().unbindService(sss);
	}

}
