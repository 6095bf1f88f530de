/*
 * Adapter for a strip of video thumbnails: each item is a local image file path, and getView
 * inflates item_video_thumb and has Picasso load that file into its thumb view. The list is never
 * null, because both the constructor and setSquareEntities replace null with an empty list, so
 * getCount always has a list to size.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanbetro.tv.Carcam.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the thumbnail strip: one frame picture per image file path.
 */
public class ThumbAdapter extends BaseAdapter {
    private Context context;
    private List<String> squareEntities;

    public ThumbAdapter(Context context, List<String> squareEntities) {
        this.context = context;
        this.squareEntities = squareEntities == null ? new ArrayList<String>() : squareEntities;
    }

    public void setSquareEntities(List<String> squareEntities) {
        this.squareEntities = squareEntities == null ? new ArrayList<String>() : squareEntities;
    }

    @Override
    public int getCount() {
        return squareEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return squareEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_video_thumb, null);
        }
        ImageView thumb = (ImageView) convertView.findViewById(R.id.thumb);
        // Picasso loads the file off the main thread. For a recycled view, it drops any earlier
        // request aimed at the same ImageView, so a quick scroll does not leave an older frame in
        // the row.
        Picasso.with(context).load(new File(squareEntities.get(position))).into(thumb);
        return convertView;
    }
}
