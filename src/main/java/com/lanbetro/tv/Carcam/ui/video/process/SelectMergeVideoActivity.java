/*
 * Lists video files under Constant.z_constant.Mp4_Cut_path so the user can pick clips to merge. A
 * worker thread scans the folder, keeps names containing "EDT", sorts them, groups them by the
 * first eight characters of their display name with the newest group first, and writes a JPEG
 * thumbnail next to each clip. Message 1 then hands groups and child to an ExpandableAdapter on
 * the main thread. The next button sends the adapter's selection to VideoMergeActivity once it
 * holds two or more items, and EventBus registration from initData to onDestroy lets the share
 * screen's close event finish this activity.
 */
package com.lanbetro.tv.Carcam.ui.video.process;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.ui.video.process.adapter.ExpandableAdapter;
import com.lanbetro.tv.Carcam.ui.video.process.adapter.MergaAdapter;
import com.lanbetro.tv.Carcam.ui.video.process.util.MergaFilter;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectMergeVideoActivity extends BaseActivity{
	@BindView(id=R.id.expandList)
	private ExpandableListView expandListView;
	@BindView(id=R.id.progress)
	private ProgressBar progressBar;
	@BindView(id=R.id.titleTv)
	TextView titleTv;
	@BindView(id=R.id.rightTvBtn)
	RelativeLayout rightTvBtn ;
	@BindView(id=R.id.right_text)
	TextView right_text;
	private ExpandableAdapter expandableAdapter;
	private String mp4FilePath;
	private MergaAdapter adapter;
	/**
	 * Filled only by the worker thread; groups and child are built from it and then read by the
	 * handler after message 1.
	 */
	private List<MachineBitmap> bitmapList;
	private List<String> groups;
	private List<List<MachineBitmap>> child;

	/**
	 * Read from the "type" extra; 1 changes the title and the too-few-items toast and is passed on
	 * to the adapter.
	 */
	int type = 0;
	@Override
	public void setRootView() {
		setContentView(R.layout.select_merge_activity);
	}

	@Override
	public void initData() {
		super.initData();
		EventBus.getDefault().register(this);
		expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming group clicks keeps groups from collapsing, so all stay open after
				// message 1 expands them.
				return true;
			}
		});
		// Extras are null when the activity starts without any; type then stays 0.
		if(getIntent().getExtras() != null) {
			type = getIntent().getExtras().getInt("type");
		}
		if(type == 1) {
			titleTv.setText("选择影片");
		}else {
			titleTv.setText("选择要进行合成的视频");
		}
		
		mp4FilePath = Constant.z_constant.Mp4_Cut_path;
		
		right_text.setText("下一步");
		right_text.setTextColor(getResources().getColor(R.color.taobao_black));
		rightTvBtn.setVisibility(View.VISIBLE);
		
		bitmapList = new ArrayList<MachineBitmap>();

		new Thread(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(2);
				File file = new File(mp4FilePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				File[] videos = file.listFiles(new MergaFilter());
				// listFiles returns null when the directory could not be read
				if (videos == null) {
					videos = new File[0];
				}
				for (File f : videos) {
					MachineBitmap bean = new MachineBitmap();
					bean.setFilePath(f.getAbsolutePath());
					bean.setIfMp4(true);
					bean.setIfDataSepater(false);
					bean.setFilePath(f.getAbsolutePath());
					bean.setRelatedPath(f.getAbsolutePath());
					String fileName = f.getName(); 
					// Only names containing "EDT" get a display name, e.g.
					// "20160102123000EDT_1.mp4" gives "20160102123000"; any other file is
					// skipped.
					if(fileName.contains("EDT")) {
						fileName = fileName.replace("EDT", "");
						// lastIndexOf returns -1 when no underscore remains, and substring then
						// throws, ending the scan.
						bean.setFileName(fileName.substring(0, fileName.lastIndexOf("_")));
					} else {
						continue;
					}
					bitmapList.add(bean);
				}
				sequenceMediaList(bitmapList);
				groups = new ArrayList<String>();
				child = new ArrayList<List<MachineBitmap>>();
				// The HashMap only removes duplicate day keys; its iteration order is arbitrary,
				// hence sortList afterwards.
				Map<String, String> groupMap = new HashMap<String, String>();
				for(MachineBitmap machineBitmap : bitmapList) {
					String date = machineBitmap.getFileName();
					Log.d("zwh", "读取的文件名："+date);
					// The key is the first 8 characters, e.g. "20160102" for "20160102123000";
					// shorter names throw.
					groupMap.put(date.substring(0,8), date.substring(0,8));
				}
				for(Map.Entry<String, String> entry : groupMap.entrySet()) {
    	    	    System.out.println(entry.getKey()+"--->"+entry.getValue());
    	    	    groups.add(entry.getKey());
    	    	}
				// Keys must be digits because sortList parses them as int; any 8-digit key fits.
				sortList(groups);
				for(String s : groups) {
					List<MachineBitmap> bs = new ArrayList<MachineBitmap>();
					// Each group rescans the whole sorted list, so clips keep sequenceMediaList's
					// order inside their day.
					for(MachineBitmap b : bitmapList) {
						String date = b.getFileName();
						if(s.equals(date.substring(0, 8))) {
							bs.add(b);
						}
					}
					child.add(bs);
				}
				
				// Runs before message 1, so the list appears only after all thumbnails are
				// written.
				getThumb();
				handler.sendEmptyMessage(1);
			}
		}).start();
		rightTvBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SelectMergeVideoActivity.this,VideoMergeActivity.class);
				
				// At least two items are required, also for type 1: VideoMergeActivity needs two.
				if(expandableAdapter!=null&&expandableAdapter.getSelItem()!=null&&expandableAdapter.getSelItem().size()>1){
				// The selected list goes out as the "items" extra; the cast requires it to be
				// serializable at runtime.
				i.putExtra("items", (Serializable) expandableAdapter.getSelItem());
				startActivity(i);
				}else{
					if (type == 1) {
						Toast.makeText(SelectMergeVideoActivity.this, "请至少选中1个视频", Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(SelectMergeVideoActivity.this, "请至少选中2个视频", Toast.LENGTH_LONG).show();
					}
					
				}
				
			}
		});
	}
	
	/**
	 * Bubble sort into descending numeric order, e.g. ["20160101", "20160305"] becomes
	 * ["20160305", "20160101"]; a non-numeric key throws NumberFormatException.
	 */
	public void sortList(List<String> groups) {
	    for (int i = 0; i < groups.size() - 1; i++)
	        for (int j = 0; j < groups.size() - i - 1; j++)
	            if (Integer.parseInt(groups.get(j)) < Integer.parseInt(groups.get(j + 1)))
	            {
	                String temp = groups.get(j);
	                groups.set(j, groups.get(j + 1));
	                groups.set(j + 1, temp);
	            }

	 }
	public void getThumb(){
		for(MachineBitmap bean:bitmapList){
			// The per-file try keeps one bad clip from stopping thumbnails for the rest.
			try{
				if(new File(bean.getFilePath()).length()>0){
					// An existing "<clip>.tmp" file counts as done, e.g. "a.mp4" gets "a.mp4.tmp",
					// so reopening the screen skips extraction.
					if(!new File(bean.getFilePath()+".tmp").exists()){
						getKeyFrame(bean.getFilePath(), bean.getFilePath()+".tmp", 1000);
					}
				}
				}catch(Exception e){
					Log.e(TAG,e.toString());
				}
		}
	}
	/**
	 * Writes a frame at or near time, given in microseconds (1000 is 1 ms), as a JPEG of quality
	 * 30 to outFile; failures are caught here and the retriever is released in every case.
	 */
	public void getKeyFrame(String filePath,String outFile,long time){ 
		  MediaMetadataRetriever r = new MediaMetadataRetriever();
		  try {
		    r.setDataSource(filePath);
		    Bitmap bitmap = r.getFrameAtTime(time);
		    try{
		    FileOutputStream fos = new FileOutputStream(outFile);
		    bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
		    fos.close();
		    }catch (Exception e){
		        e.printStackTrace();
		    }
		  } catch (IllegalArgumentException e) {
		    	}catch (RuntimeException ex){
		    	}finally {
		    		try{
		    			r.release(); 
		    		}catch(Exception ex){
		    			
		    		}
		    
		  }   
		} 
	/**
	 * Created on the main thread, it runs all view updates: 2 shows the progress bar, 1 builds the
	 * adapter and expands every group, 3 only hides the bar.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				progressBar.setVisibility(View.GONE);
				// groups and child are complete here because the worker sends 1 only after
				// building them.
				expandableAdapter = new ExpandableAdapter(SelectMergeVideoActivity.this,groups,child);
				expandableAdapter.setType(type);
				expandListView.setAdapter(expandableAdapter);
				for (int j = 0; j < groups.size(); j++) {
					expandListView.expandGroup(j); // 初始化时，将ExpandableListView以展开的方式呈现
				}
				break;
			case 2:
				progressBar.setVisibility(View.VISIBLE);
				break;
			case 3:
				progressBar.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Order comes from MachineBitmap.compareTo; an empty list returns early and a sort failure is
	 * logged, not thrown.
	 */
	public static void sequenceMediaList(List<MachineBitmap> list) {
		if (list.size() == 0)
			return;
		try {
			Collections.sort(list, (new Comparator<MachineBitmap>() {
				public int compare(MachineBitmap lhs, MachineBitmap rhs) {
					return lhs.compareTo(rhs);
				}
			}));
		} catch (Exception e) {
			Log.e("zwh", "多媒体集合的排序的异常");
		}
	}

	public void onEventMainThread(BusEvent event){
		// Posted by ProcessShareActivity's close button.
		if(event.getText().equalsIgnoreCase("traffic_commit_ok_to_meishijie")){
			finish();
		}	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
