/*
 * Lists the saved countdown entries from the "Countdown" preferences and lets the user open,
 * rename, delete, drag to reorder or swipe away each one. It also starts the screens that create
 * new entries. The order lives in the "ids" string, each id prefixed with "&", while per-entry
 * values sit under keys made of the id plus a suffix such as "_title", "_time" or "_type".
 * onResume rebuilds the adapter from that string each time the screen comes back, so changes made
 * in the detail and edit screens appear on return. Reorders and removals done here are written
 * back at once by the two listeners.
 */
package com.selvato.countdown;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvato.touch.TouchAdapter;
import com.selvato.touch.TouchInterceptor;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class Countdown extends SherlockActivity {
	private TouchInterceptor listView;
	private ArrayList<String> contentIds;
	private SharedPreferences prefs;
	/**
	 * One editor, created in onCreate, is reused by onDrop for every reorder.
	 */
	private SharedPreferences.Editor editor;
	
	/**
	 * Menu item ids, matched in onOptionsItemSelected.
	 */
	private static final int MENU_ADD = 1;
    private static final int MENU_COMPARE = 2;
    private static final int MENU_SETTINGS = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Affichage bannière de pub
		AdView adView = (AdView) this.findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Event opens the same file by the same name, so the id-based keys written here are the
		// ones it reads.
		prefs = getSharedPreferences("Countdown", MODE_PRIVATE);
		editor = prefs.edit();
		// Si première ouverture, afficher un premier événement
		if (prefs.getBoolean("firstLaunch", true)) {
			DateTime now = DateTime.now();
			// The id is the hash code of the current DateTime turned into a string, and the stored
			// list then holds just this one, "&" followed by the id.
			String id = String.valueOf(now.hashCode());
			editor.putString("ids", "&" + id);
			editor.putString(id+"_title", getString(R.string.init));
			// For example 123456 ms becomes 123000.
			editor.putLong(id+"_time", now.getMillis()/1000*1000); // On arrondit à la seconde près (on enlève les ms)
			editor.putBoolean("firstLaunch", false);
			editor.commit();
		}

		listView = (TouchInterceptor) findViewById(R.id.list);
		listView.setDropListener(onDrop);
		listView.setRemoveListener(onRemove);

		// A tap opens the screen matching the entry's "_type": an entry with no stored type counts
		// as Outils.TYPE_ADD and goes to Event, any other type goes to Compare.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				String id = (String) listView.getItemAtPosition(position); // A distinguer avec "position"
				if (prefs.getInt(id+"_type", Outils.TYPE_ADD) == Outils.TYPE_ADD) { // 1 = remaining time | 2 = compare two dates 
					// Ouvrir page Details
					Intent intent = new Intent(Countdown.this, Event.class);
					// Passer l'id par Intent
					intent.putExtra("id", id);
					startActivity(intent);
				} else {
					// Ouvrir page Details
					Intent intent = new Intent(Countdown.this, Compare.class);
					// Passer l'id par Intent
					intent.putExtra("id", id);
					startActivity(intent);
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long rowId) {
				// The positions of these three labels are the item indices 0, 1 and 2 handled in
				// the switch below.
				final CharSequence[] items = {getString(R.string.details), getString(R.string.rename), getString(R.string.delete)};

				final String id = (String) listView.getItemAtPosition(position);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(Countdown.this);
				// The dialog title joins the menu label and the entry's title, falling back to the
				// generic title string when none is stored.
				builder.setTitle(getString(R.string.menu)+" "+prefs.getString(id+"_title", getString(R.string.title)));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
							case 0:
								if (prefs.getInt(id+"_type", Outils.TYPE_ADD) == Outils.TYPE_ADD) {
									// Ouvrir page Details
									Intent intent = new Intent(Countdown.this, Event.class);
									// Passer l'id par Intent
									intent.putExtra("id", id);
									startActivity(intent);
								} else {
									// Ouvrir page Details
									Intent intent = new Intent(Countdown.this, Compare.class);
									// Passer l'id par Intent
									intent.putExtra("id", id);
									startActivity(intent);
								}
								break;
							// Rename opens the matching edit screen with the id and
							// startedForResult 0, the same extras Event passes for its own rename.
							case 1:
								if (prefs.getInt(id+"_type", Outils.TYPE_ADD) == Outils.TYPE_ADD) {
									Intent intent = new Intent(Countdown.this, EventNew.class);
									intent.putExtra("startedForResult", 0);
									intent.putExtra("id", id);
									startActivity(intent);
								} else {
									Intent intent = new Intent(Countdown.this, CompareNew.class);
									intent.putExtra("startedForResult", 0);
									intent.putExtra("id", id);
									startActivity(intent);
								}
								break;
							// Delete updates the adapter and redraws the list, then Outils.delete
							// drops the entry from the preferences.
							case 2:
								TouchAdapter adapter = (TouchAdapter) listView.getAdapter();
								adapter.onRemove(position);
								listView.invalidateViews();
								Outils.delete(prefs, id);
								break;
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				// Returning true marks the long press as handled, so the plain click listener does
				// not also fire.
				return true;
			}
		});		
	}
	
	/**
	 * Called when a dragged row is dropped: the adapter moves the row from index from to index to,
	 * then the whole "ids" string is rebuilt from the adapter's new order so the order survives
	 * restarts.
	 */
	private TouchInterceptor.DropListener onDrop = new TouchInterceptor.DropListener() {
		public void drop(int from, int to) {
            TouchAdapter adapter = (TouchAdapter) listView.getAdapter();
            adapter.onDrop(from, to);
            listView.invalidateViews();
            // Remise à jour de la liste dans les préférences
            contentIds = adapter.getList();
            // For a list [a, b, c] the loop yields "&a&b&c"; an empty list yields the empty
            // string.
            String idsNew = "";
    		for (int i=0; i < contentIds.size(); i++) {
    			idsNew += "&"+contentIds.get(i);
    		}
    		editor.putString("ids", idsNew);
    		editor.commit();
        }
    };
    
    private TouchInterceptor.RemoveListener onRemove = new TouchInterceptor.RemoveListener() {
        // As with the long-press Delete, the entry then goes from the preferences too.
        public void remove(int which) {
            TouchAdapter adapter = (TouchAdapter) listView.getAdapter();
            // The id is read before adapter.onRemove changes the adapter's contents, so it names
            // the row being removed.
            String id = (String) adapter.getItem(which);
            adapter.onRemove(which);
            listView.invalidateViews();
            Outils.delete(prefs, id);
        }
    };
		
	/**
	 * Runs on each return to this screen; a fresh adapter over the re-read id list replaces the
	 * old one, picking up entries added, renamed or deleted in other screens.
	 */
	public void onResume() {
		super.onResume();
		contentIds = Outils.getList(prefs);
		listView.setAdapter(new TouchAdapter(this, new int [] {R.layout.dragitem}, new int [] {R.id.TextView01}, contentIds, prefs));
	}
	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add and Compare stay in the action bar; Settings shows there only if room remains.
        menu.add(0, MENU_ADD, 0, R.string.add).setIcon(R.drawable.add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
        menu.add(0, MENU_COMPARE, 0, R.string.compare).setIcon(R.drawable.compare).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
        menu.add(0, MENU_SETTINGS, 0, R.string.settings).setIcon(R.drawable.ic_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
    	switch (item.getItemId()) {
        case MENU_ADD:
            // Unlike the rename path, no id or startedForResult extra is passed here.
            Intent intent1 = new Intent(this, EventNew.class);
            startActivity(intent1);
            break;
        case MENU_COMPARE:
            Intent intent2 = new Intent(this, CompareNew.class);
            startActivity(intent2);
            break;
             case MENU_SETTINGS:
                 Intent intent = new Intent(this, SettingsActivity.class);
                 startActivity(intent);
                 break;
         // Unhandled ids go to the superclass, and its result is returned.
         default:
             result = super.onOptionsItemSelected(item);
    	}
    	return result;
    }
}
