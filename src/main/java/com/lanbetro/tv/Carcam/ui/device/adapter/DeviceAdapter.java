/*
 * Feeds a list widget with one row per MineDevice, showing the device name, an online or offline
 * label whose background color follows is_online, and a cover image loaded from its URL. Rows are
 * recycled through a ViewHolder kept in each row view's tag, and setDbGpsList can swap the list
 * later.
 */
package com.lanbetro.tv.Carcam.ui.device.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.ui.device.entity.MineDevice;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DeviceAdapter extends BaseAdapter
{

    private final String TAG = "DeviceAdapter";
    private List<MineDevice> devices = null;
    private Context context = null;

    public DeviceAdapter(Context context, List<MineDevice> data)
    {
        this.devices = data;
        this.context = context;
    }

    /**
     * Only the reference is replaced and the adapter does not notify itself, so the caller must
     * call notifyDataSetChanged for the list to redraw.
     */
    public void setDbGpsList(List<MineDevice> dbGpsList)
    {
        this.devices = dbGpsList;
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the list asks getView for no rows while devices is null.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder;
        // A new row is inflated and its child views are looked up once; recycled rows reuse the
        // holder saved in their tag.
        if (convertView == null)
        {

            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.online_device_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.onlineStatus = (TextView) convertView.findViewById(R.id.cameraStatus);
            holder.previewImg = (ImageView) convertView.findViewById(R.id.previewImg);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }


        MineDevice bean = devices.get(position);

        // Both branches set text and color, because a recycled row may still show the previous
        // device's state.
        if (bean.is_online)
        {
            holder.onlineStatus.setText("在线");
            holder.onlineStatus.setBackgroundColor(context.getResources().getColor(R.color.lightOrange));
        }
        else
        {
            holder.onlineStatus.setText("离线");
            holder.onlineStatus.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
        }
        holder.name.setText(bean.cname);
        // Loads cover_url into the preview with the options ImageOptionUtils builds around the
        // video_default drawable.
        ImageLoader.getInstance().displayImage(bean.cover_url,holder.previewImg, ImageOptionUtils.getNoCacheOption(R.drawable.video_default));
        return convertView;
    }

    public class ViewHolder
    {
        TextView name;
        TextView onlineStatus;
        ImageView previewImg;
    }

}
