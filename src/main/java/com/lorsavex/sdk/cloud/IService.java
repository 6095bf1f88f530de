package com.lorsavex.sdk.cloud;

import com.lorsavex.sdk.CallBackListener;

public interface IService {
	void startCloudService(final String userToken, final String config,
			final CallBackListener<Long> listener);

	void stopCloudService();

	boolean isOnline();

	String getSDKVersion();

	void setNativeLoggingEnabled(boolean enabled);

	void setCloudMessageListener(AcceptMessageListener listener);

	/**
	 * Plain holder for a message parsed from the native JSON callback; fields mirror its keys.
	 */
	class CloudMessage {
		public CloudMessage(String name, String message, int srcID) {
			Name = name;
			Message = message;
			SrcID = srcID;
		}

		public String Name;
		public String Message;
		/**
		 * Zero when the JSON lacks SrcID.
		 */
		public int SrcID;
	}
}
