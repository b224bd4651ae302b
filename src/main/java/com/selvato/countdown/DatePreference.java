package com.selvato.countdown;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picked in a dialog, kept under the preference's key in milliseconds since the epoch.
 */
public class DatePreference extends DialogPreference {
	private DatePicker picker;

	public DatePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		Calendar date = getDateDataFor(getSharedPreferences(), getKey());
		picker = new DatePicker(getContext());
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		return picker;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			Calendar date = Calendar.getInstance();
			date.clear();
			date.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
			persistLong(date.getTimeInMillis());
		}
	}

	/**
	 * The date stored under key, or today when none is.
	 */
	public static Calendar getDateDataFor(SharedPreferences prefs, String key) {
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(prefs.getLong(key, date.getTimeInMillis()));
		return date;
	}
}
