/*
 * Runs the personal tab: a list whose header holds the profile picture and whose footer starts
 * hidden. It shows the user name and head picture according to login state, and adds a parallax
 * header and a fading title bar while scrolling. The handler serves as the main-thread entry
 * point: message 100 reloads the head from the "userhead" preference, setProfileImage shows a
 * local picture path, and the loading codes show or hide the footer. init runs from onCreateView
 * and registers with EventBus; onDestroyView unregisters. preferencesUtil is inherited from
 * PhotoFragment.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.callback.IDownload_image_Callback;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.about.activity_about_mehome;
import com.lanbetro.tv.Carcam.ui.about.activity_web;
import com.lanbetro.tv.Carcam.ui.login.activity_rewrite_login;
import com.lanbetro.tv.Carcam.ui.tab.adapter.PersonAdapter;
import com.lanbetro.tv.Carcam.ui.tab.base.PhotoFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.LinkedList;

import org.videolan.libvlc.VLCApplication;

public class TabPersion extends PhotoFragment implements AbsListView.OnScrollListener, View.OnClickListener, IDownload_image_Callback {

    private static final String TAG = "activity_new_person_indes";
    @SuppressWarnings("unused")
    private Animation cursor_to_right, cursor_to_left;//标题滑动的动画
    private FrameLayout mHeaderContainer;
    /**
     * Stays -1 until prepareListData measures the footer. It is used as the negative top padding
     * that hides the footer.
     */
    private int footViewHeight = -1;//footview的高度
    private boolean isLoading = false;//是否正在加载更多
    private boolean isBottom = false;
    /**
     * While true, each LOADING_COMPLETE message appends the placeholder "test" to traceList.
     */
    private boolean isTraceAdpater = true;
    private View footView;
    private ListView lv;
    private RelativeLayout title_when_scroll;
    private TextView user_name;
    /**
     * Root view from onCreateView. init reads every child view through it, so it must be inflated
     * first.
     */
    private View v = null;
    private VLCApplication app;

    /**
     * 开始加载更多事件
     */
    private final int START_LOADING = 430;
    /**
     * 开始加载更多完成事件
     */
    private final int LOADING_COMPLETE = 431;
    /**
     * Load等事件后，设置头像显示
     */
    private final int setProfileImage = 432;
    /**
     * 个人信息
     **/
    private ImageView profile_picture;
    private LinkedList<String> traceList;
    // handler处理事件
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == START_LOADING) {
                Log.d(TAG, "is_loading");
                // Zero padding reveals the footer, and the list scrolls to its last row so the
                // footer comes into view.
                footView.setPadding(0, 0, 0, 0);
                lv.smoothScrollToPosition(lv.getCount());
            } else if (msg.what == LOADING_COMPLETE) {
                Log.d(TAG, "load_complete");
                isLoading = false;
                // Hides the footer again. msg.obj must be an Integer list position because of the
                // cast below.
                footView.setPadding(0, -footViewHeight, 0, 0);
                if (isTraceAdpater)
                    traceList.add("test");
                lv.smoothScrollToPosition((Integer) msg.obj);
            } else if (msg.what == setProfileImage) {
                Log.e(TAG, "设置头像");
                try {
                    // setProfileImage expects a String path, as sent by processBitmap and
                    // complete().
                    String local_image_path = (String) msg.obj;
                    if (local_image_path != null) {
                        if ((new File(local_image_path)).exists()) {
                            //读取本地文件
                            ImageLoader.getInstance().displayImage("file://" + local_image_path, profile_picture, ImageOptionUtils.getHeadImageOption());
                        }
                        Log.d(TAG, "设置头像成功");
                    } else {
                        Log.d(TAG, "设置头像失败");
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            } else if (msg.what == 100) {
                // Both checks are needed: the URL may be absent, and profile_picture is null until
                // init has run.
                String imageUrl = preferencesUtil.getString("userhead", null);
                if (imageUrl != null && profile_picture != null) {
                    ImageLoader.getInstance().displayImage(imageUrl, profile_picture, ImageOptionUtils.getHeadImageOption());
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 用于接收自定义事件，主要用于刷新user_head数据
     */
    public void onEventMainThread(BusEvent event) {
        // Only the event text "upload_head_ok" triggers a refresh. The work is still posted
        // through the handler, like onResume does.
        if (event.getText().equals("upload_head_ok")) {
            Log.d("dbg", "需要刷新头像了");
            handler.sendEmptyMessage(100);//在主线程给控件添值
        }
    }

    protected void init() {
        // Registration here is undone in onDestroyView.
        EventBus.getDefault().register(this);
        lv = (ListView) v.findViewById(R.id.lv);
        title_when_scroll = (RelativeLayout) v.findViewById(R.id.title_when_scrool);
        user_name = (TextView) v.findViewById(R.id.user_name);
        getResources();
        String path_camere_image = Constant.SDPath.PATH_PROFILE_IMAGE;
        app = (VLCApplication) getActivity().getApplicationContext();
        // The footer must be added before setAdapter below, and the header is added before it too.
        // Older ListView versions reject header or footer views added after an adapter is set.
        prepareListData();
        mHeaderContainer = (FrameLayout) View.inflate(getActivity(), R.layout.framelayout_person_index_header, null);
        profile_picture = (ImageView) mHeaderContainer.findViewById(R.id.profile_image);
        profile_picture.setOnClickListener(new ProfileOnclickListener());
        //获取图片的来源
        String headString = preferencesUtil.getString("userhead", "");
        Log.d("dbg", "头像" + headString);
        if (preferencesUtil.ifUserIsLogined()) {
            if (headString != null)
                ImageLoader.getInstance().displayImage(headString, profile_picture, ImageOptionUtils.getHeadImageOption());
            else
                ImageLoader.getInstance().displayImage("drawable://2130837652", profile_picture);
        } else {
            ImageLoader.getInstance().displayImage("drawable://2130837652", profile_picture);
        }
        user_name.getPaint().setFakeBoldText(true);
        lv.addHeaderView(mHeaderContainer);
        // This fragment receives scroll events, which drive the parallax header, the title fade
        // and isBottom.
        lv.setOnScrollListener(TabPersion.this);
        lv.setAdapter(new PersonAdapter(getActivity()));
        lv.setOnItemClickListener(new item_onclick_listener());
        //设置动画
        cursor_to_right = AnimationUtils.loadAnimation(getActivity(), R.anim.cursor_to_right);
        cursor_to_left = AnimationUtils.loadAnimation(getActivity(), R.anim.cursor_to_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching, because the fragment framework attaches it. init
        // must follow this assignment to v.
        v = inflater.inflate(R.layout.tab_persion, container, false);
        init();
        return v;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in init. If the view is recreated, init registers again, so
        // these two calls must stay balanced.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 点击头像：已登录进入个人资料页，未登录进入登录页
     */
    class ProfileOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A logged-in user opens the profile detail page; otherwise the login page opens.
            if (preferencesUtil.ifUserIsLogined())
                showActivity(getActivity(), TabPersionSpecificEx.class);
            else
                showActivity(getActivity(), activity_rewrite_login.class);

        }
    }

    /**
     * 上传头像
     **/
    private void uploadProfile() {
        // The stored phone number is sent as the user name. Both callbacks only log the result.
        String userName = preferencesUtil.getPhone();
        ApiUtils.UploadImage(userName, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "上传头像成功");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "上传头像失败");

            }
        });
    }

    /**
     * 头像处理统一模块
     *
     * @param data
     */
    private void processImageData(Intent data) {
        Bundle extras = data.getExtras();
        // Expects a Bitmap under the "data" extra. It is saved and shown locally before the upload
        // starts.
        Bitmap bitmap = (Bitmap) extras.get("data");
        processBitmap(bitmap);
        uploadProfile();
    }

    private void processBitmap(Bitmap bitmap) {
        Log.e(TAG, "开始写入sd卡图片");
        String local_image_path = Constant.SDPath.PATH_PROFILE_IMAGE;
        BitmapUtil.saveBitmapToSDCard(bitmap, local_image_path);
        Message msg = Message.obtain();
        msg.what = setProfileImage;
        msg.obj = local_image_path;
        handler.sendMessage(msg);
        // Recycling is safe because the handler receives only the file path, not this bitmap.
        bitmap.recycle();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onresume");
        // preferencesUtil is created here if the base class has not set it, before the login check
        // uses it.
        if (preferencesUtil == null)
            preferencesUtil = new PreferencesUtil(getActivity());
        if (preferencesUtil.ifUserIsLogined()) {
            Log.e(TAG, "onresume 用户登录");
            // For a logged-in user, the head is reloaded from the stored URL on the main thread,
            // and useData fills in the name and the local file.
            handler.sendEmptyMessage(100);//在主线程给控件添值
            useData();
        } else {
            Log.e(TAG, "onresume 用户没有登录");
            // For a logged-out user, the name is cleared and the default head drawable is shown.
            user_name.setText("");
            profile_picture.setImageDrawable(getResources().getDrawable(R.drawable.default_profile_image));
        }
    }

    private void useData() {
        if (preferencesUtil != null) {
            //获取用户名
            user_name.setText(preferencesUtil.getUserName());
            //获取图片
            String image_path = Constant.SDPath.PATH_PROFILE_IMAGE;
            // The picture is downloaded only when no local file exists and a URL is stored. The
            // download writes to the same path, so later calls skip it. The callbacks only log.
            if (!FileUtils.isExist(new File(image_path))) {
                if (preferencesUtil.getImage_url() != null) {
                    HttpUtils httpUtils = new HttpUtils();
                    httpUtils.download(preferencesUtil.getImage_url(), image_path, new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            Log.e(TAG, "从服务器下载头像成功: byte");
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Log.e(TAG, "从服务器下载头像失败");
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                            Log.e(TAG, "正在从服务器下载头像");
                        }
                    });
                }
            }
        }
    }

    private void prepareListData() {
        traceList = new LinkedList<String>();
        footView = View.inflate(getActivity(), R.layout.footview_person_setting, null);
        // Measuring with spec 0 (unspecified, size 0) lets the footer report its natural height
        // before any layout.
        footView.measure(0, 0);
        footViewHeight = footView.getMeasuredHeight();
        // A negative top padding equal to the footer's height pushes it out of view until
        // START_LOADING resets the padding.
        footView.setPadding(0, -footViewHeight, 0, 0);
        lv.addFooterView(footView);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int mHeaderBottom = mHeaderContainer.getBottom();// 获取框架底部与屏幕顶部的距离
        int imageViewHeight = mHeaderContainer.getHeight();// 获取框架屏幕的高度
        // This is how far the header has scrolled off the top. For example, with height 600 and
        // bottom 400 the distance is 200.
        int mCloseUpDistance = imageViewHeight - mHeaderBottom;// 上滑距离
        int test = DensityUtil.px2dip(getActivity(), mHeaderBottom);// 底部距离
        if (mCloseUpDistance > 0 && mCloseUpDistance < imageViewHeight) {
            // Continuing that example, scrollY is 130 and the content is shifted down by 130. The
            // picture moves up only 70 while the list moves up 200, which gives the parallax
            // effect.
            int scrollY = (int) (0.65 * mCloseUpDistance);
            mHeaderContainer.scrollTo(0, -scrollY);
        } else if (mHeaderContainer.getScrollY() != 0) {
            // When the header is fully visible or fully gone, the offset is reset, but only if one
            // is set.
            mHeaderContainer.scrollTo(0, 0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setAlpha needs API 11, hence the version check. At 199 dp or more the title is
            // hidden. Below that the alpha is 1 - test/200: test 100 gives 0.5, and test 0 gives
            // 1.0.
            if (test >= 199) {
                title_when_scroll.setVisibility(View.GONE);
            } else {
                title_when_scroll.setVisibility(View.VISIBLE);
                title_when_scroll.setAlpha((float) (1 - (double) test / 100 / 2));
            }
        }

        // True when the last visible position is the list's last row, which is the footer.
        isBottom = lv.getLastVisiblePosition() == (lv.getCount() - 1) ? true : false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Reaching the bottom at idle only logs here; no START_LOADING message is sent.
                if (isBottom && !isLoading) {
                    Log.d(TAG, "onScroll_发出一个Thread");
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            default:
                break;
        }
    }


    /**
     * Required by View.OnClickListener. No view in this class registers the fragment itself as its
     * click listener.
     */
    @Override
    public void onClick(View v) {

    }

    class item_onclick_listener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions include the header at 0, so 1 and 2 are the first two adapter rows. Any
            // other position does nothing.
            switch (position) {
                case 1:
                    Intent intent = new Intent(getActivity(), activity_web.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                    break;
                case 2:
                    showActivity(getActivity(), activity_about_mehome.class);
                    break;
            }

        }
    }

    /**
     * Maps a mode to a file under filesDir/image. For example, 57 gives ".../image/weibo", and an
     * unknown mode uses ".../image" itself. The file is decoded only to check that it holds an
     * image. The handler receives the path if decoding succeeded and null otherwise, and null is
     * logged as a failure.
     */
    @Override
    public void complete(int mode) {
        /**
         * 处理图片本地图像相关
         */
        String path = getActivity().getFilesDir().getAbsolutePath() + "/image";
        // 56: QQ, 57: 微博, 58: mehome
        if (mode == 56) {
            path += "/qq";
        } else if (mode == 57) {
            path += "/weibo";
        } else if (mode == 58) {
            path += "/mehome";
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Message msg = Message.obtain();
        msg.what = setProfileImage;
        msg.obj = bitmap != null ? path : null;
        handler.sendMessage(msg);
    }
}
