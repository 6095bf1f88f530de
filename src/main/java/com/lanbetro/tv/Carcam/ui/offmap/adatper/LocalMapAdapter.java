/*
 * Lists offline maps already known locally, one row per update element, with title, percentage, an
 * update label, a display button and a remove button. getView fills a recycled row through a
 * ViewHolder and picks the display icon from the element's status and update flag. Taps go to a
 * LocalMapListener: remove always reports the city id, while display reports it only when the same
 * status test that chose the enabled icon passes. The list can be swapped through setLocalMapList.
 */
package com.lanbetro.tv.Carcam.ui.offmap.adatper;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.lanbetro.tv.Carcam.R;

import java.util.ArrayList;

public class LocalMapAdapter extends BaseAdapter {
    private Context context;
    /**
     * Cached from the context once so each bind can load strings and drawables without looking it
     * up again.
     */
    private Resources res;
    private ArrayList<MKOLUpdateElement> localMapList = null;
    private LocalMapListener listener;

    public interface LocalMapListener {
        void LocalMapDownloadSuccess(int cityid);

        void LocalMapRemove(int cityid);
    }

    public LocalMapAdapter(Context context, ArrayList<MKOLUpdateElement> localMapList, LocalMapListener listener) {
        this.context = context;
        res = context.getResources();
        this.listener = listener;
        this.localMapList = localMapList;
    }

    public void setLocalMapList(ArrayList<MKOLUpdateElement> localMapList) {
        // Only replaces the reference; nothing here refreshes the list view, and taps on existing
        // rows read from the new list by their old index.
        this.localMapList = localMapList;
    }

    @Override
    public int getCount() {
        return localMapList.size();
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
    public View getView(final int index, View view, ViewGroup arg2) {
        ViewHolder holder = null;
        // Read before the view is set up because every later step of the bind uses this element.
        MKOLUpdateElement e = localMapList.get(index);
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.offline_localmap_list, null);

            holder.display = (ImageView) view.findViewById(R.id.display);
            holder.remove = (ImageView) view.findViewById(R.id.remove);
            holder.displayLy = (LinearLayout) view.findViewById(R.id.displayLy);
            holder.removeLy = (LinearLayout) view.findViewById(R.id.removeLy);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.update = (TextView) view.findViewById(R.id.update);
            holder.ratio = (TextView) view.findViewById(R.id.ratio);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        holder.ratio.setText(e.ratio + "%");
        holder.title.setText(e.cityName);
        // The update flag alone selects the label: the canupdate string when true, the lastest
        // string otherwise.
        if (e.update) {
            holder.update.setText(res.getString(R.string.canupdate));
        } else {
            holder.update.setText(res.getString(R.string.lastest));
        }

        holder.removeLy.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View arg0) {
                // Fetched again by index at tap time, so the id reported is whatever element
                // occupies that index now.
                MKOLUpdateElement e = localMapList.get(index);
                listener.LocalMapRemove(e.cityID);
            }
        });
        // The disabled icon is used for status 1, and for status 4 when no update is pending;
        // every other combination, e.g. status 4 with update true, gets the enabled icon.
        if (e.status == 1) {
            holder.display.setImageDrawable(res.getDrawable(R.drawable.offmap_update_dis));
        } else if (e.status == 4 && !e.update) {
            holder.display.setImageDrawable(res.getDrawable(R.drawable.offmap_update_dis));
        } else {
            holder.display.setImageDrawable(res.getDrawable(R.drawable.offmap_update));
        }
        holder.displayLy.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                MKOLUpdateElement e = localMapList.get(index);
                // This condition is the exact negation of the one that selects the disabled icon,
                // so the two must be changed together to keep icon and behaviour matching.
                if (e.status != 1 && !(e.status == 4 && !e.update)) {
                    listener.LocalMapDownloadSuccess(e.cityID);
                }
            }
        });

        return view;
    }

    public class ViewHolder {
        public LinearLayout displayLy;
        public LinearLayout removeLy;
        public ImageView display;
        public ImageView remove;
        public TextView ratio;
        public TextView title;
        public TextView update;
    }
}
