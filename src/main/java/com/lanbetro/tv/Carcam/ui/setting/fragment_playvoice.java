/*
 * A dialog that replays one sound. The caller supplies a SoundPool and a sound ID through the
 * setters before showing it. The repeat button plays that ID once, and the exit icon dismisses the
 * dialog. If no pool was set, the button does nothing.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.DialogFragment;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.lanbetro.tv.Carcam.R;

public class fragment_playvoice extends DialogFragment {

    private SoundPool soundPool;

    private int SoundID;

    public void setSoundPool(SoundPool soundPool) {
        this.soundPool = soundPool;
    }

    public void setSoundID(int soundID) {
        SoundID = soundID;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is removed here, before the dialog's content is installed, because a
        // window feature can only be requested before content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view=inflater.inflate(R.layout.dialog_fragment_playvoice,null);
        Button repeat_play_btn=(Button)view.findViewById(R.id.repeat_play);
        repeat_play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (soundPool!=null){
                    // The arguments are full left and right volume, priority 1, loop 0 (play
                    // once), and normal rate 1f. SoundPool.play returns 0 and plays nothing if
                    // SoundID is not a sound loaded into this pool.
                    soundPool.play(SoundID,1, 1, 1, 0, 1f);
                }
            }
        });
        ImageView exit=(ImageView)view.findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }
}
