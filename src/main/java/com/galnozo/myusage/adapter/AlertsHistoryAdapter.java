/*
 * Lists alert delivery history, one row per AlertHistory, showing date, alert type, contact
 * method, destination and status. Rows are recycled through a ViewHolder kept in the view tag. The
 * status text is first set raw. For the five known status codes it is then replaced by a localized
 * label and colour. Unknown codes keep the raw text and the colour the layout gave the status view
 * at inflation.
 */
package com.galnozo.myusage.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnozo.myusage.R;
import com.galnozo.myusage.models.AlertHistory;

import java.util.List;

public class AlertsHistoryAdapter extends BaseAdapter {

    protected List histories;
    protected LayoutInflater inflater = null;
    protected Context context;

    /**
     * The list is held by reference, not copied; getCount returns zero while it is null.
     */
    public AlertsHistoryAdapter(Context context, List items) {
        this.context = context;
        this.histories = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        if (this.histories != null)
            return this.histories.size();
        else
            return 0;
    }

    /**
     * Returns the position itself, boxed as an Integer, not the AlertHistory at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        if (convertView == null) {
            vi = inflater.inflate(R.layout.item_alert_history, null);
            holder = new ViewHolder();
            holder.dateTimeView = (TextView) vi.findViewById(R.id.txtHistoryDateTime);
            holder.alertTypeView = (TextView) vi.findViewById(R.id.txtAlertType);
            holder.contactMethodView = (TextView) vi.findViewById(R.id.txtContactMethod);
            holder.destinationView = (TextView) vi.findViewById(R.id.txtDestination);
            holder.statusView = (TextView) vi.findViewById(R.id.txtStatus);
            // Captured once, before any status switch recolours the view, so the default branch
            // can restore the layout colour. Without it, a recycled row that earlier showed
            // "SendSuccess" in the success colour would keep that colour for an unknown status.
            holder.defaultStatusColors = holder.statusView.getTextColors();
            vi.setTag(holder);

        } else {
            holder = (ViewHolder) vi.getTag();
        }

        if (this.histories != null) {
            // Entries must be AlertHistory instances, or this cast throws ClassCastException.
            AlertHistory history = (AlertHistory) this.histories.get(position);

            holder.dateTimeView.setText(history.getDateTime());
            holder.alertTypeView.setText(history.getAlertType());
            holder.contactMethodView.setText(history.getContactMethod());
            holder.destinationView.setText(history.getDestination());
            // The raw status is shown first. The matching cases below overwrite it with a string
            // resource, so the raw code stays visible only for unknown statuses.
            holder.statusView.setText(history.getStatus());

            // getStatus() must not be null here, since a switch on a null String throws
            // NullPointerException. Any other value keeps the raw text and the layout's default
            // text color.
            switch (history.getStatus()) {
                // "TimedOut", "SendError" and "Cancelled" share the warning colour and differ only
                // in their label.
                case "TimedOut": {
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.warning_500));
                    holder.statusView.setText(R.string.TimedOut);
                    break;
                }
                case "SendSuccess": {
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.success_500));
                    holder.statusView.setText(R.string.DeliverySuccess);
                    break;
                }
                case "SendError": {
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.warning_500));
                    holder.statusView.setText(R.string.DeliveryFailure);
                    break;
                }
                case "Pending": {
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.primary_500));
                    holder.statusView.setText(R.string.pending);
                    break;
                }
                case "Cancelled": {
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.warning_500));
                    holder.statusView.setText(R.string.Cancelled);
                    break;
                }
                default: {
                    holder.statusView.setTextColor(holder.defaultStatusColors);
                    break;
                }

            }
        }
        return vi;

    }

    /**
     * Holds the row's text views and the status view's original colours, found once at inflation
     * and stored in the row's tag.
     */
    public static class ViewHolder {
        public TextView dateTimeView;
        public TextView alertTypeView;
        public TextView contactMethodView;
        public TextView destinationView;
        public TextView statusView;
        public ColorStateList defaultStatusColors;

    }

}
