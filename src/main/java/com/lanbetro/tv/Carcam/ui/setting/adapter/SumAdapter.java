/*
 * Adapter for the TF card capacity rows. setData supplies the titles, and setSum and setFree
 * supply the size texts. getView pairs title 0 with sum, title 1 with free, and any later title
 * with an empty value. The setters only store strings, so the caller must refresh the list
 * afterwards.
 */
package com.lanbetro.tv.Carcam.ui.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;

/**
 * TF card space rows: row 0 shows the total size, row 1 the free size, titles from R.array.TF_sum.
 */
public class SumAdapter extends BaseAdapter {
	private Context context;
	private String[] data = new String[0];
	/**
	 * Both start empty, so rows drawn before the sizes are known show a blank value.
	 */
	private String sum = "";
	private String free = "";

	public SumAdapter(Context context) {
		this.context = context;
	}

	public void setData(String[] data) {
		this.data = data;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public void setFree(String free) {
		this.free = free;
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
		((TextView) view.findViewById(R.id.tv_tf_name)).setText(data[position]);
		((TextView) view.findViewById(R.id.tv_tf_value)).setText(position == 0 ? sum : position == 1 ? free : "");
		return view;
	}
}
