/*
 * Shows one shared post that arrives as a serialized SquareEntity under "object" in the launching
 * intent. It fills the header, the media area (a still image or a VideoPlayView), an AMap map with
 * a reverse-geocoded address, the row of liker avatars and a threaded comment list. initData wires
 * the views and starts the detail request. When the post carries coordinates, initData posts
 * MESSAGE_NOTIFITY_ADDRESS through handler, so getAddress later runs the reverse geocode and
 * onRegeocodeSearched fills the address row. Like and comment taps call ApiUtils and then patch
 * the local lists and adapters instead of fetching the detail again. VideoPlayView callbacks drive
 * ChangeOrientation, and the lifecycle overrides forward each call to mapView.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.utils.AMapUtil;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.KeyboardUtil;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.preview.activity_img_preview;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.lanbetro.tv.Carcam.ui.tab.view.ListViewEx;
import com.lanbetro.tv.Carcam.ui.traffic.adapter.IconAdapter;
import com.lanbetro.tv.Carcam.ui.traffic.adapter.TrafficCommentAdapter;
import com.lanbetro.tv.Carcam.ui.traffic.entity.Like;
import com.lanbetro.tv.Carcam.ui.traffic.entity.ResultOk;
import com.lanbetro.tv.Carcam.ui.traffic.entity.TrafficComment;
import com.lanbetro.tv.Carcam.ui.traffic.entity.TrafficDetailResult;
import com.lanbetro.tv.Carcam.ui.view.HorizontalListView;
import com.lanbetro.tv.Carcam.ui.view.VideoPlayView;
import com.lanbetro.tv.Carcam.ui.view.dialog.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

/**
 * Implements the geocoder listener so map search results come back here, and
 * ChangeOrientationListener so the video view can ask for rotation and report taps and exit.
 */
public class activity_vlook_detail extends BaseActivity implements
        GeocodeSearch.OnGeocodeSearchListener, VideoPlayView.ChangeOrientationListener {
    @BindView(id = R.id.content)
    private TextView content;
    @BindView(id = R.id.user_name)
    TextView username;
    @BindView(id = R.id.headimg)
    private ImageView headimg;
    @BindView(id = R.id.img)
    private ImageView img;
    @BindView(id = R.id.play_icon)
    private ImageView play_icon;
    @BindView(id = R.id.time)
    private TextView time;

    @BindView(id=R.id.imagely)
    LinearLayout imageLy;

    @BindView(id = R.id.videoLayout)
    private RelativeLayout videoLayout;
    @BindView(id = R.id.videoPlayView)
    private VideoPlayView videoPlayView;

    @BindView(id=R.id.commentRy)
    private RelativeLayout commentRy;
    private MapView mapView;
    private AMap aMap;
    private GeocodeSearch geocoderSearch;
    private String addressName;

    @BindView(id = R.id.address)
    private TextView address;

    /**
     * Default map point, replaced in initData when the entity's mapimage field holds a
     * "longitude,latitude" pair; getAddress and onRegeocodeSearched both read this field.
     */
    private LatLonPoint latLonPoint = new LatLonPoint(22.613413561901897,
            113.80302509109464);
    /**
     * Marker moved by forward geocode results in onGeocodeSearched; regeoMarker below is moved by
     * reverse geocode results.
     */
    private Marker geoMarker;
    private Marker regeoMarker;
    @BindView(id = R.id.AMapViewLayout)
    private LinearLayout AMapViewLayout;


    @BindView(id=R.id.sendbarLy)
    private LinearLayout sendbarLy;
    @BindView(id=R.id.zanLy2)
    private RelativeLayout zanLy2;
    @BindView(id=R.id.rightBtn)
    RelativeLayout rightBtn;

    @BindView(id=R.id.titleLy)
    LinearLayout titleLy;
    @BindView(id=R.id.titleLyHead)
    private RelativeLayout titleLyHead;

    @BindView(id=R.id.sharebtn)
    Button sharebtn;

    @BindView(id=R.id.gozhuanBtn)
    private ImageView zhuanfaBtn;
    @BindView(id=R.id.zanSizetv)
    TextView zantv;
    @BindView(id=R.id.commentTotaltv)
    TextView commentTotal;
    @BindView(id=R.id.commentList)
    ListViewEx commentList;
    @BindView(id=R.id.commentEdt)
    EditText commentEdt;
    @BindView(id=R.id.commentSendBtn)
    Button commentBtn;
    @BindView(id = R.id.addressLy)
    LinearLayout addressLy;

    @BindView(id=R.id.icon1)
    HorizontalListView iconList;
    IconAdapter iconAdapter;
    
    @BindView(id=R.id.goZanBtn)
    ImageView zanBtn;

    private TextView title;//头title
    
    /**
     * Shared with iconAdapter; the detail response replaces it with the server list, and a
     * successful local like appends one entry.
     */
    List<Like> likes=new ArrayList<>();

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_vlook_detail);
    }

    /**
     * Read from the intent in initData; the like, comment and delete handlers call entity.getId()
     * directly, so they need the intent to have carried an entity.
     */
    public SquareEntity entity;
    public String sid;
    /**
     * Message codes consumed by handler: hide progress has an empty case, delete success closes
     * the screen, and the address code starts the reverse geocode.
     */
    private static final int MESSAGE_HIDE_PROGRESS = 0x01;
    private static final int MESSAGE_DEL_SUCCESS = 0x02;
    private static final int MESSAGE_NOTIFITY_ADDRESS= 0x03;
    private PopupWindow popupWindow;
    /**
     * Value 1 hides the share button and shows rightBtn with the share/delete popup; any other
     * value keeps the plain layout.
     */
    public int type=0;

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch below only adds behaviour for this
        // screen's ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imagely:
                // Image posts open the preview screen with a Data object holding the URL; video
                // posts take no action here.
                if (entity != null && "image".equals(entity.getType())) {//图片
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    Data item = new Data();
                    // A missing URL is passed as an empty string, so the preview always receives a
                    // non-null URL.
                    if (entity != null && entity.getUrl() != null) {
                        item.setUrl(entity.getUrl());
                    } else {
                        item.setUrl("");
                    }
                    bundle.putSerializable("item", item);
                    intent.putExtras(bundle);
                    intent.setClass(this, activity_img_preview.class);
                    startActivity(intent);
                } else if (entity != null && "video".equals(entity.getType())) {

                }
                break;
            case R.id.gozhuanBtn:
                if (entity!=null){
                    ShareDialog shareDialog=new ShareDialog(this,entity.getShareurl(),entity.getDesc(),entity.getImage());
                    shareDialog.show();
                }
                break;
            case R.id.goZanBtn:
                // The stored token is read on every tap; an empty string is sent when none is
                // saved.
                String tk = preferencesUtil.getString("token","");
                final String id = entity.getId();
                ApiUtils.getSharelike(tk, id, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        if (result == null)
                            return;
                        ResultOk resultOk;
                        try {
                            resultOk = JSON.parseObject(result, ResultOk.class);
                        } catch (JSONException e) {
                            return;
                        }

                        if (resultOk == null)
                            return;
                        // A server message containing "已点" means the post was already liked, and
                        // that message is shown as is. Otherwise the counter text is parsed and
                        // incremented, for example "4" becomes "5", and the icon turns filled.
                        if (!resultOk.msg.contains("已点")) {
                            int count=Integer.parseInt(zantv.getText().toString());
                            zanBtn.setImageResource(R.drawable.zan_yel);
                            zantv.setText(""+(count+1));
                            Toast.makeText(activity_vlook_detail.this, "点赞成功", Toast.LENGTH_SHORT).show();
                            // The new avatar entry carries only the current user's stored head
                            // URL. It is appended to the strip, and setHeightIcon widens the strip
                            // to fit the extra item.
                            Like trafficCommentEntity=new Like();
                            trafficCommentEntity.usericon=headUrl;
                            if (likes ==null){
                                likes =new ArrayList<>();
                            }
                            likes.add(trafficCommentEntity);
                            iconAdapter.setSquareEntities(likes);
                            iconAdapter.notifyDataSetChanged();
                            setHeightIcon();

                        } else {
                            Toast.makeText(activity_vlook_detail.this, resultOk.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(activity_vlook_detail.this,"点赞失败",Toast.LENGTH_SHORT).show();
                    }
                });


                break;
            case R.id.commentEdt:
                // Tapping the input box resets the reply target to "0", which the detail parsing
                // treats as a top-level comment, and restores the default hint.
                replayId="0";
                commentEdt.setHint("写点什么...");

                break;
            case R.id.commentSendBtn:
                String token=preferencesUtil.getString("token","");
                // The text is trimmed first, so input made only of whitespace is rejected with a
                // toast and no request is sent.
                final String msg=commentEdt.getText().toString().trim();
                if (StringUtil.isEmpty(msg)){
                    Toast.makeText(this,"请输入评论内容",Toast.LENGTH_SHORT).show();
                    return;
                }
                // replayId is either "0" or the id of the comment last tapped in the list, so the
                // same button sends both new comments and replies.
                ApiUtils.sendTrafficComment(token, entity.getId(), replayId, msg, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The response body is not inspected; any success clears the box and
                        // builds a local comment. addtime is in seconds, so 12345678 ms gives
                        // "12345". The entry goes to index 0, at the top of the list, even when it
                        // was sent as a reply.
                        commentEdt.setText("");
                        TrafficComment.Comment trafficCommentEntity =new TrafficComment.Comment();
                        trafficCommentEntity.addtime=""+System.currentTimeMillis()/1000;
                        trafficCommentEntity.nickname=preferencesUtil.getUserName();
                        trafficCommentEntity.usericon=headUrl;
                        trafficCommentEntity.content=msg;
                        if (trafficCommentList==null){
                            trafficCommentList=new ArrayList<>();
                        }
                        trafficCommentList.add(0,trafficCommentEntity);
                        adapter.setMsgs(trafficCommentList);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(activity_vlook_detail.this,"评论成功",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(activity_vlook_detail.this,"评论失败",Toast.LENGTH_SHORT).show();
                    }
                });

                break;
            default:
                break;
        }
    }
    
    /**
     * Does nothing while the requested orientation is unspecified. Otherwise it flips between
     * landscape (0, SCREEN_ORIENTATION_LANDSCAPE) and portrait (1, SCREEN_ORIENTATION_PORTRAIT),
     * so each call toggles the mode.
     */
    public void ChangeOrientation() {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            // Landscape to portrait: leaves fullscreen, shows every panel again and shrinks the
            // video back to 200dp.
            if (getRequestedOrientation() == 0) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                titleLy.setVisibility(View.VISIBLE);
                // The address row is hidden only when mapimage is non-null and empty; a null
                // mapimage shows it, matching the test in initData.
                if (entity.getMapimage()!=null
                        && StringUtil.isEmpty(entity.getMapimage())){
                    addressLy.setVisibility(View.GONE);
                }else{
                    addressLy.setVisibility(View.VISIBLE);
                }
                sendbarLy.setVisibility(View.VISIBLE);
                commentRy.setVisibility(View.VISIBLE);
                zanLy2.setVisibility(View.GONE);
                titleLyHead.setVisibility(View.VISIBLE);
                content.setVisibility(View.VISIBLE);
                // -1 is MATCH_PARENT, so the video fills the width and gets 200dp converted to
                // pixels as its height.
                videoLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, DensityUtil.dip2px(this, 200)));
                videoPlayView
                        .getVidoeViewRl()
                        .setLayoutParams(
                                new RelativeLayout.LayoutParams(-1, DensityUtil.dip2px(this, 200)));
                videoPlayView.hideBackView();
            } else {
                // Portrait to landscape: goes fullscreen, hides every panel around the video and
                // sets the video height to the WIDTH field of VLCApplication.
                if (getRequestedOrientation() == 1) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    titleLy.setVisibility(View.GONE);
                    addressLy.setVisibility(View.GONE);
                    sendbarLy.setVisibility(View.GONE);
                    commentRy.setVisibility(View.GONE);
                    zanLy2.setVisibility(View.GONE);
                    titleLyHead.setVisibility(View.GONE);
                    content.setVisibility(View.GONE);


                    videoLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, VLCApplication.getInstrance().WIDTH));
                    videoPlayView
                            .getVidoeViewRl()
                            .setLayoutParams(
                                    new RelativeLayout.LayoutParams(-1, VLCApplication
                                            .getInstrance().WIDTH));
                    videoPlayView.showBackView();
                }
            }
        }
    }


    private PreferencesUtil preferencesUtil;
    TrafficCommentAdapter adapter;
    List<TrafficComment.Comment> trafficCommentList;
    private String headUrl;
    /**
     * Kept so that initData can pass it to mapView.onCreate, because the map view is only looked
     * up there.
     */
    private Bundle savedInstanceState;

    @Override
    public void initWithSavedInstanceState(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
    }

    /**
     * The order matters here. The adapters exist before the detail request, whose callback updates
     * them. mapView.onCreate runs before init(), which calls getMap. preferencesUtil is created
     * before it is read for headUrl and the token.
     */
    @Override
    public void initData() {
        super.initData();

        zhuanfaBtn.setOnClickListener(this);

        zanLy2.setVisibility(View.GONE);

        iconAdapter=new IconAdapter(this,likes);
        iconList.setAdapter(iconAdapter);
        zanBtn.setOnClickListener(this);

        trafficCommentList=new ArrayList<>();
        adapter =new TrafficCommentAdapter(this, trafficCommentList);
        commentList.setAdapter(adapter);
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes trafficCommentList, the same list that was handed to the
                // adapter, so the tapped row's id becomes the reply target and its nickname goes
                // into the hint.
                replayId=trafficCommentList.get(position).id;
                commentEdt.setHint("回复 " + trafficCommentList.get(position).nickname + ":");
                KeyboardUtil.openKeyboard(activity_vlook_detail.this, commentEdt);
            }
        });

        commentEdt.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
        mapView = (MapView) findViewById(R.id.AMapView);
        mapView.onCreate(savedInstanceState);
        init();
        preferencesUtil = new PreferencesUtil(this);
        // May be null; it is used as the avatar for locally added likes and comments.
        headUrl = preferencesUtil.getString("userhead", null);
        imageLy.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        // getExtras() is dereferenced directly, so the launching intent must carry a bundle.
        entity = (SquareEntity) bundle.getSerializable("object");
        type=bundle.getInt("type");
        if (type==1){
            sharebtn.setVisibility(View.GONE);
            initPopupWindow();
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.showAsDropDown(titleLy, 0, 0);
                }
            });
        }
        headimg.setVisibility(View.VISIBLE);
        title= (TextView) findViewById(R.id.titleTv);
        title.setText(getResources().getString(R.string.detail));
        if (entity != null) {
            content.setText(entity.getDesc());
            time.setText(DateUtil.getTimeByLong(entity.getTime()));
            username.setText(entity.getUsername());
            Log.d("zwh","用户名和头像"+entity.getUsername()+"---"+entity.getUsericon());
            // An icon value containing "http" is loaded as is; any other value is treated as a
            // relative path and prefixed with a fixed server base.
            if (entity.getUsericon().contains("http")) {
                ImageLoader.getInstance().displayImage(entity.getUsericon(), headimg,
                        ImageOptionUtils.getNoCacheOption(R.drawable.default_profile_image));
            } else {
                ImageLoader.getInstance().displayImage("http://camera.example/" + entity.getUsericon(), headimg,
                        ImageOptionUtils.getNoCacheOption(R.drawable.default_profile_image));
            }
            // Only "video" and "image" change the media views; any other type leaves both views as
            // the layout defines them.
            if ("video".equals(entity.getType())) {
                img.setVisibility(View.GONE);
                videoPlayView.setVisibility(View.VISIBLE);
                videoPlayView.setPath(entity.getUrl());
                videoPlayView.setImgUrl(entity.getImage());
                videoPlayView.setListener(this);
            } else if ("image".equals(entity.getType())) {
                play_icon.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(entity.getUrl(), img,
                        ImageOptionUtils.getNoCacheOption(R.drawable.defalut_square_list));
            }
            // Map and address are hidden only for a non-null empty mapimage; any other value, null
            // included, shows them.
            if (entity.getMapimage()!=null
                    && StringUtil.isEmpty(entity.getMapimage())){
                addressLy.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                AMapViewLayout.setVisibility(View.GONE);
            }else{
                addressLy.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.VISIBLE);
                AMapViewLayout.setVisibility(View.VISIBLE);
                String maplalon=entity.getMapimage();
                // The first field is longitude and the second latitude, while LatLonPoint takes
                // latitude first, so "120.5,30.2" becomes LatLonPoint(30.2, 120.5). Without a
                // comma the default point stays and no geocode is started. Non-numeric parts make
                // parseDouble throw.
                if (maplalon!=null && maplalon.contains(",")){
                    String[] maps=maplalon.split(",");
                    String longitude=maps[0];
                    String latitude=maps[1];
                    latLonPoint = new LatLonPoint(Double.parseDouble(latitude), Double.parseDouble(longitude));
                    // Sending through handler defers getAddress until initData has returned and
                    // the main looper reaches the message.
                    handler.sendEmptyMessage(MESSAGE_NOTIFITY_ADDRESS);
                }

            }

            commentRy.setVisibility(View.VISIBLE);
            String token = preferencesUtil.getString("token", "");
            Log.d("zwh","分享id不为null,请求评论列表");
            ApiUtils.getTrafficDetail(token, entity.getId(), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (responseInfo == null || responseInfo.result == null)
                        return;
                    String result = responseInfo.result;
                    Log.d("zwh","获取成功："+responseInfo.result);
                    TrafficDetailResult trafficDetailResult;
                    try {
                        trafficDetailResult = JSON.parseObject(result, TrafficDetailResult.class);
                    } catch (JSONException e) {
                        return;
                    }
                    if (trafficDetailResult == null || trafficDetailResult.data == null)
                        return;
                    // The server list replaces the local one; when it is null or empty, the
                    // adapter keeps its earlier list and only the counters and likes below are
                    // updated.
                    trafficCommentList = trafficDetailResult.data.comment;
                    if (trafficCommentList!=null && trafficCommentList.size()>0){
                        List<TrafficComment.Comment> replayList=new ArrayList<>();
                        List<Integer> delIndexs=new ArrayList<>();
                        int index=0;
                        // Comments with replyid "0" are top-level; every other comment is a reply,
                        // and its index is recorded so it can be removed from the flat list.
                        for (TrafficComment.Comment comment : trafficDetailResult.data.comment) {
                            if (!"0".equals(comment.replyid)){
                                delIndexs.add(index);
                                replayList.add(comment);
                            }
                            index++;
                        }
                        // remove from the highest index down so earlier removals don't shift later ones
                        Collections.reverse(delIndexs);
                        for (Integer integer : delIndexs) {
                            // Unboxing to int makes remove() take an index; passing the Integer
                            // would call remove(Object) and look for an equal element instead.
                            int i = integer;
                            trafficCommentList.remove(i);
                        }
                        // Each reply whose replyid equals a top-level id is prefixed with "回复
                        // nickname:" and attached to that comment. For example, reply B with
                        // replyid "7" goes under comment "7". A reply whose target is itself a
                        // reply matches no top-level id and is not shown.
                        for (TrafficComment.Comment trafficCommentEntity : trafficCommentList) {
                            List<TrafficComment.Comment> replyList=new ArrayList<TrafficComment.Comment>();
                            for (TrafficComment.Comment comment : replayList) {
                                if (comment.replyid.equals(trafficCommentEntity.id)){
                                    comment.content="回复 "+ trafficCommentEntity.nickname +":"+comment.content;
                                    replyList.add(comment);
                                }
                            }
                            if (replyList.size()>0)
                                trafficCommentEntity.replyList=replyList;
                        }
                        adapter.setMsgs(trafficCommentList);
                        adapter.notifyDataSetChanged();
                    }

                    // The counters and like state are set even when there are no comments;
                    // data.info is dereferenced without a check.
                    commentTotal.setText(""+trafficDetailResult.data.info.getComment());
                    zantv.setText(""+trafficDetailResult.data.info.getLike());
                    // islike 1 shows the filled like icon; other values leave the icon as it is.
                    if (trafficDetailResult.data.islike==1){
                        zanBtn.setImageResource(R.drawable.zan_yel);
                    }
                    likes =trafficDetailResult.data.like;
                    iconAdapter.setSquareEntities(likes);
                    iconAdapter.notifyDataSetChanged();
                    setHeightIcon();
                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
        }

        // Tapping the address toggles the map and its container between shown and gone.
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapView.isShown()) {
                    mapView.setVisibility(View.GONE);
                    AMapViewLayout.setVisibility(View.GONE);
                } else {
                    AMapViewLayout.setVisibility(View.VISIBLE);
                    mapView.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Builds each avatar view through getView with no recycled view and measures it unconstrained
     * with measure(0, 0). The strip width becomes the sum of the widths plus one pixel per gap,
     * for example 3 items of 40px give 120 + 2 = 122. With no items the previous width is kept.
     */
    private void setHeightIcon() {
        int totalHeight = 0;

        for (int i = 0, len = iconAdapter.getCount(); i < len; i++) {
            View listItem = iconAdapter.getView(i, null, iconList);

            listItem.measure(0, 0); // 计算子项View 的宽高

            totalHeight += listItem.getMeasuredWidth();

        }
        Log.d("zwh","size="+iconAdapter.getCount());
        if (iconAdapter.getCount()>0) {
            ViewGroup.LayoutParams params = iconList.getLayoutParams();
            params.width = totalHeight + (iconAdapter.getCount() - 1);
            ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
            iconList.setLayoutParams(params);
        }
    }

    /**
     * Called only when type is 1. It builds the owner popup with a share entry, which opens the
     * same dialog as gozhuanBtn, and a delete entry.
     */
    private void initPopupWindow() {
        View view = View.inflate(this, R.layout.popwindow_share_del, null);
        TextView popShare = (TextView) view
                .findViewById(R.id.pop_local_share);
        popShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if (entity!=null){
                    ShareDialog shareDialog=new ShareDialog(activity_vlook_detail.this,
                            entity.getShareurl(),entity.getDesc(),entity.getImage());
                    shareDialog.show();
                }
            }
        });

        TextView popDel = (TextView) view.findViewById(R.id.pop_local_del);
        popDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Delete sends the stored userid and the entity id. A failure or refusal only
                // posts MESSAGE_HIDE_PROGRESS, whose case does nothing, so the screen stays open.
                ApiUtils.delShareEntity(new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The body is only logged here; the decision below parses it again.
                        if (responseInfo!=null && responseInfo.result!=null){
                            Log.d("zwh","删除成功"+responseInfo.result);
                        }
                        // Only an ok of 1 deletes; a refusal is handled as a failure.
                        ResultOk resultOk = JSON.parseObject(responseInfo.result, ResultOk.class);
                        handler.sendEmptyMessage(resultOk != null && resultOk.ok == 1 ? MESSAGE_DEL_SUCCESS : MESSAGE_HIDE_PROGRESS);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        handler.sendEmptyMessage(MESSAGE_HIDE_PROGRESS);
                    }
                }, preferencesUtil.getString("userid",null),entity.getId());
            }
        });

        // Created focusable, so the popup takes focus while it is open; the ColorDrawable(0)
        // background is fully transparent.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // Returning false lets every touch reach the popup's own handling unchanged.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }
    
    /**
     * Offline, it calls SomeUtils.DisconnectWifi and asks the user to connect. Online with a share
     * URL, it sends the URL as text/plain through a chooser. Online without a URL, it only shows
     * the shareSuccess toast.
     */
    public void updateShare(View v) {
        if (entity != null && entity.getShareurl() != null) {
            Log.d("zwh","分享的Url"+entity.getShareurl());
        }

        if (!NetUtil.hasNetEx(this)) {
            SomeUtils.DisconnectWifi(this);
            Toast.makeText(this, R.string.Please_connec_internet,
                    Toast.LENGTH_SHORT).show();
        } else {
            if (entity != null && entity.getShareurl() != null) {

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra("type", -1);
                shareIntent.putExtra(Intent.EXTRA_TEXT, entity.getShareurl());
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent,
                        getString(R.string.share_to)));
            } else {
                Toast.makeText(this, R.string.shareSuccess, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The map and both markers are created only once, guarded by aMap being null. geocoderSearch
     * is rebuilt on every call and routes its results back to this activity. Hues 240 and 0 give
     * the two markers different colours.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            geoMarker = aMap
                    .addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory
                                    .defaultMarker(240.0f)));
            regeoMarker = aMap
                    .addMarker(new MarkerOptions()
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory
                                    .defaultMarker(0.0f)));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(30));
        }
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each lifecycle call forwarded from the activity; this and the overrides
        // below keep it in step.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Playback is stopped whenever the screen leaves the foreground.
        videoPlayView.Stop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (videoPlayView != null) {
            // The player is released after the map is destroyed; the null check covers a view that
            // was never bound.
            videoPlayView.Release();
        }
    }

    public void getLatlon(final String name) {
        // Forward geocode with a fixed city code; the result arrives in onGeocodeSearched.
        GeocodeQuery query = new GeocodeQuery(name, "010");
        geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
    }

    public void getAddress(final LatLonPoint latLonPoint) {
        // Searches within 200 metres of the point using AMap coordinates; the result arrives in
        // onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Only rCode 1000 goes on to read the result. The first match moves the camera to zoom 15,
        // places geoMarker and shows its coordinates and description in a toast.
        if (rCode == 1000) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                aMap.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(
                                AMapUtil.convertToLatLng(address.getLatLonPoint()), 15));
                geoMarker.setPosition(AMapUtil.convertToLatLng(address
                        .getLatLonPoint()));

                addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
                        + address.getFormatAddress();
                Toast.makeText(activity_vlook_detail.this, addressName, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(activity_vlook_detail.this, "wu", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity_vlook_detail.this, rCode, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // With rCode 1000 and a formatted address, the row shows that address followed by "附近".
        // The camera and regeoMarker use the latLonPoint field rather than a point from the
        // result. Every other outcome hides the address row and the map.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                addressName = result.getRegeocodeAddress().getFormatAddress()
                        + "附近";
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(latLonPoint), 15));
                regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
                if (addressName!=null && StringUtil.isEmpty(addressName)){
                    addressLy.setVisibility(View.GONE);
                    mapView.setVisibility(View.GONE);
                    AMapViewLayout.setVisibility(View.GONE);
                }else{
                    addressLy.setVisibility(View.VISIBLE);
                    mapView.setVisibility(View.VISIBLE);
                    AMapViewLayout.setVisibility(View.VISIBLE);
                    address.setText(addressName);
                }


            } else {
                addressLy.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                AMapViewLayout.setVisibility(View.GONE);
            }
        } else {
            addressLy.setVisibility(View.GONE);
            mapView.setVisibility(View.GONE);
            AMapViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Created with no looper argument, so it is bound to the thread that builds the activity, and
     * the code below runs on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_HIDE_PROGRESS:

                    break;
                case MESSAGE_DEL_SUCCESS:
                    // The deleted entity is posted on the default EventBus before the toast is
                    // shown and the screen is closed.
                    EventBus.getDefault().post(entity);
                    Toast.makeText(activity_vlook_detail.this, R.string.delete_ok, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case MESSAGE_NOTIFITY_ADDRESS:
                    getAddress(latLonPoint);
                    break;
                default:
            }
        };
    };

    /**
     * Exceptions from ChangeOrientation are caught and ignored, so a failed rotation does not
     * crash the player callback.
     */
    @Override
    public void onScreenChange() {
        try {
            ChangeOrientation();
        } catch (Exception e) {
        }
    }

    @Override
    public void oneClick() {
        oneClickEx();
    }

    @Override
    public void onExit() {
        // Exit from the player only acts in landscape, where it returns to portrait; in portrait
        // it does nothing.
        if (getRequestedOrientation() == 0) {
            try {
                ChangeOrientation();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Toggles the player controls on a tap. In landscape the back button is shown and hidden
     * together with the controls; in portrait the back button is always hidden.
     */
    public void oneClickEx() {
        if (getRequestedOrientation() == 0) {
            if (videoPlayView.isShowSeerbar()) {
                videoPlayView.hideView();
                videoPlayView.hideBackView();
            } else {
                videoPlayView.showView();
                videoPlayView.showBackView();
            }
        } else {
            if (videoPlayView.isShowSeerbar()) {
                videoPlayView.hideView();
            } else {
                videoPlayView.showView();
                videoPlayView.hideBackView();
            }
        }
    }

    /**
     * Back in landscape returns to portrait instead of closing the screen. Keys other than back
     * go to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e(TAG, "----KEYCODE_BACK ");
            if (getRequestedOrientation() == 0) {
                try {
                    ChangeOrientation();
                } catch (Exception e) {
                }
            } else {
                finish();
            }
            // Back is always consumed here, so the default back handling never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * "0" means a top-level comment; otherwise it holds the id of the comment being answered, set
     * by a list tap and reset by tapping the input box.
     */
    private String replayId="0";
}
