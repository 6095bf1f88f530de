/*
 * Lets the user report a traffic violation from a recorded video clip. It pulls four still frames
 * from the clip, then collects the plate number, vehicle type, violation type, place, time and a
 * note, and uploads and submits everything. A background thread writes the frames to files under
 * Mp4_Cut_path and signals the main-thread handler, which shows the preview and three thumbnails;
 * CaptureActivity can replace a thumbnail, and all three are reread on return. Choices made in
 * other screens come back through onActivityResult and the city dialog callback and are kept in
 * fields. Submitting fetches an upload token, then uploads the video and the three images one
 * after another in nested callbacks, and only after the last upload posts the report built from
 * those fields and the resulting URLs.
 */
package com.lanbetro.tv.Carcam.ui.traffic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.DateTimePickDialogUtil;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.share.pojo.QiNiuEntity;
import com.lanbetro.tv.Carcam.ui.share.pojo.TokenResult;
import com.lanbetro.tv.Carcam.ui.view.dialog.ProgressDialg;
import com.lanbetro.tv.Carcam.ui.view.dialog.SelCityDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.storage.UpCompletionHandler;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Acts as the SelCityDialog listener so the chosen city text lands on selBtn, where it is later
 * put in front of the plate number on submit.
 */
public class Traffic_Activity extends BaseActivity implements SelCityDialog.OnResultListener {
    @BindView(id = R.id.right_text)
    TextView rightTv;
    @BindView(id = R.id.titleTv)
    TextView title;
    @BindView(id = R.id.cartype1)
    TextView cartype1;
    @BindView(id = R.id.selTypeTv)
    TextView selTypeTv;
    @BindView(id = R.id.rightTvBtn)
    RelativeLayout rightTvBtn;
    /**
     * Shows the chosen address; its tag holds the gps string returned by AddressMapActivity, which
     * submission reads back with a String cast.
     */
    @BindView(id = R.id.gpstv)
    private TextView gpstv;
    @BindView(id = R.id.timetv)
    TextView timetv;
    @BindView(id = R.id.xinqingEdt)
    EditText xinqingEdt;
    @BindView(id = R.id.numEdt)
    TextView numEdt;
    @BindView(id = R.id.myvideo1)
    ImageView myvideo1;
    @BindView(id = R.id.myvideo2)
    ImageView myvideo2;
    @BindView(id = R.id.myvideo3)
    ImageView myvideo3;
    /**
     * Shows the frame taken at one second once extraction finishes; it is hidden when
     * MESSAGE_STOP_PROGRESS arrives.
     */
    @BindView(id = R.id.preview)
    ImageView preview;
    ProgressDialg progressDialg;
    /**
     * Frames taken at 1, 2, 4 and 8 seconds. The extraction thread writes them, and the main
     * thread reads them only after that thread posts message 0, so each write comes before its
     * read.
     */
    Bitmap keyFrame0;
    Bitmap keyFrame1;
    Bitmap keyFrame2;
    Bitmap keyFrame3;
    /**
     * Path of the local video file from the videourl extra; used for frame extraction, passed to
     * CaptureActivity, and uploaded first on submit.
     */
    String Url;
    @BindView(id = R.id.selBtn)
    private TextView selBtn;
    /**
     * Violation type code and display name from Traffic_Type_Activity (request 1); weizType must
     * be non-null before the report can be submitted.
     */
    public String weizType = null;
    public String weizName;
    /**
     * Vehicle type name shown in cartype1 and the code sent with the report; carType must be
     * non-null before submitting.
     */
    String carTypeString = null;
    String carType = null;
    /**
     * Compared with 2 in the countdown thread: while it equals 2, the countdown neither posts run
     * nor decreases.
     */
    public int playStatus = 0;
    /**
     * Upload URLs of the three images, filled in one by one as each upload completes and joined
     * with commas for the report.
     */
    private String f1image, f2image, f3image;
    /**
     * Initial value handed to the date-time picker opened from timetv.
     */
    private String initEndDateTime = "2016-8-29  17:44"; // 初始化结束时间
    /**
     * URL of the uploaded video, set in the first upload callback and sent with the report.
     */
    private String videoUrl;
    /**
     * Address text from the map screen, sent with the report alongside the gps tag.
     */
    private String address;
    private PreferencesUtil preferencesUtil;
    /**
     * Main-thread handler through which background threads and network callbacks change the UI.
     * Message 0 marks the end of frame extraction, 1 starts the countdown and 3 reports a failed
     * submission; any other code, including the 4 and 6 sent by the countdown, falls into the
     * default branch.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The extraction thread can finish after the user has left; UI work is skipped
                    // for a finishing activity.
                    if (!isFinishing()) {
                        if (progressDialg != null && progressDialg.isShowing()) {
                            progressDialg.dismiss();
                        }
                        // The preview uses the bitmap held in memory, while the thumbnails reload
                        // 1.jpg to 3.jpg from disk, the files CaptureActivity may rewrite; Picasso
                        // scales each to 400 by 200.
                        preview.setImageBitmap(keyFrame0);
                        Picasso.with(Traffic_Activity.this).load(new File(Constant.z_constant.Mp4_Cut_path + "/1.jpg")).resize(400, 200).into(myvideo1);
                        Picasso.with(Traffic_Activity.this).load(new File(Constant.z_constant.Mp4_Cut_path + "/2.jpg")).resize(400, 200).into(myvideo2);
                        Picasso.with(Traffic_Activity.this).load(new File(Constant.z_constant.Mp4_Cut_path + "/3.jpg")).resize(400, 200).into(myvideo3);
                    }
                    break;
                // Hides the preview and counts down on a new thread, starting from Totaltime in
                // milliseconds. Totaltime holds whatever was stored last: either the file's
                // modification time from initData or the clip duration once getKeyFrame has read
                // it.
                case MESSAGE_STOP_PROGRESS:
                    preview.setVisibility(View.GONE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int size;
                            try {
                                // Text that is not an int falls back to 0, and so does a null
                                // Totaltime or a modification time in milliseconds, which is far
                                // beyond int range; a start of 0 ends the loop after its first
                                // pass.
                                size = Integer.parseInt(Totaltime);
                            } catch (NumberFormatException e) {
                                size = 0;
                            }
                            //计时器开始
                            while (true) {

                                // pp is the remaining share, in percent, of a 10,000 ms span: with
                                // size 3000 it is (1 - 0.3) * 100 = 70.
                                int pp = (int) ((1 - (double) size / 10000d) * 100);
                                Message msg = new Message();
                                msg.arg1 = pp;
                                msg.arg2 = mainProgress;
                                msg.what = 4;
                                try {
                                    // Each pass waits 100 ms and removes 100 ms, so a start of
                                    // 3000 ms ends after about 30 passes, roughly 3 seconds.
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (playStatus != 2) {
                                    handler.postDelayed(run, 0);
                                    size -= 100;
                                    // When the count reaches zero, message 6 is sent; both it and
                                    // the what=4 messages sent through run land in the handler's
                                    // default branch.
                                    if (size <= 0) {
                                        msg.arg1 = 0;
                                        handler.sendEmptyMessage(6);
                                    }
                                }
                                // This check sits outside the playStatus check, so the loop also
                                // ends whenever size is already 0 or less.
                                if (size <= 0)
                                    break;

                            }

                        }
                    }).start();


                    break;
                // Closes the progress dialog and shows a short failure toast; every failing step
                // of the token, upload and report chain sends this message.
                case MESSAGE_SHARE_FAILERE:
                    if (progressDialg != null && progressDialg.isShowing()) {
                        progressDialg.dismiss();
                    }
                    Toast.makeText(Traffic_Activity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Posted to the handler on each countdown pass; sends a what=4 message carrying mainProgress
     * in arg2.
     */
    private Runnable run = new Runnable() {

        @Override
        public void run() {
            android.os.Message msg = new android.os.Message();

            msg.arg2 = mainProgress;
            msg.what = 4;
            handler.sendMessage(msg);


        }

    };
    /**
     * Copied into arg2 of the countdown messages; nothing in this class assigns it, so it stays 0.
     */
    int mainProgress;
    /**
     * Text in milliseconds, written by initData and again by each getKeyFrame call that gets as
     * far as reading metadata; the countdown reads it.
     */
    String Totaltime = null;
    /**
     * Values for msg.what; they must stay distinct from 0, which marks the end of frame
     * extraction, and from the 4 and 6 the countdown sends.
     */
    private final int MESSAGE_SHARE_SUCCESS = 2;
    private final int MESSAGE_SHARE_FAILERE = 3;
    private final int MESSAGE_STOP_PROGRESS = 1;

    @Override
    public void setRootView() {
        setContentView(R.layout.traffic_activity);
    }

    @Override
    public void initData() {
        super.initData();
        selBtn.setOnClickListener(this);
        // Loading dialog shown until frame extraction posts message 0; getQiNiuToken reuses the
        // same object during submission.
        progressDialg = new ProgressDialg(Traffic_Activity.this, "加载中...");
        progressDialg.show();
        preferencesUtil = new PreferencesUtil(Traffic_Activity.this);
        cartype1.setOnClickListener(this);
        gpstv.setOnClickListener(this);
        selTypeTv.setOnClickListener(this);
        myvideo1.setOnClickListener(this);
        myvideo2.setOnClickListener(this);
        myvideo3.setOnClickListener(this);
        rightTvBtn.setVisibility(View.VISIBLE);
        // The caller must supply the videourl extra, because new File throws NullPointerException
        // for a null path.
        Url = getIntent().getStringExtra("videourl");//文件地址
        Log.d("Traffic", "地址" + Url);
        File f = new File(Url);
        // The default time is the file's last-modified time in milliseconds, formatted from year
        // to seconds; File reports 0 for a missing file.
        if (f != null) {
            Totaltime = f.lastModified() + "";
             Log.d("Traffic", "修改时间" + Totaltime);
            timetv.setText(DateUtil.getTimeByLong(Totaltime, "yyyy-MM-dd HH:mm:ss"));

        }
        timetv.setOnClickListener(this);
        rightTv.setTextColor(getResources().getColor(R.color.taobao_black));
        rightTv.setText("提交");
        title.setText("违章举报");
        // Checks the plate number, vehicle type and violation type in that order and stops at the
        // first missing one with a toast; only then does it start the upload chain. The city
        // prefix, place, time and note are not checked here.
        rightTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = numEdt.getText().toString();
                if (StringUtil.isEmpty(num)) {
                    Toast.makeText(Traffic_Activity.this, "请输入车牌号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (carType == null) {
                    Toast.makeText(Traffic_Activity.this, "请选择汽车类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (weizType == null) {
                    Toast.makeText(Traffic_Activity.this, "请选择违章类型", Toast.LENGTH_SHORT).show();
                    return;
                }

                getQiNiuToken();
            }
        });
        // Extraction runs on a new thread, off the main thread. Message 0 is sent even when some
        // frames failed, so the handler may receive a null bitmap or find an image file missing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 截取视频的关键帧并保存为图片
                keyFrame0 = getKeyFrame(Url, Constant.z_constant.Mp4_Cut_path + "/0.jpg", 1000 * 1000L);
                // 1.jpg to 3.jpg are the three images uploaded on submit; 0.jpg only feeds the
                // preview.
                keyFrame1 = getKeyFrame(Url, Constant.z_constant.Mp4_Cut_path + "/1.jpg", 2000 * 1000L);
                keyFrame2 = getKeyFrame(Url, Constant.z_constant.Mp4_Cut_path + "/2.jpg", 4000 * 1000L);
                keyFrame3 = getKeyFrame(Url, Constant.z_constant.Mp4_Cut_path + "/3.jpg", 8000 * 1000L);
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.myvideo1:
                Intent intentA = new Intent(Traffic_Activity.this, CaptureActivity.class);
                intentA.putExtra("videourl", Url);
                intentA.putExtra("num", 1);
                startActivityForResult(intentA, 3);
                break;
            case R.id.myvideo2:
                Intent intentb = new Intent(Traffic_Activity.this, CaptureActivity.class);
                intentb.putExtra("videourl", Url);
                intentb.putExtra("num", 2);
                startActivityForResult(intentb, 3);
                break;
            case R.id.myvideo3:
                Intent intentc = new Intent(Traffic_Activity.this, CaptureActivity.class);
                intentc.putExtra("videourl", Url);
                intentc.putExtra("num", 3);
                startActivityForResult(intentc, 3);
                break;
            case R.id.gpstv:
                Intent gpsIntent = new Intent(this, AddressMapActivity.class);
                startActivityForResult(gpsIntent, 4);
                break;
            case R.id.timetv:
                // The picker starts from initEndDateTime and writes the chosen value straight into
                // timetv, whose text is sent as the report time.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        this, initEndDateTime);
                dateTimePicKDialog.dateTimePicKDialog(timetv);
                break;
            case R.id.cartype1:
                // Traffic_Type_Activity serves both lists: type 0 is the vehicle type (request 2)
                // and type 1 the violation type (request 1). The current choice is passed along
                // when one exists.
                Intent a1 = new Intent(this, Traffic_Type_Activity.class);
                a1.putExtra("type", 0);
                if (carType != null)
                    a1.putExtra("carType", carType);
                startActivityForResult(a1, 2);
                break;
            case R.id.selBtn:
                // The city is picked in a dialog, and its result arrives in onResultCallBack
                // rather than in onActivityResult.
                SelCityDialog selCityDialog=new SelCityDialog(this);
                selCityDialog.setListener(this);
                selCityDialog.show();

                break;
            case R.id.selTypeTv:
                Intent a = new Intent(this, Traffic_Type_Activity.class);
                a.putExtra("type", 1);
                if (weizType != null)
                    a.putExtra("trafficType", weizType);
                startActivityForResult(a, 1);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (data != null) {
                    weizType = data.getStringExtra("trafficType");
                    weizName = data.getStringExtra("trafficName");
                    selTypeTv.setText(weizName);
                }
                break;
            case 2:
                if (data != null) {
                    carTypeString = data.getStringExtra("carName");
                    carType = data.getStringExtra("carType");
                    cartype1.setText(carTypeString);
                }
                break;
            case 3:
                // CaptureActivity may have rewritten one of the slot files, so all three are
                // reloaded from disk through ImageLoader; this runs even when no data came back.
                Log.d("Traffic", "重新读取照片");
                ImageLoader.getInstance().displayImage("file://" + Constant.z_constant.Mp4_Cut_path + "/1.jpg", myvideo1, ImageOptionUtils.getf1OptionNoLoadandOril(R.color.black));
                ImageLoader.getInstance().displayImage("file://" + Constant.z_constant.Mp4_Cut_path + "/2.jpg", myvideo2, ImageOptionUtils.getf1OptionNoLoadandOril(R.color.black));
                ImageLoader.getInstance().displayImage("file://" + Constant.z_constant.Mp4_Cut_path + "/3.jpg", myvideo3, ImageOptionUtils.getf1OptionNoLoadandOril(R.color.black));
                break;
            case 4:
                if (data != null) {
                    // The gps string is kept in the view's tag and the address in a field;
                    // submission reads both.
                    address = data.getStringExtra("address");
                    String gps = data.getStringExtra("gps");
                    gpstv.setTag(gps);
                    gpstv.setText(address);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the clip, stores its duration in Totaltime, grabs the frame near time and saves it as
     * JPEG at quality 30 to outFile. It returns that frame, or null if the source cannot be opened
     * or no frame is found. A failed write only prints the stack trace, and the bitmap is still
     * returned. Each call opens and releases its own retriever.
     */
    public Bitmap getKeyFrame(String filePath, String outFile, long time) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            Totaltime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); // 播放时长单位为毫秒

             Log.d("Traffic", "时间是多少11111111-----" + Totaltime);


            // The time argument is in microseconds, so initData passes milliseconds times 1000
            // to pick frames at 1, 2, 4 and 8 seconds into the clip.
            bitmap = retriever.getFrameAtTime(time); // 时间单位为微秒
            try {
                // A null frame makes compress throw, which this catch absorbs; the method then
                // returns null.
                FileOutputStream fos = new FileOutputStream(outFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos); //以30的质量压缩
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IllegalArgumentException ex) {

        } catch (RuntimeException ex) {

        } finally {
            try {
                // release() can itself throw (an IOException on newer SDKs). It is caught so it does not
                // replace the bitmap already obtained.
                retriever.release();
            } catch (Exception ex) {

            }
        }
        return bitmap;

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Entry point of the submission chain, called from the submit button after validation. It
     * shows the dialog and asks the server for an upload token for the stored userphone. On
     * success it uploads the video and then the three images, and each step starts only inside the
     * previous step's completion callback, so any failure stops the chain.
     */
    public void getQiNiuToken() {
        // Reuses the loading dialog when it exists, so only one progress dialog is open.
        if (progressDialg != null) {
            progressDialg.setTitle("提交中...");
            progressDialg.show();
        } else {
            progressDialg = new ProgressDialg(this,
                    "提交中...");
            progressDialg.show();
        }
        ApiUtils.getQiNiuToken(
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // A null response or result, or a token without data.key, sends
                        // MESSAGE_STOP_PROGRESS, which hides the preview and starts the countdown
                        // without dismissing the dialog.
                        if (responseInfo != null
                                && responseInfo.result != null) {
                            Log.d("Traffic", "获取七牛token成功");
                            TokenResult result = null;
                            try {
                                // JSON that cannot be parsed sends the failure message and then
                                // MESSAGE_STOP_PROGRESS, in that order.
                                result = JSON.parseObject(responseInfo.result, TokenResult.class);
                            } catch (JSONException error) {
                                handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                handler.sendEmptyMessage(MESSAGE_STOP_PROGRESS);
                                return;
                            }
                            // result.data.key serves as the upload token for all four uploads.
                            if (result.data != null && result.data.key != null) {
                                // The image files are fixed paths, so the images uploaded are
                                // whatever 1.jpg to 3.jpg hold at submit time, including frames
                                // replaced in CaptureActivity.
                                File f1 = new File(Constant.z_constant.Mp4_Cut_path + "/1.jpg");
                                File f2 = new File(Constant.z_constant.Mp4_Cut_path + "/2.jpg");
                                File f3 = new File(Constant.z_constant.Mp4_Cut_path + "/3.jpg");
                                File video = new File(Url);
                                // A final copy so the nested anonymous callbacks can read the
                                // token.
                                final TokenResult finalResult = result;
                                // 依次上传视频和三张截图，全部成功后提交举报
                                ApiUtils.uploadToQiNiu(video, System.currentTimeMillis() + "", result.data.key, new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                                        if (info != null) {
                                            Log.e(TAG, "七牛上传的结果 ：" + info);
                                        }
                                        // A null response means the upload failed: the failure
                                        // message is sent and the chain stops here, so no later
                                        // file is uploaded.
                                        if (null == response) {
                                            handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                        } else {
                                            Log.e(TAG, "七牛上传的结果 ：" + response.toString());
                                            // The remote key from the upload response is appended
                                            // to a fixed host prefix to form the public URL.
                                            QiNiuEntity result = JSON.parseObject(response.toString(), QiNiuEntity.class);
                                            videoUrl = "http://media.example/" + result.key;
                                            Log.d("Traffic", "请求成功视频地址=" + videoUrl);
                                            ApiUtils.uploadToQiNiu(f1, System.currentTimeMillis() + "", finalResult.data.key, new UpCompletionHandler() {
                                                @Override
                                                public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                                                    if (info != null) {
                                                        Log.e(TAG, "七牛上传的结果 ：" + info);
                                                    }
                                                    if (null == response) {
                                                        handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                                    } else {
                                                        Log.e(TAG, "七牛上传的结果 ：" + response.toString());
                                                        QiNiuEntity result = JSON.parseObject(response.toString(), QiNiuEntity.class);
                                                        f1image = "http://media.example/" + result.key;
                                                        Log.d("Traffic", "请求成功图片地址=" + f1image);
                                                        ApiUtils.uploadToQiNiu(f2, System.currentTimeMillis() + "", finalResult.data.key, new UpCompletionHandler() {
                                                            @Override
                                                            public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                                                                if (info != null) {
                                                                    Log.e(TAG, "七牛上传的结果 ：" + info);
                                                                }
                                                                if (null == response) {
                                                                    handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                                                } else {
                                                                    Log.e(TAG, "七牛上传的结果 ：" + response.toString());
                                                                    QiNiuEntity result = JSON.parseObject(response.toString(), QiNiuEntity.class);
                                                                    f2image = "http://media.example/" + result.key;
                                                                    Log.d("Traffic", "请求成功图片地址=" + f1image);
                                                                    ApiUtils.uploadToQiNiu(f3, System.currentTimeMillis() + "", finalResult.data.key, new UpCompletionHandler() {
                                                                        @Override
                                                                        public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                                                                            if (info != null) {
                                                                                Log.e(TAG, "七牛上传的结果 ：" + info);
                                                                            }
                                                                            if (null == response) {
                                                                                handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                                                            } else {
                                                                                Log.e(TAG, "七牛上传的结果 ：" + response.toString());
                                                                                QiNiuEntity result = JSON.parseObject(response.toString(), QiNiuEntity.class);
                                                                                f3image = "http://media.example/" + result.key;
                                                                                Log.d("Traffic", "请求成功图片地址=" + f3image);
                                                                                // Image URLs a, b and c become "a,b,c".
                                                                                String imgurls = f1image + "," + f2image + "," + f3image;
                                                                                // The user token is read from preferences at this
                                                                                // point, with an empty string when none is stored.
                                                                                String token = preferencesUtil.getString("token", "");

                                                                                String xinqing = xinqingEdt.getText().toString().trim();
                                                                                // The plate sent is the city text on selBtn followed
                                                                                // by the typed number, so city "X" and number
                                                                                // "12345" give "X12345". The place comes from the
                                                                                // gps tag and the time from the text on timetv.
                                                                                ApiUtils.postTrafic(token, carType, selBtn.getText() + numEdt.getText().toString(),
                                                                                        (String) gpstv.getTag(), timetv.getText().toString(),
                                                                                        weizType, imgurls, videoUrl, xinqing, address,
                                                                                        new RequestCallBack<String>() {
                                                                                            @Override
                                                                                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                                                                                 Log.d("Traffic", ""+responseInfo.result);
                                                                                                String json = responseInfo.result;
                                                                                                Log.d("Traffic", "请求成功" + json);


                                                                                                // Any non-null body counts as success: the dialog
                                                                                                // closes, a custom toast is shown, a BusEvent tells
                                                                                                // subscribers the report went through, and the
                                                                                                // activity finishes.
                                                                                                if (json != null) {
                                                                                                    Log.d("Traffic", "json不null");
                                                                                                    if (progressDialg != null
                                                                                                            && progressDialg.isShowing())
                                                                                                        progressDialg.dismiss();
                                                                                                    cToast();
                                                                                                    EventBus.getDefault().post(new BusEvent("traffic_commit_ok_to_meishijie"));
                                                                                                    finish();

                                                                                                }

                                                                                            }

                                                                                            @Override
                                                                                            public void onFailure(HttpException e, String s) {
                                                                                                // A failed report request is handled the same way as
                                                                                                // a failed upload.
                                                                                                handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                                                                            }
                                                                                        });
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            }

                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });

                            } else {
                                handler.sendEmptyMessage(MESSAGE_STOP_PROGRESS);
                            }
                        } else {
                            handler.sendEmptyMessage(MESSAGE_STOP_PROGRESS);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A token request failure shows the failure toast and closes the progress
                        // dialog.
                        handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                    }
                }, preferencesUtil.getString("userphone", null));
    }

    /**
     * Builds a toast from custom_toast_layout with the completion message, centred and shifted by
     * 12 and 40 pixels, shown for the short duration.
     */
    public void cToast() {
        LayoutInflater inflater = getLayoutInflater();
        View
                layout = inflater.inflate(R.layout.custom_toast_layout,
                (ViewGroup) findViewById(R.id.toast_ly));
        ImageView image = (ImageView) layout.findViewById(R.id.t_icon);
        TextView text = (TextView) layout.findViewById(R.id.t_content);
        text.setText("举报完成，请等待审核");
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 12, 40);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();

    }

    @Override
    public void onResultCallBack(String city) {
        selBtn.setText(city);
    }
}
