/*
 * Gives a gallery one thumbnail per entry of the shared CarRecordContant.mVideoInfo list and loads
 * each image through the ImageLoader singleton. The list is read directly on every call, so
 * getCount and getView agree only while it stays unchanged between notifications. setSelectItem
 * moves the frame and triggers a redraw.
 */
package com.lanbetro.tv.Carcam.ui.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView.ScaleType;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant.CarRecordContant;
import com.lanbetro.tv.Carcam.ui.view.RemoteImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Thumbnails of the camera's videos (CarRecordContant.mVideoInfo) for the player's gallery; the
 * selected one is framed.
 */
public class ImageAdapter extends BaseAdapter {
    /**
     * Position that gets the frame. It starts at 0, so the first thumbnail is framed before any
     * selection is made.
     */
    private int selectItem = 0;

    private Context mContext;

    public ImageAdapter(Context c) {
        mContext = c;
    }

    @Override
    public int getCount() {
        return CarRecordContant.mVideoInfo == null ? 0 : CarRecordContant.mVideoInfo.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the VideoInfo at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Redraws only when the selection actually changes.
     */
    public void setSelectItem(int selectItem) {
        if (this.selectItem != selectItem) {
            this.selectItem = selectItem;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call and convertView is not reused, so a plain thumbnail
        // never inherits padding or a frame from an earlier one.
        RemoteImageView thumbnail = new RemoteImageView(mContext);
        if (selectItem == position) {
            // The 5 px padding leaves a band between the image and the view edge where the frame
            // background shows.
            thumbnail.setPadding(5, 5, 5, 5);
            thumbnail.setBackgroundResource(R.drawable.frame);
        }
        VideoInfo appInfo = CarRecordContant.mVideoInfo.get(position);
        ImageLoader.getInstance().displayImage(appInfo.getthumbnail(), thumbnail);
        thumbnail.setLayoutParams(new Gallery.LayoutParams(200, 200));
        thumbnail.setScaleType(ScaleType.FIT_CENTER);
        return thumbnail;
    }
}
