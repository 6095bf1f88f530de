/*
 * Feeds the language picker. Rows come from the choose_language string array, and each row's tick
 * compares its position with the index StringUtil.getLanguageNow returns, so the array order must
 * match that index.
 */
package com.lanbetro.tv.Carcam.ui.about.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;

/**
 * 类描述: 语言选择列表:0 简体中文,1 繁體中文,2 English(与activity_language_choose的位置一致);
 * 当前语言(StringUtil.getLanguageNow)的那一行打勾。
 */
public class ChooseLanAdapter extends BaseAdapter {
    private Context context;
    private String[] items;

    public ChooseLanAdapter(Context context) {
        this.context = context;
        items = context.getResources().getStringArray(R.array.choose_language);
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
        // A fresh row is inflated on every call and convertView is ignored; with three rows this
        // costs little.
        View view = View.inflate(context, R.layout.item_about_list, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        ImageView iv_check = (ImageView) view.findViewById(R.id.iv_check);
        tv_name.setText(items[position]);
        // getLanguageNow is read again for each row, so after a language change a
        // notifyDataSetChanged redraws the tick on the new row. Example: a current index of 2
        // ticks only the English row.
        iv_check.setVisibility(StringUtil.getLanguageNow(context) == position ? View.VISIBLE : View.GONE);
        return view;
    }
}
