package com.brivevel.waimai.biz.widget;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks a time of day for a business-hours field. The picker starts at the time at the end of
 * initDateTime (such as "2013年9月3日 8:00" or "2013年9月3日08:00"), or at the current time when
 * it holds none, and the picked time is written to the field as "HH:mm".
 */
public class DateTimePickDialogUtil {

	private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})$");

	private Activity activity;
	private String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void dateTimePicKDialog(final EditText inputDate) {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		Matcher matcher = TIME.matcher(initDateTime.trim());
		if (matcher.find()) {
			hour = Integer.parseInt(matcher.group(1));
			minute = Integer.parseInt(matcher.group(2));
		}
		TimePickerDialog dialog = new TimePickerDialog(activity,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						inputDate.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
					}
				}, hour, minute, true);
		dialog.show();
	}

}
