/*
 * Parses GPS track text into time spans, map points and trip statistics. The text is made of
 * '!'-separated records, and each record's comma fields are timestamp, latitude, N/S, longitude,
 * E/W and speed. The field getters feed computeLL and turnRawToGaodeLatLngEx, which build AMap
 * LatLng values. GetGaoDeLatLngList samples a byte buffer split by getRawLines into a GpsBeanSave,
 * and GoDrawLineAndMarker draws such a point list on a map. newProcessYIduanLuCheng takes a whole
 * record buffer, reads day, time range, duration and endpoints from its first and second-to-last
 * records, and stores them through PreferencesUtil and NotesDataHelper. All methods are static and
 * share no state.
 */
package com.lanbetro.tv.Carcam.ui.trace.utils;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.trace.GpsBeanSave;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GpsUtils {

    /**
     * 从原始数据行中获取 纬度/经度 方向符号 (N/S, E/W)
     **/
    public static String getLatiSymbol(String raw)  {
        // Fields come from split(","), so a record with fewer fields throws
        // ArrayIndexOutOfBoundsException; index 2 holds the latitude hemisphere letter.
        return raw.split(",")[2];
    }
    public static String getLontiSymbol(String raw)  {
        // Index 4 holds the longitude hemisphere letter; the same short-record rule applies.
        return raw.split(",")[4];
    }

    /**
     * 从原始数据行中获取 纬度
     * @param raw
     * @return
     */
    public static String parseLatiGPSFromReadLine(String raw) throws Exception{
        // The latitude stays as degrees-and-minutes text here; computeLL turns it into decimal
        // degrees.
        return raw.split(",")[1];
    }

    /**
     * 从原始数据行中获取 经度
     * @param raw
     * @return
     */
    public static String parseLontiGPSFromReadLine(String raw) {
        return raw.split(",")[3];
    }


    /**
     * 从原始数据行中获取 日期
     * @param raw
     * @return
     */
    public static String parseDateFromReadLine(String raw) {
       // Field 0 keeps any text that precedes the timestamp, unlike the time helpers, which cut at
       // the first '2'.
       return raw.split(",")[0];
    }

    public static String parseTimeFromReadLine(String raw) {
        String myTime = "Error";
        try{
            // With no comma, indexOf gives -1 and substring throws; the catch then returns
            // "Error", which is also what null input yields.
            myTime  = raw.substring(0, raw.indexOf(","));
        }catch (Exception e){

        }
        return myTime;
    }

    /**
     * 从数据所在的第一行 获取行车时段
     * 例如 8:00-16:00
     * @param StartRaw
     * @param CompleteRaw
     * @return
     */
    public static String getDurationFromRaw(String StartRaw, String CompleteRaw) {
        // Everything before the first '2' is dropped so the string starts at the year; a string
        // without any '2' makes substring(-1) throw.
        String S_StartRaw =StartRaw.substring(StartRaw.indexOf("2"));
        String S_CompleteRaw = CompleteRaw.substring(CompleteRaw.indexOf("2"));
        // Positions 8 to 12 of yyyyMMddHHmmss are HHmm, so "20160927083015" gives "0830", shown as
        // "08:30".
        String S_ProcessStartRaw  =S_StartRaw.substring(8,12);
        String S_ProcessCompleteRaw  =S_CompleteRaw.substring(8,12);
        String home_time = S_ProcessStartRaw.substring(0,2)+":"+S_ProcessStartRaw.substring(2);
        String return_home_time =S_ProcessCompleteRaw.substring(0,2)+":"+S_ProcessCompleteRaw.substring(2);
        String duration =  home_time+"-"+return_home_time;
        return duration;
    }

    /**
     * 从数据集合首行 -末行 内获取 时间
     * 换算成 s 返回
     * @param durationStartRaw
     * @param durationCompleteRaw
     * @return
     */
    public static long getSecondsFromRaw(String durationStartRaw, String durationCompleteRaw)
    {
        String s_StartRaw =durationStartRaw.substring(durationStartRaw.indexOf("2"));
        String s_CompleteRaw = durationCompleteRaw.substring(durationCompleteRaw.indexOf("2"));
        // parse reads from the start of the string and need not consume all of it, so text after
        // the 14 digits is tolerated.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        long seconds = 0;
        try {
            Date home_Date = sdf.parse(s_StartRaw);
            Date market_Date = sdf.parse(s_CompleteRaw);
            // Example: from 20160927083015 to 20160927103045 is 7,230,000 ms, which is 7230 s. A
            // parse failure leaves 0, and an end earlier than the start gives a negative count.
            long diff = market_Date.getTime() - home_Date.getTime();
            seconds = diff / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return seconds;
    }

    //获取 2h30min
    /**
     * 从数据行中 获取行车时长
     * 2h30min
     * @param durationStartRaw
     * @param durationCompleteRaw
     * @return
     */
    public static String getSpendFromRaw(String durationStartRaw, String durationCompleteRaw)
    {
        String s_StartRaw =durationStartRaw.substring(durationStartRaw.indexOf("2"));
        String s_CompleteRaw = durationCompleteRaw.substring(durationCompleteRaw.indexOf("2"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String spend = "Error";
        try {
            Date home_Date = sdf.parse(s_StartRaw);
            Date market_Date = sdf.parse(s_CompleteRaw);
            long diff = market_Date.getTime() - home_Date.getTime();
            // Whole days are removed first and never printed, so 7230 s gives "2h0min" and 26
            // hours also gives "2h0min".
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
            spend = hours+"h"+minutes+"min";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return spend;
    }

    /**
     * 从数据行中 获取 日期 2016-09-27
     * @param durationStartRaw
     * @return
     */
    public static String getDayFromRaw(String durationStartRaw){
        String StartRaw =durationStartRaw.substring(durationStartRaw.indexOf("2"));
        String ProcessStartRaw = StartRaw.substring(0,8);
        // "20160927..." becomes "2016-09-27".
        String home_day =ProcessStartRaw.substring(0,4)+"-"+ProcessStartRaw.substring(4,6)+"-"+ProcessStartRaw.substring(6);
        return home_day;
    }

    public static HashMap<String, Object> parseGpsJson(String json) throws JSONException {
        /*{"gpsfolder":"3 GPS文件路径",
                "gpsdata":"20170920 经纬度 经纬度符号 时间"数组} */
        JSONObject father = new JSONObject(json);
        String gpsfolder = father.getString("gpsfolder");

        //遍历 gpsdata 并返回集合
        JSONArray gpsdata = father.getJSONArray("gpsdata");


        // The HashSet drops duplicate records and does not keep the array order.
        HashSet<String> gpsDataList = new HashSet<String>();
        for(int i = 0; i<gpsdata.length() ; i++){
            //把遍历到的 gpsdata 数组元素加到集合 gpsDataList
            String data = gpsdata.getString(i);
            gpsDataList.add(data);
        }

        // The two entries have different types: a String under gpsfolder and a HashSet<String>
        // under gpsdata, so callers must cast each one to match.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("gpsfolder", gpsfolder);
        map.put("gpsdata", gpsDataList);

        return map;
    }


    public static void newProcessYIduanLuCheng(PreferencesUtil mPreferencesUtil,StringBuilder temp,NotesDataHelper notesDB){
        // split drops trailing empty pieces, so a buffer ending in '!' produces no empty last
        // record.
        String[] temps = temp.toString().split("!");
        // Buffers of 60 or fewer records are ignored and nothing is stored.
        if(temps.length > 60){
            String FirstRaw = temps[0];
            FirstRaw = FirstRaw.substring(FirstRaw.indexOf("2"));
            // The second-to-last piece serves as the end record, not the last one.
            String CompleteRaw = temps[temps.length-2];

            String home_day =  GpsUtils.getDayFromRaw(FirstRaw);
            // These are the leading timestamps, the text up to the first comma, which the time
            // helpers below expect.
            String home_time_start = GpsUtils.parseTimeFromReadLine(FirstRaw);
            String home_time_end = GpsUtils.parseTimeFromReadLine(CompleteRaw);

            String totalTime = null;
            String spendString = null;

            String  startLantiRaw = null;
            String  startLonRaw = null;
            String  completeLantiRaw = null;
            String  completeLonRaw = null;

            // seconds is 0 when either timestamp fails to parse, and it is stored as text later.
            long seconds = GpsUtils.getSecondsFromRaw(home_time_start,home_time_end);


            // Each derivation sits in its own try, so one failure leaves only that value null
            // while the rest are still saved.
            try{
                spendString = GpsUtils.getSpendFromRaw(home_time_start,home_time_end);
                // A zero-hour result drops "0h", so "0h45min" becomes "45min". Hours carry no
                // leading zero, so only a zero hour starts with "0".
                if(spendString.startsWith("0")){
                    spendString = spendString.substring(2);
                }
            }catch (Exception e){
                Log.e("GpsUtils",e.toString());
            }

            try {

                totalTime = GpsUtils.getDurationFromRaw(home_time_start,home_time_end);

            }catch (Exception e) {
                Log.e("GpsUtils",e.toString());
            }

            try {
                startLantiRaw = GpsUtils.parseLatiGPSFromReadLine(FirstRaw);
                startLonRaw = GpsUtils.parseLontiGPSFromReadLine(FirstRaw);
                completeLantiRaw = GpsUtils.parseLatiGPSFromReadLine(CompleteRaw);
                completeLonRaw = GpsUtils.parseLontiGPSFromReadLine(CompleteRaw);
            } catch (Exception e) {
                e.printStackTrace();
            }


            String allGpsRaw = temp.toString();
            // Unlike the reads above, the symbol reads are not guarded; a short record throws out
            // of the method before anything is stored.
            String firstLatiSymbol = GpsUtils.getLatiSymbol(FirstRaw);
            String firstLontiSymbol = GpsUtils.getLontiSymbol(FirstRaw);
            String completeLatiSymbol = GpsUtils.getLatiSymbol(CompleteRaw);
            String completeLontiSymbol = GpsUtils.getLontiSymbol(CompleteRaw);

            if(notesDB != null){

                // The first record's leading timestamp is the key for both the preference entry
                // holding the whole raw buffer and the database row. Both writes happen only when
                // notesDB is non-null.
                mPreferencesUtil.setString(FirstRaw.substring(0,FirstRaw.indexOf(",")),allGpsRaw);

                notesDB.saveDateDurationSpendPathStartRawCompleteRaw(
                        FirstRaw.substring(0,FirstRaw.indexOf(",")),
                        home_day,totalTime,spendString,allGpsRaw,
                        startLantiRaw,startLonRaw,
                        completeLantiRaw,completeLonRaw,
                        firstLatiSymbol,firstLontiSymbol,completeLatiSymbol,completeLontiSymbol,
                        String.valueOf(seconds));

            }
        }
    }


    /**
     * 整型 秒 转成 时分秒 01:30:30
     * @param seconds
     */
    public static String SecondsToDuration(int seconds){
        final long secondsPerHour = 60*60l;
        final long secondsPerMinute = 60;
        // Example, 5430 s: hour is 1, min is (5430 % 3600) / 60 = 30 and sec is 30, giving
        // "01:30:30".
        long hour = seconds/secondsPerHour;
        long min = (seconds%secondsPerHour)/secondsPerMinute;
        long sec = (seconds%secondsPerHour)%secondsPerMinute;

        String str_hour = String.valueOf(hour);
        String str_min = String.valueOf(min);
        String str_sec = String.valueOf(sec);

        // Single digits get a leading zero; 100 or more hours keep all their digits.
        if(hour<10&&hour>0)
            str_hour = "0"+hour;
        else if(hour == 0)
            str_hour = "00";

        if(min<10&&min>0)
            str_min = "0"+min;
        else if(min == 0)
            str_min = "00";

        if(sec<10&&sec>0)
            str_sec = "0"+sec;
        else if(sec == 0)
            str_sec = "00";

        return str_hour+":"+str_min+":"+str_sec;
    }

    /**
     * 从原始数据中解析出高德经纬度和速度集合
     * 需要时同时计算总里程和平均速度
     * @param bPath
     * @param needCalculateTimeConsume
     * @param needCalculateDistance
     * @return
     */
    public static GpsBeanSave GetGaoDeLatLngList(byte[] bPath , boolean needCalculateTimeConsume, boolean needCalculateDistance) {

        //在方法内部创建一个 Model数据，依次存放所有可能要传递回去的数据
        GpsBeanSave gpsBeanSave = new GpsBeanSave();

        List<String> rawLines = getRawLines(bPath);
        gpsBeanSave.RawLines = rawLines;
        /**里程**/
        int step = 7;
        float speedTotal = 0;
        int speedSamples = 0;
        float licheng = 0;


        LatLng follower =  null;
        // Only every seventh record (0, 7, 14 …) is sampled, so points, distance and average speed
        // all come from those records.
        for(int i = 0; i< rawLines.size() ;i+=step){

            try {
                String rawLine = rawLines.get(i);
                String originalLantiRaw = GpsUtils.parseLatiGPSFromReadLine(rawLine);
                String originalLonRaw = GpsUtils.parseLontiGPSFromReadLine(rawLine);

                LatLng latLng = GpsUtils.turnRawToGaodeLatLngEx(originalLantiRaw,originalLonRaw,
                        GpsUtils.getLatiSymbol(rawLine),GpsUtils.getLontiSymbol(rawLine));

                // threeDLatLng is built exactly like latLng and is used only for measuring
                // distance.
                LatLng threeDLatLng = GpsUtils.turnRawToGaodeLatLngEx(originalLantiRaw,originalLonRaw,
                        GpsUtils.getLatiSymbol(rawLine),GpsUtils.getLontiSymbol(rawLine)
                       );

                // A record whose coordinates fail to parse yields null and is skipped without
                // reading its speed.
                if (latLng == null) {
                    continue;
                }
                // The point is added before the speed is parsed, so a bad speed field leaves
                // latLngs one entry longer than SpeedList.
                gpsBeanSave.latLngs.add(latLng);

                String speed = rawLine.split(",")[5];
                // Field 5 is multiplied by 1.852, the knots-to-km/h factor.
                float tempSpeed  = Float.parseFloat(speed) *1.852f ;//转换单位


                gpsBeanSave.SpeedList.add(tempSpeed);

                //计算耗时时间 和 总里程
                if( needCalculateDistance || needCalculateTimeConsume) {
                    speedTotal += tempSpeed;
                    speedSamples++;

                    if (follower != null) {
                        // calculateLineDistance gives the straight-line distance in metres between
                        // consecutive sampled points.
                        float distance = AMapUtils.calculateLineDistance(follower, threeDLatLng);
                        licheng += distance;
                    }
                    follower = threeDLatLng;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        //行车时间 起始时间 从集合中的首行和末行 获取
        String startTime = parseDateFromReadLine(rawLines.get(0));
        // An input holding only '!' characters gives an empty list, and these get calls then throw
        // IndexOutOfBoundsException, which nothing catches.
        String completeTime = parseDateFromReadLine(rawLines.get(rawLines.size()-1));
        gpsBeanSave.startTime = startTime;
        gpsBeanSave.completeTime = completeTime;


        if(needCalculateDistance||needCalculateTimeConsume) {
                // Totals of 100 m or less show as "0.01"; larger totals are converted to km with
                // one decimal, so 12345 m gives "12.3km".
                DecimalFormat df = new DecimalFormat("0.0");
                //保留1位小数
                String distance = (licheng <= 100 ? "0.01" : df.format(licheng / 1000) + "");

                //总里程
                String total_distance = String.valueOf(distance + "km");
                /**采样速度的平均值 **/
                String str_aver_speed = StringUtil.FormateFloat(speedSamples > 0 ? speedTotal / speedSamples : 0) + "km/h";
                // The average is the plain mean of the sampled speeds in km/h, or 0 when none were
                // counted. Both strings stay unset when neither flag is true.
                gpsBeanSave.str_aver_speed = str_aver_speed;
                gpsBeanSave.total_distance = total_distance;
        }

        return gpsBeanSave;
    }

    public static void GoDrawLineAndMarker(boolean ugsPullFromRefresh, boolean isManualPerformScrool,
                                           Context context, List<LatLng> mLatLng,
                                           AMap aMap){
        Log.e("GpsUtils","GoDrawLineAndMarker");

        PolylineOptions mColorfulPolylineOptions;
        // An empty list draws nothing and leaves the map as it was.
        if(mLatLng.size()>=1) {

            // --------------根据mLatLng绘制------------------
            aMap.clear();
            // aMap.clear has just removed all earlier lines and markers, so only this trip is
            // shown.
            mColorfulPolylineOptions = new PolylineOptions();
            mColorfulPolylineOptions.color(context.getResources().getColor(R.color.red));
            mColorfulPolylineOptions.width(10f);
            mColorfulPolylineOptions.addAll(mLatLng);

            // The camera centres on the first point at zoom level 15.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng.get(0), 15));

            aMap.addMarker(new MarkerOptions()
                    .position(mLatLng.get(0))
                    .draggable(false)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.geostartpoint))
            );

            // With a single point, the start and end markers sit on the same spot.
            aMap.addMarker(new MarkerOptions()
                    .position(mLatLng.get(mLatLng.size()-1))
                    .draggable(false)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.geocompletepoint))

            );
            // During pull-to-refresh or a manual scroll, only the markers are drawn and the
            // polyline is left off.
            if(!ugsPullFromRefresh && !isManualPerformScrool){
                mColorfulPolylineOptions.zIndex(4);
                aMap.addPolyline(mColorfulPolylineOptions);
            }
        }
    }



    /**
     * 将读取的二进制数据按照!分割拆封出来
     * 放至集合中作为数据源存在
     * @param bPath
     */
    public static List<String> getRawLines(byte[] bPath) {

        // new String decodes with the platform default charset. Empty pieces between consecutive
        // '!' characters stay in the result.
        String[] flagTans = new String ( bPath ).split("!");
        Log.e("GpsUtils","共找到 "+flagTans.length+"个叹号");

        List<String> rawLines = new ArrayList<>();
        // Arrays.asList has a fixed size, so its contents are copied into an ArrayList that can
        // grow.
        List<String> list = Arrays.asList(flagTans);
        rawLines.addAll(list);
        return rawLines;
    }

    /**各种小数点转换 字符串到 数字**/
    public static String computeLL(String lalo) {
        int key = lalo.indexOf(".");
        // In ddmm.mmmm form, the two digits before the dot start the minutes. Example "3112.3456":
        // key is 4, 12.3456 / 60 = 0.20576, plus 31 gives 31.20576. A missing dot, or fewer than
        // two digits before it, makes substring throw. float keeps only about seven significant
        // digits.
        float re = Float.parseFloat(lalo.substring(key - 2)) / 60 + Float.parseFloat(lalo.substring(0, key - 2));

        return Float.toString(re);
    }

    public static LatLng turnRawToLatLng(String readLati, String readLonti) {
        LatLng lng = null;
        try {
            // Hemisphere signs and coordinate conversion are not applied here; any parse failure
            // returns null.
            lng = new LatLng(Double.parseDouble(GpsUtils.computeLL(readLati)), Double.parseDouble(GpsUtils.computeLL(readLonti)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lng;
    }

    public static LatLng turnRawToGaodeLatLngEx(String readLati, String readLonti,String mLatiSymbol,String mLontiSymbol) {
        LatLng lng = null;
        try {
            double weidu = Double.parseDouble(GpsUtils.computeLL(readLati));
            double jingdu = Double.parseDouble(GpsUtils.computeLL(readLonti));

            // "W" “S”的符号转换计算出来的正值数字
            if(mLatiSymbol!=null && mLatiSymbol.equalsIgnoreCase("S")){
                // "S" makes the latitude negative and "W" makes the longitude negative, ignoring
                // case; null symbols leave both values positive.
                weidu = - weidu;
            }
            if(mLontiSymbol !=null && mLontiSymbol.equalsIgnoreCase("w")){
                jingdu = -jingdu;
            }
            lng = new LatLng(weidu, jingdu);
            // Only points with both coordinates non-negative are converted to AMap's coordinate
            // system; southern or western points return raw GPS values. If the conversion throws,
            // lng keeps the unconverted point.
            if(!(weidu<0) && !(jingdu <0))
                lng = GpsUtils.convertGPSToGaode(lng);//仅在经纬度均为正值时转换

        } catch (Exception e) {
            e.printStackTrace();
        }
        return lng;
    }

    /**
     * GPS坐标系 转换成 高德坐标
     *
     * @param sourceLatLng
     * @return
     */
    public static LatLng convertGPSToGaode(LatLng sourceLatLng) {
        // A new converter is made for each call, and its source type is set before coord and
        // convert.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);

        converter.coord(sourceLatLng);
        return converter.convert();
    }

    /** 输入统计时长、里程数*/
    /**
     * 获取 每小时速度
     * @param iskmh
     * @param TimeConsumeSeconds
     * @param Distance
     * @return
     */
    public static String getSpeed(boolean iskmh,String TimeConsumeSeconds, String Distance) {
        DecimalFormat df = new DecimalFormat("0.0");

        // Seconds become hours, so "5400" gives 1.5, and a Distance of "90" then gives 60.0. Zero
        // seconds divides by zero in float, which yields Infinity or NaN rather than throwing.
        final float pre = (float) Long.parseLong(TimeConsumeSeconds)/(float) 3600;

        // Distance must be a plain number; text such as "12.3km" makes parseFloat throw
        // NumberFormatException.
        float speed = Float.parseFloat(Distance)/pre;
        //当显示速度时 增加单位
        return iskmh ? df.format(speed) + "km/h" : df.format(speed);
    }

}
