/*
 * Shows a dialog-styled form for one countdown event, with a title, a date and time, and a display
 * format. The launching Intent's "startedForResult" and "id" extras pick the mode, which sets the
 * window title, which stored values are preloaded and which views are hidden. The date picker, the
 * time picker and the preset list all replace the shared date field. On OK the result is stored
 * through Outils as a new or edited event, or handed back to the caller in a result Intent.
 */
package com.selvato.countdown;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Calendar;

import org.joda.time.DateTime;

public class EventNew extends Activity {

    /**
     * Working date and time shared by the pickers, the preset list and the OK button. It starts at
     * the current moment, and each change builds a new Joda DateTime because that type is
     * immutable.
     */
    private DateTime date = DateTime.now();
    private SharedPreferences prefs;
    private DateFormat format;
    /**
     * Mode set by the caller. It is -1 when absent, which stores a new event. 0 edits the event
     * named by id. 1 to 4 return the form's values to the caller instead of storing them.
     */
    private int startedForResult = -1;
    private String id;
    /**
     * Set by mode 1, modes 2 and 3, and mode 4 in turn. They only decide which views are hidden
     * further down.
     */
    private boolean onlyShowTitle = false;
    private boolean dontShowFormat = false;
    private boolean onlyShowFormat = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout uses the dialog
        // style.
        setTheme(getTheme(false));
        setContentView(R.layout.dialog);

        // Events are read from and written to the private "Countdown" preference file, the same
        // store Outils works on. The format default and the birthday come from the default
        // preferences instead.
        prefs = getSharedPreferences("Countdown", MODE_PRIVATE);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The default format is stored as a string and parsed into a spinner index. A non-numeric
        // value makes Integer.valueOf throw.
        int formatFavAll = Integer.valueOf(sharedPref.getString("format_fav", "0"));
        // Read once here and used only by the birthday preset.
        Calendar birthdayFav = DatePreference.getDateDataFor(sharedPref, "birthday_fav_data");

		// We check the values passed to this activity
		if (getIntent() != null) {
            startedForResult = getIntent().getIntExtra("startedForResult", -1);
            id = getIntent().getStringExtra("id");
		}

        final EditText title = (EditText) findViewById(R.id.title);
        final TextView dateDisplay = (TextView) findViewById(R.id.dateDisplay2);
        final Spinner spinnerFormat = (Spinner) findViewById(R.id.spinnerFormat);

        // Starts as the global default and is replaced by the event's own stored format whenever
        // one is loaded.
        int formatFav = formatFavAll;

        // If we rename
        if (id != null) {
            setTitle(R.string.renameTitle);
            title.setText(prefs.getString(id + "_title", getString(R.string.title)));
            // A missing stored time falls back to 0, which Joda turns into the epoch instant.
            date = new DateTime(prefs.getLong(id + "_time", 0));
            formatFav = prefs.getInt(id + "_format", formatFavAll);
        }

        // If we add a countdown for the comparer
        if (startedForResult == 1) {
            // Only the title matters in this mode, so the date keeps either the current moment or
            // the time loaded above when id was set.
            onlyShowTitle = true;
            setTitle(R.string.addTitle_compa);
            if (id != null) {
                title.setText(prefs.getString(id + "_title", getString(R.string.title)));
            }
        }

        // If we change the first blocking event of a "between two dates" compare
        if (startedForResult == 2) {
            dontShowFormat = true;
            setTitle(R.string.event1);
            if (id != null) {
                // The comparer keeps its first event's name under _label and its time under _time.
                // The second event uses _labelEnd and _timeEnd.
                title.setText(prefs.getString(id + "_label", getString(R.string.title)));
                date = new DateTime(prefs.getLong(id + "_time", 0));
            }
        }

        // If we change the other blocking event of a "between two dates" compare
        if (startedForResult == 3) {
            dontShowFormat = true;
            setTitle(R.string.event2);
            if (id != null) {
                title.setText(prefs.getString(id + "_labelEnd", getString(R.string.title)));
                date = new DateTime(prefs.getLong(id + "_timeEnd", 0));
            }
        }

        // If we change the format
        if (startedForResult == 4) {
            onlyShowFormat = true;
            setTitle(R.string.format);
            if (id != null) {
                formatFav = prefs.getInt(id + "_format", formatFavAll);
            }
        }

        // Default-locale date-time formatter. Every picker and preset reuses it to refresh
        // dateDisplay after changing date.
        format = DateFormat.getDateTimeInstance();
		dateDisplay.setText(format.format(date.toDate()));
        // The stored format number is used directly as the spinner position, and
        // getSelectedItemPosition gives it back on OK.
        spinnerFormat.setSelection(formatFav);

        final Button pickDate = (Button) findViewById(R.id.pickDate);
        final Button pickHour = (Button) findViewById(R.id.pickHour);
        final Button preconf = (Button) findViewById(R.id.preconf);

        if (onlyShowTitle) {
            findViewById(R.id.spinnerFormat_title).setVisibility(View.GONE);
            findViewById(R.id.spinnerFormat).setVisibility(View.GONE);
            findViewById(R.id.dateDisplay2_title).setVisibility(View.GONE);
            findViewById(R.id.dateDisplay2).setVisibility(View.GONE);
            findViewById(R.id.pickDate).setVisibility(View.GONE);
            findViewById(R.id.pickHour).setVisibility(View.GONE);
            findViewById(R.id.preconf).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.title_title)).setText(R.string.events);
        }

        if (dontShowFormat) {
            findViewById(R.id.spinnerFormat_title).setVisibility(View.GONE);
            findViewById(R.id.spinnerFormat).setVisibility(View.GONE);
        }

        if (onlyShowFormat) {
            findViewById(R.id.title_title).setVisibility(View.GONE);
            findViewById(R.id.title).setVisibility(View.GONE);
            findViewById(R.id.dateDisplay2_title).setVisibility(View.GONE);
            findViewById(R.id.dateDisplay2).setVisibility(View.GONE);
            findViewById(R.id.pickDate).setVisibility(View.GONE);
            findViewById(R.id.pickHour).setVisibility(View.GONE);
            findViewById(R.id.preconf).setVisibility(View.GONE);
            // The title field is hidden in this mode, so this placeholder text stops the
            // empty-title check on OK from blocking the result.
            title.setText("Format");
        }

        final Button okay = (Button) findViewById(R.id.okay);

		pickDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                new DatePickerDialog(EventNew.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months run 0 to 11 while Joda months run 1 to 12, hence the
                        // +1 here and the -1 when the dialog opens. For example, picked month 0
                        // becomes January (1). Hour and minute are kept and seconds reset to 0.
                        date = new DateTime(year, monthOfYear + 1, dayOfMonth, date.getHourOfDay(), date.getMinuteOfHour(), 0);
                        dateDisplay.setText(format.format(date.toDate()));
                    }
                }, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth()).show();
            }
		});

		pickHour.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                new TimePickerDialog(EventNew.this, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Keeps the chosen day and replaces hour and minute. The true argument
                        // opens the picker in 24-hour mode.
                        date = new DateTime(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth(), hourOfDay, minute, 0);
                        dateDisplay.setText(format.format(date.toDate()));
                    }
                }, date.getHourOfDay(), date.getMinuteOfHour(), true).show();
            }
		});

        preconf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final CharSequence[] items = {getString(R.string.Now), getString(R.string.XMas), getString(R.string.NewYear), getString(R.string.BDay)};
                AlertDialog.Builder builder = new AlertDialog.Builder(EventNew.this);
                builder.setTitle(getString(R.string.preconf));
                // An index of -1 preselects no item. Picking an item applies it and closes the
                // list right away, and the item order matches the switch cases.
                builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch(item) {
                            case 0:
                                date = DateTime.now();
                                dateDisplay.setText(format.format(date.toDate()));
                                dialog.dismiss();
                                break;
                            case 1:
                                // Next year's Christmas is used only from 25 December on. On 24
                                // December the month is 12 and the day is below 25, so this year's
                                // date stays. On 25 December it moves to the next year.
                                if (DateTime.now().getMonthOfYear() >= 12 && (DateTime.now().getMonthOfYear() != 12 || DateTime.now().getDayOfMonth() >= 25))
                                    date = new DateTime(DateTime.now().getYear() + 1, 12, 25, 0, 0, 0);
                                else
                                    date = new DateTime(DateTime.now().getYear(), 12, 25, 0, 0, 0);
                                dateDisplay.setText(format.format(date.toDate()));
                                dialog.dismiss();
                                break;
                            case 2:
                                // New Year is always midnight on 1 January of the next year, even
                                // when today is already 1 January.
                                date = new DateTime(DateTime.now().getYear() + 1, 1, 1, 0, 0, 0);
                                dateDisplay.setText(format.format(date.toDate()));
                                dialog.dismiss();
                                break;
                            // Example: a stored birthday with MONTH 4 and DAY_OF_MONTH 10 is 10
                            // May. On 1 June the month 6 is past 5, so 10 May of next year is
                            // chosen. On 9 May this year's date is kept.
                            case 3: // Careful: monthOfYear starts at 0 for calendar, so '+ 1' to have sense
                                // If the birthday is today or has already passed this year, next
                                // year's date is used. February 29 gives March 1 in other years.
                                if (DateTime.now().getMonthOfYear() >= birthdayFav.get(Calendar.MONTH) + 1 &&
                                        (DateTime.now().getMonthOfYear() != birthdayFav.get(Calendar.MONTH) + 1 || DateTime.now().getDayOfMonth() >= birthdayFav.get(Calendar.DAY_OF_MONTH)))
                                    date = new DateTime(DateTime.now().getYear() + 1, birthdayFav.get(Calendar.MONTH) + 1, 1, 0, 0, 0).plusDays(birthdayFav.get(Calendar.DAY_OF_MONTH) - 1);
                                else
                                    date = new DateTime(DateTime.now().getYear(), birthdayFav.get(Calendar.MONTH) + 1, 1, 0, 0, 0).plusDays(birthdayFav.get(Calendar.DAY_OF_MONTH) - 1);
                                dateDisplay.setText(format.format(date.toDate()));
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

		okay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
			    String titleString = title.getText().toString();
                int formatForThis = spinnerFormat.getSelectedItemPosition();
				// Drops the milliseconds so the saved or returned time is a whole second. For
				// example, 61234 ms becomes 61000.
				date = new DateTime((date.getMillis() / 1000) * 1000);
				
				if (titleString.length() > 0) {
                    // Modes 1 to 4 send name, date and format back in the result Intent and store
                    // nothing. The caller picks which of these it uses.
                    if (startedForResult > 0) {
						Intent data = new Intent();
						data.putExtra("name", titleString);
						data.putExtra("date", date.getMillis());
						data.putExtra("format", formatForThis);
						setResult(RESULT_OK, data);
					} else if (startedForResult == 0) {
                        // Overwrites title, time and format of the event whose id came from the
                        // launching Intent.
                        Outils.modify(prefs, id, titleString, date, formatForThis);
						Toast.makeText(EventNew.this, R.string.renamed, Toast.LENGTH_SHORT).show();
					} else {
                        // A new event gets an id built from the hash code of the current moment,
                        // and register appends that id to the stored list.
                        Outils.register(prefs, String.valueOf(DateTime.now().hashCode()), titleString, date, formatForThis);
						Toast.makeText(EventNew.this, R.string.added, Toast.LENGTH_SHORT).show();
					}

                    // Finishing returns to the caller, and in modes 1 to 4 the RESULT_OK set above
                    // goes with it.
                    finish();
				} else {
					// With an empty title a retry question appears. No closes the activity without
					// saving. Yes closes only the question so the form can be completed.
					final AlertDialog.Builder builder = new AlertDialog.Builder(EventNew.this);
					builder.setMessage(R.string.retry)
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
                            finish();
						}
					})
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					
					final AlertDialog alert = builder.create();
					alert.show();					
				}
			}
		});
    }

    /**
     * Picks the dialog theme by API level: DeviceDefault from 14, Holo from 11 to 13, otherwise
     * the plain dialog theme, which ignores light. The lint suppression covers the newer
     * constants, which the SDK_INT checks keep to newer devices.
     */
    @SuppressLint("InlinedApi")
	private int getTheme(boolean light) {
        if (Build.VERSION.SDK_INT >= 14) {
			return light ? android.R.style.Theme_DeviceDefault_Light_Dialog : android.R.style.Theme_DeviceDefault_Dialog;
		} else if (Build.VERSION.SDK_INT >= 11) {
			return light ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Holo_Dialog;
		} else {
			return android.R.style.Theme_Dialog;
		}
	}
}
