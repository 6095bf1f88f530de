/*
 * Builds an IUserDataPresenter whose three calls forward to a PreferencesUtil made for the given
 * context, so screens depend on the interface and not on the preferences class.
 */
package com.lanbetro.tv.Carcam.framework.presenter;

import android.content.Context;

import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;

/**
 * Hands out the presenters of the framework layer.
 */
public class INewBaseFactory {

	/**
	 * The user data kept by PreferencesUtil (login flag, phone number), which the login screens
	 * write.
	 */
	public static IUserDataPresenter getUserDataPresenter(Context ctx) {
		// A new wrapper is made on every call; the anonymous presenter below captures it, which is
		// why it is final.
		final PreferencesUtil preferencesUtil = new PreferencesUtil(ctx);
		return new IUserDataPresenter() {
			@Override
			public boolean ifUserIsLogined() {
				return preferencesUtil.ifUserIsLogined();
			}

			@Override
			public String getUserTelephone() {
				return preferencesUtil.getPhone();
			}

			@Override
			public void logout() {
				preferencesUtil.logout();
			}
		};
	}
}
