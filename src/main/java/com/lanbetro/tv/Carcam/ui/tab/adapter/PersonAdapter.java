/*
 * Builds the rows of a fixed menu from the string array personal_index, one row per entry. Every
 * call inflates a new row view and does not reuse convertView. The first two rows get their own
 * icon, hidden separators and a visible arrow, while later rows keep the layout's defaults apart
 * from their text.
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;

public class PersonAdapter extends BaseAdapter {
    private Context context;
    private String[] person_items;

    public PersonAdapter(Context context) {
        this.context=context;
        person_items = context.getResources().getStringArray(R.array.personal_index);
    }
    @Override
    public int getCount() {
        // The row count follows the string array, so a new entry there adds a row with default
        // styling.
        return person_items.length;

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view= View.inflate(context, R.layout.item_new_person_index_,null);
        ImageView icon_person_index=(ImageView)view.findViewById(R.id.icon_person_index);
        ImageView new_right_arrow=(ImageView)view.findViewById(R.id.new_right_arrow);
        LinearLayout fengge_bottom=(LinearLayout)view.findViewById(R.id.fengge_bottom);
        LinearLayout fengge_top=(LinearLayout)view.findViewById(R.id.fengge_top);
        TextView tv_person_index=(TextView)view.findViewById(R.id.tv_person_index);
        TextView tag_tv=(TextView)view.findViewById(R.id.tag_tv);
        LinearLayout tag_line=(LinearLayout)view.findViewById(R.id.tag_line);
        tv_person_index.setText(person_items[position]);
        // Positions past 1 fall through to default and keep the icon, separators and arrow the
        // layout declares. tag_tv and tag_line are looked up but never changed.
        switch (position){
            case 0:
                fengge_bottom.setVisibility(View.GONE);
                fengge_top.setVisibility(View.GONE);
                icon_person_index.setImageDrawable(context.getResources().getDrawable(R.drawable.about_question));
                new_right_arrow.setVisibility(View.VISIBLE);
                break;
            case 1:
                fengge_bottom.setVisibility(View.GONE);
                fengge_top.setVisibility(View.GONE);
                icon_person_index.setImageDrawable(context.getResources().getDrawable(R.drawable.about_mehome));
                new_right_arrow.setVisibility(View.VISIBLE);
                break;
            default:break;
        }
        return view;
    }
}
