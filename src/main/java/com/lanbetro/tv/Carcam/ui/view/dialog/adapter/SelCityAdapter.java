/*
 * Shows a list of SelCity entries as centered TextViews for the province-abbreviation grid. The
 * label comes from cityName, and isSel picks the white-on-blue highlight or black on transparent.
 * The list is only read here, so moving the selection takes a change to isSel followed by
 * notifyDataSetChanged.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.ui.view.dialog.entity.SelCity;

import java.util.List;

/**
 * 车牌省份简称的格子（选中的一项高亮）
 */
public class SelCityAdapter extends BaseAdapter {
    private final Context context;
    private final List<SelCity> list;

    public SelCityAdapter(Context context, List<SelCity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are, so only their text and colors are set again.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            // This is 10 dp of padding converted to pixels, for example 30 px at density 3.0.
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(pad, pad, pad, pad);
        }
        SelCity city = list.get(position);
        tv.setText(city.cityName);
        // Both selected and unselected colors are written, so a reused cell never keeps a stale
        // highlight.
        tv.setTextColor(city.isSel ? Color.WHITE : Color.BLACK);
        tv.setBackgroundColor(city.isSel ? Color.rgb(0x33, 0x99, 0xff) : Color.TRANSPARENT);
        return tv;
    }
}
