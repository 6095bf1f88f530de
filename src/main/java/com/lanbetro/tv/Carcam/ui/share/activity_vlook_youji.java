/*
 * Shows one shared trip: it loads the trip's GPS file, draws the route on an AMap 2D map, fills
 * tables of distance, speed, altitude and time, plots speed and altitude on a line chart, and
 * lists likes and comments fetched from a web API. onCreate binds the views, sets up the map and
 * chart, then reads the intent, which starts the GPS file reuse or download and the detail
 * request. File parsing runs on an Rx io thread and the statistics and chart sampling on a plain
 * worker thread. Every result reaches the views as a message to the one Handler, which switches on
 * the MESSAGE ids. The worker and the handler share hashMap, which pairs each statistics TextView
 * with its text, and the comment, like and delete actions post to the API and then either refetch
 * the details or close the screen.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.share.adapter.AdapterYoujiComment;
import com.lanbetro.tv.Carcam.ui.share.pojo.CommentBean;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.lanbetro.tv.Carcam.ui.view.RoundImageView;
import com.lanbetro.tv.Carcam.ui.view.dialog.ShareDialog;
import com.lanbetro.tv.Carcam.ui.view.dialog.YoujiDeleteDialog;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements OnClickListener so the back, share, like and send-comment views registered in
 * initViews all arrive in onClick, where they are told apart by view id.
 */
public class activity_vlook_youji extends Activity implements View.OnClickListener {

    private final String TAG = "activity_vlook_youji";

    /**
     * 数据表格部分
     */
    private TextView
            table_licheng,
            table_plus_altitude,
            table_max_altitude,
            table_average_speed,
            table_highest_speed,
            tv_averSpeed,
            tv_totalDistance,
            tv_driveTime;
    /**
     * 顶部时间部分
     */
    private TextView
            start_time,
            complete_time,
            total_time,
            relax_time,
            drivie_time;

    /**
     * Holds the comment the user types; its hint becomes a reply prompt on SelectReplyName and is
     * reset, with the text, after each comment upload ends.
     */
    private EditText et_comment_content;//评论bar部分


    /**
     * Created in onCreate before initViews, because initViews attaches it to the comments list;
     * its rows are replaced only through the RerfreshAdapterYoujiComment message.
     */
    private AdapterYoujiComment adapterYoujiComment;


    /**
     * Created as a field of the activity, so it is bound to the main thread's looper and each case
     * below may touch views; the io thread, the worker thread and the network callbacks hand their
     * results over by sending messages whose what is a MESSAGE id.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ids that getMessageById does not know map to ERROR, which has no case here, so such
            // messages are dropped.
            switch (getMessageById(msg.what)) {
                case ParseGpsFile:
                    final String fileName = (String) msg.obj;
                    // Reads the file on an io thread; a null result, from a missing file or
                    // unparsable content, becomes onError, which only logs, so the map, tables and
                    // chart then stay empty.
                    Observable.create(new Observable.OnSubscribe<List<String>>() {
                        @Override
                        public void call(Subscriber<? super List<String>> subscriber) {
                            List<String> list = ParseGpsFile(fileName);
                            if (list == null)
                                subscriber.onError(null);
                            else
                                subscriber.onNext(list);
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                            new Subscriber<List<String>>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    Log.e(TAG, "GPS文件读取出错");
                                }

                                @Override
                                public void onNext(final List<String> obj) {
                                    // Converting and drawing stay on the main thread because they
                                    // touch the map; the statistics and chart sampling then move
                                    // to a new thread, which hands its results back as
                                    // SetTraceData and UpdateChart messages.
                                    final List<LatLng> latLngs = ProcessGpsList(obj);
                                    DrawTraceLineOnMap(latLngs);

                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            CalculateDate(obj, latLngs);
                                            CalculateChart(obj);
                                        }
                                    }.start();
                                }
                            }
                    );

                    break;

                case SetTraceData:
                    // CalculateDate filled hashMap on the worker thread before sending this
                    // message, so every figure it managed to compute is applied here at once;
                    // figures whose parsing failed keep their previous text.
                    for (TextView tv : hashMap.keySet()) {
                        tv.setText(hashMap.get(tv));
                    }
                    // obj holds {top speed + 5, highest altitude + 5}; for example a top speed of
                    // 80 km/h gives a left axis reaching 85.
                    float[] axisMax = (float[]) msg.obj;
                    mChart.getAxisLeft().setAxisMaxValue(axisMax[0]);
                    mChart.getAxisRight().setAxisMaxValue(axisMax[1]);
                    break;

                case UpdateChart:
                    // setData replaces both the speed and the altitude set in one step, and
                    // invalidate redraws the chart with them.
                    if (mChart != null) {
                        mChart.setData((LineData) msg.obj);
                        mChart.invalidate();
                    }
                    break;


                case UpdateUperInfo:
                    CommentBean uperCommentBean = (CommentBean) msg.obj;
                    RoundImageView profileImage = (RoundImageView) findViewById(R.id.profileImage);
                    TextView tv_username = (TextView) findViewById(R.id.tv_username);
                    TextView tv_time = (TextView) findViewById(R.id.tv_time);
                    // An IllegalArgumentException from Picasso is swallowed so that the user name
                    // and time below are still set.
                    try{
                    	if(uperCommentBean.getUserIcon()!=null&&profileImage!=null)
                    	Picasso.with(activity_vlook_youji.this).load(uperCommentBean.getUserIcon()).error(R.drawable.default_profile_image).into(profileImage);
                    }catch (IllegalArgumentException e){
                    }
                    tv_username.setText(uperCommentBean.getUserName());
                    tv_time.setText(SomeUtils.ProcessTime(activity_vlook_youji.this,uperCommentBean.getTime()));
                    break;

                case UpdateLikeStatus:
                    String islikeMsg = (String) msg.obj;
                    // islike must be an integer string; 0 shows the plain like icon and any other
                    // value the active one.
                    int islike = Integer.parseInt(islikeMsg);
                    //改变内容库存的点赞状态
                    Picasso.with(activity_vlook_youji.this).load(islike == 0 ? R.drawable.likeit : R.drawable.likeitactive).into(iv_like);
                    break;

                case UpdateLikeNumbers:
                    String likeNumbers = (String) msg.obj;
                    tv_like_numbers.setText(String.valueOf(likeNumbers));
                    break;

                case UpdateCommentsNumbers:
                    String numbers = (String) msg.obj;
                    tv_comments_numbers.setText(numbers);
                    break;


                case JsonFetchError:
                    String ErrorInfo = (String) msg.obj;
                    ToastUtil.getShortToastByString(activity_vlook_youji.this, ErrorInfo);
                    break;

                // Message 9 is sent by BlankCheckComment for an empty comment list and makes the
                // tip visible; message 8, below, is sent for a non-empty list and hides it.
                case HideBlankCommentTip:
                    no_comment_tip.setVisibility(View.VISIBLE);
                    break;

                case ShowBlankCommentTip:
                    no_comment_tip.setVisibility(View.GONE);
                    break;

                // The new list must be in the adapter before the ListView is resized, since the
                // height is summed from the adapter's own row views; BlankCheckComment then queues
                // a second message that toggles the tip.
                case RerfreshAdapterYoujiComment:
                    List<CommentBean> CommentList = (List<CommentBean>) msg.obj;
                    adapterYoujiComment.setList(CommentList);
                    setListViewHeightBasedOnChildren(commentsListView);
                    adapterYoujiComment.notifyDataSetChanged();
                    BlankCheckComment(CommentList);
                    break;


                // Sent from UploadComment's onFinish, so the bar is cleared whether the server
                // accepted or refused the comment.
                case ResetCommentBar:
                    et_comment_content.setHint(R.string.saySomething);
                    et_comment_content.setText("");
                    break;

                // Sent when the GPS download or the detail request fails; the tip's text becomes
                // the network error string and a toast repeats it.
                case ErrorInternet:
                    no_comment_tip.setText(getString(R.string.error_internet));
                    ToastUtil.getShortToast(activity_vlook_youji.this, R.string.error_internet);
                    break;

                // The hint becomes a reply prompt built from the replyto string resource with the
                // chosen comment's user name.
                case SelectReplyName:
                    CommentBean item = (CommentBean) msg.obj;
                    String hint = String.format(getString(R.string.replyto), item.getUserName());
                    et_comment_content.setHint(hint);
                    break;

                // Posts a SquareEntity carrying this share id on EventBus so subscribers elsewhere
                // can react to the deletion, then shows a toast and closes the screen.
                case DelOk:
                	SquareEntity entity = new SquareEntity(ShareID);
				EventBus.getDefault().post(entity);
                    Toast.makeText(activity_vlook_youji.this,R.string.delete_ok,Toast.LENGTH_SHORT).show();
                    finish();
                    break;

            }
        }
    };
    /**
     * 底部点赞部分
     */
    private LinearLayout container_like;
    private ImageView iv_like;
    private TextView
            tv_like_numbers,
            tv_comments_numbers,
            no_comment_tip;
    /**
     * framelayout包含GPS地图和图表
     */
    private MapView mapView;
    private AMap aMap;
    private ScrollView scrollview;
    private LineChart mChart;
    /**
     * 分享部分
     */
    private String ShareUrl = null, ShareDesc = null, ShareImage = null;
    /**
     * Sits inside the ScrollView, which is why its height is set from its rows by
     * setListViewHeightBasedOnChildren after each refresh.
     */
    ListView commentsListView;

    /**
     * Written by CalculateDate on a worker thread and read by the SetTraceData case on the main
     * thread; the worker clears it first, so it holds only the figures of the latest run.
     */
    private HashMap<TextView, String> hashMap;

    /**
     * Source of the user token sent with the detail, like and comment requests.
     */
    private PreferencesUtil preferencesUtil;

    /**
     * Share id from the intent extra "id"; when it is null the detail, like and comment requests
     * are skipped.
     */
    private String ShareID;


    /**
     * Ids carried in Message.what; getMessageById turns them back into constants for the handler's
     * switch, so a new constant also needs a case there.
     */
    private enum MESSAGE {
        ParseGpsFile(1),
        ERROR(-1),
        SetTraceData(2),
        UpdateChart(3),
        UpdateLikeStatus(4),
        UpdateLikeNumbers(5),
        UpdateCommentsNumbers(6),
        JsonFetchError(7),
        ShowBlankCommentTip(8),
        HideBlankCommentTip(9),
        RerfreshAdapterYoujiComment(10),
        ResetCommentBar(11),
        ErrorInternet(12),
        SelectReplyName(13),
        UpdateUperInfo(15),
        DelOk(16);


        private int id;

        MESSAGE(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * A switch on literals rather than a search over values(), so each number listed here must
     * match the one given to its constant; 14 and any other unlisted id yield ERROR.
     */
    private MESSAGE getMessageById(int id) {
        MESSAGE message;
        switch (id) {
            case 1:
                message = MESSAGE.ParseGpsFile;
                break;

            case 2:
                message = MESSAGE.SetTraceData;
                break;

            case 3:
                message = MESSAGE.UpdateChart;
                break;

            case 4:
                message = MESSAGE.UpdateLikeStatus;
                break;

            case 5:
                message = MESSAGE.UpdateLikeNumbers;
                break;

            case 6:
                message = MESSAGE.UpdateCommentsNumbers;
                break;

            case 7:
                message = MESSAGE.JsonFetchError;
                break;

            case 8:
                message = MESSAGE.ShowBlankCommentTip;
                break;

            case 9:
                message = MESSAGE.HideBlankCommentTip;
                break;

            case 10:
                message = MESSAGE.RerfreshAdapterYoujiComment;
                break;

            case 11:
                message = MESSAGE.ResetCommentBar;
                break;

            case 12:
                message = MESSAGE.ErrorInternet;
                break;

            case 13:
                message = MESSAGE.SelectReplyName;
                break;
                
    		case 15:
    			message = MESSAGE.UpdateUperInfo;
    			break;
    		case 16:
    			message = MESSAGE.DelOk;
    			break;

            default:
                message = MESSAGE.ERROR;
                break;
        }
        return message;
    }

    private void CalculateChart(List<String> RawList) {
        if (RawList == null || RawList.size() == 0) {
            return;
        }

        List<String> xVals = new ArrayList<>();
        List<Float> speedList = new ArrayList<>();
        List<Float> altitudeList = new ArrayList<>();

        int x = 0;
        int step = 60;

        for (int i = 0; i < RawList.size(); i+=step) {
            String line = RawList.get(i);
            try {
                String[] item = line.split(",");
                String speed = item[5];
                speedList.add(Float.parseFloat(speed) * 1.852f);
                // The x label is the running sample count read as seconds, so the third sample is
                // labelled 00:00:02; it is added only after the speed parsed, which keeps xVals
                // and speedList the same length.
                xVals.add(TransFormTimeIntArrayToReadable(splitToComponentTimes(x++)));

                // Lines with another field count add no altitude, so altitude entries can be fewer
                // than speed entries, and getData indexes them from 0 whichever samples they came
                // from.
                if (item.length == 7) {
                    String raw = item[6];
                    float tempAltitude = Float.parseFloat(raw);
                    altitudeList.add(tempAltitude);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        LineData lineData = getData(xVals, speedList, altitudeList);
        // The chart takes its data on the main thread, where it draws.
        handler.obtainMessage(MESSAGE.UpdateChart.getId(), lineData).sendToTarget();


    }

    /**
     * Each list value becomes an Entry whose x index is its position in the list, speed bound to
     * the left axis and altitude to the right; the result goes to the chart only through the
     * UpdateChart message.
     */
    private LineData getData(List<String> xVals, List<Float> speedYVals, List<Float> altitudeList) {

        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < speedYVals.size(); i++) {
            float val = speedYVals.get(i);
            yVals.add(new Entry(val, i));
        }

        /**
         * Altitude
         */
        ArrayList<Entry> yAltitudeVals = new ArrayList<>();

        for (int i = 0; i < altitudeList.size(); i++) {
            yAltitudeVals.add(new Entry(altitudeList.get(i), i));
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
        // Both sets share this look, cubic curves with a filled area at alpha 100 and no point
        // circles or horizontal highlight line; only their colours and axis differ.
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.2f);
        set1.setDrawFilled(true);

        set1.setDrawCircles(false);
        set1.setLineWidth(1f);
        set1.setCircleRadius(4f);
        set1.setCircleColor(Color.WHITE);
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setColor(getResources().getColor(R.color.youji_yellow));
        set1.setFillColor(getResources().getColor(R.color.smooth_yel));
        set1.setFillAlpha(100);
        set1.setDrawHorizontalHighlightIndicator(false);
        // Fills down to -10 on the axis, below the left axis minimum of 0 set in initLineChart.
        set1.setFillFormatter(new FillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return -10;
            }
        });

        set1.setAxisDependency(YAxis.AxisDependency.LEFT);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        /**
         * if altitudeList is Altitude, add set2
         */
        if (altitudeList.size() > 0) {
            // Built only when at least one sample had altitude, and added to the list before the
            // speed set, so the speed set always comes last.
            LineDataSet set2 = new LineDataSet(yAltitudeVals, "DataSet 2");
            set2.setDrawCubic(true);
            set2.setCubicIntensity(0.2f);
            set2.setDrawFilled(true);
            set2.setDrawCircles(false);
            set2.setLineWidth(1f);
            set2.setCircleRadius(4f);
            set2.setCircleColor(Color.WHITE);
            set2.setHighLightColor(Color.rgb(244, 117, 117));
            set2.setColor(getResources().getColor(R.color.youji_altitude_bianjixian));
            set2.setFillColor(getResources().getColor(R.color.youji_altitude_table));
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
        dataSets.add(set1);

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        data.setValueTextSize(9f);
        data.setDrawValues(false);

        return data;
    }


    /**
     * Runs on the worker thread with the raw lines and the converted points. Fills hashMap with
     * start and end time, total, rest and driving time, distance, average and top speed, highest
     * altitude and total climb, then sends SetTraceData with the axis maxima.
     */
    private void CalculateDate(List<String> list, List<LatLng> latLngs) {
        if (list == null || list.size() == 0) {
            return;
        }
        hashMap.clear();
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        SimpleDateFormat dateFormatInput = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat dateFormatOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // Times come from the first and last lines; a parse failure here leaves only these two
            // texts unset and the rest still runs.
            String starttime = dateFormatOutput.format(dateFormatInput.parse(GpsUtils.parseDateFromReadLine(list.get(0))));
            String endtime = dateFormatOutput.format(dateFormatInput.parse(GpsUtils.parseDateFromReadLine(list.get(list.size() - 1))));
            hashMap.put(start_time, starttime);
            hashMap.put(complete_time, endtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        long secondes = 0;
        /**
         * 计算总时间 & 平均速度 & 总里程
         */
        try {
            long starttime = dateFormatInput.parse(GpsUtils.parseDateFromReadLine(list.get(0))).getTime();
            long endtime = dateFormatInput.parse(GpsUtils.parseDateFromReadLine(list.get(list.size() - 1))).getTime();
            // Elapsed seconds between the first and last fix; for example 08:00:00 to 08:30:00
            // gives 1800.
            secondes = (endtime - starttime) / (long) 1000;//行车时间换算成秒
            int[] unitedTime = splitToComponentTimes(secondes);

            String time = TransFormTimeIntArrayToReadable(unitedTime);//转化成能够显示的时间

            //换算平均速度
            LatLng fronter = null;
            float TotalDistance = 0;
            // Distance is the sum of straight-line metres between consecutive converted points, so
            // a line that failed conversion is bridged by one longer segment between its
            // neighbours.
            for (LatLng latLng : latLngs) {
                if (fronter == null) {
                    fronter = latLng;
                } else {
                    //加计距离
                    float distance = AMapUtils.calculateLineDistance(fronter, latLng);
                    TotalDistance += distance;
                    fronter = latLng;
                }
            }
            TotalDistance /= 1000;
            // Average speed is kilometres over hours: 12.5 km in 1800 s gives 12.5 / 0.5 = 25.0
            // km/h, shown with one decimal.
            float hour = (float) secondes / (float) 3600;
            float avgspeed = TotalDistance / hour;

            hashMap.put(table_average_speed, decimalFormat.format(avgspeed) + "km/h");
            hashMap.put(tv_averSpeed, decimalFormat.format(avgspeed));
            hashMap.put(tv_totalDistance, decimalFormat.format(TotalDistance));
            hashMap.put(table_licheng, decimalFormat.format(TotalDistance) + "km");//总里程
            hashMap.put(tv_driveTime, time);//里程部分的时间
            hashMap.put(total_time, time);

        } catch (Exception e) {
            // Any failure in this block skips all six distance and time entries together, and the
            // code below still runs.
            Log.e(TAG, e.toString());
        }


        /**
         * 判断第一行是否有高度信息
         */
        String FirstLine = list.get(0);
        boolean hasAltitude;
        // Only the first line decides whether altitude is read; a later line without a seventh
        // field still counts for speed and rest, then its altitude step throws and is logged.
        if (FirstLine.split(",").length == 7) {
            hasAltitude = true;
        } else
            hasAltitude = false;


        /**
         * 获取最大速度，计算休息时间
         */
        float MaxSpeed = 0;
        float MaxAltitude = 0;
        float PreAltitude = -1;
        float PlusAltitude = 0;

        long relaxtSeconds = 0;

        for (String line : list) {
            try {
                String[] items = line.split(",");
                String speed = items[5];
                float tempSpeed = Float.parseFloat(speed);
                // Equal or larger values replace the maximum; it stays in knots until it is
                // converted after the loop.
                if (!(MaxSpeed > tempSpeed)) {
                    MaxSpeed = tempSpeed;
                }
                // Each point slower than 1 km/h adds one second of rest; for example 0.5 knots is
                // 0.926 km/h and counts.
                if (tempSpeed * 1.852f < 1)
                    relaxtSeconds++;

                if (hasAltitude) {
                    String altitude = items[6];
                    float tempAltitude = Float.parseFloat(altitude);
                    if (!(MaxAltitude > tempAltitude)) {
                        MaxAltitude = tempAltitude;
                    }

                    // Climb adds only rises between consecutive points: altitudes 100, 105, 103,
                    // 110 give 5 + 7 = 12 m. PreAltitude starts at -1, so the first point only
                    // sets the baseline.
                    if (PreAltitude != -1) {
                        if (PreAltitude < tempAltitude) {
                            PlusAltitude += (tempAltitude - PreAltitude);
                        }
                    }
                    PreAltitude = tempAltitude;

                }

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        /**
         * 计算行驶时间
         */
        long drivingSeconds = secondes - relaxtSeconds;

        // Driving time is elapsed seconds minus rest seconds; for example 1800 s with 300 slow
        // points gives 1500 s, shown as 00:25:00.
        int[] relaxArray = splitToComponentTimes(relaxtSeconds);
        int[] driveArray = splitToComponentTimes(drivingSeconds);
        hashMap.put(relax_time, TransFormTimeIntArrayToReadable(relaxArray));
        hashMap.put(drivie_time, TransFormTimeIntArrayToReadable(driveArray));

        // Both altitude texts are plain float strings with an "m" suffix, for example 12.0m.
        hashMap.put(table_plus_altitude, ((PlusAltitude == -1) ? 0 : PlusAltitude) + "m");
        hashMap.put(table_max_altitude, MaxAltitude + "m");
        MaxSpeed *= 1.852f;//knots to km/h
        hashMap.put(table_highest_speed, decimalFormat.format(MaxSpeed) + "km/h");

        // The axis limits go to the chart on the main thread, with the texts.
        handler.obtainMessage(MESSAGE.SetTraceData.getId(), new float[]{MaxSpeed + 5, MaxAltitude + 5}).sendToTarget();

    }

    /**
     * 将 {3,2,1} 转化成 03:02:01
     */
    private String TransFormTimeIntArrayToReadable(int[] array) {
        // A null array or one shorter than three gives "0"; otherwise each part is padded to two
        // digits, and hours of 100 or more keep all their digits.
        String s;
        if (array == null)
            s = "0";
        else if (array.length < 3)
            s = "0";
        else {
            int hour = array[0];
            int min = array[1];
            int seconds = array[2];
            s = (hour < 10 ? ("0" + hour) : hour + "") + ":" + (min < 10 ? ("0" + min) : min + "") + ":" + (seconds < 10 ? ("0" + seconds) : seconds + "");
        }
        return s;
    }

    /**
     * Splits seconds into {hours, minutes, seconds}: 3725 gives 1 hour, remainder 125, 2 minutes
     * and 5 seconds, so {1, 2, 5}, shown as 01:02:05. The value is cast to int before dividing.
     */
    private int[] splitToComponentTimes(long longVal) {
        int hours = (int) longVal / 3600;
        int remainder = (int) longVal - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int secs = remainder;

        int[] ints = {hours, mins, secs};
        return ints;
    }

    /**
     * Reads the trip file cached under GPS_ONLINE. Returns null when the file is missing or when
     * any step fails, else one string per element of the JSON array.
     */
    private List<String> ParseGpsFile(String FileName) {
        String FilePath = Constant.z_constant.GPS_ONLINE + File.separator + FileName;
        File file = new File(FilePath);
        if (!file.exists())
            return null;
        else {
            List<String> list = new ArrayList<>();
            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                // Skips a fixed 12 characters, then reads the rest of that one line as a JSON
                // array of strings; nothing after that line is read.
                bufferedReader.skip(12);
                String jsonRaw = bufferedReader.readLine();
                JSONArray jsonArray = new JSONArray(jsonRaw);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String line = jsonArray.getString(i);
                    list.add(line);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                list = null;
            }
            return list;
        }
    }


    /**
     * Order matters here: the adapter must exist before initViews attaches it, initViews must run
     * before initMap and initLineChart because they use the views it finds, and ProcessIntent
     * comes last because the messages and downloads it starts update those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlook_youji);

        preferencesUtil = new PreferencesUtil(this);
        adapterYoujiComment = new AdapterYoujiComment(this);

        initViews();
        /**
         * 初始化地图
         */
        initMap(savedInstanceState);

        initLineChart();
      
        ProcessIntent();
    }

    /**
     * Prepares the chart before any data arrives: dragging allowed without scaling, left axis
     * starting at 0 in the speed colour, right axis in the altitude colour, no legend. The axis
     * maxima are set later by SetTraceData.
     */
    private void initLineChart() {
        mChart = (LineChart) findViewById(R.id.chart1);

        // no description text
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setDescription("");
        //interactions
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);


        XAxis x = mChart.getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis y = mChart.getAxisLeft();
        y.setLabelCount(6, false);
        y.setTextColor(Color.BLACK);
        y.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        y.setDrawGridLines(false);

        y.setAxisLineColor(Color.WHITE);
        y.setDrawZeroLine(false);
        y.setTextColor(getResources().getColor(R.color.youji_yellow));
        y.setAxisMinValue(0f);

        mChart.getAxisRight().setEnabled(true);
        mChart.getLegend().setEnabled(false);
        YAxis y_right = mChart.getAxisRight();
        y_right.setDrawZeroLine(false);
        y_right.setTextColor(getResources().getColor(R.color.youji_altitude_table));

        mChart.animateXY(2000, 2000);


        mChart.invalidate();

    }


    /**
     * mapView must already be set by initViews. The MapView gets onCreate here and onResume,
     * onPause and onDestroy in the matching activity callbacks.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }


        aMap.getUiSettings().setZoomControlsEnabled(false);


        /**
         * 保持子View 和 父View 的滑动事件分离
         */
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Touching the map tells the ScrollView not to intercept the gesture, so a drag
                // pans the map instead of scrolling the page.
                scrollview.requestDisallowInterceptTouchEvent(true);
            }
        });
    }

    private void initViews() {


        /**
         * 精彩评论部分
         */
        no_comment_tip = (TextView) findViewById(R.id.no_comment_tip);

        commentsListView = (ListView) findViewById(R.id.commentsListView);
        commentsListView.setAdapter(adapterYoujiComment);


        commentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        /**
         * 评论bar
         */
        et_comment_content = (EditText) findViewById(R.id.et_comment_content);
        RelativeLayout container_put_comment = (RelativeLayout) findViewById(R.id.container_put_comment);
        container_put_comment.setOnClickListener(this);

        /**
         * 底部赞赞部分
         */
        container_like = (LinearLayout) findViewById(R.id.container_like);
        container_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        iv_like = (ImageView) findViewById(R.id.iv_like);
        tv_like_numbers = (TextView) findViewById(R.id.tv_like_numbers);
        tv_comments_numbers = (TextView) findViewById(R.id.tv_comments_numbers);

        /**
         * 分享bar
         */

        RelativeLayout share = (RelativeLayout) findViewById(R.id.share);
        RelativeLayout likeit = (RelativeLayout) findViewById(R.id.likeit);
        share.setOnClickListener(this);
        likeit.setOnClickListener(this);

        /**
         * 行车里程部分
         */
        hashMap = new HashMap<>();
        // Every view that CalculateDate puts into hashMap is found here, and hashMap is created
        // first, so the worker always has a map to clear.
        tv_averSpeed = (TextView) findViewById(R.id.tv_averSpeed);
        tv_totalDistance = (TextView) findViewById(R.id.tv_totalDistance);
        tv_driveTime = (TextView) findViewById(R.id.tv_driveTime);
        table_licheng = (TextView) findViewById(R.id.table_licheng);
        table_plus_altitude = (TextView) findViewById(R.id.table_plus_altitude);
        table_max_altitude = (TextView) findViewById(R.id.table_max_altitude);
        table_average_speed = (TextView) findViewById(R.id.table_average_speed);
        table_highest_speed = (TextView) findViewById(R.id.table_highest_speed);

        /**
         * 行车时间部分
         */
        start_time = (TextView) findViewById(R.id.start_time);
        complete_time = (TextView) findViewById(R.id.complete_time);
        relax_time = (TextView) findViewById(R.id.relax_time);
        drivie_time = (TextView) findViewById(R.id.drivie_time);
        total_time = (TextView) findViewById(R.id.total_time);

        /**
         * 布局部分
         */
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        mapView = (MapView) findViewById(R.id.AMap_trace);
        RelativeLayout HideShow = (RelativeLayout) findViewById(R.id.HideShow);
        ImageView iv_showhide_images = (ImageView) findViewById(R.id.iv_showhide_images);
        iv_showhide_images.setImageResource(R.drawable.youji_set);

        /**
         * 无论他人分享还是自己  操作方式都是删除
         */
        HideShow.setVisibility(View.VISIBLE);
        HideShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


				// Showing the dialog sends nothing; the request runs only when its delete listener
				// fires and passes the network and login checks.
				YoujiDeleteDialog deleteDialog = new YoujiDeleteDialog(activity_vlook_youji.this, "");
				deleteDialog.show();
				deleteDialog.setDelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!NetUtil.hasNetEx(activity_vlook_youji.this)) {
                            ToastUtil.getShortToast(activity_vlook_youji.this, R.string.error_internet);
                            return;
                        }
                        PreferencesUtil preferencesUtil = new PreferencesUtil(activity_vlook_youji.this);
                        if (!preferencesUtil.ifUserIsLogined()) {
                            ToastUtil.getShortToast(activity_vlook_youji.this, R.string.noLogin);
                            return;
                        }
						// 网络操作，跳转 执行网络请求操作与UI操作，是两件事
                        ApiUtils.delShareEntity(new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                if (responseInfo!=null&&responseInfo.result!=null)
                                Log.d("vlook_share", "删除成功"+responseInfo.result);
                                try {
                                    // A refusal (ok other than 1) shows the server's message and
                                    // keeps the screen.
                                    JSONObject father = new JSONObject(responseInfo.result);
                                    if (!father.getString("ok").equalsIgnoreCase("1")) {
                                        handler.obtainMessage(MESSAGE.JsonFetchError.getId(), father.optString("msg")).sendToTarget();
                                        return;
                                    }
                                } catch (JSONException e) {
                                    // An unparsable reply is printed and the screen stays open.
                                    e.printStackTrace();
                                    return;
                                }
                                // Reached only when ok equals 1, ignoring case.
                                handler.sendEmptyMessage(MESSAGE.DelOk.getId());
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                            }
                        },preferencesUtil.getString("userid",null),ShareID);
			
                    }
                });
            }
        });


        /**
         * 标题栏
         */
        RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(this);


    }

    /**
     * 处理来源intent
     */
    private void ProcessIntent() {
        // Reads the uploader's icon, name and time for the header, the share link, text and image
        // for the share dialog, the share id, and the GPS file reference.
        Intent intent = getIntent();
        String usericon = intent.getStringExtra("usericon");
        String username = intent.getStringExtra("username");
        String time = intent.getStringExtra("time");
        CommentBean bean = new CommentBean();
        bean.setTime(time);
        bean.setUserIcon(usericon);
        bean.setUserName(username);
        Message msg = Message.obtain();
        msg.what = MESSAGE.UpdateUperInfo.getId();
        msg.obj = bean;
        // Sent as a message even though this runs on the main thread, so the header is filled only
        // after onCreate has returned.
        handler.sendMessage(msg);

        this.ShareUrl = intent.getStringExtra("shareurl");
        this.ShareID = intent.getStringExtra("id");
        this.ShareDesc = intent.getStringExtra("desc");
        this.ShareImage = intent.getStringExtra("image");
        Log.d("vlook_share", "得到分享的id是=" + ShareID + "----ShareUrl=" + ShareUrl + "--ShareDesc=" + ShareDesc + "-----ShareImage=" + ShareImage);

        // The same "url" string names both the download source and the file under GPS_ONLINE, and
        // ParseGpsFile reads the file back under that name.
        String url = intent.getStringExtra("url");
        DownloadGpsFile(url);

        FetchDetailData(ShareID);

    }

    /**
     * 获取分享信息
     *
     * @param shareID
     */
    private void FetchDetailData(String shareID) {
        if (shareID != null) {
            String token = preferencesUtil.getString("usertoken", "");
            String targetUrl = "https://api.vendor.example/app/shareinfo" + "?tk=" + token + "&sid=" + shareID;

            KJHttp kjHttp = new KJHttp();
            // The cached reply for this exact URL, token included, is dropped first so the likes
            // and comments shown come from a fresh request.
            kjHttp.removeCache(targetUrl);
            kjHttp.get(targetUrl, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        ProcessDetailDataJson(t);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    Log.e(TAG, "详情信息失败 : " + strMsg);
                    handler.sendEmptyMessage(MESSAGE.ErrorInternet.getId());
                }
            });


        }
    }

    /**
     * Throws JSONException when the reply lacks ok, or msg on a refusal; FetchDetailData logs it.
     * On a refusal msg is shown; otherwise like status, like list and comments are processed, the
     * last two each in their own try so one failing does not stop the other.
     */
    private void ProcessDetailDataJson(String t) throws JSONException {
        Log.e(TAG, "ProcessDetailDataJson : " + t);
        JSONObject father = new JSONObject(t);
        String ok = father.getString("ok");
        if (!ok.equalsIgnoreCase("1")) {
            String msg = father.getString("msg");
            Message message = Message.obtain();
            message.obj = msg;
            message.what = MESSAGE.JsonFetchError.getId();
            handler.sendMessage(message);
            return;
        } else {
            JSONObject data = father.getJSONObject("data");
            String islike = data.getString("islike");
            Message msgLikeStatus = Message.obtain();
            msgLikeStatus.what = MESSAGE.UpdateLikeStatus.getId();
            msgLikeStatus.obj = islike;
            handler.sendMessage(msgLikeStatus);


            try {
                // Old avatars are removed on every run, since this runs again after each accepted
                // like or comment.
                if (container_like.getChildCount() > 0) {
                    container_like.removeAllViews();
                }
                // A missing like array throws and is caught below, leaving the count unchanged
                // while the old avatars are already gone.
                JSONArray like = data.getJSONArray("like");
                if (like != null) {
                    // The count text is the array length. Up to three likers show their icons;
                    // with more, the first three show followed by one extra image; with zero none
                    // show.
                    int likenumbers = like.length();
                    Message msgLikeNumbers = Message.obtain();
                    msgLikeNumbers.what = MESSAGE.UpdateLikeNumbers.getId();
                    msgLikeNumbers.obj = String.valueOf(likenumbers);
                    handler.sendMessage(msgLikeNumbers);
                    if (like.length() == 0) {
                        Log.e(TAG, "点赞人数是0");
                    } else if (like.length() > 3) {
                        List<String> iconUrlList = new ArrayList<>();
                        for (int i = 0; i < 3; i++) {
                            JSONObject item = like.getJSONObject(i);
                            String url = item.getString("usericon");
                            iconUrlList.add(url);
                        }
                        AddUserIcon(container_like, iconUrlList);
                        /**
                         * 添加逗号
                         */
                        final ImageView hasMoreImageView = new ImageView(this);
                        // The extra image uses the same 15 dp size and 5 dp left margin as the
                        // avatars.
                        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                DensityUtil.dip2px(this, 15),
                                DensityUtil.dip2px(this, 15));
                        params.leftMargin = DensityUtil.dip2px(this, 5);
                        Picasso.with(this).load(R.drawable.apostrophe).into(hasMoreImageView);
                        hasMoreImageView.setLayoutParams(params);
                        container_like.addView(hasMoreImageView);

                    } else {
                        List<String> iconUrlList = new ArrayList<>();
                        for (int i = 0; i < like.length(); i++) {
                            JSONObject item = like.getJSONObject(i);
                            String url = item.getString("usericon");
                            iconUrlList.add(url);
                        }
                        AddUserIcon(container_like, iconUrlList);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "点赞信息 : " + e.toString());
            }


            try {

                // Each comment needs nickname, content, usericon, addtime, id and replyid; one
                // missing key throws and discards the whole list, leaving the previous comments
                // and count on screen.
                List<CommentBean> CommentList = new ArrayList<>();
                JSONArray commentArray = data.getJSONArray("comment");
                if (commentArray != null) {
                    for (int i = 0; i < commentArray.length(); i++) {
                        JSONObject item = commentArray.getJSONObject(i);
                        CommentBean bean = new CommentBean();
                        bean.setUserName(item.getString("nickname"));
                        bean.setContent(item.getString("content"));
                        bean.setUserIcon(item.getString("usericon"));
                        bean.setTime(item.getString("addtime"));
                        bean.setId(item.getInt("id"));
                        bean.setReplyid(item.getInt("replyid"));
                        CommentList.add(bean);
                    }


                    // An empty list is dropped by UpdateComment, so the adapter and tip keep their
                    // old state, while the count sent below still becomes 0.
                    UpdateComment(CommentList);

                    Message msg = Message.obtain();
                    msg.what = MESSAGE.UpdateCommentsNumbers.getId();
                    msg.obj = String.valueOf(CommentList.size());
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                Log.e(TAG, "评论信息 : " + e.toString());
            }

        }
    }

    /**
     * A null list changes nothing; an empty one shows the tip through message 9 and a non-empty
     * one hides it through message 8.
     */
    private void BlankCheckComment(List<CommentBean> list) {
        if (list != null) {
            if (list.size() == 0) {
                handler.sendEmptyMessage(MESSAGE.HideBlankCommentTip.getId());
            } else {
                handler.sendEmptyMessage(MESSAGE.ShowBlankCommentTip.getId());
            }
        }
    }

    private void UpdateComment(List<CommentBean> CommentList) {
        if (CommentList == null || CommentList.size() == 0) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = MESSAGE.RerfreshAdapterYoujiComment.getId();
        msg.obj = CommentList;
        handler.sendMessage(msg);

    }

    /**
     * Adds one 15 dp round image per URL, each 5 dp from the one before, with Picasso loading the
     * picture into it.
     */
    private void AddUserIcon(LinearLayout container, List<String> iconUrl) {
        if (iconUrl == null || container == null)
            return;

        for (String url : iconUrl) {
            RoundImageView roundImageView = new RoundImageView(this);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DensityUtil.dip2px(this, 15),
                    DensityUtil.dip2px(this, 15));
            params.leftMargin = DensityUtil.dip2px(this, 5);
            roundImageView.setLayoutParams(params);
            Picasso.with(this).load(url).into(roundImageView);
            container.addView(roundImageView);
        }

    }

    private void DrawTraceLineOnMap(List<LatLng> list) {
        Log.e(TAG, "DrawTraceLineOnMap");
        // A trip with no point on the map draws nothing; its figures are still worked out.
        if (list == null || list.size() == 0) {
            return;
        }
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(10);
        polylineOptions.color(Color.RED);
        polylineOptions.zIndex(4);


        /**
         * 画起始点
         */
        MarkerOptions start_markerOptions = new MarkerOptions()
                .position(list.get(0))
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.geostartpoint));
        aMap.addMarker(start_markerOptions);

        /**
         * 画终点
         */
        MarkerOptions end_markerOptions = new MarkerOptions()
                .position(list.get(list.size() - 1))
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.geocompletepoint));
        aMap.addMarker(end_markerOptions);


        // The camera is fitted to the bounds of all points so the whole route shows with 15 px
        // padding; the red line and the two markers sit on the same points.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng latLng : list) {
            polylineOptions.add(latLng);
            builder.include(latLng);

        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                15));
        aMap.addPolyline(polylineOptions);

    }


    /**
     * Converts each raw line to an AMap coordinate through GpsUtils using latitude, longitude and
     * their hemisphere symbols; lines that throw or yield null are left out. Returns null for a
     * null or empty list.
     */
    private List<LatLng> ProcessGpsList(List<String> list) {
        Log.e(TAG, "ProcessGpsList");
        List<LatLng> AMapLatLngList = null;
        if (list != null && list.size() != 0) {

            AMapLatLngList = new ArrayList<>();
            for (String line : list) {
                try {
                    String latiRaw = GpsUtils.parseLatiGPSFromReadLine(line);
                    String lontiRaw = GpsUtils.parseLontiGPSFromReadLine(line);
                    LatLng latLng = GpsUtils.turnRawToGaodeLatLngEx(
                            latiRaw,
                            lontiRaw,
                            GpsUtils.getLatiSymbol(line),
                            GpsUtils.getLontiSymbol(line)
                    );
                    if (latLng != null)
                        AMapLatLngList.add(latLng);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }

        }
        return AMapLatLngList;
    }

    /**
     * A file already on disk is parsed at once; otherwise it is downloaded to that path first and
     * the parse is queued on success, while a failure shows the network error.
     */
    private void DownloadGpsFile(final String targetUrl) {
        String FilePath = Constant.z_constant.GPS_ONLINE + File.separator + targetUrl;
        File file = new File(FilePath);
        if (file.exists()) {
            Message msg = Message.obtain();
            msg.what = MESSAGE.ParseGpsFile.getId();
            msg.obj = targetUrl;
            handler.sendMessage(msg);
        } else {
            KJHttp kjh = new KJHttp();
            kjh.cleanCache();
            kjh.download(FilePath, targetUrl, new HttpCallBack() {

                @Override
                public void onSuccess(byte[] t) {
                    super.onSuccess(t);
                    Log.e(TAG, "下载成功 ：" + targetUrl);
                    Message msg = Message.obtain();
                    msg.what = MESSAGE.ParseGpsFile.getId();
                    msg.obj = targetUrl;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    Log.e(TAG, strMsg);
                    handler.sendEmptyMessage(MESSAGE.ErrorInternet.getId());
                }
            });

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.container_put_comment:
                // Blank or whitespace-only text is refused with a toast and no request is sent.
                String content = et_comment_content.getText().toString().trim();
                if (content.length() == 0) {
                    ToastUtil.getShortToast(this, R.string.comment_null);
                    return;
                }
                UploadComment(content, ShareID);
                break;

            case R.id.share:
                // Without a share URL from the intent, the share button does nothing.
                if (ShareUrl != null) {

                    final ShareDialog shareDialog = new ShareDialog(this, ShareUrl, ShareDesc, ShareImage);
                    shareDialog.show();


                }
                break;

            case R.id.likeit:
                UploadLike(ShareID);
                break;

            default:
                break;
        }
    }

    /**
     * 开始上传评论
     *
     * @param content
     * @param shareId
     */
    private void UploadComment(String content, final String shareId) {
        // Posts token, share id and text as form fields; an accepted comment triggers a full
        // detail refetch, which refreshes comments, counts and likes together.
        if (content != null && shareId != null) {
            String token = preferencesUtil.getString("usertoken", "");
            final String targetUrl = "https://api.vendor.example/app/sharecomt";

            KJHttp kjh = new KJHttp();
            kjh.cleanCache();
            HttpParams params = new HttpParams();
            params.put("tk", token);
            params.put("sid", shareId);
            params.put("msg", content);

            kjh.post(targetUrl, params, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Log.e(TAG, t);
                    try {
                        JSONObject father = new JSONObject(t);
                        String ok = father.getString("ok");
                        if (!ok.equalsIgnoreCase("1")) {
                            String msg = father.getString("msg");
                            Message error = Message.obtain();
                            error.what = MESSAGE.JsonFetchError.getId();
                            error.obj = msg;
                            handler.sendMessage(error);
                        } else {
                            FetchDetailData(shareId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    handler.sendEmptyMessage(MESSAGE.ResetCommentBar.getId());
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);

                }
            });
        } else {
            Log.e(TAG, "content 或者 shareId is null");
        }
    }

    /**
     * 上传点赞的事件
     */
    private void UploadLike(final String shareId) {
        // Sends a GET with token and share id; an ok of 1 refetches the details, so the like icon
        // and count always come from the server's reply.
        if (shareId != null) {
            String token = preferencesUtil.getString("usertoken", "");
            String targetUrl = "https://api.vendor.example/app/sharelike" + "?tk=" + token + "&sid=" + shareId;
            KJHttp kjh = new KJHttp();
            kjh.cleanCache();
            kjh.get(targetUrl, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Log.e(TAG, t);

                    try {
                        JSONObject father = new JSONObject(t);
                        String ok = father.getString("ok");
                        if (!ok.equalsIgnoreCase("1")) {
                            String msg = father.getString("msg");
                            Message error = Message.obtain();
                            error.what = MESSAGE.JsonFetchError.getId();
                            error.obj = msg;
                            handler.sendMessage(error);
                        } else {
                            FetchDetailData(shareId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    Log.e(TAG, strMsg);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Drops queued messages so that none of the handler's cases touches views after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Starts false, so the first OpenHideMap call grows the map container to 500 dp and the next
     * one returns it to 225 dp.
     */
    boolean mapBigger = false;

    /**
     * Toggles the map container height between 225 dp and 500 dp, each time replacing its layout
     * params with new full-width LinearLayout ones.
     */
    public void OpenHideMap(View view) {
        if (mapBigger) {
            final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(activity_vlook_youji.this, 225));
            RelativeLayout container_map = (RelativeLayout) findViewById(R.id.container_map);
            container_map.setLayoutParams(params1);
        } else {

            final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(activity_vlook_youji.this, 500));
            RelativeLayout container_map = (RelativeLayout) findViewById(R.id.container_map);
            container_map.setLayoutParams(params1);


        }
        mapBigger = !mapBigger;
    }


    /**
     * ListView和ScrollView
     * 解决Listview与 scrollView 冲突的方案
     * 冲突问题主要是由于 listview的高度的不确定性引起的.
     * listview高是由其所包含的item决定的,
     * item越多,高度越大,当listview高度过大,超过scollView的时候,
     * 就会出 listview项 显示不全的情况.
     * 原因大家都清楚.
     * 解决方法:
     * 这里就是要给listView的height赋一个固定值.
     * 所以也就不存在项显示不全的情况了.
     *
     * @param listView 修改后的listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Sums the measured height of a new view for every adapter row plus one divider between
        // each pair: three rows of 80 px with 2 px dividers give 240 + 2 × 2 = 244 px. Must run
        // after the adapter holds the new list.
        if (null != listView) {
            // 获取ListView对应的Adapter
            ListAdapter listAdapter = listView.getAdapter();
            if (null != listAdapter) {
                int totalHeight = 0;
                for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                    // getView gets no recycled view, so each row is built anew just for measuring;
                    // measure(0, 0) passes UNSPECIFIED in both directions.
                    View listItem = listAdapter.getView(i, null, listView);
                    // 计算子项View 的宽高
                    listItem.measure(0, 0);
                    // 统计所有子项的总高度
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                int dividerHeight = listView.getDividerHeight();
                params.height = totalHeight + (dividerHeight * (listAdapter.getCount() - 1));
                listView.setLayoutParams(params);
            }
        }
    }

}
