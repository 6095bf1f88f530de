/*
 * Timer task that posts one shared ReFreshUIMessage on each run, carrying a count that falls by
 * one each time.
 */
package com.lanbetro.tv.Carcam.ui.login;

import com.lanbetro.tv.Carcam.common.bean.ReFreshUIMessage;

import de.greenrobot.event.EventBus;

import java.util.TimerTask;

public class LoginCountDownTimerTask extends TimerTask {
    private int time = 0;
    private ReFreshUIMessage msg;

    public LoginCountDownTimerTask(int time,ReFreshUIMessage msg) {
        this.time = time;
        this.msg=msg;
    }

    @Override
    public void run() {
        // Sets the current value and then decrements, so a task built with 60 posts 60, 59, 58 and
        // so on.
        msg.setMode(time);
        time --;
        EventBus.getDefault().post(msg);
    }
}
