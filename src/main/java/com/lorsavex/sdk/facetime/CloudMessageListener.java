/*
 * Listens for platform messages. When the text is exactly "ConnectionAcceptted", it marks the
 * remote player holder as a face-time listener and then opens the remote stream with the
 * face-time's stored callback. Every other message is only logged.
 */
package com.lorsavex.sdk.facetime;

import com.lorsavex.sdk.cloud.PlatformAPI;
import com.lorsavex.sdk.util.CLog;

/**
 *     平台消息监听
 */
  class CloudMessageListener implements PlatformAPI.onConnectedListener {
	  final LYFaceTime faceTime;
	  
	  CloudMessageListener(LYFaceTime time){
		  faceTime = time;
	  }
	 
	  @Override
      public void accept(String data) {
        	
        	 CLog.i("CloudMessage:" + data);
        	 if(data.equals("ConnectionAcceptted")){
        		 faceTime.getRemoteHolder(null).player.isFaceTimeListener(true);
        		 faceTime.openRemote(null,faceTime.remoteCallback);
        	 }
      }
}
