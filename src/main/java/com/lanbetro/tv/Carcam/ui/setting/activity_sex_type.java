/*
 * Shows a two-entry selection list for 性别 and returns the chosen entry to the caller as an
 * activity result. initData builds the entries, marks the one whose typeId equals the "sexType"
 * extra, and attaches an adapter that shows a check icon for marked entries. Tapping a row marks
 * it, puts its typeId and name into a result intent with RESULT_OK, and closes the screen. The
 * adapter and the click listener share the typeStrings list, so both index it by the same row
 * position.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;

import java.util.ArrayList;
import java.util.List;

public class activity_sex_type extends BaseActivity {
    @BindView(id = R.id.titleTv)
    TextView titleTv;
    @BindView(id = R.id.listview)
    ListView listView;
    public TypeAdapter adapter;
    public PreferencesUtil preferencesUtil;
    /**
     * Filled in initData in display order: position 0 is 女 with typeId "2" and position 1 is 男
     * with typeId "1". The click listener uses the clicked position directly as an index here.
     */
    public List<TypenEntity> typeStrings = new ArrayList<TypenEntity>();
    //性别
    public String sexType = null;

    @Override
    public void setRootView() {
        setContentView(R.layout.traffic_type_activity);
    }

    @Override
    public void initData() {
        super.initData();
        preferencesUtil = new PreferencesUtil(this);
        // When the screen is started without extras, sexType stays null and no entry starts
        // marked.
        if (getIntent().getExtras() != null) {
            sexType = getIntent().getExtras().getString("sexType");
        }
        titleTv.setText("性别");
        TypenEntity typenEntity = new TypenEntity();
        typenEntity.name = "女";
        typenEntity.typeId = "2";
        // The literal typeId is the receiver of equals, so a null sexType just gives false. For
        // example, an incoming "1" marks only the 男 entry.
        if (typenEntity.typeId.equals(sexType)) {
            typenEntity.isSel = true;
        }
        typeStrings.add(typenEntity);
        TypenEntity typenEntity1 = new TypenEntity();
        typenEntity1.name = "男";
        typenEntity1.typeId = "1";
        if (typenEntity1.typeId.equals(sexType)) {
            typenEntity1.isSel = true;
        }
        typeStrings.add(typenEntity1);

        adapter = new TypeAdapter(activity_sex_type.this, typeStrings);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//position为当前点击的列表选项的位置，从0开始算，
                // Marking the entry and refreshing the adapter makes the check icon appear on the
                // tapped row before the screen finishes.
                typeStrings.get(position).isSel = true;
                adapter.notifyDataSetChanged();
                Intent it = new Intent();
                // The caller reads the id under "sexType" and the label under "sexTypeString".
                // Tapping position 0 returns "2" and "女".
                it.putExtra("sexType", typeStrings.get(position).typeId);
                it.putExtra("sexTypeString", typeStrings.get(position).name);
                activity_sex_type.this.setResult(RESULT_OK, it);
                activity_sex_type.this.finish();
            }
        });
    }

    public class TypeAdapter extends BaseAdapter {
        public List<TypenEntity> filterEntities;
        private Context context;
        private final String TAG = "TypeAdapter";

        public TypeAdapter(Context context, List<TypenEntity> squareInfoEntities) {
            this.filterEntities = squareInfoEntities;
            this.context = context;
        }

        public void setSquareEntities(List<TypenEntity> squareInfoEntities) {
            this.filterEntities = squareInfoEntities;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows instead of throwing inside the ListView.
            return filterEntities == null ? 0 : filterEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled. A holder is created and stored in the view's tag only when
         * convertView is null, and reused rows get it back from the tag. Each call must therefore
         * set both the text and the icon visibility, or a recycled row would keep the previous
         * entry's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.traffic_type, null);
                holder.name = (TextView) convertView.findViewById(R.id.text);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TypenEntity bean = filterEntities.get(position);
            holder.name.setText(bean.name);
            if (bean.isSel) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space in the layout, so unmarked and
                // marked rows line up.
                holder.icon.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        public class ViewHolder {
            TextView name;
            ImageView icon;
        }
    }

    public class TypenEntity {
        public String name;
        public String typeId;
        /**
         * Becomes true only through the match in initData or a row tap.
         */
        public boolean isSel = false;
    }

    @Override
    public void back(View view) {
        finish();
    }
}
