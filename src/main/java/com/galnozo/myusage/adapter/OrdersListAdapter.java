/*
 * Binds Order objects to list rows that show the completion date, completion time, type and
 * status. Rows are recycled through a ViewHolder kept in the view tag. Any view lookup may return
 * null, so every setText is guarded.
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
import com.galnozo.myusage.models.Order;

import java.util.Date;
import java.util.List;

/**
 * Adapter class for Orders list
 */
public class OrdersListAdapter extends BaseAdapter {

	/** The activity. */
	protected Activity activity;
	/** The inflater. */
	protected LayoutInflater inflater = null;
	/** The orders. */
	protected List orders;


	/**
	 * Instantiates a new orders list adapter.
	 *
	 * @param activity
	 *            the activity
	 * @param orders
	 *            the orders
	 */

	public OrdersListAdapter(Activity activity, List orders) {

		this.activity = activity;
		this.orders = orders;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// A null list gives zero rows.
		return orders != null ? orders.size() : 0;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		// Returns the position, not the Order; use orders.get(position) for the item.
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
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_orders_list_item_layout, null);
			holder = new ViewHolder();

			holder.completeTimeView = convertView.findViewById(R.id.order_complete_time);
			holder.completeDateView = convertView.findViewById(R.id.order_complete_date);
			holder.typeView = convertView.findViewById(R.id.order_type);
			holder.statusView = convertView.findViewById(R.id.order_status_view);
			// The holder in the tag lets recycled rows skip the findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (orders != null) {
			// The list must hold only Order objects, or the cast throws.
			Order order = (Order) orders.get(position);

			Date completeDate = order.getComplete();
			// Both strings start empty, so an order without a completion date clears text left in
			// a recycled row instead of showing another order's date.
			String completeTimeStr = "";
			String completeDateStr = "";

			if(completeDate != null){
				// The same Date feeds two formats, a long date and a time of day.
				completeDateStr = DateFormatter.longDateFormat.format(completeDate);
				completeTimeStr = DateFormatter.timeOfDayFormat.format(completeDate);
			}

			TextView completeTimeView = holder.completeTimeView;
			// A view missing from the layout is skipped instead of throwing.
			if (completeTimeView != null) {
				completeTimeView.setText(completeTimeStr);

			}

			TextView completeDateView = holder.completeDateView;
			if (completeDateView != null) {
				completeDateView.setText(completeDateStr);
			}

			// Status
			TextView statusView = holder.statusView;
			if (statusView != null) {
				// Status and type are shown as the Order gives them, without formatting.
				statusView.setText(order.getStatus());
			}

			// Type
			TextView typeView = holder.typeView;
			if (typeView != null) {
				typeView.setText(order.getType());
			}
		}

		return convertView;
	}

	/**
	 * The Class ViewHolder.
	 */
	public static class ViewHolder {

		/** The complete time view. */
		public TextView completeTimeView;

		/** The complete date view*/
		public TextView completeDateView;

		/** The type view. */
		public TextView typeView;

		/** The status view */
		public TextView statusView;

	}
}
