/*
 * Lists one account's alert contacts in an expandable list, showing the locally stored copy first
 * and then refreshing it from the server. onCreateView loads rows from the ORMLite contacts table
 * and calls fetchSubscription, which shows a progress dialog and asks AlertsViewModel for
 * contacts. The contact-list LiveData delivers JSON that saveContacts writes to the database
 * before reloading and redrawing. Delete, enable/disable and edit actions come from the adapter's
 * listener callbacks; any response equal to "success", or a "Reload" result from
 * AlertsCreateContact, starts another fetch. The `contacts` list, `selectedContact` and
 * `progressDialog` fields are shared state that every one of these paths reads or replaces.
 */
package com.galnozo.myusage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.adapter.ContactsListAdapter;
import com.galnozo.myusage.data.network.AlertsMethod;
import com.galnozo.myusage.data.network.NetworkResult;
import com.galnozo.myusage.models.Contacts;
import com.galnozo.myusage.new_ui.viewmodel.AlertsViewModel;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.utils.DisplayUtil;
import com.galnozo.myusage.data.NetworkUtil;
import com.galnozo.myusage.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import dagger.hilt.android.AndroidEntryPoint;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@AndroidEntryPoint
public class AlertsContactsFragment extends Hilt_AlertsContactsFragment implements ContactsListAdapter.EventListener {
    private String alertToken;
    private String accountId;
    ExpandableListView listView;
    ExpandableListAdapter listAdapter;
    private ProgressDialog progressDialog;
    private DatabaseHelper databaseHelper;

    private List contacts;
    private List childContacts;
    private Contacts selectedContact;
    private List groupTitles;

    private AlertsViewModel viewModel;
    private Context context;

    private ActivityResultLauncher<Intent> editLauncher;

    /**
     * The two argument keys written here are the ones onCreate reads back; the token goes into
     * every view-model request.
     */
    public static AlertsContactsFragment newInstance(String accountId, String alertToken) {
        AlertsContactsFragment fragment = new AlertsContactsFragment();
        Bundle args = new Bundle();
        args.putString("accountId", accountId);
        args.putString("alertToken", alertToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This context backs the toasts, dialogs, database access and preferences used throughout.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null){
            accountId = getArguments().getString("accountId");
            alertToken = getArguments().getString("alertToken");
        }

        // registerForActivityResult has to be called during creation, before the fragment is
        // started, which is why registration happens here rather than at click time.
        registerEditLauncher();
        setHasOptionsMenu(true);

        viewModel = new ViewModelProvider(this).get(AlertsViewModel.class);
    }


    @Override
    public void onResume() {
        super.onResume();
        StringUtils.loadAlertsUrl(context);
        StringUtils.ensureAlertUrl(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_alerts_contacts, container, false);
        listView = rootView.findViewById(R.id.contactList);

        // Setup Toolbar
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) requireActivity();

        activity.setSupportActionBar(toolbar);
        activity.setTitle(null);
        DisplayUtil.applyTopPaddingInsets(toolbar);

        // Titles must exist before loadContactsFromDb, because showContacts passes them to the
        // adapter.
        addGroupTitles();
        loadContactsFromDb();
        // The fetch starts before the observers below are attached; LiveData hands a newly
        // attached observer its latest value, so a result that is already posted still arrives.
        fetchSubscription();

        Button btnAdd = rootView.findViewById(R.id.btnAddContact);
        btnAdd.setOnClickListener(v -> onAddClick(v));

        // Observers are tied to the view lifecycle, so they stop receiving results once the view
        // is destroyed.
        viewModel.getContactEditResultLive().observe(getViewLifecycleOwner(), result -> onSubscriptionResult(result));
        viewModel.getContactListLive().observe(getViewLifecycleOwner(), result -> onContactsResult(result));
        viewModel.getDeleteContactResultLive().observe(getViewLifecycleOwner(), result -> onActionResult(result));

        return rootView;
    }

    // region Helpers
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
    // endregion

    private void registerEditLauncher() {
        editLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onEditResult
        );
    }

    private void onEditResult(ActivityResult result) {
        // Only RESULT_OK is handled, and the returned intent must carry data; a refetch happens
        // only when the "RELOAD" extra equals "Reload".
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            Objects.requireNonNull(data);
            if (data.getStringExtra("RELOAD").equals("Reload")) {
                fetchSubscription();
            }
        }
    }

    /**
     * A new adapter is built on each redraw. Group positions are used as indexes into `contacts`,
     * so the adapter's group order has to match that list.
     */
    private void showContacts() {
        if (progressDialog != null)
            progressDialog.dismiss();
        ContactsListAdapter adapter = new ContactsListAdapter(context, childContacts, contacts, groupTitles, this);
        listAdapter = adapter;
        listView.setAdapter(adapter);

        listView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            selectedContact = (Contacts) contacts.get(groupPosition);
            // Returning false keeps the default expand/collapse behaviour after the selection is
            // recorded.
            return false;
        });

        listView.setOnGroupExpandListener(groupPosition -> {
            selectedContact = (Contacts) contacts.get(groupPosition);
            if (listAdapter == null) {
                return;
            }
            // Every other group is collapsed, so at most one contact is expanded at a time.
            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                if (i != groupPosition) {
                    listView.collapseGroup(i);
                }
            }
        });

        listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            selectedContact = (Contacts) contacts.get(groupPosition);
            return false;
        });
    }

    private void addGroupTitles() {
        groupTitles = new ArrayList<>();
        groupTitles.add(getString(R.string.alerts_title_groups));
        groupTitles.add(getString(R.string.alerts_title_disabled));
        groupTitles.add(getString(R.string.alerts_title_failed));
    }

    private void onAddClick(View v) {
        openCreateContact();
    }

    private void openCreateContact() {
        Intent intent = new Intent(context, AlertsCreateContact.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("alertToken", alertToken);
        editLauncher.launch(intent);
    }

    private void onSubscriptionResult(NetworkResult<?> result) {
        if (result instanceof NetworkResult.Success) {
            handleSubscriptionResponse((String) Objects.requireNonNull(result.getData()));

        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            showConnectionError();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken && result.getMessage() != null) {
            showSubscriptionTokenError();
        }
    }

    private void onContactsResult(NetworkResult<?> result) {
        if (result instanceof NetworkResult.Success) {
            String json = (String) result.getData();
            // The TypeToken carries the generic List<Contacts> type into Gson, which could not be
            // recovered from List.class alone.
            List<Contacts> contacts = new Gson().fromJson(json, new TypeToken<List<Contacts>>() {
            }.getType());
            saveContacts(contacts);
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            showLoadError();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken && result.getMessage() != null) {
            showContactsTokenError();
        }
    }

    private void onActionResult(NetworkResult<?> result) {
        if (result instanceof NetworkResult.Success) {
            handleActionResponse((String) Objects.requireNonNull(result.getData()));

        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            showGenericError();

        } else if (result instanceof NetworkResult.GetAccountInvalidToken && result.getMessage() != null) {
            showActionTokenError();
        }
    }

    public void showConnectionError() {
        dismissProgress();
        Toast.makeText(context, context.getString(R.string.alerts_connection_error_cannot_subscription), Toast.LENGTH_SHORT).show();
    }

    public void showSubscriptionTokenError() {
        dismissProgress();
        Toast.makeText(context, context.getString(R.string.alerts_token_error), Toast.LENGTH_SHORT).show();
    }

    public void handleSubscriptionResponse(String response) {
        //request went through successfully
        progressDialog.dismiss();
        // Only the exact string "success" triggers a refetch; any other text just closes the
        // dialog.
        if (response.equals("success")) {
            fetchSubscription();
        }
    }

    public void showGenericError() {
        dismissProgress();
        Toast.makeText(context, context.getString(R.string.alerts_connection_error_cannot_delete_contact), Toast.LENGTH_SHORT).show();
    }

    public void showActionTokenError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(context, context.getString(R.string.alerts_token_error), Toast.LENGTH_SHORT).show();
    }

    public void handleActionResponse(String response) {
        //request went through successfully
        progressDialog.dismiss();
        if (response.equals("success")) {
            fetchSubscription();
        }
    }

    private static void onNegativeClick(DialogInterface dialog, int which) {

    }

    public void showLoadError() {
        dismissProgress();
        Toast.makeText(context, context.getString(R.string.alerts_connection_error_cannot_get_contacts), Toast.LENGTH_SHORT).show();
    }

    public void showContactsTokenError() {
        dismissProgress();
        Toast.makeText(context, context.getString(R.string.alerts_token_error), Toast.LENGTH_SHORT).show();
    }

    public void saveContacts(List contacts){
        databaseHelper = DatabaseHelper.getInstance(context);
        // If the DAO cannot be obtained, the error is printed and requireNonNull below then
        // throws.
        Dao contactsDao = null;
        try {
            contactsDao = databaseHelper.getContactsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // delete all previous contacts from db
        Objects.requireNonNull(contactsDao);
        DeleteBuilder<Contacts, Integer> deleteBuilder = contactsDao.deleteBuilder();
        try {
            //calls to delete
            contactsDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // store new contacts to db
        for (Object obj : contacts){
            try {
                Contacts contact = (Contacts) obj;
                // Each row is stamped with this fragment's account so loadContactsFromDb's filter
                // finds it; a row that fails to save is logged and skipped.
                contact.setAccountId(accountId);
                contactsDao.createOrUpdate(contact);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        loadContactsFromDb();
        dismissProgress();
    }

    protected void loadContactsFromDb(){
        // get contacts from db
        databaseHelper = DatabaseHelper.getInstance(context);
        Dao contactsDao = null;
        try {
            contactsDao = databaseHelper.getContactsDao();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        Objects.requireNonNull(contactsDao);
        QueryBuilder qb = contactsDao.queryBuilder();

        try {
            // Only this account's rows are loaded; if the query fails, `contacts` and the list
            // stay as they were.
            qb.where().eq("accountId", accountId);
            setContacts(contactsDao.query(qb.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    protected void fetchSubscription(){
        // The new dialog replaces the field; its result comes back through the contact-list
        // LiveData and onContactsResult.
        progressDialog = ProgressDialog.show(context, context.getString(R.string.alerts_loading), "");
        viewModel.getContacts(AlertsMethod.GetSubscription.createTokenParams(alertToken), isTestMode());
    }

    public boolean isTestMode() {
        SharedPreferences prefs = context.getSharedPreferences("MyUsage_isTestMode", Context.MODE_PRIVATE);
        // Reads the "enableTest" flag from the "MyUsage_isTestMode" preferences, defaulting to
        // false; every view-model call passes it along.
        return prefs.getBoolean("enableTest", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open progress dialog so it does not stay on screen after the fragment is
        // gone.
        dismissProgress();
    }

    @Override
    public void onEditRequested(View v) {
        // The adapter's edit callback is routed to deletion, and the save callback to the edit
        // screen below.
        deleteAlertsOnClickHandler(v);
    }

    @Override
    public void onStopRequested(View v) {
        disableAlertsOnClickHandler(v);
    }

    @Override
    public void onSaveRequested(View v) {
        editAlertsOnClickHandler(v);
    }

    @Override
    public void onCancelRequested() {
        showContactOptionsDialog();
    }

    public void deleteAlertsOnClickHandler(View v){
        progressDialog = ProgressDialog.show(context, "Deleting", "");
        // The adapter stores the group position in the view's tag, and that position selects the
        // contact to delete.
        int groupPosition = (int) v.getTag();
        selectedContact = (Contacts) contacts.get(groupPosition);
        viewModel.deleteContact(AlertsMethod.GetSubscription.createTokenParams(alertToken), selectedContact.getContact_Id(), isTestMode());
    }

    public void disableAlertsOnClickHandler(View v){
        progressDialog = ProgressDialog.show(context, context.getString(R.string.alerts_loading), "");
        int groupPosition = (int) v.getTag();
        selectedContact = (Contacts) contacts.get(groupPosition);
        // The enabled flag is flipped on the local object before the request, so the contact sent
        // already has the new state.
        selectedContact.setEnabled(!selectedContact.isEnabled());
        viewModel.enableDisableContact(AlertsMethod.GetSubscription.createTokenParams(alertToken), selectedContact, selectedContact.getType(), isTestMode());
    }

    public void editAlertsOnClickHandler(View view) {
        int groupPosition = (int) view.getTag();
        selectedContact = (Contacts) contacts.get(groupPosition);
        // Create an Intent to start the AlertsCreateContact activity
        Intent createContacts = new Intent(context, AlertsCreateContact.class);
        createContacts.putExtra("accountId", accountId);
        createContacts.putExtra("alertToken", alertToken);
        Bundle args = new Bundle();
        // Sending the contact as the serializable "SelectedContact" extra, through the same
        // launcher, lets a "Reload" result refresh the list.
        args.putSerializable("SelectedContact", selectedContact);
        createContacts.putExtras(args);
        editLauncher.launch(createContacts);
    }

    public void setContacts(List contacts) {
        this.contacts = contacts;
        showContacts();
    }

    /**
     * Relies on `selectedContact` having been set by an earlier group or child click.
     */
    public void showContactOptionsDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(stripHtml(selectedContact.getDisabledReason()));

        String title = null;
        // The positive button's label depends on the type: SMS gives "Compose", Push and Email the
        // settings string, and Phone "Call".
        switch (selectedContact.getType()){
            case "SMS":
                title = "Compose";
                break;
            case "Push":
            case "Email":
                title = context.getResources().getString(R.string.button_settings);
                break;
            case "Phone":
                title = "Call";
                break;
        }
        builder.setPositiveButton(title,
                (dialog, id) -> onPositiveClick(dialog, id));
        // Only SMS and Phone contacts get a second button.
        if (selectedContact.getType().equals("SMS") || selectedContact.getType().equals("Phone")) {
            builder.setNegativeButton(context.getResources().getString(R.string.alerts_text_calls),
                    (dialog, id) -> onNegativeClick(dialog, id));
        }
        builder.show();
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        if (selectedContact.getType().equals("SMS")){
            // SMS alerts
            Uri uri = Uri.parse("smsto:" + selectedContact.getActivationNumber());
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
            smsIntent.setData(uri);
            smsIntent.putExtra("sms_body", "ACTIVATE");
            startActivity(smsIntent);
        }else if (selectedContact.getType().equals("Phone")){
                // Phone alerts
                if (NetworkUtil.hasCellularNetwork(context)){
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + selectedContact.getActivationNumber()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else {
                    Toast.makeText(context, context.getString(R.string.alerts_call_cell_network_error), Toast.LENGTH_SHORT).show();
                }
        }
    }

    public String stripHtml(String html) {
        // Html.fromHtml parses the markup and toString keeps only the text, so tags do not show in
        // the dialog message.
        return Html.fromHtml(html).toString();
    }
}
