/*
 * Shows the signed-in user's own shared posts in a pull-to-refresh list, loaded from a per-user
 * preferences cache when offline and from the server otherwise. Every cached or server result goes
 * through refreshData, which caches the JSON, swaps the adapter's list and starts a GPS file
 * download for each post of type "gps". A main-thread Handler is the hub: messages 0 to 2 end a
 * refresh and update the empty view, 3 removes a post reported through EventBus, 5 parses a
 * downloaded GPS file on a worker thread, and 6 copies the resulting trip statistics into the
 * matching posts. Those statistics pass from the worker thread to the Handler through hashMap,
 * with both sides synchronizing on it.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.share.adapter.TypeSquareAdapter;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareListResult;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.lanbetro.tv.Carcam.ui.view.dialog.WeiPaiHelpDialog;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XListView;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;

/**
 * 我的Vlook
 */
public class activity_myvlook extends BaseActivity {
	@BindView(id = R.id.listview)
	private XListView listview;
    @BindView(id = R.id.rightAswBtn)
    private RelativeLayout rightAswBtn;
    @BindView(id = R.id.titleTv)
    private TextView title;
    private PreferencesUtil preferencesUtil;
    private FrameLayout mHeaderContainer;//头
    private RelativeLayout headRl;//头布局
    private ImageView profile_picture;
    private TypeSquareAdapter adapter;
    private LinearLayout nullDataLy;
    /**
     * Replaced wholesale by refreshData, so the adapter must be handed the new list each time with
     * setSquareEntities; the Handler reads this same field when toggling the empty view and
     * removing posts.
     */
    private List<SquareEntity> squareEntities=new ArrayList<>();
    /**
     * Passed to TypeSquareAdapter as its list type.
     */
    private int MYLIST=1;//类型
    /**
     * Trip statistics keyed as "<gps url>*tv_averSpeed", "*tv_totalDistance" or "*tv_driveTime";
     * CalculateDate writes them on a worker thread and Handler case 6 reads them, both inside
     * synchronized(hashMap).
     */
    private HashMap<String,String> hashMap;
    @Override
	public void setRootView() {
		setContentView(R.layout.activity_myvlook);
	}

    @Override
    public void initData() {
        super.initData();
        hashMap=new HashMap<>();
        // Paired with unregister in onDestroy; this registration is what lets onEventMainThread
        // receive posts.
        EventBus.getDefault().register(this);
        title.setText(getString(R.string.myvicamer));
        preferencesUtil=new PreferencesUtil(this);
        // If no user id is stored this stays null and is used as-is, both in the cache key and in
        // the request.
        uid=preferencesUtil.getString("userid", null);
        rightAswBtn.setVisibility(View.VISIBLE);
        rightAswBtn.setOnClickListener(this);
        Log.d("dbg","我的用户id="+uid);
        mHeaderContainer=(FrameLayout)View.inflate(this, R.layout.framelayout_person_index_header, null);
        headRl=(RelativeLayout) mHeaderContainer.findViewById(R.id.headRl);
        headRl.setVisibility(View.GONE);//隐藏自己的信息模块
        // The empty-state view sits inside the list header, so it scrolls with the list; Handler
        // case 2 shows it only when there are no posts.
        nullDataLy=(LinearLayout) mHeaderContainer.findViewById(R.id.nullDataLy);
        listview.addHeaderView(mHeaderContainer);
        // Only pull-to-refresh is used; the load-more callback below is empty.
        listview.setPullLoadEnable(false);
        adapter=new TypeSquareAdapter(this,squareEntities,MYLIST);
        listview.setAdapter(adapter);
        listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getSquareList(uid);
            }

            @Override
            public void onLoadMore() {

            }
        });
       // The cache key includes the user id, so each account keeps its own list; the cache is
       // shown only when offline, otherwise a fresh request replaces it.
       String json=preferencesUtil.getString("MyShareList"+uid, null);
        if(json!=null){                    //如果缓存不为空
            if(!NetUtil.hasNetEx(this)){   //没有网络，只读缓存。
                refreshData(json);
            }else{                        //有网络，请求数据
                getSquareList(uid);
            }
        }else{
            getSquareList(uid);
        }
    }

    /**
     * Assigned in initData; refreshData also uses it to build the cache key.
     */
    String uid=null;
    /**
     * With no network, message 0 shows a toast and stops the spinner. A null response or a failure
     * sends 1, which only stops the spinner. A response body goes to refreshData, which ends with
     * message 2.
     */
    private void getSquareList(String uid) {
    	if(!NetUtil.hasNetEx(this)){
    		handler.sendEmptyMessage(0);
    	}else{
    		ApiUtils.GetMyShareList(new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
	                 if(responseInfo==null||responseInfo.result==null){
	                	 handler.sendEmptyMessage(1);
	                 }else{
	                	 Log.d("dbg", "请求成功："+responseInfo.result);
	                	 refreshData(responseInfo.result);
	                 }
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					Log.d("dbg", "请求失败：");
					handler.sendEmptyMessage(1);
				}
			},uid);
    	}
		
	}
    //刷新数据
    private void refreshData(String json){
    	// Malformed JSON returns early, so nothing is cached and no message is sent. Otherwise the
    	// JSON is cached, even when null, before the list is touched. A data block with an empty
    	// or missing list leaves the previous posts on screen, while a missing data block clears
    	// them. For example, three cached posts followed by a response with an empty list still
    	// shows those three posts.
    	SquareListResult result = null;
		if(json!=null){
			try {
				result = JSON.parseObject(json,SquareListResult.class);
			} catch (JSONException e) {
				return;
			}
		}
		preferencesUtil.setString("MyShareList"+uid, json);
		if(result!=null){
			if(result.getData()!=null){
				if(result.getData().list!=null&&result.getData().list.size()>0){
					squareEntities=result.getData().list;
					adapter.setSquareEntities(squareEntities);
				}
			}else{
				squareEntities=new ArrayList<SquareEntity>();
				adapter.setSquareEntities(squareEntities);
			}
			// Every "gps" post triggers DownloadGpsFile, which reuses a file already on disk; its
			// statistics arrive later through messages 5 and 6.
			for(SquareEntity squareEntity:squareEntities){
				if("gps".equals(squareEntity.getType())){
					Log.d("dbg","需要下载的gps数据："+squareEntity.getUrl());
					DownloadGpsFile(squareEntity.getUrl());
				}
			}
		}
		// Sent even when the parsed result is null, so any parsed response stops the spinner and
		// refreshes the empty view.
		handler.sendEmptyMessage(2);
    }
    
    /**
     * Created as an activity field on the main thread, so handleMessage runs there and may touch
     * views.
     */
    Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://没有网络时
				String text=getResources().getString(R.string.you_not_have_internet);
                Toast.makeText(activity_myvlook.this,text,Toast.LENGTH_SHORT).show();
				listview.stopRefresh();
				break;
			case 1:
				listview.stopRefresh();
				break;
			case 2:
				adapter.notifyDataSetChanged();
				listview.stopRefresh();
				if(squareEntities!=null&&squareEntities.size()>0){
					nullDataLy.setVisibility(View.GONE);
				}else{
					nullDataLy.setVisibility(View.VISIBLE);
				}
				break;
			// Finds the first post whose id equals msg.obj. If none matches, the loop ends with i
			// equal to the size and nothing is removed. A null obj, from an event without an id,
			// is ignored.
			case 3:
				if(msg.obj!=null){
					String id=(String)msg.obj;
					if(squareEntities!=null&&squareEntities.size()>0){
						int i=0;
						for(SquareEntity squareEntity:squareEntities){
							if(id!=null&&id.equals(squareEntity.getId())){
								break;
							}
							i++;
						}
						if(i<squareEntities.size()){
							squareEntities.remove(i);
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// A new thread is started for each file so parsing and distance calculation stay off
			// the main thread; the worker ends by sending message 6 back here.
			case 5:
				final String fileName=(String)msg.obj;
				Thread thread2=new Thread(){
					public void run(){
						super.run();
						List<String> GpsList=ParseGpsFile(fileName);
						if(GpsList==null){
							Log.e(TAG, "GPS文件读取出错");
						}else{
							List<LatLng> AMapLatLngList=ProcessGpsList(GpsList);
							CalculateDate(new String(fileName), GpsList, AMapLatLngList);
						}
					}
				};
				thread2.start();
				break;
			// Each key is split at '*' to recover the post url, and every post with that url
			// receives all three values. A post is therefore written once per key, three times,
			// with the same data.
			case 6:
				synchronized(hashMap){
				for(String key:hashMap.keySet()){
					Log.d("dbg", "key= " + key + " and value= " + hashMap.get(key));
					String[] ks=key.split("\\*");
					for(SquareEntity entity:squareEntities){
						if(entity.getUrl().equals(ks[0])){
							Log.d("dbg", "相等的："+entity.getUrl()+"---------------------"+ks[0]);
							entity.tv_averSpeed=hashMap.get(entity.getUrl()+"*tv_averSpeed");
							entity.tv_driveTime=hashMap.get(entity.getUrl()+"*tv_driveTime");
							entity.tv_totalDistance=hashMap.get(entity.getUrl()+"*tv_totalDistance");
						}
					}
				}
				}
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rightAswBtn:
            WeiPaiHelpDialog dialog=new WeiPaiHelpDialog(this);
		    dialog.show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread for every posted SquareEntity; only the id is
	 * forwarded, as message 3, which removes the matching post.
	 */
	public void onEventMainThread(SquareEntity event) {
		if (event != null ) {
			Message message = new Message();
			if (event.getId() != null) {
				message.obj =event.getId();
			} 
			message.what = 3;
			handler.sendMessage(message);
		}
	}
	
	private void DownloadGpsFile(final String targetUrl){//下载服务器文件
        // targetUrl serves as the file name under the GPS folder, as the download address given to
        // KJHttp, and later as the hashMap key prefix.
        String FilePath= Constant.z_constant.GPS_ONLINE + File.separator+targetUrl;
        File file = new File(FilePath);
        // Rejects names that resolve outside the GPS folder, such as ones containing "../".
        if(!isInGpsFolder(file)) {
            Log.e(TAG, "GPS文件路径无效："+targetUrl);
            return;
        }
        // A file already on disk skips the download and goes straight to parsing. A failed
        // download sends nothing, so that post gets no statistics.
        if(file.exists()) {
        	Message msg = Message.obtain();
    		msg.what = 5;
    		msg.obj = targetUrl;
    		handler.sendMessage(msg);
        } else {
        	KJHttp kjh = new KJHttp();
    		kjh.cleanCache();
    		kjh.download(FilePath, targetUrl, new HttpCallBack() {
				@Override
				public void onSuccess(byte[] t) {
					super.onSuccess(t);
					Log.d("dbg", "下载成功 ："+targetUrl);
					Message msg = Message.obtain();
		    		msg.what = 5;
		    		msg.obj = targetUrl;
		    		handler.sendMessage(msg);
				}
				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
				}
			});
        }
    }
	/**
	 * Converts each raw GPS line into an AMap LatLng through GpsUtils. Lines that yield null or
	 * throw are skipped, and null or empty input returns null.
	 */
	private List<LatLng> ProcessGpsList(List<String> list) {
        Log.e(TAG,"ProcessGpsList");
        List<LatLng> AMapLatLngList=null;
        if((list!=null)&&(list.size()!=0)) {
            AMapLatLngList=new ArrayList<LatLng>();
            for(String item:list) {
                try {
                    String latiRaw=GpsUtils.parseLatiGPSFromReadLine(item);
                    String lontiRaw=GpsUtils.parseLontiGPSFromReadLine(item);
                    LatLng latLng=GpsUtils.turnRawToGaodeLatLngEx(latiRaw,lontiRaw,GpsUtils.getLatiSymbol(item),GpsUtils.getLontiSymbol(item));
                    if (latLng != null)
                        AMapLatLngList.add(latLng);
                }catch(Exception e) {
                    Log.e(TAG,e.toString());
                }
            }
        }
        return AMapLatLngList;
    }
	/**
	 * Runs on the worker thread. It derives drive time, distance and average speed from the first
	 * and last timestamps and the point list, then scans every line's sixth field as speed and,
	 * for seven-field files, the seventh as altitude.
	 */
	private void CalculateDate(final String fileName,List<String> list,List<LatLng> latLngs){
		if((list!=null)&&(list.size()!=0)) {
            DecimalFormat decimalFormat=new DecimalFormat("0.0");

            SimpleDateFormat dateFormatInput=new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat dateFormatOutput=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long secondes=0;
            try {
                // Elapsed seconds between the last and the first line's timestamps; for example,
                // 3725 s becomes "01:02:05". A parse failure anywhere in this block stores
                // nothing, yet message 6 is still sent at the end.
                secondes=(dateFormatInput.parse(GpsUtils.parseDateFromReadLine(list.get(list.size()-1))).getTime()-dateFormatInput.parse(GpsUtils.parseDateFromReadLine(list.get(0))).getTime())/1000;
                int [] timeReadable=splitToComponentTimes(secondes);
                String time=TransFormTimeIntArrayToReadable(timeReadable);
                LatLng p1 = null;
                float TotalDistance=0;
                // Sums the straight-line metres between consecutive points, skipping the first;
                // the division by 1000 below gives kilometres.
                for (LatLng p2 : latLngs) {
                    if (p1 == null) {
                        p1 = p2;
                        continue;
                    }
                    TotalDistance+= AMapUtils.calculateLineDistance(p1, p2);
                    p1=p2;
                }
                TotalDistance/=1000;
                float hour=secondes/(float)3600;
                // Kilometres per hour: 12.5 km over 1800 s gives 0.5 h and "25.0". Zero elapsed
                // seconds makes the float division give infinity or NaN rather than throw.
                float avgspeed=TotalDistance/hour;
                synchronized(hashMap){
                hashMap.put(fileName+"*tv_averSpeed", decimalFormat.format(avgspeed));
                hashMap.put(fileName+"*tv_totalDistance", decimalFormat.format(TotalDistance));
                hashMap.put(fileName+"*tv_driveTime",time);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            String FirstLine=list.get(0);
            Boolean hasAltitude=false;
            // A first line with seven comma-separated fields marks the file as carrying altitude
            // in items[6].
            if(FirstLine.split(",").length==7){
                hasAltitude=true;
            }

            float MaxSpeed=0;
            float MaxAltitude=0;
            float PreAltitude=-1;
            float PlusAltitude=0;

            long relaxtSeconds=0;
            for(String line:list){
                try {
                    String[] items=line.split(",");
                    String speed=items[5];
                    float tempSpeed=Float.parseFloat(speed);
                    MaxSpeed=MaxSpeed>tempSpeed?MaxSpeed:tempSpeed;
                    // 1.852 converts knots to km/h; each line below 1 km/h adds one second of
                    // rest, counting one second per line.
                    float v=tempSpeed*1.852f;
                    if(v<1){
                        relaxtSeconds++;
                    }
                    if(hasAltitude){
                        String altitude=items[6];
                        float tempAltitude=Float.parseFloat(altitude);
                        MaxAltitude=MaxAltitude>tempAltitude?MaxAltitude:tempAltitude;
                        // The first altitude reading only sets PreAltitude; later readings add any
                        // rise to PlusAltitude, so descents never reduce it.
                        if(PreAltitude==-1){

                        }else if(PreAltitude<tempAltitude){
                            PlusAltitude+=tempAltitude-PreAltitude;
                        }
                        PreAltitude=tempAltitude;
                    }
                }catch(Exception e){
                    Log.e(TAG, e.toString());
                }
            }
            long drivingSeconds=secondes-relaxtSeconds;
            int [] timeReadableRelaxSeconds=splitToComponentTimes(relaxtSeconds);
            int [] timeReadableDrivingSeconds=splitToComponentTimes(drivingSeconds);
            float v=MaxSpeed*1.852f;
            // Sent from the worker thread; Handler case 6 applies hashMap's values to the posts on
            // the main thread.
            handler.sendEmptyMessage(6);
        }
	}
	/**
	 * Skips the first 12 characters of the file, then reads the next line as a JSON array whose
	 * string elements are the GPS lines. A path outside the GPS folder, a missing file, or any
	 * read or JSON error returns null.
	 */
	private List<String> ParseGpsFile(String FileName) {
        String FilePath= Constant.z_constant.GPS_ONLINE + File.separator +FileName;
        File file=new File(FilePath);
        List<String> list=null;
        if(!isInGpsFolder(file) || !file.exists()) {
            return null;
        }else {
            list=new ArrayList<String>();
            BufferedReader read;
            try {
                read = new BufferedReader(new FileReader(file));
                read.skip(12);
                String jsonRaw=read.readLine();
                JSONArray jsonArray=new JSONArray(jsonRaw);
                for(int i=0;i<jsonArray.length();i++) {
                    String line=jsonArray.getString(i);
                    list.add(line);
                }
            }catch(Exception e) {
                Log.e(TAG, e.toString());
                list=null;
            }
        }
        return list;
    }
	/**
	 * Compares canonical paths, which resolve "..", against the folder path ending in a separator,
	 * so a sibling folder whose name merely begins with the same text does not match. An
	 * IOException counts as outside.
	 */
	private boolean isInGpsFolder(File file) {
        try {
            String basePath = new File(Constant.z_constant.GPS_ONLINE + File.separator).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }
	/**
	 * The int cast applies before each division. For 3725 s: 3725/3600 gives 1 hour, the remaining
	 * 125 s give 2 minutes, and 5 s are left, so the result is {1, 2, 5}.
	 */
	private int[] splitToComponentTimes(long secondes){
        int hour = (int) secondes/3600;
        secondes=(int) secondes-hour*3600;
        int minutes=(int)secondes/60;
        secondes=(int) secondes-minutes*60;
        return new int[]{hour,minutes,(int)secondes};
    }
	/**
	 * Pads each part to two digits, so {1, 2, 5} becomes "01:02:05"; hours above 99 keep all their
	 * digits. A null array or one with fewer than three parts gives "0".
	 */
	private String TransFormTimeIntArrayToReadable(int [] TimeIntArray){
        if(TimeIntArray==null){
            return "0";
        }else if(TimeIntArray.length<3){
            return "0";
        }
        int hour=TimeIntArray[0];
        int min=TimeIntArray[1];
        int seconds=TimeIntArray[2];
        return (hour<10?("0"+hour):String.valueOf(hour))+":"+(min<10?("0"+min):String.valueOf(min))+":"+(seconds<10?("0"+seconds):String.valueOf(seconds));
    }
}
