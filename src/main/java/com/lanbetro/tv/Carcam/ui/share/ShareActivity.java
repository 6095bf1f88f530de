/*
 * Lets a signed-in user post a photo, a video or a GPS trip with a short description and a
 * category to the app's server, and optionally pass the resulting share link on to one of six
 * social platforms through ShareSDK. initData calls LoadData to read the intent (path, sentType,
 * dataRaw) and wire the clicks, then shows a preview; for photos a background thread reads GPS
 * from the file and hands off to the handler, which reverse-geocodes through AMap to fill address
 * and mapUrl. On the share button, photos and videos get a Qiniu token, upload the file (videos
 * upload their extracted frame first), then call SendShareData. GPS trips go through ShareYouji,
 * the handler's QiNiuUploadSuccess case and UploadToMehome. Every asynchronous callback reaches
 * the UI through the handler's message codes, and all paths share path, postType, typeId,
 * selShareType, address and mapUrl.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.login.activity_rewrite_login;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareType;
import com.lanbetro.tv.Carcam.ui.share.pojo.QiNiuEntity;
import com.lanbetro.tv.Carcam.ui.share.pojo.ShareOkResult;
import com.lanbetro.tv.Carcam.ui.share.pojo.TokenResult;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Implements the AMap geocode listener to receive the reverse-geocoding result, and ShareSDK's
 * PlatformActionListener to learn how a direct platform share ended; onClick is dispatched through
 * BaseActivity.
 */
public class ShareActivity extends BaseActivity implements
        GeocodeSearch.OnGeocodeSearchListener, PlatformActionListener {
    /**
     * Views are bound by id through the BindView annotation. t1–t3 are the category choices,
     * moretv opens the full category list, and t4 is shown only for GPS posts.
     */
    @BindView(id = R.id.titleTv)
    TextView titleTv;
    @BindView(id = R.id.img)
    ImageView img;
    @BindView(id = R.id.playBtn)
    ImageView playBtn;
    @BindView(id = R.id.descEdt)
    EditText descEdt;
    @BindView(id = R.id.t1)
    TextView t1;
    @BindView(id = R.id.t2)
    TextView t2;
    @BindView(id = R.id.t3)
    TextView t3;
    @BindView(id = R.id.moretv)
    TextView moretv;

    /**
     * The six platform rows; clicking one sets selShareType from 1 to 6 and highlights only that
     * row.
     */
    @BindView(id = R.id.weixinLy)
    LinearLayout weixinLy;
    @BindView(id = R.id.weiboLy)
    LinearLayout weiboLy;
    @BindView(id = R.id.qqLy)
    LinearLayout qqLy;
    @BindView(id = R.id.facebookLy)
    LinearLayout facebookLy;
    @BindView(id = R.id.pengyouquanLy)
    LinearLayout pengyouquanLy;
    @BindView(id = R.id.twiLy)
    LinearLayout twiLy;

    @BindView(id = R.id.t4)
    TextView t4;
    /**
     * Although named for WeChat, this label is bound to the generic platform-name id in the
     * layout.
     */
    @BindView(id = R.id.tv_share_platform_name)
    TextView weixinTv;
    @BindView(id = R.id.weiboTv)
    TextView weiboTv;
    @BindView(id = R.id.qqtv)
    TextView qqtv;
    @BindView(id = R.id.FacebookTv)
    TextView FacebookTv;
    @BindView(id = R.id.wxPyqTv)
    TextView wxPyqTv;
    @BindView(id = R.id.TwitterTv)
    TextView TwitterTv;
    @BindView(id = R.id.shareBtn)
    Button shareBtn;
    /**
     * Shown when a photo or video upload starts and hidden by the handler on success, failure or
     * stop messages.
     */
    @BindView(id = R.id.progress)
    ProgressBar progressBar;

    /**
     * Category name received through a SquareType event; handler case 0 displays it in t1 as
     * "#name#".
     */
    private String typeName;
    /**
     * Category id sent to the server as cid. t1, t2 and t3 set 2, 3 and 6, a SquareType event sets
     * its own id, and GPS posts are forced to 7.
     */
    private int typeId = 2;


    /**
     * Handler message codes. Together with 0, 10 and the codes 11–14 declared after the handler,
     * every value must stay distinct, or handleMessage will run the wrong branch.
     */
    private final int MESSAGE_STOP_PROGRESS = 1;
    private final int MESSAGE_SHARE_SUCCESS = 2;
    private final int MESSAGE_SHARE_FAILERE = 3;
    private final int MESSAGE_SHARE_SUCCESSEX = 4;
    private PreferencesUtil preferencesUtil;

    private String maker = null;
    private String model = null;
    /**
     * Starting point only; handler case 10 replaces it with the coordinates read from the photo
     * before the address lookup runs.
     */
    private LatLonPoint latLonPoint = new LatLonPoint(22.613413561901897, 113.80302509109464);
    /**
     * Holds "image", "video" or "gps", and decides which upload chain the share button runs and
     * how uploadImage assigns its URLs.
     */
    private String postType = "image";//分享的类型

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_mehome_share);

    }

    /**
     * Undoes the EventBus registration made in LoadData, so SquareType events stop reaching a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Must run before anything reads path or postType; initData calls it first. It registers for
     * EventBus, routes all clickable views to onClick, and copies the intent data into fields.
     */
    private void LoadData() {
        EventBus.getDefault().register(this);
        weixinLy.setOnClickListener(this);
        weiboLy.setOnClickListener(this);
        qqLy.setOnClickListener(this);
        facebookLy.setOnClickListener(this);
        pengyouquanLy.setOnClickListener(this);
        twiLy.setOnClickListener(this);
        titleTv.setText(R.string.share_title);
        playBtn.setOnClickListener(this);
        t1.setOnClickListener(this);
        t2.setOnClickListener(this);
        t3.setOnClickListener(this);
        moretv.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        //获取传递的参数信息
        Intent intent = getIntent();
        extras = intent.getExtras();
        action = intent.getAction();
        path = intent.getStringExtra("path");
        // A null or empty sentType is treated as a photo, so postType is never null once this
        // method returns.
        postType = intent.getStringExtra("sentType");

        if (StringUtil.isEmpty(postType)) {
            postType = "image";
            playBtn.setVisibility(View.GONE);
        } else {
            if (postType.equals("video")) {
                // The video's frame at time 1000 (getFrameAtTime takes microseconds, so 1 ms) is
                // saved as tmp.jpg in the temp folder. That file serves as both the preview and
                // the uploaded thumbnail.
                getKeyFrame(path, 1000);
                playBtn.setVisibility(View.VISIBLE);
            } else if (postType.equals("gps")) {
                // For trips, dataRaw is the lookup key into the notes database. It is used later
                // by UploadYoujiToQiNiu to load the raw track bytes.
                dataRaw = intent.getStringExtra("dataRaw");
                playBtn.setVisibility(View.GONE);
                t4.setVisibility(View.VISIBLE);
                moretv.setVisibility(View.GONE);
                t1.setVisibility(View.GONE);
                t2.setVisibility(View.GONE);
                t3.setVisibility(View.GONE);
                // Trips get fixed category 7, and the category selectors are hidden so it cannot
                // be changed.
                typeId = 7;
            }

        }

        Log.d("devlog", "分享地址" + path);

        preferencesUtil = new PreferencesUtil(this);
        // Keeps the description on one line and at most 48 characters long.
        descEdt.addTextChangedListener(new TextWatcher() {
            int selectionEnd = 0;
            private int cou = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cou = before + count;
                String editable = descEdt.getText().toString();
                // Calling setText with the filtered text fires this callback again; on that pass
                // the text already equals its filtered form, so the recursion stops after one
                // extra round.
                String str = stringFilter(editable);
                if (!editable.equals(str)) {
                    descEdt.setText(str);
                }
                // The cursor is forced to the end, which afterTextChanged relies on when it trims
                // the overflow.
                descEdt.setSelection(descEdt.length());
                // After this line, cou is the whole text length rather than the size of the edit,
                // so the 48-character check applies to the full description.
                cou = descEdt.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Because the cursor sits at the end, deleting from index 48 up to the selection
                // end removes everything past the limit. For example, a 50-character text triggers
                // delete(48, 50) and keeps 48 characters.
                if (cou > 48) {
                    selectionEnd = descEdt.getSelectionEnd();
                    s.delete(48, selectionEnd);
                }
            }
        });
    }

    /**
     * Removes every newline and tab; for example "a\nb\tc" becomes "abc". The pattern is a
     * constant, so the declared PatternSyntaxException cannot actually arise here.
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // 清除换行符和制表符
        String regEx = "[\n\t]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    /**
     * The order matters: LoadData fills path and postType, and notesDB must exist before a trip
     * upload reads from it. Only photos start the GPS lookup, so videos and trips are posted with
     * a null address and mapUrl.
     */
    @Override
    public void initData() {
        super.initData();
        LoadData();
        notesDB = new NotesDataHelper(this);
        if (path != null && postType.equals("image")) {
            ImageLoader.getInstance().displayImage("file://" + path, img);
            Log.d("devlog", "图片不为null获取图片的gps信息和来自...");
            LoadGPS();
        } else if (path != null && postType.equals("video")) {
            // Shows the frame that getKeyFrame saved during LoadData, not the video file itself.
            ImageLoader.getInstance().displayImage(
                    "file://" + Constant.z_constant.temp_path + "/tmp.jpg", img);
        } else if (path != null && postType.equals("gps")) {
            ImageLoader.getInstance().displayImage("file://" + path, img);
        }
        // Handles images sent from other apps. finish() only schedules the close, so the code
        // below still runs after each finish call.
        if (Intent.ACTION_SEND.equals(action)) {//如果是分享类型
            if (extras.getInt("type") == -1) {
                finish();
            }
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                if (uri == null) {
                    finish();
                } else {
                    String p = uri.toString();
                    ImageLoader.getInstance().displayImage(p, img);
                    if (p.contains("file:///")) {
                        path = p.replace("file:///", "");
                    }
                    if (p.contains("content")) {
                        // A content URI is resolved through the MediaStore DATA column and may
                        // come back null.
                        path = getRealPathFromURI(uri);
                    }
                    // A path that resolves into this app's own data directory is cleared and the
                    // screen closes, so such files are never uploaded.
                    if (path != null && isInsideAppDataDir(path)) {
                        path = null;
                        finish();
                    } else if (path != null) {
                        Log.d("devlog", "分享的是文件" + path);
                    }
                }
            } else if (extras.containsKey(Intent.EXTRA_TEXT)) {
                Log.d("devlog", "分享的是文本");
                finish();
            }
        }
    }

    /**
     * Compares canonical paths, which resolves ".." segments and symbolic links before the check.
     * Appending the separator stops a sibling directory whose name merely starts with the
     * data-directory name from matching. An IOException counts as inside, so any path that cannot
     * be resolved is rejected.
     */
    private boolean isInsideAppDataDir(String filePath) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * 通过uri获取文件的绝对路径
     *
     * @param contentUri
     * @return
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    /**
     * 加载图片的GPS信息
     */
    private void LoadGPS() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    gpsRaw = SomeUtils.extractGpsFromFile(path);
                    latiRaw = GpsUtils.parseLatiGPSFromReadLine(gpsRaw);// GPS纬度
                    lontiRaw = GpsUtils.parseLontiGPSFromReadLine(gpsRaw);// GPS经度
                    BaiduLanti = GpsUtils.turnRawToGaodeLatLngEx(latiRaw,
                            lontiRaw, GpsUtils.getLatiSymbol(gpsRaw),
                            GpsUtils.getLontiSymbol(gpsRaw));
                    Log.d("devlog", "gps数据：" + gpsRaw);
                    Log.d("devlog", "gps数据latiRaw：" + latiRaw + "--lontiRaw" + lontiRaw);
                    Log.d("devlog", "转换成百度gps数据后：" + BaiduLanti.latitude + "," + BaiduLanti.longitude);
                    handler.sendEmptyMessage(10);

                } catch (Exception e) {
                    Log.d("devlog", "The image date does not exit:");
                }
            }
        }).start();
    }

    /**
     * Searches within 200 metres of the point. It requires geocoderSearch and its listener to be
     * set first, which handler case 10 does just before calling it. The result arrives
     * asynchronously in onRegeocodeSearched.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // 第二个参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only result code 1000 with a non-null formatted address fills address; anything else
        // leaves it null, and the post is sent without a location text.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // The address gets a fixed suffix and is sent with photo posts. If the user shares
                // before this callback arrives, address is still null.
                address = result.getRegeocodeAddress().getFormatAddress() + "附近";

            }
        }
    }

    /**
     * gpsRaw, latiRaw, lontiRaw and BaiduLanti are written by the LoadGPS thread and read on the
     * main thread only after message 10 arrives.
     */
    private String dataRaw;
    String gpsRaw;
    String latiRaw;
    String lontiRaw;
    LatLng BaiduLanti;
    private String mapUrl = null;
    private GeocodeSearch geocoderSearch;
    public String path = null;
    private String address = null;
    private String action = null;
    private Bundle extras = null;
    final int noAltitudeIndex = 47;
    final int hasAltitudeIndex = 53;
    int ParseGpsIndex = 47;

    /**
     * Left empty because only reverse geocoding is requested.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * The share button checks login, then a non-blank description, then network, in that order,
     * and stops at the first failure. The other ids record the category or the platform choice for
     * the upload that follows.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.shareBtn://分享按钮
                if (!preferencesUtil.ifUserIsLogined()) {
                    Toast.makeText(this, R.string.login_please, Toast.LENGTH_SHORT).show();
                    // Opens the login screen with type 1 and abandons this attempt; the user must
                    // press share again after signing in.
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    intent.setClass(ShareActivity.this, activity_rewrite_login.class);
                    startActivity(intent);
                    return;
                }
                String content = descEdt.getText().toString().trim();
                if (StringUtil.isEmpty(content)) {
                    Toast.makeText(this, R.string.enter_share_content, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!NetUtil.hasNetEx(this)) {
                    String text = getResources().getString(R.string.you_not_have_internet);
                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Trips go through their own token and upload chain. For photos and videos, a null
                // path or a file that no longer exists means nothing happens and no message is
                // shown.
                if (postType.equals("gps")) {
                    Log.d("devlog", "分享游记");
                    ShareYouji();
                } else {
                    if (path != null) {
                        final File f = new File(path);
                        if (f.exists()) {
                            Log.d("devlog", "开始上传图片到七牛");
                            progressBar.setVisibility(View.VISIBLE);
                            // The token request is tied to the stored phone number; its callback
                            // carries the upload key that is used for every following Qiniu
                            // upload.
                            ApiUtils.getQiNiuToken(new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    if (responseInfo != null && responseInfo.result != null) {
                                        String thumbImage = "";
                                        Log.d("devlog", "获取七牛token成功");
                                        TokenResult result = null;
                                        try {
                                            result = JSON.parseObject(responseInfo.result, TokenResult.class);
                                        } catch (JSONException e) {
                                            // A token response that cannot be parsed shows the
                                            // failure toast and hides the progress bar.
                                            handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                            handler.sendEmptyMessage(MESSAGE_STOP_PROGRESS);
                                            return;
                                        }
                                        // A response without a key only hides the progress bar, so
                                        // the user gets no failure toast in this case.
                                        if (result.data != null && result.data.key != null) {
                                            final String key = result.data.key;
                                            // Videos upload two files. First the saved frame is
                                            // uploaded under a millisecond-timestamp name, and its
                                            // returned key becomes the thumbnail URL; then
                                            // uploadImage uploads the video itself with that
                                            // thumbnail.
                                            if (postType.equals("video")) {
                                                thumbImage = Constant.z_constant.temp_path + "/tmp.jpg";
                                                ApiUtils.uploadToQiNiu(new File(thumbImage),
                                                        System.currentTimeMillis() + "", key,new UpCompletionHandler() {
                                                            @Override
                                                            public void complete(String s, com.qiniu.android.http.ResponseInfo responseInfo, JSONObject jsonObject) {
                                                                if (responseInfo != null) {
                                                                    Log.e(TAG, "七牛上传的结果 ：" + responseInfo);
                                                                }
                                                                if (jsonObject == null) {
                                                                    handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                                                } else {
                                                                    Log.e(TAG, "七牛上传的结果 ：" + jsonObject.toString());
                                                                    QiNiuEntity result = JSON.parseObject(jsonObject.toString(), QiNiuEntity.class);
                                                                    String thumbImage = "http://files.example/" + result.key;
                                                                    Log.d("devlog", "请求成功视频缩略图地址=" + thumbImage);
                                                                    uploadImage(f, key, thumbImage);
                                                                }
                                                            }
                                                        });
                                            } else {
                                                // Photos pass an empty thumbnail, because
                                                // uploadImage replaces it with the photo's own URL.
                                                uploadImage(f, result.data.key, thumbImage);
                                            }

                                        } else {
                                            handler.sendEmptyMessage(MESSAGE_STOP_PROGRESS);
                                        }
                                    } else {
                                        handler.sendEmptyMessage(MESSAGE_STOP_PROGRESS);
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                }
                            }, preferencesUtil.getString("userphone", null));
                        }
                    }
                }
                break;
            // t1, t2 and t3 act as a single-choice group: each sets its typeId and colours only
            // itself orange.
            case R.id.t1:
                typeId = 2;
                t1.setTextColor(getResources().getColor(R.color.lightOrange));
                t2.setTextColor(getResources().getColor(R.color.light_gray));
                t3.setTextColor(getResources().getColor(R.color.light_gray));
                break;

            case R.id.t2:
                typeId = 3;
                t2.setTextColor(getResources().getColor(R.color.lightOrange));
                t1.setTextColor(getResources().getColor(R.color.light_gray));
                t3.setTextColor(getResources().getColor(R.color.light_gray));
                break;
            case R.id.t3:
                typeId = 6;
                t2.setTextColor(getResources().getColor(R.color.light_gray));
                t1.setTextColor(getResources().getColor(R.color.light_gray));
                t3.setTextColor(getResources().getColor(R.color.lightOrange));
                break;
            case R.id.moretv:
                // The chosen category comes back through an EventBus SquareType event handled in
                // onEventMainThread, not through an activity result.
                showActivity(this, activity_vlook_select.class);
                break;
            // Platform ids: 1 WeChat, 2 Weibo, 3 QQ, 4 Facebook, 5 WeChat Moments, 6 Twitter. Each
            // case sets the id, then resets every row and label before highlighting its own.
            case R.id.weixinLy://微信
                selShareType = 1;
                weixinLy.setBackgroundResource(R.drawable.item_border_selected);
                weiboLy.setBackgroundResource(R.drawable.item_border);
                qqLy.setBackgroundResource(R.drawable.item_border);
                facebookLy.setBackgroundResource(R.drawable.item_border);
                pengyouquanLy.setBackgroundResource(R.drawable.item_border);
                twiLy.setBackgroundResource(R.drawable.item_border);
                weixinTv.setTextColor(getResources().getColor(R.color.lightOrange));
                weiboTv.setTextColor(getResources().getColor(R.color.taobao_black));
                qqtv.setTextColor(getResources().getColor(R.color.taobao_black));
                FacebookTv.setTextColor(getResources().getColor(R.color.taobao_black));
                wxPyqTv.setTextColor(getResources().getColor(R.color.taobao_black));
                TwitterTv.setTextColor(getResources().getColor(R.color.taobao_black));
                break;
            case R.id.weiboLy://微博
                selShareType = 2;
                weixinLy.setBackgroundResource(R.drawable.item_border);
                weiboLy.setBackgroundResource(R.drawable.item_border_selected);
                qqLy.setBackgroundResource(R.drawable.item_border);
                facebookLy.setBackgroundResource(R.drawable.item_border);
                pengyouquanLy.setBackgroundResource(R.drawable.item_border);
                twiLy.setBackgroundResource(R.drawable.item_border);
                weixinTv.setTextColor(getResources().getColor(R.color.taobao_black));
                weiboTv.setTextColor(getResources().getColor(R.color.lightOrange));
                qqtv.setTextColor(getResources().getColor(R.color.taobao_black));
                FacebookTv.setTextColor(getResources().getColor(R.color.taobao_black));
                wxPyqTv.setTextColor(getResources().getColor(R.color.taobao_black));
                TwitterTv.setTextColor(getResources().getColor(R.color.taobao_black));
                break;
            case R.id.qqLy://QQ
                selShareType = 3;
                weixinLy.setBackgroundResource(R.drawable.item_border);
                weiboLy.setBackgroundResource(R.drawable.item_border);
                qqLy.setBackgroundResource(R.drawable.item_border_selected);
                facebookLy.setBackgroundResource(R.drawable.item_border);
                pengyouquanLy.setBackgroundResource(R.drawable.item_border);
                twiLy.setBackgroundResource(R.drawable.item_border);
                weixinTv.setTextColor(getResources().getColor(R.color.taobao_black));
                weiboTv.setTextColor(getResources().getColor(R.color.taobao_black));
                qqtv.setTextColor(getResources().getColor(R.color.lightOrange));
                FacebookTv.setTextColor(getResources().getColor(R.color.taobao_black));
                wxPyqTv.setTextColor(getResources().getColor(R.color.taobao_black));
                TwitterTv.setTextColor(getResources().getColor(R.color.taobao_black));
                break;
            case R.id.facebookLy://Facebook
                selShareType = 4;
                weixinLy.setBackgroundResource(R.drawable.item_border);
                weiboLy.setBackgroundResource(R.drawable.item_border);
                qqLy.setBackgroundResource(R.drawable.item_border);
                facebookLy.setBackgroundResource(R.drawable.item_border_selected);
                pengyouquanLy.setBackgroundResource(R.drawable.item_border);
                twiLy.setBackgroundResource(R.drawable.item_border);
                weixinTv.setTextColor(getResources().getColor(R.color.taobao_black));
                weiboTv.setTextColor(getResources().getColor(R.color.taobao_black));
                qqtv.setTextColor(getResources().getColor(R.color.taobao_black));
                FacebookTv.setTextColor(getResources().getColor(R.color.lightOrange));
                wxPyqTv.setTextColor(getResources().getColor(R.color.taobao_black));
                TwitterTv.setTextColor(getResources().getColor(R.color.taobao_black));
                break;
            case R.id.pengyouquanLy://朋友圈
                selShareType = 5;
                weixinLy.setBackgroundResource(R.drawable.item_border);
                weiboLy.setBackgroundResource(R.drawable.item_border);
                qqLy.setBackgroundResource(R.drawable.item_border);
                facebookLy.setBackgroundResource(R.drawable.item_border);
                pengyouquanLy.setBackgroundResource(R.drawable.item_border_selected);
                twiLy.setBackgroundResource(R.drawable.item_border);
                weixinTv.setTextColor(getResources().getColor(R.color.taobao_black));
                weiboTv.setTextColor(getResources().getColor(R.color.taobao_black));
                qqtv.setTextColor(getResources().getColor(R.color.taobao_black));
                FacebookTv.setTextColor(getResources().getColor(R.color.taobao_black));
                wxPyqTv.setTextColor(getResources().getColor(R.color.lightOrange));
                TwitterTv.setTextColor(getResources().getColor(R.color.taobao_black));
                break;
            case R.id.twiLy://Twitter
                selShareType = 6;
                weixinLy.setBackgroundResource(R.drawable.item_border);
                weiboLy.setBackgroundResource(R.drawable.item_border);
                qqLy.setBackgroundResource(R.drawable.item_border);
                facebookLy.setBackgroundResource(R.drawable.item_border);
                pengyouquanLy.setBackgroundResource(R.drawable.item_border);
                twiLy.setBackgroundResource(R.drawable.item_border_selected);
                weixinTv.setTextColor(getResources().getColor(R.color.taobao_black));
                weiboTv.setTextColor(getResources().getColor(R.color.taobao_black));
                qqtv.setTextColor(getResources().getColor(R.color.taobao_black));
                FacebookTv.setTextColor(getResources().getColor(R.color.taobao_black));
                wxPyqTv.setTextColor(getResources().getColor(R.color.taobao_black));
                TwitterTv.setTextColor(getResources().getColor(R.color.lightOrange));
                break;

            default:
                break;
        }
    }


    /**
     * Holds the WeChat platform obtained in case 1 of the third-party share.
     */
    private Platform platform;
    /**
     * -1 means no platform was picked; the post then goes only to the server, and the screen
     * closes once it succeeds.
     */
    private int selShareType = -1;//选择的第三方平台型号ID。有6个平台的分享.


    /**
     * 使用OnekeyShare进行微信,微博等分享操作
     *
     * @param selShareType 选择的第三方平台ID
     * @param shareUrl     分享的链接地址
     * @param content      分享的文字
     * @param imageUrl     分享的图片地址
     */
    private void ShareImageToThirdPlatformByOnkeyShare(int selShareType, String shareUrl, String content, String imageUrl) {
        ShareSDK.initSDK(this);
        switch (selShareType) {
            case 1:
                platform = ShareSDK.getPlatform(this, Wechat.NAME);
                if (platform.isValid()) {
                    Toast.makeText(this, "没有微信客户端", Toast.LENGTH_SHORT).show();
                } else {
                    // WeChat receives a webpage share: the description is the title, and the link
                    // is used as both the text and the URL.
                    Wechat.ShareParams sp = new Wechat.ShareParams();
                    sp.setTitle(content);
                    sp.setText(shareUrl);
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    sp.setUrl(shareUrl);
                    if (!StringUtil.isEmpty(imageUrl)) {
                        sp.setImagePath(imageUrl);
                    }

                    platform.setPlatformActionListener(this);
                    platform.share(sp);

                }
                break;
            case 2://微博分享
                WeiboShare(shareUrl, imageUrl);
                break;
            case 3://qq
                // QQ uses the description as both title and text, and uses the link as the title
                // URL.
                QQ.ShareParams qqsp = new QQ.ShareParams();
                qqsp.titleUrl = shareUrl;//自己的分享网址或者图片的地址
                qqsp.title = content;//自己的分享的标题
                qqsp.text = content;//自己的分享的内容
                if (!StringUtil.isEmpty(imageUrl)) {
                    qqsp.imagePath = imageUrl;//自己分享的图片的地址
                }

                Platform qqs = ShareSDK.getPlatform(this, QQ.NAME);
                qqs.setPlatformActionListener(this);

                qqs.share(qqsp);
                break;
            case 4://facebook
                FaceBookShare(shareUrl, imageUrl);
                break;
            case 5: {
                // Moments is built like the WeChat case, but results come back through the Moments
                // platform, so onError can tell the two apart by name.
                WechatMoments.ShareParams ps = new WechatMoments.ShareParams();
                ps.title = content;
                ps.text = shareUrl;
                ps.shareType = Platform.SHARE_WEBPAGE;
                ps.url = shareUrl;
                if (!StringUtil.isEmpty(imageUrl)) {
                    ps.imagePath = imageUrl;
                }

                Platform wechats = ShareSDK.getPlatform(this, WechatMoments.NAME);
                // 设置分享事件回调
                wechats.setPlatformActionListener(this);
                // 执行图文分享
                wechats.share(ps);
            }

            break;
            case 6://twitter
                TwitterShare(shareUrl, imageUrl);

                break;

            default:
                break;
        }
    }

    /**
     * 微博分享
     *
     * @param content
     * @param imageUrl
     */
    private void WeiboShare(String content, String imageUrl) {
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(false);
        // 设置平台，如果不设置，则弹出九宫格
        oks.setPlatform(SinaWeibo.NAME);
        oks.setUrl(content);
        if (!StringUtil.isEmpty(imageUrl)) {
            oks.setImagePath(imageUrl);
        }

        oks.setText(content);
        // 执行分享
        oks.setCallback(this);
        oks.disableSSOWhenAuthorize();
        oks.show(this);
    }

    /**
     * facebook分享
     *
     * @param content
     * @param imageUrl
     */
    private void FaceBookShare(String content, String imageUrl) {
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(false);
        if (!StringUtil.isEmpty(imageUrl)) {
            oks.setImagePath(imageUrl);
        }
        // 设置平台，如果不设置，则弹出九宫格
        oks.setPlatform(Facebook.NAME);
        oks.setText(content);
        oks.setUrl(content);
        // 执行分享
        oks.setCallback(this);
        oks.disableSSOWhenAuthorize();
        oks.show(this);
    }

    /**
     * Twitter分享
     *
     * @param content
     * @param imageUrl
     */
    private void TwitterShare(String content, String imageUrl) {
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(false);
        if (!StringUtil.isEmpty(imageUrl)) {
            oks.setImagePath(imageUrl);
        }
        // 设置平台，如果不设置，则弹出九宫格
        oks.setPlatform(Twitter.NAME);
        oks.setText(content);
        oks.setUrl(content);
        // 执行分享
        oks.setCallback(this);
        oks.disableSSOWhenAuthorize();
        oks.show(this);
    }

    /**
     * Uploads the photo or video under a millisecond-timestamp name with the token key. From the
     * returned key it builds the public URL, then registers the post through SendShareData. A null
     * upload response or unparsable JSON only shows the failure toast.
     */
    private void uploadImage(final File f, final String key, final String thumbImage) {
        ApiUtils.uploadToQiNiu(f, System.currentTimeMillis() + "", key, new UpCompletionHandler() {
            @Override
            public void complete(String s, com.qiniu.android.http.ResponseInfo responseInfo, JSONObject jsonObject) {
                if (responseInfo != null) {
                    Log.e(TAG, "七牛上传的结果 ：" + responseInfo);
                }
                if (jsonObject == null) {
                    handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                } else {
                    Log.e(TAG, "七牛上传的结果 ：" + jsonObject.toString());
                    QiNiuEntity result;
                    try {
                        result = JSON.parseObject(jsonObject.toString(), QiNiuEntity.class);
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                        return;
                    }
                    String imgUrl = "http://files.example/" + result.key;
                    // For photos, the image and thumbnail are the same URL. For videos the roles
                    // swap: if the frame was stored as key A and the video as key B, then imgUrl
                    // becomes the A URL and thumbImageUrl becomes the B URL.
                    String thumbImageUrl = thumbImage;
                    if (postType.equals("image")) {
                        thumbImageUrl = imgUrl;
                        Log.d("devlog", "请求成功图片地址=" + imgUrl);
                    } else if (postType.equals("video")) {
                        thumbImageUrl = imgUrl;
                        imgUrl = thumbImage;
                        Log.d("devlog", "请求成功视频地址=" + thumbImageUrl);
                        Log.d("devlog", "请求成功视频缩略图地址=" + imgUrl);
                    }
                    String desc = descEdt.getText().toString().trim();
                    // A blank description is sent as null; the share button has already rejected
                    // blank text, so this normally keeps the typed text.
                    if (StringUtil.isEmpty(desc)) {
                        desc = null;
                    }
                    // If both are set, model overrides maker; if neither is set, from is sent as
                    // null.
                    String from = null;
                    if (maker != null) {
                        from = maker;
                    }
                    if (model != null) {
                        from = model;
                    }

                    // Argument order is: user id, description, thumbnail URL, category id,
                    // address, image URL, source, map coordinate string and post type.
                    ApiUtils.SendShareData(new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (responseInfo != null && responseInfo.result != null) {
                                Log.d("devlog", "分享成功" + responseInfo.result);
                                //在这里进行发送到第三方平台的分享操作，并且在最后finish
                                if (selShareType != -1) {
                                    ShareOkResult result = null;
                                    try {
                                        result = JSON.parseObject(responseInfo.result, ShareOkResult.class);
                                    } catch (JSONException e) {
                                        handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                        handler.sendEmptyMessage(MESSAGE_STOP_PROGRESS);
                                    }
                                    if (result != null && result.data != null) {
                                        String shareurl = result.data.shareurl;
                                        String desc = descEdt.getText().toString().trim();
                                        String imagePath;

                                        if (postType.equals("video")) {
                                            imagePath = Constant.z_constant.temp_path + "/tmp.jpg";
                                        } else {
                                            imagePath = path;
                                        }
                                        ShareImageToThirdPlatformByOnkeyShare(selShareType, shareurl, desc, imagePath);
                                    }
                                }
                                // Sent right after the platform share is started. It toasts and
                                // finishes the activity, so the platform's own result arrives
                                // later through onComplete or onError.
                                handler.sendEmptyMessage(MESSAGE_SHARE_SUCCESS);
                            }

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A server failure only hides the progress bar, without a toast.
                            handler.sendEmptyMessage(MESSAGE_STOP_PROGRESS);
                        }
                    }, preferencesUtil.getString("userid", null), desc,
                            thumbImageUrl, typeId + "", address, imgUrl,
                            from, mapUrl, postType);
                }
            }
        });
    }

    /**
     * EventBus delivers methods with this name on the main thread. The event's id replaces typeId,
     * and message 0 refreshes the category labels.
     */
    public void onEventMainThread(SquareType event) {// 定义处理消息的方法
        if (event != null) {
            Log.d("devlog", "传递成功");
            typeName = event.name;
            typeId = event.id;
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * For a null scheme or a file URI it returns the URI path. For a content URI it reads the
     * MediaStore DATA column, and returns null if that column is absent. Any other scheme yields
     * null.
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }


    /**
     * Created with no looper argument during activity construction, so it is bound to the main
     * thread. This lets background and network callbacks update views by posting these codes.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_STOP_PROGRESS:
                    progressBar.setVisibility(View.GONE);
                    break;
                // Ends a completed post: hides progress, shows the review-pending toast and closes
                // the screen.
                case MESSAGE_SHARE_SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    cToast();
                    finish();
                    break;
                case MESSAGE_SHARE_FAILERE:
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(ShareActivity.this, "上传失败,请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_SHARE_SUCCESSEX:
                    Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    break;
                // Ids 3 and 6 highlight the existing t2 and t3 labels. Any other id puts the event
                // name into t1; for example, an event with id 9 and name "x" shows "#x#" in
                // orange.
                case 0:
                    if (typeId == 3) {
                        t2.setTextColor(getResources().getColor(R.color.lightOrange));
                        t1.setTextColor(getResources().getColor(R.color.light_gray));
                        t3.setTextColor(getResources().getColor(R.color.light_gray));
                    } else if (typeId == 6) {
                        t3.setTextColor(getResources().getColor(R.color.lightOrange));
                        t2.setTextColor(getResources().getColor(R.color.light_gray));
                        t1.setTextColor(getResources().getColor(R.color.light_gray));
                    } else {
                        t1.setText("#" + typeName + "#");
                        t1.setTextColor(getResources().getColor(R.color.lightOrange));
                        t2.setTextColor(getResources().getColor(R.color.light_gray));
                        t3.setTextColor(getResources().getColor(R.color.light_gray));
                    }

                    break;
                // Skips the lookup if the screen is closing. isDestroyed only exists from API 17,
                // so on older systems the NoSuchMethodError is caught and the lookup continues.
                case 10:
                    if (this != null && !isFinishing()) {
                        try {
                            if (isDestroyed()) {
                                return;
                            }
                        } catch (NoSuchMethodError e) {

                        }
                        // mapUrl puts longitude first; for example, latitude 22.6 and longitude
                        // 113.8 give "113.8,22.6".
                        mapUrl = BaiduLanti.longitude + "," + BaiduLanti.latitude;
                        geocoderSearch = new GeocodeSearch(ShareActivity.this);
                        geocoderSearch.setOnGeocodeSearchListener(ShareActivity.this);
                        latLonPoint = new LatLonPoint(BaiduLanti.latitude, BaiduLanti.longitude);
                        getAddress(latLonPoint);
                    }

                    break;
                // Used by the trip chain and by non-WeChat platform errors; it shows a toast but
                // does not hide the progress bar or close the screen.
                case QiNiuUploadFail:
                    Log.e(TAG, "handleMessage : QiNiuUploadFail");
                    ToastUtil.getShortToast(ShareActivity.this,R.string.share_failed);
                    break;

                // Second step of the trip chain: msg.obj holds the uploaded track file URL. A
                // fresh token is fetched, the map screenshot is uploaded, and UploadToMehome then
                // receives both URLs.
                case QiNiuUploadSuccess:
                    Log.e(TAG, "handleMessage : QiNiuUploadSuccess");
                    final String gpsUrl = (String) msg.obj;
                    //接下来根据返回的七牛地址获取七牛token并上传
                    ApiUtils.getQiNiuToken(new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.e(TAG, "七牛token 获取成功");
                            TokenResult result ;
                            try {
                                result = JSON.parseObject(responseInfo.result, TokenResult.class);
                            }catch (JSONException ex){
                                ToastUtil.getShortToast(ShareActivity.this,R.string.share_failed);
                                return;
                            }
                            UploadScreenShotToQiNiu(gpsUrl, result);
                        }
                        @Override
                        public void onFailure(HttpException e, String s) {
                            Log.e(TAG, "七牛token 获取失败 : " + s);
                        }
                    },preferencesUtil.getString("userphone",null));
                    break;


                // Used when a platform was picked: the post is confirmed but the screen stays
                // open, so the platform share can run.
                case MESSAGE_SHARE_SUCCESS_NOFINISH:
                    progressBar.setVisibility(View.GONE);
                    cToast();
                    break;
                // Reached from onError for WeChat and Moments; it shows a long toast and closes
                // the screen.
                case NO_CLIENT:
                    //分享到微信时出错，可能没有安装微信客户端
                    Toast.makeText(ShareActivity.this, getString(R.string.share_failed)+",请检测是否安装微信客户端", Toast.LENGTH_LONG).show();
                    ShareActivity.this.finish();
                    break;

            }
        }
    };
    /**
     * Declared after the handler but used inside it; they stay distinct from 0–4 and 10.
     */
    private final int QiNiuUploadFail = 11;
    private final int QiNiuUploadSuccess = 12;
    private final int NO_CLIENT = 13;
    private final int MESSAGE_SHARE_SUCCESS_NOFINISH = 14;

    /**
     * Opens the system chooser with a fixed plain-text message.
     */
    public void shareText(View view) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "This is my Share text.");
        shareIntent.setType("text/plain");

        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * Shares one fixed file from the external storage root through the system chooser.
     */
    public void shareSingleImage(View view) {
        String imagePath = Environment.getExternalStorageDirectory() + File.separator + "test.jpg";
        Uri imageUri = Uri.fromFile(new File(imagePath));
        Log.d("share", "uri:" + imageUri);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * Sends three fixed files from the external storage root together through
     * ACTION_SEND_MULTIPLE.
     */
    public void shareMultipleImage(View view) {
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        String path = Environment.getExternalStorageDirectory() + File.separator;
        uriList.add(Uri.fromFile(new File(path + "australia_1.jpg")));
        uriList.add(Uri.fromFile(new File(path + "australia_2.jpg")));
        uriList.add(Uri.fromFile(new File(path + "australia_3.jpg")));

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * time is in microseconds. Failures in reading or saving are swallowed, so no new frame is
     * written; release runs in finally so the retriever is freed on every path.
     */
    public void getKeyFrame(String filePath, long time) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            Bitmap bitmap = retriever.getFrameAtTime(time);
            BitmapUtil.saveBitmapToSDCard(bitmap, Constant.z_constant.temp_path + "/tmp.jpg");
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // 释放资源时的异常忽略
            }
        }
    }


    //////////跟分享添加的监听平台相关的回调方法
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        handler.sendEmptyMessage(MESSAGE_SHARE_SUCCESSEX);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Log.d("devlog", "分享失败的原因是什么？？？");
        if (platform.getName() == Wechat.NAME || platform.getName() == WechatMoments.NAME) {
            handler.sendEmptyMessage(NO_CLIENT);
        } else {
            handler.sendEmptyMessage(QiNiuUploadFail);
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }


    /**
     * Trip posts do not show the progress bar. A token failure, an unparsable token or a false
     * return from UploadYoujiToQiNiu each produce the QiNiuUploadFail toast.
     */
    private void ShareYouji() {
        ApiUtils.getQiNiuToken(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "七牛token 获取成功");
                TokenResult result ;
                try{
                    result = JSON.parseObject(responseInfo.result, TokenResult.class);
                }catch (JSONException ex){
                    handler.sendEmptyMessage(QiNiuUploadFail);
                    return;
                }
                boolean jieguo = UploadYoujiToQiNiu(result);
                if (!jieguo) {
                    handler.sendEmptyMessage(QiNiuUploadFail);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, "七牛token 获取失败 : " + s);
                handler.sendEmptyMessage(QiNiuUploadFail);
            }
        },preferencesUtil.getString("userphone",null));
    }

    /**
     * Created in initData and read by UploadYoujiToQiNiu to fetch the stored track bytes for
     * dataRaw.
     */
    NotesDataHelper notesDB;

    /**
     * Uploads the map screenshot stored at a fixed temp path, naming it with the current
     * milliseconds followed by the file name. On success it passes the track URL and screenshot
     * URL to UploadToMehome. The return value only tells whether the upload was started, not
     * whether it finished.
     */
    private boolean UploadScreenShotToQiNiu(final String gpsQiNiuUrl, TokenResult tokenResult) {
        boolean uploaded = false;
        if (tokenResult.data != null && tokenResult.data.key != null) {
            File file = new File(Constant.z_constant.TEMP_AMAP_SCREEN_SHORT);
            if (!file.exists()) {
                Log.e(TAG, "地图截屏不存在");
                handler.sendEmptyMessage(QiNiuUploadFail);
            } else {
                ApiUtils.uploadToQiNiu(file, System.currentTimeMillis() + file.getName(), tokenResult.data.key, new UpCompletionHandler() {
                    @Override
                    public void complete(String s, com.qiniu.android.http.ResponseInfo responseInfo, JSONObject jsonObject) {
                        if (responseInfo != null) {
                            Log.e(TAG, "七牛截屏上传的结果 ：" + responseInfo);
                        }
                        if (jsonObject == null) {
                            Log.e(TAG, "七牛截屏上传失败");
                            Message msg = Message.obtain();
                            msg.what = QiNiuUploadFail;
                            handler.sendMessage(msg);
                        } else {
                            Log.e(TAG, "七牛截屏上传的结果 ：" + jsonObject.toString());
                            QiNiuEntity result = JSON.parseObject(jsonObject.toString(), QiNiuEntity.class);
                            if(result == null){
                                Message msg = Message.obtain();
                                msg.what = QiNiuUploadFail;
                                handler.sendMessage(msg);
                            }else{
                                String screenShot = "http://files.example/" + result.key;
                                Log.e(TAG, "截屏文件在七牛上的地址=" + screenShot);
                                UploadToMehome(gpsQiNiuUrl, screenShot);
                            }

                        }
                    }
                });
                uploaded = true;
            }
        } else {
            Log.e(TAG, "TokenResult is null");
            handler.sendEmptyMessage(QiNiuUploadFail);
        }
        return uploaded;
    }

    /**
     * Loads the raw track for dataRaw and writes it to a fresh file in the GPS folder, then
     * uploads that file. Success posts QiNiuUploadSuccess with the file URL. It returns true once
     * the upload has been started; returning false, including when the token has no key, lets
     * ShareYouji report the failure.
     */
    private boolean UploadYoujiToQiNiu(TokenResult tokenResult) {
        Log.e(TAG, "UploadYoujiToQiNiu");
        boolean uploaded = false;
        if (tokenResult.data != null && tokenResult.data.key != null) {//如果获取到KEY值
            byte[] data = notesDB.getBytePathByDateRaw(dataRaw);
            if (data == null) {
                Log.e(TAG, "获取数据库信息失败");
                return false;
            }


            File file;
            File directory = new File(Constant.SDPath.PATH_GPS);
            if (!directory.exists()) {
                boolean result = directory.mkdirs();
                Log.e(TAG, "GPS文件夹创建结果 : " + result);
            }
            // The name is the current milliseconds followed by dataRaw; for example, dataRaw "abc"
            // gives "<millis>abc". The same name is later used as the Qiniu key.
            file = new File(Constant.SDPath.PATH_GPS, System.currentTimeMillis() + dataRaw + "");

            // Any existing file is deleted first, because createNewFile returns false for an
            // existing file, and that would abort the upload below.
            if (file.exists()) {
                boolean deleteResult = file.delete();
                Log.e(TAG, "" + deleteResult);
            }

            boolean mkdirsResult;
            try {
                mkdirsResult = file.createNewFile();
                if (!mkdirsResult) {
                    Log.e(TAG, "文件创建失败");
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
                return false;
            }


            try {
                // Each raw line becomes one JSON string, and the file holds a single assignment;
                // for example, lines a and b are written as APP.GPSDATA=["a","b"].
                List<String> RawLines = GpsUtils.getRawLines(data);
                JSONArray jsonArray = new JSONArray();

                for (String line : RawLines) {
                    jsonArray.put(line);
                }
                try {
                    String JsonArrayLine = jsonArray.toString();
                    FileWriter fileWriter = new FileWriter(file);
                    String result = "APP.GPSDATA=" + JsonArrayLine;
                    fileWriter.write(result);
                    fileWriter.close();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    ToastUtil.getShortToast(this,R.string.youji_too_long);
                    e.printStackTrace();
                    return false;
                }
                Log.e(TAG, "文件生成完毕");
            } catch (Exception e) {
                Log.e(TAG, "生成dat文件出错 : " + e.toString());
                e.printStackTrace();
                return false;
            }
            ApiUtils.uploadToQiNiu(file, file.getName(), tokenResult.data.key, new UpCompletionHandler() {
                @Override
                public void complete(String s, com.qiniu.android.http.ResponseInfo responseInfo, JSONObject jsonObject) {
                    if (responseInfo != null) {
                        Log.e(TAG, "七牛上传的结果 ：" + responseInfo);
                    }

                    if (jsonObject == null) {
                        Log.e(TAG, "七牛上传失败");
                        Message msg = Message.obtain();
                        msg.what = QiNiuUploadFail;
                        handler.sendMessage(msg);
                    } else {
                        Log.e(TAG, "七牛上传的结果 ：" + jsonObject.toString());
                        QiNiuEntity result;
                        try {
                            result = JSON.parseObject(jsonObject.toString(), QiNiuEntity.class);
                        }catch (JSONException ex){
                            Message msg = Message.obtain();
                            msg.what = QiNiuUploadFail;
                            handler.sendMessage(msg);
                            return;
                        }

                        if(result == null){
                            Message msg = Message.obtain();
                            msg.what = QiNiuUploadFail;
                            handler.sendMessage(msg);
                        }else{
                            String gpsFileUrl = "http://files.example/" + result.key;
                            Log.e(TAG, "请求成功文件在七牛上的地址=" + gpsFileUrl);

                            Message msg = Message.obtain();
                            msg.obj = gpsFileUrl;
                            msg.what = QiNiuUploadSuccess;
                            handler.sendMessage(msg);
                        }

                    }
                }
            });
            uploaded = true;
        } else {
            Log.e(TAG, "TokenResult is null");

        }
        return uploaded;
    }

    /**
     * 上报服务器
     *
     * @param QiNiuGpsUrl 游记地图地址.dat 文件
     * @param QiNiuMapUrl 游记地图截屏.jpg 文件
     */
    public void UploadToMehome(final String QiNiuGpsUrl, final String QiNiuMapUrl) {
        KJHttp kjHttp = new KJHttp();
        kjHttp.cleanCache();
        HttpParams httpParams = new HttpParams();
        httpParams.put("uid", preferencesUtil.getString("userid", ""));
        Log.e(TAG, preferencesUtil.getString("userid", ""));
        httpParams.put("desc", descEdt.getText().toString().trim());
        httpParams.put("url", QiNiuGpsUrl);
        httpParams.put("cid", typeId + "");
        httpParams.put("gps", "");
        httpParams.put("image", QiNiuMapUrl);
        kjHttp.post("http://api.example/app/sharesub", httpParams, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.e(TAG, t);
                if (selShareType == -1) {//未选择第三方平台
                    Message msg = Message.obtain();
                    msg.what = MESSAGE_SHARE_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = MESSAGE_SHARE_SUCCESS_NOFINISH;
                    handler.sendMessage(msg);
                    ShareOkResult result;
                    try {
                        result = JSON.parseObject(t, ShareOkResult.class);
                    }catch (JSONException e){
                        // If the reply cannot be parsed, the post stays confirmed and no platform
                        // share is started.
                        return;
                    }

                    if (result != null && result.data != null) {
                        String shareurl = result.data.shareurl;
                        String desc = descEdt.getText().toString().trim();
                        ShareImageToThirdPlatformByOnkeyShare(selShareType, shareurl, desc, QiNiuMapUrl);
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Log.e(TAG, "上报星河服务器失败 : " + strMsg);
                // A server failure shows the upload-failed toast; the screen stays open, so the
                // user can try again.
                handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
            }
        });
    }

    /**
     * Shows a centered custom toast, offset 12 by 40 pixels, with fixed review-pending text; the
     * icon view is looked up but left unchanged.
     */
    public void cToast() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_layout,
                (ViewGroup) findViewById(R.id.toast_ly));
        ImageView t_icon = (ImageView) layout.findViewById(R.id.t_icon);
        TextView t_content = (TextView) layout.findViewById(R.id.t_content);
        t_content.setText("提交成功，请等待审核");


        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 12, 40);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }


}
