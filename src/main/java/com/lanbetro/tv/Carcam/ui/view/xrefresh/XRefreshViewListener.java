/*
 * Handles pull-to-refresh callbacks for an XRefreshView, deciding whether a refresh goes ahead and
 * recording the refresh time in preferences. onRefresh first checks the stored Identi_Code_Need
 * flag. If it is set, it shows a toast, stops the refresh and reports failure through the download
 * callback. If Constant.CarRecordContant.bConnected is true, it asks MeHomeService for the video
 * list and returns. In every other case it stops the refresh at once and stores the view's last
 * refresh time under spKeyRefreshTime, which onRelease also does.
 */
package com.lanbetro.tv.Carcam.ui.view.xrefresh;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.callback.IDownloadImageAndVedio;
import com.lanbetro.tv.Carcam.service.MeHomeService;

import org.videolan.libvlc.VLCApplication;

public class XRefreshViewListener  implements XRefreshView.XRefreshViewListener {
    private final String TAG="XRefreshViewListener";
    private PreferencesUtil preferencesUtil;
    private final String spKeyRefreshTime="spKeyRefreshTime";
    private Context context;
    private IDownloadImageAndVedio iDownloadImageAndVedio;
    private XRefreshView xRefreshView;
    private String imageList=null;
    private String VedioList=null;
    /**
     * Both URLs are built when the listener is constructed, from the ip value VLCApplication holds
     * at that moment.
     */
    private final String imageListUrl ="http://"+VLCApplication.getInstrance().ip+"/ini.htm?cmd=alarmimagelist";
    private final String vedioListUrl ="http://"+VLCApplication.getInstrance().ip+"/ini.htm?cmd=alarmvideolist";

    public XRefreshViewListener( Context _context, IDownloadImageAndVedio _iDownloadImageAndVedio, XRefreshView _xRefreshView ){
        iDownloadImageAndVedio=_iDownloadImageAndVedio;
        xRefreshView=_xRefreshView;
        preferencesUtil=new PreferencesUtil( _context );
        context=_context;
    }
    @Override
    public void onRefresh() {
        Log.e( TAG , "xrefresh : refresh" );

        // 需要验证码
        if( preferencesUtil.getBoolean( "Identi_Code_Need" , false) ){
            Toast.makeText(context, context.getString(R.string.need_veryfy), Toast.LENGTH_SHORT).show();
            xRefreshView.stopRefresh();
            // The failure callback runs after stopRefresh, so whoever gets it sees the header
            // already stopped.
            iDownloadImageAndVedio.DownLoadImageVedioOnFail();
            return;
        }

        //记录仪有连接
        if( Constant.CarRecordContant.bConnected ){

            Log.e( TAG , "记录仪视频界面，禁止同步" );
            MeHomeService.GetVideoList();
            return ;
        }
        Log.e(TAG,"STOP_REFRESH");
        xRefreshView.stopRefresh();
        long lastTime=xRefreshView.getLastRefreshTime();
        preferencesUtil.setLong( spKeyRefreshTime , lastTime);
    }

    @Override
    public void onLoadMore(boolean isSlience) {

    }

    @Override
    public void onRelease(float direction) {
        Log.e( TAG , "xrefresh : onRelease" );
        long lastTime=xRefreshView.getLastRefreshTime();
        preferencesUtil.setLong( spKeyRefreshTime , lastTime);
    }

    @Override
    public void onHeaderMove(double headerMovePercent, int offsetY) {

    }
}
