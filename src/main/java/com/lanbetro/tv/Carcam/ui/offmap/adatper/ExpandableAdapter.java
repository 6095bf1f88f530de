/*
 * Backs a two-level list in which each group title is a string and its children are offline-map
 * city search records shown with name, size, progress and a start/pause button. groupListData and
 * childListDataUser are parallel: child list n belongs to group title n, and every child lookup
 * indexes both by position. getChildView binds a recycled row, tags it with the city id and starts
 * a ProgressBarAsyncTask that reads the city's update state in the background and paints the icon
 * and percentage on the UI thread. Button taps re-read that state and call pausedownload or
 * download on the IClickCallback. The offline map handle can be supplied in the constructor or
 * replaced later through setMap.
 */
package com.lanbetro.tv.Carcam.ui.offmap.adatper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.lanbetro.tv.Carcam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示城市名称的BaseExpandableListAdapter
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {
    private ArrayList<String> groupListData;
    /**
     * Must hold one list per entry of groupListData; getChildrenCount throws if a group has no
     * matching list.
     */
    private ArrayList<List<MKOLSearchRecord>> childListDataUser;
    // 定义Context对象，用于创建View
    private Context mContext;
    /**
     * Created once in the constructor and reused for child rows; group rows obtain a fresh
     * inflater instead.
     */
    private LayoutInflater mInflater = null;
    private MKOfflineMap mOffline;
    /**
     * Receives the download and pause requests from button taps; it is not checked for null before
     * use.
     */
    private IClickCallback iClickCallback;

    public interface IClickCallback {
        void download(int cityid, boolean hasChild);

        void pausedownload(int cityid);
    }

    public ExpandableAdapter(MKOfflineMap mOffline, IClickCallback iClickCallback, Context mContext, ArrayList<String> groupListData, ArrayList<List<MKOLSearchRecord>> childListDataUser) {
        this.mContext = mContext;
        this.groupListData = groupListData;
        this.childListDataUser = childListDataUser;
        mInflater = LayoutInflater.from(mContext);
        this.mOffline = mOffline;
        this.iClickCallback = iClickCallback;
    }

    public void setMap(MKOfflineMap mOffline) {
        // Replacing the handle affects only rows bound afterwards and taps made afterwards; tasks
        // already running keep the handle they were given.
        this.mOffline = mOffline;
    }

    @Override
    public int getGroupCount() {
        return this.groupListData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.childListDataUser.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groupListData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.childListDataUser.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the position inside its group, so children at the same index in
        // different groups share an id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is not reused, so a new group layout is inflated each time a group row is
        // requested.
        LinearLayout v_linear = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.expandablelistview_board, null);
        TextView textview = (TextView) v_linear.findViewById(R.id.title);
        // 设置数据
        textview.setText(getGroup(groupPosition).toString());
        return v_linear;
    }


    /**
     * 获取显示指定组中的指定子元素数据的视图
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolder vi;
        if (convertView == null) {
            vi = new ViewHolder();
            convertView = mInflater.inflate(R.layout.offmap_list_item, null);
            vi.nameTv = (TextView) convertView.findViewById(R.id.item_name);
            vi.sizeTv = (TextView) convertView.findViewById(R.id.item_size);
            vi.progressTv = (TextView) convertView.findViewById(R.id.item_progress);
            vi.downImg = (ImageView) convertView.findViewById(R.id.downImg);
            convertView.setTag(vi);
        } else {
            vi = (ViewHolder) convertView.getTag();
        }
        MKOLSearchRecord city = (MKOLSearchRecord) getChild(groupPosition, childPosition);
        final int cityID = city.cityID;
        // The city id is set as the tag on both views so that a finished task can tell whether the
        // recycled row still belongs to its city.
        vi.progressTv.setTag(cityID);
        vi.downImg.setTag(cityID);
        // A task is started on every bind; several can be pending for one row, and only a task
        // whose id matches the current tag takes effect.
        new ProgressBarAsyncTask(mOffline, cityID, vi.progressTv, vi.downImg).execute();
        vi.downImg.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                // The child record is fetched again by group and child position at tap time, so a
                // tap acts on whatever city now sits at that position.
                MKOLSearchRecord city = (MKOLSearchRecord) getChild(groupPosition, childPosition);
                int cityID = city.cityID;
                MKOLUpdateElement finalElement = null;
                // getUpdateInfo is called only when a handle exists and getAllUpdateInfo is
                // non-null; otherwise finalElement stays null and the tap falls through to a
                // download.
                if (mOffline != null && mOffline.getAllUpdateInfo() != null) {
                    finalElement = mOffline.getUpdateInfo(cityID);
                }
                // Status 1 and status 2 both lead to a pause and switch the icon to start_down,
                // the action the next tap would perform.
                if (finalElement != null && finalElement.status == 1) {
                    Log.d("zwh", "DOWNLOADING");
                    vi.downImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.start_down));
                    iClickCallback.pausedownload(cityID);
                } else if (finalElement != null && finalElement.status == 2) {
                    Log.d("zwh", "WAITING");
                    vi.downImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.start_down));
                    iClickCallback.pausedownload(cityID);
                } else {
                    Log.d("zwh", "START");
                    // Icon and progress text are changed at once, before any progress arrives; the
                    // next bind's task replaces them with the stored state.
                    vi.downImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pause_down));
                    vi.progressTv.setVisibility(View.VISIBLE);
                    MKOLSearchRecord cc = (MKOLSearchRecord) getChild(groupPosition, childPosition);
                    // Becomes true only when the record has at least one child city, e.g. a
                    // province record with five cities passes true and a single city with null
                    // childCities passes false.
                    boolean isSkip = (cc.childCities != null && cc.childCities.size() > 0) ? true : false;
                    iClickCallback.download(cityID, isSkip);
                }
            }
        });

        vi.nameTv.setText(city.cityName);
        vi.sizeTv.setText(formatDataSize(city.size));

        return convertView;
    }

    /**
     * 是否选中指定位置上的子元素
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    public class ViewHolder {
        public TextView nameTv;
        public TextView sizeTv;
        public TextView progressTv;
        public ImageView downImg;
    }

    /**
     * Sizes below 1024*1024 are whole kilobytes by integer division (2047 gives "1K"); from
     * 1048576 up they are megabytes to one decimal (3145728 gives "3.0M").
     */
    public String formatDataSize(int size) {
        String ret = "";
        if (size < (1024 * 1024)) {
            ret = String.format("%dK", size / 1024);
        } else {
            ret = String.format("%.1fM", size / (1024 * 1024.0));
        }
        return ret;
    }


    /**
     * Holds the row's two views and the city id, fetches the element in doInBackground, and
     * applies it in onPostExecute on the UI thread.
     */
    public class ProgressBarAsyncTask extends AsyncTask<Integer, Integer, String> {

        private TextView textView;
        private int cytiid;
        private ImageView imageView;
        private MKOfflineMap mOffline;
        private MKOLUpdateElement e;


        public ProgressBarAsyncTask(MKOfflineMap mOffline, int cytiid, TextView textView, ImageView imageView) {
            this.textView = textView;
            this.mOffline = mOffline;
            this.cytiid = cytiid;
            this.imageView = imageView;
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Skips the lookup when no handle or update info exists, leaving e null.
            if (mOffline != null && mOffline.getAllUpdateInfo() != null) {
                e = mOffline.getUpdateInfo(cytiid);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The tag holds the id of the city the row shows now; if it no longer equals cytiid,
            // the row was rebound and this result is discarded.
            int cid = (Integer) textView.getTag();
            if (cid == cytiid) {
                // Status 1 and status 2 both show the pause icon with the ratio, e.g. ratio 75
                // gives "75%"; status 4 hides the button and the text; null or any other status
                // shows the start icon and hides the text.
                if (e != null && e.status == 1) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pause_down));
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(e.ratio + "%");
                } else if (e != null && e.status == 4) {
                    imageView.setVisibility(View.INVISIBLE);
                    textView.setVisibility(View.GONE);
                } else if (e != null && e.status == 2) {
                    imageView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(e.ratio + "%");
                    imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pause_down));
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.start_down));
                }
            }
        }
    }
}
