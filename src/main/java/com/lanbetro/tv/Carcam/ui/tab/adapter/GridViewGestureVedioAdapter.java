/*
 * Adapter that binds MachineBitmap entries to grid cells for local videos, drawing each entry
 * either as a date separator or as a video cell with a resolution label, a type label and a
 * selection mark. The caller supplies the list through a constructor or setter and shows or hides
 * the selection marks with setMultiSelectMode. Whether a video cell shows as selected is read from
 * the static VLCApplication.localVideoObjSelectedSet and matched against the entry object, so
 * selection state is shared outside this adapter. A thumbnail comes from Picasso when the related
 * file exists and from ImageLoader otherwise.
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

/**
 * Up slide gestures local video GridView adapter .
 */
	
public class GridViewGestureVedioAdapter extends BaseAdapter{
    private Context context;
    private final String TAG="GridViewGestureVedioAdapter"; 
    private List<MachineBitmap> GestureVedioList = new ArrayList<MachineBitmap>();;
    private HashSet<Integer> VedioSelectedItemSet = new HashSet<Integer>();
    //In this context, whether the user can select a video.
    private boolean MultiSelectMode=false;
    
    
  public GridViewGestureVedioAdapter(Context context, List<MachineBitmap> GestureVedioList,HashSet<Integer> VedioSelectedItemSet) {
    this.context = context;
    this.GestureVedioList = GestureVedioList;
    this.VedioSelectedItemSet = VedioSelectedItemSet; 
  }
  /**
   * The list stays the empty ArrayList from its initializer, so getCount returns 0 until
   * setGestureVedioList is called.
   */
  public GridViewGestureVedioAdapter(Context context) {
	    this.context = context;
	  }
  
  


/**
 * Only read in getView, so the grid shows the change once the caller calls notifyDataSetChanged.
 */
public void setMultiSelectMode(boolean multiSelectMode) {
	MultiSelectMode = multiSelectMode;
}
public void setGestureVedioList(List<MachineBitmap> GestureVedioList) {
	this.GestureVedioList = GestureVedioList;
}
public void setVedioSelectedItemSet(HashSet<Integer> VedioSelectedItemSet) {
	this.VedioSelectedItemSet = VedioSelectedItemSet;
}

@Override
  public int getCount() {
    // A null list, as after setGestureVedioList(null), counts as zero cells.
    return GestureVedioList==null?0:GestureVedioList.size();
  }

  @Override
  public Object getItem(int item) {
      return null;
  }

  @Override
  public long getItemId(int id) {
    return 0;
  }
  
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      ViewHolderVedio holder;
      // A cell is inflated only when there is none to reuse, and its children are cached in a
      // ViewHolderVedio on the tag that later calls read back.
      if (view == null) { 
    	  holder = new ViewHolderVedio();
    	  view = View.inflate(context, R.layout.fragment_gesture_vedio_gv_item, null);
          ImageView iv = (ImageView) view.findViewById(R.id.nails_album);
          ImageView play_icon = (ImageView) view.findViewById(R.id.play_icon);
          ImageView gouzi = (ImageView) view.findViewById(R.id.vedio_gouzi);
          TextView tv_data_sepate = (TextView) view.findViewById(R.id.tv_data_sepate);
          TextView tv_rizi = (TextView) view.findViewById(R.id.tv_rizi);
          TextView tv_resolution = (TextView) view.findViewById(R.id.tv_resolution);
          TextView tv_video_type=(TextView)view.findViewById(R.id.tv_video_type);
          
          holder.play_icon = play_icon;
          holder.tv_data_sepate = tv_data_sepate;
          holder.iv = iv;// 图片
          holder.gouzi = gouzi;//对勾
          holder.tv_rizi = tv_rizi;
          holder.tv_resolution=tv_resolution;
          holder.tv_video_type=tv_video_type;
          
          view.setTag(holder);
      } else {           
          holder = (ViewHolderVedio) view.getTag();
      }
      
      // One try covers all binding, so an exception at any step is logged and the cell is returned
      // with only the earlier steps applied.
      try {
    	  MachineBitmap bean = GestureVedioList.get(position);
    	  // A separator shows the date_seperate drawable and the month and day labels, and hides
    	  // the play icon and gouzi.
    	  if(bean.isIfDataSepater()){
    		  
	      	Picasso.with(context).load(R.drawable.date_seperate).into(holder.iv);
	      	 holder.gouzi.setVisibility(View.GONE);
	      	 holder.tv_data_sepate.setVisibility(View.VISIBLE);
	      	 holder.tv_rizi.setVisibility(View.VISIBLE);
	      	
	   	 String datasepStr=bean.getDataSepaterDate();
	   	 holder.tv_data_sepate.setText(datasepStr==null?"Error":datasepStr);
	   	 holder.play_icon.setVisibility(View.GONE);
	   	 
	   	// The raw date set just above is overwritten with month text; when SomeUtils returns null
	   	// for the month or the day, that label reads Error.
	   	String monthStr=SomeUtils.getMonth(datasepStr);
	   	String riziStr=SomeUtils.getRizi(datasepStr);
	   	holder.tv_data_sepate.setText(monthStr==null?"Error":(StringUtil.getQiMG(context,monthStr)+StringUtil.getMonthSuoXieFromNumber(context,monthStr)));
	   	holder.tv_rizi.setText(riziStr==null?"Error":(riziStr+context.getResources().getString(R.string.day)));
   	 }else{
   		 // Hides the labels that a reused separator cell may have left visible and restores the
   		 // play icon.
   		 holder.tv_data_sepate.setVisibility(View.GONE);
      	     holder.tv_rizi.setVisibility(View.GONE);
      	     holder.play_icon.setVisibility(View.VISIBLE);
      	     // The path is lower-cased first, so StringUtil gets the same text whatever the letter
      	     // case of the file name.
      	     holder.tv_resolution.setText(StringUtil.getVideoResolution(bean.getFilePath().toLowerCase()));
      	     // videoType picks the label and its background: 0 loop on blue, 1 relate on
      	     // smooth_green, 2 exception on red, 3 monitoring on light_green, 4 secondCamera on
      	     // lightOrange, 5 a literal label on blue.
      	     int type = bean.getVideoType();
	      	     switch (type) {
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
		      	    	// Type 5 replaces the resolution derived from the path above with a fixed
		      	    	// 720p.
		      	    	holder.tv_resolution.setText("720p");
		 		        break;
	      	    }
    	  // INVISIBLE rather than GONE keeps gouzi's space in the layout, so the cell does not
    	  // shift when multi-select mode is switched.
    	  if (MultiSelectMode==true) {
			  holder.gouzi.setVisibility(View.VISIBLE);
		  }else{
			  holder.gouzi.setVisibility(View.INVISIBLE);
		  }
    	
    	  // The mark reflects whether this entry object is in the shared static set, not its
    	  // position, so it follows the video when the list is reordered; the match relies on
    	  // MachineBitmap's equals and hashCode.
    	  if(VLCApplication.localVideoObjSelectedSet.contains(bean)){
    		  holder.gouzi.setImageResource(R.drawable.multi_selected_gouzi);
    	  }else{
    		  holder.gouzi.setImageResource(R.drawable.multi_unselected_gouzi);
    	  }
    	  
    	  if(bean!=null&&bean.isIfDataSepater()){
      	  	holder.gouzi.setVisibility(View.GONE);
      	  }
    	  
      	 /**
    	  *Get the bitmap of thumbnails by Picasso framework. 
    	  */
    	  if(bean.getRelatedPath()!=null){
    		  File imgeFile=new File(bean.getRelatedPath());
        	  if(imgeFile.exists()){
        		  Picasso.with(context).load(new File(bean.getRelatedPath())).resize(200, 200).into(holder.iv);
        	  }else{
        		  ImageLoader.getInstance()
          		.displayImage("file://"+bean.getRelatedPath(), holder.iv, ImageOptionUtils.getHeadImageOption());
        	  }
    	  }
   	  }
      	 
      	 
      }
     catch (Exception e1) {
 		// Errors are only logged; the cell is still returned so the grid can lay it out.
 		Log.e(TAG, e1.toString());
  }
      return view;
  }

  public class ViewHolderVedio {
      TextView tv_data_sepate;
      TextView tv_rizi;
      TextView tv_resolution;
      TextView tv_video_type;
      ImageView iv;// image
      ImageView gouzi;
      ImageView play_icon;//play button
      
  }
}
