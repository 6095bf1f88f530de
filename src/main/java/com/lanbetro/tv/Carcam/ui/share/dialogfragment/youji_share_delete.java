/*
 * Offers share and delete actions for a trace entry. Sharing checks network and login, then asks
 * the map for a screenshot, saves it to a fixed temporary path and opens ShareActivity with
 * dataRaw, the type "gps" and that path. The setters must be called before the share button is
 * tapped, since the screenshot needs the map and the intent carries dataRaw. The delete button
 * only closes the dialog in this code.
 */
package com.lanbetro.tv.Carcam.ui.share.dialogfragment;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.amap.api.maps2d.AMap;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.ui.share.ShareActivity;
import com.lanbetro.tv.Carcam.ui.tab.adapter.LvGspAdapter;

public class youji_share_delete extends DialogFragment {
    private final String TAG = "youji_share_delete";
    private AMap amap;//地图
    private int position;
    private String dataRaw;
    private LvGspAdapter.DeleteYoujiCallBack deleteYoujiCallBack;

    public void setDataRaw(String dataRaw) {
        this.dataRaw = dataRaw;
    }

    public void setAmap(AMap amap) {
        this.amap = amap;
    }

    public void setDeleteYoujiCallBack(LvGspAdapter.DeleteYoujiCallBack deleteYoujiCallBack) {
        this.deleteYoujiCallBack = deleteYoujiCallBack;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title and makes the window background transparent (colour 0), so only the
        // inflated layout is visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = inflater.inflate(R.layout.youji_share_delete, null);

        //分享
        RelativeLayout mLayout_share = (RelativeLayout) view.findViewById(R.id.share);
        mLayout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check runs first, then the login check. Either failure shows a short
                // toast and leaves the dialog open.
                if (!NetUtil.hasNetEx(getActivity())) {
                    ToastUtil.getShortToast(getActivity(), R.string.error_internet);
                } else {
                    PreferencesUtil preferencesUtil = new PreferencesUtil(getActivity());
                    if (!preferencesUtil.ifUserIsLogined()) {
                        ToastUtil.getShortToast(getActivity(), R.string.noLogin);
                    } else {
                        MakeMapScreenShot();
                    }
                }
            }
        });

        //删除
        RelativeLayout mLayout_delete = (RelativeLayout) view.findViewById(R.id.delete);
        mLayout_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping delete only dismisses the dialog; nothing else runs here.
                dismiss();
            }
        });

        return view;
    }

    private void MakeMapScreenShot() {
        // If setAmap was never called, the share tap only logs an error, and the dialog stays
        // open.
        if (amap == null) {
            Log.e(TAG, "截图失败");
        } else {
            // The screenshot arrives later through this listener, not during the click.
            amap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                @Override
                public void onMapScreenShot(Bitmap bitmap) {
                    // The image is written to the same constant path on every share. ShareActivity
                    // receives that path in the "path" extra, not the bitmap.
                    BitmapUtil.saveBitmapToSDCard(bitmap, Constant.z_constant.TEMP_AMAP_SCREEN_SHORT);
                    Log.e(TAG, "保存地图截图成功");
                    // By the time the screenshot callback runs, the fragment may be detached.
                    // getActivity() then returns null and no activity can be started, so the
                    // method stops after saving.
                    if (getActivity() == null) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ShareActivity.class);
                    intent.putExtra("dataRaw", dataRaw);
                    Log.d("dbg", "保存截图成功，传递数据" + dataRaw);
                    // "sentType" is set to "gps", which marks the shared content as map/trace data
                    // for ShareActivity.
                    intent.putExtra("sentType", "gps");
                    intent.putExtra("path", Constant.z_constant.TEMP_AMAP_SCREEN_SHORT);
                    startActivity(intent);
                    dismiss();
                }
            });
        }
    }
}
