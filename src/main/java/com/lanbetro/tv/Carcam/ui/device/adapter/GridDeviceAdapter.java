/*
 * Supplies MyCamera records to an AdapterView such as a grid, drawing each as one of two layouts
 * picked by the camera's type: type 0 shows the camera's hwname with an online or offline icon,
 * and type 1 inflates an add tile and binds nothing. getView inflates a layout only when no
 * recycled view is passed in, keeps the looked-up children in a holder stored as the view's tag,
 * and rebinds data on every call. setMsgs swaps the list, and a caller must then call
 * notifyDataSetChanged for rows to update.
 */
package com.lanbetro.tv.Carcam.ui.device.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.ui.device.entity.MyDevice.MyCamera;

import java.util.List;

public class GridDeviceAdapter extends BaseAdapter {

	public Context context;
	/**
	 * Held by reference and read by getCount, getItemViewType and getView, so it must not be null.
	 */
	private List<MyCamera> devices;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;

	public GridDeviceAdapter(Context context, List<MyCamera> list) {
		this.context = context;
		this.devices = list;
	}

	@Override
	public int getItemViewType(int position) {
		// AdapterView needs a value from 0 to getViewTypeCount() - 1, and it offers a recycled
		// view back only to rows of the same type.
		return devices.get(position).type;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	public void setMsgs(List<MyCamera> msgs) {
		devices = msgs;
	}

	@Override
	public int getCount() {
		return devices.size();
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
		ViewHolder holder = null;
		AddHolder addHolder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case 0:
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.grid_device_item, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				holder.deviceRl = (RelativeLayout) convertView.findViewById(R.id.deviceRl);
				holder.modelName = (TextView) convertView
						.findViewById(R.id.modeltv);
				holder.statusIv = (ImageView)convertView.findViewById(R.id.statusIv);
				convertView.setTag(holder);
				break;
			case 1:
				addHolder = new AddHolder();
				convertView = View.inflate(context,
						R.layout.grid_device_add, null);
				addHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				addHolder.deviceRl = (RelativeLayout) convertView.findViewById(R.id.deviceRl);
				addHolder.modelName = (TextView) convertView
						.findViewById(R.id.modeltv);
				convertView.setTag(holder);
				break;
			}
		} else {
			switch (type) {
			case 0:
				holder = (ViewHolder) convertView.getTag();
				break;
			case 1:
				addHolder = (AddHolder) convertView.getTag();
				break;
			}
		}
		// Binding runs for new and recycled rows alike, which is why both status icons are set
		// explicitly: otherwise a reused row would keep the previous camera's icon, for example an
		// offline camera still showing device_online.
		MyCamera device = devices.get(position);
		switch (type) {
		case 0:
			holder.modelName.setText(device.hwname);
			if (device.is_online) {
				holder.statusIv.setImageResource(R.drawable.device_online);
			} else{
				holder.statusIv.setImageResource(R.drawable.device_offline);
			}
			break;
		case 1:

			break;
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView icon;
		RelativeLayout deviceRl;
		TextView modelName;
		ImageView statusIv;
	}
	
	public class AddHolder {
		ImageView icon;
		RelativeLayout deviceRl;
		TextView modelName;
	}

}
