/*
 * Robolectric tests for compare entries. They cover creating one from Countdown's menu through
 * CompareNew's four EventNew steps, opening it from the list, renaming it through the long-press
 * menu, and cancelling partway. step() plays one EventNew round trip and feeds its result back
 * into CompareNew, so steps must run in order 1 to 4. launchWith stores a ready entry first.
 */
package com.selvato.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DateFormat;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 10, 11 and 12: comparisons of two dates. */
@RunWith(RobolectricTestRunner.class)
public class CompareTest {
    /**
     * START and END are 32 days apart at the same hour. Format 0 shows that as 1 month (10 Jan to
     * 10 Feb) plus 1 day, for a total of 32 × 86400 = 2764800 seconds.
     */
    private static final DateTime START = new DateTime(2030, 1, 10, 8, 0);
    private static final DateTime END = new DateTime(2030, 2, 11, 8, 0);
    /**
     * Same file and mode (0 is MODE_PRIVATE) that the app reads, so entries written here are the
     * ones the activities see.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Countdown", 0);

    /**
     * Runs the EventNew step that CompareNew started: checks the title it was filled with, types
     * a new one (or leaves the form as it is when null) and hands the result back.
     */
    private static void step(Activity compareNew, int mode, String filled, String typed, int format) {
        // Taking the pending request consumes it, so the next call to step() sees the request for
        // the following step.
        Intent request = shadowOf(compareNew).getNextStartedActivityForResult().intent;
        // CompareNew puts its step number both in this extra and in the request code, so mode is
        // the step expected here.
        assertEquals(mode, request.getIntExtra("startedForResult", -1));
        EventNew form = Robolectric.buildActivity(EventNew.class, request).setup().get();
        EditText title = (EditText) form.findViewById(R.id.title);
        assertEquals(filled, title.getText().toString());
        title.setText(typed);
        ((Spinner) form.findViewById(R.id.spinnerFormat)).setSelection(format);
        // Idling the main looper lets work posted by the click finish before the form's result
        // code and intent are read and handed to CompareNew's onActivityResult.
        form.findViewById(R.id.okay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(compareNew).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    private Countdown launchWith(String id) {
        // With "firstLaunch" false, Countdown does not add its own first entry, so the registered
        // entry is the only row.
        prefs.edit().putBoolean("firstLaunch", false).commit();
        Outils.register(prefs, id, "Holidays", Outils.TYPE_COMPARE, "Leave", START, "Return", END, 0);
        return Robolectric.buildActivity(Countdown.class).setup().get();
    }

    @Test
    public void compareMenuStoresTheGatheredEntry() {
        ActivityController<Countdown> countdown = Robolectric.buildActivity(Countdown.class).setup();
        // Menu item 2 starts CompareNew for a new entry.
        shadowOf(countdown.get()).clickMenuItem(2);
        Activity compareNew = Robolectric.buildActivity(CompareNew.class, shadowOf(countdown.get()).getNextStartedActivity()).setup().get();
        step(compareNew, 1, "", "Holidays", 0);
        step(compareNew, 2, "", "Leave", 0);
        step(compareNew, 3, "", "Return", 0);
        // Only the step 4 result supplies the "format" extra that CompareNew stores, so this
        // selection of 3 is what must come back.
        step(compareNew, 4, "Format", "Format", 3);
        assertTrue(compareNew.isFinishing());

        // Index 1, because the first launch already stored an entry at index 0.
        String id = Outils.getList(prefs).get(1);
        assertEquals("Holidays", prefs.getString(id + "_title", null));
        assertEquals(Outils.TYPE_COMPARE, prefs.getInt(id + "_type", 0));
        assertEquals("Leave", prefs.getString(id + "_label", null));
        assertEquals("Return", prefs.getString(id + "_labelEnd", null));
        // No date was picked in steps 2 and 3, so both times are about now. The three-argument
        // assertEquals compares them as doubles within 5 seconds.
        assertEquals(prefs.getLong(id + "_time", 0) / 1000, prefs.getLong(id + "_timeEnd", 0) / 1000, 5);
        assertEquals(3, prefs.getInt(id + "_format", 0));
        // Pausing and resuming makes Countdown reload its list, so the new id appears as row 1.
        countdown.pause().resume();
        assertEquals(id, ((ListView) countdown.get().findViewById(R.id.list)).getItemAtPosition(1));
    }

    @Test
    public void tapOpensTheDifferenceInTheEntryFormat() {
        Countdown countdown = launchWith("c1");
        ListView list = (ListView) countdown.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(countdown).getNextStartedActivity();
        assertEquals(Compare.class.getName(), intent.getComponent().getClassName());
        ActivityController<Compare> controller = Robolectric.buildActivity(Compare.class, intent).setup();
        Compare compare = controller.get();
        DateFormat format = DateFormat.getDateTimeInstance();
        assertEquals("Holidays", compare.getTitle().toString());
        assertEquals("Leave: " + format.format(START.toDate()), ((TextView) compare.findViewById(R.id.dateDisplay)).getText().toString());
        assertEquals("Return: " + format.format(END.toDate()), ((TextView) compare.findViewById(R.id.nowDate)).getText().toString());
        TextView difference = (TextView) compare.findViewById(R.id.comparation);
        // Format 0 spells out months down to seconds, followed by the total in seconds from
        // Compare.onResume.
        assertEquals("1 month, 0 weeks, 1 day, 0 hours, 0 minutes, 0 seconds\n\nTotal: 2764800 seconds", difference.getText().toString());

        // Changing only the stored format and resuming proves Compare rereads preferences in
        // onResume. Format 3 gives whole days, 32 here.
        prefs.edit().putInt("c1_format", 3).commit();
        controller.pause().resume();
        assertTrue(difference.getText().toString().startsWith("32 days\n\n"));
        shadowOf(compare).clickMenuItem(android.R.id.home);
        assertTrue(compare.isFinishing());
    }

    @Test
    public void renameWalksTheStepsFromTheEntry() {
        Countdown countdown = launchWith("c1");
        ListView list = (ListView) countdown.findViewById(R.id.list);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Item 1 of the long-press menu is rename. For a compare entry it starts CompareNew with
        // the entry's id.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent intent = shadowOf(countdown).getNextStartedActivity();
        assertEquals(CompareNew.class.getName(), intent.getComponent().getClassName());

        Activity compareNew = Robolectric.buildActivity(CompareNew.class, intent).setup().get();
        // Each step's form is filled from the stored entry, so the old title and labels must show
        // before they are replaced.
        step(compareNew, 1, "Holidays", "Trip", 0);
        step(compareNew, 2, "Leave", "Go", 0);
        step(compareNew, 3, "Return", "Back", 0);
        step(compareNew, 4, "Format", "Format", 5);
        assertEquals("Trip", prefs.getString("c1_title", null));
        assertEquals("Go", prefs.getString("c1_label", null));
        // No date was picked, so the times the forms came back with are the stored ones,
        // unchanged.
        assertEquals(START.getMillis(), prefs.getLong("c1_time", 0));
        assertEquals("Back", prefs.getString("c1_labelEnd", null));
        assertEquals(END.getMillis(), prefs.getLong("c1_timeEnd", 0));
        assertEquals(5, prefs.getInt("c1_format", 0));
        // Rewriting an existing id leaves the id list as it was, with no second "c1".
        assertEquals("&c1", prefs.getString("ids", null));

        compareNew = Robolectric.buildActivity(CompareNew.class, intent).setup().get();
        Intent request = shadowOf(compareNew).getNextStartedActivityForResult().intent;
        // A cancelled first step finishes CompareNew before anything is stored, so the title stays
        // "Trip".
        shadowOf(compareNew).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(compareNew.isFinishing());
        assertEquals("Trip", prefs.getString("c1_title", null));
    }
}
