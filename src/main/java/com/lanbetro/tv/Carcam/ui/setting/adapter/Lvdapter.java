/*
 * Builds the machine setting list, with one row per entry of the machine_setting_array string
 * resource, each freshly inflated from item_machine_setting. Positions 1, 2 and 3 become switch
 * rows: the icon reflects a stored preference ("connectauth", "snapshot_associate_video",
 * "hwdecode"), and clicks go to listeners that the hosting activity passes through the setters.
 * Other positions keep the switch hidden and show only their title. Binding position 3 also copies
 * the stored hardware-decode choice into VLCApplication.hwdecode. A setter that was never called
 * leaves its switch with a null listener.
 */
package com.lanbetro.tv.Carcam.ui.setting.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_setting;

import org.videolan.libvlc.VLCApplication;

public class Lvdapter extends BaseAdapter {
    public Context context;
    private String[] titiles;
    public Resources res;
    /**
     * Used here only to read switch states, which are treated as on when the stored string is "1".
     */
    private PreferencesUtil preferencesUtil;
    private activity_machine_setting.audiorecord_Listener audiorecord_listener;

    /**
     * The titles are loaded once, so getCount stays fixed at the array's length for the adapter's
     * life.
     */
    public Lvdapter(Context context) {
        this.context = context;
        res = context.getResources();
        titiles = res.getStringArray(R.array.machine_setting_array);
        preferencesUtil = new PreferencesUtil(context);
    }

    public void setAudiorecord_listener(activity_machine_setting.audiorecord_Listener audiorecord_listener) {
        this.audiorecord_listener = audiorecord_listener;
    }

    public void setConnectauthlistener(activity_machine_setting.connectauth_listener connectauthlistener) {
        this.connectauthlistener = connectauthlistener;
    }

    public void setSnapshot_associate_video_listener(activity_machine_setting.snapshot_associate_video_Listener snapshot_associate_video_listener) {
        this.snapshot_associate_video_listener = snapshot_associate_video_listener;
    }

    public void setVol_change_Listener(activity_machine_setting.vol_seekbar_changeListener vol_change_Listener) {
        this.vol_change_Listener = vol_change_Listener;
    }

    public void sethwdecode_Listener(activity_machine_setting.hwdecode_Listener hwdecode_Listener) {
        this.hwdecode_Listener = hwdecode_Listener;
    }

    private activity_machine_setting.connectauth_listener connectauthlistener;
    private activity_machine_setting.snapshot_associate_video_Listener snapshot_associate_video_listener;
    private activity_machine_setting.vol_seekbar_changeListener vol_change_Listener;

    private activity_machine_setting.hwdecode_Listener hwdecode_Listener;

    @Override
    public int getCount() {
        return titiles.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView, so no icon, listener or visibility
        // from another position can carry over, at the cost of one inflation per row.
        View view = View.inflate(context, R.layout.item_machine_setting, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_item_machine_setting);
        RelativeLayout normal_container = (RelativeLayout) view.findViewById(R.id.normal_container);
        ImageView switcher = (ImageView) view.findViewById(R.id.switch_yanzheng);
        ImageView right_arrow = (ImageView) view.findViewById(R.id.right_arrow);

        // These are the defaults for every position: switch hidden and content container shown.
        // The cases below override them per row.
        switcher.setVisibility(View.GONE);
        normal_container.setVisibility(View.VISIBLE);

        RelativeLayout container_tv_explain = (RelativeLayout) view.findViewById(R.id.container_tv_explain);
        TextView tv_explain = (TextView) view.findViewById(R.id.tv_explain);
        // Lets a long explanation scroll inside its view instead of being cut off.
        tv_explain.setMovementMethod(new ScrollingMovementMethod());


        switch (position) {
            case 1:
                switcher.setVisibility(View.VISIBLE);
                switcher.setOnClickListener(connectauthlistener);
                right_arrow.setVisibility(View.GONE);

                // With no stored value, the switch keeps the layout's icon and the explanation
                // stays hidden. "1" in any letter case shows on, and any other value shows off.
                String yanZheng = preferencesUtil.getString("connectauth", null);
                if (yanZheng != null) {
                    if (yanZheng.equalsIgnoreCase("1")) {
                        switcher.setImageDrawable(res.getDrawable(R.drawable.switch_on));
                    } else {
                        switcher.setImageDrawable(res.getDrawable(R.drawable.switch_off));
                    }

                    container_tv_explain.setVisibility(View.VISIBLE);
                    tv_explain.setText(context.getString(R.string.setting_explain_phone_verify));
                }

                break;

            case 2:
                switcher.setVisibility(View.VISIBLE);
                switcher.setOnClickListener(snapshot_associate_video_listener);
                right_arrow.setVisibility(View.GONE);
                // Here a missing value hides the whole content container, so the row shows no
                // switch at all. The comparison with "1" is case-sensitive, unlike position 1.
                String guanLian = preferencesUtil.getString("snapshot_associate_video", null);
                if (guanLian == null) {
                    normal_container.setVisibility(View.GONE);
                } else {
                    normal_container.setVisibility(View.VISIBLE);
                    if (guanLian.equals("1")) {
                        switcher.setImageDrawable(res.getDrawable(R.drawable.switch_on));
                    } else {
                        switcher.setImageDrawable(res.getDrawable(R.drawable.switch_off));
                    }
                    container_tv_explain.setVisibility(View.VISIBLE);
                    tv_explain.setText(context.getString(R.string.setting_explain_relating_vedio));
                }

                break;

            case 3:
                switcher.setVisibility(View.VISIBLE);
                switcher.setOnClickListener(hwdecode_Listener);
                right_arrow.setVisibility(View.GONE);

                // Defaults to "0", so with nothing stored the switch draws off and the global flag
                // is set to 0.
                String hwdecode = preferencesUtil.getString("hwdecode", "0");
                if (hwdecode.equalsIgnoreCase("1")) {
                    // Drawing the row has a side effect: the global decoder flag follows the
                    // stored preference each time this row is bound. For example, a stored "1"
                    // sets it to 1.
                    VLCApplication.hwdecode = 1;
                    switcher.setImageDrawable(res.getDrawable(R.drawable.switch_on));
                } else {
                    VLCApplication.hwdecode = 0;
                    switcher.setImageDrawable(res.getDrawable(R.drawable.switch_off));
                }

                container_tv_explain.setVisibility(View.VISIBLE);
                tv_explain.setText(context.getString(R.string.setting_explain_harddecode));
                break;
        }
        // The title is set for every position, including 0 and any past 3. The position is always
        // within the array because getCount returns the array's length.
        tv.setText(titiles[position]);

        return view;

    }
}
