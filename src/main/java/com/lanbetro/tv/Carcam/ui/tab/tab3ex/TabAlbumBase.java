/*
 * Base fragment for album tabs that ties itself to its host activity for back handling. onAttach
 * requires the activity to implement the nested BackHandlerInterface. onStart then reports this
 * fragment as the selected one, and onDestroy unbinds the sss service connection if one was set.
 */
package com.lanbetro.tv.Carcam.ui.tab.tab3ex;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.KJFragment;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;

import java.util.ArrayList;
import java.util.List;

public class TabAlbumBase extends KJFragment implements View.OnClickListener {


	protected RelativeLayout filter_actionbar;


	protected TCPService sss;

	protected Dialog dialog;// 弹框


	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		return null;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e(TAG, "onAttach");
		try{
			// If the cast fails, a ClassCastException naming the required interface is thrown
			// instead.
			backHandlerInterface = (BackHandlerInterface) getActivity();
		}catch(Exception e){
			throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
		}
	}

	@Override
	protected void initData() {
		super.initData();
		preferencesUtil = new PreferencesUtil(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		backHandlerInterface.setSelectedFragment(this);
	}

	/**
	 * Always reports the press as handled; only the first call changes mHandledPress.
	 */
	public boolean onBackPressed() {
		if (!mHandledPress) {
				mHandledPress = true;
		}
		return true;

	}
	@Override
	public void onPause() {
		super.onPause();
	}
	protected View v = null;
	protected void sendEmptyMessage(int unbindtcpservice) {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			// unbindService throws IllegalArgumentException when the connection is not bound, and
			// that exception is caught and ignored here.
			if (sss != null) {
				getActivity().getApplicationContext().unbindService(sss);
			}
		}catch(IllegalArgumentException e){

		}

	}

	/**
	 * This interface is separate from the tab3 interface of the same name; this one takes a
	 * TabAlbumBase.
	 */
	public interface BackHandlerInterface{
		public void setSelectedFragment(TabAlbumBase tabmediaFolder);
	}
	protected final String TAG = "TabAlbumBase";
	protected BackHandlerInterface backHandlerInterface;
	protected PreferencesUtil preferencesUtil;
	protected List<MachineBitmap> imageList = new ArrayList<MachineBitmap>();

	protected boolean mHandledPress = false;
}
