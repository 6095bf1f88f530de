/*
 * Lists recorded trips, one row per NewNotesNodatabase entry, showing date, time span and
 * duration, a distance string, and start and end place names. The date fields come from
 * SomeUtils.getDay, the distances from a separate list matched by position, and the places from
 * the trip object itself. Each of the three parts is bound in its own try block, so a failure in
 * one is logged and the others still fill in. The start, end and no-connection labels are read
 * from resources once, in the constructor.
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LvAdapter extends BaseAdapter {
	private  String TAG = "LvAdapter";
	private Context context;

	
	/**
	 * Held by reference; a null list gives an empty view rather than an exception.
	 */
	private ArrayList<NewNotesNodatabase> gpsList = null;
	/**
	 * Distances are matched to trips by index. A shorter list throws IndexOutOfBounds, which is
	 * caught, so the row shows no distance.
	 */
	private List<String> accurateDistanceList = new ArrayList<String>();;

	public void setAccurateDistanceList(List<String> accurateDistanceList) {
		this.accurateDistanceList = accurateDistanceList;
	}
	private String starting;
	private String ending;
	private String please_connec_internet;

	public LvAdapter(Context context, ArrayList<NewNotesNodatabase> gpsList) {
		this.context = context;
		this.gpsList = gpsList;
		this.starting=context.getResources().getString(R.string.starting);
		this.ending=context.getResources().getString(R.string.ending);
		this.please_connec_internet=context.getResources().getString(R.string.Please_connec_internet);
	}

	@Override
	public int getCount() {
		return gpsList == null ? 0 : gpsList.size();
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
		View view = convertView;
		// A holder is made only for a new view; a recycled view already carries one, so it is read
		// from the tag in both cases.
		if (view == null) {
			ViewHolder holder = new ViewHolder();
			view = View.inflate(context, R.layout.item_new_notes, null);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.tv_time_line = (TextView) view
					.findViewById(R.id.tv_time_line);
			holder.tv_duration = (TextView) view
					.findViewById(R.id.tv_duration);
			holder.kiloMeter = (TextView) view
					.findViewById(R.id.kiloMeter);
			holder.startTV= (TextView) view
					.findViewById(R.id.startTV);
			holder.completeTV= (TextView) view
					.findViewById(R.id.completeTV);
			view.setTag(holder);
		}
		ViewHolder  viewHolder = (ViewHolder) view.getTag();
		// Stays null if the lookup above throws, and the place block then leaves the start and end
		// texts as they were.
		NewNotesNodatabase bean=null;
		try {
			//1.设置日期,时间线,持续时间
			 bean = gpsList.get(position);
			HashMap<String,String> map = SomeUtils.getDay(bean);
			viewHolder.tv_date.setText(map.get("date"));
			viewHolder.tv_time_line.setText(map.get("timeLine"));
			viewHolder.tv_duration.setText(map.get("duration"));
		} catch (Exception e) {
			Log.e(TAG, "lv_adapter" + e.toString());
		}
		
		try {
			// Cleared first, so a recycled row does not keep the previous trip's distance when the
			// lookup fails or returns null.
			viewHolder.kiloMeter.setText("");
			String accurateDistance = accurateDistanceList.get(position);
			if (accurateDistance!=null) {
				viewHolder.kiloMeter.setText(accurateDistance);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		
		try {
			//2. 设置开始结束位置
			if(bean!=null){
				// A missing place and the literal text "null", in any case, are treated alike and
				// show "<starting>:<please connect>", while a known place shows "<starting>:
				// <place>" with a space after the colon.
				if(bean.getStartPosition()!=null  &&!bean.getStartPosition().equalsIgnoreCase("null")){
					viewHolder.startTV.setText(bean.getStartPosition() == null ? starting+":"+please_connec_internet :starting+": "+ bean.getStartPosition());
				}else{
					viewHolder.startTV.setText(starting+":"+please_connec_internet);
				}
				
				// The end place follows the same rule as the start place, using the "ending"
				// label.
				if(bean.getCompletePosition()!=null && !bean.getCompletePosition().equalsIgnoreCase("null")){
					viewHolder.completeTV.setText(bean.getCompletePosition() == null ?ending+":"+please_connec_internet :ending+": "+ bean.getCompletePosition());
				}else{
					viewHolder.completeTV.setText(ending+":"+please_connec_internet );
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "lv_adapter" + e.toString());
		}
		return view;
	}
	public class ViewHolder {
		TextView tv_date, tv_time_line, tv_duration, kiloMeter,startTV,completeTV;;
	}

}
