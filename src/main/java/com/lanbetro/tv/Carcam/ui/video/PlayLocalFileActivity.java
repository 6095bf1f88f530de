/*
 * Plays a video whose path arrives in the launching intent's extras under "filePath", in a
 * VideoView stretched over its parent with a MediaController attached. setRootView supplies the
 * layout, and the two views are declared with BindView ids from that layout. initData then sets up
 * and starts playback, and any failure during that setup closes the activity. On destruction the
 * language locale is reapplied to the application context.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;

public class PlayLocalFileActivity extends BaseActivity {
    private final String TAG = "PlayLocalFileActivity";
    @BindView(id = R.id.vv)
    private VideoView vv;

    @BindView(id = R.id.tv_resolution)
    private TextView tv_resolution;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_play_local_file);
    }

    @Override
    public void initData() {
        try {
            // Without an extras bundle or a filePath entry, the calls below throw, and the catch
            // closes the activity.
            Bundle bundle = this.getIntent().getExtras();
            String filePath = bundle.getString("filePath");
            Log.e(TAG,filePath);
            // With no braces, only the next line is conditional: paths containing "720p" switch
            // the label to the low-resolution string, and any other path keeps the layout's text.
            if(filePath.contains("720p"))
            tv_resolution.setText(getString(R.string.lowResolution));
            Uri uri = Uri.parse(filePath);
            // 将视频文件的路径设置给VideoView
            vv.setVideoURI(uri);
            // 设置控制器
            MediaController mediaController = new MediaController(this);
            // VideoView关联MediaController
            vv.setMediaController(mediaController);
            // Pinning all four edges makes the view fill its parent; these rules only take effect
            // when the parent is a RelativeLayout.
            RelativeLayout.LayoutParams surfaceParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            surfaceParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            surfaceParms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            surfaceParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            surfaceParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            vv.setLayoutParams(surfaceParms);
            vv.start();
        } catch (Exception e) {
            // Any exception while reading the path or setting up the player ends the activity.
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown and reapplies the app's language setting to the
        // application context.
        StringUtil.SetLanguageLocale(getApplicationContext());
    }
}
