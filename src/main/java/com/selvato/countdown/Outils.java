/*
 * Keeps countdown and comparison events in SharedPreferences, one key per field named
 * "<id>_title", "<id>_time" and so on. A separate "ids" string lists every event id, each prefixed
 * with "&". getList parses that string, register writes the fields and appends the id, modify
 * overwrites fields only, and delete drops the id and its keys. Every write goes through one
 * editor and ends in a synchronous commit.
 */
package com.selvato.countdown;

import android.content.SharedPreferences;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class Outils {

    public static final int TYPE_ADD = 1; // add a countdown
    public static final int TYPE_COMPARE = 2; // between two dates or a feat : compare

    /**
     * "&a&b" splits into "", "a" and "b", and the empty piece at index 0 is skipped, giving [a,
     * b]. A missing or empty value splits into a single empty piece, so the list comes back empty.
     */
    public static ArrayList<String> getList(SharedPreferences prefs) {
        String ids[] = prefs.getString("ids", "").split("&");
        ArrayList<String> idsArray = new ArrayList<String>(ids.length);
        for (int i = 0; i < ids.length; i++) {
            if (i != 0) {
                idsArray.add(ids[i]);
            }
        }
        return idsArray;
    }

    /**
     * Stores a plain countdown typed TYPE_ADD and appends id to the rebuilt ids string in the same
     * commit. An id that is already listed gets appended a second time.
     */
    public static void register(SharedPreferences prefs, String id, String title, DateTime time, int format) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(id + "_title", title);
        editor.putInt(id + "_type", Outils.TYPE_ADD);
        editor.putLong(id +"_time", time.getMillis());
        editor.putInt(id+"_format", format);

        ArrayList<String> contentIds = Outils.getList(prefs);
        String idsNew = "";
        for (int i = 0; i < contentIds.size(); i++) {
            idsNew += "&" + contentIds.get(i);
        }
        idsNew += "&" + id;

        editor.putString("ids", idsNew);
        editor.commit();
    }

    /**
     * Variant for comparison events, which also store a second label and time and take their type
     * from the caller.
     */
    public static void register(SharedPreferences prefs, String id, String title,
                                int type, String label, DateTime time, String labelEnd, DateTime timeEnd, int format) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(id + "_title", title);
        editor.putInt(id + "_type", type);
        editor.putString(id +"_label", label);
        editor.putLong(id +"_time", time.getMillis());
        editor.putString(id +"_labelEnd", labelEnd);
        editor.putLong(id +"_timeEnd", timeEnd.getMillis());
        editor.putInt(id+"_format", format);

        ArrayList<String> contentIds = Outils.getList(prefs);
        String idsNew = "";
        for (int i = 0; i < contentIds.size(); i++) {
            idsNew += "&" + contentIds.get(i);
        }
        idsNew += "&" + id;

        editor.putString("ids", idsNew);
        editor.commit();
    }

    /**
     * Leaves _type and the ids list untouched. An id that was never registered gets its keys
     * written but stays out of getList.
     */
    public static void modify(SharedPreferences prefs, String id, String title, DateTime time, int format) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(id + "_title", title);
        editor.putLong(id +"_time", time.getMillis());
        editor.putInt(id+"_format", format);
        editor.commit();
    }

    public static void modify(SharedPreferences prefs, String id, String title, String label, DateTime time,
                              String labelEnd, DateTime timeEnd, int format) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(id + "_title", title);
        editor.putString(id +"_label", label);
        editor.putLong(id +"_time", time.getMillis());
        editor.putString(id +"_labelEnd", labelEnd);
        editor.putLong(id +"_timeEnd", timeEnd.getMillis());
        editor.putInt(id+"_format", format);
        editor.commit();
    }

    public static void delete(SharedPreferences prefs, String id) {
        SharedPreferences.Editor editor = prefs.edit();

        ArrayList<String> contentIds = Outils.getList(prefs);
        for (int i = 0; i < contentIds.size(); i++) {
            // remove(i--) steps back after each removal so the entry that slides into slot i is
            // checked too. For example, deleting x from [a, x, x] removes both x entries.
            if (contentIds.get(i).equals(id))
                contentIds.remove(i--);
        }

        String idsNew = "";
        for (int i = 0; i < contentIds.size(); i++) {
            idsNew += "&" + contentIds.get(i);
        }
        editor.putString("ids", idsNew);

        // All seven per-id keys are removed whatever the event type. Removing a key a plain
        // countdown never had does nothing.
        editor.remove(id + "_title");
        editor.remove(id + "_type");
        editor.remove(id + "_label");
        editor.remove(id + "_time");
        editor.remove(id + "_labelEnd");
        editor.remove(id + "_timeEnd");
        editor.remove(id + "_format");
        editor.commit();
    }
}
