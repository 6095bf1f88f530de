/*
 * Lets the user view and edit their profile: display name, sex, car model, plate number, insurance
 * date and head image. Stored values are loaded from PreferencesUtil into the views. Sex and car
 * model come back from child activities through onActivityResult, and the insurance date comes
 * from a picker dialog. Saving sends every field through ApiUtils.updateInfo and writes the same
 * preference keys back only on success. A new head image is written to one fixed file on a worker
 * thread, shown through the main-thread handler, then uploaded; the returned icon URL is stored as
 * "userhead".
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lorsavex.sdk.cloud.LYService;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.DateTimePickDialogUtil;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.websocket.AppPrefs;
import com.lanbetro.tv.Carcam.ui.setting.activity_sex_type;
import com.lanbetro.tv.Carcam.ui.setting.entity.UpLoadHeadResult;
import com.lanbetro.tv.Carcam.ui.traffic.Traffic_Type_Activity;
import com.lanbetro.tv.Carcam.ui.view.RoundImageView;
import com.lanbetro.tv.Carcam.ui.view.dialog.SelectImageDialog;
import com.lanbetro.tv.Carcam.ui.zcode.MyCodeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 设置个人信息
 */
public class TabPersionSpecificEx extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag shared by the activity, the handler and the worker threads.
     */
    private final String TAG = "TabPersionSpecificEx";
    //页面控件
    @BindView(id = R.id.phoneLy)
    private RelativeLayout phoneLy;
    @BindView(id = R.id.selRl)
    private RelativeLayout selRl;
    @BindView(id = R.id.logout)
    private Button logout;
    @BindView(id = R.id.savaBtn)
    private Button savaBtn;
    @BindView(id = R.id.chepaiEdt)
    private EditText chepaiEdt;
    /**
     * Rows that open the code screen, the car type picker and the insurance date picker; each is
     * wired to onClick in initViews.
     */
    private RelativeLayout zcodeRl, careTypeRl, baoxianRl;
    private TextView tv_phone, tv_sex, tv_ctype, tv_baoxian, right_text;
    private EditText tv_username;
    /**
     * Name read from preferences in initViews; onClick shadows it with the trimmed text of the
     * name field.
     */
    private String username = null;
    private RelativeLayout rightTvBtn;
    /**
     * Tapping this layout (id l1) opens the camera or album chooser dialog.
     */
    private LinearLayout profileImageLayout;                     //含头像和提示字符串的父布局
    /*
     * 这两个变量代表需传到下一个活动的重要值
     * sexType用于与服务器进行信息交互的值
     * sexTypeString用于显示在TextView上的值
     * */
    private String sexTypeString;
    /**
     * Filled through the handler, either from the local file after a pick or from the stored
     * "userhead" URL.
     */
    private RoundImageView profile_image;                         //头像

    private PreferencesUtil preferencesUtil;

    /**
     * Request code for the album chooser, matched in onActivityResult.
     */
    private final int PICK_IAMGE_GALLERY = 17;

    /**
     * Request code for the camera capture intent, matched in onActivityResult.
     */
    private final int GET_PICTURE_CAMERA = 18;

    /**
     * Request code for the sex screen; onClick passes the literal 3 there, so the two must stay
     * equal.
     */
    private final int GET_SEX = 3;

    /**
     * Handler message code. It shares the value 3 with GET_SEX, but one is a Message.what and the
     * other a request code, so they are never compared with each other.
     */
    private final int setProfileImage = 3;

    /**
     * Handler message code that loads the head image from the stored "userhead" URL.
     */
    private final int SET_HEAD_URL = 4;

    /**
     * Request code for the car type screen; onClick passes the literal 2 there, so they must
     * agree.
     */
    private final int GET_CARTYPE = 2;

    /**
     * Initial value handed to the insurance date picker dialog.
     */
    private String initEndDateTime = "2016-8-29  17:44";

    /**
     * Mode taken from the "type" intent extra; 1 selects the first-time setup layout, any other
     * value the normal profile screen.
     */
    private int type = 0;

    //设置头像
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case setProfileImage:
                    try {
                        ImageLoader.getInstance().displayImage("file://" + Constant.SDPath.PATH_PROFILE_IMAGE, profile_image, ImageOptionUtils.getHeadImageOption());
                        Log.d(TAG, "设置头像成功");
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        Log.d(TAG, "设置头像失败");
                    }
                    break;
                case SET_HEAD_URL:
                    if (profile_image != null) {
                        // The URL shown here is the one uploadProfile stores after a successful
                        // upload.
                        ImageLoader.getInstance().displayImage(preferencesUtil.getString("userhead", ""), profile_image, ImageOptionUtils.getHeadImageOption());
                    }
                    break;
            }
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.tab_persion_specificex);
    }

    @Override
    public void initData() {
        super.initData();
        preferencesUtil = new PreferencesUtil(TabPersionSpecificEx.this);
        // Read before initViews, which depends on it to choose the title and which controls are
        // visible.
        type = this.getIntent().getIntExtra("type", 0);
        initViews();
        initDatas();
    }

    public void initDatas() {
        if (null != preferencesUtil) {
            String sex = preferencesUtil.getString("sex", null);
            // The save path stores "" + sexType, which gives the text "null" when no sex was
            // chosen, so that text is treated the same as no stored value.
            if (null != sex && !sex.equals("null")) {
                sexType = sex;
                // Maps the stored code to a label: "1" gives 男, "2" gives 女, any other number
                // gives an empty label.
                Integer iSex = Integer.parseInt(sex);
                if (iSex == 1) {
                    tv_sex.setText("男");
                } else if (iSex == 2) {
                    tv_sex.setText("女");
                } else {
                    tv_sex.setText("");
                }
            }
            // These keys are the ones the save callback writes, so a successful save shows up here
            // the next time the screen opens.
            carTypeString = preferencesUtil.getString("carmd", "");
            String carNumber = preferencesUtil.getString("carnb", "");
            String insurance = preferencesUtil.getString("carbx", "");
            tv_ctype.setText(carTypeString);
            chepaiEdt.setText(carNumber);
            tv_baoxian.setText(insurance);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending image message so the handler does not touch views after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Both caches are cleared for any successful result, because a new head image is
            // always written to the same path and ImageLoader would otherwise keep showing the
            // cached old picture.
            DiskCacheUtils.removeFromCache("file://" + Constant.SDPath.PATH_PROFILE_IMAGE, ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache("file://" + Constant.SDPath.PATH_PROFILE_IMAGE, ImageLoader.getInstance().getMemoryCache());
            Log.d("zwh", "清除图片缓存");
            switch (requestCode) {
                case GET_CARTYPE: {
                    if (data != null) {
                        // Only the display name goes into the save request; carType is kept so it
                        // can be passed back to the picker as the current selection.
                        carTypeString = data.getStringExtra("carName");
                        carType = data.getStringExtra("carType");
                        tv_ctype.setText(carTypeString);
                    }
                    break;
                }
                case GET_SEX: {
                    if (data != null) {
                        sexType = data.getStringExtra("sexType");
                        sexTypeString = data.getStringExtra("sexTypeString");
                        tv_sex.setText(sexTypeString);
                    }
                    break;
                }
                case GET_PICTURE_CAMERA: {
                    if (data != null) {
                        // Decoding, writing the file and uploading run off the main thread; the
                        // handler message brings the display back to the UI thread.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    processImageData(data);
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString());
                                }
                            }
                        }.start();
                    } else
                        Toast.makeText(TabPersionSpecificEx.this, getString(R.string.profile_image_get_failed), Toast.LENGTH_SHORT).show();
                    break;
                }

                case PICK_IAMGE_GALLERY: {
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        // The URI must be set before start(), because run() reads it straight
                        // away.
                        process_thread thread = new process_thread();
                        thread.setUri(uri);
                        thread.start();
                    } else {
                        Toast.makeText(TabPersionSpecificEx.this, getString(R.string.profile_image_get_failed), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    }

    /**
     * 将从相机拍摄得到的图片数据转换为Bitmap对象
     *
     * @param data 从intent中获得的图片数据
     */
    private void processImageData(Intent data) {
        // Without an output file the camera intent returns a small Bitmap in the "data" extra,
        // which is what is read here.
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        processBitmap(bitmap);
        uploadProfile();
    }

    private void processBitmap(Bitmap bitmap) {
        Log.e(TAG, "开始写入sd卡图片");
        String path = Constant.SDPath.PATH_PROFILE_IMAGE;
        // The image is saved to the fixed profile path first, because both the handler display and
        // the album flow read that file.
        BitmapUtil.saveBitmapToSDCard(bitmap, path);
        Message msg = Message.obtain();
        msg.what = setProfileImage;
        msg.obj = path;
        handler.sendMessage(msg);
        // The handler reloads the picture from the file, so the bitmap itself is no longer needed
        // and is recycled.
        bitmap.recycle();
    }

    /**
     * 上传头像
     */

    private void uploadProfile() {
        // Only the phone number is passed to UploadImage here.
        String telephone = preferencesUtil.getPhone();
        ApiUtils.UploadImage(telephone, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "上传头像成功" + responseInfo.result);
                String img_icon = responseInfo.result;
                UpLoadHeadResult uploadheadRes = null;
                // A malformed response ends the callback without storing anything.
                try {
                    // The response body is parsed as UpLoadHeadResult; its data.icon is the new
                    // image URL.
                    uploadheadRes = JSON.parseObject(img_icon, UpLoadHeadResult.class);
                } catch (JSONException e) {
                    return;
                }
                if (uploadheadRes != null && uploadheadRes.data != null) {
                    Log.e(TAG, "上传头像返回不为null");
                    // Storing the URL lets SET_HEAD_URL and later screens show the uploaded image
                    // instead of the local file.
                    preferencesUtil.setString("userhead", uploadheadRes.data.icon);
                    // Lets other EventBus subscribers know that the head image has changed.
                    EventBus.getDefault().post(new BusEvent("upload_head_ok"));
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, "上传头像失败");
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        if (null == preferencesUtil)
            preferencesUtil = new PreferencesUtil(TabPersionSpecificEx.this);
        username = preferencesUtil.getUserName();
        tv_username = (EditText) findViewById(R.id.tv_username);
        selRl.setOnClickListener(this);
        rightTvBtn = (RelativeLayout) findViewById(R.id.rightTvBtn);
        right_text = (TextView) findViewById(R.id.right_text);
        tv_baoxian = (TextView) findViewById(R.id.tv_baoxian);
        // This is overridden further down for setup mode (type 1), where the save button is used
        // instead.
        rightTvBtn.setVisibility(View.VISIBLE);
        rightTvBtn.setOnClickListener(this);
        right_text.setText(R.string.save);
        right_text.setTextColor(getResources().getColor(R.color.lightOrange));
        tv_ctype = (TextView) findViewById(R.id.tv_ctype);
        zcodeRl = (RelativeLayout) findViewById(R.id.zcodeRl);
        zcodeRl.setOnClickListener(this);
        careTypeRl = (RelativeLayout) findViewById(R.id.careTypeRl);
        careTypeRl.setOnClickListener(this);
        baoxianRl = (RelativeLayout) findViewById(R.id.baoxianRl);
        baoxianRl.setOnClickListener(this);
        profileImageLayout = (LinearLayout) findViewById(R.id.l1);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_sex = (TextView) findViewById(R.id.tv_sex);

        TextView titleTv = (TextView) findViewById(R.id.titleTv);
        // Setup mode (type 1) gets a fixed title and hides the phone row, logout, top save button
        // and code row, and shows the bottom save button.
        if (1 == type) {
            titleTv.setText("设置个人信息");
        } else {
            titleTv.setText(getString(R.string.personSpecic));
        }
        profile_image = (RoundImageView) findViewById(R.id.profile_image);
        profileImageLayout.setOnClickListener(this);
        phoneLy.setVisibility(1 == type ? View.GONE : View.VISIBLE);//设置可见
        logout.setVisibility(1 == type ? View.GONE : View.VISIBLE);//设置可见
        savaBtn.setVisibility(1 == type ? View.VISIBLE : View.GONE);
        rightTvBtn.setVisibility(1 == type ? View.GONE : View.VISIBLE);
        zcodeRl.setVisibility(1 == type ? View.GONE : View.VISIBLE);
        // Only a logged-in user gets the stored head URL, name and phone; otherwise the text
        // fields are cleared.
        if (preferencesUtil.ifUserIsLogined()) {
            handler.sendEmptyMessage(SET_HEAD_URL);
            tv_username.setText(null == username ? "" : username);
            tv_phone.setText(preferencesUtil.getPhone());
        } else {
            tv_phone.setText("");
            tv_username.setText("");
        }
        savaBtn.setOnClickListener(this);
    }

    //退出登陆
    public void logout(View v) {
        // Logging out deletes the local head image, clears the user preferences and AppPrefs,
        // stops LYService, empties both image caches and closes the screen.
        FileUtils.deleteFile(new File(Constant.SDPath.PATH_PROFILE_IMAGE));
        PreferencesUtil preferencesUtil = new PreferencesUtil(this);
        preferencesUtil.logout();
        AppPrefs.clear(this);
        //退出登录以后断开连接
        stopService(new Intent(TabPersionSpecificEx.this, LYService.class));
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        this.finish();
    }

    @Override
    public void back(View v) {
        this.finish();
    }


    // 车的类型
    private String carType = null;
    private String carTypeString;

    // 性别
    private String sexType;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.savaBtn:
            // Both save controls share this branch, so setup mode and normal mode send the same
            // request.
            case R.id.rightTvBtn: {
                String phone = preferencesUtil.getPhone();
                String tk = preferencesUtil.getString("token", "");
                final String chepai = chepaiEdt.getText().toString().trim();
                final String baoxianTime = tv_baoxian.getText().toString().trim();
                final String username = tv_username.getText().toString().trim();
                // sexType can still be null here if the user never had or picked a sex; it is sent
                // as is.
                ApiUtils.updateInfo(tk, phone, username, sexType, carTypeString, chepai, baoxianTime, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("zwh", "修改信息成功" + responseInfo.result);
                        // With sexType null this stores the text "null", which initDatas and later
                        // loads skip.
                        preferencesUtil.setString("sex", "" + sexType);
                        preferencesUtil.setString("carnb", chepai);
                        preferencesUtil.setString("carmd", carTypeString);
                        preferencesUtil.setString("carbx", baoxianTime);
                        preferencesUtil.setString("username", username);
                        Toast.makeText(TabPersionSpecificEx.this, "保存成功", Toast.LENGTH_SHORT).show();
                        // The screen closes only on success; on failure it stays open with the
                        // user's edits still in place.
                        TabPersionSpecificEx.this.finish();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(TabPersionSpecificEx.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            }
            case R.id.l1: {
                final SelectImageDialog dialog = new SelectImageDialog(this);
                dialog.setCameraBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No output file is given, so the result arrives as a thumbnail Bitmap
                        // extra (see processImageData).
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, GET_PICTURE_CAMERA);
                        dialog.dismiss();
                    }
                });
                dialog.setAlbumBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent innerIntent = new Intent();
                        // Below API 19 the plain content chooser is used; from 19 on, the document
                        // picker is used instead.
                        if (android.os.Build.VERSION.SDK_INT < 19) {
                            innerIntent.setAction(Intent.ACTION_GET_CONTENT);
                        } else {
                            innerIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        }
                        innerIntent.setType("image/*");
                        // The chooser wrapper lets the user pick which app supplies the image; the
                        // result comes back under PICK_IAMGE_GALLERY.
                        Intent wrapperIntent = Intent.createChooser(innerIntent, "选择图片");
                        startActivityForResult(wrapperIntent, PICK_IAMGE_GALLERY);
                    }
                });
                dialog.setExitBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            }
            case R.id.zcodeRl: {
                Intent intent = new Intent(this, MyCodeActivity.class);
                // Passes the phone as shown in the view, which is empty when the user is not
                // logged in.
                intent.putExtra("phone", tv_phone.getText());
                startActivity(intent);
                break;
            }
            case R.id.selRl: {
                Intent sexIntent = new Intent(this, activity_sex_type.class);
                String sex_str = preferencesUtil.getString("sex", null);
                // A sex chosen on this screen ("1" or "2") is preselected first; otherwise the
                // stored value is sent. If neither exists, no extra is added.
                if ("1".equals(sexType) || "2".equals(sexType)) {
                    sexIntent.putExtra("sexType", sexType);   //设置默认选中的性别
                } else {
                    if (null != sex_str)
                        sexIntent.putExtra("sexType", sex_str);   //设置默认选中的性别
                }
                // The literal 3 must match GET_SEX for the result to be handled.
                startActivityForResult(sexIntent, 3);
                break;
            }
            case R.id.careTypeRl: {
                Intent typeIntent = new Intent(this, Traffic_Type_Activity.class);
                typeIntent.putExtra("type", 0);
                // carType is null until the picker has returned once, so on the first open the
                // stored display name is sent instead of a type code.
                if (null != carType)
                    typeIntent.putExtra("carType", carType);
                else {
                    typeIntent.putExtra("carTypeString", carTypeString);
                }
                // The literal 2 must match GET_CARTYPE for the result to be handled.
                startActivityForResult(typeIntent, 2);
                break;

            }
            case R.id.baoxianRl: {
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(TabPersionSpecificEx.this, initEndDateTime);
                // The dialog writes the chosen date straight into tv_baoxian, which the save
                // branch then reads.
                dateTimePicKDialog.dateTimePicKDialog(tv_baoxian);
                break;
            }
        }

    }

    /**
     * 获取图片的URl的真是路径
     */
    public String getRealPathFromURI(Uri contentUri) {
        // Asks the media store only for the file path column of the picked image.
        String[] proj = {MediaStore.Images.Media.DATA};
        // 查询多媒体数据库
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // Only the first row is read; with no path column or no rows the URI path is used.
            if (column_index < 0 || !cursor.moveToFirst()) {
                return contentUri.getPath();
            }
            // 最后根据索引值获取图片路径
            return cursor.getString(column_index);
        }
    }

    /**
     * Copies a picked album image to the fixed profile path, then shows and uploads it the same
     * way as the camera flow.
     */
    class process_thread extends Thread {
        private Uri uri;

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        @Override
        public void run() {
            Log.e(TAG, "相册取图开始处理图片");

            super.run();
            // 获取图片路径
            String path = getRealPathFromURI(uri);
            Log.e(TAG, "相册图片的真实地址 : " + path);
            // 将图片复制到mehome文件
            Log.e(TAG, "将图片复制到mehome文件");
            InputStream inStream = null;
            OutputStream outStream = null;
            try {
                inStream = new FileInputStream(path);
                outStream = new FileOutputStream(Constant.SDPath.PATH_PROFILE_IMAGE);
                // Copies in chunks of 2048 bytes, writing only the count that read returned; for
                // example a 5000-byte file goes through as 2048, 2048 and 904 bytes before read
                // returns -1.
                byte[] buffer = new byte[2048];
                int b = 0;
                while ((b = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, b);
                    outStream.flush();
                }

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                // Each stream is closed on its own, so a failure while closing one still lets the
                // other close.
                if (inStream != null)
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (outStream != null)
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            Log.e(TAG, "图片复制完毕 : 设置头像");
            // The copied file is shown through the handler on the UI thread, and the upload call
            // is made from this worker thread.
            handler.sendEmptyMessage(setProfileImage);
            uploadProfile();
        }
    }

}
