/*
 * Holds one method, showToast, whose body is empty, so calling it has no effect.
 */
package com.lanbetro.tv.Carcam.ui.view;

import android.content.Context;

public class CToast  {

	public void showToast(Context c) {
	}

}
