/*
 * Backs the model list of the connection guide: each row is the platform dropdown-item TextView
 * showing the object name of one DeviceInfo. Row ids are simply the positions.
 */
package com.lanbetro.tv.Carcam.ui.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;

import java.util.List;

/**
 * 类描述：连接引导页的型号列表，每行显示型号名称
 */
public class ModelAdapter extends BaseAdapter {

	private final Context context;
	private final List<DeviceInfo> list;

	public ModelAdapter(Context context, List<DeviceInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows. getItem and getView read the list directly, so they
		// expect it to be non-null whenever they are called.
		return list == null ? 0 : list.size();
	}

	@Override
	public DeviceInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			// The cast relies on the root of the platform dropdown layout being a TextView. A
			// recycled row is reused as is, and only its text is replaced.
			tv = (TextView) View.inflate(context, android.R.layout.simple_spinner_dropdown_item, null);
		} else {
			tv = (TextView) convertView;
		}
		tv.setText(list.get(position).getObjectName());
		return tv;
	}
}
