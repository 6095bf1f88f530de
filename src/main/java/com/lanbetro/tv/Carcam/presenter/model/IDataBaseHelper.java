/*
 * Contract for storing third-party login tokens under an int type, and for reading Sina or QQ
 * credentials back as string maps.
 */
package com.lanbetro.tv.Carcam.presenter.model;

import java.util.Map;

public interface IDataBaseHelper {
	void save(int type, String openid, String access_token, String expires_in,String icon_url);
	//进入第三方登陆账号界面时，需要调用
	Map<String, String> getSinaThirdInfo();
	Map<String, String> getQQThirdInfo();
	
}
