/*
 * Shows a date-and-time picker dialog. The constructor stores the activity and the starting text,
 * and dateTimePicKDialog builds the dialog, shows it and returns it. The starting text sets both
 * pickers. Pressing OK writes the chosen moment into the given TextView as "yyyy-MM-dd HH:mm";
 * cancel leaves the TextView unchanged.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期+时间选择对话框：从 initDateTime（"yyyy-M-d HH:mm"）开始，确定后把选中的时间写进给定的 TextView
 */
public class DateTimePickDialogUtil {
    private final Activity activity;
    private final String initDateTime;

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    public AlertDialog dateTimePicKDialog(final TextView inputDate) {
        final Calendar calendar = Calendar.getInstance();
        if (initDateTime != null) {
            try {
                // Runs of whitespace collapse to one space first, so a value with two spaces
                // before the hour still parses. A value that fails to parse leaves the pickers on
                // the current time.
                calendar.setTime(new SimpleDateFormat("yyyy-M-d HH:mm", Locale.US)
                        .parse(initDateTime.replaceAll("\\s+", " ").trim()));
            } catch (ParseException e) {
                // keep now
            }
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(activity);
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        // Calendar months start at 0, and DatePicker uses the same numbering, so the month passes
        // through unchanged.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);
        return new AlertDialog.Builder(activity)
                .setTitle(initDateTime)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar c = Calendar.getInstance();
                        // Seconds are set to 0, and the written text has no seconds either. The
                        // output pads month and day to two digits, which the input pattern also
                        // accepts, so the text can be fed back in as initDateTime.
                        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        inputDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(c.getTime()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
