package com.selvato.countdown;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.joda.time.DateTime;

/**
 * Gathers a compare entry through EventNew started for result: step 1 its title, 2 the first
 * event, 3 the second event and 4 its format. With an "id" each step is filled from that entry,
 * which the last step rewrites; without one a new entry is stored. A cancelled step stores
 * nothing.
 */
public class CompareNew extends Activity {
	private String id, title, label, labelEnd;
	private DateTime time, timeEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra("id");
		startStep(1);
	}

	private void startStep(int step) {
		Intent intent = new Intent(this, EventNew.class);
		intent.putExtra("startedForResult", step);
		intent.putExtra("id", id);
		startActivityForResult(intent, step);
	}

	@Override
	protected void onActivityResult(int step, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		String name = data.getStringExtra("name");
		DateTime date = new DateTime(data.getLongExtra("date", 0));
		if (step == 1) {
			title = name;
		} else if (step == 2) {
			label = name;
			time = date;
		} else if (step == 3) {
			labelEnd = name;
			timeEnd = date;
		}
		if (step < 4) {
			startStep(step + 1);
			return;
		}
		int format = data.getIntExtra("format", 0);
		SharedPreferences prefs = getSharedPreferences("Countdown", MODE_PRIVATE);
		if (id != null) {
			Outils.modify(prefs, id, title, label, time, labelEnd, timeEnd, format);
		} else {
			Outils.register(prefs, String.valueOf(DateTime.now().hashCode()), title, Outils.TYPE_COMPARE, label, time, labelEnd, timeEnd, format);
		}
		finish();
	}
}
