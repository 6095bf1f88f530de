/*
 * Adapter that binds a list of MachineBitmap entries to grid cells inflated from
 * fragment_gesture_vedio_gv_item, where each entry is drawn either as a date separator or as a
 * video thumbnail. The caller supplies the entry list and the set of selected positions through
 * the constructor or setters, and the adapter keeps those references. getView reuses cells through
 * AlermViewHolderVedio and draws a separator with month and day text, then returns early. For an
 * ordinary entry it sets gouzi from the selected-position set and loads the thumbnail from the
 * entry's related path with Picasso.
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
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 报警录像的gridview适配器 . 
 */
	
public class GridViewAlermVedioAdapter extends BaseAdapter{
    private Context context;
    private final String TAG="GridViewAlermVedioAdapter"; 
    private List<MachineBitmap> AlermVedioList = new ArrayList<MachineBitmap>();;
    /**
     * Holds adapter positions, not entries, so a mark belongs to whatever entry sits at that
     * index; reordering the list without updating the set moves the mark to a different video.
     */
    private HashSet<Integer> AlermVedioSelectItemSet = new HashSet<Integer>();
    
    
  public GridViewAlermVedioAdapter(Context context, List<MachineBitmap> AlermVedioList,HashSet<Integer> AlermVedioSelectItemSet) {
    this.AlermVedioList = AlermVedioList;
    this.context = context;
    this.AlermVedioSelectItemSet = AlermVedioSelectItemSet; 
  }
  
 /**
  * Only the reference is replaced; the caller must call notifyDataSetChanged so the grid reads the
  * new count and rebinds its cells.
  */
 public void setAlermVedioList(List<MachineBitmap> AlermVedioList) {
	this.AlermVedioList = AlermVedioList;
}
public void setAlermVedioSelectItemSet(HashSet<Integer> AlermVedioSelectItemSet) {
	this.AlermVedioSelectItemSet = AlermVedioSelectItemSet;
}
@Override
  public int getCount() {
    return AlermVedioList.size();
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
      AlermViewHolderVedio holder = null;
      // A null convertView means there is no cell to reuse: one is inflated and its child views
      // are cached in a holder on the view's tag, so reused cells skip the findViewById lookups.
      if (view == null) { 
    	  view = View.inflate(context, R.layout.fragment_gesture_vedio_gv_item, null);
          holder = new AlermViewHolderVedio();
          ImageView iv = (ImageView) view.findViewById(R.id.nails_album);
          ImageView gouzi = (ImageView) view.findViewById(R.id.vedio_gouzi);
          ImageView play_icon = (ImageView) view.findViewById(R.id.play_icon);
          TextView tv_data_sepate = (TextView) view.findViewById(R.id.tv_data_sepate);
          TextView tv_rizi = (TextView) view.findViewById(R.id.tv_rizi);
          
          holder.tv_rizi = tv_rizi;// 日子
          holder.iv = iv;// 图片
          holder.gouzi = gouzi;//对勾
          holder.play_icon = play_icon;//播放按钮
          holder.tv_data_sepate=tv_data_sepate;
          view.setTag(holder);
      } else {           
          holder = (AlermViewHolderVedio) view.getTag();
      }
      MachineBitmap bean = null;
	try {
		bean = AlermVedioList.get(position);
		
		  // A separator cell shows the date_seperate drawable and both date labels, with no play
		  // icon and no gouzi.
		  if(bean.isIfDataSepater()){
		      	 Picasso.with(context).load(R.drawable.date_seperate).into(holder.iv);
		      	 holder.gouzi.setVisibility(View.GONE);
		      	 holder.tv_data_sepate.setVisibility(View.VISIBLE);
		      	 holder.tv_rizi.setVisibility(View.VISIBLE);
		   	 String datasepStr=bean.getDataSepaterDate();
		   	 holder.tv_data_sepate.setText(datasepStr==null?"Error":datasepStr);
		   	 holder.play_icon.setVisibility(View.GONE);
		   	 
		   	// The raw date string set just above is replaced by the month text; when SomeUtils
		   	// returns null for the month or the day, that label reads Error.
		   	String monthStr=SomeUtils.getMonth(datasepStr);
		   	String riziStr=SomeUtils.getRizi(datasepStr);
		   	holder.tv_data_sepate.setText(monthStr==null?"Error":(StringUtil.getQiMG(context,monthStr)+StringUtil.getMonthSuoXieFromNumber(context,monthStr)));
		   	holder.tv_rizi.setText(riziStr==null?"Error":(riziStr+context.getResources().getString(R.string.day)));
		   	// Returning here keeps separator cells out of the selection and thumbnail steps below.
		   	return view;
		   }else{
		  		 // A reused cell may last have shown a separator, so an ordinary entry hides the
		  		 // date labels and shows the play icon again.
		  		 holder.tv_data_sepate.setVisibility(View.GONE);
	      	     holder.tv_rizi.setVisibility(View.GONE);
	      	     holder.play_icon.setVisibility(View.VISIBLE);
		   }
	} catch (Exception e1) {
		 // A failed lookup or binding step is only logged, and binding goes on below with whatever
		 // bean was reached.
		 Log.e(TAG, e1.toString());
	}
      
      // Selection is checked by position: with {3} in the set, only the cell at position 3 shows
      // gouzi.
      if(AlermVedioSelectItemSet.contains(position)){
      	holder.gouzi.setVisibility(View.VISIBLE);
      }else{
      	holder.gouzi.setVisibility(View.GONE);
      }
      
      // A separator bean reaches this point only if its branch above threw before returning, and
      // gouzi is then hidden again.
      if(bean!=null&&bean.isIfDataSepater()){
      	holder.gouzi.setVisibility(View.GONE);
      }
  	 /**
      *Get the bitmap of thumbnails by Picasso framework. 
      */
      Picasso.with(context).load(new File(AlermVedioList.get(position).getRelatedPath())).resize(200, 200).into(holder.iv);
      return view;
  }

  public class AlermViewHolderVedio {
      TextView tv_data_sepate;
      TextView tv_rizi;
      ImageView iv;// 图片
      ImageView gouzi;//对勾
      ImageView play_icon;//播放的按钮
      
  }
}
