/*
 * Adapter showing one avatar per Like. Each row is a square ImageView built in code, and its
 * picture is loaded by Universal Image Loader from the like's usericon. setSquareEntities replaces
 * the list, and the caller must refresh afterwards.
 */
package com.lanbetro.tv.Carcam.ui.traffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.ui.traffic.entity.Like;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 点赞用户的头像横排
 */
public class IconAdapter extends BaseAdapter {
    private final Context context;
    /**
     * May be null; counted as zero rows.
     */
    private List<Like> likes;

    public IconAdapter(Context context, List<Like> likes) {
        this.context = context;
        this.likes = likes;
    }

    public void setSquareEntities(List<Like> likes) {
        this.likes = likes;
    }

    @Override
    public int getCount() {
        return likes == null ? 0 : likes.size();
    }

    @Override
    public Object getItem(int position) {
        return likes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView img = (ImageView) convertView;
        if (img == null) {
            // 36 dp converted to pixels: for example, at density 3.0 this gives 108 px, and the
            // int cast drops any fraction.
            int size = (int) (36 * context.getResources().getDisplayMetrics().density);
            img = new ImageView(context);
            img.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            // CENTER_CROP fills the square, cropping avatars that are not square themselves.
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // A recycled view gets a new request for this position, using the options from
        // getNoCacheOption built around default_profile_image.
        ImageLoader.getInstance().displayImage(likes.get(position).usericon, img,
                ImageOptionUtils.getNoCacheOption(R.drawable.default_profile_image));
        return img;
    }
}
