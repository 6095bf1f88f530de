/*
 * Shows one thumbnail per MachineBitmap in a grid, using Picasso to decode the file at each item's
 * related path. ImageExpandableAdapter creates one per child row with the context-only
 * constructor, then points it at that group's list through setVedioList and notifies it.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ImageAdapter  extends BaseAdapter{
	
   private final String TAG = "MergaAdapter";
   /**
    * Starts as an empty list, so the context-only constructor gives a grid with zero cells until
    * setVedioList supplies data.
    */
   private List<MachineBitmap> VedioList=new ArrayList<MachineBitmap>();
   private Context context;
   private HashSet<Integer> VedioSelectItemSet=new HashSet<Integer>();
	
    @Override
	public int getCount() {
		return VedioList.size();
	}

	@Override
	public Object getItem(int position) {
		return VedioList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final AlermViewHolderVedio holder;
		if(convertView==null){
			view = View.inflate(context, R.layout.sel_pic_item, null);
			holder = new AlermViewHolderVedio();
			holder.iv = (ImageView)view.findViewById(R.id.nails_album);
			view.setTag(holder);
		}else{
			holder = (AlermViewHolderVedio)view.getTag();
		}
		// fit() scales the image to the cell's measured size, and RGB_565 uses two bytes per pixel
		// instead of the four of ARGB_8888. The placeholder shows until decoding finishes, and
		// Picasso cancels any earlier request on a recycled ImageView.
		Picasso.with(context).load(new File(VedioList.get(position).getRelatedPath()))
				.fit()
				.config(Bitmap.Config.RGB_565)
				
				.placeholder(R.drawable.ic_play_sel)
				.into(holder.iv);
		return view;
	}
	
	
	
    
	public ImageAdapter(Context context) {
		super();
		this.context = context;
	}
	
    
    
   
    
    
	public ImageAdapter(Context context,List<MachineBitmap> AlermVedioList,HashSet<Integer> AlermVedioSelectItemSet) {
		super();
		this.VedioList = AlermVedioList;
		this.context = context;
		this.VedioSelectItemSet=AlermVedioSelectItemSet;
	}



	/**
	 * Replaces the list reference without notifying, so the caller must call notifyDataSetChanged
	 * afterwards, as ImageExpandableAdapter does.
	 */
	public void setVedioList(List<MachineBitmap> AlermVedioList) {
		this.VedioList = AlermVedioList;
	}


	public void setAlermVedioSelectItemSet(HashSet<Integer> VedioSelectItemSet) {
		this.VedioSelectItemSet = VedioSelectItemSet;
	}



	public class AlermViewHolderVedio{
		ImageView iv;
	}

}
