/*
 * An Android screen that lets the user switch between two swipeable grids: a camera album grid and
 * a phone gallery grid built from MediaStore thumbnails. Two tab labels and a sliding underline
 * follow the ViewPager. A mode flag decides what a tap does: in normal mode it opens a detail or
 * editor activity; in multi mode it toggles the item in a selection set, updates a counter and
 * changes the button labels. Deleting selected phone pictures removes the files, asks the media
 * scanner to update, clears the list and shows a dialog; two seconds later MessageHandler reloads
 * the list, dismisses the dialog and resets the mode. Each onResume asks the network presenter for
 * the camera's image list, which comes back through onSuccess/onFail.
 */
package com.lanbetro.tv.Carcam.viewImpl;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.CallBack.INetCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.annotation.ViewInject;
import com.lanbetro.tv.Carcam.factory.IBaseFactory;
import com.lanbetro.tv.Carcam.factoryImpl.baseFactory;
import com.lanbetro.tv.Carcam.presenter.IBasePresenter;
import com.lanbetro.tv.Carcam.presenter.INetPresenter;
import com.lanbetro.tv.Carcam.presenter.model.system_nails_bean;
import com.lanbetro.tv.Carcam.view.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * 相册管理。
 * <p/>
 * 相册管理需要与行车记录仪交互，能够查看相册，删除所选择的相片
 */
public class CopyOfactivity_notes_album_manager_BACK_UP extends BaseActivity implements View.OnClickListener, INetCallBack {
    /**
     * Created in init from the factory with this activity as its callback; onResume uses it, so
     * init must have run before the first resume.
     */
    private INetPresenter nPresenter;

    /**
     * Log tag shared by every Log call in this class and its inner classes.
     */
    private String TAG = "activity_album_manage";

    private IBaseFactory bFactory;
    private IBasePresenter bPresenter;

    private AlertDialog dialog;

    /**
     * Both item listeners read SELECT_MODE at tap time, so one instance per grid covers both
     * modes.
     */
    private album_imageView_onclick_listener albumOnclickListener;
    private phone_album_imageView_onclick_listener phoneAlbumOnclickListener;

    private album_adapter alAdapter;

    private phone_adapter phAdapter;
    private GridView album_manage;
    private GridView phone_album;
    /**
     * 相册的选中的个数显示控件
     */

    @ViewInject(R.id.btn_already_choose)
    private Button btn_already_choose;

    /**
     * 相册中已经选中的相片个数
     */

    private int phone_album_choosen_count = 0;
    /**
     * Kept equal to the size of the matching selection set: incremented and decremented in the
     * item listeners and set back to 0 wherever the set is cleared.
     */
    private int album_choosen_count = 0;


    /**
     * 相册展示动画指示图片（白色的横线）
     */
    @ViewInject(R.id.cursor)
    private ImageView cursor;

    /**
     * 标记，未进行相册管理的状态为普通模式
     */
    private final int normal_mode = 1;
    /**
     * 标记，进行相册管理的状态为多选模式
     */
    private final int multi_mode = 2;
    /**
     * Holds either normal_mode or multi_mode; toggled by multi_select_mode_change and forced back
     * to normal_mode by MessageHandler after a delete.
     */
    private int SELECT_MODE = normal_mode;

    /**
     * 相册展示use_manual1
     */
    @ViewInject(R.id.text1)
    private TextView text1;
    /**
     * 相册展示use_manual2
     */
    @ViewInject(R.id.text2)
    private TextView text2;
    /**
     * 多选模式下，进行分享/删除的窗口控件
     */
    @ViewInject(R.id.share_delete)
    private LinearLayout share_delete;

    /**
     * 进行编辑或制作在线视频
     */
    @ViewInject(R.id.btn_EditOrMakeVedio)
    private Button btn_EditOrMakeVedio;

    /**
     * 采用viewpager滑动展示相册更检
     */
    @ViewInject(R.id.album_vp)
    private ViewPager vp;


    /**
     * 图片动画点亮时的背景变化
     */
    private TransitionDrawable AlbumTransitionBackground;
    /**
     * Taken from the inflated grids' backgrounds in init; startTransition(1000) runs on entering
     * multi mode and reverseTransition(1000) on leaving it, so the two calls must stay paired.
     */
    private TransitionDrawable PhoneTransitionBackground;


    private HttpUtils http;
    /**
     * 横线动画左边起点
     */
    private double startLeft;
    /**
     * 横线动画右边终点
     */
    private double completeRight;

    /**
     * The starting 100 is replaced in init by dip2px(100), the cursor's width in pixels.
     */
    private int cursor_width = 100;

    /**
     * One shared LayoutParams that setImageViewPositionMargin mutates and reassigns on every
     * scroll callback.
     */
    private LinearLayout.LayoutParams lp;

    /**
     * Page order matters: index 0 is the album grid and index 1 the phone grid, which the onClick,
     * multi_delete and vpChangeListener cases assume.
     */
    private ArrayList<View> mViews = new ArrayList<>();


    /**
     * Holds only images whose micro thumbnail was non-null. Its positions are the keys in
     * phone_selectedItem_set and the positions of phone_adapter.
     */
    private ArrayList<system_nails_bean> nailsList = new ArrayList<>();

    private mXutilsCallback mXutilsCallback;

    /**
     * A single transparent drawable reused as the unselected background for every grid cell.
     */
    private Drawable transBG = new ColorDrawable(Color.TRANSPARENT);

    /**
     * Grid positions, not file paths, so they stay valid only until nailsList is rebuilt.
     */
    private HashSet<Integer> phone_selectedItem_set = new HashSet<>();
    private HashSet<Integer> album_selectedItem_set = new HashSet<>();

    /**
     * 屏幕宽度
     */
    private int windows_width_dp;

    /**
     * 标识，刷新界面中的手机相册数据
     */
    private final int refreshPhoneAlbum = 90;

    /**
     * 用于拓展弱引用的handler
     */
    private MessageHandler handler;


    /**
     * The handler is built in the constructor so multi_delete can post to it; it captures this
     * instance at once.
     */
    public CopyOfactivity_notes_album_manager_BACK_UP() {
        handler = new MessageHandler(this);
    }

    @Override
    protected void doBeforeSetContent() {

    }

    @Override
    protected int setLayout_id() {

        return R.layout.activity_notes_album_manage;
    }

    @Override
    protected void init() {

        // Download client used by downByXutils with mXutilsCallback.
        http = new HttpUtils();
        mXutilsCallback = new mXutilsCallback();
        btn_EditOrMakeVedio.setOnClickListener(this);
        bFactory = new baseFactory();
        bPresenter = bFactory.getBasePresenter();
        nPresenter = bFactory.getNetPresenter(this);

        // Fills nailsList synchronously on this thread before the phone grid is given its adapter.
        initExtractImageFromSystem();

        alAdapter = new album_adapter();
        phAdapter = new phone_adapter();
        phoneAlbumOnclickListener = new phone_album_imageView_onclick_listener();
        albumOnclickListener = new album_imageView_onclick_listener();

        /**
         * 开始初始化相册界面中下划线的动画参数
         */
        windows_width_dp = getWindowWidth();
        // Example: a 1080 px wide screen at density 3 gives cursor_width 300, startLeft
        // 1080*0.25-150 = 120 and completeRight 1080*0.75-150 = 660, the centres of the two tab
        // halves. cursor_width / 2 is integer division.
        cursor_width = dip2px(100);
        Log.d(TAG, "屏幕宽度::" + windows_width_dp);

        startLeft = windows_width_dp * 0.25 - cursor_width / 2;
        Log.d(TAG, "cursor左侧起点::" + startLeft);
        completeRight = windows_width_dp * 0.75 - cursor_width / 2;
        Log.d(TAG, "cursor右侧起点::" + completeRight);


        // The cursor width uses the same dip2px(100) as cursor_width, so the margin math centres
        // it under each tab.
        lp = new LinearLayout.LayoutParams(dip2px(100), LinearLayout.LayoutParams.WRAP_CONTENT);

        lp.setMargins((int) startLeft, 0, 0, 0);
        cursor.setLayoutParams(lp);

        text1.setOnClickListener(this);
        text2.setOnClickListener(this);

        album_manage = (GridView) View.inflate(this, R.layout.item_album_manager, null);
        phone_album = (GridView) View.inflate(this, R.layout.item_phone_album, null);


        // The cast requires that both item layouts declare a TransitionDrawable background.
        AlbumTransitionBackground = (TransitionDrawable) album_manage.getBackground();
        PhoneTransitionBackground = (TransitionDrawable) phone_album.getBackground();
        album_manage.setAdapter(alAdapter);
        // A transparent selector hides the default press highlight, so only nails_selected_bg
        // marks a selection.
        album_manage.setSelector(new ColorDrawable(0));
        album_manage.setOnItemClickListener(albumOnclickListener);
        phone_album.setAdapter(phAdapter);
        phone_album.setSelector(new ColorDrawable(0));
        phone_album.setOnItemClickListener(phoneAlbumOnclickListener);
        mViews.add(album_manage);
        mViews.add(phone_album);

        // The pager's own pages come from mViews, and vpChangeListener drives the cursor and the
        // button labels.
        vp.setAdapter(new viewPagerAdapter());
        vp.setOnPageChangeListener(new vpChangeListener());


    }

    @Override
    protected void onResume() {

        Log.e(TAG, "开始下载列表");
        // Runs on every resume, so the camera list is requested again each time the screen returns
        // to the foreground.
        nPresenter.downloadImageListFromMachine(this);

        super.onResume();
    }

    /**
     * 关闭相册管理界面
     *
     * @param view
     */
    public void closeAlbumManeger(View view) {
        // Selections are dropped before finishing; onBackPressed repeats the same steps instead of
        // calling super.
        if (phone_selectedItem_set != null) {
            phone_selectedItem_set.clear();
        }
        if (album_selectedItem_set != null) {
            album_selectedItem_set.clear();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (phone_selectedItem_set != null) {
            phone_selectedItem_set.clear();
        }
        if (album_selectedItem_set != null) {
            album_selectedItem_set.clear();
        }
        finish();
    }

    /***
     * 获取系统图库中的图片.并获取到相应的缩略图
     */
    private void initExtractImageFromSystem() {
        // Queries every column of external images; each row's _ID gives a micro thumbnail, and
        // _DATA gives the file path.
        Uri originalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver cr = this.getContentResolver();
        Cursor cursor = cr.query(originalUri, null, null, null, null);
        if (cursor != null) {
            Log.e(TAG, "数据库中的数量 : " + cursor.getCount());
            int count = cursor.getCount();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_ID"));
                // Rows without a thumbnail are skipped, so nailsList positions need not match
                // cursor positions.
                Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                String path = cursor.getString(cursor.getColumnIndex("_DATA"));

                system_nails_bean bean = new system_nails_bean();
                bean.setAbsolutePath(path);
                bean.setNail(bitmap);
                if (bitmap != null) {
                    // Appends without clearing, which is why multi_delete empties nailsList before
                    // the delayed reload calls this again.
                    nailsList.add(bean);
                }

            }


        }
    }


    /**
     * 获取屏幕分辨率宽度
     *
     * @return
     */
    private int getWindowWidth() {

        Display display = getWindowManager().getDefaultDisplay();
        // Display.getWidth returns pixels, so windows_width_dp holds a pixel value despite its
        // name.
        int width = display.getWidth();
        int height = display.getHeight();
        return width;
    }

    /**
     * 设置图片margin
     *
     * @param marginLeft
     */
    private void setImageViewPositionMargin(int marginLeft) {
        // Only the left margin moves the cursor; the other margins stay 0.
        lp.setMargins(marginLeft, 0, 0, 0);
        cursor.setLayoutParams(lp);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    private int px2dip(float pxValue) {
        // Rounds to the nearest value: 300 px at density 3 gives 300/3 + 0.5 = 100.5, truncated to
        // 100.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds half up: 100 dp at density 2.75 gives 275.5,
        // truncated to 275.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 进入多选模式，点击删除按钮后删除选择的图片
     *
     * @param view
     */
    public void multi_delete(View view) {
        // Only page 1 (the phone grid) deletes files; the page 0 branch takes no action.
        switch (vp.getCurrentItem()) {
            case 0:
                if (album_selectedItem_set.size() == 0) {

                }
                break;
            case 1:
                if (phone_selectedItem_set.size() != 0) {
                    // Every lookup runs before nailsList.clear() below, because the set holds
                    // indices into that list.
                    for (int i : phone_selectedItem_set) {
                        system_nails_bean bean = nailsList.get(i);
                        Log.e(TAG, "要删除路径是  ：" + bean.getAbsolutePath());
                        removePhotoAbsolute(bean.getAbsolutePath());
                    }
                    // Selection, counter and labels are reset here; the mode and background reset
                    // happens later in MessageHandler.
                    phone_selectedItem_set.clear();
                    phone_album_choosen_count = 0;
                    btn_already_choose.setText("已经选择" + phone_album_choosen_count + "张");
                    btn_EditOrMakeVedio.setText("编辑");
                    // Clearing here stops the delayed initExtractImageFromSystem from appending
                    // duplicates of the surviving images.
                    nailsList.clear();
                    // getView ignores both arguments and always builds the "deleting and
                    // refreshing" progress view.
                    dialog = bPresenter.getDialog(this, getView(refreshPhoneAlbum, null));
                    dialog.show();
                    // After 2000 ms MessageHandler reloads the list, refreshes the grid and
                    // dismisses this same dialog field.
                    handler.sendEmptyMessageDelayed(refreshPhoneAlbum, 2 * 1000);
                    Log.e(TAG, "刷新完毕");
                }
                break;
        }

    }


    /***
     * 根据路径删除图片
     *
     * @param absolutePath
     */
    private void removePhotoAbsolute(String absolutePath) {

        Log.e(TAG, "准备删除文件");
        File fdelete = new File(absolutePath);

        // A missing file is only logged; the media broadcast below is still sent.
        if (fdelete.exists()) {
            if (fdelete.delete()) {
                Log.d(TAG, "file Deleted :" + absolutePath);
            } else {
                Log.d(TAG, "Fail Deleted :" + absolutePath);
            }

        } else {
            Log.e(TAG, "文件不存在");
        }

        // Below API 14 a mount broadcast for the whole external storage prompts a rescan;
        // otherwise a scan request is sent for the single deleted file's URI so MediaStore can
        // drop its row.
        if (Build.VERSION.SDK_INT < 14) {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } else {
            Log.e(TAG, ">14");
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fdelete)));

        }
    }

    @Override
    public void onClick(View v) {
        // The tab labels map to pager pages 0 and 1; the edit button acts only on page 1.
        switch (v.getId()) {
            case R.id.text1:
                vp.setCurrentItem(0);
                break;
            case R.id.text2:
                vp.setCurrentItem(1);
                break;
            case R.id.btn_EditOrMakeVedio:
                switch (vp.getCurrentItem()) {
                    case 1:
                        //手机图片编辑
                        //判断所选中的图片的数量
                        if (phone_selectedItem_set.size() <= 1) {
                            //如果只选中了一张，那么默认进行图片编辑。
                            if (phone_selectedItem_set.size() == 1) {
                                int index = phone_selectedItem_set.iterator().next();
                                String path = nailsList.get(index).getAbsolutePath();
                                Bundle bundle = new Bundle();
                                bundle.putString("path", path);
                                bPresenter.explicitJumpWithBundle(this, activity_filter_lens.class, bundle);

                            }

                        }
                        break;
                }

        }
    }

    /**
     * 进入多选模式
     *
     * @param view
     */
    public void multi_select_mode_change(View view) {
        // Entering multi mode only starts the background transitions; leaving it also clears both
        // selection sets and counters and redraws both grids so no highlight remains.
        switch (SELECT_MODE) {
            case normal_mode:
                SELECT_MODE = multi_mode;
                PhoneTransitionBackground.startTransition(1000);
                AlbumTransitionBackground.startTransition(1000);
                break;
            case multi_mode:
                SELECT_MODE = normal_mode;
                PhoneTransitionBackground.reverseTransition(1000);
                AlbumTransitionBackground.reverseTransition(1000);
                phone_selectedItem_set.clear();
                album_selectedItem_set.clear();
                phAdapter.notifyDataSetChanged();
                alAdapter.notifyDataSetChanged();
                btn_already_choose.setText("已经选择了0张");
                btn_EditOrMakeVedio.setText("编辑");
                phone_album_choosen_count = 0;
                album_choosen_count = 0;
                break;

        }
    }


    private View getView(int mode, String errorMsg) {
        View view;


        // Shows the progress container and hides the other container inside the dialog layout.
        view = View.inflate(this, R.layout.dialog_sendmessage, null);
        TextView tv_logining = (TextView) view.findViewById(R.id.tv_logining);
        LinearLayout ll_login_dialog_all_container = (LinearLayout) view.findViewById(R.id.ll_login_dialog_all_container);
        RelativeLayout rl_logining_container = (RelativeLayout) view.findViewById(R.id.rl_logining_container);

        rl_logining_container.setVisibility(View.VISIBLE);
        ll_login_dialog_all_container.setVisibility(View.INVISIBLE);

        tv_logining.setText("正在删除并刷新相册");

        return view;
    }


    @Override
    public void onSuccess(org.apache.http.HttpResponse response, int mode) {

        // EntityUtils.toString consumes the response body; parse and IO errors are only printed,
        // so nothing is downloaded on failure.
        HttpEntity entity = response.getEntity();
        try {
            String raw = EntityUtils.toString(entity);
            Log.d(TAG, "网络交互成功 ： " + raw);
            /***解析获取到的图片列表，
             * 得到图片的文件夹名字与所有图片的名字集合等数据
             */

            HashMap<String, Object> map = nPresenter.processJsonImageListFromMachine(raw);
            // The parsed map is expected to carry "folder" and "fileNameList" keys, which
            // downloadJpgFromMachine reads.
            downloadJpgFromMachine(map);

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void downloadJpgFromMachine(HashMap<String, Object> map) {
        // ifHasNewJpg always returns false, so the else branch always runs.
        boolean ifHasNewJpg = ifHasNewJpg();//判断本地是否有新的资源未下载。
        if (ifHasNewJpg) {

        } else {
            // The base URL joins the camera host with the folder from the map; only the first file
            // name is taken from the list.
            String motherUrl = "http://192.168.1.1/" + map.get("folder") + "/";
            ArrayList<String> list = (ArrayList<String>) map.get("fileNameList");
            Iterator<String> iterator = list.iterator();
            if (iterator.hasNext()) {
                String url = motherUrl + iterator.next();
            }
        }

    }


    private void downByXutils(String url, String name) {
        // Downloads into a fixed directory, with results reported to mXutilsCallback.
        http.download(url, "/mnt/sdcard/mehome/img/", mXutilsCallback);
    }

    /**
     * 判断本地是否有新的资源未下载
     *
     * @return
     */
    private boolean ifHasNewJpg() {
        // Constant false, which fixes the branch taken in downloadJpgFromMachine.
        return false;
    }

    @Override
    public void onFail(org.apache.http.HttpResponse response, int mode) {
        Log.e(TAG, "网络交互失败");

    }

    /**
     * Adapter for the camera album grid; getCount reports zero cells.
     */
    class album_adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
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

            View view = convertView;
            ViewHolder holder;
            // ViewHolder pattern: inflate and cache the background only for a new view, otherwise
            // reuse the holder stored in the tag.
            if (view == null) {
                holder = new ViewHolder();

                view = View.inflate(CopyOfactivity_notes_album_manager_BACK_UP.this, R.layout.item_gridview_album, null);
                RelativeLayout bgg = (RelativeLayout) view.findViewById(R.id.album_nails_bg);

                holder.bg = bgg;

                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();

            }

            // The highlight is recomputed from the selection set on every bind, so recycled cells
            // do not keep a stale background.
            if (album_selectedItem_set.contains(position)) {

                holder.bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.nails_selected_bg));
            } else {
                holder.bg.setBackgroundDrawable(transBG);
            }

            return view;
        }
    }

    class album_imageView_onclick_listener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In normal mode a tap opens activity_filter_lens without a bundle; in multi mode it
            // toggles the cell.
            switch (SELECT_MODE) {
                case normal_mode:
                    bPresenter.explicitJump(CopyOfactivity_notes_album_manager_BACK_UP.this, activity_filter_lens.class);
                    break;
                case multi_mode:
                    ViewHolder holder = (ViewHolder) view.getTag();
                    // Toggle example: tapping positions 2 then 5 gives the set {2, 5} and a count
                    // of 2, so the button reads "拼图"; tapping 5 again drops the count to 1 and the
                    // label goes back to "编辑".
                    if (album_selectedItem_set.contains(position)) {
                        holder.bg.setBackgroundDrawable(transBG);
                        album_selectedItem_set.remove(position);
                        album_choosen_count--;
                        btn_already_choose.setText("已经选择" + album_choosen_count + "张");
                    } else {
                        holder.bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.nails_selected_bg));
                        album_selectedItem_set.add(position);
                        album_choosen_count++;
                        btn_already_choose.setText("已经选择" + album_choosen_count + "张");
                    }
                    if (album_choosen_count > 1) {
                        btn_EditOrMakeVedio.setText("拼图");
                    } else {
                        btn_EditOrMakeVedio.setText("编辑");
                    }

                    break;
            }
        }
    }


    class phone_adapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Both branches give nailsList.size(), so the cell count always equals the list size.
            return nailsList.size() == 0 ? 0 : nailsList.size();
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

            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();

                // Phone cells cache both the thumbnail view and the background in the holder.
                view = View.inflate(CopyOfactivity_notes_album_manager_BACK_UP.this, R.layout.item_gridview_phone_album, null);
                ImageView iv = (ImageView) view.findViewById(R.id.phone_nails);
                RelativeLayout bg = (RelativeLayout) view.findViewById(R.id.phone_nails_bg);

                holder.iv = iv;
                holder.bg = bg;

                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();

            }
            // Recycled views take their highlight from the selection set, so selected phone
            // items keep their highlight when the grid redraws.
            holder.iv.setImageBitmap(nailsList.get(position).getNail());
            if (phone_selectedItem_set.contains(position)) {
                holder.bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.nails_selected_bg));
            } else {
                holder.bg.setBackgroundDrawable(transBG);
            }

            return view;
        }
    }

    class phone_album_imageView_onclick_listener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onitemClick_catch_phone");

            // Normal mode opens activity_close_up_profile_picture with the file path under "path";
            // multi mode toggles selection as the album listener does, using the phone set and
            // counter.
            switch (SELECT_MODE) {
                case normal_mode:
                    // The position indexes nailsList directly, which holds because getCount equals
                    // its size.
                    String path = nailsList.get(position).getAbsolutePath();

                    Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    bPresenter.explicitJumpWithBundle(CopyOfactivity_notes_album_manager_BACK_UP.this, activity_close_up_profile_picture.class, bundle);
                    break;
                case multi_mode:
                    ViewHolder holder = (ViewHolder) view.getTag();
                    if (phone_selectedItem_set.contains(position)) {
                        holder.bg.setBackgroundDrawable(transBG);
                        phone_selectedItem_set.remove(position);
                        phone_album_choosen_count--;
                        btn_already_choose.setText("已经选择" + phone_album_choosen_count + "张");
                    } else {
                        holder.bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.nails_selected_bg));
                        phone_selectedItem_set.add(position);
                        phone_album_choosen_count++;
                        btn_already_choose.setText("已经选择" + phone_album_choosen_count + "张");
                    }
                    if (phone_album_choosen_count > 1) {
                        btn_EditOrMakeVedio.setText("拼图");
                    } else {
                        btn_EditOrMakeVedio.setText("编辑");
                    }

                    break;
            }
        }
    }

    /**
     * Album cells fill only bg, so iv stays null for them.
     */
    static class ViewHolder {
        public ImageView iv;
        public RelativeLayout bg;

    }

    class viewPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            // Identity works because instantiateItem returns the page view itself as the key.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {

            return mViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Pages are the same two grids held in mViews, removed from and re-added to the
            // container rather than rebuilt.
            container.removeView(mViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(mViews.get(position));
            return mViews.get(position);
        }
    }

    /**
     * Download callback; progress goes to the superclass and the result methods take no action.
     */
    class mXutilsCallback extends RequestCallBack<File> {

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

            super.onLoading(total, current, isUploading);
        }

        @Override
        public void onSuccess(ResponseInfo<File> arg0) {

        }

        @Override
        public void onFailure(HttpException arg0, String arg1) {

        }

    }

    class vpChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * state滑动中的状态 有三种状态（0，1，2）
         ***/
        @Override
        public void onPageScrollStateChanged(int state) {
            // Every scroll state is accepted and ignored.
            switch (state) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
            }

        }

        /**
         * positionOffset滑动页面所占比例 positionOffsetPixels滑动像素点
         **/
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

            // The cursor margin is interpolated between startLeft and completeRight.
            Log.d(TAG, "arg2:" + position);
            int temp;
            switch (position) {
                case 0:
                    // With startLeft 120 and completeRight 660, swiping halfway from page 0
                    // (offset 0.5) gives 120 + 540*0.5 = 390.
                    double roadLength = completeRight - startLeft;
                    temp = (int) (startLeft + roadLength * positionOffset);
                    setImageViewPositionMargin(temp);
                    break;
                case 1:

                    roadLength = completeRight - startLeft;
                    // Mirrors the page 0 case from the right end: offset 0 leaves the cursor at
                    // completeRight (660 in the example).
                    temp = (int) (completeRight - roadLength * positionOffset);
                    setImageViewPositionMargin(temp);
                    break;
            }

        }

        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "onPageSelected : " + position);
            switch (position) {
                case 0:
                    Log.e(TAG, "滑动到相册界面");
                    // Each page keeps its own counter, so switching pages restores that page's
                    // count and its "拼图"/"编辑" label.
                    btn_already_choose.setText("已经选择" + album_choosen_count + "张");
                    if (album_choosen_count > 1) {
                        btn_EditOrMakeVedio.setText("拼图");
                    } else {
                        btn_EditOrMakeVedio.setText("编辑");
                    }
                    break;
                case 1:
                    Log.e(TAG, "滑动到手机图片界面");
                    btn_already_choose.setText("已经选择" + phone_album_choosen_count + "张");
                    if (phone_album_choosen_count > 1) {
                        btn_EditOrMakeVedio.setText("拼图");
                    } else {
                        btn_EditOrMakeVedio.setText("编辑");
                    }
                    break;

            }

        }
    }


    /**
     * 用于拓展弱引用的handler
     */
    private static class MessageHandler extends Handler {
        //为了是访问activity中的变量与方法，使用WeakReference
        private final WeakReference<CopyOfactivity_notes_album_manager_BACK_UP> mActivity;
        /**
         * handleMessage reads the activity through this field, which is set once in the
         * constructor.
         */
        private CopyOfactivity_notes_album_manager_BACK_UP activity;

        public MessageHandler(CopyOfactivity_notes_album_manager_BACK_UP activity) {
            mActivity = new WeakReference<>(activity);
            this.activity = mActivity.get();
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs after the delay posted by multi_delete: nailsList was cleared there, so the
            // reload rebuilds it from MediaStore before the grid is refreshed and the dialog is
            // dismissed. Mode and backgrounds are then reversed, matching the transitions started
            // when multi mode was entered.
            if (msg.what == activity.refreshPhoneAlbum) {
                activity.initExtractImageFromSystem();
                activity.phAdapter.notifyDataSetChanged();
                activity.dialog.dismiss();
                activity.SELECT_MODE = activity.normal_mode;
                activity.PhoneTransitionBackground.reverseTransition(1000);
                activity.AlbumTransitionBackground.reverseTransition(1000);
            }
            super.handleMessage(msg);
        }
    }
}
