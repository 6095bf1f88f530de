/*
 * Feeds a list of TempException items to a list view, one row each, using a view holder so that
 * recycled rows skip inflation and lookups. A row marked as a date separator shows a fixed
 * separator image and its date text. Other rows load their image file through ImageLoader, and MP4
 * rows also show a play icon.
 */
package com.lanbetro.tv.Carcam.ui.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.framework.presenter.model.TempException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class ExceptionAdapter extends BaseAdapter {
	private Context context;
	private List<TempException> myExceptionList = new LinkedList<TempException>();
	
	/**
	 * Keeps the caller's list object itself, so the row count follows later changes to it once
	 * notifyDataSetChanged is called. The LinkedList created at the field is replaced here.
	 */
	public ExceptionAdapter(Context context, List<TempException> myExceptionList) {
		super();
		this.context = context;
		this.myExceptionList = myExceptionList;
	}

	@Override
	public int getCount() {
		return myExceptionList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExceptionViewHolder holder = null;
		// Only a fresh inflation looks up the child views. The holder is stored as the view's tag
		// and read back when Android passes in a recycled row.
		if(convertView == null){
			holder = this.new ExceptionViewHolder();
			convertView = View.inflate(context, R.layout.item_temp_exception, null);
			ImageView iv 	= (ImageView ) convertView.findViewById(R.id.nails_album);
			ImageView play_icon = (ImageView ) convertView.findViewById(R.id.play_icon);
			RelativeLayout bg  = (RelativeLayout ) convertView.findViewById(R.id.album_nails_bg);
			TextView date_sepate = (TextView ) convertView.findViewById(R.id.date_sepate);

			holder.date_sepate 	= date_sepate;
			holder.iv 	= iv;
			holder.play_icon 	= play_icon;
			holder.bg 	= bg;
			convertView.setTag(holder);
		}else{
			holder = (ExceptionViewHolder) convertView.getTag();
		}

		TempException bean = myExceptionList.get(position);
		if(bean.isIfDateSeparte()){
			holder.iv.setVisibility(View.VISIBLE);
			holder.iv.setImageDrawable(context.getResources().getDrawable(R.drawable.date_seperate));
			holder.date_sepate.setVisibility(View.VISIBLE);
			// A separator with no date text shows "Error" instead of an empty label.
			holder.date_sepate.setText(bean.getDateSeparte() == null ? "Error" : bean.getDateSeparte());
		}else{
			holder.date_sepate.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage("file://" + myExceptionList.get(position).getImagePath(), holder.iv, ImageOptionUtils.getHeadImageOption());
		}
		
		if(bean.isIfMP4()){
			holder.play_icon.setVisibility(View.VISIBLE);
		}else{
			holder.play_icon.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	public class ExceptionViewHolder{
		public RelativeLayout bg;
		public ImageView iv;
		public ImageView play_icon;
		public TextView date_sepate;
	}

}
