/*
 * Shows contacts in an expandable list. Each contact is a group row with its name, type,
 * destination and a status label, and each group has exactly one child row of action buttons. The
 * buttons are tagged with the group position and every click goes to the EventListener, so the
 * listener must map a view's tag back to a contact. The stop button's visibility and handler
 * depend on isEnabled, isStopped, the contact type and the activation number. The edit handler
 * depends on isContactEditable.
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
import com.galnozo.myusage.models.Contacts;

import java.util.List;

/**
 * Adapter class for Contacts list
 */
public class ContactsListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List headerItems;
    private List childItems;
    private List<Contacts> contacts;

    /**
     * Callbacks receive the clicked button, whose tag is the Integer group position set in
     * getChildView.
     */
    public interface EventListener {
        void onCancelRequested();
        void onEditRequested(View view);
        void onStopRequested(View view);
        void onSaveRequested(View view);
    }

    public EventListener listener;

    /**
     * Constructor
     *
     * @param context
     * @param headerItems
     * @param contacts
     * @param childItems
     * @param listener
     */
    public ContactsListAdapter(Context context, List headerItems, List contacts, List childItems, EventListener listener)  {
        this.context = context;
        this.headerItems = headerItems;
        this.childItems = childItems;
        this.contacts = contacts;
        this.listener=listener;
    }

    private void onCancelClick(View view) {
        listener.onCancelRequested();
    }
    /**
     * Edit Contacts
     * @param view
     */
    private void onEditClick(View view) {
        // Edit clicks on editable contacts reach the listener as onSaveRequested with the clicked
        // view.
        listener.onSaveRequested(view);
    }
    private void onSmsCancelClick(View view) {
        listener.onCancelRequested();
    }

    public Object getChild(int groupPosition, int childPosition) {
        // Reads childItems by child position only; since each group has one child, every group
        // asks for index 0.
        return this.childItems.get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    /**
     * Get Child View
     *
     * @param groupPosition
     * @param childPosition
     * @param isLastChild
     * @param convertView
     * @param parent
     * @return View
     */
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.my_contacts_list_item_details_layout, null);
        }
        // Alpha on background of expanded view
        convertView.getBackground().setAlpha(56);

        Button stopButton = convertView.findViewById(R.id.stop_button);
        Button detailsButton = convertView.findViewById(R.id.details_button);
        Button editButton = convertView.findViewById(R.id.edit_button);

        //adding tag to button
        detailsButton.setTag(groupPosition);
        // Tagging with the group position lets the listener find which contact a button belongs
        // to, also after the row is recycled for another group.
        stopButton.setTag(groupPosition);
        editButton.setTag(groupPosition);
        editButton.setContentDescription(context.getResources().getString(R.string.edit_button));
        detailsButton.setContentDescription(context.getResources().getString(R.string.details_button));

        Contacts contacts = this.contacts.get(groupPosition);
        // First pass: enabled contacts hide the stop button and disabled ones show it as activate.
        // The isStopped block below can override this.
        if (contacts.isEnabled()) {
            stopButton.setVisibility(View.GONE);
        } else {
            stopButton.setVisibility(View.VISIBLE);
            stopButton.setContentDescription(context.getResources().getString(R.string.activate_button));
        }
        // Disabling action buttons for Push contact
        if(contacts.getType().equals("Push")){
            detailsButton.setVisibility(View.GONE);
        }
        else{
            detailsButton.setVisibility(View.VISIBLE);
        }
        // Non-editable contacts send edit clicks to onCancelRequested instead of onSaveRequested.
        if(!contacts.isContactEditable()){
            editButton.setOnClickListener(v->ContactsListAdapter.this.onCancelClick(v));
        }
        else {
            editButton.setOnClickListener(v->ContactsListAdapter.this.onEditClick(v));
        }

        // Stopped SMS or Phone contacts show the button only when an activation number exists, and
        // clicks go to onCancelRequested. Stopped contacts of any other type always show it, and
        // clicks go to onStopRequested. For example, an enabled, stopped SMS contact with no
        // activation number ends with the button hidden.
        if(contacts.isStopped()){
            if((contacts.getType()).equals("SMS") || (contacts.getType().equals("Phone"))){
                if(contacts.getActivationNumber()!=null){
                    stopButton.setVisibility(View.VISIBLE);
                    stopButton.setContentDescription(context.getResources().getString(R.string.activate_button));
                }
                else {
                    stopButton.setVisibility(View.GONE);
                }
                stopButton.setOnClickListener(v -> ContactsListAdapter.this.onSmsCancelClick(v));
            }
            else {
                stopButton.setVisibility(View.VISIBLE);
                stopButton.setContentDescription(context.getResources().getString(R.string.activate_button));
                stopButton.setOnClickListener(v ->ContactsListAdapter.this.onStoppedClick(v));
            }
        }
        else{
            // Not stopped: the visibility from the first pass stands, and clicks go to
            // onStopRequested, the same callback as for stopped non-SMS contacts.
            stopButton.setOnClickListener(v ->ContactsListAdapter.this.onActiveClick(v));
        }

        detailsButton.setOnClickListener(v ->ContactsListAdapter.this.onDetailsClick(v));
        return convertView;
    }

    public Object getGroup(int groupPosition) {
        return this.contacts.get(groupPosition);
    }

    private void onStoppedClick(View view) {
        listener.onStopRequested(view);
    }

    private void onActiveClick(View view) {
        listener.onStopRequested(view);
    }
    /**
     * View contacts details
     *
     * @param view
     */
    private void onDetailsClick(View view) {
        listener.onEditRequested(view);
    }

    public int getGroupCount() {
        // The group count follows contacts, which must not be null.
        return this.contacts.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Set view according to data
     *
     * @param groupPosition
     * @param isExpanded
     * @param convertView
     * @param parent
     * @return
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.my_contacts_list_item_layout, null);
        }

        TextView nameView = convertView.findViewById(R.id.contact_name);
        TextView typeView = convertView.findViewById(R.id.contact_type);
        TextView destinationView = convertView.findViewById(R.id.destination);
        TextView statusTextView = convertView.findViewById(R.id.status_text_view);

        Contacts contacts = this.contacts.get(groupPosition);
        nameView.setText(contacts.getName());
        typeView.setText(contacts.getType());
        destinationView.setText(contacts.getDestination());

        // The status label is hidden only for an enabled contact that is not stopped; it shows for
        // disabled contacts and for enabled, stopped ones.
        if (contacts.isEnabled()) {
            statusTextView.setVisibility(View.GONE);
            if ((contacts.isStopped())) {
                statusTextView.setVisibility(View.VISIBLE);
            }
        } else {// when enable=false
            statusTextView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public boolean hasStableIds() {
        // Ids are only positions, so they do not stay stable across data changes.
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, the row of action buttons.
        return 1;
    }
}
