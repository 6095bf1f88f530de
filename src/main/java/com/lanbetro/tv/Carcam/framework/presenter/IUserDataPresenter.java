/*
 * Contract for the login state: whether logged in, the phone number, and logging out.
 */
package com.lanbetro.tv.Carcam.framework.presenter;

/**
 * The logged-in app user, as the personal screens read it.
 */
public interface IUserDataPresenter {

	boolean ifUserIsLogined();

	String getUserTelephone();

	void logout();
}
