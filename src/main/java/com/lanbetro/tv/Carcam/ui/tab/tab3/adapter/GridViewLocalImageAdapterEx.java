/*
 * Binds a list of MachineBitmap entries to grid cells, where each entry is either a date separator
 * or a local image file. getView reuses or inflates a cell and caches its child views in a
 * ViewHolderImage. It then loads the picture with Picasso and sets which date labels and which
 * iv_gouzi marker are visible for that entry. The list is held by reference, and the grid only
 * redraws after the caller notifies the adapter.
 */
package com.lanbetro.tv.Carcam.ui.tab.tab3.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows images with category headers (date separators).
 */
public class GridViewLocalImageAdapterEx extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list without copying it, so
     * outside changes to that list show up here.
     */
    private List<MachineBitmap> imageList = new ArrayList<>();
    private final String TAG = "GridViewLocalImageAdapter";

    public GridViewLocalImageAdapterEx(Context context, List<MachineBitmap> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    /**
     * Only swaps the reference and does not call notifyDataSetChanged.
     */
    public void setImageList(List<MachineBitmap> imageList) {
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        // Separators are entries too, so each one takes its own grid cell.
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the MachineBitmap, so callers that need the entry index
        // imageList themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderImage viewHolder = null;
        View view = convertView;
        // A recycled cell keeps its holder in the tag, so findViewById runs once per inflated
        // cell.
        if (view == null) {
            viewHolder = new ViewHolderImage();
            view = View.inflate(context, R.layout.fragment_local_image_gv_item, null);
            viewHolder.tv_data_sepate = (TextView) view.findViewById(R.id.tv_data_sepate);
            viewHolder.iv = (ImageView) view.findViewById(R.id.iv_local);
            viewHolder.iv_gouzi = (ImageView) view.findViewById(R.id.iv_gouzi);
            viewHolder.tv_rizi = (TextView) view.findViewById(R.id.tv_rizi);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderImage) view.getTag();
        }

        MachineBitmap machineBitmap = null;
        try {
            // If the position is out of range, the error is logged and machineBitmap stays null.
            // The image then keeps its recycled content, and the else branch below hides the
            // labels and the marker.
            machineBitmap = imageList.get(position);
        } catch (Exception e) {
            Log.e(TAG, "imageList adapter is null" + e.toString());
        }

        try {
            if (machineBitmap != null) {
                if (machineBitmap.isIfDataSepater()) {
                    Log.e(TAG, "sepater :" + position);
                    viewHolder.iv_gouzi.setVisibility(View.GONE);
                    Picasso.with(context).load(R.drawable.date_seperate).into(viewHolder.iv);
                } else {
                    Log.e(TAG, "image :" + position);
                    // Decodes at 200x200 to bound memory, and shows the placeholder until the file
                    // loads.
                    Picasso.with(context)
                            .load(new File(machineBitmap.getFilePath()))
                            .resize(200, 200)
                            .placeholder(R.drawable.ic_play_sel)
                            .into(viewHolder.iv);
                }
            }

            // Every branch sets the visibility of all three views, because a recycled cell still
            // carries the state of its previous entry.
            if (machineBitmap != null && machineBitmap.isIfDataSepater()) {
                viewHolder.tv_data_sepate.setVisibility(View.VISIBLE);
                viewHolder.tv_rizi.setVisibility(View.VISIBLE);
                String datatime = machineBitmap.getDataSepaterDate();
                String month = SomeUtils.getMonth(datatime);
                String rizi = SomeUtils.getRizi(datatime);
                // A null month or day shows "Error" instead of throwing.
                viewHolder.tv_data_sepate.setText(month == null ? "Error" :
                        StringUtil.getQiMG(context, month) + StringUtil.getMonthSuoXieFromNumber(context, month));
                viewHolder.tv_rizi.setText(rizi == null ? "Error" : rizi + context.getResources().getString(R.string.day));
                viewHolder.iv_gouzi.setVisibility(View.GONE);
            } else {
                viewHolder.tv_data_sepate.setVisibility(View.GONE);
                viewHolder.tv_rizi.setVisibility(View.GONE);
                // The marker is hidden first, so it becomes visible only for a non-null entry
                // whose isSelect is true.
                viewHolder.iv_gouzi.setVisibility(View.GONE);
                if (machineBitmap != null) {
                    if (machineBitmap.isSelect()) {
                        viewHolder.iv_gouzi.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.iv_gouzi.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while binding is logged, and the view is still returned in a partly
            // bound state.
            Log.e(TAG, e.toString());
        }
        return view;
    }

    /**
     * Caches the child views of one cell between getView calls.
     */
    public class ViewHolderImage {
        TextView tv_data_sepate, tv_rizi;
        ImageView iv, iv_gouzi;
    }
}
