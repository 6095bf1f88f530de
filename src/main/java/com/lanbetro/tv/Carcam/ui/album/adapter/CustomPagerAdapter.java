package com.lanbetro.tv.Carcam.ui.album.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;

import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class CustomPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    private CopyOnWriteArrayList<MachineBitmap> copylist;
    private View itemView;
    private String tempPath;
    private PhotoViewAttacher.OnViewTapListener oneTapViewListener;

    public CustomPagerAdapter(Context context, CopyOnWriteArrayList<MachineBitmap> copylist,PhotoViewAttacher.OnViewTapListener oneTapViewListener) {
        mContext=context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.copylist=copylist;
        this.oneTapViewListener=oneTapViewListener;
    }
public String getTempPath(){
    return tempPath;
}
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Both this method and instantiateItem overwrite itemView, so getPrimaryItem returns
        // whichever of the two ran last.
        itemView=(View)object;
    }
    public View getPrimaryItem(){
        return itemView;
    }
    @Override
    public int getCount() {
        return copylist.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        itemView = mLayoutInflater.inflate(R.layout.gallery_image_item, container, false);
        final PhotoView imageView = (PhotoView) itemView.findViewById(R.id.id_index_gallery_item_image);
imageView.setOnViewTapListener(oneTapViewListener);
        // Stores the path of the item before this one, clamped at index 0. Inflating position 3
        // stores item 2's path, and position 0 stores its own.
        tempPath=copylist.get(position > 0 ? position -1 :0).getFilePath();
        String file="file://"+copylist.get(position).getFilePath();
        imageView.setImageURI(Uri.parse(file));
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root view of gallery_image_item to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }
}
