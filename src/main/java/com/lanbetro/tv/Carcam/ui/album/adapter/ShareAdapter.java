/*
 * Grid of share targets built from two parallel arrays, an icon and a label per position, using
 * the filter grid's item layout. getView reuses rows through a ViewHolder.
 */
package com.lanbetro.tv.Carcam.ui.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;

/**
 * Share targets of the filter screen, in the order its click handler reads them:
 * 0 QQ, 1 Weibo, 2 WeChat Moments, 3 WeChat.
 */
public class ShareAdapter extends BaseAdapter {

    private Context context;
    /**
     * Must keep the same order and length as names: getCount uses names, so a shorter icons array
     * would throw in getView.
     */
    private int[] icons = new int[]{
            R.drawable.skyblue_logo_qq_checked,
            R.drawable.skyblue_logo_sinaweibo_checked,
            R.drawable.skyblue_logo_wechatmoments_checked,
            R.drawable.skyblue_logo_wechat_checked};
    /**
     * The labels are fixed in code, not read from string resources.
     */
    private String[] names = new String[]{"QQ", "微博", "朋友圈", "微信"};

    public ShareAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On first use the row is inflated and its two views are cached in a holder on the row's
        // tag; a recycled row gives the holder back, so only the content is reset below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_gridview_lens_gpu, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_filter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both views are set on every call, because a recycled row still shows the previous
        // position's icon and text.
        holder.icon.setImageResource(icons[position]);
        holder.name.setText(names[position]);
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
