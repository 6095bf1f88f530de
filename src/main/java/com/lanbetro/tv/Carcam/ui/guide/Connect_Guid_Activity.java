/*
 * Shows a setup guide image for the device model picked in a spinner. init fills the shared label
 * list and the instance DeviceInfo list, first from a string array and then, if a saved
 * "GetHwList" JSON string parses successfully, from Constant.CarRecordContant.mDeviceData.
 * onCreate binds both lists to the spinner, preselects the "currentIndex" intent extra, registers
 * with EventBus and asks for a device list when a network is available. Each selection picks a
 * Chinese or English help path and a fallback drawable, and LoadImage then getImage hand them to
 * ImageLoader.
 */
package com.lanbetro.tv.Carcam.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.ui.view.CustomerSpinner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.videolan.libvlc.VLCApplication;

public class Connect_Guid_Activity extends Activity {
	private final String TAG = Connect_Guid_Activity.class.getSimpleName();
	private ImageView img_readme;
	private CustomerSpinner spinner1;
	public ArrayList<DeviceInfo> dlist = new ArrayList<DeviceInfo>();
	/**
	 * Static, so one label list is shared by every instance; init clears it before refilling, and
	 * it must stay index-aligned with dlist.
	 */
	public static ArrayList<String> list = new ArrayList<String>();
	private ModelAdapter modelAdapter;
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_guid);
		ImageView mback = (ImageView) findViewById(R.id.back);
		mback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Connect_Guid_Activity.this.finish();
			}
		});
		img_readme = (ImageView) findViewById(R.id.img_readme);
		spinner1 = (CustomerSpinner) findViewById(R.id.spinner1);
        // Must run before setList and the adapter are created, since both read the lists that init
        // fills.
        init();
        spinner1.setList(list);
		modelAdapter = new ModelAdapter(Connect_Guid_Activity.this, dlist);
		spinner1.setAdapter(modelAdapter);
		Intent i = getIntent();
		index = i.getIntExtra("currentIndex", 0);
		spinner1.setSelection(index);
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		ChangeGuideMap();
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				if (dlist.get(position) != null) {
					String loalFile = dlist.get(position).get_cnhelp_local();
					// Stays a transparent colour when the name matches no model. Checks run in
					// order, so "MC6 Pro" becomes "mc6 pro" and only matches the last branch,
					// while a name containing both "mc1" and "mc3" gets the mc1 image.
					int failId = R.color.transparent;
					String name = dlist.get(position).getObjectName();
					Log.d("zwh", "读取的localFile=" + loalFile + "----name=" + name);
					if (name != null && (name.toLowerCase().contains("mc1") || name.toLowerCase().contains("mc2"))) {
						failId = R.drawable.readme;
					} else if (name != null && name.toLowerCase().contains("mc3")) {
						failId = R.drawable.mc3cn;
					} else if (name != null && name.toLowerCase().contains("mc6")) {
						failId = R.drawable.mc6cn;
					}
					// Traditional or simplified Chinese keeps the cn path and Chinese fallbacks;
					// every other locale switches to the en path and English fallbacks.
					if (SomeUtils.isTw(Connect_Guid_Activity.this) || SomeUtils.isZh(Connect_Guid_Activity.this)) {
					} else {
						loalFile = dlist.get(position).get_enhelp_local();
						if (name != null && (name.toLowerCase().contains("mc1") || name.toLowerCase().contains("mc2"))) {
							failId = R.drawable.readme_en;
						} else if (name != null && name.toLowerCase().contains("mc3")) {
							failId = R.drawable.mc3en;
						} else if (name != null && name.toLowerCase().contains("mc6")) {
							failId = R.drawable.mc6en;
						}

					}
					LoadImage(loalFile,failId);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}
    private void LoadImage(String loalFile,int failId) {
		if (!NetUtil.hasNetEx(this)) {
			loalFile = "file://" + loalFile;

			getImage(loalFile,failId);
		} else {
			if (Constant.CarRecordContant.mDeviceData != null && Constant.CarRecordContant.mDeviceData.size() > 0) {
				loalFile = "file://" + loalFile;
				getImage(loalFile,failId);
			} else {
				getImage(loalFile,failId);
			}
		}
	}
    public void getImage(String loadUrl,int failId) {
        // failId goes into the display options; the listener only logs and resizes the view.
        ImageLoader.getInstance().displayImage(loadUrl, img_readme,
                ImageOptionUtils.getf1OptionOril(failId), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        Log.d("zwh", "url=" + imageUri + "-------");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Log.d("zwh", "url=" + "加载失败");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Log.d("zwh", "url=" + "加载完成");
						int H = VLCApplication.getInstrance().HEIGHT;
						int Height = (int) (((float) img_readme.getWidth() / (float) loadedImage.getWidth()) * loadedImage.getHeight());
						Log.d("zwh", "图片的高德：" + loadedImage.getHeight());
						// The view keeps full parent width but takes the bitmap's own pixel
						// height, so a 720x1500 bitmap makes it 1500 px tall.
						img_readme.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadedImage.getHeight()));
                    }
                });
    }
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
    public void onEventMainThread(BusEvent event) {
		if (event.getText().equalsIgnoreCase("DownDevicePicFinish")) {
		}
	}
	/**
	 * Rebuilds both lists. It clears only list first, so dlist entries from earlier calls remain
	 * until the saved-data branch clears it.
	 */
	public void init() {
        String[] planets = getResources().getStringArray(R.array.planets_arry);
        list.clear();
        Collections.addAll(list, planets);
        int i = 0;
        for (String s : list) {
            DeviceInfo d = new DeviceInfo();
            d.setObjectName(s);
            d.set_name(s);
            // Only the first three array entries get fixed help drawable URIs; later entries keep
            // whatever DeviceInfo starts with.
            if (i == 0) {
                d.set_cnhelp_local("drawable://2130837893");
                d.set_enhelp_local("drawable://2130837894");
            } else if (i == 1) {
                d.set_cnhelp_local("drawable://2130837775");
                d.set_enhelp_local("drawable://2130837776");
            } else if (i == 2) {
                d.set_cnhelp_local("drawable://2130837778");
                d.set_enhelp_local("drawable://2130837779");
            }
            dlist.add(d);
            i++;
        }
		PreferencesUtil p = new PreferencesUtil(this);
		String result = p.getString("GetHwList", null);
		if (result != null) {
			boolean isOk = JsonUtils.parseHwList(result);
			// Only a successful parse replaces the defaults. A missing or unparsable saved string
			// leaves the string-array entries in place.
			if (isOk) {
                dlist.clear();
                list.clear();
                for (DeviceInfo deviceInfo : Constant.CarRecordContant.mDeviceData) {
                    // A device whose icon file exists is kept as-is, with its label prefixed by
                    // the device_mc string.
                    if (new File(deviceInfo.get_icon_local()).exists()) {
						list.add(getResources().getString(R.string.device_mc) + deviceInfo.getObjectName());
						dlist.add(deviceInfo);
					}else{
						// Without the icon file, a device is kept only if its name contains mc1,
						// mc2, mc3 or mc6, and gets fixed help URIs. Any other device is dropped
						// from both lists, and each kept one is added to both, keeping indices
						// aligned.
						String d = deviceInfo.get_name().toLowerCase();
						if (d.contains("mc1")) {
							deviceInfo.set_cnhelp_local("drawable://2130837893");
							deviceInfo.set_enhelp_local("drawable://2130837894");
							dlist.add(deviceInfo);
							list.add(getResources().getString(R.string.device_mc) + deviceInfo.getObjectName());
						} else if (d.contains("mc2")) {
							deviceInfo.set_cnhelp_local("drawable://2130837893");
							deviceInfo.set_enhelp_local("drawable://2130837894");
							dlist.add(deviceInfo);
							list.add(getResources().getString(R.string.device_mc) + deviceInfo.getObjectName());
						} else if (d.contains("mc3")) {
							deviceInfo.set_cnhelp_local("drawable://2130837775");
							deviceInfo.set_enhelp_local("drawable://2130837776");
							dlist.add(deviceInfo);
							list.add(getResources().getString(R.string.device_mc) + deviceInfo.getObjectName());
						} else if (d.contains("mc6")) {
							deviceInfo.set_cnhelp_local("drawable://2130837778");
							deviceInfo.set_enhelp_local("drawable://2130837779");
							dlist.add(deviceInfo);
							list.add(getResources().getString(R.string.device_mc) + deviceInfo.getObjectName());
						}
					}

                }
			}
		}
	}
	void ChangeGuideMap() {
		// The request is posted only when NetUtil.hasNet reports a connection; offline the lists
		// from init are used alone.
		if (NetUtil.hasNet(this)) {
			EventBus.getDefault().post(new BusEvent("GetDeviceList"));
		}
	}
}
