/*
 * Groups a flat list of images into one list row per day, each row holding a day title, a nested
 * grid of that day's images and a select-all toggle. The caller sets the flat list, the day count
 * and a map from row position to that day's separator entry, then notifies the adapter; getView
 * takes the entries after the separator up to the next one and passes them to a
 * GridViewLocalImageAdapter kept in the row's holder. Selection is kept in
 * VLCApplication.localImageObjSelectedSet, which all rows share, and every change posts an
 * AlbumDeleteEvent so subscribers can refresh a selected count. Outside multi-select, tapping an
 * image opens activity_album_gallery with that image as its default.
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.AlbumDeleteEvent;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.ui.album.activity_album_gallery;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.videolan.libvlc.VLCApplication;

public class ListViewLocalImagesAdapter extends BaseAdapter {
	private final String TAG = "TabMedia";
	/**
	 * Row count for getCount; DayMap must hold a key for every position from 0 to DaySum-1.
	 */
	private int DaySum = 0;
	private Context ctx;
	/**
	 * Maps a row position to the index in ImageList of that day's separator entry.
	 */
	private Map<Integer, Integer> DayMap;
	private List<MachineBitmap> ImageList;
	/**
	 * The click listeners read this field when a click happens, but the nested grid's own
	 * multi-select flag changes only when the row is rebound.
	 */
	private boolean Multi_Select = false;

	public void setDaySum(int daySum) {
		DaySum = daySum;
	}

	public void setDayMap(Map<Integer, Integer> dayMap) {
		DayMap = dayMap;
	}

	public void setMulti_Select(boolean multi_Select) {
		Multi_Select = multi_Select;
	}

	public ListViewLocalImagesAdapter(Context context) {
		ctx = context;
		DayMap = new HashMap<Integer, Integer>();
	}

	public void setImageList(List<MachineBitmap> mlist) {
		this.ImageList = mlist;
	}

	@Override
	public int getCount() {
		return DaySum;
	}

	@Override
	public Object getItem(int position) {
		// Rows are built from DayMap and ImageList directly, so no item object or stable id is
		// provided.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/*
	 * DayMap 保存每一天的日期分隔项在 ImageList 中的下标，
	 * 分隔项之后直到下一个分隔项之前的元素属于这一天。
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (null == convertView) {
			mHolder = new ViewHolder();
			convertView = View.inflate(ctx, R.layout.adapter_lv_local_image,
					null);
			TextView time_title = (TextView) convertView
					.findViewById(R.id.time_title);
			CustomGridViewInsideListView gv_local_images = (CustomGridViewInsideListView) convertView
					.findViewById(R.id.gv_local_images);
			TextView muti_select = (TextView) convertView
					.findViewById(R.id.muti_select);
			// One nested grid adapter is created per inflated row and reused, with new data, every
			// time the row is recycled.
			mHolder.gridViewLocalImageAdapter = new GridViewLocalImageAdapter(
					ctx);
			gv_local_images.setAdapter(mHolder.gridViewLocalImageAdapter);
			mHolder.time_title = time_title;
			mHolder.gv_local_images = gv_local_images;
			mHolder.muti_select = muti_select;
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		List<MachineBitmap> TempList = new ArrayList<MachineBitmap>();
		// A position with no DayMap entry unboxes null and throws NullPointerException. Example:
		// with ImageList [separator A, img1, img2, separator B, img3] and DayMap {0:0, 1:3}, row 1
		// starts at index 3 and collects only img3.
		int BeginIndex = DayMap.get(position);
		String DataSepaterDate = ImageList.get(BeginIndex)
				.getDataSepaterDate();
		// Collects the entries after the separator until the next separator or the end of the
		// list; a separator followed directly by another gives an empty grid.
		for (int i = BeginIndex + 1; i < ImageList.size(); i++) {
			MachineBitmap bean = ImageList.get(i);
			if (bean.isIfDataSepater()) {
				break;
			} else {
				TempList.add(bean);
			}
		}
		mHolder.time_title.setText(DataSepaterDate != null ? DataSepaterDate
				: "");
		mHolder.gridViewLocalImageAdapter.setImageList(TempList);
		mHolder.gridViewLocalImageAdapter.setMultiSelect(Multi_Select);
		mHolder.gridViewLocalImageAdapter.notifyDataSetChanged();
		final VLCApplication app = VLCApplication.getInstrance();
		// The full flat list, separators included, is published to the application object on every
		// bind.
		app.setImageList(ImageList);
		// A view over the TempList built in this call, so the listeners below see only this row's
		// images for this binding.
		final List<MachineBitmap> buffTempList = TempList.subList(0,
				TempList.size());
		final ViewHolder holder = mHolder;
		// The listener is replaced on each bind, so a recycled row never acts on the images of the
		// day it showed before.
		holder.gv_local_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MachineBitmap bean = buffTempList.get(position);
				if (Multi_Select) {
					Log.e(TAG, "选中的image id : " + bean.getId());
					// A tap toggles membership in the shared set, so tapping the same image twice
					// leaves it unselected.
					if (VLCApplication.localImageObjSelectedSet.contains(bean)) {
						VLCApplication.localImageObjSelectedSet.remove(bean);
					} else {
						VLCApplication.localImageObjSelectedSet.add(bean);
					}
					EventBus.getDefault().post(
							new AlbumDeleteEvent("updateSelectSum"));
					holder.gridViewLocalImageAdapter.notifyDataSetChanged();
				} else {
					// The tapped image is stored on the application object before the gallery
					// starts, so the gallery can open at that image.
					app.setGallery_default_bean(bean);
					Intent intent = new Intent();
					intent.setClass(ctx, activity_album_gallery.class);
					ctx.startActivity(intent);
				}
			}

		});

		if (Multi_Select) {
			mHolder.muti_select.setVisibility(View.VISIBLE);
		} else {
			mHolder.muti_select.setVisibility(View.GONE);
		}
		// The toggle text is reset to "choose" on every bind, whatever the selection state of that
		// day's images.
		mHolder.muti_select.setText(ctx.getString(R.string.choose));
		mHolder.muti_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current label decides the action: "choose" adds every image of the day to
				// the shared set and switches to "cancel", and "cancel" removes them and switches
				// back.
				if (holder.muti_select.getText().equals(
						ctx.getString(R.string.choose))) {
					holder.muti_select.setText(ctx
							.getString(R.string.cancel));
					for (MachineBitmap m_image : buffTempList) {
						if (!VLCApplication.localImageObjSelectedSet
								.contains(m_image)) {
							VLCApplication.localImageObjSelectedSet
									.add(m_image);
						}
					}
				} else {
					holder.muti_select.setText(ctx
							.getString(R.string.choose));
					for (MachineBitmap m_image : buffTempList) {
						if (VLCApplication.localImageObjSelectedSet
								.contains(m_image)) {
							VLCApplication.localImageObjSelectedSet
									.remove(m_image);
						}
					}
				}
				EventBus.getDefault().post(
						new AlbumDeleteEvent("updateSelectSum"));
				holder.gridViewLocalImageAdapter.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView time_title;
		CustomGridViewInsideListView gv_local_images;
		GridViewLocalImageAdapter gridViewLocalImageAdapter;
		TextView muti_select;

	}
}
