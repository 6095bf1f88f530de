/*
 * Shows Wi-Fi scan results as rows of wifi_info_item, each with its SSID, a signal icon chosen
 * from the RSSI level, and a lock icon hidden for networks whose capabilities mark them as open. A
 * null list gives zero rows, and setWifiInfos swaps the list. Rows are recycled through a
 * ViewHolder in the view's tag, and each bind resets both icons, so a recycled row never keeps the
 * previous network's state.
 */
package com.lanbetro.tv.Carcam.ui.setting.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;

import java.util.List;

public class WifiAdapter extends BaseAdapter {
    private final String TAG = "WifiAdapter";
    private List<ScanResult> wifiInfos;
    private Context context;
    private static final int WIFI_NEED_PASSWORD = 0;
    private static final int WIFI_NO_PASSWORD = 1;
    private static final int WIFI_NOT_CONNECTED = 2;

    /**
     * 如果auth字段为空串（""）或"[ESS]"，表示wifi是open的
     */
    public static final String WIFI_AUTH_OPEN = "";
    public static final String WIFI_AUTH_ROAM = "[ESS]";

    public void setWifiInfos(List<ScanResult> devices) {
        this.wifiInfos = devices;
    }

    public WifiAdapter(Context context, List<ScanResult> wifiInfos) {
        this.wifiInfos = wifiInfos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return wifiInfos == null ? 0 : wifiInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {
        TextView name;
        ImageView level;
        ImageView wifiLock;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.wifi_info_item, null);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.level = (ImageView) view.findViewById(R.id.levelIv);
            holder.wifiLock = (ImageView) view.findViewById(R.id.wifiLock);
            holder.level.setVisibility(View.VISIBLE);
            holder.wifiLock.setVisibility(View.VISIBLE);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The list is non-null here, because getCount returns zero for a null list.
        ScanResult bean = wifiInfos.get(position);
        // level is the signal strength in dBm and is mapped by bands. 0 to -50 gives wifi_level.
        // Below -50 down to -80 gives wifi_level2. Below -80 down to -100 gives wifi_level1.
        // Anything else, whether positive or below -100, gives wifi_level0. For example, -65 and
        // -75 both show wifi_level2.
        int level = bean.level;

        if (level <= 0 && level >= -50) {
            holder.level.setImageResource(R.drawable.wifi_level);
        } else if (level < -50 && level >= -70) {
            holder.level.setImageResource(R.drawable.wifi_level2);
        } else if (level < -70 && level >= -80) {
            holder.level.setImageResource(R.drawable.wifi_level2);
        } else if (level < -80 && level >= -100) {
            holder.level.setImageResource(R.drawable.wifi_level1);
        } else {
            holder.level.setImageResource(R.drawable.wifi_level0);
        }

        holder.name.setText(bean.SSID);
        // The lock is shown first on every bind, so a recycled row that hid it for an open network
        // shows it again for a secured one.
        holder.wifiLock.setVisibility(View.VISIBLE);
        if (bean.capabilities != null) {
            // Trimming lets surrounding whitespace still match. For example, "[ESS]" alone hides
            // the lock, while "[WPA2-PSK-CCMP][ESS]" keeps it.
            String capabilities = bean.capabilities.trim();
            if (capabilities != null
                    && (capabilities.equals(WIFI_AUTH_OPEN) || capabilities.equals(WIFI_AUTH_ROAM))) {
                holder.wifiLock.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
