/*
 * Renders the voice setting list. Titles come from the constructor or setTitles, and each row,
 * built from item_machine_setting, shows a switch with the arrow hidden. Positions 0 to 5 each
 * pair the switch with one listener from the hosting activity and one stored preference key, which
 * switch_setAdapter turns into an on or off icon. Rows bind whatever each listener field holds
 * when they are drawn, so the setters must run before the list draws. Positions past 5 get a
 * switch with no listener and the layout's icon.
 */
package com.lanbetro.tv.Carcam.ui.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_voice_setting;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_voice_setting.voice_a_snapshot_Listener;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_voice_setting.voice_g_snapshot_Listener;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_voice_setting.voice_gps_Listener;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_voice_setting.voice_m_snapshot_Listener;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_voice_setting.voice_parking_Listener;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_voice_setting.voice_voice_tkphotos_Listener;

public class VoiceAdapter extends BaseAdapter {
    private Context context;
    private String []titles;

    private voice_gps_Listener voice_gps_listener;
    private voice_a_snapshot_Listener voice_a_snapshot_listener;
    private voice_g_snapshot_Listener voice_g_snapshot_listener;
    private voice_m_snapshot_Listener voice_m_snapshot_listener;
    private voice_parking_Listener voice_parking_Listener;
    private voice_voice_tkphotos_Listener voice_voice_tkphotos_Listener;
    /**
     * Only reads stored switch states here, keyed by the strings passed to switch_setAdapter.
     */
    private PreferencesUtil preferencesUtil;

    public void setVoice_parking_Listener(activity_machine_voice_setting.voice_parking_Listener voice_parking_Listener) {
        this.voice_parking_Listener = voice_parking_Listener;
    }

    public void setVoice_voice_tkphotos_Listener(voice_voice_tkphotos_Listener voice_voice_tkphotos_Listener) {
        this.voice_voice_tkphotos_Listener = voice_voice_tkphotos_Listener;
    }

    public VoiceAdapter(Context context, String []items) {
        this.context = context;
        this.titles = items;

        preferencesUtil=new PreferencesUtil(context);
    }

    /**
     * Replaces the titles without notifying the list. getCount follows the new length once
     * notifyDataSetChanged is called.
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    public void setVoice_a_snapshot_listener(voice_a_snapshot_Listener listener) {
        this.voice_a_snapshot_listener = listener;
    }

    public void setVoice_g_snapshot_listener(voice_g_snapshot_Listener listener) {
        this.voice_g_snapshot_listener = listener;
    }

    public void setVoice_gps_listener(voice_gps_Listener listener) {
        this.voice_gps_listener = listener;
    }

    public void setVoice_m_snapshot_listener(voice_m_snapshot_Listener listener) {
        this.voice_m_snapshot_listener = listener;
    }


    @Override
    public int getCount() {
        return titles.length;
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

        // Each call inflates a fresh row and ignores convertView, so a listener or icon bound at
        // one position never shows up at another.
        View view = View.inflate(context, R.layout.item_machine_setting, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_item_machine_setting);
        ImageView switcher = (ImageView) view.findViewById(R.id.switch_yanzheng);


        switcher.setVisibility(View.VISIBLE);
        ImageView right_arrow = (ImageView) view.findViewById(R.id.right_arrow);
        right_arrow.setVisibility(View.GONE);

        // The titles must have an entry at this position, which getCount guarantees by returning
        // the array's length.
        tv.setText(titles[position]);

        switch (position) {
            case 0:
                switcher.setOnClickListener(voice_gps_listener);
                switch_setAdapter(switcher, "voice_gps");
                break;

            case 1:
                switcher.setOnClickListener(voice_a_snapshot_listener);
                switch_setAdapter(switcher, "voice_a_snapshot");
                break;
            case 2:
                switcher.setOnClickListener(voice_g_snapshot_listener);
                switch_setAdapter(switcher, "voice_g_snapshot");
                break;
            case 3:
                switcher.setOnClickListener(voice_m_snapshot_listener);
                switch_setAdapter(switcher, "voice_m_snapshot");
                break;
            case 4:
                switcher.setOnClickListener(voice_parking_Listener);
                switch_setAdapter(switcher, "voice_parking");
                break;

            case 5:
                switcher.setOnClickListener(voice_voice_tkphotos_Listener);
                // The key for position 5 is "voice_voicewakeup_snapshot" and does not follow its
                // listener's name. Changing the string would read a different stored preference.
                switch_setAdapter(switcher, "voice_voicewakeup_snapshot");
                break;
        }

        return view;
    }
    /**
     * Reads the preference named by msg. If nothing is stored (null), the icon stays as the layout
     * set it. "1" in any case shows switch_on, and any other stored string, such as "0" or "true",
     * shows switch_off.
     */
    public void switch_setAdapter(ImageView switcher,String msg){
        String temp  =preferencesUtil.getString(msg, null);
        if (temp != null) {
            if (temp.equalsIgnoreCase("1")) {
                switcher.setImageDrawable(context.getResources().getDrawable(R.drawable.switch_on));
            } else {
                switcher.setImageDrawable(context.getResources().getDrawable(R.drawable.switch_off));
            }
        }
    }
}
