/*
 * Shows Person records as rows built from device_person_item in two forms chosen by Person.type.
 * Type 0 shows the person's name and loads the icon URL through Universal Image Loader with the
 * head-image options. Type 1 restyles the same layout into an add entry with the add_family
 * drawable, no background and the person's name. Styling that never varies per row is applied once
 * when a layout is inflated, and holders kept in the view tag let recycled rows skip the lookups;
 * setPersons only swaps the list reference.
 */
package com.lanbetro.tv.Carcam.ui.device.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.ui.device.entity.Person;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PersonAdapter extends BaseAdapter {

	public Context context;
	private List<Person> persons;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;

	public PersonAdapter(Context context, List<Person> persons) {
		this.context = context;
		this.persons = persons;
	}

	@Override
	public int getItemViewType(int position) {
		return persons.get(position).type;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	public void setPersons(List<Person> persons) {
		this.persons = persons;
	}

	@Override
	public int getCount() {
		return persons.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * setBackground exists from API 16 (Jelly Bean), and the annotation tells lint the call is
	 * meant for that level.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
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
						R.layout.device_person_item, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				holder.deviceRl = (RelativeLayout) convertView.findViewById(R.id.deviceRl);
				holder.modelName = (TextView) convertView
						.findViewById(R.id.modeltv);
				holder.modelName.setTextColor(context.getResources().getColor(R.color.setting_title));
				convertView.setTag(holder);
				break;
			case 1:
				addHolder = new AddHolder();
				convertView = View.inflate(context,
						R.layout.device_person_item, null);
				addHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				addHolder.deviceRl = (RelativeLayout) convertView.findViewById(R.id.deviceRl);
				addHolder.modelName = (TextView) convertView
						.findViewById(R.id.modeltv);
				// Add-row styling is done once at inflation because it doesn't depend on the
				// person, and a recycled type-1 view keeps it; the background is cleared through
				// both the API 16 setter and the older setBackgroundDrawable.
				addHolder.modelName.setVisibility(View.VISIBLE);
				addHolder.icon.setImageResource(R.drawable.add_family);
				addHolder.deviceRl.setBackground(null);
				addHolder.deviceRl.setBackgroundDrawable(null);
				addHolder.modelName.setTextColor(context.getResources().getColor(R.color.setting_title));
				convertView.setTag(addHolder);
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
		Person person = persons.get(position);
		switch (type) {
		case 0:
			holder.modelName.setText(person.name);
			// The image is requested again on every bind, so a recycled row is pointed at the new
			// person's icon URL.
			ImageLoader.getInstance().displayImage(person.icon,
					holder.icon, ImageOptionUtils.getHeadImageOption());
			break;
		case 1:
			// If the person, its name or the holder is null, the view is returned as it is, so its
			// label keeps whatever text it had, such as the name from its previous bind.
			if(person == null || person.name == null || addHolder == null)return convertView;
			addHolder.modelName.setText(person.name);
			break;
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView icon;
		RelativeLayout deviceRl;
		TextView modelName;
	}
	
	public class AddHolder {
		ImageView icon;
		RelativeLayout deviceRl;
		TextView modelName;
	}

}
