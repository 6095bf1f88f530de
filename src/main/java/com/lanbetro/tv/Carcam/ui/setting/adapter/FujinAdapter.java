/*
 * Adapts a list of WifiInfo entries into rows of the wifi_info_item layout, each showing the
 * entry's ssid. The list can be swapped with setWifiInfos, and a null list yields zero rows.
 * getView reuses a recycled row through the ViewHolder kept in its tag, so only new rows are
 * inflated and searched for their child views.
 */
package com.lanbetro.tv.Carcam.ui.setting.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.ui.setting.entity.WifiInfo;

import java.util.List;

public class FujinAdapter extends BaseAdapter {
    private final String TAG = "FijinAdapter";
    private List<WifiInfo> wifiInfos;
    private Context context;


    /**
     * Only replaces the list reference; the list view redraws with it after notifyDataSetChanged
     * is called.
     */
    public void setWifiInfos(List<WifiInfo> devices) {
        this.wifiInfos = devices;
    }

    public FujinAdapter(Context context, List<WifiInfo> wifiInfos) {
        this.wifiInfos = wifiInfos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return wifiInfos == null ? 0 : wifiInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds a row's child views, found once when the row is inflated and then kept in the row's
     * tag.
     */
    public class ViewHolder {
        TextView name;
        ImageView level;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.wifi_info_item, null);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.level = (ImageView) view.findViewById(R.id.levelIv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The list is non-null here, because getCount returns zero for a null list and no row is
        // then requested.
        WifiInfo bean = wifiInfos.get(position);
        holder.name.setText(bean.ssid);

        return view;
    }
}
