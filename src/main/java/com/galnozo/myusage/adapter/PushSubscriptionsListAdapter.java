/*
 * Binds push subscription settings to rows with a name, a meter number, an editable daily time
 * field and an enabled checkbox. A pending change, a Pair of subscription key and Boolean,
 * overrides the checkbox of the row whose key matches, so a toggle can show before the list data
 * reflects it. Checkbox changes on a shown row are forwarded to the EventListener together with
 * that row's time field and checkbox.
 */
package com.galnozo.myusage.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galnozo.myusage.R;
import com.galnozo.myusage.models.PushSubscriptionParameters;
import com.galnozo.myusage.utils.DisplayUtil;

import java.util.List;

public class PushSubscriptionsListAdapter extends BaseAdapter {

	private Context context;
	protected LayoutInflater inflater;

	public interface EventListener {
		/**
		 * Receives the toggled button, that row's time field, the new state and the same checkbox
		 * again.
		 */
		void onSubscriptionToggled(View view, EditText editText, boolean isChecked, CheckBox boxChecked);
	}

	public EventListener listener;
	protected List subscriptions;
	/**
	 * first must be a key as built by buildSubscriptionKey and second a Boolean; null means no
	 * override.
	 */
	private Pair pendingChange = null;

	public PushSubscriptionsListAdapter(Context context, List subscriptions,EventListener listener) {
		this.context = context;
		this.subscriptions = subscriptions;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener=listener;
	}

	/**
	 * The key is the type id alone when the meter number is null or empty, and otherwise type id,
	 * hyphen and meter, so type A with meter M1 gives A-M1. A null parameter or type id gives
	 * null, which never matches a pending change.
	 */
	private static String buildSubscriptionKey(PushSubscriptionParameters p) {
		if (p == null || p.getSubscriptionTypeId() == null) return null;
		if (p.getMeterNumber() == null || p.getMeterNumber().isEmpty()) {
			return p.getSubscriptionTypeId();
		}
		return p.getSubscriptionTypeId() + "-" + p.getMeterNumber();
	}
	private void handleToggle(PushSubscriptionsListAdapter.ViewHolder holder, CompoundButton buttonView, boolean isChecked) {
		// isShown is false for views not currently on screen, so toggles on such rows are not
		// forwarded.
		if(buttonView.isShown()) {
			listener.onSubscriptionToggled(buttonView, holder.timeEdit, isChecked, holder.enabledCheckBox);
		}
	}

	public void setPendingChange(Pair change) {
		this.pendingChange = change;
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged for the rows to be rebound.
	 */
	public void setSubscriptions(List subscriptions) {
		this.subscriptions = subscriptions;
	}

	public int getCount() {
		return subscriptions != null ? subscriptions.size() : 0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PushSubscriptionsListAdapter.ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_push_subscriptions_list_item_layout, null);
			holder = new PushSubscriptionsListAdapter.ViewHolder();
			holder.nameView = convertView.findViewById(R.id.alert_name);
			holder.timeEdit = convertView.findViewById(R.id.daily_time_view);
			holder.meterView = convertView.findViewById(R.id.meter_number);
			holder.enabledCheckBox = convertView.findViewById(R.id.enabled_check_box);
			holder.enabledCheckBox.setTag(position);
			holder.enabledCheckBox.setTag(position);
			holder.meterView.setTag(position);
			convertView.setTag(holder);
		} else {
			holder = (PushSubscriptionsListAdapter.ViewHolder) convertView.getTag();
		}

		if (subscriptions != null) {
			PushSubscriptionParameters psp = (PushSubscriptionParameters) subscriptions.get(position);

			holder.nameView.setText(psp.getSubDefinitionName());
			if(psp.getDefaultTimeFrom() != null) {
				holder.timeEdit.setText(psp.getDefaultTimeFrom());
			}
			// Non-editable times are disabled and greyed, with the color chosen by dark mode.
			// Editable ones get full-contrast text and are enabled again, which also resets
			// recycled rows.
			if(!(psp.isTimeEditable())){
				if (DisplayUtil.isDarkMode(context)){
					holder.timeEdit.setTextColor(context.getResources().getColor(R.color.disabled_text));
				}
				else{
					holder.timeEdit.setTextColor(context.getResources().getColor(R.color.dark_gray));
				}
				holder.timeEdit.setEnabled(false);
			}else{
				if (DisplayUtil.isDarkMode(context)){
					holder.timeEdit.setTextColor(context.getResources().getColor(R.color.white_color));
				}
				else{
					holder.timeEdit.setTextColor(context.getResources().getColor(R.color.black));
				}
				holder.timeEdit.setEnabled(true);
			}
			holder.meterView.setText(psp.getMeterNumber());
			// Removing the listener first keeps the setChecked calls below from firing
			// handleToggle with the recycled row's previous subscription.
			holder.enabledCheckBox.setOnCheckedChangeListener(null);

			String key = buildSubscriptionKey(psp);

			// The pending change overrides getSubEnabled only for the row whose key equals its
			// first value.
			if (pendingChange != null && key != null && key.equals(pendingChange.first)) {
				holder.enabledCheckBox.setChecked((Boolean) pendingChange.second);
			} else {
				holder.enabledCheckBox.setChecked(psp.getSubEnabled());
			}

			// The tag is refreshed because a recycled checkbox still carries the position it was
			// created for.
			holder.enabledCheckBox.setTag(position);
			holder.enabledCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
					PushSubscriptionsListAdapter.this.handleToggle(holder, buttonView, isChecked));

		}

		return convertView;
	}

	public static class ViewHolder {
		public TextView nameView;

		public TextView meterView;

		public CheckBox enabledCheckBox;

		public EditText timeEdit;
	}
}
