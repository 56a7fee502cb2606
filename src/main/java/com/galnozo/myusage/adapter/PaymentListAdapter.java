/*
 * Binds Payment objects to rows that show a long-format payment date and a dollar amount with two
 * decimals, reusing rows through a ViewHolder kept in the view tag.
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
import com.galnozo.myusage.models.Payment;

import java.util.Date;
import java.util.List;

/**
 * Adapter class for Payment details page
 */
public class PaymentListAdapter extends BaseAdapter {

	/** The activity. */
	protected Activity activity;
	/** The inflater. */
	protected LayoutInflater inflater = null;
	/** The payments. */
	protected List payments;

	/**
	 * Constructor
	 * @param activity
	 * @param payments
	 */
	public PaymentListAdapter (Activity activity, List payments) {
		this.activity = activity;
		this.payments = payments;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// A null list gives zero rows.
		return payments != null ? payments.size() : 0;
	}

	public Object getItem(int position) {
		// Returns the position, not the Payment; use payments.get(position) for the item.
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
			convertView = inflater.inflate(R.layout.my_payment_list_item_layout, null);
			holder = new ViewHolder();

			holder.dateView = convertView.findViewById(R.id.payment_date);
			holder.amountView = convertView.findViewById(R.id.payment_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (payments != null) {
			// The list must hold only Payment objects, and getPaymentDate is passed straight to
			// the formatter.
			Payment payment = (Payment) payments.get(position);

			// form date
			Date paymentDate = payment.getPaymentDate();
			String paymentDateStr = DateFormatter.longDateFormat.format(paymentDate);
			TextView paymentDateView = (holder).dateView;
			if (paymentDateView != null) {
				paymentDateView.setText(paymentDateStr);
			}

			// Amount
			String amount = "$" + String.format("%.2f", Float.parseFloat(payment.getAmount()));
			TextView amountView =(holder).amountView;
			// The null checks let a layout without one of the two views still bind the other.
			if (amountView != null) {
				amountView.setText(amount);
			}
		}

		return convertView;
	}


	/**
	 * The Class ViewHolder.
	 */
	public static class ViewHolder {

		/** The date view. */
		public TextView dateView;

		/** The amount view. */
		public  TextView amountView;

	}

}
