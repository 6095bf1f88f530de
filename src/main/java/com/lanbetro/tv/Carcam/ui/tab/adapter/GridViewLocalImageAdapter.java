/*
 * Adapter that binds MachineBitmap entries to grid cells for local pictures, where each entry is
 * either a date separator or an image. getView first fetches the entry in its own guarded step. It
 * then draws a separator with the date_seperate drawable and month and day labels, or an image
 * with a Picasso-loaded file, a parkmonitor badge and a selection mark. setMultiSelect shows or
 * hides the marks, and the selected state of each image comes from the static
 * VLCApplication.localImageObjSelectedSet, matched by entry object.
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

/**
 * Local picture of the GridView adapter. 
 */
	
public class GridViewLocalImageAdapter  extends BaseAdapter{
    private Context context;
    private final String TAG="GridViewLocalImageAdapter"; 
    private List<MachineBitmap> imageList = new ArrayList<MachineBitmap>();;
    /**
     * Set through the constructor or setter and stored, while the selection marks in getView come
     * from the static set in VLCApplication.
     */
    private HashSet<Integer> ImageSelectedItemSet = new HashSet<Integer>();
    //it indicates the user can select images at this case.
    private boolean MultiSelect=false;
    
    
  public GridViewLocalImageAdapter(Context context) {
    this.context = context;
    
  }
  public GridViewLocalImageAdapter(Context context, List<MachineBitmap> imageList,HashSet<Integer> ImageSelectedItemSet) {
	    this.imageList = imageList;
	    this.context = context;
	    this.ImageSelectedItemSet = ImageSelectedItemSet; 
	  }
  


public void setMultiSelect(boolean multiSelect) {
	MultiSelect = multiSelect;
}
public List<MachineBitmap> getImageList() {
	return imageList;
}
/**
 * Only the reference is replaced; notifyDataSetChanged is needed for the grid to rebind.
 */
public void setImageList(List<MachineBitmap> imageList) {
	this.imageList = imageList;
}
public void setImageSelectedItemSet(HashSet<Integer> imageSelectedItemSet) {
	ImageSelectedItemSet = imageSelectedItemSet;
}
@Override
  public int getCount() {
    return imageList==null?0:imageList.size();
  }

  @Override
  public Object getItem(int item) {
      // getItem and getItemId both return the position itself, so an id equals its index and
      // changes when entries shift.
      return item;
  }

  @Override
  public long getItemId(int id) {
    return id;
  }
  
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      ViewHolderImage viewHolder = null;
      // A new cell caches its child views in a ViewHolderImage on the tag, and a reused cell reads
      // them back.
      if (view == null) { 
    	  viewHolder = new ViewHolderImage();
    	  view = View.inflate(context, R.layout.fragment_local_image_gv_item, null);
          viewHolder.tv_data_sepate=(TextView) view.findViewById(R.id.tv_data_sepate);
          viewHolder.iv=(ImageView) view.findViewById(R.id.iv_local);
          viewHolder.iv_gouzi=(ImageView) view.findViewById(R.id.iv_gouzi);
          viewHolder.tv_rizi=(TextView) view.findViewById(R.id.tv_rizi);
          viewHolder.parkmonitor=(ImageView)view.findViewById(R.id.parkmonitor);
          
          view.setTag(viewHolder);
      } else {           
    	  viewHolder = (ViewHolderImage) view.getTag();
      }
      
       MachineBitmap bean=null;
	   // An out-of-range position or a null list leaves bean null; the later steps then only hide
	   // the date labels and set gouzi.
	   try {
		bean = imageList.get(position);
	   } catch (Exception e1) {
	      Log.e(TAG, "imageList"+" adapter is null"+e1.toString());
	   }
	   
	 try {
		  if(bean!=null){
			  if(bean.isIfDataSepater()){
				  Log.e(TAG, "sepater :"+position);
				  viewHolder.iv_gouzi.setVisibility(View.GONE);
				  // INVISIBLE keeps the badge's layout space so separator and image cells line up.
				  viewHolder.parkmonitor.setVisibility(View.INVISIBLE);
			      	Picasso.with(context).load(R.drawable.date_seperate).into(viewHolder.iv);
			  }else{
				  
				  // fit() decodes to iv's measured size, and RGB_565 uses two bytes per pixel
				  // instead of four for ARGB_8888, halving thumbnail memory; ic_play_sel shows
				  // until the load finishes.
				  Picasso.with(context).load(new File(bean.getFilePath())).fit().config(Bitmap.Config.RGB_565).placeholder(R.drawable.ic_play_sel).into(viewHolder.iv);
				  try {
					  // A file whose name starts with an uppercase P, such as P0001.jpg, gets the
					  // parkmonitor badge; if reading the name fails, the badge is hidden.
					  if(SomeUtils.GetFileNameFromPath(bean.getFilePath()).startsWith("P")){
					  	viewHolder.parkmonitor.setVisibility(View.VISIBLE);
					  }else{
						  viewHolder.parkmonitor.setVisibility(View.INVISIBLE);
					  }
				      
				  } catch (Exception e) {
					  Log.e(TAG, e.toString());
					  viewHolder.parkmonitor.setVisibility(View.INVISIBLE);
				  }
			
			  }
			 
		  }
		  
	      
	      
	      // A second pass over the same separator test sets the date labels and gouzi.
	      if(bean!=null&&bean.isIfDataSepater()){
	       	 viewHolder.tv_data_sepate.setVisibility(View.VISIBLE);
	       	 viewHolder.tv_rizi.setVisibility(View.VISIBLE);
	    	 String datasepStr=bean.getDataSepaterDate();
	         
	         
	        String monthStr=SomeUtils.getMonth(datasepStr);
	    	String riziStr=SomeUtils.getRizi(datasepStr);
	    	
	    	// When SomeUtils returns null for the month or the day, that label reads Error.
	    	viewHolder.tv_data_sepate.setText(monthStr==null?"Error":(StringUtil.getQiMG(context,monthStr)+StringUtil.getMonthSuoXieFromNumber(context,monthStr)));
		   	viewHolder.tv_rizi.setText(riziStr==null?"Error":(riziStr+context.getResources().getString(R.string.day)));
	    	
	    	
	    	
	         //  manual adaptation to the seperation line
	         viewHolder.iv_gouzi.setVisibility(View.GONE);
	         
	       
	      }else{
	      	viewHolder.tv_data_sepate.setVisibility(View.GONE);
	      	viewHolder.tv_rizi.setVisibility(View.GONE);
	      	// Outside multi-select, INVISIBLE keeps gouzi's space, so the image layout does not
	      	// shift when the mode is switched.
	      	viewHolder.iv_gouzi.setVisibility(MultiSelect==true?View.VISIBLE:View.INVISIBLE);
	      	
	      	// The mark is chosen by whether this entry object is in the shared static set, not by
	      	// its position, so it follows the image when the list changes.
	      	if(VLCApplication.localImageObjSelectedSet.contains(bean)){
	      		viewHolder.iv_gouzi.setImageResource(R.drawable.multi_selected_gouzi);
	    	  }else{
	    		viewHolder.iv_gouzi.setImageResource(R.drawable.multi_unselected_gouzi);
	    	  }
	      	
	     }
      
      } catch (Exception e) {
          // Any binding error is only logged, and the partly bound cell is still returned.
          Log.e(TAG, e.toString());
      }
      
      return view;
  }

  public class ViewHolderImage {
      TextView tv_data_sepate;
      TextView tv_rizi;
      ImageView iv;
      ImageView parkmonitor;
      ImageView iv_gouzi;
  }
}
