/*
 * Binds a list of city names to search-result rows for offline map downloads, inflating a fresh
 * offlinemap_child view per row. Each row looks up its city in the OfflineMapManager and shows the
 * city's size and a status text chosen from the city's state. In state 0 the row's image becomes a
 * stop button that pauses the manager. In every other state, and when the city is not found, the
 * image starts a download of that city by name.
 */
package com.lanbetro.tv.Carcam.ui.offmap.adatper;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.lanbetro.tv.Carcam.R;

import java.util.List;

/**
 * 城市搜索结果适配器，每一项使用R.layout.offlinemap_child布局
 */
public class CitiesSearchResultAdapter extends BaseAdapter{

	private Context ctx;
	private final String TAG = CitiesSearchResultAdapter.class.getSimpleName() ;
	private OfflineMapManager amapManager = null;
	private List<String> CitiesCandidates;
	public CitiesSearchResultAdapter(Context ctx, OfflineMapManager amapManager, List<String> CitiesCandidates) {
		this.ctx = ctx;
		this.amapManager = amapManager;
		this.CitiesCandidates = CitiesCandidates;
		
	}
	
	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller must refresh the view.
	 */
	public void setCitiesCandidates(List<String> CitiesCandidates) {
		this.CitiesCandidates = CitiesCandidates;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position.
		return CitiesCandidates == null ? 0 : CitiesCandidates.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not addressable by item or id; getView reads names straight from
		// CitiesCandidates.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so no text, color or listener from a recycled row carries over.
		View view = View.inflate(ctx, R.layout.offlinemap_child, null);
		final String cityName = CitiesCandidates.get(position);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView name_size = (TextView) view.findViewById(R.id.name_size);
		OfflineMapCity offlineMapCity = amapManager.getItemByCityName(cityName);
		boolean isDownloading = false;
		final ImageView download_status_image = (ImageView) view.findViewById(R.id.download_status_image);
		TextView download_progress_status = (TextView) view.findViewById(R.id.download_progress_status);
		if (offlineMapCity != null) {
			// Integer division truncates: 5,500,000 bytes gives 5,500,000/1024/1024 = 5, shown as
			// "5M".
			String daxiao = offlineMapCity.getSize() / 1024 / 1024 + "M";
			name_size.setText(daxiao);
			int cityStatus = offlineMapCity.getState();
			switch (cityStatus) {
			case 0:// LOADING 正在下载，及下载过程中的暂停
				// Only this case sets the flag; the stop icon, progress text and pause handler are
				// applied after the switch.
				isDownloading = true;
				break;
			case 1:// 解压中
				download_progress_status.setText("正在解压:" + offlineMapCity.getcompleteCode()+ "%");
				break;
			case 3:// 暂停
				download_progress_status.setText("暂停");
				break;
			case 2:// 等待
				download_progress_status.setTextColor(Color.GREEN);
				download_progress_status.setText("等待中");
				download_status_image.setImageResource(R.drawable.offlinearrow_start);
				break;
			case 4:// 完成
				Log.e(TAG,"SUCCESS");
				download_progress_status.setText("安装完成");
				download_status_image.setVisibility(View.GONE);
				break;
			case -1:// 错误
				download_progress_status.setText("错误");
				break;
			default:
				break;
			}
		}
		name.setText(cityName);
		if (isDownloading) {
			download_status_image.setImageResource(R.drawable.offlinearrow_stop);
			// offlineMapCity is non-null here because isDownloading can only become true inside
			// the null check.
			int jindu   =  offlineMapCity.getcompleteCode();
			download_progress_status.setTextColor(Color.BLUE);
			download_progress_status.setText(jindu+"%");
			download_status_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// pause() is called on the manager as a whole, with no city argument.
					amapManager.pause();
				}
			});
		} else {
			download_status_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A failed download request is only logged; the row shows no error.
						amapManager.downloadByCityName(cityName);
					} catch (AMapException e) {
						Log.e(TAG, "下载城市出错 : " + e.toString());
						e.printStackTrace();
					}
				}
			});
		}
		return view;
	}

}
