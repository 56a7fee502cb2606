/*
 * Shows each entry of an ArrayList as the text of one TextView in a reused row, with a ViewHolder
 * cached in the row's tag so recycled rows skip the view lookup.
 */
package com.galnozo.myusage.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnozo.myusage.R;

import java.util.ArrayList;

/**
 * Adapter class for Meter list
 */
public class MeterListAdapter extends BaseAdapter {

    /** The activity. */
    protected Activity activity;
    /** The meters. */
    private ArrayList meters;
    /** The inflater. */
    protected LayoutInflater inflater;

    /**
     * Constructor
     * @param activity
     * @param meters
     */
    public MeterListAdapter(Activity activity, ArrayList meters) {
        this.activity = activity;
        this.meters = meters;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // A null list yields zero rows.
        return meters != null ? meters.size() : 0;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Set data to individual cell
     * @param position
     * @param convertView
     * @param parent
     * @return View
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_meter_details_list_item_layout, null);
            holder = new ViewHolder();
            holder.meterNameView = convertView.findViewById(R.id.balance_amount);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each entry is cast to CharSequence, so the list must hold Strings or other
        // CharSequences; the holder's view is the one with id balance_amount.
        holder.meterNameView.setText((CharSequence) meters.get(position));

        return convertView;
    }

    /**
     * The Class ViewHolder.
     */
    public static class ViewHolder {
        /** The meter name view. */
        TextView meterNameView;
    }

}
