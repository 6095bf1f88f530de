/*
 * Lists SwitchResolution entries as rows of item_switch_resolution, each titled with its width,
 * height, frame rate and bitrate. The arrow icon shows only on entries whose switchOn flag is set.
 * getData and setData expose and replace the list, which must be non-null because getCount calls
 * size on it directly. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.lanbetro.tv.Carcam.ui.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.ui.setting.entity.SwitchResolution;

import java.util.List;

public class ResolutionSwiAdapter extends BaseAdapter {
    private Context context;
    private List<SwitchResolution> data;
    public ResolutionSwiAdapter(Context context, List<SwitchResolution> data) {
        this.context = context;
        this.data = data;
    }

    public List<SwitchResolution> getData() {
        return data;
    }

    public void setData(List<SwitchResolution> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_switch_resolution, null);
            holder.title = (TextView) view.findViewById(R.id.name);
            holder.arraw = (ImageView) view.findViewById(R.id.arrow);
            // Starts hidden when the row is created; the arrow's visibility is set again on every
            // bind below.
            holder.arraw.setVisibility(View.GONE);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        SwitchResolution d = data.get(i);

        // The text is built as width "x" height "@" framerate "fps", followed directly by bitrate
        // divided by 1000 and "Mbps", with no space after "fps".
        holder.title.setText(d.width + "x" + d.height + "@" + d.framerate + "fps" + d.bitrate / 1000 + "Mbps");
        // Both branches set the visibility, so a recycled row never keeps the arrow from the entry
        // it showed before.
        if (d.switchOn) {
            holder.arraw.setVisibility(View.VISIBLE);
        } else {
            holder.arraw.setVisibility(View.GONE);

        }
        return view;
    }

    public class ViewHolder {
        TextView title;
        ImageView arraw;
    }
}
