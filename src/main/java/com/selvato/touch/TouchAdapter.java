package com.selvato.touch;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per entry id, in list order. The row is inflated from layouts[0] and shows the entry's
 * title (prefs id+"_title") in the TextView ids[0]. Each item is the id string itself.
 */
public class TouchAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private int[] layouts, ids;
    private ArrayList<String> content;
    private SharedPreferences prefs;

    public TouchAdapter(Context context, int[] layouts, int[] ids, ArrayList<String> content, SharedPreferences prefs) {
        this.inflater = LayoutInflater.from(context);
        this.layouts = layouts;
        this.ids = ids;
        this.content = content;
        this.prefs = prefs;
    }

    public int getCount() {
        return content.size();
    }

    public Object getItem(int position) {
        return content.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layouts[0], parent, false);
        }
        ((TextView) convertView.findViewById(ids[0])).setText(prefs.getString(content.get(position) + "_title", ""));
        return convertView;
    }

    /** Moves the id at from to the place to. */
    public void onDrop(int from, int to) {
        content.add(to, content.remove(from));
    }

    public void onRemove(int which) {
        content.remove(which);
    }

    public ArrayList<String> getList() {
        return content;
    }
}
