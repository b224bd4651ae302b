/*
 * Robolectric tests for the main Countdown list. They cover the entry stored on first launch,
 * adding through EventNew, the empty-title retry dialog, the tap and long-press menu, and the
 * drag-to-reorder and slide-to-remove gestures. Entries live in the "Countdown" preferences; "ids"
 * keeps their order as a string where each id follows an "&", which the assertions check after
 * each change.
 */
package com.selvato.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1, 2, 6, 7, 8 and 9: the list, its menu and its gestures. */
@RunWith(RobolectricTestRunner.class)
public class CountdownTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Countdown", 0);

    private Countdown launch() {
        return Robolectric.buildActivity(Countdown.class).setup().get();
    }

    /** Three entries a, b and c, listed in that order, stored as if the app had run before. */
    private Countdown launchWithThree() {
        prefs.edit().putBoolean("firstLaunch", false).commit();
        for (String id : new String[] {"a", "b", "c"}) {
            // Each of the three gets the epoch as its time and format 0.
            Outils.register(prefs, id, "Title " + id, new DateTime(0), 0);
        }
        return launch();
    }

    private static ListView list(Countdown activity) {
        return (ListView) activity.findViewById(R.id.list);
    }

    private static String row(Countdown activity, int position) {
        return ((TextView) list(activity).getChildAt(position).findViewById(R.id.TextView01)).getText().toString();
    }

    private static void idle() {
        // Runs what dialog clicks and list updates posted to the main looper, so their effects can
        // be asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(ListView list, int action, float x, float y) {
        // Dispatching rather than calling onTouchEvent makes the event pass through the list's
        // onInterceptTouchEvent first, where a drag starts.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void firstLaunchStoresAndListsTheFirstEntry() {
        Countdown activity = launch();
        String id = Outils.getList(prefs).get(0);
        assertEquals(1, list(activity).getCount());
        assertEquals(activity.getString(R.string.init), row(activity, 0));
        // The stored time is in whole seconds. The default of 1 makes a missing key fail instead
        // of passing.
        assertEquals(0, prefs.getLong(id + "_time", 1) % 1000);
        // The ad view must be laid out with a real height, not collapsed.
        assertTrue(activity.findViewById(R.id.ad).getHeight() > 0);
    }

    @Test
    public void addStoresTheFilledFormAndListsIt() {
        ActivityController<Countdown> controller = Robolectric.buildActivity(Countdown.class).setup();
        Countdown activity = controller.get();
        // Menu item 1 starts EventNew to add an entry.
        shadowOf(activity).clickMenuItem(1);
        EventNew form = Robolectric.buildActivity(EventNew.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.title)).setText("Exam");
        form.findViewById(R.id.pickDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 2 is March, matching month 3 in the Joda date below.
        picker.updateDate(2031, 2, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((Spinner) form.findViewById(R.id.spinnerFormat)).setSelection(4);
        form.findViewById(R.id.okay).performClick();
        assertTrue(form.isFinishing());

        String id = Outils.getList(prefs).get(1);
        assertEquals("Exam", prefs.getString(id + "_title", null));
        assertEquals(Outils.TYPE_ADD, prefs.getInt(id + "_type", 0));
        assertEquals(4, prefs.getInt(id + "_format", 0));
        DateTime time = new DateTime(prefs.getLong(id + "_time", 0));
        // The picker sets only the day, so hour and minute come from the stored value itself.
        // Seconds and milliseconds must still be zero.
        assertEquals(new DateTime(2031, 3, 9, time.getHourOfDay(), time.getMinuteOfHour()), time);
        controller.pause().resume();
        idle();
        assertEquals("Exam", row(activity, 1));
    }

    @Test
    public void emptyTitleAsksToRetry() {
        EventNew form = Robolectric.buildActivity(EventNew.class).setup().get();
        // With an empty title, okay asks to retry. The positive button keeps the form open; the
        // negative one closes it without storing anything.
        form.findViewById(R.id.okay).performClick();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.retry), shadowOf(retry).getMessage().toString());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(form.isFinishing());
        form.findViewById(R.id.okay).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(form.isFinishing());
        assertEquals("", prefs.getString("ids", ""));
    }

    /** Long-presses the second row and picks item of its menu. */
    private static void longPress(ListView list, int item) {
        // The listener is called directly for position 1, entry "b", which opens the menu dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void tapAndLongPressMenuOpenEditAndDelete() {
        Countdown activity = launchWithThree();
        ListView list = list(activity);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent tap = shadowOf(activity).getNextStartedActivity();
        assertEquals(Event.class.getName(), tap.getComponent().getClassName());
        assertEquals("b", tap.getStringExtra("id"));
        longPress(list, 0);
        // Menu item 0 opens the same intent a tap does, compared through its URI form.
        assertEquals(tap.toUri(0), shadowOf(activity).getNextStartedActivity().toUri(0));
        longPress(list, 1);
        Intent rename = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventNew.class.getName(), rename.getComponent().getClassName());
        // Rename starts EventNew with "startedForResult" 0 and the entry's id.
        assertEquals(0, rename.getIntExtra("startedForResult", -1));
        assertEquals("b", rename.getStringExtra("id"));

        // Item 2 deletes the entry: the row, its place in "ids" and its stored keys.
        longPress(list, 2);
        assertEquals(2, list.getCount());
        assertEquals("&a&c", prefs.getString("ids", null));
        assertFalse(prefs.contains("b_title"));
    }

    @Test
    public void dragReordersTheListForGood() {
        Countdown activity = launchWithThree();
        assertEquals("Title a", row(activity, 0));
        assertEquals("Title c", row(activity, 2));
        ListView list = list(activity);
        View first = list.getChildAt(0);
        // x = 5 lies within the 48dp drag handle, so the down event is intercepted and row 0
        // becomes the dragged row.
        touch(list, MotionEvent.ACTION_DOWN, 5, first.getTop() + first.getHeight() / 2);
        touch(list, MotionEvent.ACTION_MOVE, 5, list.getChildAt(2).getBottom() + 10);
        // Released 10 px below the last row: pointToPosition finds no row and y is not negative,
        // so the target is getCount() − 1 = 2. drop(0, 2) gives b, c, a.
        touch(list, MotionEvent.ACTION_UP, 5, list.getChildAt(2).getBottom() + 10);
        assertEquals("&b&c&a", prefs.getString("ids", null));
        // A fresh Countdown reads the saved order, proving the drop was stored and not only shown.
        assertEquals("Title a", row(launch(), 2));
    }

    @Test
    public void removeGestureDeletesTheEntry() {
        Countdown activity = launchWithThree();
        ListView list = list(activity);
        View first = list.getChildAt(0);
        float y = first.getTop() + first.getHeight() / 2;
        touch(list, MotionEvent.ACTION_DOWN, 5, y);
        // The release is 0.6 of the width to the right of the down point, more than half, so the
        // row is removed instead of dropped.
        touch(list, MotionEvent.ACTION_UP, 5 + list.getWidth() * 0.6f, y);
        idle();
        assertEquals(2, list.getCount());
        // List items are the entry ids themselves, so "b" moves up to position 0.
        assertEquals("b", list.getItemAtPosition(0));
        assertEquals("&b&c", prefs.getString("ids", null));
        assertFalse(prefs.contains("a_title"));
    }
}
