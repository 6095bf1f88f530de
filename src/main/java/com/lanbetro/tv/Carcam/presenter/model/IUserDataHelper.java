/*
 * Contract for persisting user accounts: the app's own login plus QQ, Weibo and WeChat profiles,
 * with lookups for nickname, icon URL and telephone. ifLogined reports login state, and deleteAll
 * clears it.
 */
package com.lanbetro.tv.Carcam.presenter.model;

public interface IUserDataHelper {
	mehomeUser getMehomeUser();
	String getMehomeNickName();
	void saveUser(String telephone, String password, String NickName);
	boolean ifLogined();
	void deleteAll();
	mehomeUser getQQUserProfile();
	mehomeUser getWeiboUserProfile();
	String getQQNickName();
	String getWeiboNickName();
	void saveUserQQ(String open_id, String access_token, String expires_in,
			String icon_url, String nick_name);
	void saveUserWeibo(String open_id, String access_token, String expires_in,
			String icon_url, String nick_name);
	void saveUserAfterQQAuth(String nick_name);
	void saveUserAfterWeiboAuth(String uid);
	String getMehomeIconUrl();
	void saveUserIcon(String icon_url);
	void saveUserWechat();
	String getUserTelephone();
	
}
