/*
 * Adapter for the TF card category rows. setData gives the row titles, and setCommon, setAlarm and
 * setImage give the size texts for rows 0, 1 and 2. Every row inflates item_tf_manager and fills
 * its name and value views. The setters only store values, so the caller must call
 * notifyDataSetChanged to redraw.
 */
package com.lanbetro.tv.Carcam.ui.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;

/**
 * TF card category rows, in the order of R.array.TF_category: 0 loop (common) videos, 1 alarm
 * (related) videos, 2 photos; each shows the space that category takes.
 */
public class CategoryAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The empty defaults keep getCount at zero and the value texts blank until the setters run.
	 * setData expects a non-null array, because getCount reads its length.
	 */
	private String[] data = new String[0];
	private String common = "";
	private String alarm = "";
	private String image = "";

	public CategoryAdapter(Context context) {
		this.context = context;
	}

	public void setData(String[] data) {
		this.data = data;
	}

	public void setCommon(String common) {
		this.common = common;
	}

	public void setAlarm(String alarm) {
		this.alarm = alarm;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : View.inflate(context, R.layout.item_tf_manager, null);
		String value;
		// The value is chosen by position, not by title text. For example, if four titles are
		// given, the fourth row falls to default and shows an empty value.
		switch (position) {
			case 0:
				value = common;
				break;
			case 1:
				value = alarm;
				break;
			case 2:
				value = image;
				break;
			default:
				value = "";
				break;
		}
		((TextView) view.findViewById(R.id.tv_tf_name)).setText(data[position]);
		((TextView) view.findViewById(R.id.tv_tf_value)).setText(value);
		return view;
	}
}
