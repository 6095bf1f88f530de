/*
 * Shows a bottom-anchored sheet of four buttons, built at construction, with the local button
 * hidden. Callers attach click handling through chainable setters, and setToAlbum prepares an
 * image-pick intent that a callback must launch, so the hosting screen owns the activity result.
 * The two path fields are plain storage that this class never fills itself.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanbetro.tv.Carcam.R;

import org.videolan.libvlc.VLCApplication;

public class SelectImageDialog  extends Dialog {

    /**
     * Request codes handed out with the intents; only REQUEST_CODE_ALBUM is used here, and the
     * host compares it against the code it receives in its result handling.
     */
    public static int REQUEST_CODE_CAMERA = 0X01;  //请求码【拍照】
    public static int REQUEST_CODE_ALBUM = 0X02;   //请求码【相册】
    public static int REQUEST_CODE_DEAL_PIC = 0X03;   //请求码【裁剪】

    private Context mContext;

    private LinearLayout ly_select_image;

    private Button cameraBtn;
    private Button albumBtn;
    private Button localBtn;
    private Button exitBtn;

    //处理过的图片存放的位置
    private String imageZipPath;
    /**
     * Set and read only by callers through the accessors below.
     */
    private String imageSrcPath;


    /**
     * Every constructor runs init, so the buttons exist right after construction and the listener
     * setters may be called before show.
     */
    public SelectImageDialog(Context context, String contentStr) {
        super(context, R.style.TranDialog);
        mContext = context;
        init();
    }

    public SelectImageDialog(Context context, String title, String contentStr) {
        super(context, R.style.TranDialog);
        mContext = context;
        init();
    }

    public SelectImageDialog(Context context) {
        super(context, R.style.TranDialog);
        mContext = context;
        init();
    }

    public SelectImageDialog(Context context, int theme, String contentStr) {
        super(context, theme);
        mContext = context;
        init();
    }

    public void init() {
        ly_select_image = (LinearLayout) View.inflate(mContext, R.layout.select_image_dialog_layout, null);
        setContentView(ly_select_image);
        Window mWindow = getWindow();
        mWindow.setWindowAnimations(android.R.style.Animation_InputMethod);
        WindowManager.LayoutParams lp_login = mWindow.getAttributes();
        lp_login.width = VLCApplication.getInstrance().WIDTH;
        // Height wraps the buttons while width comes from the application singleton; gravity keeps
        // the sheet at the bottom.
        lp_login.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setAttributes(lp_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);

        cameraBtn = (Button)ly_select_image.findViewById(R.id.taking_pictures);
        albumBtn = (Button)ly_select_image.findViewById(R.id.taking_img);
        localBtn = (Button)ly_select_image.findViewById(R.id.local_img);
        exitBtn = (Button)ly_select_image.findViewById(R.id.exit_img);
        // Hidden from the start; setLocalBtnListener still attaches a handler to it.
        localBtn.setVisibility(View.GONE);
    }

    /**
     * A null handler leaves any earlier one in place; otherwise the handler is wrapped and the
     * dialog returned, so calls can be chained, as in
     * setCameraBtnListener(a).setExitBtnListener(b). None of these setters dismiss the dialog.
     */
    public SelectImageDialog setCameraBtnListener(final View.OnClickListener onClick) {
        if (onClick != null) {
            cameraBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick.onClick(v);
                }
            });
        }
        return this;
    }
    public SelectImageDialog setAlbumBtnListener(final View.OnClickListener onClick) {
        if (onClick != null) {
            albumBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick.onClick(v);
                }
            });
        }
        return this;
    }
    public SelectImageDialog setLocalBtnListener(final View.OnClickListener onClick) {
        if (onClick != null) {
            localBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick.onClick(v);
                }
            });
        }
        return this;
    }
    public SelectImageDialog setExitBtnListener(final View.OnClickListener onClick) {
        if (onClick != null) {
            exitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick.onClick(v);
                }
            });
        }
        return this;
    }


    public void setToCamera(OnStartActivityResultListener listener){
    }
    /**
     * Builds the pick intent even when listener is null, but only a non-null listener gets it,
     * wrapped in a chooser titled from the literal below and paired with REQUEST_CODE_ALBUM.
     */
    public void setToAlbum(OnStartActivityResultListener listener){
        //从相册选取
        //文件选择器
        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        //设置选取数据的类型
        intent.setType("image/*");

        if (listener != null) {
            listener.onStartActivityForResultCallBack(Intent.createChooser(intent,"选择图片"),REQUEST_CODE_ALBUM);
        }
    }



    /**
     * Implemented by the host, which receives the intent and request code to launch.
     */
    public interface OnStartActivityResultListener {
        public void onStartActivityForResultCallBack(Intent intent, int requestCode);
    }

    /**
     * Accessors for the two path fields; the dialog does no processing on these values.
     */
    public String getImageZipPath() {
        return imageZipPath;
    }

    public void setImageZipPath(String imageZipPath) {
        this.imageZipPath = imageZipPath;
    }

    public String getImageSrcPath() {
        return imageSrcPath;
    }

    public void setImageSrcPath(String imageSrcPath) {
        this.imageSrcPath = imageSrcPath;
    }
}
