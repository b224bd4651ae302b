/*
 * Robolectric tests for the settings reached through Countdown's menu item 3, and for EventNew's
 * date presets. Position 0 is the favourite format and position 1 the birthday date. Preset items
 * 1, 2 and 3 give Christmas, New Year and the birthday, each shown as the dateDisplay2 text of a
 * fresh EventNew.
 */
package com.selvato.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DateFormat;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 13 and the presets of job 2. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the settings from Countdown's menu and clicks the preference at position. */
    private static SettingsActivity openPreference(Countdown countdown, int position) {
        shadowOf(countdown).clickMenuItem(3);
        Intent intent = shadowOf(countdown).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ListView list = settings.getListView();
        // Clicking a preference row opens its dialog, which is idled into view before the caller
        // handles it.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
        return settings;
    }

    /** The date that EventNew shows after the preset at item is chosen. */
    private static String preset(int item) {
        EventNew form = Robolectric.buildActivity(EventNew.class).setup().get();
        // The preconf button opens the presets list. Choosing an item writes its date into
        // dateDisplay2.
        form.findViewById(R.id.preconf).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return ((TextView) form.findViewById(R.id.dateDisplay2)).getText().toString();
    }

    private static String shown(DateTime date) {
        return DateFormat.getDateTimeInstance().format(date.toDate());
    }

    @Test
    public void favouriteFormatIsTheDefaultOfEventAndEventNew() {
        Countdown countdown = Robolectric.buildActivity(Countdown.class).setup().get();
        SettingsActivity settings = openPreference(countdown, 0);
        // Exactly two preferences are listed.
        assertEquals(2, settings.getListView().getCount());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();

        String first = Outils.getList(countdown.getSharedPreferences("Countdown", 0)).get(0);
        // Moving the first entry 3 days and 5 seconds back makes a days-only format read "3 days".
        countdown.getSharedPreferences("Countdown", 0).edit().putLong(first + "_time", System.currentTimeMillis() - 3 * 86400000L - 5000).commit();
        Event event = Robolectric.buildActivity(Event.class, new Intent().putExtra("id", first)).setup().get();
        assertTrue(((TextView) event.findViewById(R.id.comparation)).getText().toString().startsWith("3 days elapsed"));
        EventNew form = Robolectric.buildActivity(EventNew.class).setup().get();
        // A fresh EventNew preselects the favourite format, 3.
        assertEquals(3, ((Spinner) form.findViewById(R.id.spinnerFormat)).getSelectedItemPosition());
    }

    @Test
    public void birthdayPresetGivesTheNextPickedBirthday() {
        // Only Joda's clock is fixed, at noon on 16 Dec 2026. The finally block restores the
        // system clock so later tests see real time.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 16, 12, 0).getMillis());
        int[][] birthdays = {{12, 17}, {12, 16}, {2, 29}};
        // Birthday 17 Dec is still ahead, so it falls in 2026. 16 Dec passed at midnight, before
        // noon, so it moves to 2027. 29 Feb lands in 2027, which has no such day, so the expected
        // date is 1 Mar.
        DateTime[] expected = {new DateTime(2026, 12, 17, 0, 0), new DateTime(2027, 12, 16, 0, 0), new DateTime(2027, 3, 1, 0, 0)};
        try {
            for (int i = 0; i < 3; i++) {
                openPreference(Robolectric.buildActivity(Countdown.class).setup().get(), 1);
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                DatePicker picker = (DatePicker) shadowOf(dialog).getView();
                // 1992 is a leap year, so the picker accepts 29 Feb. The month index counts from
                // 0.
                picker.updateDate(1992, birthdays[i][0] - 1, birthdays[i][1]);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                assertEquals(shown(expected[i]), preset(3));
            }
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void christmasAndNewYearPresetsGiveTheNextOnes() {
        DateTime now = DateTime.now();
        DateTime christmas = new DateTime(now.getYear(), 12, 25, 0, 0);
        // Christmas this year, unless now is on or after its midnight, in which case next year.
        assertEquals(shown(now.isBefore(christmas) ? christmas : christmas.plusYears(1)), preset(1));
        // New Year is always the next 1 January, midnight.
        assertEquals(shown(new DateTime(now.getYear() + 1, 1, 1, 0, 0)), preset(2));
    }
}
