/*
 * Supplies list rows from a list of HourlyUsage records, one row per record. Each row shows the
 * record's start time, the same hour at minute 59, its temperature with a degree sign, and its
 * usage to two decimals. Inflated rows are reused: a ViewHolder stored as the view tag keeps the
 * four text views so they are looked up once per row view. setUsages swaps the data and then asks
 * the owning activity, which must be a UsageMonthlyActivity, to redraw its chart.
 */
package com.galnozo.myusage.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnozo.myusage.R;
import com.galnozo.myusage.UsageMonthlyActivity;
import com.galnozo.myusage.models.HourlyUsage;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class UsageMonthlyListAdapter extends BaseAdapter
{
	/**
	 * Raw list; getView casts each element to HourlyUsage, so any other element type throws
	 * ClassCastException.
	 */
	protected List usages;
	protected Activity activity;
	protected LayoutInflater inflater;
	/**
	 * H:mm is a 24-hour clock without a leading zero on the hour, e.g. 9:00 or 14:00.
	 */
	public static SimpleDateFormat startTimeFormat = new SimpleDateFormat("H:mm");
	public static SimpleDateFormat endTimeFormat = new SimpleDateFormat("H:mm");
	/**
	 * Always prints two decimals, e.g. 3.456 formats as 3.46 and 2 as 2.00.
	 */
	public static DecimalFormat usageFormat = new DecimalFormat("0.00");
	
	
	/**
	 * The cast below throws ClassCastException if the adapter was built with any other Activity
	 * type.
	 */
	public void setUsages(List usages)
	{
		this.usages = usages;
		((UsageMonthlyActivity)this.activity).refreshChart();
	}

	public UsageMonthlyListAdapter(Activity activity, List usages)
	{
		this.activity = activity;
		// Create an inflater for use getView later.
		this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.usages = usages;
	}

	@Override
	// Get the number of items in this list.
	public int getCount() {
		return (usages != null) ? usages.size() : 0;
	}

	@Override
	// Get a specific item.
	public Object getItem(int position)
	{
		// Returns the position number itself, not the HourlyUsage stored at that position.
		return position;
	}

	@Override
	// Get the item's ID.
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	// Set up the list item's appearance and data.
	public View getView(int position, View view, ViewGroup parent)
	{
		// Holds the item's text views.
		ViewHolder currentView;
		if (view == null)
		{
			view = inflater.inflate(R.layout.monthly_usage_list_item_base, null);
			currentView = new ViewHolder();
			//Set the views.
			currentView.startTimeText = view.findViewById(R.id.monthly_list_item_start_time);
			currentView.endTimeText = view.findViewById(R.id.monthly_list_item_end_time);
			currentView.temperatureText = view.findViewById(R.id.monthly_list_item_temperature);
			currentView.usageText = view.findViewById(R.id.monthly_list_item_daily_total);
			view.setTag(currentView);
		}
		else
		{
			currentView = (ViewHolder)view.getTag();
		}
		

		if (usages != null)
		{
			HourlyUsage usage = (HourlyUsage) usages.get(position);
			currentView.startTimeText.setText(startTimeFormat.format(usage.getDate()));
			Calendar c = Calendar.getInstance();
			c.setTime(usage.getDate());
			// Only the minute changes, so a record starting at 14:00 shows an end of 14:59.
			c.set(Calendar.MINUTE, 59);
			currentView.endTimeText.setText(endTimeFormat.format(c.getTime()));
			String temperature = Long.toString(usage.getTemperature());
			String usageText = usageFormat.format(usage.getUsage());
			currentView.temperatureText.setText(temperature + "\u00B0");
			currentView.usageText.setText(usageText);
		}

		return view;
	}

	//Holder for the views of the items.
	public static class ViewHolder {
		TextView startTimeText;
		TextView endTimeText;
		TextView temperatureText;
		TextView usageText;
	}
}
