/*
 * Backs an expandable list of alert subscriptions. Each group is one Subscriptions entry, drawn as
 * a header with name, event, delivery contact, time window and an optional tooltip. Each group has
 * one child row of Edit, Activate and Default buttons. Button clicks pass through private handlers
 * to the EventListener given at construction, and each button's tag holds its group position.
 * getChildView sets the Activate button's visibility, icon, label and click target in several
 * passes, and a later pass can override an earlier one, so their order matters.
 */
package com.galnozo.myusage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galnozo.myusage.R;
import com.galnozo.myusage.models.Subscriptions;
import com.galnozo.myusage.utils.DisplayUtil;
import com.galnozo.myusage.utils.StringUtils;

import java.util.List;

public class AlertsSubscriptionAdapter extends BaseExpandableListAdapter {

    /**
     * Every handler below calls this without a null check, so it must be set before any button is
     * clicked.
     */
    public EventListener listener;

    private final List childItems;
    private final List groupItems;

    private final List subscriptionItems;

    private final Context context;


    public AlertsSubscriptionAdapter(Context context, List subscriptionItems, List groupItems, List childItems, EventListener listener) {
        this.context = context;
        this.subscriptionItems = subscriptionItems;
        this.childItems = childItems;
        this.groupItems = groupItems;
        this.listener = listener;
    }

    /**
     * Both disabled handlers drop the view, so onDisabledClick receives no group position.
     */
    private void onDisabledEditClick(View view) {
        this.listener.onDisabledClick();
    }

    private void onDisabledActivateClick(View view) {
        this.listener.onDisabledClick();
    }

    private void onDefaultClick(View view) {
        this.listener.onDefaultClick(view);
    }

    private void onEditClick(View view) {
        this.listener.onEditClick(view);
    }

    private void onActivateClick(View view) {
        this.listener.onActivateClick(view);
    }

    /**
     * Looks up only by child position and ignores the group. With one child per group, every
     * group's child is childItems.get(0).
     */
    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        return this.childItems.get(childPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             final boolean isLastChild, View convertView, final ViewGroup parent) {

        View item = convertView;

        if (item == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = inflater.inflate(R.layout.item_alert_subscription, null);
        }
        // Sets the row background to alpha 56 of 255, about 22 percent opacity.
        item.getBackground().setAlpha(56);
        Button activateBtn = item.findViewById(R.id.activateBtn);
        Button editBtn = item.findViewById(R.id.editBtn);
        Button defaultBtn = item.findViewById(R.id.defaultBtn);

        // The tag is the group index, boxed as an Integer, and can be read from the view passed to
        // each listener method.
        defaultBtn.setTag(groupPosition);
        activateBtn.setTag(groupPosition);
        editBtn.setTag(groupPosition);

        editBtn.setContentDescription((CharSequence) this.context.getResources().getString(R.string.content_desc_Edit));
        defaultBtn.setContentDescription((CharSequence) this.context.getResources().getString(R.string.content_desc_default));

        Subscriptions subscriptions = (Subscriptions) this.groupItems.get(groupPosition);

        editBtn.setEnabled(subscriptions.isEditable());

        // First pass: an enabled subscription hides Activate, and a disabled one shows it with the
        // enable icon and the activate description. The icons set for the hidden case matter only
        // if a later pass makes the button visible again.
        if (subscriptions.isEnabled()) {
            activateBtn.setVisibility(View.GONE);
            if(DisplayUtil.isDarkThemeActive(context)) {
                activateBtn.setBackgroundResource(R.drawable.ic_btn_disable);
            } else {
                activateBtn.setBackgroundResource(R.drawable.ic_btn_activate);
            }
        } else {
            activateBtn.setVisibility(View.VISIBLE);
            if(DisplayUtil.isDarkThemeActive(context)) {
                activateBtn.setBackgroundResource(R.drawable.ic_btn_enable);
            } else {
                activateBtn.setBackgroundResource(R.drawable.ic_btn_enable_light);
            }
            activateBtn.setContentDescription((CharSequence) this.context.getResources().getString(R.string.content_desc_activate));
        }

        // Second pass: hides Activate for a subscription that is neither editable nor enabled.
        // Later passes can still show it again.
        if (!subscriptions.isEditable() && !subscriptions.isEnabled()) {
            activateBtn.setVisibility(View.GONE);
        }

        // Set first, so the disabled handlers below replace them where they apply.
        editBtn.setOnClickListener(clicked -> this.onEditClick(clicked));
        activateBtn.setOnClickListener(clicked -> this.onActivateClick(clicked));

        if (!subscriptions.isEditable()) {
            editBtn.setOnClickListener(clicked -> this.onDisabledEditClick(clicked));
        }

        if (subscriptions.getContact_type() != null) {
            // Third pass, for an enabled SMS contact or any Phone contact: Activate is shown only
            // when an activation number exists. For example, a disabled Phone subscription with a
            // number keeps Activate visible, but its label becomes re-activate and its click is
            // rerouted below.
            if ((subscriptions.isEnabled() && subscriptions.getContact_type().equals("SMS")) || subscriptions.getContact_type().equals("Phone")) {
                if (subscriptions.getActivationNumber() != null) {
                    activateBtn.setVisibility(View.VISIBLE);
                } else {
                    activateBtn.setVisibility(View.GONE);
                }

                // This checks the visibility set just above, since the row may not be attached yet.
                if (activateBtn.getVisibility() == View.VISIBLE) {
                    // From here the click goes to onDisabledActivateClick, so the listener
                    // receives onDisabledClick with no view instead of onActivateClick.
                    activateBtn.setOnClickListener(clicked -> this.onDisabledActivateClick(clicked));
                    activateBtn.setContentDescription((CharSequence) this.context.getResources().getString(R.string.content_desc_Re_Activate));
                    if (DisplayUtil.isDarkThemeActive(context)) {
                        activateBtn.setBackgroundResource(R.drawable.ic_btn_disable);
                    } else {
                        activateBtn.setBackgroundResource(R.drawable.ic_btn_activate);
                    }
                } else {
                    if (DisplayUtil.isDarkThemeActive(context)) {
                        activateBtn.setBackgroundResource(R.drawable.ic_btn_enable);
                    } else {
                        activateBtn.setBackgroundResource(R.drawable.ic_btn_enable_light);
                    }
                }
            }
        }

        // Last pass: a default subscription hides Default and forces Activate visible, overriding
        // every earlier visibility decision. The icon, label and listener are left as the earlier
        // passes set them.
        if (subscriptions.isSub_default()) {
            defaultBtn.setVisibility(View.GONE);
            activateBtn.setVisibility(View.VISIBLE);
        } else {
            defaultBtn.setVisibility(View.VISIBLE);
        }

        defaultBtn.setOnClickListener(clicked -> this.onDefaultClick(clicked));


        return item;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return this.groupItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupItems.size();
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View convertView, final ViewGroup parent) {

        View item = convertView;


        if (item == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = inflater.inflate(R.layout.item_alert_subscription_header, null);
        }


        TextView nameView = item.findViewById(R.id.txtSubscriptionName);
        TextView notificationEvent = item.findViewById(R.id.txtNotificationEvent);
        TextView deliveryContact = item.findViewById(R.id.txtDeliveryContact);
        TextView timeRestriction = item.findViewById(R.id.txtTimeRestricion);
        TextView defaultTitle = item.findViewById(R.id.defaultTitle);
        TextView tooltipTextView = item.findViewById(R.id.tooltipTextView);
        Subscriptions subscriptions = (Subscriptions) this.groupItems.get(groupPosition);


        // Reset to hidden first, because a recycled header may still show the badge from a default
        // subscription.
        defaultTitle.setVisibility(View.GONE);
        if (subscriptions.isSub_default()) {
            defaultTitle.setVisibility(View.VISIBLE);
        }

        nameView.setText(subscriptions.getName());
        notificationEvent.setText(subscriptions.getDefination_name());
        deliveryContact.setText(subscriptions.getContact_destination());

        // Stays empty when there is no end time, so the window then shows only the start time. A
        // start and end time give the start, a hyphen and the end, each converted by toTwelveHour.
        // An end time alone is dropped, since this text is used only when a start time exists.
        String tempNotAfter = "";

        if (subscriptions.getNotAfter() != null) {
            tempNotAfter = "-" + StringUtils.toTwelveHour(subscriptions.getNotAfter());
        }

        if (subscriptions.getNotBefore() != null) {
            timeRestriction.setText(StringUtils.toTwelveHour(subscriptions.getNotBefore()) + tempNotAfter);
        } else if (subscriptions.isSub_default()) {
            // With no start time, a default subscription gets a fixed label. Other subscriptions
            // are cleared, so a recycled header shows no stale window.
            timeRestriction.setText("As per utility settings");
        } else {
            timeRestriction.setText("");
        }

        if (subscriptions.getTooltipMessage() != null) {
            tooltipTextView.setVisibility(View.VISIBLE);
            tooltipTextView.setText(subscriptions.getTooltipMessage());
        } else {
            tooltipTextView.setVisibility(View.GONE);
        }

        // For Push contacts the contact name replaces the destination set above, so the order of
        // these two setText calls decides which text is shown.
        if (subscriptions.getContact_type() != null && subscriptions.getContact_type().equals("Push")) {
            deliveryContact.setText(subscriptions.getContact_name());
        }

        return item;
    }

    /**
     * Ids are plain positions, so they follow the slot and not the subscription.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(final int arg0, final int arg1) {
        return true;
    }

    public interface EventListener {
        void onDisabledClick();

        void onDefaultClick(View view);

        void onEditClick(View view);

        void onActivateClick(View view);
    }
}
