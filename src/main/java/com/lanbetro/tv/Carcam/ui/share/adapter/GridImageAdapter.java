/*
 * Binds a list of SquareEntity items to grid cells, each with a caption, a thumbnail loaded
 * through Universal Image Loader, and a badge for video or image entries. SquareAdapter creates
 * one of these per section row and passes it that section's list. The list is stored by reference,
 * so a caller that changes it must call notifyDataSetChanged.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GridImageAdapter extends BaseAdapter {
	private final String TAG = "LvGspAdapter";
	/**
	 * May be null, in which case getCount reports zero cells; getView treats it as non-null
	 * because it is only asked for positions below getCount.
	 */
	public List<SquareEntity> squareEntities;
	private Context context;

	@Override
	public int getCount() {
		return squareEntities == null ? 0 : squareEntities.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder holder;
		// A cell is inflated and its views cached in a holder only when no recycled view is
		// offered; a recycled cell gets back the holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.square_gride_item, null);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.img = (ImageView) view.findViewById(R.id.img);
			holder.playIcon = (ImageView) view.findViewById(R.id.video_tag);
			holder.image_tag = (ImageView) view.findViewById(R.id.image_tag);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		 
		SquareEntity bean = squareEntities.get(position);
		// An empty name falls back to the description, so unnamed entries still show a caption
		// when a description exists.
		if (!StringUtil.isEmpty(bean.getName())) {
			holder.name.setText(bean.getName());
		} else {
			holder.name.setText(bean.getDesc());
		}
		
		// Both badges are set on every bind, to visible or gone, because a recycled cell may still
		// show the badge of its previous entry; a null type, or any type other than video or
		// image, hides both.
		if(bean.getType()!=null&&bean.getType().equalsIgnoreCase("video")){
			holder.playIcon.setVisibility(View.VISIBLE);
		}else{
			holder.playIcon.setVisibility(View.GONE);
		}
		if(bean.getType()!=null&&bean.getType().equalsIgnoreCase("image")){
			holder.image_tag.setVisibility(View.VISIBLE);
		}else{
			holder.image_tag.setVisibility(View.GONE);
		}
		// Passes the default square drawable to the project's no-cache display option from
		// ImageOptionUtils.
		ImageLoader.getInstance().displayImage(bean.getImage(), holder.img,
				             ImageOptionUtils.getNoCacheOption(R.drawable.defalut_square_list));
		return view;
	}

	public GridImageAdapter(Context context, List<SquareEntity> squareEntities) {
		super();
		this.squareEntities = squareEntities;
		this.context = context;
	}

	public void setSquareEntities(List<SquareEntity> squareEntities) {
		this.squareEntities = squareEntities;
	}

	public class ViewHolder {
		TextView name;
		ImageView img;
		ImageView playIcon;
		ImageView image_tag;
	}
}
