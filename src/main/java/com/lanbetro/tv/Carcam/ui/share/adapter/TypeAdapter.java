/*
 * Adapter for share categories: each row inflates traffic_type, shows a SquareType name and hides
 * the icon. setDbGpsList replaces the list, and the caller must notify the adapter afterwards.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;

import java.util.List;

/**
 * 分享分类的列表（每行一个分类名）
 */
public class TypeAdapter extends BaseAdapter {
    private final Context context;
    /**
     * May be null after construction or setDbGpsList, which shows as zero rows.
     */
    private List<SquareType> types;

    public TypeAdapter(Context context, List<SquareType> types) {
        this.context = context;
        this.types = types;
    }

    public void setDbGpsList(List<SquareType> types) {
        this.types = types;
    }

    @Override
    public int getCount() {
        return types == null ? 0 : types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the id field of the SquareType, not the position.
        return types.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.traffic_type, null);
        }
        ((TextView) view.findViewById(R.id.text)).setText(types.get(position).name);
        // INVISIBLE hides the icon but keeps its space in the layout, so the text keeps the
        // position the layout gives it.
        view.findViewById(R.id.icon).setVisibility(View.INVISIBLE);
        return view;
    }
}
