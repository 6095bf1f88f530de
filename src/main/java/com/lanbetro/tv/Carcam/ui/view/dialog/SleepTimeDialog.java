/*
 * Lets the user pick a time of day in a translucent dialog. The pickers open on the current local
 * hour and minute, and setTime can preset another time. The dialog closes when OK is tapped or
 * when the user touches outside it.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.lanbetro.tv.Carcam.R;

import java.util.Calendar;

/**
 * Dialog that picks an hour (0-23) and a minute (0-59) for the camera's timed deep sleep. The
 * caller sets its own listener on {@link #getOkBtn()} and reads the choice as two-digit strings.
 */
public class SleepTimeDialog extends Dialog {

	private NumberPicker hourPicker;
	private NumberPicker minPicker;
	private Button okBtn;

	public SleepTimeDialog(Context context) {
		super(context, R.style.TranDialog);
		View view = View.inflate(context, R.layout.dialog_sleep_time, null);
		setContentView(view);
		setCanceledOnTouchOutside(true);
		hourPicker = (NumberPicker) view.findViewById(R.id.hour_picker);
		minPicker = (NumberPicker) view.findViewById(R.id.min_picker);
		okBtn = (Button) view.findViewById(R.id.sleep_ok_btn);
		// Ranges are set before any setValue, because NumberPicker keeps values inside its min and
		// max.
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		minPicker.setMinValue(0);
		minPicker.setMaxValue(59);
		Calendar now = Calendar.getInstance();
		// HOUR_OF_DAY gives 0-23, which matches the hour picker's range.
		hourPicker.setValue(now.get(Calendar.HOUR_OF_DAY));
		minPicker.setValue(now.get(Calendar.MINUTE));
		// A View holds only one click listener, so a listener set later through getOkBtn replaces
		// this one and must dismiss the dialog itself.
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public Button getOkBtn() {
		return okBtn;
	}

	public void setTime(int hour, int minute) {
		hourPicker.setValue(hour);
		minPicker.setValue(minute);
	}

	/** The chosen hour as two digits, e.g. "07". */
	public String getTimeString() {
		return String.format("%02d", hourPicker.getValue());
	}

	/** The chosen minute as two digits, e.g. "05". */
	public String getMinString() {
		return String.format("%02d", minPicker.getValue());
	}
}
