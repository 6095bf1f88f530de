/*
 * Shows a list of recorded trips, each row holding a small map of the trip's track, its time,
 * distance and average speed, plus a delete button that slides in when the row is swiped. Rows are
 * recycled through ViewHolder. Each bind fills the text fields, then either draws a track found in
 * the LRU cache or, on an IO thread, decodes the string stored in preferences under the record's
 * raw date through GpsUtils and draws the result back on the main thread. The open or closed swipe
 * state is kept on the records so that recycled rows can reopen. Every MapView created is kept so
 * that onDestroy can release them all.
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.LatLng;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.ui.trace.GpsBeanSave;
import com.lanbetro.tv.Carcam.ui.trace.activity_detailed_trace;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LvGspAdapter extends BaseAdapter {
    private final String TAG = "LvGspAdapter";
    private List<NewNotesNodatabase> dbGpsList;
    private Context context;
    private int type = 0;
    private boolean NeedCalculateTimeConsume = true;
    private boolean NeedCalculateDistance = true;
    private List<Float> SpeedList = new ArrayList<Float>(); // 所有平均速度
    /**
     * Passed to GpsUtils.GoDrawLineAndMarker on every draw, together with pullRefreshState; it is
     * set from outside through setScrollState.
     */
    private boolean scrollState = false;
    private boolean pullRefreshState = false;
    private FragmentManager fragmentManager;
    private String username = "";
    private String usericon = "";
    /**
     * Decoded tracks keyed by a record's raw date string. It holds at most 50 entries because
     * sizeOf is not overridden, and the least recently used entry is dropped first.
     */
    private LruCache<String, List<LatLng>> lruCache;
    private PreferencesUtil pre;
    /** Every row's map, so that they are released when the list's screen is destroyed. */
    private List<MapView> mapViews = new ArrayList<MapView>();


    /**
     * The name and avatar URL are read once here. notifyDataSetChanged reads them again and
     * replaces an empty name with a not-logged-in label, which this constructor does not do.
     */
    public LvGspAdapter(Context context, List<NewNotesNodatabase> dbGpsList) {
        this.dbGpsList = dbGpsList;
        this.context = context;
        lruCache = new LruCache<String, List<LatLng>>(50);
        pre=new PreferencesUtil(context);
        usericon=pre.getImage_url();
        username=pre.getNickName();

    }
    public void setFragmentManager(FragmentManager fm){
        this.fragmentManager=fm;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 如果为 true, 表示正处于滚动状态，画图的时候需要阻止
     */
    public void setScrollState(boolean state) {
        Log.e(TAG, "setScrollState : " + state);
        scrollState = state;
    }

    public void setPullRefreshState(boolean state) {
        pullRefreshState = state;
    }

    public boolean getPullRefreshState() {
        return pullRefreshState;
    }

    /**
     * Called with the row's position when its delete button is tapped. The adapter itself only
     * closes the row, so removing the record is left to the callback.
     */
    public interface DeleteYoujiCallBack {
        void deleteCallBack(int position);
    }

    private DeleteYoujiCallBack deleteYoujiCallBack;

    public void setDeleteYoujiCallBack(DeleteYoujiCallBack deleteYoujiCallBack) {
        this.deleteYoujiCallBack = deleteYoujiCallBack;

    }

    /**
     * Does not notify the list; notifyDataSetChanged is needed before rows are rebound to the new
     * records.
     */
    public void setDbGpsList(List<NewNotesNodatabase> list) {
        this.dbGpsList = list;
    }

    /**
     * Destroys every row's map; the screen that shows the list calls it when it is destroyed.
     */
    public void onDestroy() {
        for (MapView mapView : mapViews) {
            mapView.onDestroy();
        }
        mapViews.clear();
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return dbGpsList == null ? 0 : dbGpsList.size();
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
        ViewHolder holder;
        // Only a newly inflated row builds its views and map. The map's zoom, scroll and zoom
        // buttons are turned off, leaving a static preview that reacts only to the tap listener
        // set further down.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_new_notes_with_map, null);
             RelativeLayout container_set=(RelativeLayout)convertView.findViewById(R.id.container_set);
            holder.tv_duration=(TextView)convertView.findViewById(R.id.tv_spend);
            holder.kiloMeter=(TextView)convertView.findViewById(R.id.tv_kilometers);
            holder.tv_avg=(TextView)convertView.findViewById(R.id.tv_avg);
            holder.tv_username=(TextView)convertView.findViewById(R.id.tv_username);
            holder.profileImage=(ImageView)convertView.findViewById(R.id.profileImage);
            holder.gpsTime=(TextView)convertView.findViewById(R.id.gpsTime);
            holder.mapView = (MapView) convertView.findViewById(R.id.map);

            holder.amap = holder.mapView.getMap();
            holder.amap.getUiSettings().setZoomGesturesEnabled(false);//禁止缩放
            holder.amap.getUiSettings().setScrollGesturesEnabled(false);//禁止移动
            holder.amap.getUiSettings().setZoomControlsEnabled(false); // 禁止放大缩小按钮
            holder.amap.setTrafficEnabled(false); // 不显示路况


            // A static setting of the map library, so each new row writes the same directory
            // again.
            MapsInitializer.sdcardDir = Constant.SDPath.PATH_SYSTEM_ROOT + "amap";
            // MapView needs its lifecycle calls forwarded by hand; onCreate with no saved state,
            // onResume on every bind and onDestroy from onDestroy below.
            holder.mapView.onCreate(null);
            mapViews.add(holder.mapView);
            holder.container_set = container_set;

            holder.delLy = (LinearLayout)convertView.findViewById(R.id.delLy);

            holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swip);
            // PullOut mode slides the delete area in beside the content instead of revealing it
            // underneath.
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.position = position;
        // The name and avatar are the same for every row. An empty value leaves the row showing
        // whatever it had before, or the layout default.
        if (!StringUtil.isEmpty(username)) {
            holder.tv_username.setText(username);
        }
        if (!StringUtil.isEmpty(usericon)) {
            ImageLoader.getInstance().displayImage(usericon, holder.profileImage, ImageOptionUtils.getHeadImageOption());
        }

        final ViewHolder viewHolder=holder;
        // A row's listeners are added once, on its first bind, and read the row's current
        // position from its holder.
        if (!viewHolder.listenersAdded) {
        viewHolder.listenersAdded = true;
        // Writes the open or closed state onto the record itself, so the state follows the record
        // rather than the recycled row.
        holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                // Guards against a stored position left over from a longer list after items were
                // removed.
                if (viewHolder.position < dbGpsList.size()) {
                    dbGpsList.get(viewHolder.position).setIsOpenDelete(true);
                }
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
                if (viewHolder.position < dbGpsList.size()) {
                    dbGpsList.get(viewHolder.position).setIsOpenDelete(false);
                }
            }
        });

        holder.swipeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass of the row's view tree. A record flagged open gets its
                // row opened without animation, for example when the user scrolls back to it. A
                // closed flag triggers nothing here.
                if (viewHolder.position < dbGpsList.size() && dbGpsList.get(viewHolder.position).isOpenDelete()) {
                    viewHolder.swipeLayout.open(false);
                }
            }
        });
        }

        // Set again on each bind so that the captured position is the row's current one. The
        // callback runs first, then the row closes with animation.
        holder.delLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteYoujiCallBack.deleteCallBack(position);
                viewHolder.swipeLayout.close(true);
            }
        });
        final NewNotesNodatabase bean = dbGpsList.get(position);
        // Also set again on each bind. A tap reads the record afresh from the current list at that
        // position and opens the trace detail screen, passing the record's positions, times,
        // distance and seconds as string extras under the keys below.
        holder.mapView.getMap().setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                NewNotesNodatabase bean = dbGpsList.get(position);
                String start = bean.getStartPosition();
                String com = bean.getCompletePosition();
                Bundle bundle = new Bundle();
                bundle.putString("start", start);
                bundle.putString("com", com);
                bundle.putString("duration", bean.getSpend());
                bundle.putString("date", bean.getDate());
                bundle.putString("timeLine", bean.getDuration());
                bundle.putString("dateRaw", bean.getDateRaw());
                bundle.putString("kiloMeters", bean.getDistance());
                bundle.putString("TimeConsumeSeconds",bean.getTimeConsumeSeconds());
                Intent intent = new Intent();
                intent.setClass(context, activity_detailed_trace.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        holder.tv_duration.setText(bean.getSpend());
        // These two flags are fields shared by all rows; the background task uses copies taken
        // at bind time.
        NeedCalculateDistance = bean.getDistance() == null;
        // A stored time of "0" counts as missing, the same as null. For example, a distance of
        // "3.4" with seconds "125" clears both flags; a distance of "3.4" with seconds "0" leaves
        // one set and sends the row to the background decode.
        NeedCalculateTimeConsume =bean.getTimeConsumeSeconds()==null || bean.getTimeConsumeSeconds().equalsIgnoreCase("0");
        // Distance and average speed are filled in here when both stored values exist; otherwise
        // they are worked out from the track below and filled in when it has been read.
        if (!NeedCalculateTimeConsume && !NeedCalculateDistance) {
            Log.e(TAG, "数据都存在,不需要计算里程和平均速度 ： " +
                    "路程 :" + bean.getDistance() + " 耗时 ：" + bean.getTimeConsumeSeconds());
            // For example, a stored distance of "12.34" is shown as "12.3km". The speed text comes
            // from GpsUtils.getSpeed, given the seconds and distance strings.
            DecimalFormat df = new DecimalFormat( "0.0" );
             float lu=Float.parseFloat(bean.getDistance());
            holder.kiloMeter.setText(df.format(lu)+"km");
            holder.tv_avg.setText(GpsUtils.getSpeed(true, bean.getTimeConsumeSeconds(),bean.getDistance()));
        }
        final String dataRaw=bean.getDateRaw();
        Log.d("zwh","adapter ----dataRaw="+dataRaw);
        holder.gpsTime.setText(bean.getDate());
        holder.mapView.onResume();
        // A cache hit alone is not enough. The cached track is drawn directly only when both
        // figures are also stored; otherwise the track is decoded again, because the decode is
        // also what produces the missing figures.
        List<LatLng> latlngList=lruCache.get(dataRaw);
        if(latlngList!=null && !NeedCalculateTimeConsume && !NeedCalculateDistance){
            Log.e(TAG,"gps数据有，可以直接画图");
            try{
                holder.mapView.setTag(bean.getDateRaw());
                if (holder.mapView.getTag() != null && holder.mapView.getTag().equals(bean.getDateRaw())) {
                    GpsUtils.GoDrawLineAndMarker(pullRefreshState, scrollState, context, latlngList, holder.mapView.getMap());
                }
            }catch (Exception e){
                e.printStackTrace();
                Log.e(TAG,e.toString());
            }
        }else{
            Log.e(TAG,"没有计算过gps，需要计算后画图");
            // The tag records which record this row is waiting for. If the row is rebound to
            // another record before the decode ends, its tag changes, and onNext then skips
            // drawing on it.
            holder.mapView.setTag(bean.getDateRaw());
            final boolean needTimeConsume = NeedCalculateTimeConsume;
            final boolean needDistance = NeedCalculateDistance;
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    // Runs on an IO thread. The two copied flags tell the decoder which figures it
                    // must work out along with the coordinate list.
                    GpsBeanSave gpsBeanSave=GpsUtils.GetGaoDeLatLngList(pre.getString(bean.getDateRaw(),null).getBytes(),needTimeConsume,
                            needDistance);
                    // Cached before drawing so later binds of the same record skip the decode once
                    // its figures are stored.
                    lruCache.put(dataRaw,gpsBeanSave.latLngs);
                    subscriber.onNext(gpsBeanSave);
                }
            }).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Subscriber<Object>() {
                  @Override
                  public void onCompleted() {

                  }

                  @Override
                  public void onError(Throwable e) {

                  }

                  @Override
                  public void onNext(Object o) {
                      try {
                          if (viewHolder.mapView.getTag() != null && viewHolder.mapView.getTag().equals(bean.getDateRaw())) {
                              // Draws on the holder captured at bind time only while it still
                              // shows this record, with the distance and speed worked out.
                              GpsBeanSave gpsBeanSave = (GpsBeanSave) o;
                              // When total_distance is null, both texts are left as they are.
                              if (gpsBeanSave.total_distance != null) {
                                  viewHolder.kiloMeter.setText(gpsBeanSave.total_distance);
                                  viewHolder.tv_avg.setText(gpsBeanSave.str_aver_speed);
                              }
                              GpsUtils.GoDrawLineAndMarker(pullRefreshState, scrollState, context, gpsBeanSave.latLngs, viewHolder.amap);
                          }
                      } catch (Exception e) {
                          e.printStackTrace();
                          Log.e(TAG, "Obserable : " + e.toString());
                      }
                  }
              });

        }
       return convertView;
    }
    /**
     * Stored as the row's tag. amap is the MapView's map, fetched once when the row is built, and
     * listenersAdded stops the swipe and layout listeners from being added twice.
     */
    public class ViewHolder {
        RelativeLayout container_set;
        SwipeLayout swipeLayout;
        LinearLayout delLy;
        TextView kiloMeter, tv_avg, gpsTime, tv_username;
        TextView tv_duration;
        ImageView profileImage;
        AMap amap;
        MapView mapView;
        int position;
        boolean listenersAdded;
    }
    /**
     * Reads the name and avatar again after notifying the list. The list rebinds on its next
     * layout pass, so rows pick up the new values then. An empty nickname becomes a fixed
     * not-logged-in label.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if(pre!=null) {
            if (StringUtil.isEmpty(pre.getNickName())) {
                username="未登录";
            }else{
                username=pre.getNickName();
            }
            usericon = pre.getImage_url();
        }
    }
}
