/*
 * Relays a successful remote IP connection. It stores the connection type on the face-time object,
 * reports the connection id to the optional listener, and then lets the face-time react to the
 * stored type.
 */
package com.lorsavex.sdk.facetime;

import com.lorsavex.sdk.CallBackListener;
import com.lorsavex.sdk.player.IPlayer;

/**
 *     IP连接成功后回调
 */
     class ConnectedCallback implements IPlayer.OnConnectedListener {

	final LYFaceTime faceTime;
	final CallBackListener listener;
	
	ConnectedCallback(LYFaceTime time,CallBackListener listener) {
		faceTime = time;
		this.listener = listener;
	}
	 
    @Override
    public void onConnected(IPlayer player, int id, int type) {
    	
        faceTime.connectType = type;
        
        if(listener!=null)
	        listener.onSuccess(id);
        
        faceTime.onRemoteConnected(type);
    }
}
