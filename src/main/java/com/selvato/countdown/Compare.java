/*
 * Shows one stored compare entry, found in the "Countdown" preferences by the "id" extra. onCreate
 * only sets the layout and the Up arrow. onResume reads the title, both labels, both times and the
 * format again each time the screen returns. It then fills the views, with the difference worked
 * out by Event.getDelta. The Up arrow finishes the activity.
 */
package com.selvato.countdown;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.text.DateFormat;

import org.joda.time.DateTime;
import org.joda.time.Interval;

/**
 * Shows a compare entry: its title, both labelled dates and the difference between them, in the
 * entry's format.
 */
public class Compare extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Filled again each time, so an edit made through CompareNew shows on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences prefs = getSharedPreferences("Countdown", MODE_PRIVATE);
		String id = getIntent().getStringExtra("id");
		String titleString = prefs.getString(id + "_title", getString(R.string.title));
		// A missing key reads as 0, so an absent time shows as the epoch.
		DateTime time = new DateTime(prefs.getLong(id + "_time", 0));
		DateTime timeEnd = new DateTime(prefs.getLong(id + "_timeEnd", 0));
		DateFormat format = DateFormat.getDateTimeInstance();
		// Joda's Interval rejects an end before its start, so the earlier time always goes first
		// and the difference never depends on which date was entered first.
		Interval interval = time.isAfter(timeEnd) ? new Interval(timeEnd, time) : new Interval(time, timeEnd);
		// Whole seconds, truncated. For example, 10 Jan to 11 Feb at the same hour is 32 days,
		// giving 2764800. The value fits an int only for intervals under 2^31 seconds, about 68
		// years.
		int deltaS = (int) (interval.toDurationMillis() / 1000);

		// The title goes both to the action bar and to the title view in the layout.
		setTitle(titleString);
		((TextView) findViewById(R.id.title)).setText(titleString);
		((TextView) findViewById(R.id.dateDisplay)).setText(prefs.getString(id + "_label", "") + ": " + format.format(time.toDate()));
		((TextView) findViewById(R.id.nowDate)).setText(prefs.getString(id + "_labelEnd", "") + ": " + format.format(timeEnd.toDate()));
		((TextView) findViewById(R.id.comparation)).setText(Event.getDelta(this, interval, prefs.getInt(id + "_format", 0))
				+ "\n\n" + getString(R.string.total) + " " + getResources().getQuantityString(R.plurals.sec, deltaS, deltaS));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
