/*
 * Keeps a reference to the JSONArray given by the caller and shows each entry's title in a stock
 * one-line row with the yekan.ttf font.
 */
package com.zenlebex.rederbook.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;

/**
 * Table of contents of the reader: one row per index.json entry, showing its title. MainActivity
 * maps a tapped row to its part_id.
 */
public class AdapteFehrest extends BaseAdapter {
    Context context;
    JSONArray list;
    Typeface font;

    public AdapteFehrest(Context c, JSONArray list) {
        this.context = c;
        this.list = list;
        // Loaded once per adapter rather than per row; a missing asset makes the constructor
        // throw.
        font = Typeface.createFromAsset(c.getAssets(), "yekan.ttf");
    }

    @Override
    public int getCount() {
        return list.length();
    }

    @Override
    public Object getItem(int pos) {
        return list.optJSONObject(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their view and only get the font and text set again.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setTypeface(font);
        // optString gives an empty string for an entry without "title", so such a row is blank.
        text.setText(list.optJSONObject(position).optString("title"));
        return convertView;
    }
}
