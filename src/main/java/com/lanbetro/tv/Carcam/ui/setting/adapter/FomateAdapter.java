/*
 * Adapter for the TF card format rows: each row shows one title from setData in item_tf_manager,
 * with its value text left empty. The row layout is shared with the category and size adapters,
 * which is why the value view is cleared explicitly.
 */
package com.lanbetro.tv.Carcam.ui.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;

/**
 * The TF card format row(s), titles from R.array.TF_formate.
 */
public class FomateAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Stays empty until setData runs. setData expects a non-null array, because getCount reads its
	 * length.
	 */
	private String[] data = new String[0];

	public FomateAdapter(Context context) {
		this.context = context;
	}

	public void setData(String[] data) {
		this.data = data;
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
		// Both texts are set on every bind, so a recycled row never keeps text from the position
		// it showed before.
		View view = convertView != null ? convertView : View.inflate(context, R.layout.item_tf_manager, null);
		((TextView) view.findViewById(R.id.tv_tf_name)).setText(data[position]);
		((TextView) view.findViewById(R.id.tv_tf_value)).setText("");
		return view;
	}
}
