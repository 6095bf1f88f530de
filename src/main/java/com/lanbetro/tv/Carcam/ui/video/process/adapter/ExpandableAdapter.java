/*
 * Shows media items grouped under date headers in an expandable list, where each group has a
 * single child row holding a grid of that group's items. The grid's cells come from a MergaAdapter
 * built on the group's own item list, so selection flags set here are what the grid draws. The
 * type field decides what tapping a cell does. Type 1 opens sharing, type 3 opens video
 * processing, and any other value toggles selection, which is kept in selItem and capped at
 * maxSize through the currSize counter.
 */
package com.lanbetro.tv.Carcam.ui.video.process.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.ui.share.ShareActivity;
import com.lanbetro.tv.Carcam.ui.tab.view.GridViewEx;
import com.lanbetro.tv.Carcam.ui.video.process.VideoProcessActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现ExpandableListView控件
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	/**
	 * Items selected in the grid, in the order they were picked; removal finds them again by
	 * related path.
	 */
	private List<MachineBitmap> selItem = new ArrayList<>();

	private List<String> group;
	private List<List<MachineBitmap>> child;
	private int type = 0;

	private int maxSize = 3;
	/**
	 * Counts selections made by tapping; only the click handler changes it, so it has to stay in
	 * step with selItem.
	 */
	private int currSize = 0;

	public ExpandableAdapter(Context mContext, List<String> group,
			List<List<MachineBitmap>> child) {
		this.mContext = mContext;
		this.group = group;
		this.child = child;
	}

	public List<MachineBitmap> getSelItem() {
		return selItem;
	}

	public int getType() {
		return type;
	}

	/**
	 * Replaces the list object but leaves currSize as it is, so the three-item cap still counts
	 * earlier taps.
	 */
	public void setSelItem(List<MachineBitmap> selItem) {
		this.selItem = selItem;



	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getGroupCount() {

		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Each group has exactly one child, the whole grid for that date, so the list only asks
		// for childPosition 0.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	/**
	 * 获得父选项的view
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Inflates a new header on every call rather than reusing convertView; the group string is
		// reformatted by DateUtil for display.
		LinearLayout linear = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.expandablelistview_board, null);
		final TextView t = (TextView) linear
				.findViewById(R.id.title);
		t.setText(DateUtil.toyyyyMMdd(getGroup(groupPosition).toString()));
		t.setBackgroundResource(R.color.white);

		return linear;
	}

	/**
	 * 获得子选项的view
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		AlermViewHolderVedio holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.sel_video_gridview_layout, null);
			holder = new AlermViewHolderVedio();
			holder.iv = (GridViewEx) convertView.findViewById(R.id.gridview);
			convertView.setTag(holder);
		} else {
			holder =(AlermViewHolderVedio) convertView.getTag();
		}
		// A new grid adapter is made on each bind over the group's list, so cells reflect the
		// current isSelect flags and the current type.
		final MergaAdapter adapter = new MergaAdapter(mContext, child.get(groupPosition), null);
		adapter.setType(type);
		holder.iv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Type 1 sends the item's related path to ShareActivity as a video; type 3 hands
				// the path to VideoProcessActivity with type 1.
				if(type == 1){
					Intent i = new Intent(mContext, ShareActivity.class);
					Log.d("ExpandableAdapter","视频地址" + child.get(groupPosition).get(position).getRelatedPath());
					i.putExtra("path",child.get(groupPosition).get(position).getRelatedPath());
					i.putExtra("sentType","video");
					mContext.startActivity(i);
				}else if(type == 3){
					Intent i = new Intent(mContext, VideoProcessActivity.class);
					i.putExtra("videourl",child.get(groupPosition).get(position).getRelatedPath());
					i.putExtra("type",1);
					mContext.startActivity(i);
				}else{
					// Tapping a selected item clears its flag and removes its matching entry from
					// selItem. Tapping an unselected item adds it only while fewer than three are
					// chosen; for example, with currSize at 3 a fourth tap just shows a toast.
					if(child.get(groupPosition).get(position).isSelect()){
						child.get(groupPosition).get(position).setSelect(false);
						int index = removeSelItem(child.get(groupPosition).get(position).getRelatedPath(), child.get(groupPosition));

						selItem.remove(index);
						adapter.notifyDataSetChanged();
						currSize--;
					} else {
						if(currSize < maxSize){
							child.get(groupPosition).get(position).setSelect(true);
							selItem.add(child.get(groupPosition).get(position));
							adapter.notifyDataSetChanged();
							currSize++;
						} else {
							Toast.makeText(mContext, "最多选择3个", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		holder.iv.setAdapter(adapter);

		return convertView;
	}

	/**
	 * Scans selItem for the first entry whose related path equals filename and returns that
	 * entry's position.
	 */
	public int removeSelItem(String filename,List<MachineBitmap> bs){
		int index = 0;
		for(MachineBitmap m : selItem){
			if(m.getRelatedPath().equals(filename)){
				break;
			}
			index ++;
		}
		return index;
	}
	/**
	 * 当选择子节点的时候，调用该方法
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	public class AlermViewHolderVedio {
		GridViewEx iv;
	}
}
