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
import com.galnozo.myusage.models.Outage;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Adapter class for Outage list
 */
public class OutageListAdapter extends BaseAdapter {

	/** The activity. */
	protected Activity activity;
	/** The inflater. */
	protected LayoutInflater inflater;
	/** The outages. */
	protected List outages;

	/**
	 * Shared 24-hour "HH:mm" formatter, e.g. 14:05, using the default locale and time zone.
	 */
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Instantiates a new outage list adapter.
	 *
	 * @param activity
	 *            the activity
	 * @param outages
	 *            the outages
	 */

	public OutageListAdapter(Activity activity, List outages) {

		this.activity = activity;
		this.outages = outages;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return outages != null ? outages.size() : 0;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		// Returns the position, not the Outage object.
		return position;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getView(int, android.view.View,android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_outage_list_item_layout, null);
			holder = new ViewHolder();

			holder.titleView = convertView.findViewById(R.id.outage_title_view);
			holder.timeView = convertView.findViewById(R.id.outage_time_view);
			holder.dateView = convertView.findViewById(R.id.outage_date_view);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (outages != null) {
			Outage outage = (Outage) outages.get(position);

			// Every row has the same title; only the time and date differ.
			holder.titleView.setText(R.string.outage_report_title);
			// getReportDate must be non-null, and both the time and the date come from it.
			holder.timeView.setText(timeFormat.format(outage.getReportDate()));
			holder.dateView.setText(DateFormatter.longDateFormat.format(outage.getReportDate()));
		}

		return convertView;
	}

	/**
	 * The Class ViewHolder.
	 */
	public static class ViewHolder {

		/** The title view. */
		TextView titleView;

		/** The time view. */
		TextView timeView;

		/** The date view. */
		TextView dateView;

	}
}
