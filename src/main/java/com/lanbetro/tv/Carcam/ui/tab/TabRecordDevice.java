/*
 * Shows a swipeable pager of supported recorder models while no camera is connected, and switches
 * to a single connected-device view when the shared flag Constant.CarRecordContant.bConnected is
 * set. initData builds the model list from built-in defaults, or from a cached hardware list when
 * that parses, then creates the indicator dots, wires the listeners and ends with onLoadItem,
 * which runs initNetView. Later refreshes arrive as string-named EventBus events handled in
 * onEventMainThread. State is shared with other screens through static fields: the
 * Constant.CarRecordContant lists and flag, TCPCommService.ProductModel, and the static page index
 * nCurItem.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PointF;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.base.KJFragment;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.interf.LoadSystemIniListener;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.ui.device.activity_grid_device;
import com.lanbetro.tv.Carcam.ui.guide.Connect_Guid_Activity;
import com.lanbetro.tv.Carcam.ui.login.activity_rewrite_login;
import com.lanbetro.tv.Carcam.ui.tab.adapter.PagerAdapter;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoActivity;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ini4j.InvalidFileFormatException;
import org.ini4j.Wini;
import org.videolan.libvlc.VLCApplication;

public class TabRecordDevice extends
        KJFragment implements View.OnClickListener {

    @BindView(id = R.id.device_name)
    private TextView tvdevice_name;
    @BindView(id = R.id.device_ssid)
    private TextView tvdevice_ssid;
    @BindView(id = R.id.text_connect_guid)
    private TextView text_connect_guid;

    @BindView(id = R.id.viewpager_device)
    private ViewPager viewPager;
    @BindView(id = R.id.help_btn)
    private RelativeLayout help_btn;
    static final String TAG = "TabRecordDevice";
    @BindView(id = R.id.deviceBtn)
    private RelativeLayout deviceBtn;
    @BindView(id = R.id.tipsBox)
    private LinearLayout tipsBox;
    @BindView(id = R.id.model_Image)
    private ImageView model_Image;//有网络后默认封面
    /**
     * One indicator dot per entry of images, built by initPoint; onPageSelected indexes it by page
     * number, so its length must match the adapter's page count.
     */
    private ImageView[] tips;
    /**
     * Static so other screens can read the selected model index; it is passed to them as the
     * "currentIndex" extra and is set both by swiping and by model matching.
     */
    public static int nCurItem = 0;
    /**
     * Backing list handed to PagerAdapter; it is refilled in place in initData, and refilled under
     * a fresh adapter when a download finishes.
     */
    private List<DeviceInfo> images;
    private AlertDialog dialog;
    private TCPService mTCPService;
    private View v = null;
    /**
     * Consumed by the "wificonnected" branch to open live video after the connection; it is reset
     * in initData and onPause.
     */
    private boolean bSelect = false;
    /**
     * Index of the dot currently drawn as selected, so the next page change knows which dot to
     * switch back off.
     */
    private int currentPage = 0;
    /**
     * Touch-down and latest touch positions, compared by the pager's touch listener to tell a tap
     * from a swipe.
     */
    private PointF downP = new PointF();
    private PointF curP = new PointF();
    /**
     * One-shot guard: set when "got_sys_info" has written the reported model name, so the next
     * setModelInfo call keeps that label instead of replacing it with the page's name;
     * setModelInfo then clears it.
     */
    private boolean bconnect_set = false;
    private String online;
    private String offline;
    /**
     * Label prefix placed in front of the model name whenever the "got_sys_info" events write the
     * device name.
     */
    private String strTem = "";

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle bundle) {
        v = inflater.inflate(R.layout.tab_record_device, container, false);
        return v;
    }

    @Override
    protected void initData() {
        super.initData();
        // The binding goes through the application context, so it is held by the application
        // rather than by the hosting activity.
        mTCPService = new TCPService();
        getActivity().getApplicationContext().bindService(
                new Intent(getActivity(), TCPCommService.class), mTCPService,
                Context.BIND_AUTO_CREATE);
        Resources res = getResources();
        online = res.getString(R.string.online);
        offline = res.getString(R.string.offline);
        strTem = getResources().getString(R.string.device_mc);

        bSelect = false;
        // Registered before any event is posted so onEventMainThread sees them; onDestroyView
        // unregisters it.
        EventBus.getDefault().register(this);
        isonline.setOnClickListener(this);
        help_btn.setOnClickListener(this);

        images = new ArrayList<DeviceInfo>();

        // The defaults read indexes 0 to 4 of this array, so it needs at least five entries or
        // initData throws.
        String[] device = res.getStringArray(R.array.planets_arry);
        // Built-in list of five models, used when no cached hardware list exists or when it fails
        // to parse.
        DeviceInfo mc1 = new DeviceInfo();
        mc1.setObjectName(res.getString(R.string.MC1aMC2));
        mc1.set_icon_local("drawable://2130837773");
        mc1.set_name(device[0]);
        images.add(mc1);

        DeviceInfo mc3 = new DeviceInfo();
        mc3.setObjectName(res.getString(R.string.MC3));
        mc3.set_icon_local("drawable://2130837774");
        mc3.set_name(device[1]);
        images.add(mc3);

        DeviceInfo mc6 = new DeviceInfo();
        mc6.setObjectName(res.getString(R.string.MC6));
        mc6.set_icon_local("drawable://2130837777");
        mc6.set_name(device[2]);
        images.add(mc6);

        DeviceInfo md2 = new DeviceInfo();
        md2.setObjectName(res.getString(R.string.MD2));
        md2.set_icon_local("drawable://2130837780");
        md2.set_name(device[3]);
        images.add(md2);

        DeviceInfo mk1 = new DeviceInfo();
        mk1.setObjectName(res.getString(R.string.MK1));
        mk1.set_icon_local("drawable://2130837784");
        mk1.set_name(device[4]);
        images.add(mk1);


        final PreferencesUtil preferencesUtil = new PreferencesUtil(getActivity());
        // When a cached hardware list is stored and parses, the defaults are discarded and the
        // pager is filled from Constant.CarRecordContant.mDeviceData instead.
        String result = preferencesUtil.getString("GetHwList", null);
        if (result != null) {
            boolean isOk = JsonUtils.parseHwList(result);
            if (isOk) {
                images.clear();
                for (DeviceInfo deviceInfo : Constant.CarRecordContant.mDeviceData) {
                    // 如果已经被下载完
                    if (new File(deviceInfo.get_icon_local()).exists()) {
                        images.add(deviceInfo);
                    } else {
                        String name = deviceInfo.get_name().toLowerCase();
                        if (name.contains("mc1")) {
                            deviceInfo.set_icon_local("drawable://2130837773");
                            images.add(deviceInfo);
                        } else if (name.contains("mc2")) {
                            deviceInfo.set_icon_local("drawable://2130837773");
                            images.add(deviceInfo);
                        } else if (name.contains("mc3")) {
                            deviceInfo.set_icon_local("drawable://2130837774");
                            images.add(deviceInfo);
                        } else if (name.contains("mc6")) {
                            deviceInfo.set_icon_local("drawable://2130837777");
                            images.add(deviceInfo);
                        } else if (name.contains("md2")) {
                            deviceInfo.set_icon_local("drawable://2130837780");
                            images.add(deviceInfo);
                        } else if (name.contains("mk1")) {
                            deviceInfo.set_icon_local("drawable://2130837784");
                            images.add(deviceInfo);
                        }
                    }
                }
            }
        }

        // Must run after images is final, since the dot array is sized from it.
        initPoint();
        int dw = getActivity().getWindow().getDecorView().getWidth();
        LinearLayout.LayoutParams tipsBoxlp = (LinearLayout.LayoutParams) tipsBox
                .getLayoutParams();
        // Centres the dot row by margin = (window width - row width) / 2; for a 720-pixel window
        // and a 120-pixel row the margin is 300.
        tipsBoxlp.leftMargin = (dw - tipsBox.getWidth()) / 2;
        tipsBox.setLayoutParams(tipsBoxlp);
        PagerAdapter adapter = new PagerAdapter(getActivity(), images);
        viewPager.setAdapter(adapter);

        // Sets isEn, which DownLoadDevicePic reads to choose between the two help-file language
        // variants.
        getDevice();
        if (NetUtil.hasNet(getActivity())) {
            // onEventMainThread below has no branch for this text.
            EventBus.getDefault().post(new BusEvent("GetDeviceList"));
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Any exception here, such as a page index past the end of tips, is swallowed, so
                // the page still changes but the dots and label may not.
                try {
                    // Turns the previous dot off before currentPage is overwritten, then lights
                    // the new one and refreshes the model label.
                    tips[currentPage]
                            .setBackgroundResource(R.drawable.not_cur_sel);
                    currentPage = arg0;
                    tips[arg0].setBackgroundResource(R.drawable.cur_sel);

                    nCurItem = arg0;

                    setModelInfo();
                } catch (Exception e) {
                }

            }
        });
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent arg0) {
                // Every event updates curP, but downP changes only on ACTION_DOWN. A tap is an UP
                // or CANCEL at exactly the down coordinates; any movement at all counts as a
                // swipe.
                curP.x = arg0.getX();
                curP.y = arg0.getY();
                if (arg0.getAction() == MotionEvent.ACTION_DOWN) {
                    downP.x = arg0.getX();
                    downP.y = arg0.getY();
                }
                if ((arg0.getAction() == MotionEvent.ACTION_UP || arg0
                        .getAction() == MotionEvent.ACTION_CANCEL)
                        && downP.x == curP.x && downP.y == curP.y) {
                    itemclick();
                    return true;
                }
                // While connected the listener consumes every event, which keeps the pager from
                // being swiped; when disconnected the pager receives the events and swipes
                // normally.
                return Constant.CarRecordContant.bConnected;
            }
        });

        deviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device grid opens only for a logged-in user and receives the current page
                // index; otherwise a toast is shown and the login screen opens.
                if (preferencesUtil.ifUserIsLogined()) {
                    Intent intent = new Intent(getActivity(), activity_grid_device.class);
                    intent.putExtra("currentIndex", nCurItem);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.login_please, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), activity_rewrite_login.class));
                }
            }
        });
        // The first refresh, which chooses between connected and disconnected layouts.
        onLoadItem(); // 刷新界面

    }

    boolean isEn = false;

    /**
     * isEn ends up false for the two Chinese locales SomeUtils checks and true for every other
     * locale.
     */
    private void getDevice() {
        if (SomeUtils.isZh(getContext()) || SomeUtils.isTw(getContext())) {
            isEn = false;
        } else {
            isEn = true;
        }
    }

    /**
     * For each shared device entry, downloads the help file in the language chosen by isEn and the
     * model icon, each only when both its URL and its local path are non-null. Each successful
     * download posts "DownDevicePicFinish", so the pager can be rebuilt once per completed file. A
     * null list is replaced by an empty one, which makes the loop a no-op.
     */
    public void DownLoadDevicePic() {
        if (Constant.CarRecordContant.mDeviceData == null) {
            Constant.CarRecordContant.mDeviceData = new ArrayList<DeviceInfo>();
            Constant.CarRecordContant.mDeviceData.clear();
        }
        for (int i = 0; i < Constant.CarRecordContant.mDeviceData.size(); i++) {
            String strUrl = Constant.CarRecordContant.mDeviceData.get(i).get_cnhelp();
            String strPath = Constant.CarRecordContant.mDeviceData.get(i).get_cnhelp_local();
            String iconUrl = Constant.CarRecordContant.mDeviceData.get(i).get_icon();
            String iconPath = Constant.CarRecordContant.mDeviceData.get(i).get_icon_local();
            if (isEn) {
                strUrl = Constant.CarRecordContant.mDeviceData.get(i).get_enhelp();
                strPath = Constant.CarRecordContant.mDeviceData.get(i).get_enhelp_local();
            }
            if (strUrl!=null&&strPath!=null)
            DownFile(strUrl, strPath);
            if (iconUrl!=null&&iconPath!=null)
            DownFile(iconUrl, iconPath);
        }
    }

    /**
     * Creates the icon directory, then downloads on a new thread through xUtils HttpUtils into
     * strFileName. Success posts "DownDevicePicFinish"; failure posts nothing, so the pager only
     * refreshes when a file arrives.
     */
    public void DownFile(String strUrl, final String strFileName) {
        if (strUrl != null) {
            try {
                FileUtils.makeDir(Constant.CarRecordContant.CONFIG_ICONPATH);
                // Copied to a final local so the anonymous thread can capture it.
                final String finalStrUrl = strUrl;
                new Thread() {
                    @Override
                    public void run() {

                        HttpUtils http = new HttpUtils();
                        http.download(finalStrUrl, strFileName, new RequestCallBack<File>() {
                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                EventBus.getDefault().post(new BusEvent("DownDevicePicFinish"));
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {

                            }
                        });

                    }
                }.start();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends one 10x10 dot per image to tipsBox, with 8-pixel side margins, highlighting the dot
     * at currentPage. It never clears tipsBox, so a caller that rebuilds must call removeAllViews
     * first or the old dots stay.
     */
    private void initPoint() {
        tips = new ImageView[images.size()]; // 小圆点图片的集合
        // 循环取得小点图片
        for (int i = 0; i < tips.length; i++) {
            ImageView img = new ImageView(getActivity());
            img.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            tips[i] = img;
            if (i == currentPage) {
                img.setBackgroundResource(R.drawable.cur_sel);
            } else {
                img.setBackgroundResource(R.drawable.not_cur_sel);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 8;
            params.rightMargin = 8;
            tipsBox.addView(img, params);// 往容器里加小圆点
        }
    }

    /**
     * Writes the current page's model name into the label only when disconnected and not guarded
     * by bconnect_set; a name of "unknow" leaves the label as it was. The guard is cleared on
     * every call. Example: after "got_sys_info" sets it, the next call skips the label and resets
     * the flag, so the call after that writes normally.
     */
    void setModelInfo() {
        if (!bconnect_set) {
            if (!Constant.CarRecordContant.bConnected) {
                // nCurItem must be a valid index into images; an index outside it throws here.
                String model = images.get(nCurItem).getObjectName();
                String strHead = getResources().getString(R.string.device_mc);
                if (!model.equals("unknow")) {
                    if (model.toLowerCase().contains("mk1")) {
                        deviceBtn.setVisibility(View.GONE);
                    }
                    tvdevice_name.setText(Html.fromHtml(strHead
                            + "<font color=\"#FFB957\">" + model + "</p>"));
                }
            }
        }
        bconnect_set = false;
    }

    /**
     * Returns null when NetUtil reports no Wi-Fi info; otherwise the raw SSID from WifiInfo, which
     * initNetView passes through StringUtil.formatSSID before display.
     */
    private String getSSID() {
        WifiInfo wifiInfo = NetUtil.checkWifiSsd(getActivity());
        String ssid = null;
        if (wifiInfo == null)
            ssid = null;
        else
            ssid = wifiInfo.getSSID();
        return ssid;
    }

    /**
     * Acts only when connected, with a known SSID and an active Wi-Fi link. It starts
     * TCPCommService, then opens live video through MeHomeService, or asks for confirmation
     * through NoticeLive when a download is still running.
     */
    void itemclick() {
        if (Constant.CarRecordContant.bConnected) {
            String ssidCheck = getSSID();
            if (ssidCheck != null) {
                if (NetUtil.checkWifiIsConnect(getActivity())) {
                    Log.e(TAG, "TCPCommService isTcpCommRunning: "
                            + TCPCommService.isTcpCommRunning());
                    Log.e(TAG, "start TCPCommService");
                    getActivity().getApplicationContext()
                            .startService(
                                    new Intent().setClass(getActivity()
                                            .getApplicationContext(), TCPCommService.class));
                    {
                        {
                            if (Downning() == false) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                MeHomeService.startDefault(getActivity(), IjkVideoActivity.class);
                            } else {
                                NoticeLive();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Restyles the connection badge: sets the text, resolves txt_color as a colour state list and
     * uses txt_bg as the background drawable.
     */
    private void setOnlineText(String text, int txt_color, int txt_bg) {
        Resources resource = getActivity().getResources();
        isonline.setText(text);
        ColorStateList txt_red = resource.getColorStateList(txt_color);
        isonline.setTextColor(txt_red);
        isonline.setBackgroundDrawable(resource.getDrawable(txt_bg));
    }

    @BindView(id = R.id.isonline)
    private TextView isonline;

    /**
     * Two layouts. Connected with a known SSID: show the model image, hide the pager, dots and
     * help button, mark online, and select the page for the reported model. Disconnected: show the
     * pager, dots and help button, mark offline and label the current page. Connected with a null
     * SSID changes nothing. Any exception ends the refresh silently, leaving the layout partly
     * updated.
     */
    void initNetView() {
        try {

            if (Constant.CarRecordContant.bConnected) {
                String strSsidGetNew = getSSID();
                if (strSsidGetNew != null) {
                    model_Image.setVisibility(View.VISIBLE);
                    ModelImageLoad.loadMedelImage(getContext(), model_Image);
                    viewPager.setVisibility(View.GONE);
                    setOnlineText(online, R.color.white, R.drawable.bg_statec);

                    if (NetUtil.checkWifiIsConnect(getActivity())) {
                        Log.e(TAG, "TCPCommService isTcpCommRunning: "
                                + TCPCommService.isTcpCommRunning());
                        Log.e(TAG, "start TCPCommService");
                        // Starting the service again each refresh; the started service is separate
                        // from the binding made in initData.
                        getActivity().getApplicationContext()
                                .startService(
                                        new Intent().setClass(getActivity()
                                                .getApplicationContext(), TCPCommService.class));
                        tvdevice_ssid.setText(StringUtil.formatSSID(strSsidGetNew));
                        String strTem = getResources().getString(R.string.device_mc);
                        Log.e(TAG, "----TCPCommService.ProductModel: " + TCPCommService.ProductModel);

                        if ((strSsidGetNew.toLowerCase().contains("mk1")) || (TCPCommService.ProductModel.toLowerCase().contains("mk1"))) {
                            deviceBtn.setVisibility(View.GONE);
                        } else {
                            deviceBtn.setVisibility(View.GONE);
                        }

                        // With no usable reported model, the first entry whose name contains "/"
                        // is selected and the scan stops. Otherwise every entry equal to the MC2
                        // string is selected, and a later match overrides an earlier one. Example:
                        // names "x", "y", "a/b" select index 2.
                        if (TCPCommService.ProductModel.equals("unknow")) {
                            int count = 0;

                            for (DeviceInfo deviceInfo : images) {
                                String strTemp = deviceInfo.getObjectName().toLowerCase();
                                if (strTemp.contains("/")) {
                                    viewPager.setCurrentItem(count);
                                    currentPage = count;
                                    nCurItem = count;
                                    break;
                                } else {
                                    if (strTemp.equals(getString(R.string.MC2))) {
                                        viewPager.setCurrentItem(count);
                                        currentPage = count;
                                        nCurItem = count;
                                    }
                                }
                                count++;
                            }
                            // Tells the adapter to redraw after the page was moved.
                            viewPager.getAdapter().notifyDataSetChanged();


                            // Labels the view from the entry just selected; when no entry matched,
                            // nCurItem keeps its previous value.
                            String model = images.get(nCurItem).getObjectName();
                            String strHead = getResources().getString(R.string.device_mc);
                            if (model.toLowerCase().contains("mk1")) {
                                deviceBtn.setVisibility(View.GONE);
                            }
                            tvdevice_name.setText(Html.fromHtml(strHead
                                    + "<font color=\"#FFB957\">" + model + "</p>"));

                        } else {

                            tvdevice_name.setText(Html.fromHtml(strTem
                                    + "<font color=\"#FFB957\">"
                                    + TCPCommService.ProductModel + "</p>"));
                            // Selects the pager entry that matches the reported product model.
                            forSetCurrentDevice(); // 设置设备

                        }
                    } else {
                        // Connected flag set but Wi-Fi link down: the view shows the
                        // device-selection prompt and the current page's label.
                        tvdevice_ssid.setText(getResources().getString(
                                R.string.sel_device));
                        viewPager.setClickable(true);
                        setModelInfo();
                    }

                    // These run for the connected layout whether or not the Wi-Fi check passed, so
                    // the pager stays non-clickable and the dots and help button stay hidden.
                    if (viewPager != null)
                        viewPager.setClickable(false);
                    if (tipsBox != null)
                        tipsBox.setVisibility(View.INVISIBLE);
                    if (help_btn != null)
                        help_btn.setVisibility(View.GONE);

                }
            } else {
                // Disconnected layout: pager and help button back, offline badge, prompt text, and
                // the label taken from the page in view.
                model_Image.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                setOnlineText(offline, R.color.lightOrange, R.drawable.bg_state);
                tvdevice_ssid.setText(getResources().getString(
                        R.string.sel_device));
                viewPager.setClickable(true);
                if (tipsBox != null)
                    tipsBox.setVisibility(View.VISIBLE);
                deviceBtn.setVisibility(View.GONE);
                if (help_btn != null)
                    help_btn.setVisibility(View.VISIBLE);
                setModelInfo();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Matches TCPCommService.ProductModel against each entry name without regard to case. A name
     * containing "/" is split, and only its first two parts are compared. An exact match selects
     * that entry and stops; a containment match selects it but keeps scanning, so a later match
     * can override. Example: model "MC2S" against "mc1/mc2" contains "mc2", so index 0 is
     * selected; a later "mc3" does not match, and index 0 stays.
     */
    private void forSetCurrentDevice() {
        int count = 0;
        for (DeviceInfo deviceInfo : images) {
            String strTemp = deviceInfo.getObjectName().toLowerCase();
            if (strTemp.contains("/")) {
                String[] strModel = strTemp.split("/");
                if (TCPCommService.ProductModel.toLowerCase().equals(strModel[0].toLowerCase()) ||
                        TCPCommService.ProductModel.toLowerCase().equals(strModel[1].toLowerCase())) {
                    // setCurrentItem fires the page listener when the page changes, which moves
                    // the highlight dot before the indexes are stored here.
                    viewPager.setCurrentItem(count);
                    currentPage = count;
                    nCurItem = count;
                    break;
                } else if (TCPCommService.ProductModel.toLowerCase().contains(strModel[0].toLowerCase()) ||
                        TCPCommService.ProductModel.toLowerCase().contains(strModel[1].toLowerCase())) {
                    viewPager.setCurrentItem(count);
                    currentPage = count;
                    nCurItem = count;
                }
            } else {
                if (TCPCommService.ProductModel.toLowerCase().equals(strTemp)) {
                    viewPager.setCurrentItem(count);
                    nCurItem = count;
                    currentPage = count;
                    break;
                } else if (TCPCommService.ProductModel.toLowerCase().contains(strTemp)) {
                    viewPager.setCurrentItem(count);
                    nCurItem = count;
                    currentPage = count;
                }
            }
            count++;
        }
        viewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * greenrobot EventBus calls this on the main thread because of the method name. The event text
     * is compared without regard to case, and the first matching branch handles the event.
     */
    public void onEventMainThread(BusEvent event) {
        Log.e(TAG, "----" + event.getText());
        if (event.getText().equalsIgnoreCase("wificonnected")) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            {
                // Fetches the device's system ini. On success, each key named in
                // R.array.machine_ini_fields is read from section "funcset" and stored in
                // preferences under the same name. A parse or read error is logged, and keys
                // stored before it stay stored.
                ApiUtils.GoDownloadSystemIni(new LoadSystemIniListener() {
                    @Override
                    public void downloadSuccess() {
                        // 下载成功
                        PreferencesUtil preferencesUtil = new PreferencesUtil(getActivity());
                        String path = Constant.SDPath.PATH_SYSTEM_INI;
                        File file = new File(path);
                        if (file.exists()) {
                            Wini ini = null;
                            try {
                                ini = new Wini(file);

                                String[] machine_infos = getResources().getStringArray(R.array.machine_ini_fields);
                                for (int i = 0; i < machine_infos.length; i++) {
                                    String value = ini.get("funcset", machine_infos[i]);
                                    Log.e(TAG, machine_infos[i] + " : " + value);
                                    preferencesUtil.setString(machine_infos[i], value);
                                }

                            } catch (InvalidFileFormatException e) {
                                Log.e(TAG, e.toString());
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                Log.e(TAG, e.toString());
                                e.printStackTrace();
                            } catch (IOException e) {
                                Log.e(TAG, e.toString());
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void downloadFail() {
                    }
                });
            }
            // The refresh runs right away, without waiting for the ini download to finish.
            onLoadItem();
            if (bSelect) {
                bSelect = false;

                // Same decision as a pager tap, without the half-second pause: live video unless a
                // download is running, in which case confirmation is asked first.
                if (Downning() == false) {
                    MeHomeService.startDefault(getActivity(), IjkVideoActivity.class);
                } else {
                    NoticeLive();
                }

            }

        } else if (event.getText().equalsIgnoreCase("wifidisconnected")) {
            // On disconnect, clears the identification-code flag and the shared video list, then
            // refreshes into the offline layout.
            PreferencesUtil preferencesUtil = new PreferencesUtil(getActivity());
            preferencesUtil.setBoolean("Identi_Code_Need", false);
            Constant.CarRecordContant.mVideoInfo.clear();
            onLoadItem(); // 要刷新界面
        } else if (event.getText().equalsIgnoreCase("AllDownComplete")) { //down compleye cancel noti
            MeHomeService.CancelNoti(getActivity());
        } else if (event.getText().equalsIgnoreCase("isRunning")) { //down isRunning
            MeHomeService.setNotiType();
        } else if (event.getText().equalsIgnoreCase("isNotRunning")) { //down isNotRunning cancel noti
            MeHomeService.CancelNoti(getActivity());
        } else if (event.getText().equalsIgnoreCase("DeviceListChange")) {
            onLoadItem();
        } else if (event.getText().equalsIgnoreCase("wifistatechange")) {
            onLoadItem();
        } else if (event.getText().equalsIgnoreCase(
                "Message_SharedPerence_Devices_Update")) {
            onLoadItem();
        } else if (event.getText().equalsIgnoreCase(
                "got_sys_info")
                || event.getText().equalsIgnoreCase(
                "got_sys_info_2")
                ) {
            // Only a non-blank model is used. "unknow" leaves the label alone, but bconnect_set is
            // still set and the page match is still tried.
            String strModel = event.getModel();
            Log.e(TAG, "----event.getModel():" + strModel);
            if (strModel != null && !strModel.trim().equalsIgnoreCase("")) {

                if (tvdevice_name != null) {
                    if (!strModel.equals("unknow")) {
                        if (strModel.toLowerCase().contains("mk1")) {
                            deviceBtn.setVisibility(View.GONE);
                        }
                        tvdevice_name.setText(Html.fromHtml(strTem
                                + "<font color=\"#FFB957\">" + strModel + "</p>"));

                    }
                    // Stops the next setModelInfo call from overwriting the label written above.
                    bconnect_set = true;
                    forSetCurrentDevice(); // 设置设备
                } else {
                    Log.d("dbgtag", "tvdevice_nam为null");
                }
            }

        } else if (event.getText().equalsIgnoreCase("DownDevicePicFinish")) {
            if (Constant.CarRecordContant.mDeviceData == null)
                return;

            // Remembers the page in view so it can be restored after the adapter is replaced.
            currentPage = viewPager.getCurrentItem();
            images.clear();
            // Same rule as in initData: keep entries with a downloaded icon, substitute a bundled
            // drawable for known names, drop the rest.
            for (DeviceInfo deviceInfo : Constant.CarRecordContant.mDeviceData) {
                // 如果已经被下载完
                if (new File(deviceInfo.get_icon_local()).exists()) {
                    images.add(deviceInfo);
                } else {
                    String name = deviceInfo.get_name().toLowerCase();
                    if (name.contains("mc1")) {
                        deviceInfo.set_icon_local("drawable://2130837773");
                        images.add(deviceInfo);
                    } else if (name.contains("mc2")) {
                        deviceInfo.set_icon_local("drawable://2130837773");
                        images.add(deviceInfo);
                    } else if (name.contains("mc3")) {
                        deviceInfo.set_icon_local("drawable://2130837774");
                        images.add(deviceInfo);
                    } else if (name.contains("mc6")) {
                        deviceInfo.set_icon_local("drawable://2130837777");
                        images.add(deviceInfo);
                    } else if (name.contains("md2")) {
                        deviceInfo.set_icon_local("drawable://2130837780");
                        images.add(deviceInfo);
                    } else if (name.contains("mk1")) {
                        deviceInfo.set_icon_local("drawable://2130837784");
                        images.add(deviceInfo);
                    }
                }
            }

            // Old dots must go before initPoint, which only appends.
            tipsBox.removeAllViews();
            if (getActivity() != null) {
                // Falls back to the first page when the list shrank past the remembered one; for
                // example page 4 with three entries becomes page 0.
                if (images.size() <= currentPage) {
                    currentPage = 0;
                }
                initPoint();

                PagerAdapter adapter = new PagerAdapter(getActivity(), images);
                viewPager.setAdapter(adapter);

                int temPage = images.size();
                if (temPage > currentPage) {
                    viewPager.setCurrentItem(currentPage);
                }
            }
        }
    }

    /**
     * Stops two services by action-only intents and then kills this process, so no code after this
     * call runs.
     */
    void KillMySelful() {
        VLCApplication.getAppContext().stopService(
                new Intent("zzService"));
        VLCApplication.getAppContext().stopService(
                new Intent("MeHomeService"));
        int nPid = android.os.Process.myPid();
        android.os.Process.killProcess(nPid);
    }

    /**
     * Only when no download is running: clears and nulls five shared lists, then ends the process.
     * While a download runs it does nothing. Exceptions are swallowed.
     */
    void Clean() {
        try {
            if (!Downning()) {
                {

                    if (Constant.CarRecordContant.mVideoInfo != null) {
                        Constant.CarRecordContant.mVideoInfo.clear();
                        Constant.CarRecordContant.mVideoInfo = null;
                    }

                    if (Constant.CarRecordContant.VideoTotalTime != null) {
                        Constant.CarRecordContant.VideoTotalTime.clear();
                        Constant.CarRecordContant.VideoTotalTime = null;
                    }

                    if (Constant.CarRecordContant.VideoTimeRange != null) {
                        Constant.CarRecordContant.VideoTimeRange.clear();
                        Constant.CarRecordContant.VideoTimeRange = null;
                    }

                    if (Constant.CarRecordContant.CuteList != null) {
                        Constant.CarRecordContant.CuteList.clear();
                        Constant.CarRecordContant.CuteList = null;
                    }

                    if (Constant.CarRecordContant.CombineList != null) {
                        Constant.CarRecordContant.CombineList.clear();
                        Constant.CarRecordContant.CombineList = null;
                    }
                }
                KillMySelful();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        // Clears the pending launch so a later "wificonnected" event does not open video on its
        // own.
        bSelect = false;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initData; events posted after this point are no longer
        // delivered to this fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bconnect_set = false;
        // Cleanup runs only when VLCApplication reports the app is not in the foreground; then the
        // notification is cancelled and Clean may end the process.
        if (!VLCApplication.isAppCurrentTop()) {
            MeHomeService.CancelNoti(getActivity());
            Clean();
        }
    }

    /**
     * Returns true when any entry in the shared video list has isRunning set. A null list is
     * replaced by an empty one first, so callers need no null check and an empty list yields
     * false.
     */
    public boolean Downning() {
        if (Constant.CarRecordContant.mVideoInfo == null) {
            Constant.CarRecordContant.mVideoInfo = new ArrayList<>();
            Constant.CarRecordContant.mVideoInfo.clear();
        }
        boolean bHaveDown;
        for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
            bHaveDown = Constant.CarRecordContant.mVideoInfo.get(i).isRunning;
            if (bHaveDown)
                return true;
        }
        return false;

    }

    private void onLoadItem() {
        initNetView();

    }

    /**
     * Warns that a download is in progress. Cancel only closes the dialog; OK marks every download
     * not running, cancels the notification and opens live video.
     */
    private void NoticeLive() {

        final ErrorDialog errorDialog = new ErrorDialog(getActivity(),
                getString(R.string.notice_down_live),
                1);
        errorDialog.show();
        errorDialog.getBtn_1().setText(getString(R.string.Cancel));
        errorDialog.getBtn_2().setText(getString(R.string.ok));
        errorDialog.getBtn_2().setTextColor(getActivity().getResources().getColor(R.color.frameActivityBlack));
        errorDialog.setBtn1Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
        errorDialog.setBtn2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK action does nothing when the shared list has been nulled, for example by
                // Clean.
                if (Constant.CarRecordContant.mVideoInfo != null) {
                    for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
                        Constant.CarRecordContant.mVideoInfo.get(i).isRunning = false;
                    }
                    MeHomeService.CancelNoti(getActivity());
                    MeHomeService.startDefault(getActivity(), IjkVideoActivity.class);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The badge opens live video when connected (or asks first while a download runs) and
        // opens the system Wi-Fi settings when disconnected. The help button opens the connection
        // guide for the current page index.
        switch (v.getId()) {
            case R.id.isonline: {
                if (Constant.CarRecordContant.bConnected) {
                    if (Downning() == false) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        MeHomeService.startDefault(getActivity(), IjkVideoActivity.class);
                    } else {
                        NoticeLive();
                    }
                } else {
                    Intent intentwifi = new Intent(
                            android.provider.Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intentwifi);
                }
            }
            break;
            case R.id.help_btn:
                // The guide starts from a background thread after a one-second pause; the new-task
                // flag allows starting it from there, and any exception is swallowed.
                new Thread() {
                    public void run() {
                        try {
                            System.gc();
                            Thread.sleep(1000);

                            Intent intent = new Intent(getActivity(), Connect_Guid_Activity.class);
                            intent.putExtra("currentIndex", nCurItem);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            getActivity().startActivity(intent);

                        } catch (Exception e) {
                        }
                    }

                }.start();

                break;
        }
    }
}
