/*
 * Shows the details of one recorded drive: a map route, photo markers, a summary table and a speed
 * and altitude chart. onCreate builds the views, the map and the chart, then initData reads the
 * intent extras and loads the saved GPS lines on an RxJava io thread. ProcessData turns those
 * lines into table texts and chart data and hands them to the main thread through the handler. A
 * separate thread fetches photos taken between the route's start and end times and turns each into
 * a map marker. tableHashMap, imagesPathList, optionList and markerList are filled off the main
 * thread and read on it through handler messages or posted runnables.
 */
package com.lanbetro.tv.Carcam.ui.trace;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.ImageSdBean;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.album.activity_gpuimage_filter_len;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.squareup.picasso.Picasso;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class activity_detailed_trace extends Activity {


    //表格
    TextView tv_driveTime;
    ScrollView scrollview;
    private TextView tv_averSpeed;
    private TextView total_time;
    private TextView start_time;
    private TextView complete_time;
    private TextView drivie_time;
    private TextView relax_time;
    private TextView table_average_speed;
    private TextView table_highest_speed;
    private TextView table_max_altitude;
    private TextView table_plus_altitude;
    private TextView table_licheng;

    private AMap aMap;
    private MapView amapView;
    private ImageView iv_showhide_images;
    /**
     * Paths of the matched photos; the grid adapter counts and loads from this list, and a grid
     * click opens the path at the same position.
     */
    private List<String> imagesPathList;
    /**
     * Options of every photo marker, kept so HideShowMarkers can add the markers to the map again
     * after removing them.
     */
    private List<MarkerOptions> optionList;
    /**
     * Markers currently or last placed on the map; HideShowMarkers removes these and clears the
     * list before re-adding from optionList.
     */
    private List<Marker> markerList;
    private TracesImagesAdapter tracesImagesAdapter;
    private SimpleDateFormat dateFormatInput;
    private  SimpleDateFormat dateFormatOutput;
    /**
     * Target view to text pairs filled by ProcessData on a background thread; the
     * RefreshTableLayout message copies them into the views on the main thread.
     */
    private HashMap<TextView,String> tableHashMap;
    private NotesDataHelper notesDB;
    private LineChart mChart;
    /*
    * 当前经纬度以及轨迹点集合
    * */

    private List<LatLng> LatLngList;
    private final String TAG="activity_detailed_trace";
    private PreferencesUtil util;
    /**
     * True while photo markers are on the map; set by each posted marker add and flipped by
     * HideShowMarkers.
     */
    private boolean MarkerShowing=false;
    /**
     * Message codes for the handler; each one selects a UI update that must run on the main
     * thread.
     */
    private final int RefreshSlidePanelGridView=8888;
    private final int RefreshTableLayout=8889;
    private final int InvalidateChart=7777;

    /**
     * Runs on the main thread and applies results that background work in ProcessData and
     * ProcessImagesList sends as messages.
     */
    private Handler handler = new Handler() {  //UI Process

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {


                // msg.obj carries a ChartEntity with the left (speed) and right (altitude) axis
                // maxima and the finished LineData.
                case InvalidateChart:
                    if(mChart!=null){
                        ChartEntity entity=(ChartEntity)msg.obj;
                        mChart.getAxisLeft().setAxisMaxValue(entity.AxisMaxValueLeft);
                        mChart.getAxisRight().setAxisMaxValue(entity.AxisMaxValueRight);
                        mChart.setData(entity.lineData);
                        mChart.invalidate();
                    }
                    break;
                //侧滑面板数据更新
                case RefreshSlidePanelGridView:
                    if(tracesImagesAdapter!=null){
                        tracesImagesAdapter.notifyDataSetChanged();
                    }
                    break;
                // Copies every pending text into its TextView; entries stay in the map until the
                // next ProcessData clears it.
                case RefreshTableLayout:
                    for(TextView tv:tableHashMap.keySet()){
                        tv.setText(tableHashMap.get(tv));
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Hide_Index is shown while markers are visible and Show_Index while they are hidden; both are
     * loaded in initViews.
     */
    private Drawable Hide_Index;
    private Drawable Show_Index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_trace);
        // The helpers and formatters must exist before initData starts, because its background
        // work uses amdh, util and both date formats.
        notesDB=new NotesDataHelper(this);
        amdh=new AlbumMatchingDataHelper(this);
        imagesPathList=new ArrayList<String>();
        optionList=new ArrayList<MarkerOptions>();
        markerList=new ArrayList<Marker>();
        // Timestamps in the raw GPS lines and in dateRaw start with this compact pattern;
        // dateFormatOutput renders them for the table.
        dateFormatInput=new SimpleDateFormat("yyyyMMddHHmmss");
        dateFormatOutput=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        tableHashMap=new HashMap<TextView, String>();
        util=new PreferencesUtil(this);
        // Order matters: initViews binds the table views and the grid adapter, and initAmap sets
        // aMap. Both must be done before initData, whose completion draws the route on aMap.
        initViews();
        initAmap(savedInstanceState);
        initLineChart();
        initData();
    }



    private void initLineChart() {
        mChart=(LineChart)findViewById(R.id.chart1);
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setDescription("");
        mChart.setTouchEnabled(true);
        // Touch stays on but drag, scale and pinch zoom are off, so the chart stays fixed inside
        // the scroll view.
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);
        XAxis x=mChart.getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis y = mChart.getAxisLeft();
        y.setLabelCount(6, false);
        y.setTextColor(Color.BLACK);
        y.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        y.setDrawGridLines(false);
        y.setAxisLineColor(Color.WHITE);
        y.setDrawZeroLine(false);
        // The left axis carries speed and takes the speed line's yellow; this later call replaces
        // the black set above. The right axis takes the altitude fill color.
        y.setTextColor(this.getResources().getColor(R.color.youji_yellow));
        // The axis maxima are set later from the data in the InvalidateChart message.
        y.setAxisMinValue(0);
        mChart.getAxisRight().setEnabled(true);
        mChart.getLegend().setEnabled(false);
        YAxis y_right=mChart.getAxisRight();
        y_right.setDrawZeroLine(false);
        y_right.setTextColor(this.getResources().getColor(R.color.youji_altitude_table));
        // The animation plays over 2000 ms on each axis.
        mChart.animateXY(2000, 2000);
        mChart.invalidate();

    }


    /**
     * Builds one speed data set on the left axis and, when altitudes exist, one altitude data set
     * on the right axis. Each value's x index is its position in its own list, so both line up
     * with xVals only when their lists are the same length.
     */
    private LineData getData(List<String> xVals,List<Float> speedYVals,List<Float> altitudeList) {


        ArrayList<Entry> yVals = new ArrayList<Entry>();
        // Example: speeds [0, 36.0, 50.4] become entries (0,0), (36.0,1), (50.4,2).
        for (int i = 0; i < speedYVals.size(); i++) {
            yVals.add(new Entry(speedYVals.get(i), i));
        }

        ArrayList<Entry> yAltitudeVals = new ArrayList<Entry>();
        for (int i = 0; i < altitudeList.size(); i++) {
            yAltitudeVals.add(new Entry(altitudeList.get(i), i));
        }
        LineDataSet set1;

        set1 = new LineDataSet(yVals, "DataSet 1");
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.2f);
        set1.setDrawFilled(true);
        set1.setDrawCircles(false);
        set1.setLineWidth(1.0f);
        set1.setCircleRadius(4f);
        set1.setCircleColor(Color.WHITE);
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setColor(this.getResources().getColor(R.color.youji_yellow));
        set1.setFillColor(this.getResources().getColor(R.color.smooth_yel));
        set1.setFillAlpha(100);
        set1.setDrawHorizontalHighlightIndicator(false);
        // The fill reaches down to y = -10, below the left axis minimum of 0, so the area under
        // the speed curve is filled down past the bottom edge.
        set1.setFillFormatter(new FillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return -10;
            }
        });
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);


        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        // The altitude set is added only when at least one altitude was parsed; otherwise the
        // chart shows speed alone.
        if(altitudeList.size()>0){
            LineDataSet set2 = new LineDataSet(yAltitudeVals, "DataSet 2");
            set2.setDrawCubic(true);
            set2.setCubicIntensity(0.2f);
            set2.setDrawFilled(true);
            set2.setDrawCircles(false);
            set2.setLineWidth(1.0f);
            set2.setCircleRadius(4f);
            set2.setCircleColor(Color.WHITE);
            set2.setHighLightColor(Color.rgb(244, 117, 117));
            set2.setColor(this.getResources().getColor(R.color.youji_altitude_bianjixian));
            set2.setFillColor(this.getResources().getColor(R.color.youji_altitude_table));
            set2.setFillAlpha(100);
            set2.setDrawHorizontalHighlightIndicator(false);
            set2.setFillFormatter(new FillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return -10;
                }
            });
            set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
            dataSets.add(set2);
        }

        // The speed set is added after the altitude set, so it has index 1 when altitude exists
        // and index 0 otherwise.
        dataSets.add(set1); // add the datasets

        LineData data=new LineData(xVals,dataSets);
        data.setValueTextSize(9f);
        // Point values are not drawn, so the text size above has no visible effect while this
        // stays false.
        data.setDrawValues(false);
        return data;
    }




    private void initViews() {
        scrollview=(ScrollView)findViewById(R.id.scrollview);
        table_plus_altitude=(TextView)findViewById(R.id.table_plus_altitude);
        table_max_altitude=(TextView)findViewById(R.id.table_max_altitude);
        table_licheng=(TextView)findViewById(R.id.table_licheng);
        tv_averSpeed=(TextView)findViewById(R.id.tv_averSpeed);
        total_time=(TextView)findViewById(R.id.total_time);
        start_time=(TextView)findViewById(R.id.start_time);
        complete_time=(TextView)findViewById(R.id.complete_time);
        drivie_time=(TextView)findViewById(R.id.drivie_time);
        relax_time=(TextView)findViewById(R.id.relax_time);
        table_average_speed=(TextView)findViewById(R.id.table_average_speed);
        table_highest_speed=(TextView)findViewById(R.id.table_highest_speed);
        Show_Index=this.getResources().getDrawable(R.drawable.trace_show_images);
        Hide_Index=this.getResources().getDrawable(R.drawable.trace_hide_images);
        iv_showhide_images=(ImageView)findViewById(R.id.iv_showhide_images);
        GridView gv_photo_list=(GridView)findViewById(R.id.gv_photo_list);
        tracesImagesAdapter=new TracesImagesAdapter();
        gv_photo_list.setAdapter(tracesImagesAdapter);
        // A tap passes the photo's path under the "path" key to the filter activity. The position
        // indexes imagesPathList, which is the list the adapter draws from.
        gv_photo_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path=imagesPathList.get(position);
                Bundle bundle=new Bundle();
                bundle.putString("path",path);
                Intent intent=new Intent();
                intent.setClass(activity_detailed_trace.this, activity_gpuimage_filter_len.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        final ImageView trails_indicator=(ImageView)this.findViewById(R.id.trails_indicator);
        SlidingLayer mSlidingLayer = (SlidingLayer)findViewById(R.id.mSlidingLayer);
        // Only onOpen and onClose change anything: each swaps the arrow image under the sliding
        // panel. The other callbacks just log or are empty.
        mSlidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {
            @Override
            public void onOpen() {
                Log.e(TAG,"onOpen");
                Picasso.with(activity_detailed_trace.this).load(R.drawable.trail_down).into(trails_indicator);
            }

            @Override
            public void onShowPreview() {
                Log.e(TAG,"onShowPreview");
            }

            @Override
            public void onClose() {
                Log.e(TAG,"onClose");
                Picasso.with(activity_detailed_trace.this).load(R.drawable.trail_up).into(trails_indicator);
            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onPreviewShowed() {
                Log.e(TAG,"onPreviewShowed");
            }

            @Override
            public void onClosed() {

            }
        });

    }

    /**
     * Expects the intent extras date, kiloMeters, dateRaw and TimeConsumeSeconds. dateRaw is used
     * both as the title's source date and as the preference key of the saved GPS data.
     */
    private void initData() {
        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        TextView tv_list_title=(TextView)findViewById(R.id.tv_list_title);
        TextView tv_totalDistance=(TextView)findViewById(R.id.tv_totalDistance);
        tv_driveTime=(TextView)findViewById(R.id.tv_driveTime);
        Bundle bundle=this.getIntent().getExtras();
        String date=bundle.getString("date");
        String kiloMeters=bundle.getString("kiloMeters");
        final String dateRaw=bundle.getString("dateRaw");
        String TimeConsumeSeconds=bundle.getString("TimeConsumeSeconds");
        Log.d("trace_debug","dateRaw="+dateRaw);
        Log.d("trace_debug","date="+date);
        Log.d("trace_debug","TimeConsumeSeconds="+TimeConsumeSeconds);

        DecimalFormat decimalFormat=new DecimalFormat("0.00");
        // Without kiloMeters the distance and speed views keep their layout text. Without
        // TimeConsumeSeconds only the speed views are left unchanged.
        if(kiloMeters!=null){
            Log.d("trace_debug","kiloMeters="+kiloMeters);
            // Example: "12.3456" is shown as "12.35" and "12.35km".
            String zonglicheng=decimalFormat.format(Float.parseFloat(kiloMeters));
            if(TimeConsumeSeconds!=null){
                tv_averSpeed.setText(GpsUtils.getSpeed(false,TimeConsumeSeconds, kiloMeters));
                table_average_speed.setText(GpsUtils.getSpeed(true, TimeConsumeSeconds, kiloMeters));
            }
            table_licheng.setText(zonglicheng+"km");
            tv_totalDistance.setText(zonglicheng);
        }
        tv_title.setText(date);
        // In a Chinese locale the first two hyphens become year and month characters, e.g.
        // 2019-05-01 becomes 2019年05月01. It then fills the youji_title string. Otherwise the plain
        // date is shown.
        if(SomeUtils.isZh(this)){
            try {
                SimpleDateFormat  simpleDateFormatTemp=new SimpleDateFormat("yyyy-MM-dd");
                // An unparsable dateRaw is only logged, so the list title keeps its layout text.
                String remp=simpleDateFormatTemp.format(dateFormatInput.parse(dateRaw));
                remp=remp.replaceFirst("-","年");
                remp=remp.replaceFirst("-","月");
                tv_list_title.setText(String.format(getString(R.string.youji_title),remp));
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e(TAG,e.toString());
            }
        }
        else{
            try {
                SimpleDateFormat  simpleDateFormatTemp=new SimpleDateFormat("yyyy-MM-dd");
                String remp=simpleDateFormatTemp.format(dateFormatInput.parse(dateRaw));
                tv_list_title.setText(remp);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }
        }
        // call() runs on an io thread; onCompleted then runs on the main thread after call()
        // returns, so LatLngList is set by the time the route is drawn.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // The saved GPS text for this drive is stored in preferences under dateRaw and
                // handed to GpsUtils as bytes.
                byte[] bPath=util.getString(dateRaw,null).getBytes();
                Log.d("trace_debug","这里能取出bPath吗？="+new String(bPath));
                final GpsBeanSave gpsBeanSave=GpsUtils.GetGaoDeLatLngList(bPath, true, true);
                LatLngList=gpsBeanSave.latLngs;

                // Runs on this io thread; its results reach the UI only through handler messages.
                ProcessData(gpsBeanSave.RawLines);
                Log.e(TAG, "起点终点时间是 ： " + gpsBeanSave.startTime + " : " + gpsBeanSave.completeTime);
                // Photo matching runs on its own thread and is not awaited, so the route can be
                // drawn before any photo markers appear.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        List<ImageSdBean> list = amdh.getImagesInByDate(gpsBeanSave.startTime, gpsBeanSave.completeTime);
                        Log.e(TAG, "获取到图片列表 : " + list.size());
                        ProcessImagesList(list);
                    }
                }.start();
                // An exception thrown in call() goes to onError, which does nothing, so in that
                // case the route is not drawn.
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

                GpsUtils.GoDrawLineAndMarker(false,false, activity_detailed_trace.this, LatLngList, aMap);


            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(Object o) {

            }
        });

    }




    /**
     * The MapView must receive onCreate with the saved state before getMap is used. The lifecycle
     * overrides below forward the rest of the calls it needs.
     */
    private void initAmap(Bundle savedInstanceState) {
        amapView = (MapView) findViewById(R.id.AMap_trace);
        amapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = amapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Any touch on the map stops the enclosing ScrollView from intercepting the gesture, so
        // dragging the map pans it instead of scrolling the page.
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                scrollview.requestDisallowInterceptTouchEvent(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG,"onResume");
        amapView.onResume();
    }

    protected void onPause() {
        super.onPause();
        amapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        amapView.onSaveInstanceState(outState);
    }

    protected void onDestroy() {
        super.onDestroy();

        amapView.onDestroy();
    }

    /**
     * Serves the photo grid straight from imagesPathList; getItem and getItemId return
     * placeholders because the click listener reads the list itself.
     */
    private class TracesImagesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imagesPathList.size();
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
         * Reuses convertView and its holder when given one, and inflates a new item only
         * otherwise. Picasso then loads the local file scaled to 100x100 pixels.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            TraceImageViewHolder holder;
            if (view == null) {
                view = View.inflate(activity_detailed_trace.this, R.layout.item_trace_image, null);
                ImageView iv = (ImageView) view.findViewById(R.id.iv_trace_image);
                holder = new TraceImageViewHolder();
                holder.iv_trace = iv;
                view.setTag(holder);
            } else {
                holder = (TraceImageViewHolder) view.getTag();
            }

            Picasso.with(activity_detailed_trace.this).load("file://" + imagesPathList.get(position)).resize(100, 100).into(holder.iv_trace);
            return view;
        }
    }

    /**
     * Caches the item's ImageView in the view tag so recycled grid cells skip findViewById.
     */
    static class TraceImageViewHolder {
        ImageView iv_trace;
    }


    public void back(View v) {
        this.finish();
    }


    /**
     * Toggles photo markers. Hiding removes each map marker but keeps markerList until the next
     * show. Showing clears that list and adds a fresh marker for every saved option. Before any
     * photo is processed, optionList is empty and showing adds nothing.
     */
    public void HideShowMarkers(View v) {
        if (MarkerShowing) {
            for (Marker marker : markerList) {
                marker.remove();
            }
            iv_showhide_images.setImageDrawable(Show_Index);
            MarkerShowing = false;
        } else {
            markerList.clear();
            for (MarkerOptions option : optionList) {
                Marker marker = aMap.addMarker(option);
                markerList.add(marker);

            }
            iv_showhide_images.setImageDrawable(Hide_Index);
            MarkerShowing = true;
        }
    }




    /**
     * Expects RawLines in time order, one line per second, each starting with a yyyyMMddHHmmss
     * timestamp. Field 5 is the speed in knots and field 6 the altitude, when present. Any
     * exception not caught inside ends the method in the outer catch, and no table or chart
     * message is sent from that point on.
     */
    private void ProcessData(List<String>RawLines) {
        try {
            tableHashMap.clear();
            Log.e(TAG, "共发现" + RawLines.size() + "行数据");
            //总时间
            Date date = new Date();
            date.setTime(RawLines.size() * 1000);
            // The total time is the line count read as seconds, e.g. 3725 lines give 3725 s.
            String totlaTime = GpsUtils.SecondsToDuration(RawLines.size());
            tableHashMap.put(tv_driveTime, totlaTime);
            tableHashMap.put(total_time, totlaTime);
            //起点终点时间
            Date startDate = dateFormatInput.parse(RawLines.get(0));
            String str_start_time = dateFormatOutput.format(startDate);
            Date completeDate = dateFormatInput.parse(RawLines.get(RawLines.size() - 1));
            String str_complete_time = dateFormatOutput.format(completeDate);


            List<String> xVals = new ArrayList<String>();
            List<Float> speedList = new ArrayList<Float>();
            List<Float> altitudeList = new ArrayList<>();
            // The chart takes one sample every 60 lines, about one per minute. Example: 150 lines
            // give samples at 0, 60 and 120, labeled with the durations of 1, 61 and 121 seconds.
            for (int i = 0; i < RawLines.size(); i += 60) {
                String item = RawLines.get(i);
                xVals.add(GpsUtils.SecondsToDuration(i + 1));
                String[] items = item.split(",");
                String speed = items[5];
                float tempSpeed = Float.parseFloat(speed);
                // 1.852 converts knots to km/h, e.g. 10 knots become 18.52 km/h.
                speedList.add(tempSpeed * 1.852f);
                if (items.length > 6) {
                    // An unparsable altitude is only skipped here, so altitudeList can end up
                    // shorter than speedList.
                    try {
                        String altitude = items[6];
                        float tempAltitude = Float.parseFloat(altitude);
                        altitudeList.add(tempAltitude);
                    } catch (Exception e) {
                        Log.e(TAG, "计算海拔的纵坐标");
                    }
                }
            }
            float speedTotal = 0;
            float MaxSpeed = 0;
            int Relax = 0;
            int Drive = 0;
            float PreAltitude = -1;
            float PlusAltitude = 0;
            float MaxAltitude = 0;
            // Scans every line for the average, the top speed, the resting and driving counts, and
            // the altitude gain and peak.
            for (String item : RawLines) {
                String[] items = item.split(",");
                String speed = items[5];
                float tempSpeed = Float.parseFloat(speed) * 1.852f;
                speedTotal += tempSpeed;
                // A speed equal to the current maximum also replaces it, which leaves the value
                // unchanged.
                if (!(MaxSpeed > tempSpeed))
                    MaxSpeed = tempSpeed;
                //静止 - 行进
                if (speed.startsWith("0")) {
                    Relax++;
                } else
                    Drive++;
                //海拔
                if (items.length > 6) {
                    // Unlike the chart loop, an unparsable altitude here is not caught locally, so
                    // it ends the whole method in the outer catch.
                    String altitude = items[6];
                    float tempAltitude = Float.parseFloat(altitude);
                    // MaxAltitude starts at 0, so a route with only negative altitudes reports 0
                    // m.
                    if (!(MaxAltitude > tempAltitude))
                        MaxAltitude = tempAltitude;
                    // Only rises between consecutive lines add to the gain. Example: 100, 105,
                    // 103, 110 gives 5 + 7 = 12 m. A stored value of -1 is treated as having no
                    // previous value.
                    if (PreAltitude != -1 && PreAltitude < tempAltitude)
                        PlusAltitude += tempAltitude - PreAltitude;
                    PreAltitude = tempAltitude;
                } else {
                    // A line without altitude leaves no previous value, so the next altitude adds
                    // no climb.
                    PreAltitude = -1;
                }
            }
            String str_relax_time = GpsUtils.SecondsToDuration(Relax);
            String str_drive_time = GpsUtils.SecondsToDuration(Drive);
            String str_average_speed = String.valueOf(FormateFloat(speedTotal / (float) RawLines.size()));
            String str_max_speed = String.valueOf(FormateFloat(MaxSpeed)) + "km/h";
            String str_plus_altitude = String.valueOf(FormateFloat(PlusAltitude)) + "m";
            String str_max_altitude = String.valueOf(FormateFloat(MaxAltitude)) + "m";
            tableHashMap.put(start_time, str_start_time);
            tableHashMap.put(complete_time, str_complete_time);
            tableHashMap.put(relax_time, str_relax_time);
            tableHashMap.put(drivie_time, str_drive_time);
            tableHashMap.put(table_highest_speed, str_max_speed);
            tableHashMap.put(table_max_altitude, str_max_altitude);
            tableHashMap.put(table_plus_altitude, str_plus_altitude);
            // This message is sent after every text above is in tableHashMap, so the main thread
            // copies a complete set.
            handler.sendEmptyMessage(RefreshTableLayout);

            //chart data: the axis limits go to the chart on the main thread (InvalidateChart)
            LineData lineData = getData(xVals,speedList,altitudeList);
            // Each axis gets 5 units of headroom above its peak, e.g. a top speed of 80 km/h sets
            // the left maximum to 85.
            ChartEntity chartEntity=new ChartEntity(5f+MaxSpeed,5f+MaxAltitude,lineData);
            Message message =new Message();
            message.what=InvalidateChart;
            message.obj=chartEntity;
            handler.sendMessage(message);
        } catch (Exception e) {
            Log.e(TAG, "图表ProcessData" + e.toString());
        }
    }


    /**
     * Runs on the photo thread. For each photo it reads the GPS text stored in the file, converts
     * it to a map position and builds a marker with a shrunken copy of the photo as its icon. A
     * photo whose processing throws is logged and skipped.
     */
    private void ProcessImagesList(List<ImageSdBean> list) {
        // The lists are cleared on this thread while the grid and HideShowMarkers read them on the
        // main thread.
        imagesPathList.clear();
        optionList.clear();
        markerList.clear();
        for (ImageSdBean bean : list) {
            try {
                String gpsRaw = extractGpsFromFile(bean.getPath());
                String latiRaw = GpsUtils.parseLatiGPSFromReadLine(gpsRaw);
                String lontiRaw = GpsUtils.parseLontiGPSFromReadLine(gpsRaw);
                LatLng latLng = GpsUtils.turnRawToGaodeLatLngEx(latiRaw, lontiRaw, GpsUtils.getLatiSymbol(gpsRaw), GpsUtils.getLontiSymbol(gpsRaw));
                BitmapFactory.Options options = new BitmapFactory.Options();
                // BitmapFactory rounds inSampleSize down to a power of two, so 20 decodes at 1/16
                // of the width and height.
                options.inSampleSize = 20;
                options.inTempStorage = new byte[5 * 1024];
                Bitmap bitMap = BitmapFactory.decodeFile(bean.getPath(), options);
                imagesPathList.add(bean.getPath());
                final MarkerOptions option = new MarkerOptions().position(latLng).draggable(false).icon(BitmapDescriptorFactory.fromBitmap(bitMap));
                // Markers are added to the map on the main thread as soon as they are built, so
                // the show/hide state is set to showing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Marker marker = aMap.addMarker(option);
                        optionList.add(option);
                        markerList.add(marker);
                        MarkerShowing = true;
                    }
                });
                // The grid is refreshed after each photo so thumbnails appear one by one; the
                // final refresh after the loop also covers a list with no usable photos.
                handler.sendEmptyMessage(RefreshSlidePanelGridView);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        Log.e(TAG, "图片列表处理完毕");
        handler.sendEmptyMessage(RefreshSlidePanelGridView);
    }


    private AlbumMatchingDataHelper amdh;
    // Scans the file for the 0xFF 0xEF marker and reads the GPS text segment behind it
    private String extractGpsFromFile(String path) {
        String gpsRaw = null;
        File photo = new File(path);
        if (!photo.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(photo);
            // preLoc keeps the previous byte so each read can check the two-byte pair; the loop
            // runs while stop is true.
            int preLoc = fis.read();
            boolean stop = true;
            while (stop) {
                int curLoc = 0;
                curLoc = fis.read();
                if (preLoc == 0xff && curLoc == 0xef) {
                    int lengthByte1 = fis.read();
                    int lengthByte2 = fis.read();
                    // The two bytes after the marker are added, and 2 is subtracted for the length
                    // bytes themselves. Example: 0x00 and 0x40 give 0 + 64 - 2 = 62 bytes of text.
                    int len = lengthByte1 + lengthByte2 - 2;
                    byte[] buff = new byte[len];
                    fis.read(buff);
                    gpsRaw = new String(buff);
                    stop = false;
                }
                preLoc = curLoc;
                // read returns -1 at the end of the stream, which ends the search without a
                // result.
                if (curLoc == -1) {
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally{
            Log.e(TAG, "字节流读取完毕");
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
        return gpsRaw;
    }

    /**
     * Rounds to two decimals through hundredths, e.g. 3.14159 gives round(314.159) = 314, which is
     * 3.14.
     */
    private float FormateFloat(float a) {
        return Math.round(a * 100) / 100f;
    }

    private boolean mapBigger=false;

    /**
     * Switches the map container between 225 dp and 500 dp, converted to pixels. mapBigger starts
     * false, so the first tap enlarges the map.
     */
    public void OpenHideMap(View view) {
        if (mapBigger) {
            LinearLayout.LayoutParams map_params_origin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 225));
            RelativeLayout container_map = (RelativeLayout) findViewById(R.id.container_map);
            container_map.setLayoutParams(map_params_origin);
        } else {
            LinearLayout.LayoutParams map_params_bigger = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 500));
            RelativeLayout container_map = (RelativeLayout) findViewById(R.id.container_map);
            container_map.setLayoutParams(map_params_bigger);
        }
        mapBigger=!mapBigger;
    }
}
