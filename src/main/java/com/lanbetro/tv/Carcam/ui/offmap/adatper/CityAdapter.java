/*
 * Binds a flat list of offline-map city search records to rows that show a name, a size, download
 * progress and a start/pause button. getView fills a recycled row through a ViewHolder and tags
 * the progress text and the button with the city id. It then starts a ProgressBarAsyncTask, which
 * reads the city's update state off the UI thread and sets the icon and percentage. A tap on the
 * button reads that state again and calls either pausedownload or download on the click callback.
 * The offline map handle comes from setMap and may be null; each row then shows the start_down
 * icon with its progress text hidden.
 */
package com.lanbetro.tv.Carcam.ui.offmap.adatper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.lanbetro.tv.Carcam.R;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {

    private Context context;
    private MKOfflineMap mOffline;
    /**
     * Held by reference, not copied; the click listener reads it again by position when tapped.
     */
    private ArrayList<MKOLSearchRecord> citys;

    /**
     * Typed as ExpandableAdapter's callback interface, so one listener implementation can serve
     * both adapters.
     */
    private ExpandableAdapter.IClickCallback iClickCallback;

    public interface IClickCallback {
        void download(int cityid, boolean hasChild);

        void pausedownload(int cityid);
    }

    public CityAdapter(Context context, ArrayList<MKOLSearchRecord> citys, ExpandableAdapter.IClickCallback clickCallback) {
        this.context = context;
        this.citys = citys;
        this.iClickCallback = clickCallback;
    }

    /**
     * Rows bound before this is called get a task with a null handle, which leaves its element
     * null and shows the start icon.
     */
    public void setMap(MKOfflineMap mOffline) {
        this.mOffline = mOffline;
    }

    @Override
    public int getCount() {
        return citys.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }


    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder vi;
        if (view == null) {
            vi = new ViewHolder();
            view = View.inflate(context, R.layout.offmap_list_item, null);
            vi.nameTv = (TextView) view.findViewById(R.id.item_name);
            vi.sizeTv = (TextView) view.findViewById(R.id.item_size);
            vi.progressTv = (TextView) view.findViewById(R.id.item_progress);
            vi.downImg = (ImageView) view.findViewById(R.id.downImg);
            view.setTag(vi);
        } else {
            vi = (ViewHolder) view.getTag();
        }
        MKOLSearchRecord city = citys.get(i);
        final int cityID = city.cityID;
        // The city id tag lets the async task confirm, when it finishes, that this recycled row
        // still shows the same city before it paints its result.
        vi.progressTv.setTag(cityID);
        vi.downImg.setTag(cityID);
        // A new task starts on every bind, so fast scrolling can queue several tasks for one row;
        // only a task whose id matches the current tag updates it.
        new ProgressBarAsyncTask(mOffline, cityID, vi.progressTv, vi.downImg).execute();
        vi.downImg.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                // Looks up the record again by position at tap time instead of reusing the record
                // that was bound.
                MKOLSearchRecord city = citys.get(i);

                int cityID = city.cityID;
                MKOLUpdateElement finalElement = null;
                // State is read fresh on each tap; getUpdateInfo is used only when a handle is set
                // and getAllUpdateInfo is non-null, otherwise finalElement stays null and the tap
                // starts a download.
                if (mOffline != null && mOffline.getAllUpdateInfo() != null) {
                    finalElement = mOffline.getUpdateInfo(cityID);
                }
                // Status 1 and status 2 both pause; the icon becomes start_down, the action the
                // next tap would take.
                if (finalElement != null && finalElement.status == 1) {
                    Log.d("zwh", "DOWNLOADING");
                    vi.downImg.setImageDrawable(context.getResources().getDrawable(R.drawable.start_down));

                    iClickCallback.pausedownload(cityID);
                } else if (finalElement != null && finalElement.status == 2) {
                    Log.d("zwh", "WAITING");
                    vi.downImg.setImageDrawable(context.getResources().getDrawable(R.drawable.start_down));
                    iClickCallback.pausedownload(cityID);
                } else {
                    Log.d("zwh", "START");
                    vi.downImg.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_down));
                    vi.progressTv.setVisibility(View.VISIBLE);

                    // A record with, say, three childCities passes true; a record with null or
                    // empty childCities passes false.
                    boolean isSkip = (city.childCities != null && city.childCities.size() > 0) ? true : false;
                    iClickCallback.download(cityID, isSkip);

                }
            }
        });
        vi.nameTv.setText(city.cityName);
        vi.sizeTv.setText(formatDataSize(city.size));
        return view;
    }

    public class ViewHolder {
        public TextView nameTv;
        public TextView sizeTv;
        public TextView progressTv;
        public ImageView downImg;
    }

    /**
     * Sizes below 1024*1024 become whole kilobytes by integer division, so 1048575 gives "1023K"
     * and 500 gives "0K"; larger sizes become megabytes to one decimal, so 1572864 gives "1.5M".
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
     * Runs one update-state lookup per bound row and applies it on the UI thread; the element is
     * written in doInBackground and read in onPostExecute.
     */
    public class ProgressBarAsyncTask extends AsyncTask<Integer, Integer, String> {

        private TextView textView;
        private ImageView imageView;
        private int cytiid;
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
            // If no handle or no update info is available, e stays null, which onPostExecute
            // treats like an unknown city.
            if (mOffline != null && mOffline.getAllUpdateInfo() != null) {
                e = mOffline.getUpdateInfo(cytiid);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A tag that differs from cytiid means the view was rebound to another city while the
            // lookup ran, so the stale result is dropped.
            int cid = (Integer) textView.getTag();
            if (cid == cytiid) {
                // Status 1 shows the pause icon and the ratio, e.g. ratio 42 gives "42%"; status 2
                // shows the pause icon and text without changing the text; status 4 hides the
                // button and the text; anything else, including null, shows the start icon without
                // text.
                if (e != null && e.status == 1) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_down));
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(e.ratio + "%");
                } else if (e != null && e.status == 4) {
                    imageView.setVisibility(View.INVISIBLE);
                    textView.setVisibility(View.GONE);
                } else if (e != null && e.status == 2) {
                    imageView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_down));
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.start_down));
                }
            }
        }
    }
}
