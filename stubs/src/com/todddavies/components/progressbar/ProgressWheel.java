// Stand-in for ProgressWheel (com.todddavies.components.progressbar): a plain view that only records whether it spins.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {

	private boolean spinning = false;

	public ProgressWheel(Context context) {
		super(context);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void spin() {
		spinning = true;
		invalidate();
	}

	public boolean isSpinning() {
		return spinning;
	}
}
