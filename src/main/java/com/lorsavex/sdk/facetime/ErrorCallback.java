/*
 * Forwards remote playback errors to the optional listener only when the error code is -1, and
 * drops every other code. Each call returns false, whatever the code and whether or not a listener
 * is set.
 */
package com.lorsavex.sdk.facetime;

import com.lorsavex.sdk.CallBackListener;
import com.lorsavex.sdk.exception.LYException;
import com.lorsavex.sdk.player.IPlayer;

/**
 *     IP播放错误回调
 */
     class ErrorCallback implements IPlayer.OnErrorListener {
    	final LYFaceTime faceTime;
    	final CallBackListener listener;
        ErrorCallback(LYFaceTime time,CallBackListener listener) {
        	faceTime = time;
        	this.listener = listener;
        }
        @Override
        public boolean onError(IPlayer player, LYException e) {
            if(e.getCode() == -1 ){
                if(listener!=null)
                	listener.onError(e);
            }
            return false;
        }
    }
