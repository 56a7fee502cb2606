/*
 * Shows a list of alerts, one inflated row per entry, with the alert's type, completion date and
 * status text. getCount sizes the list from the alerts list, and returns zero when that list is
 * null. getView casts each entry to Alert and formats its completion time with the shared long
 * date format. Row views are reused through a ViewHolder kept in the view tag.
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
import com.galnozo.myusage.base.DateFormatter;
import com.galnozo.myusage.models.Alert;

import java.util.List;

public class AlertListAdapter extends BaseAdapter {

    private List alerts = null;
    private LayoutInflater inflater = null;
    private Activity activity = null;


    public AlertListAdapter(Activity activity, List alerts) {
        this.activity = activity;
        this.alerts = alerts;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (alerts != null)
            return alerts.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so an id follows the slot rather than the alert shown in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        // A recycled row already carries its holder in the tag from its first inflation, so
        // findViewById runs only once per row view.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.alertitem, null);
            holder = new ViewHolder();
            holder.typeText = (TextView) vi.findViewById(R.id.typeText);
            holder.dateText = (TextView) vi.findViewById(R.id.dateText);
            holder.statusText = (TextView) vi.findViewById(R.id.statusText);
            vi.setTag(holder);

        } else {
            holder = (ViewHolder) vi.getTag();
        }

        if (alerts != null) {
            // Each entry must be an Alert; any other type makes this cast throw
            // ClassCastException.
            Alert alert = (Alert) alerts.get(position);

            String type = alert.getType();
            String date = DateFormatter.longDateFormat.format(alert.getComplete());
            String status = alert.getStatus();

            holder.typeText.setText(type);
            holder.dateText.setText(date);
            holder.statusText.setText(status);
        }
        return vi;

    }

    public static class ViewHolder{
        public TextView typeText;
        public TextView dateText;
        public TextView statusText;

    }
}
