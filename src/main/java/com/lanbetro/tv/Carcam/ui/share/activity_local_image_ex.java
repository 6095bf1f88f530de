/*
 * Shows the images in one folder as an expandable list grouped by day, with the newest day first.
 * initData starts a worker thread that lists the folder, builds one MachineBitmap per file and
 * sorts them. The thread then takes day keys from the first eight characters of each derived name
 * and fills groups and child in matching order. It then sends message 1, so the handler builds the
 * adapter on the main thread and expands every group. The type extra, 3 by default, is passed on
 * to the adapter.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.filter.GestureImageFilter;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.ui.share.adapter.ImageExpandableAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class activity_local_image_ex extends BaseActivity {

		@BindView(id = R.id.titleTv)
		TextView titleTv;
		@BindView(id = R.id.rightTvBtn)
		RelativeLayout rightTvBtn;
		@BindView(id = R.id.right_text)
		TextView right_text;
		@BindView(id = R.id.expandList)
		private ExpandableListView expandListView;
		private ImageExpandableAdapter expandableAdapter;
		@BindView(id = R.id.progress)
		private ProgressBar progressBar;
		/**
		 * Eight-digit day keys parsed as integers; child.get(i) holds the files whose names begin
		 * with groups.get(i).
		 */
		private List<Integer> groups;
		private List<List<MachineBitmap>> child;
		private List<MachineBitmap> bitmapList;
		int type=3;
		@Override
		public void setRootView() {
			setContentView(R.layout.select_merge_activity);
		}

		/**
		 * Created while the activity's fields are set up on the main thread, so handleMessage runs
		 * there and may touch views.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					progressBar.setVisibility(View.GONE);
					expandableAdapter = new ImageExpandableAdapter(activity_local_image_ex.this, groups, child);
					expandableAdapter.setType(type);
					expandListView.setAdapter(expandableAdapter);
					// Every group is expanded at once, and since group clicks are consumed below,
					// none can be collapsed.
					for (int i = 0; i < groups.size(); i++) {
						expandListView.expandGroup(i);
					}
					break;
				case 2:
					progressBar.setVisibility(View.VISIBLE);
					break;
				case 3:
					progressBar.setVisibility(View.GONE);
					break;
				}
			}
		};
		@Override
		public void initData() {
			super.initData();
			
			expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					// Returning true consumes the click, so the group keeps its expanded state.
					return true;
				}
			});
			if (getIntent().getExtras() != null) {
				Bundle bundle = getIntent().getExtras();
				// When extras exist but hold no "type", Bundle.getInt returns 0, not the default
				// of 3.
				type = bundle.getInt("type");
			}
			titleTv.setText(getString(R.string.sel_location));
			rightTvBtn.setVisibility(View.GONE);
			bitmapList = new ArrayList<MachineBitmap>();
			progressBar.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {

				@Override
				public void run() {
					String videoFilePath=Constant.z_constant.Image_New_sd_path;
					File file=new File(videoFilePath);
					// Creating the folder lets a first run show an empty list; a null from
					// listFiles is treated as no files.
					if (!file.exists()) {
						file.mkdirs();
					}
					GestureImageFilter mImageFilter = new GestureImageFilter();
					File[] videos = file.listFiles(mImageFilter);
					if (videos == null) {
						videos = new File[0];
					}
					for (int i = 0; i < videos.length; i++) {
						MachineBitmap bean = new MachineBitmap();
						bean.setFilePath(videos[i].getAbsolutePath());
						bean.setIfMp4(false);
						bean.setIfDataSepater(false);
						bean.setFilePath(videos[i].getAbsolutePath());
						bean.setRelatedPath(videos[i].getAbsolutePath());
						File f = videos[i];
						String fileName = f.getName();
						// The stored name drops the first character and everything from the first
						// dot; for example "a12345678b.jpg" gives "12345678b".
						bean.setFileName(fileName.substring(1,fileName.indexOf(".")));
						bitmapList.add(bean);
					}
					//进行排序
					sequenceMediaList(bitmapList);
					groups = new ArrayList<Integer>();
					child = new ArrayList<List<MachineBitmap>>();
					//用于去重
					Map<String, String> map = new HashMap<String, String>();
					for (MachineBitmap b : bitmapList) {
						String date = b.getFileName();
						map.put(date.substring(0, 8), date.substring(0, 8));
					}
					for (Map.Entry<String, String> entry : map.entrySet()) {
					      System.out.println(entry.getKey() + "--->" + entry.getValue());
					      groups.add(Integer.parseInt(entry.getKey()));
					     }
					//对父节点进行排序
					Collections.sort(groups);
					Collections.reverse(groups);
					//按日期分组子节点
					for (int s : groups) {
						Log.d("zwh", "輸出頭標題=" + s);
						List<MachineBitmap> list = new ArrayList<MachineBitmap>();
						for (MachineBitmap b : bitmapList) {
							String date = b.getFileName();
							// The integer key is turned back into a string and compared with the
							// first eight characters of the name.
							if ((s+"").equals(date.substring(0, 8))) {
								list.add(b);
							}
						}
						child.add(list);
					}
					// groups and child are fully built on this thread before the main thread reads
					// them in message 1.
					handler.sendEmptyMessage(1);
				}
			}).start();
			rightTvBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}

		// 多媒体集合的排序，按倒序排列
		public static void sequenceMediaList(List<MachineBitmap> list) {
			if (list.size() != 0) {
				try {
					Collections.sort(list, new Comparator<MachineBitmap>() {
						@Override
						public int compare(MachineBitmap lhs, MachineBitmap rhs) {
							return rhs.compareTo(lhs);
						}
					});
				} catch (Exception e) {
					Log.e("zwh", "多媒体集合的排序的异常");
				}
			}
		}
	}
