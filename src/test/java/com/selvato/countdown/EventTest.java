/*
 * Robolectric tests for Event, the detail screen of a single entry. They check its title, date and
 * difference in each format, the share sentence, and its menu: 1 renames, 2 deletes, Up closes.
 * open() stores entry "e1" with the given time and format, then starts Event for it.
 */
package com.selvato.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.text.DateFormat;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 3, 4, 5, 6 and 14: Event and what its menu starts. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
    private static final long DAY = 86400000L;
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Countdown", 0);

    private Event open(long time, int format) {
        Outils.register(prefs, "e1", "Trip", new DateTime(time), format);
        return Robolectric.buildActivity(Event.class, new Intent().putExtra("id", "e1")).setup().get();
    }

    private static String text(Event activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDifferenceInTheEntryFormat() {
        // Rounded down to whole seconds and one day back, so the difference is one day plus the
        // seconds the test takes.
        long time = System.currentTimeMillis() / 1000 * 1000 - DAY;
        Event activity = open(time, 0);
        assertEquals("Trip", text(activity, R.id.title));
        assertEquals("Trip", activity.getTitle().toString());
        assertEquals(DateFormat.getDateTimeInstance().format(new java.util.Date(time)), text(activity, R.id.dateDisplay));
        // The regex allows any seconds count and a total from 86400 to 86499.
        assertTrue(text(activity, R.id.comparation).matches("1 day, 0 hours, 0 minutes, \\d+ seconds? elapsed\n\nTotal: 864\\d\\d seconds elapsed"));

        // Format 3 shows whole days only.
        assertTrue(text(open(time, 3), R.id.comparation).startsWith("1 day elapsed\n\nTotal: "));
        // This time is just under two days ahead, so whole days round down to 1 and the wording
        // switches to the future.
        assertTrue(text(open(time + 3 * DAY - 1000, 3), R.id.comparation).startsWith("1 day yet to come"));
    }

    @Test
    public void shareIntentHoldsTheSentence() throws Exception {
        // Two days back in format 3 gives "2 days" and a total from 172800 seconds, as the regex
        // below expects.
        open(System.currentTimeMillis() - 2 * DAY, 3);
        // ShareActionProvider hands its intent to ActivityChooserModel, which the library keeps
        // package-private.
        Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, RuntimeEnvironment.getApplication(), null);
        Method getIntent = model.getClass().getMethod("getIntent");
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(model);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("It has been 2 days \\(Total: 1728\\d\\d seconds\\) since the event \"Trip\""));
    }

    @Test
    public void renameOpensTheFilledFormAndRewritesTheEntry() {
        // After the rename, only the title may change: the time 5 days after the epoch, format 2
        // and the single id must stay.
        Event activity = open(5 * DAY, 2);
        shadowOf(activity).clickMenuItem(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("startedForResult", -1));
        EventNew form = Robolectric.buildActivity(EventNew.class, intent).setup().get();
        EditText title = (EditText) form.findViewById(R.id.title);
        assertEquals("Trip", title.getText().toString());
        title.setText("Journey");
        form.findViewById(R.id.okay).performClick();
        assertEquals("Journey", prefs.getString("e1_title", null));
        assertEquals(5 * DAY, prefs.getLong("e1_time", 0));
        assertEquals(2, prefs.getInt("e1_format", -1));
        assertEquals("&e1", prefs.getString("ids", null));
    }

    @Test
    public void deleteRemovesTheEntryAndCloses() {
        Event activity = open(DAY, 0);
        // Menu item 2 deletes "e1", leaving "ids" empty, and closes the screen.
        shadowOf(activity).clickMenuItem(2);
        assertTrue(activity.isFinishing());
        assertEquals("", prefs.getString("ids", null));
        assertFalse(prefs.contains("e1_title"));
    }

    @Test
    public void upArrowCloses() {
        Event activity = open(DAY, 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
