/*
 * Shows one stored entry, picked by the "id" intent extra, with its title, its saved date, the
 * current time and the span between them. onCreate wires the views and starts a Timer whose tasks
 * switch to the UI thread to update the clock and span text once a second. onResume reloads title,
 * date and display format from preferences, and onDestroy cancels the timer. getAll and
 * getAllShare both put the span into an Interval ordered past to future and hand it to the static
 * getDelta. The action bar offers sharing plus rename and delete, the last of which removes the
 * entry and closes the screen.
 */
package com.selvato.countdown;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.text.DateFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;

public class Event extends SherlockActivity {
	private String id, titleString;
	// format d'affichage choisi par l'utilisateur dans les préf.
	private int formatFav;
	private SharedPreferences prefs;
	private TextView title, dateDisplay, comparation, nowDate;
	/**
	 * now is rewritten on each timer tick; date is reloaded in onResume.
	 */
	private DateTime now, date;
	private DateFormat format;
	private Timer timer;
	
	/**
	 * Ids for the rename and delete entries of the action submenu.
	 */
	private static final int MENU_REN = 1;
    private static final int MENU_DEL = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Same preferences file as the list screen, so the id-based keys match.
		prefs = getSharedPreferences("Countdown", MODE_PRIVATE);
		// Récupération de l'id passé par l'intent
		id = getIntent().getStringExtra("id");
		if (id == null) { // Si l'id est nul
			Log.e("Countdown", "Error when trying to open Details");
			finish(); // On ferme l'activité
		}
		
		now = DateTime.now();
		date = new DateTime(prefs.getLong(id+"_time", 0));
		
		title = (TextView) findViewById(R.id.title);
		nowDate = (TextView) findViewById(R.id.nowDate);
		dateDisplay = (TextView) findViewById(R.id.dateDisplay);
		comparation = (TextView) findViewById(R.id.comparation);
		
		// Date et heure
		format = DateFormat.getDateTimeInstance();

		// The true argument makes the timer thread a daemon; with a zero delay and a 1000 ms
		// period the first update runs right away and then once a second. Views may only be
		// touched on the UI thread, hence runOnUiThread.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						now = DateTime.now();
						nowDate.setText(format.format(now.toDate()));
						comparation.setText(getAll());
					}
				});
			}
		}, 0, 1000);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		titleString = prefs.getString(id+"_title", getString(R.string.title));
		date = new DateTime(prefs.getLong(id+"_time", 0));
		// The app-wide default is stored as a string in the default preferences and parsed here,
		// "0" when unset, which getDelta treats as the full breakdown; an entry's own "_format"
		// value wins over it.
		int defaultFormatFav = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("format_fav", "0"));
		formatFav = prefs.getInt(id + "_format", defaultFormatFav);
		// On remplit la page avec tous les attributs
		setTitle(titleString);
		title.setText(titleString);
		// The saved date is fixed text set here, while the current time and the span are set by
		// the timer.
		dateDisplay.setText(format.format(date.toDate()));
	}
	
	private String getAll() {
		Interval interval;
		String elapsedOrYet;
		// Une date future lève une IllegalArgumentException : on inverse alors l'intervalle
        try {
            interval = new Interval(date.getMillis(), now.getMillis());
			elapsedOrYet = getString(R.string.elapsed);
        } catch (IllegalArgumentException iae) {
            interval = new Interval(now.getMillis(), date.getMillis());
			elapsedOrYet = getString(R.string.yet);
        }

		// The total is truncated to whole seconds, e.g. 90500 ms gives 90; the int cast holds up
		// to Integer.MAX_VALUE seconds, roughly 68 years.
		int deltaS = (int) (interval.toDurationMillis()/1000);
		String delta = getDelta(this, interval, formatFav);
        // Result: the broken-down span and its label, a blank line, then the total in seconds with
        // the same label.
        return delta +" "+elapsedOrYet+"\n\n"+getString(R.string.total)+" "+getResources().getQuantityString(R.plurals.sec, deltaS, deltaS)+" "+elapsedOrYet;
	}
	
	/**
	 * Builds the text for the share intent: a leading label, the span from getDelta, the seconds
	 * total in parentheses, a closing label and the entry title in quotes, all from the now and
	 * date fields as they stand at the call.
	 */
	private String getAllShare() {
		Interval interval;
		String elapsedOrYet, elapsedOrYetEnd;
		// Une date future lève une IllegalArgumentException : on inverse alors l'intervalle
        try {
            interval = new Interval(date.getMillis(), now.getMillis());
			elapsedOrYet = getString(R.string.elapsed2);
			elapsedOrYetEnd = getString(R.string.elapsed2b);
        } catch (IllegalArgumentException iae) {
            interval = new Interval(now.getMillis(), date.getMillis());
			elapsedOrYet = getString(R.string.yet2);
			elapsedOrYetEnd = getString(R.string.yet2b);
        }

		String delta = elapsedOrYet+" "+getDelta(this, interval, formatFav);
		int deltaS = (int) (interval.toDurationMillis()/1000);
        return delta+" ("+getString(R.string.total)+" "+getResources().getQuantityString(R.plurals.sec, deltaS, deltaS)+") "+elapsedOrYetEnd+" "+getString(R.string.event)+" \""+titleString+"\"";
	}
	
	/**
	 * Formats the difference that an interval spans. formatFav 1 to 5 shows a single unit: months,
	 * weeks, days, hours or minutes. Any other value lists every unit from the largest non-zero
	 * one down to seconds. Event and Compare both write their differences with it.
	 */
	static String getDelta(Context context, Interval interval, int formatFav) {
		Resources res = context.getResources();
		String delta = "";
		Period period = interval.toPeriod();
		// The two arrays run in parallel, index 0 for years through 6 for seconds; each plural
		// resource gets the count twice, once to pick the plural form and once as the format
		// argument.
		int[] mesureSmall = {R.plurals.years, R.plurals.months, R.plurals.weeks, R.plurals.days, R.plurals.hours, R.plurals.min, R.plurals.sec};
		int[] mesure = {period.getYears(), period.getMonths(), period.getWeeks(), period.getDays(), period.getHours(), period.getMinutes(), period.getSeconds()};
		int deltaM, deltaW, deltaD, deltaH, deltaMi;

		if (formatFav == 1) {
			// Years are folded into months and weeks and smaller fields are ignored, e.g. 1 year,
			// 3 months and 2 weeks gives 15 months.
			deltaM = 12*mesure[0] + mesure[1];
			delta += res.getQuantityString(mesureSmall[1], deltaM, deltaM);
		} else if (formatFav == 2) {
			// Formats 2 to 5 use the total duration with integer division, so they round down: 10
			// days and 5 hours gives 1 week, 10 days or 245 hours.
			deltaW = (int) (interval.toDurationMillis()/1000/60/60/24/7);
			delta += res.getQuantityString(mesureSmall[2], deltaW, deltaW);
		} else if (formatFav == 3) {
			deltaD = (int) (interval.toDurationMillis()/1000/60/60/24);
			delta += res.getQuantityString(mesureSmall[3], deltaD, deltaD);
		} else if (formatFav == 4) {
			deltaH = (int) (interval.toDurationMillis()/1000/60/60);
			delta += res.getQuantityString(mesureSmall[4], deltaH, deltaH);
		} else if (formatFav == 5) {
			deltaMi = (int) (interval.toDurationMillis()/1000/60);
			delta += res.getQuantityString(mesureSmall[5], deltaMi, deltaMi);
		} else {
			// Any other format, including the default 0, finds the first non-zero unit and lists
			// from there down to seconds, zeros in between included. For 1 week, 2 days, 3 hours,
			// 0 minutes and 5 seconds, start is 2 and all five units print; if every unit is zero,
			// start stays 0 and all seven print as zero.
			int start=0;
			for (int i=0; i < mesure.length; i++) {
				if (mesure[i] != 0) {
					start = i;
					break; // On saute la boucle au premier i non nul
				}
			}
	        // Every unit but the last gets a trailing separator, and seconds are appended alone so
	        // the text ends without one; milliseconds are never shown.
	        for (int j=start; j < mesure.length-1; j++) {
	        	delta += res.getQuantityString(mesureSmall[j], mesure[j], mesure[j])+", ";
	        }
	        delta += res.getQuantityString(mesureSmall[mesure.length-1], mesure[mesure.length-1], mesure[mesure.length-1]);
		}
		return delta;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.share_action_provider, menu);
        MenuItem actionItem = menu.findItem(R.id.menu_item_share_action_provider_action_bar);
        ShareActionProvider actionProvider = (ShareActionProvider) actionItem.getActionProvider();
        // Passing null keeps no share history file.
        actionProvider.setShareHistoryFileName(null);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The share text is built once, when the menu is created, so it holds the span at that
        // moment rather than following the timer.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getAllShare()); // Ajout du contenu texte
        actionProvider.setShareIntent(shareIntent);
        actionProvider.setOnShareTargetSelectedListener(
			new ShareActionProvider.OnShareTargetSelectedListener() {
	            @Override
	            public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                    startActivity(intent);
		            return true; // True to consume the event
                }
	        }
		);
		// An untitled submenu appears as the actions icon and holds rename and delete; its own
		// item is forced into the action bar.
		SubMenu sub = menu.addSubMenu("");
        sub.setIcon(R.drawable.actions);
		sub.add(0, MENU_REN, 0, R.string.rename).setIcon(R.drawable.rename);
		sub.add(0, MENU_DEL, 0, R.string.delete2).setIcon(R.drawable.delete);
		sub.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
            // The Up arrow enabled in onCreate closes this screen, returning to whatever started
            // it.
            case android.R.id.home:
                finish();
				break;
            case MENU_REN:
                // Same extras as the list's long-press rename; onResume reloads the title and date
                // when the edit screen returns.
                Intent intent1 = new Intent(this, EventNew.class);
                intent1.putExtra("startedForResult", 0);
                intent1.putExtra("id", id);
                startActivity(intent1);
				break;
            case MENU_DEL:
                // The entry is removed from the preferences before closing, and the list screen
                // re-reads its ids in its onResume.
                Outils.delete(prefs, id);
                finish();
				break;
            default:
                result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onDestroy() {
		// Stops the ticks, so no further tasks are posted to update this screen's views.
		timer.cancel();
		super.onDestroy();
	}
}
