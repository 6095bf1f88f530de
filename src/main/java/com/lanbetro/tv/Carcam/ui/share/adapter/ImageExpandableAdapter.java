/*
 * Shows media grouped by an integer key, with a date title for each group and under it a single
 * child row holding a grid of that group's MachineBitmap thumbnails. Each child row owns a nested
 * ImageAdapter, which is pointed at the group's list again on every bind. Tapping a thumbnail
 * stores the group's list and the tapped item in the VLCApplication singleton and opens the album
 * gallery. group and child are parallel lists: the entry at a group's index in child holds that
 * group's items.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.ui.album.activity_album_gallery;
import com.lanbetro.tv.Carcam.ui.tab.view.GridViewEx;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class ImageExpandableAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<Integer> group;
	/**
	 * Indexed in step with group; getChildView and the click handler both need child to have an
	 * entry for every group index.
	 */
	private List<List<MachineBitmap>> child;

	private List<MachineBitmap> selItem = new ArrayList<MachineBitmap>();
	private int type = 0;
	private int maxSize = 3;
	private int currSize = 0;

	public List<MachineBitmap> getSelItem() {
		return selItem;
	}

	public int getType() {
		return type;
	}

	public void setSelItem(List<MachineBitmap> selItem) {
		this.selItem = selItem;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ImageExpandableAdapter(Context mContext, List<Integer> group,
			List<List<MachineBitmap>> child) {
		this.mContext = mContext;
		this.group = group;
		this.child = child;
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child, the grid itself, so childPosition is 0 and getChild
		// returns the group's first item.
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

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		View view = convertView;

		final ViewHoldero holder;
		if (view == null) {
			view = View.inflate(mContext, R.layout.expandablelistview_board,
					null);
			holder = new ViewHoldero();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.title.setBackgroundResource(R.color.white);
			view.setTag(holder);
		} else
			holder = (ViewHoldero) view.getTag();

		// The title is the group key's string form passed through DateUtil.toyyyyMMdd.
		holder.title.setText(DateUtil
				.toyyyyMMdd(getGroup(groupPosition).toString()));

		return view;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View view = convertView;
		final AlermViewHolderVedio holder;

		if (convertView == null) {

			view = View.inflate(mContext, R.layout.sel_video_gridview_layout,
					null);

			holder = new AlermViewHolderVedio();
			holder.iv = (GridViewEx) view.findViewById(R.id.gridview);

			// The nested adapter is created once per inflated child view and kept in the holder,
			// so a recycled row reuses it instead of building a new grid.
			holder.imageAdapter = new ImageAdapter(mContext);
			holder.iv.setAdapter(holder.imageAdapter);

			holder.iv.setOnScrollListener(new PauseOnScrollListener(
					ImageLoader.getInstance(), true, true));

			view.setTag(holder);
		} else
			holder = (AlermViewHolderVedio) view.getTag();

		// Pointing the adapter at the list and notifying on every bind is needed because a
		// recycled row may have shown a different group.
		holder.imageAdapter.setVedioList(child.get(groupPosition));
		holder.imageAdapter.notifyDataSetChanged();

		// The listener is replaced on every bind so that it captures the current groupPosition; a
		// listener kept from an earlier bind would open the wrong group after recycling.
		holder.iv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				MachineBitmap bean = child.get(groupPosition).get(position);

				VLCApplication app = VLCApplication.getInstrance();

				Intent intentA = new Intent(mContext,
						activity_album_gallery.class);

				// The gallery gets its list and starting item through the application object, not
				// the intent; only the type flag of 1 travels in the extras.
				app.setImageList(child.get(groupPosition));
				app.setGallery_default_bean(bean);
				Bundle b = new Bundle();
				b.putInt("type", 1);
				intentA.putExtras(b);
				mContext.startActivity(intentA);

			}
		});

		return view;
	}

	public class AlermViewHolderVedio {
		ImageAdapter imageAdapter;
		GridViewEx iv;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public class ViewHoldero {
		TextView title;
	}
}
