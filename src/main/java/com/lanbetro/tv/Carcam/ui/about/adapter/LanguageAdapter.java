/*
 * Lists the about_language_change strings as plain text rows. The screen's click handler, not this
 * adapter, decides what each position does, so reordering the array changes which action a row
 * triggers.
 */
package com.lanbetro.tv.Carcam.ui.about.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;

/**
 * 类描述: 关于界面的设置列表:第0行选择语言,第1行离线地图。
 */
public class LanguageAdapter extends BaseAdapter {
    private Context context;
    private String[] items;

    public LanguageAdapter(Context context) {
        this.context = context;
        items = context.getResources().getStringArray(R.array.about_language_change);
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
        // A new row is inflated on each call; only the name text is set, and the layout's other
        // views keep their declared state.
        View view = View.inflate(context, R.layout.item_about_list, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_name.setText(items[position]);
        return view;
    }
}
