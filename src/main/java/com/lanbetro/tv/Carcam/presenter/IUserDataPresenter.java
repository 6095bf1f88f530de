/*
 * Contract for the presenter over stored user profiles: the app's own account plus QQ, Weibo and
 * WeChat logins. It saves each kind of profile, reads them back as mehomeUser objects or as single
 * fields, reports login state and clears it on logout.
 */
package com.lanbetro.tv.Carcam.presenter;

import com.lanbetro.tv.Carcam.presenter.model.mehomeUser;

public interface IUserDataPresenter {

	boolean ifUserIsLogined();
	mehomeUser getMehomeUserProfileForSetting();
	mehomeUser getQQUserProfileForSetting();
	mehomeUser getWeiboUserProfileForSetting();
	void saveMehomeUser(String icon_url,String nick_name,String telephone);
	void saveSinaUser(String access_token, String expires_in, String icon_url,String uidString,String nick_name);
	void saveQQUser(String access_token, String expires_in, String open_id, String icon_url, String nick_name);
	String getQQNickName();
	String getWeiboNickName();
	String getMehomenickname();
	void saveMehomeUserAfterQQAuth(String id);
	void saveMehomeUserAfterWeiboAuth(String id);
	void saveUserIconUrl(String url);
	String getMehomeUserIconUrl();
	void saveWechat();
	String getUserTelephone();
	void logout();
}
