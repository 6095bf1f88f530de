/*
 * Groups a flat list of local videos into one list row per day, each row holding a day title, a
 * nested grid of that day's videos and a select-all toggle. The caller sets the video list, the
 * day count and a map from row position to the index of that day's separator entry; getView takes
 * the entries after that separator up to the next one and passes them to a
 * GridViewGestureVedioAdapter kept in the row's holder. Selection is kept in
 * VLCApplication.localVideoObjSelectedSet, which all rows share, and each change posts an
 * AlbumDeleteEvent. Outside multi-select, tapping a video opens IjkVideoLocalActivity with that
 * file's path and type.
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
import com.lanbetro.tv.Carcam.ui.video.IjkVideoLocalActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.videolan.libvlc.VLCApplication;

public class ListViewLocalVideoAdapter extends BaseAdapter{
	private Context ctx;
	private int DaySum = 0;
	/**
	 * Row position to separator index in VideoList; it is not created by the constructor, so
	 * setDayMap and setVideoList must be called before the first getView.
	 */
	private Map<Integer, Integer> DayMap;
	private List<MachineBitmap> VideoList;
	private boolean Multi_Select = false;

	public void setDaySum(int daySum) {
		DaySum = daySum;
	}
	public void setMulti_Select(boolean multi_Select) {
		Multi_Select = multi_Select;
	}
	public void setDayMap(Map<Integer, Integer> dayMap) {
		DayMap = dayMap;
	}
	public void setVideoList(List<MachineBitmap> videoList) {
		VideoList = videoList;
	}
	public ListViewLocalVideoAdapter(Context context) {
		ctx = context;
	}
	@Override
	public int getCount() {
		return DaySum;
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
		ViewHolder mHolder = null;
		if (null == convertView) {
			mHolder = new ViewHolder();
			// Uses the same row layout as the image list; only the nested grid adapter and the
			// selection set differ.
			convertView = View.inflate(ctx, R.layout.adapter_lv_local_image, null);
			TextView time_title = (TextView) convertView.findViewById(R.id.time_title);
			CustomGridViewInsideListView gv_local_images = (CustomGridViewInsideListView) convertView.findViewById(R.id.gv_local_images);
			TextView muti_select = (TextView) convertView.findViewById(R.id.muti_select);
			mHolder.time_title = time_title;
			mHolder.gv_local_images = gv_local_images;
			mHolder.muti_select = muti_select;
			// Created once per inflated row and reused with new data each time the row is
			// recycled.
			mHolder.gridViewLocalImageAdapter = new GridViewGestureVedioAdapter(ctx);
			gv_local_images.setAdapter(mHolder.gridViewLocalImageAdapter);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		List<MachineBitmap> TempList = new ArrayList<MachineBitmap>();
		// A position with no key unboxes null and throws NullPointerException. Example: with
		// VideoList [separator A, v1, separator B, v2, v3] and DayMap {0:0, 1:2}, row 1 starts at
		// index 2 and collects v2 and v3.
		int BeginIndex = DayMap.get(position);
		String DataSepaterDate = VideoList.get(BeginIndex).getDataSepaterDate();
		// Stops at the next separator or the end of the list, so each video belongs to the day of
		// the nearest separator before it.
		for (int i = BeginIndex+1; i < VideoList.size(); i++) {
			MachineBitmap bean = VideoList.get(i);
			if (bean.isIfDataSepater()) {
				break;
			}else{
				TempList.add(bean);
			}
		}
		mHolder.time_title.setText(DataSepaterDate != null ? DataSepaterDate :"");
		mHolder.gridViewLocalImageAdapter.setGestureVedioList(TempList);
		mHolder.gridViewLocalImageAdapter.setMultiSelectMode(Multi_Select);
		mHolder.gridViewLocalImageAdapter.notifyDataSetChanged();
		// A view over this call's TempList, captured by both listeners so that they act only on
		// this row's videos.
		final List<MachineBitmap> buffTempList = TempList.subList(0, TempList.size());
		final ViewHolder holder = mHolder;
		holder.gv_local_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MachineBitmap bean = buffTempList.get(position);
				// Multi_Select is read when the click happens; a tap toggles the video in the
				// shared set, so a second tap unselects it.
				if (Multi_Select) {
					Log.e("TabMedia", "选中的image id : " + bean.getId());
					if (VLCApplication.localVideoObjSelectedSet.contains(bean)) {
						VLCApplication.localVideoObjSelectedSet.remove(bean);
					}else{
						VLCApplication.localVideoObjSelectedSet.add(bean);
					}
					EventBus.getDefault().post(new AlbumDeleteEvent("updateSelectSum"));
					holder.gridViewLocalImageAdapter.notifyDataSetChanged();
				}else{
					Intent intent = new Intent(ctx,IjkVideoLocalActivity.class);
					intent.putExtra("videourl", buffTempList.get(position).getFilePath());
					// The video type is passed as a string extra, built by concatenating it with
					// an empty string.
					intent.putExtra("videotype", ""+buffTempList.get(position).getVideoType());
					// NEW_TASK lets the activity start even when ctx is not an Activity;
					// SINGLE_TOP and BROUGHT_TO_FRONT reuse an instance already on top instead of
					// stacking another.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					ctx.startActivity(intent);
				}
			}
		});

		if (Multi_Select) {
			holder.muti_select.setVisibility(View.VISIBLE);
		}else{
			holder.muti_select.setVisibility(View.GONE);
		}
		// The label is reset to "choose" on every bind, so it does not show whether the day is
		// already fully selected.
		holder.muti_select.setText(ctx.getString(R.string.choose));
		holder.muti_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "choose" adds every video of the day to the shared set and switches the label to
				// "cancel"; "cancel" removes them and switches it back.
				if (holder.muti_select.getText().equals(ctx.getString(R.string.choose))) {
					holder.muti_select.setText(ctx.getString(R.string.cancel));
					for (MachineBitmap v_video : buffTempList) {
						
						if (!VLCApplication.localVideoObjSelectedSet.contains(v_video)) {
							VLCApplication.localVideoObjSelectedSet.add(v_video);
						}
					}
				}else{
					holder.muti_select.setText(ctx.getString(R.string.choose));
					for (MachineBitmap v_video : buffTempList) {
						if (VLCApplication.localVideoObjSelectedSet.contains(v_video)) {
							VLCApplication.localVideoObjSelectedSet.remove(v_video);
						}
					}
				}
				EventBus.getDefault().post(new AlbumDeleteEvent("updateSelectSum"));
				holder.gridViewLocalImageAdapter.notifyDataSetChanged();
			}
		});
		return convertView;
	}
	static class ViewHolder {
		TextView time_title;
		CustomGridViewInsideListView gv_local_images;
		GridViewGestureVedioAdapter gridViewLocalImageAdapter;
		TextView muti_select;
		
	}
}
