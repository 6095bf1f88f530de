/*
 * Fills a grid with one cell per lens effect. Each cell pairs the name at a position in the
 * lens_effect string array with the icon at the same index of a fixed four-entry drawable table. A
 * ViewHolder kept in each view's tag lets recycled cells skip inflation and view lookups.
 */
package com.lanbetro.tv.Carcam.ui.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;

public class FiltersAdapter extends BaseAdapter{

    private Context context;
    private String[] lens;
    /**
     * Indexed by the same position as lens, so the lens_effect array must not have more than four
     * entries.
     */
    private int[] lens_resource = new int[]{
            R.drawable.no_filter,
            R.drawable.grace_filter,
            R.drawable.movie_filter,
            R.drawable.paradise_filter};

    public FiltersAdapter(Context context) {
        this.context = context;
        this.lens = context.getResources().getStringArray(R.array.lens_effect);
    }

    @Override
    public int getCount() {
        return lens.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(this.context, R.layout.item_gridview_lens_gpu, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.len = (TextView) convertView.findViewById(R.id.tv_filter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.len.setText(lens[position]);
        // getCount follows lens.length, so a fifth string would index past the end of this table.
        holder.icon.setImageDrawable(this.context.getResources().getDrawable(lens_resource[position]));
        return convertView;
    }

    public class ViewHolder {
        ImageView icon;
        TextView len;
    }
}
