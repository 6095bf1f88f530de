/*
 * Lists the about_offical_data strings as text rows. The about screen's click handler maps
 * positions to pages, so the array order and that handler must change together.
 */
package com.lanbetro.tv.Carcam.ui.about.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;

/**
 * 类描述: 关于界面的官方资料列表:使用帮助、关于我们、自定义(点击在activity_about_mehome里打开对应网页)。
 */
public class OfficalDataAdapter extends BaseAdapter {
    private Context context;
    private String[] items;

    public OfficalDataAdapter(Context context) {
        this.context = context;
        items = context.getResources().getStringArray(R.array.about_offical_data);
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
        // Builds every row fresh, ignoring convertView; only the name text is set, so the item
        // layout's other icons show as the layout declares them.
        View view = View.inflate(context, R.layout.item_about_list, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_name.setText(items[position]);
        return view;
    }
}
