/*
 * Shows a list of codes loaded from the server and lets the user pick one, returning its id and
 * name to the calling activity. The extra "type" picks the map: 1 uses the traffic-category map,
 * any other value uses the car map. Codes passed in the extras mark the matching rows as
 * preselected. The activity and TypeAdapter share the typeStrings list. The network callback
 * appends rows to it, and the click listener reads the tapped row from it. Each successfully
 * parsed response is also cached in preferences under "trafficType".
 */
package com.lanbetro.tv.Carcam.ui.traffic;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.traffic.entity.TrafficTypeResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Traffic_Type_Activity extends BaseActivity {
    @BindView(id = R.id.titleTv)
    TextView titleTv;
    @BindView(id = R.id.listview)
    ListView listView;

	public TypeAdapter adapter;
    /**
     * The adapter is built over this same list object, so rows appended here show up after
     * notifyDataSetChanged without handing over a new list.
     */
    public List<TypenEntity> typeStrings = new ArrayList<Traffic_Type_Activity.TypenEntity>();
    /**
     * 1 selects the traffic-category map and the "trafficType"/"trafficName" result keys; every
     * other value, including the default 0, selects the car map and the "carType"/"carName" keys.
     */
    public int type=0;
    public String trafficType=null;
    public String carType=null;
    /**
     * Preselects a car row by its display name rather than by its key.
     */
    public String carTypeString=null;

	@Override
	public void setRootView() {
		
		// The layout must contain the titleTv and listview ids used by the bound fields above.
		setContentView(R.layout.traffic_type_activity);
	}
	public PreferencesUtil preferencesUtil;
    @Override
    public void initData() {
        super.initData();
        preferencesUtil = new PreferencesUtil(this);
        // Without extras, type stays 0 and all three strings stay null, so the car list is shown
        // with nothing preselected, because key.equals(null) is false.
        if (getIntent().getExtras()!=null) {
            type = getIntent().getExtras().getInt("type");
            carType=getIntent().getExtras().getString("carType");
            trafficType=getIntent().getExtras().getString("trafficType");
            carTypeString=getIntent().getExtras().getString("carTypeString");
        }
    Log.d("zwh","carType="+carType+"------carTypeString="+this.carTypeString);
        titleTv.setText("选择违章类型");
        // The adapter is attached while the list is still empty, so the screen shows no rows until
        // the request succeeds, and stays that way if it fails.
        adapter = new TypeAdapter(this, typeStrings);
        listView.setAdapter(adapter);

        ApiUtils.getTrafficType(new RequestCallBack<String>() {

            // A failed request is ignored, so the list simply remains empty.
            @Override
            public void onFailure(HttpException error, String msg) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> rsp) {
                Log.d("zwh","" + rsp.result);
                String json = rsp.result;
                if (json != null) {
                    Log.d("zwh","json不null");
                    TrafficTypeResult trafficTypeResult;
                    try {
                        // A response that fails to parse returns before the cache write, so
                        // preferences only ever receive JSON that parsed.
                        trafficTypeResult = JSON.parseObject(json, TrafficTypeResult.class);
                    } catch (JSONException e) {
                        return;
                    }
                    // The raw JSON is cached before data is checked, so a parsed response whose
                    // data is null is still stored.
                    preferencesUtil.setString("trafficType", json);
                    if (trafficTypeResult!=null&&trafficTypeResult.data!=null) {
                        if(type==1) {
                            // Each map key becomes typeId and each value the shown name. Rows
                            // appear in the map's own iteration order.
                            Iterator iter =trafficTypeResult.data.traf.keySet().iterator();
                            while (iter.hasNext()) {
                                TypenEntity typenEntity = null;
                                String key = iter.next().toString();
                                String val = trafficTypeResult.data.traf.get(key);
                                System.out.println(key+"--"+val);
                                typenEntity = new TypenEntity();
                                typenEntity.name = val;
                                typenEntity.typeId = key;
                                // For example, with trafficType "3" passed in, only the row whose
                                // key is "3" gets the check icon.
                                if (key.equals(trafficType)) {
                                    typenEntity.isSel=true;
                                }
                                typeStrings.add(typenEntity);
                                // This passes the same list back, so it only re-points the adapter
                                // at itself; the notify after each entry redraws the list as it
                                // grows.
                                adapter.setSquareEntities(typeStrings);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            Iterator iter =trafficTypeResult.data.car.keySet().iterator();
                            while (iter.hasNext()) {
                                TypenEntity typenEntity = null;
                                String key = iter.next().toString();
                                String val = trafficTypeResult.data.car.get(key);
                                System.out.println(key+"--"+val);
                                typenEntity = new TypenEntity();
                                typenEntity.name = val;
                                typenEntity.typeId = key;
                                if (key.equals(carType)) {
                                    typenEntity.isSel=true;
                                }
                                // A car row is marked when either its key matches carType or its
                                // name matches carTypeString. So if the two extras point at
                                // different rows, both rows show as selected.
                                if (!StringUtil.isEmpty(carTypeString)&&carTypeString.equals(val)) {
                                    typenEntity.isSel=true;
                                }
                                typeStrings.add(typenEntity);
                                adapter.setSquareEntities(typeStrings);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only the tapped row is flagged and others keep their flags. The activity
                // finishes right after, so the redraw is barely seen.
                typeStrings.get(position).isSel=true;
                adapter.notifyDataSetChanged();
                if(type==1) {
                Intent it = new Intent();
                it.putExtra("trafficType",typeStrings.get(position).typeId );
                it.putExtra("trafficName",typeStrings.get(position).name );
                // The caller receives RESULT_OK with the chosen code as the id and its display
                // text as the name.
                setResult(RESULT_OK, it);
                finish();
                }
                else {
                    Intent it = new Intent();
                    it.putExtra("carType",typeStrings.get(position).typeId );
                    it.putExtra("carName",typeStrings.get(position).name );
                    setResult(RESULT_OK, it);
                    finish();
                }
            }
        });
    }
	
    @Override
    public void back(View v){
    	// Closing here sets no result, so the caller gets Android's default RESULT_CANCELED and no
    	// extras.
    	finish();
    }

	/**
	 * One row: typeId is the map key sent back to the caller, name is the shown text, and isSel
	 * decides whether the check icon is visible.
	 */
	public class TypenEntity{
		public String typeId;
		public String name;
        public boolean isSel=false;
	}
	public class TypeAdapter extends BaseAdapter{
		private Context context;
		public List<TypenEntity> filterEntities;
        private final String TAG="TypeAdapter";
		public TypeAdapter(Context context, List<TypenEntity> filterEntities) {
			super();
			this.filterEntities = filterEntities;
			this.context = context;
		}

		public void setSquareEntities(List<TypenEntity> filterEntities) {
			this.filterEntities = filterEntities;
		}
		@Override
		public int getCount() {
			// A null list counts as zero rows instead of throwing.
			return filterEntities == null ? 0 : filterEntities.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read by position from typeStrings in the click listener, never through
			// getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				view= View.inflate(context, R.layout.traffic_type, null);
				holder.name = (TextView) view.findViewById(R.id.text);
				holder.icon = (ImageView) view.findViewById(R.id.icon);
				view.setTag(holder);
			}
			else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			
			TypenEntity filterEntity = filterEntities.get(position);
			holder.name.setText(filterEntity.name);
            if (filterEntity.isSel) {
                holder.icon.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE rather than GONE keeps the icon's space, so row text stays aligned
                // whether or not a row is selected.
                holder.icon.setVisibility(View.INVISIBLE);
            }
			return view;
		}
		public class ViewHolder{
			TextView name;
            ImageView icon;
		}
	}

}
