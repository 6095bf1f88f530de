/*
 * Shows online videos in a grid, each cell with a cover loaded by Picasso, a resolution label and
 * a time label taken from the file name. In multi-select mode a check mark shows whether the bean
 * is in one of five shared selection sets on VLCApplication, picked by type. None of the setters
 * calls notifyDataSetChanged, so callers refresh the grid themselves after changing list, type or
 * mode.
 */
package com.lanbetro.tv.Carcam.ui.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class GridViewLoopVideoAdapter extends BaseAdapter{
	private Context ctx;
	private List<OnlineVideoBean> list;
	/**
	 * Picks the selection set read in getView: 0 loop, 1 relate, 2 exception, 3 monitor, 4
	 * secondary; any other value shows every cell as unselected.
	 */
	private int type;
	private boolean MultiSelectMode = false;
	public GridViewLoopVideoAdapter(Context ctx) {
		this.ctx = ctx;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setMultiSelectMode(boolean MultiSelectMode) {
		this.MultiSelectMode = MultiSelectMode;
	}
	
	public void setList(List<OnlineVideoBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero cells, so getView is not reached before setList.
		return list == null ? 0 : list.size();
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
		ViewHolder viewHolder = null;
		// Views are inflated once and then recycled; the holder kept in the tag spares
		// findViewById on reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(ctx, R.layout.item_online_loop_video, null);
			ImageView cover = (ImageView) convertView.findViewById(R.id.cover);
			TextView tv_resolution = (TextView) convertView.findViewById(R.id.tv_resolution);
			ImageView gouzi = (ImageView) convertView.findViewById(R.id.gouzi);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_time = tv_time;
			viewHolder.cover = cover;
			viewHolder.tv_resolution = tv_resolution;
			viewHolder.gouzi = gouzi;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 给数据
		OnlineVideoBean onlineVideoBean = list.get(position);
		viewHolder.tv_resolution.setText(StringUtil.getVideoResolution(onlineVideoBean.getFilename().toLowerCase()));
		
		// The first 14 characters of the name feed the time label; a name shorter than 14
		// characters makes substring throw.
		viewHolder.tv_time.setText(DateUtil.toNewDateEx(onlineVideoBean.getFilename().substring(0, 14)));
		Picasso.with(ctx).load(onlineVideoBean.getCover_url()).resize(200, 200).into(viewHolder.cover);
		//是否要弹出利用多选状态的checkbox
		if(MultiSelectMode == true) {
			viewHolder.gouzi.setVisibility(View.VISIBLE);
			boolean ifChoose = false;
			switch(type) {
			case 0:
				// OnlineVideoBean does not override equals, so contains matches only the same
				// instance that was added to the set.
				ifChoose = VLCApplication.OnlineLoopSelectedSet.contains(onlineVideoBean);
				break;
			case 1:
				ifChoose = VLCApplication.OnlineRelateSelectedSet.contains(onlineVideoBean);
				break;
			case 2:
				ifChoose = VLCApplication.OnlineExceptionSelectedSet.contains(onlineVideoBean);
				break;
			case 3:
				ifChoose = VLCApplication.OnlineMonitorSelectedSet.contains(onlineVideoBean);
				break;
			case 4:
				ifChoose = VLCApplication.OnlineSecondarySelectedSet.contains(onlineVideoBean);
				break;
			}
			// Both branches set the image because a recycled cell still shows the previous bean's
			// mark.
			if(ifChoose == true) {
				Picasso.with(ctx).load(R.drawable.multi_selected_gouzi).into(viewHolder.gouzi);
			}else {
				Picasso.with(ctx).load(R.drawable.multi_unselected_gouzi).into(viewHolder.gouzi);
			}
		}else {
			// INVISIBLE keeps the check mark's space, so the cell layout does not shift between
			// modes.
			viewHolder.gouzi.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	static class ViewHolder {
		ImageView cover;
		ImageView gouzi;
		TextView tv_resolution;
		TextView tv_time;
	}
}
