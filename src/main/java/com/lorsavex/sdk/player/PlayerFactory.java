/*
 * Builds the player for a play type: Record gets a RecordPlayer, while ATLP, AULP, HLS and any
 * other value get a LivePlayer, each given the Context that the constructor checked is not null.
 */
package com.lorsavex.sdk.player;

import android.content.Context;

/**
 * 播放器工厂
 */

public class PlayerFactory {
    private IPlayer player;
    Context context;

    public PlayerFactory(Context context) {
        if (context == null)
            throw new NullPointerException("context 不能是 null");
        this.context = context;
    }

    /**
     * Each call makes a new player and overwrites the player field with it; a null playType throws
     * NullPointerException at the switch.
     */
    public IPlayer createPlayer(PlayType playType) {
        switch (playType) {
            case ATLP:
                player = new LivePlayer(this.context);
                break;
            case AULP:
                player = new LivePlayer(this.context);
                break;
            case Record:
                player = new RecordPlayer(this.context);
                break;
            case HLS:
                player = new LivePlayer(this.context);
                break;
            default://默认使用直播播放器
                player = new LivePlayer(this.context);
                break;
        }
        return player;
    }
}
