/*
 * Lists the about_version strings and marks a row with the new icon when its flag is set. The two
 * flags are plain fields that the about screen sets after its version checks.
 */
package com.lanbetro.tv.Carcam.ui.about.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;

/**
 * 类描述: 关于界面的版本列表:第0行手机App升级,第1行记录仪固件升级;有新版本时该行显示"new"标记。
 */
public class VersionAdapter extends BaseAdapter {
    private Context context;
    private String[] items;
    /**
     * Both flags start false, so no mark shows until a check sets one.
     */
    private boolean appNeedDownload = false;
    private boolean hwNeedDownload = false;

    public VersionAdapter(Context context) {
        this.context = context;
        items = context.getResources().getStringArray(R.array.about_version);
    }

    /**
     * Only stores the flag; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setAppNeedDownload(boolean appNeedDownload) {
        this.appNeedDownload = appNeedDownload;
    }

    public void setHwNeedDownload(boolean hwNeedDownload) {
        this.hwNeedDownload = hwNeedDownload;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate(context, R.layout.item_about_list, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        ImageView iv_new = (ImageView) view.findViewById(R.id.iv_new);
        tv_name.setText(items[position]);
        // Only positions 0 and 1 can be marked, so any later row in the array never shows the
        // icon. Example: with appNeedDownload false and hwNeedDownload true, only row 1 gets the
        // mark.
        boolean showNew = (position == 0 && appNeedDownload) || (position == 1 && hwNeedDownload);
        iv_new.setVisibility(showNew ? View.VISIBLE : View.GONE);
        return view;
    }
}
