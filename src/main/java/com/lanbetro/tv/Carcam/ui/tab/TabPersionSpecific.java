/*
 * Shows the logged-in user's name, phone and profile picture, and lets the user replace the
 * picture from the camera or the gallery, or log out. A picked picture is written to the fixed
 * file Constant.SDPath.PATH_PROFILE_IMAGE on a background thread. A message to the main-thread
 * handler then redisplays that file, and uploadProfile calls ApiUtils.UploadImage with the user's
 * phone number. The image caches for the file's URI are cleared before each new picture so the
 * redisplay reads the new file. Logout deletes the file, clears the saved account preferences and
 * wipes all image caches.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.presenter.INewBaseFactory;
import com.lanbetro.tv.Carcam.framework.presenter.IUserDataPresenter;
import com.lanbetro.tv.Carcam.ui.view.RoundImageView;
import com.lanbetro.tv.Carcam.ui.view.dialog.SelectImageDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TabPersionSpecific extends Activity implements View.OnClickListener
{
    private final String TAG = "TabPersionSpecific";
    /**
     * Created in onCreate on the main thread, so its messages run there; worker threads send
     * setProfileImage to it instead of touching views themselves.
     */
    private Handler handler;
    /**
     * Read from the launching intent's extras in initViews; stays null when no username extra was
     * passed.
     */
    private String username = null;
    private TextView tv_username, tv_phone;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private final int PICK_IAMGE_GALLERY = 1;
    private final int GET_PICTURE_CAMERA = 2;
    private RoundImageView profile_image;
    /**
     * Message code telling the handler to reload the profile picture from its file.
     */
    private final int setProfileImage = 3;
    protected IUserDataPresenter uPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabpersionspecific);
        uPresenter = INewBaseFactory.getUserDataPresenter(this);

        initViews();
        handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case setProfileImage:
                        try
                        {
                            ImageLoader.getInstance().displayImage("file://" + Constant.SDPath.PATH_PROFILE_IMAGE, profile_image, ImageOptionUtils.getHeadImageOption());
                            Log.d(TAG, "设置头像成功");
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, e.toString());
                            Log.d(TAG, "设置头像失败");
                        }
                        break;
                    default:
                        break;
                }

            }

            ;
        };

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // When logged in, the picture is reloaded on every resume so a change made meanwhile shows
        // up, and a null name or phone shows as empty text.
        if (uPresenter.ifUserIsLogined())
        {
            handler.sendEmptyMessage(setProfileImage);
            tv_username.setText(username == null ? "" : username);
            tv_phone.setText(uPresenter.getUserTelephone() == null ? "" : uPresenter.getUserTelephone());
        }
        else
        {
            tv_phone.setText("");
            tv_username.setText("");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops pending setProfileImage messages so none runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {


            DiskCacheUtils.removeFromCache("file://" + Constant.SDPath.PATH_PROFILE_IMAGE, ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache("file://" + Constant.SDPath.PATH_PROFILE_IMAGE, ImageLoader.getInstance().getMemoryCache());

            Log.d("zwh", "清除图片缓存");

            switch (requestCode)
            {


                case PICK_IAMGE_GALLERY:
                    // Without a returned URI a toast reports the failure and nothing else happens.
                    if (data == null || data.getData() == null)
                    {
                        Toast.makeText(this, getString(R.string.profile_image_get_failed), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Uri uri = data.getData();
                    // Copying the picked file runs off the main thread; the thread triggers the
                    // redisplay and upload itself.
                    process_thread p_t = new process_thread();
                    p_t.setUri(uri);
                    p_t.start();


                    break;
                case GET_PICTURE_CAMERA:
                    if (data == null)
                    {
                        Toast.makeText(this, getString(R.string.profile_image_get_failed), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Thread t = new Thread()
                    {
                        @Override
                        public void run()
                        {
                            super.run();
                            try
                            {
                                // Any exception from reading the extras, saving or starting the
                                // upload is only logged here.
                                processImageData(data);
                            }
                            catch (Exception e)
                            {
                                Log.e(TAG, e.toString());
                            }
                        }
                    };
                    t.start();
                    break;
            }
        }

    }


    /**
     * Takes the bitmap stored under the data extra, saves it over the profile file, then starts
     * the upload; called on a worker thread.
     */
    private void processImageData(Intent data)
    {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        processBitmap(thumbnail);
        uploadProfile();
    }

    /**
     * Writes the file before messaging the handler, so the handler's reload sees the new image.
     */
    private void processBitmap(Bitmap thumbnail)
    {
        Log.e(TAG, "开始写入sd卡图片");
        String localImage = Constant.SDPath.PATH_PROFILE_IMAGE;
        BitmapUtil.saveBitmapToSDCard(thumbnail, localImage);
        Message msg = Message.obtain();
        msg.what = setProfileImage;
        msg.obj = localImage;
        handler.sendMessage(msg);
        // The handler reloads from the saved file, not this bitmap, so the bitmap can be recycled
        // right after the message is sent.
        thumbnail.recycle();

    }


    /**
     * Only the phone number is passed to ApiUtils.UploadImage; success and failure are just
     * logged, with no change to the screen.
     */
    private void uploadProfile()
    {
        String telephone = uPresenter.getUserTelephone();
        ApiUtils.UploadImage(telephone, new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {

                Log.e(TAG, "上传头像成功");
            }

            @Override
            public void onFailure(HttpException e, String s)
            {
                Log.e(TAG, "上传头像失败");
            }
        });
    }

    /**
     * Reads the optional username extra, binds the views and routes profile picture clicks to this
     * activity's onClick.
     */
    private void initViews()
    {

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            username = bundle.getString("username", null);
            Log.e(TAG, username != null ? username : "Null");
        }

        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        TextView titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText(getString(R.string.personSpecic));

        profile_image = (RoundImageView) findViewById(R.id.profile_image);
        profile_image.setOnClickListener(this);


    }

    /**
     * Logs out through the presenter, deletes the local profile file, nulls each stored account
     * preference, resets online_device_mode to -1 and wipes both image caches before closing the
     * screen.
     */
    public void logout(View v)
    {
        uPresenter.logout();


        File f = new File(Constant.SDPath.PATH_PROFILE_IMAGE);
        if (f != null && f.exists())
        {
            FileUtils.deleteFile(f);
        }


        PreferencesUtil preferencesUtil = new PreferencesUtil(this);
        preferencesUtil.setString("username", null);//用户名称
        preferencesUtil.setString("userid", null);//用户id
        preferencesUtil.setString("token", null);//用户token
        preferencesUtil.setString("userhead", null);//用户头像
        preferencesUtil.setString("userphone", null);//用户手机号

        preferencesUtil.setString("ly_uid", null);
        preferencesUtil.setString("ly_uname", null);
        preferencesUtil.setString("ly_access_token", null);
        preferencesUtil.setString("ly_user_token", null);
        preferencesUtil.setString("ly_expire", null);

        //清除已连接过的 设备模式
        preferencesUtil.setInt("online_device_mode", -1);
        preferencesUtil.setString("currentDeviceJson", null);

        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();

        finish();
    }

    public void back(View v)
    {
        finish();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.profile_image:
                // Each of the dialog's three buttons dismisses it; the camera and album buttons
                // first start the matching activity for a result.
                final SelectImageDialog dialog = new SelectImageDialog(this);


                dialog.setCameraBtnListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //调用camera获取图片
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, GET_PICTURE_CAMERA);
                        dialog.dismiss();
                    }
                });

                dialog.setAlbumBtnListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //调用相册获取图片
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // Asks for any image type through ACTION_GET_CONTENT wrapped in a chooser;
                        // the result comes back under PICK_IAMGE_GALLERY.
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IAMGE_GALLERY);
                        dialog.dismiss();
                    }
                });

                //exit
                dialog.setExitBtnListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                break;
            default:
                break;
        }
    }


    /**
     * Turns a content URI into a file path through the MediaStore DATA column; with no cursor the
     * URI's own path is used, and the result stays null when the column is absent or no row came
     * back.
     */
    public String getRealPathFromURI(Uri contentUri)
    {
        String res = null;


        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = this.managedQuery(contentUri, proj, null, null, null);
        if (cursor == null)
        {
            res = contentUri.getPath();
        }
        else
        {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // Reads the first row only when the column exists and a row was returned.
            if (column_index != -1 && cursor.moveToFirst())
            {
                res = cursor.getString(column_index);
            }
        }
        return res;
    }


    /**
     * Copies the gallery file at uri into the profile file, then triggers the same redisplay and
     * upload as the camera path; setUri must be called before start.
     */
    class process_thread extends Thread
    {
        private Uri uri;

        public Uri getUri()
        {
            return uri;
        }

        public void setUri(Uri uri)
        {
            this.uri = uri;
        }

        public void run()
        {
            Log.e(TAG, "相册取图开始处理图片");
            super.run();
            // A null path makes the FileInputStream constructor throw, which lands in the catch
            // below.
            String path = getRealPathFromURI(uri);
            Log.e(TAG, "相册图片的真实地址 : " + path);

            Log.e(TAG, "将图片复制到mehome文件");
            InputStream in = null;
            OutputStream out = null;
            try
            {
                in = new FileInputStream(path);
                out = new FileOutputStream(Constant.SDPath.PATH_PROFILE_IMAGE);
                byte[] buff = new byte[2048];

                // Copies in 2048-byte chunks, writing only the count read returned, so a 5000-byte
                // file is written as 2048, 2048 and 904 bytes.
                for (int flag = 0; (flag = in.read(buff)) != -1; )
                {
                    out.write(buff, 0, flag);
                    out.flush();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // The redisplay and upload run even when the copy failed, since errors above are only
            // printed.
            Log.e(TAG, "图片复制完毕 : 设置头像");
            handler.sendEmptyMessage(setProfileImage);
            uploadProfile();

        }
    }


}
