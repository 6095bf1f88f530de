/*
 * Lets a signed-in user share one local image, given as the "FilePath" intent extra, to an in-app
 * category feed and to one external platform picked from a grid. On creation it starts a reverse
 * geocode of optional GPS extras and fetches the category list over HTTP. The handler then renders
 * the categories as a row of tappable text views. Taps on those views and on the grid set
 * WeipaikeID and thirdPlatformId. Pressing the share area starts two independent paths: a token
 * request, an upload to Qiniu storage and a form post of the resulting URL, plus a OnekeyShare
 * dialog for the chosen platform.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.share.pojo.QiNiuEntity;
import com.lanbetro.tv.Carcam.ui.share.pojo.TokenResult;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.qiniu.android.storage.UpCompletionHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class activity_share_media_mehome_third extends Activity implements View.OnClickListener{

    /**
     * Log tag used by every diagnostic message in this class.
     */
    private final String TAG = activity_share_media_mehome_third.class.getSimpleName();
    /**
     * One listener instance shared by every category text view; it is created in onCreate before
     * the category request so the handler can attach it.
     */
    private WeipaikeTextViewOnclickListener weipaikeTextViewOnClickListener;
    private EditText editText;
    private LinearLayout container_weipaike_type;
    /**
     * Categories parsed from the server; ProcessJsonWeipaikeType rebuilds it from a network
     * callback, and the handler and the category click listener read it.
     */
    private List<WeipaikeTypeBean> WeipaikeTypeList = new ArrayList<>();
    private RelativeLayout container_share;

    private List<TextView> textviewList = new ArrayList<>();
    private PreferencesUtil preferencesUtil;
    /**
     * Message codes that the HTTP callbacks in GetWeipaikeType send to the handler, so toasts and
     * view changes run through it.
     */
    private final int MESSAGE_INTETNET_ERROR = 1;
    private final int MESSAGE_REFRESH_WEIPAIKE_TYPE = 2;
    private GridView third_share_listview;
    private ThirdShareListviewAdapter thirdShareListviewAdapter;
    /**
     * Category id parsed from the tag of the tapped text view; -1 means none is chosen, which
     * blocks sharing in onClick and posting in UploadToMehome.
     */
    private int WeipaikeID = -1;
    /**
     * Grid position of the chosen platform, matching the cases 0 to 5 in
     * ShareImageToThirdPlatformByOnkeyShare; while it is -1 no setPlatform call is made.
     */
    private int thirdPlatformId = -1;

    /**
     * Created as an activity field on the main thread, so its messages are handled on the main
     * looper, where view work is allowed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MESSAGE_INTETNET_ERROR: {
                    ToastUtil.getShortToast(activity_share_media_mehome_third.this, R.string.you_not_have_internet);
                    break;
                }
                // Builds one text view per category and appends it to the category container.
                case MESSAGE_REFRESH_WEIPAIKE_TYPE: {
                    textviewList.clear();
                    for (WeipaikeTypeBean item : WeipaikeTypeList) {
                        TextView textview = new TextView(activity_share_media_mehome_third.this);
                        textview.setGravity(Gravity.CENTER);
                        textview.setText(item.getName());
                        textview.setBackgroundColor(Color.WHITE);
                        textview.setPadding(20, 0, 20, 0);
                        textview.setTextSize(14);
                        // The tag holds the id as a String; WeipaikeTextViewOnclickListener casts
                        // it back to String and parses it, so it must stay a numeric string.
                        textview.setTag(item.getId());
                        textview.setTextColor(Color.BLACK);
                        textview.setOnClickListener(weipaikeTextViewOnClickListener);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        textview.setLayoutParams(params);
                        container_weipaike_type.addView(textview);
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShareSDK is initialized before any share path can run from onClick.
        ShareSDK.initSDK(this);
        setContentView(R.layout.activity_share_media_mehome_third);
        weipaikeTextViewOnClickListener = new WeipaikeTextViewOnclickListener();
        thirdShareListviewAdapter = new ThirdShareListviewAdapter();
        preferencesUtil = new PreferencesUtil(this);
        // Geocoding starts here because UploadToMehome only reads gaodeLatlng and address later
        // and never waits for them.
        ProcessGpsInImage();
        initViews();
        GetWeipaikeType();
        // The same extra is read again in ShareThird and UploadImageToQiNiu, so preview, upload
        // and external share all use one path.
        String FilePath = getIntent().getStringExtra("FilePath");

        ImageView iv_preview = (ImageView) findViewById(R.id.iv_preview);
        Picasso.with(this).load("file://"+FilePath).fit().into(iv_preview);
    }

    /**
     * Stay null unless all four GPS extras are present; address also stays null until a reverse
     * geocode succeeds.
     */
    private LatLng gaodeLatlng = null;
    private String address = null;

    /**
     * Converts raw GPS strings from the intent into map coordinates, then asks the AMap geocoder
     * for a formatted address. If any of the four extras is null, nothing happens and both fields
     * stay null.
     */
    private void ProcessGpsInImage() {
        final String latiraw = getIntent().getStringExtra("latiraw");
        final String lontiraw = getIntent().getStringExtra("lontiraw");
        String latiSymbol = getIntent().getStringExtra("latiSymbol");
        final String lontiSymbol = getIntent().getStringExtra("lontiSymbol");

        if(latiraw != null && lontiraw != null && latiSymbol != null && lontiSymbol != null){
            LatLng latlng = GpsUtils.turnRawToGaodeLatLngEx(latiraw,lontiraw,latiSymbol,lontiSymbol);
            // The point from GpsUtils is converted from the GPS coordinate type; the converted
            // point is stored in gaodeLatlng and also used for the query.
            CoordinateConverter converter  = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(latlng);
            LatLng googleLatlng = converter.convert();
            gaodeLatlng = googleLatlng;
            GeocodeSearch geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                    // Only a result code of 1000 with a complete result chain sets address;
                    // anything else leaves it null, and the post then omits the gps field.
                    if(i == 1000){
                        if(regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null){
                            address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                            Log.e(TAG,"地理解析 起点 ： "+address);
                        }
                    }
                }
                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                }
            });
            // Queries within a radius of 200 using the AMap coordinate system; the listener above
            // receives the answer in a later callback.
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(googleLatlng.latitude,googleLatlng.longitude),200,GeocodeSearch.AMAP);
            geocodeSearch.getFromLocationAsyn(query);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so the handler no longer builds views or shows toasts after the
        // activity is gone; HTTP requests already in flight still complete.
        handler.removeCallbacksAndMessages(null);
    }

    private void initViews(){
        editText = (EditText) findViewById(R.id.editText);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes an Enter key event; actions from the soft keyboard that
                // carry no KeyEvent return false and keep their default handling.
                if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    return true;
                }
                return false;
            }
        });
        container_share = (RelativeLayout) findViewById(R.id.container_share);
        container_share.setOnClickListener(this);
        third_share_listview = (GridView) findViewById(R.id.third_share_listview);
        third_share_listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only move events are consumed; down and up still pass through, so item clicks on
                // the grid keep working.
                if(event.getAction() == MotionEvent.ACTION_MOVE){ //消耗滑动事件，网格不滚动
                    return true;
                }
                return false;
            }
        });
        third_share_listview.setAdapter(thirdShareListviewAdapter);
        third_share_listview.setOnItemClickListener(new ThirdListviewOnitemClicklistener());

        container_weipaike_type = (LinearLayout) findViewById(R.id.container_weipaike_type);

        // Tapping this area toggles the soft keyboard through ShowKeyBoard.
        RelativeLayout container_keyboard = (RelativeLayout) findViewById(R.id.container_keyboard);
        container_keyboard.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.container_share: {
                Log.e(TAG, "分享开始");
                // Login is judged only by the stored "usertoken", and a category must be chosen;
                // the platform choice is not checked here.
                String token = preferencesUtil.getString("usertoken", null);
                if(token == null) {
                    ToastUtil.getShortToast(this,R.string.noLogin);
                }else if(WeipaikeID == -1){
                    ToastUtil.getShortToast(this,R.string.no_weipaike);
                }else{
                    // Both paths start at once. The upload path is asynchronous, so the share
                    // dialog opens before the upload finishes, and neither path waits for the
                    // other.
                    ShareWeiPaike();
                    ShareThird();
                }
                break;
            }
            case R.id.container_keyboard : {
                ShowKeyBoard();
                break;
            }
        }
    }

    private void ShareThird() {
        String filePath = getIntent().getStringExtra("FilePath");
        String desc = editText.getText().toString().trim();
        ShareImageToThirdPlatformByOnkeyShare(thirdPlatformId, filePath, desc);
    }

    /**
     * Maps a grid position to a ShareSDK platform name. The positions follow the order of the
     * R.array.ThirdShare strings and the icons in the adapter, so all three must stay aligned.
     */
    private void ShareImageToThirdPlatformByOnkeyShare(int position,String path,String desc){
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(false);
        // imagePath是图片的本地路径
        oks.setImagePath(path);
        oks.setComment(desc);

        // Positions outside 0 to 5, including -1, leave the platform unset before show is called.
        switch (position) {
            case 0: {
                oks.setPlatform(Wechat.NAME);
                break;
            }
            case 1: {
                oks.setPlatform(WechatMoments.NAME);
                break;
            }
            case 2: {
                oks.setPlatform(SinaWeibo.NAME);
                break;
            }
            case 3: {
                oks.setPlatform(QQ.NAME);
                break;
            }
            case 4 : {
                oks.setPlatform(Facebook.NAME);
                break;
            }
            case 5 : {
                oks.setPlatform(Twitter.NAME);
                break;
            }
        }
        //启动分享GUI
        oks.show(this);
    }

    /**
     * 直接通过各平台的 ShareParams 分享图片和描述文字。
     * @param position
     * @param path
     * @param desc
     */
    private void ShareImageToThirdPlatform(int position, String path, String desc) {
        // Shares directly through each platform's ShareParams without the OnekeyShare dialog,
        // using the same position order. Only cases 1 and 2 attach listeners, and those listeners
        // only log.
        ShareSDK.initSDK(this);
        switch (position){
            case 0://微信朋友
                Wechat.ShareParams wxsp = new Wechat.ShareParams();
                wxsp.shareType = Platform.SHARE_IMAGE;
                wxsp.imagePath = path;
                wxsp.text = desc;
                Platform wechat = ShareSDK.getPlatform(this,Wechat.NAME);
                wechat.share(wxsp);
                break;
            case 1://朋友圈
                WechatMoments.ShareParams ps = new WechatMoments.ShareParams();
                ps.text = desc;
                ps.shareType = Platform.SHARE_IMAGE;
                ps.imagePath = path;
                Platform wechats = ShareSDK.getPlatform(this, WechatMoments.NAME);
                wechats.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Log.e(TAG,"Wechat : onComplete");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Log.e(TAG,"Wechat : onError");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Log.e(TAG,"Wechat : onCancel");
                    }
                });
                wechats.share(ps);
                break;
            case 2://新浪
                final SinaWeibo.ShareParams swsp = new SinaWeibo.ShareParams();
                swsp.text = desc;
                swsp.setShareType(Platform.SHARE_IMAGE);
                swsp.imagePath = path;
                Platform sinaweiboPlatform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
                sinaweiboPlatform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Log.e(TAG,"Sina : onCancel");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Log.e(TAG,"Sina : onError");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Log.e(TAG,"Sina : onCancel");
                    }
                });
                sinaweiboPlatform.share(swsp);
                break;
            // The QQ, Facebook and Twitter cases set only imagePath and text, with no shareType.
            case 3://腾讯
                QQ.ShareParams qqsp = new QQ.ShareParams();
                qqsp.imagePath = path;
                qqsp.text = desc;
                Platform qqs = ShareSDK.getPlatform(this, QQ.NAME);
                qqs.share(qqsp);
                break;
            case 4: {
                Facebook.ShareParams fbparams = new Facebook.ShareParams();
                fbparams.imagePath = path;
                fbparams.text = desc;
                Platform fb = ShareSDK.getPlatform(this, Facebook.NAME);
                fb.share(fbparams);
                break;
            }
            case 5: {
                Twitter.ShareParams twparams = new Twitter.ShareParams();
                twparams.imagePath = path;
                twparams.text = desc;
                Platform twitter = ShareSDK.getPlatform(this, Twitter.NAME);
                twitter.share(twparams);
                break;
            }
        }
    }


    //上传图片到服务器
    private void ShareWeiPaike() {
        // The token request is keyed by the stored "userphone". A parse error returns silently and
        // a network failure is only logged, so the chain stops without telling the user.
        ApiUtils.getQiNiuToken(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG,"七牛token 获取成功");
                // Stays null if parsing throws; a null result from parseObject is passed on and
                // handled by UploadImageToQiNiu's null checks.
                TokenResult result = null;
                try{
                    result = JSON.parseObject(responseInfo.result,TokenResult.class);
                }catch (JSONException exception){
                    return;
                }
                UploadImageToQiNiu(result);
            }
            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG,"七牛token 获取失败 : "+s);
            }
        },preferencesUtil.getString("userphone",null));
    }

    //上传到七牛云，成功后上传到服务器
    private boolean UploadImageToQiNiu(TokenResult tokenResult) {
        // The token response must carry data.key, which is passed as the third argument to
        // uploadToQiNiu; without it the method only logs.
        if(tokenResult != null && tokenResult.data != null && tokenResult.data.key != null){
            final String filePath = getIntent().getStringExtra("FilePath");
            // The object name is the current time in milliseconds plus a fixed suffix, for example
            // 1234567890123AlbumPhoto.
            String filename = System.currentTimeMillis()+"AlbumPhoto";
            ApiUtils.uploadToQiNiu(new File(filePath), filename, tokenResult.data.key, new UpCompletionHandler() {
                @Override
                public void complete(String s, com.qiniu.android.http.ResponseInfo responseInfo, JSONObject jsonObject) {
                    //1.得到七牛云上的地址
                    if(responseInfo != null){
                        Log.e(TAG,"七牛上传的结果 ："+responseInfo);
                    }
                    // A null JSON response counts as failure. On success, the returned key is
                    // appended to a fixed CDN prefix to form the URL handed to UploadToMehome.
                    if(jsonObject == null){
                        Log.e(TAG,"七牛上传失败");
                    }else {
                        Log.e(TAG,"七牛上传的结果 ："+jsonObject.toString());
                        QiNiuEntity result =  JSON.parseObject(jsonObject.toString(),QiNiuEntity.class);
                        if(result != null){
                            String imageQiNiuUrl = "http://cdn.example/"+result.key;
                            Log.e(TAG,"请求成功文件在七牛上的地址="+imageQiNiuUrl);
                            UploadToMehome(imageQiNiuUrl);
                        }
                    }
                }
            });
        }else {
            Log.e(TAG,"TokenResult is null");
        }
        // Always returns false; the upload outcome is reported only through the complete callback.
        return false;
    }

    //2.将七牛的图片地址上传到服务器
    private void UploadToMehome(String imageQiNiuUrl) {
        // Login and category are read again after the upload has finished, so the category posted
        // is the one selected at that moment, not when share was pressed.
        String userToken = preferencesUtil.getString("usertoken",null);
        if(userToken != null){

            if(WeipaikeID == -1){
                Log.e(TAG,"没有选择微拍客的分类");
                return;
            }

            // Example: gaodeLatlng 22.54, 114.05 gives map "22.54,114.05"; with no GPS extras the
            // map field is left out.
            String mapUrl = null;
            if(gaodeLatlng != null)
            mapUrl = gaodeLatlng.latitude+","+gaodeLatlng.longitude;

            KJHttp kjHttp=new KJHttp();
            kjHttp.cleanCache();
            HttpParams httpParams = new HttpParams();
            // uid falls back to an empty string when no user id is stored.
            httpParams.put("uid", preferencesUtil.getString("userid",""));
            httpParams.put("desc", editText.getText().toString().trim());
            httpParams.put("url", imageQiNiuUrl);
            httpParams.put("cid", WeipaikeID);
            // gps carries the address text and is sent only if geocoding succeeded before this
            // point.
            if(address != null)
            httpParams.put("gps",address);
            httpParams.put("image","");
            if(mapUrl != null)
            httpParams.put("map",mapUrl);
            // The server reply is only logged; the user gets no feedback on success or failure.
            kjHttp.post("http://share.example/app/sharesub", httpParams, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Log.e(TAG,t);
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    Log.e(TAG,strMsg);
                }
            });
        }
    }

    private void ShowKeyBoard() {
        // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown, so a
        // second tap closes it.
        InputMethodManager systemService = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        systemService.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void GetWeipaikeType(){
        // The cache entry is removed first so a fresh list is fetched. Any exception from parsing,
        // including the one thrown when ok is "0", is printed, and no refresh message is sent.
        KJHttp kjh=new KJHttp();
        kjh.removeCache("http://share.example/app/shareclass");
        kjh.get("http://share.example/app/shareclass", new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.e(TAG,t);
                try {
                    ProcessJsonWeipaikeType(t);
                    handler.sendEmptyMessage(MESSAGE_REFRESH_WEIPAIKE_TYPE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                handler.sendEmptyMessage(MESSAGE_INTETNET_ERROR);
            }
        });
    }

    private void ProcessJsonWeipaikeType(String raw) throws Exception{
        JSONObject father = new JSONObject(raw);
        // An "ok" value of "0", in any letter case, is rejected by throwing. A missing "ok" or
        // "data" key makes getString or getJSONArray throw instead, with the same result for the
        // caller.
        if(father.getString("ok").equalsIgnoreCase("0")){
            throw new Exception("ok is 0");
        }
        // Category ids 4, 5, 7 and 8 are never shown. Example: data ids 1, 4 and 6 keep only 1 and
        // 6.
        Set<Integer> set = new HashSet<>();
        set.add(4);set.add(7);set.add(8);set.add(5);
        JSONArray data = father.getJSONArray("data");
        // The list is cleared only after the ok check and the data lookup succeed, so a rejected
        // response keeps the previous list. A non-numeric id makes parseInt throw partway through,
        // leaving the list partly filled.
        WeipaikeTypeList.clear();
        for(int i=0;i<data.length();i++){
            JSONObject item = data.getJSONObject(i);
            String id = item.getString("id");
            String name = item.getString("name");
            // The bean keeps the original id string; the parsed value is used only for the
            // exclusion check.
            int cid = Integer.parseInt(id);
            if(!set.contains(cid)){
                WeipaikeTypeBean bean = new WeipaikeTypeBean();
                bean.setId(id);
                bean.setName(name);
                WeipaikeTypeList.add(bean);
            }
        }
    }

    /**
     * Records the tapped category and recolors every child of the container: the match turns
     * youji_yellow and all others black.
     */
    private class WeipaikeTextViewOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Taps are ignored while no categories are loaded.
            if(WeipaikeTypeList.size() == 0)return;
            String cid = (String)v.getTag();
            WeipaikeID = Integer.parseInt(cid);

            // Every child is cast to TextView and its tag parsed as an integer, which holds for
            // the views the handler creates.
            for(int i=0;i<container_weipaike_type.getChildCount();i++){
                 TextView textview = (TextView)container_weipaike_type.getChildAt( i);
                String cidtemp = (String)textview.getTag();
                int idtemp = Integer.parseInt(cidtemp);
                if(idtemp == WeipaikeID){
                    textview.setTextColor(getResources().getColor(R.color.youji_yellow));
                }else{
                    textview.setTextColor(getResources().getColor(R.color.black));
                }
            }
        }
    }

    /**
     * Closes this screen; the View parameter is not used.
     */
    public void back(View view){
        this.finish();
    }

    /**
     * One category as parsed from the server: the id kept as the server's string, and the display
     * name.
     */
    private class WeipaikeTypeBean{
        private String id;
        private String name;

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Grid adapter for the external platforms. Its row count is the length of R.array.ThirdShare,
     * and it draws the selected position white and the others light grey.
     */
    private class ThirdShareListviewAdapter extends BaseAdapter{
        private String[] array;
        /**
         * Mirrors thirdPlatformId for drawing only; -1 leaves every cell grey.
         */
        private int SelectedID = -1;
        public ThirdShareListviewAdapter() {
            array = getResources().getStringArray(R.array.ThirdShare);
        }
        public void setSelectedID(int selectedID) {
            SelectedID = selectedID;
        }
        @Override
        public int getCount() {
            return array.length;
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
            // A new view is inflated on every call, and each cell is sized so all rows share the
            // grid height. Example: a grid of 603 px with 6 entries gives (603-3)/6 = 100 px per
            // cell. Before layout getHeight returns 0, and (0-3)/6 truncates to 0.
            View view = getLayoutInflater().inflate(R.layout.item_share_mehome_third,parent,false);
            int totalHeight = third_share_listview.getHeight();
            totalHeight = totalHeight-3;
            int rowheight = totalHeight/array.length;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = rowheight;
            view.setLayoutParams(layoutParams);
            if(SelectedID == position){
                view.setBackgroundColor(Color.WHITE);
            }else{
                view.setBackgroundColor(Color.parseColor("#F6F5F5"));
            }
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView tv_share_platform_name = (TextView) view.findViewById(R.id.tv_share_platform_name);
            tv_share_platform_name.setText(array[position]);
            // The icon order must match the array order and the platform cases in
            // ShareImageToThirdPlatformByOnkeyShare; a position beyond 5 gets no icon.
            switch (position){
                case 0 : {
                    Picasso.with(activity_share_media_mehome_third.this).load(R.drawable.wechat_shareicon_mehomeandthird).into(icon);
                    break;
                }
                case 1 : {
                    Picasso.with(activity_share_media_mehome_third.this).load(R.drawable.pengyouquan_shareicon_mehomeandthird).into(icon);
                    break;
                }
                case 2 : {
                    Picasso.with(activity_share_media_mehome_third.this).load(R.drawable.weibo_shareicon_mehomeandthird).into(icon);
                    break;
                }
                case 3 : {
                    Picasso.with(activity_share_media_mehome_third.this).load(R.drawable.qq_shareicon_mehomeandthird).into(icon);
                    break;
                }
                case 4 : {
                    Picasso.with(activity_share_media_mehome_third.this).load(R.drawable.facebook_shareicon_mehomeandthird).into(icon);
                    break;
                }
                case 5: {
                    Picasso.with(activity_share_media_mehome_third.this).load(R.drawable.twitter_shareicon_mehomeandthird).into(icon);
                    break;
                }
            }
            return view;
        }

    }

    /**
     * Stores the tapped position as the chosen platform and passes it to the adapter so the
     * selected cell is redrawn white.
     */
    private class ThirdListviewOnitemClicklistener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.e(TAG,"onItemClick");
            thirdPlatformId = position;
            thirdShareListviewAdapter.setSelectedID(position);
            // Makes the grid call getView again for every cell, which re-reads SelectedID.
            thirdShareListviewAdapter.notifyDataSetChanged();
        }
    }
}
