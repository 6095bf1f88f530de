/*
 * Fills each cell of a media grid from a list of MachineBitmap items. Date-separator items only
 * show their date views. Other items get a selection tick, a colored video-type label and a
 * resolution text, and the type field chooses which of these appear. For non-separator cells,
 * Picasso loads the thumbnail from the item's related path with ".tmp" appended. The list is held
 * by reference, so flag changes made by the owner show up after notifyDataSetChanged.
 */
package com.lanbetro.tv.Carcam.ui.video.process.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MergaAdapter extends BaseAdapter {
	private final String TAG = "MergaAdapter";
	private List<MachineBitmap> VedioList = new ArrayList<>();
	private HashSet<Integer> VedioSelectItemSet =new HashSet<>();
	private Context context;
	private int type = 0;

	public MergaAdapter(Context context,
						List<MachineBitmap> AlermVedioList, HashSet<Integer> VedioSelectItemSet) {
		super();
		this.VedioList  = AlermVedioList;
		this.context    = context;
		this.VedioSelectItemSet = VedioSelectItemSet;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setAlermVedioList(List<MachineBitmap> AlermVedioList) {
		this.VedioList  =  AlermVedioList;
	}

	public void setAlermVedioSelectItemSet(HashSet<Integer> AlermVedioSelectItemSet) {
		this.VedioSelectItemSet = AlermVedioSelectItemSet;
	}

	@Override
	public int getCount() {
		return VedioList.size();
	}

	/**
	 * getItem returns null and getItemId returns 0, so click handlers look items up in their own
	 * list by position, as ExpandableAdapter does.
	 */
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
		AlermViewHolderVedio holder = null;
		// Views are looked up once per inflated cell and kept in the holder, so recycled cells
		// skip findViewById.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.merga_sel_item, null);
			holder = new AlermViewHolderVedio();
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.nails_album);
			ImageView gouzi = (ImageView) convertView
					.findViewById(R.id.vedio_gouzi);
			ImageView play_icon = (ImageView) convertView
					.findViewById(R.id.play_icon);
			TextView tv_data_sepate = (TextView) convertView
					.findViewById(R.id.tv_data_sepate);
			TextView tv_rizi = (TextView) convertView.findViewById(R.id.tv_rizi);
			TextView resolution = (TextView) convertView.findViewById(R.id.tv_resolution);
			TextView tv_video_type = (TextView)convertView.findViewById(R.id.tv_video_type);

			holder.tv_rizi = tv_rizi;
			holder.iv = iv;
			holder.gouzi = gouzi;
			holder.tv_video_type = tv_video_type;
			holder.play_icon = play_icon;
			holder.tv_data_sepate = tv_data_sepate;
			holder.tv_resolution = resolution;
			convertView.setTag(holder);
		} else {
			holder = (AlermViewHolderVedio) convertView.getTag();
		}
			try {

			MachineBitmap bean = VedioList.get(position);
			// Separator items show the separator and date views and return early, skipping the
			// tick, label, resolution and thumbnail settings below.
			if (bean.isIfDataSepater() ) {

				holder.tv_data_sepate.setVisibility(View.VISIBLE);

				holder.tv_rizi.setVisibility(View.VISIBLE);
				holder.play_icon.setVisibility(View.GONE);
				return convertView;
			} else {
				// Ordinary items hide both separator views; the play icon is hidden in either
				// case.
				holder.tv_data_sepate.setVisibility(View.GONE);

				holder.tv_rizi.setVisibility(View.GONE);
				holder.play_icon.setVisibility(View.GONE);
			}

			if (bean.isSelect()) {
				holder.gouzi.setImageResource(R.drawable.white_sel_icon);
			} else {
				holder.gouzi.setImageResource(R.drawable.white_sel_no_icon);
			}
			// Type 1 hides the tick and label and shows a fixed 720p. Type 3 derives the
			// resolution from the lowercased file path and shows the label. Other types leave tick
			// and label visibility as inflated or recycled.
			if(type == 1){
				holder.gouzi.setVisibility(View.GONE);
				holder.tv_video_type.setVisibility(View.GONE);
				holder.tv_resolution.setText("720p");
			}else if(type == 3) {
				holder.tv_resolution.setText(StringUtil.getVideoResolution(bean.getFilePath().toLowerCase()));
				holder.gouzi.setVisibility(View.GONE);
				holder.tv_video_type.setVisibility(View.VISIBLE);
			}
			// Label text and color follow the item's video type, 0 to 5, even when the label is
			// hidden. Case 5 also forces the resolution text to 720p, and other values keep
			// whatever the recycled cell showed.
			switch (bean.getVideoType()){
				case 0:
					holder.tv_video_type.setText(context.getString(R.string.loop));
					holder.tv_video_type.setBackgroundColor(context.getResources().getColor(R.color.blue));
					break;
				case 1:
					holder.tv_video_type.setText(context.getString(R.string.relate));
					holder.tv_video_type.setBackgroundColor(context.getResources().getColor(R.color.smooth_green));
					break;
				case 2:
					holder.tv_video_type.setText(context.getString(R.string.exception));
					holder.tv_video_type.setBackgroundColor(context.getResources().getColor(R.color.red));
					break;
				case 3:
					holder.tv_video_type.setText(context.getString(R.string.monitoring));
					holder.tv_video_type.setBackgroundColor(context.getResources().getColor(R.color.light_green));
					break;
				case 4:
					holder.tv_video_type.setText(context.getString(R.string.secondCamera));
					holder.tv_video_type.setBackgroundColor(context.getResources().getColor(R.color.lightOrange));
					break;
				case 5:
					holder.tv_video_type.setText("影片");
					holder.tv_video_type.setBackgroundColor(context.getResources().getColor(R.color.blue));
					holder.tv_resolution.setText("720p");
					break;
				default:break;
			}
		} catch (Exception e) {
			// A failure while binding is only logged, so the thumbnail below still loads.
			Log.e(TAG, e.toString());
		}
		// Reads the item again outside the try block and loads its thumbnail; for example, path
		// /a/b.mp4 loads file /a/b.mp4.tmp scaled to 200 by 200.
		Picasso.with(context).load(new File(VedioList.get(position).getRelatedPath()+".tmp"))
				.resize(200, 200).into(holder.iv);
		return convertView;
	}

	public class AlermViewHolderVedio {
		ImageView iv;
		ImageView gouzi;
		TextView tv_data_sepate;
		ImageView play_icon;
		TextView tv_rizi;
		TextView tv_resolution;
		TextView tv_video_type;
	}
}
