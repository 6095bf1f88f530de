/*
 * Feeds a ViewPager with one image page per device in a list, showing the device's local icon with
 * a placeholder picture chosen from the device's name. Each page's view is also its key object, so
 * isViewFromObject compares by identity and destroyItem removes that same view from the container.
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PagerAdapter extends android.support.v4.view.PagerAdapter {
    private Context context;
    private List<DeviceInfo> images;

    public PagerAdapter( Context context ) {
        this.context=context;
    }
    public PagerAdapter( Context context, List<DeviceInfo> imgs) {
        this.context=context;
        this.images=imgs;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /**
     * Detaches pages removed by the ViewPager from the container.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     *
     * @param container  视图
     * @param position  满足0~getCount()-1的位置
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View viewVideolist= View.inflate(context, R.layout.square_image_layout,null);
        ImageView im=(ImageView)viewVideolist.findViewById(R.id.squareimg);
        try {
            String name= images.get(position).get_name();
            String iconPath=images.get(position).get_icon_local();
            if(!iconPath.contains("drawable:"))
            {
                iconPath="file://"+iconPath;
            }
            // Names are matched without regard to case and in this order, so a name containing
            // both mc1 and mc3 gets the mc1 placeholder. A null name, or one that matches nothing,
            // also falls back to mc1.
            if((name!=null)&&((name.toLowerCase().contains("mc1"))||(name.toLowerCase().contains("mc2"))))
            {
                ImageLoader.getInstance().displayImage(iconPath,im, ImageOptionUtils.getf1OptionNoLoadEx(R.drawable.mc1));
            }
            else if((name!=null)&&(name.toLowerCase().contains("mc3")))
            {
                ImageLoader.getInstance().displayImage(iconPath,im,ImageOptionUtils.getf1OptionNoLoadEx(R.drawable.mc3));
            }
            else if((name!=null)&&(name.toLowerCase().contains("mc6")))
            {
                ImageLoader.getInstance().displayImage(iconPath,im,ImageOptionUtils.getf1OptionNoLoadEx(R.drawable.mc6));
            }else
            {
                ImageLoader.getInstance().displayImage(iconPath,im,ImageOptionUtils.getf1OptionNoLoadEx(R.drawable.mc1));
            }
            // If any step above throws, the page view is returned without having been added to the
            // container.
            container.addView(viewVideolist);
        }
        catch (Exception e)
        {

        }
        return viewVideolist;
    }
}
