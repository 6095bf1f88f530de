/*
 * Shows the locally stored ad image for three seconds, then posts a "downloadAd" bus event and
 * closes. If the image is tapped while Constant.CarRecordContant.bConnected is false, the phone
 * has a network and an "adimg" link is saved, the screen opens that link in activity_web and
 * closes instead. A Handler delayed message drives the timeout, and onDestroy drops it so nothing
 * fires after the screen is gone.
 */
package com.lanbetro.tv.Carcam.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.ui.about.activity_web;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class activity_ad extends BaseActivity {
    private String TAG = "activity_splash";
    @BindView(id = R.id.adimg)
    private ImageView imageView;
    /**
     * Message what 1 is the auto-close timer; other message codes are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    EventBus.getDefault().post(new BusEvent("downloadAd"));
                    finish();
                    break;
            }
        }

        ;
    };

    @Override
    public void setRootView() {
        // Reuses the splash layout, which holds the adimg view bound to imageView.
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void initData() {
        super.initData();
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving for the web page needs all three checks to pass: bConnected false, a
                // network present, and a non-empty "adimg" preference; otherwise the tap does
                // nothing and the timer still closes the screen.
                if (!Constant.CarRecordContant.bConnected) {
                    if (NetUtil.hasNet(activity_ad.this)) {
                        String adlink = new PreferencesUtil(activity_ad.this).getString("adimg", null);
                        if (!StringUtil.isEmpty(adlink)) {
                            Intent intent = new Intent(activity_ad.this, activity_web.class);
                            intent.putExtra("url", adlink);
                            // activity_web receives the link as "url" and the fixed value 3 as
                            // "type".
                            intent.putExtra("type", 3);
                            startActivity(intent);
                            finish();
                        }
                    }

                }
            }
        });
        // Reads the ad straight from the file at Constant.SDPath.PATH_AD_IMAGE with a transparent
        // placeholder, the same path activity_splash preloads.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + Constant.SDPath.PATH_AD_IMAGE, imageView, ImageOptionUtils.getf1OptionNoLoad(R.color.transparent));
        // 3000 ms later message 1 posts "downloadAd" and finishes; if a tap finished first,
        // onDestroy removes it, so the event is not posted on that path.
        if(handler != null)
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app locale only when SomeUtils.isZh reports true.
        if (SomeUtils.isZh(this)) {
            StringUtil.SetLanguageLocale(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing every queued message stops a pending timeout from calling finish on a destroyed
        // activity.
        if(handler != null)
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
