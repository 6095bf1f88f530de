/*
 * Shows a full-width, bottom-anchored overlay with two action buttons that slide up into place and
 * a close icon that rotates to 45 degrees. Clicking close slides both buttons back down and
 * rotates the icon back. The dialog is dismissed only when the second button's slide ends.
 * Everything is built in init() from the constructor, so a background bitmap is blurred into the
 * backdrop only if it was passed to the constructor. Callers attach actions through chained
 * setters that wrap their click listeners.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.ui.view.arcmenu.RotateAndTranslateAnimation;

import org.videolan.libvlc.VLCApplication;

public class MainToolDialog extends Dialog {


    /**
     * 照相的requestcode
     */
    public static int REQUEST_CODE_CAMERA = 1;
    /**
     * 从相册中选择的requestcode
     */
    public static int REQUEST_CODE_ALBUM = 2;
    /**
     * 裁剪图片的requestcode
     */
    public static int REQUEST_CODE_DEAL_PIC = 3;

    private RelativeLayout v;
    /**
     * travalBtn and mergaBtn are the animated action buttons, and closeBtn is the area that starts
     * the exit animation.
     */
    private LinearLayout travalBtn, closeBtn,mergaBtn;
    private ImageView closeImg;

    private Context mContext;
    private ImageView bgRl;
    /**
     * Read only once inside init(); a later value does not change the backdrop.
     */
    private Bitmap bitmap;
    /**
     * 压缩图片的路径
     */
    private String imageZipPath;
    /**
     * 存储图片的路径
     */
    private String imageSrcPath;

    /**
     * Runs after init() has already used the bitmap, so the visible background is unaffected.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public MainToolDialog(Context context, String contentStr) {
        super(context, R.style.MainDialog);
        this.mContext = context;
        init();
    }

    public MainToolDialog(Context context, String title, String contentStr) {
        super(context, R.style.MainDialog);
        this.mContext = context;
        init();
    }

    /**
     * Stores the bitmap before init() so the blurred backdrop can be drawn.
     */
    public MainToolDialog(Context context,Bitmap b) {
        super(context, R.style.MainDialog);
        this.mContext = context;
        this.bitmap = b;
        init();
    }

    public MainToolDialog(Context context, int theme, String contentStr) {
        super(context, theme);
        this.mContext = context;
        init();
    }

    /**
     * Order matters: the views are looked up before animations and listeners are attached, and the
     * bitmap field must be set before this runs.
     */
    public void init() {
        v = (RelativeLayout) View.inflate(mContext,
                R.layout.mail_tool_dialog_layout, null);
        setContentView(v);
        Window mWindow = getWindow();
        mWindow.setWindowAnimations(R.style.mainDanim);
        WindowManager.LayoutParams lp_login = mWindow.getAttributes();
        lp_login.width = VLCApplication.getInstrance().WIDTH;
        lp_login.height = WindowManager.LayoutParams.FILL_PARENT;
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setAttributes(lp_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.setCanceledOnTouchOutside(true);
        bgRl = (ImageView) v.findViewById(R.id.bgRl);
        travalBtn = (LinearLayout) v.findViewById(R.id.travalBtn);
        mergaBtn = (LinearLayout) v.findViewById(R.id.mergaBtn);
        closeBtn = (LinearLayout) v.findViewById(R.id.closeBtn);
        closeImg = (ImageView) v.findViewById(R.id.closeImg);
        // false gives a rotation from 0 to 45 degrees that holds its end state, so the icon stays
        // tilted while the dialog is open.
        closeImg.startAnimation(createHintSwitchAnimation(false));

        Interpolator interpolator = new AccelerateInterpolator();
        // With HEIGHT 1920 this starts 960 below its place; preDuration is 75, so it moves after
        // 225 ms for 75 ms.
        travalBtn.startAnimation(createShrinkAnimationex(0, VLCApplication.getInstrance().HEIGHT/2, 150, 150,
                interpolator));
        // Starts HEIGHT/3 below (640 for 1920) and moves after 175 ms for 75 ms, so it arrives
        // before the other button.
        mergaBtn.startAnimation(createShrinkAnimationex(0, VLCApplication.getInstrance().HEIGHT/3, 100, 150,
                interpolator));

        // The default close handler plays the exit animations, and dismissal waits for the second
        // button's animation to end.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Interpolator interpolator = new AccelerateInterpolator();
                travalBtn.startAnimation(createShrinkAnimation(0, VLCApplication.getInstrance().HEIGHT/2, 150, 200,
                        interpolator));
                // Offset 180 plus half of 200 gives a start at 280 ms and an end at 380 ms, later
                // than the first button's 350 ms, so dismissing here waits for both slides.
                Animation end =  createShrinkAnimation(0, VLCApplication.getInstrance().HEIGHT/2, 180, 200,
                        interpolator);
                end.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dismiss();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                mergaBtn.startAnimation(end);
                closeImg.startAnimation( createHintSwitchAnimation(true));
            }
        });

        if (bitmap != null){
            // The backdrop is a blurred copy made with a radius argument of 25f and this dialog's
            // context.
            bgRl.setImageBitmap(BitmapUtil.blurBitmap(bitmap, 25f, mContext));
        }



    }

    //buttons动画-收缩--
    private static Animation createShrinkAnimation(float toXDelta, float toYDelta, long startOffset,
                                                   long duration, Interpolator interpolator) {
        AnimationSet animationSet = new AnimationSet(false);

        animationSet.setFillAfter(true);
        // Only the second half of the duration moves; for example, offset 150 and duration 200
        // give a start at 250 ms lasting 100 ms.
        long preDuration = duration / 2;

        Animation translateAnimation =
                new RotateAndTranslateAnimation(0, toXDelta, 0, toYDelta, 0f, 0f);

        translateAnimation.setStartOffset(startOffset + preDuration);
        translateAnimation.setDuration(duration - preDuration);
        translateAnimation.setInterpolator(interpolator);
        translateAnimation.setFillEnabled(true);
        // Fill-after on both the set and the animation keeps the buttons at the end offset until
        // the dialog closes.
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillBefore(false);

        animationSet.addAnimation(translateAnimation);

        return animationSet;
    }

    //menu item 弹出动画
    private static Animation createShrinkAnimationex(float fromXDelta, float fromYDelta, long startOffset,
                                                     long duration, Interpolator interpolator) {
        AnimationSet animationSet = new AnimationSet(false);

        animationSet.setFillAfter(true);

        // Same timing rule as the exit animation, but moving from the given offset back to 0, the
        // button's laid-out place.
        long preDuration = duration / 2;
        Animation translateAnimation =
                new RotateAndTranslateAnimation(fromXDelta, 0, fromYDelta, 0, 0f, 0f);

        translateAnimation.setStartOffset(startOffset + preDuration);
        translateAnimation.setDuration(duration - preDuration);

        translateAnimation.setInterpolator(interpolator);

        translateAnimation.setFillAfter(true);

        animationSet.addAnimation(translateAnimation);

        return animationSet;
    }

    /**
     * 小放大按钮旋转
     */
    private Animation createHintSwitchAnimation(boolean expanded) {
        // true rotates 45 to 0 degrees and false rotates 0 to 45, around the view's center over
        // 500 ms.
        Animation animation = new RotateAnimation(expanded ? 45.0f : 0.0f, expanded ? 0.0f : 45.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(0);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setFillAfter(true);

        return animation;
    }

    // listener
    public MainToolDialog setTravalBtnListener(final View.OnClickListener onClick) {
        // A null argument keeps the button without a click handler; no dismiss is added, so the
        // dialog stays open after the action.
        if (onClick != null) {
            travalBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick.onClick(v);
                }
            });
        }
        return this;
    }

    //拍照 listener
    public MainToolDialog setPictureBtnListener(View.OnClickListener onClick) {
        return this;
    }


    public MainToolDialog setPecancyBtnListener(View.OnClickListener onClick) {
        return this;
    }


    public MainToolDialog setVideoBtnListener(View.OnClickListener onClick) {
        return this;
    }

    public MainToolDialog setVideoMergaBtnListener(final View.OnClickListener onClick) {
        // Forwards clicks unchanged, and a null argument leaves the button as it was.
        if (onClick != null) {
            mergaBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick.onClick(v);
                }
            });
        }
        return this;
    }

    public MainToolDialog setCloseBtnListener(View.OnClickListener onClick) {
        // A non-null argument swaps the animated close handler for an immediate dismiss; the
        // passed listener itself is not invoked.
        if (onClick != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return this;
    }

    public interface OnStartActivityResultListener {
        void onStartActivityForResultCallBack(Intent data, int requestCode);
    }

}
