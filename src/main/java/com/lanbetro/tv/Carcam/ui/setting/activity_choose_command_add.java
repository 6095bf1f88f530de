/*
 * Sets the screen title to the voice-command string and, through a click method, opens
 * activity_voice_learning.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.view.View;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;

public class activity_choose_command_add extends BaseActivity {

    @BindView(id = R.id.titleTv)
    private TextView title;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_choose_command_add);
    }

    @Override
    public void initData() {
        super.initData();
        title.setText(getString(R.string.machine_voice_command));
    }


    /**
     * Has the one-View-parameter form of a click handler; it ignores the view and calls
     * showActivity.
     */
    public void addCommand_takephoto(View v){
        showActivity(this,activity_voice_learning.class);
    }
}
