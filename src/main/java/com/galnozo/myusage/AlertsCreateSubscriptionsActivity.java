/*
 * Lets a user create a new alert subscription, or edit one passed in through the intent, by
 * choosing an alert type, a contact type, a contact and, where needed, a meter, a parameter value
 * and a send window. On start it asks AlertsViewModel to sync. The contact, alert-type and
 * subscription lists that come back are written to local ORMLite tables, and contacts and alert
 * types then reach the spinners by being read back from the database. Spinner choices cascade
 * through onItemSelected: an alert type fills the contact types, and a contact type fills the
 * contacts and the default times. Submitting checks the form, sends a create or edit request, and
 * finishes with RESULT_OK and a RELOAD extra when the server replies "success".
 */
package com.galnozo.myusage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.view.WindowCompat;
import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.data.network.AlertsMethod;
import com.galnozo.myusage.data.network.NetworkResult;
import com.galnozo.myusage.models.AlertTypes;
import com.galnozo.myusage.models.Contacts;
import com.galnozo.myusage.models.Meter;
import com.galnozo.myusage.models.Subscriptions;
import com.galnozo.myusage.new_ui.viewmodel.AlertsViewModel;
import com.galnozo.myusage.new_ui.viewmodel.RegisteredPushViewModel;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.utils.CoroutineHelper;
import com.galnozo.myusage.utils.DebouncedOnClickListener;
import com.galnozo.myusage.utils.DisplayUtil;
import com.galnozo.myusage.utils.GlobalUiLoader;
import com.galnozo.myusage.utils.PushDisabledAlertDialog;
import com.galnozo.myusage.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import dagger.hilt.android.AndroidEntryPoint;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Hilt-injected activity that is its own item-selected listener for all four spinners, branching
 * on the spinner's view id. It is also the touch listener for the main layout, so a tap outside a
 * field closes the keyboard. Much of its state sits in fields that the result callbacks and the
 * spinner callbacks read and write in turn, so the order in which results arrive decides which
 * fields are ready.
 */
@AndroidEntryPoint
public class AlertsCreateSubscriptionsActivity extends Hilt_AlertsCreateSubscriptionsActivity implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

    Spinner alertTypeSpinner;
    EditText alertNameEditText;
    Spinner contactTypeSpinner;
    Spinner contactDestinationSpinner;
    protected DatabaseHelper databaseHelper;
    /**
     * Threshold of the subscription being edited, reformatted before it is shown in the parameter
     * field.
     */
    Double parameterValue;
    /**
     * Label of the chosen contact, read from the destination spinner at submit and checked against
     * the placeholder and the no-contacts label.
     */
    String selectedContactLabel;
    Contacts selectedContact;
    /**
     * Enabled, non-stopped contacts of the current contact type, in spinner order. The contact at
     * index n is shown at spinner position n + 1, because position 0 holds the placeholder.
     */
    List contactList;
    /**
     * Meters of this account from the local table, listed after the "-- Choose --" entry in the
     * meter spinner.
     */
    List meterList;
    Meter selectedMeter;
    RelativeLayout deviceKeysLayout;
    RelativeLayout deviceDetailsLayout;
    RelativeLayout energyActionContactsLayout;
    RelativeLayout createSubscriptionLayout;
    RelativeLayout selectMeterLayout;
    RelativeLayout parameterValueLayout;
    RelativeLayout timeLayout;
    LinearLayout rangeLayout;
    private boolean contactsSynced = false;
    /**
     * Static, so it is shared by every instance of this activity and keeps the last value read
     * from the intent. The value 4 makes the alert-type and contact-type spinners start with a
     * "please choose" entry.
     */
    private static int subscriptionType;
    Button submitButton;

    EditText parameterValueEditText;
    EditText sendFromTimeEditText;
    EditText sendToTimeEditText;
    private LinearLayout mainLayout;
    private String accountId;
    private String alertToken;
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    /**
     * Subscription being edited, from the SelectedSubscription extra. It is null when a new one is
     * created, and that null decides between the edit and create requests in submit.
     */
    private Subscriptions subscription;
    /**
     * Alert types of this account as last read from the local table. The alert-type spinner lists
     * them after a placeholder, so spinner position p maps to index p - 1.
     */
    private List alertTypes;
    /**
     * Every stored contact, reloaded by hasContactsInDb; populateContactSpinner filters it by
     * type.
     */
    private List contacts;
    private Context context;
    /**
     * Re-read on each resume, so submit sees a change made in system settings while this screen
     * was in the background.
     */
    private boolean notificationsEnabled;
    private PushDisabledAlertDialog pushDisabledAlertDialog;
    private RegisteredPushViewModel registeredPushViewModel;

    /**
     * Whether a push record exists for this account, fed by RegisteredPushViewModel. Push contacts
     * are checked for the "(This Device)" suffix only when this is true.
     */
    private boolean pushRegistered = false;
    private AlertsViewModel alertsViewModel;
    /**
     * Request maps that buildCreateParams rebuilds for each create request and that are then
     * handed to createSubscription.
     */
    private HashMap subscriptionDetails, subscriptionParams, meterParams;
    /**
     * Alert type whose options shape the form. It is set from the spinner or, when editing, by
     * matching the subscription's definition name.
     */
    AlertTypes selectedAlertType;
    Spinner meterSpinner;

    /**
     * Binds each AlertsViewModel LiveData to its handler with this activity as lifecycle owner, so
     * callbacks arrive only while the activity is active. LiveData hands its latest value to a
     * newly attached observer, so a result posted before this call is still delivered.
     */
    public void observeViewModel() {
        alertsViewModel.getCreateSubscriptionResultLive().observe(this, this::onSubscriptionResult);
        alertsViewModel.getContactListLive().observe(this, this::onContactsResult);
        alertsViewModel.getSubscriptionListLive().observe(this, this::onSubscriptionsResult);
        alertsViewModel.getSubscriptionEditResultLive().observe(this, this::onSubscriptionFetchResult);
        alertsViewModel.getAlertTypeListLive().observe(this, this::onAlertTypesResult);
    }

    /**
     * Maps a create result to the UI. Success carries the server's reply text, and ConnectionError
     * and Error both count as connection failures. An invalid-token result is acted on only when
     * it has a message; any other result is ignored.
     */
    private void onSubscriptionResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            onSubscriptionCreated((String) result.getData());
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            onConnectionError();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken && result.getMessage() != null) {
            onInvalidTokenOnCreate();
        }
    }

    /**
     * On success the JSON is decoded into Contacts and stored, and only then are alert types
     * reloaded from the database. As a result, the alert-type spinner and the contact types it
     * triggers are built after contacts are already in memory.
     */
    private void onContactsResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            String json = (String) result.getData();
            // The anonymous TypeToken keeps the generic element type, so Gson builds Contacts
            // objects rather than maps.
            saveContacts((List) new Gson().fromJson(json, new TypeToken<List<Contacts>>() {
            }.getType()));
            contactsSynced = true;
            loadAlertTypesFromDb();
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            onContactsError();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken && result.getMessage() != null) {
            onInvalidTokenOnContacts();
        }
    }

    /**
     * Subscriptions are only decoded and stored; nothing on this screen reads them back.
     */
    private void onSubscriptionsResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            String json = (String) result.getData();
            saveSubscriptions((List) new Gson().fromJson(json, new TypeToken<List<Subscriptions>>() {
            }.getType()));
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            onSubscriptionsError();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken && result.getMessage() != null) {
            onInvalidTokenOnSubscriptions();
        }
    }

    /**
     * Handles the reply to an edit request; a success is passed on as the server's reply text.
     */
    private void onSubscriptionFetchResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            onSubscriptionEdited((String) result.getData());
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            onFetchError();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken && result.getMessage() != null) {
            onInvalidTokenOnFetch();
        }
    }

    /**
     * On success the alert types go to saveAlertTypes, which replaces the stored rows and rebuilds
     * the alert-type spinner from them.
     */
    private void onAlertTypesResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            String json = (String) result.getData();
            saveAlertTypes((List) new Gson().fromJson(json, new TypeToken<List<AlertTypes>>() {
            }.getType()));
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            onAlertTypesError();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken && result.getMessage() != null) {
            onInvalidTokenOnAlertTypes();
        }
    }

    /**
     * Reads the test-mode flag from its own preferences file, defaulting to false. The value is
     * passed with every sync, create and edit request.
     */
    public boolean isTestMode() {
        SharedPreferences prefs = getSharedPreferences("MyUsage_isTestMode", MODE_PRIVATE);
        return prefs.getBoolean("enableTest", false);
    }

    /**
     * Stores the alert types and, for subscription type 4, offers them in the alert-type spinner.
     * When editing, the scan stops at the type whose name equals the subscription's definition
     * name and records it as selectedAlertType, so names then holds only the types up to that
     * match. Whatever the subscription type, an edited subscription is then redrawn through
     * populateFromSubscription, which needs selectedAlertType for its later steps.
     */
    public void setAlertTypes(List result) {
        alertTypes = result;
        List names = new ArrayList();
        // An empty list leaves the spinners as they are and goes straight to the subscription
        // check.
        if (!alertTypes.isEmpty()) {
            if (subscriptionType == 4) {
                names.add(this.getString(R.string.please_choose));
            }
            for (Object o : alertTypes) {
                AlertTypes at = (AlertTypes) o;

                names.add(at.getName());
                if (subscription != null) {
                    if (at.getName().equals(subscription.getDefination_name())) {
                        selectedAlertType = at;
                        break;

                    }
                }
            }

            // The current adapter decides what happens. An adapter holding only the placeholder
            // set up in onCreate is replaced with the full names. An adapter already holding real
            // entries, such as the single definition name shown for an edit, is kept, and only the
            // contact types are rebuilt.
            if (subscriptionType == 4) {
                ArrayAdapter<String> waitAdapter = (ArrayAdapter) alertTypeSpinner.getAdapter();
                boolean contactTypesPopulated = false;

                if (waitAdapter != null) {
                    if (waitAdapter.getCount() == 1) {
                        String spinnerText = waitAdapter.getItem(0);
                        if (spinnerText == null || !spinnerText.equals(this.getString(R.string.please_choose))) {
                            populateContactTypes();
                            contactTypesPopulated = true;
                        }
                    } else if (waitAdapter.getCount() > 1) {

                        populateContactTypes();
                        contactTypesPopulated = true;

                    }
                }

                // Reached with no adapter or with the lone placeholder. Here names starts with the
                // placeholder, which keeps the position - 1 mapping in onItemSelected correct.
                if (!contactTypesPopulated) {
                    // Create the adapter to convert the array to views
                    ArrayAdapter<String> adapter = new ArrayAdapter(this,
                            android.R.layout.simple_spinner_dropdown_item, names);

                    // Attach the adapter to the Spinner
                    alertTypeSpinner.setAdapter(adapter);
                    alertTypeSpinner.setOnItemSelectedListener(this);
                }
            }
        }
        if (subscription != null) {
            populateFromSubscription();
        }
    }

    public void setContacts(List result) {
        contacts = result;

    }

    /**
     * Shows a non-cancelable dialog whose OK button only closes it. It checks isFinishing on the
     * context field, which onCreate sets, so it must not run before onCreate.
     */
    public void showAlertDialog(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);

        builder.setMessage(message);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        Dialog okDialog = builder.create();
        okDialog.setCancelable(false);
        if (!((Activity) context).isFinishing()) {
            okDialog.show();
        }

    }

    /**
     * Mirrors the app-wide GlobalUiLoader loading flag onto this screen's progress bar whenever
     * the flag changes.
     */
    public void observeLoading() {

        CoroutineHelper.observeStateFlow(this, GlobalUiLoader.getLoadingStateFlow(), loading -> {
            setProgressVisible(loading);
            return null;
        });
    }

    /**
     * Reloads every stored contact into contacts, ordered by accountId descending, and returns
     * true in every case, so populateContactSpinner always goes on to scan the list. SQL errors
     * are only printed and leave contacts as it was.
     */
    protected boolean hasContactsInDb() {
        databaseHelper = DatabaseHelper.getInstance(this);
        Dao<Contacts, Integer> contactsDao = null;
        try {
            contactsDao = databaseHelper.getContactsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        QueryBuilder<Contacts, Integer> queryBuilder = contactsDao.queryBuilder();
        queryBuilder = queryBuilder.orderBy("accountId", false);
        try {
            setContacts(queryBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Reads the alert types saved for the current accountId and hands them to setAlertTypes. Both
     * saveAlertTypes and the contacts handler end here, so either result can rebuild the
     * alert-type spinner.
     */
    private void loadAlertTypesFromDb() {
        databaseHelper = DatabaseHelper.getInstance(this);
        Dao<AlertTypes, Integer> alertTypesDao = null;
        try {
            alertTypesDao = databaseHelper.getAlertTypesDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        QueryBuilder<AlertTypes, Integer> queryBuilder = alertTypesDao.queryBuilder();
        try {
            queryBuilder.where().eq("accountId", accountId);
            setAlertTypes(alertTypesDao.query(queryBuilder.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the send window from the defaults of the alert type named result, picking the default
     * that matches the selected contact-type label. For example, with contact type Email the
     * from-time becomes that type's email default in twelve-hour form. Only Phone also sets the
     * to-time, because onItemSelected hides that field for the other types. A null name or an
     * empty alert-type list changes nothing.
     */
    public void applyDefaultTimes(String result) {
        if (result != null) {
            if (alertTypes.size() == 0) {
                return;
            }
            for (Object at : alertTypes) {
                AlertTypes alertType = (AlertTypes) at;
                if (alertType.getName().equals(result)) {

                    // The contact-type spinner must have a selected item here. The labels compared
                    // are the same string resources that populateContactTypes adds.
                    if (contactTypeSpinner.getSelectedItem().toString()
                            .equals(getString(R.string.app_name))) {
                        sendFromTimeEditText.setText(StringUtils.toTwelveHour(alertType
                                .getPushDefaultFrom()));
                    } else if (contactTypeSpinner.getSelectedItem().toString()
                            .equals(getString(R.string.email))) {
                        sendFromTimeEditText.setText(StringUtils.toTwelveHour(alertType
                                .getEmailDefaultFrom()));

                    } else if (contactTypeSpinner.getSelectedItem().toString()
                            .equals(getString(R.string.sms))) {
                        sendFromTimeEditText.setText(StringUtils.toTwelveHour(alertType
                                .getSmsDefaultFrom()));
                    } else if (contactTypeSpinner.getSelectedItem().toString()
                            .equals(getString(R.string.phone))) {
                        sendFromTimeEditText.setText(StringUtils.toTwelveHour(alertType
                                .getPhoneDefaultFrom()));
                        sendToTimeEditText.setText(StringUtils.toTwelveHour(alertType
                                .getPhoneDefaultTo()));
                        // Phone returns at once. The other types keep scanning, so a later alert
                        // type with the same name would overwrite the times.
                        return;
                    }
                }

            }
        }
    }

    /**
     * After a sync, moves the contact-type spinner to the push entry (the app-name label) when it
     * is offered, then picks this device in the contact spinner. Selecting the type fires
     * onItemSelected, which rebuilds the contact spinner, so the device lookup is posted 100 ms
     * later to run against the new adapter. It also switches the global loader off if it is still
     * on.
     */
    private void selectPushContactType() {
        if (contactTypeSpinner == null || contactDestinationSpinner == null) {
            return;
        }

        ArrayAdapter<String> adapter = (ArrayAdapter) contactTypeSpinner.getAdapter();
        if (adapter == null) {
            return;
        }

        // -1 means no push entry was found, and then no selection changes.
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            String spinnerText = adapter.getItem(i);
            if (spinnerText.equals(getString(R.string.app_name))) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            contactTypeSpinner.setSelection(position);
            contactDestinationSpinner.postDelayed(this::selectThisDeviceItem, 100);
        }

        if (GlobalUiLoader.getLoadingStateFlow().getValue()) {
            GlobalUiLoader.setLoading(false);
        }
    }

    /**
     * Selects the first contact whose label buildContactLabels gave the "(This Device)" suffix; if
     * none has it, the selection stays as it is.
     */
    private void selectThisDeviceItem() {
        ArrayAdapter<String> adapter = (ArrayAdapter) contactDestinationSpinner.getAdapter();
        if (adapter == null) {
            return;
        }

        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            String spinnerText = adapter.getItem(i);
            if (spinnerText.contains("(This Device)")) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            contactDestinationSpinner.setSelection(position);
        }
    }

    /**
     * Closes the wait dialog that submit opened and reads the server reply. "success" returns
     * RESULT_OK with a RELOAD extra and closes the screen, any other text is shown as the error
     * message, and a null reply shows a login toast instead.
     */
    public void onSubscriptionCreated(String result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (result != null) {
            if (!result.equals("success")) {
                if (!isFinishing()) {
                    this.showAlertDialog((this.getString(R.string.error)), result);
                }
            } else {
                Intent data = new Intent();
                data.putExtra("RELOAD", "Reload");
                this.setResult(RESULT_OK, data);
                this.finish();
            }
        } else {
            Toast.makeText(this,
                    this.getString(R.string.Please_check_your_enegry_actions_login), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used for both ConnectionError and Error on create. The form stays open, so the user can
     * submit again.
     */
    public void onConnectionError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this,
                this.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    }

    public void onInvalidTokenOnCreate() {
        if (progressDialog != null) progressDialog.dismiss();
        Toast.makeText(this,
                this.getString(R.string.your_session_token), Toast.LENGTH_SHORT).show();
    }


    /**
     * Same outcome as onSubscriptionCreated, but for an edit reply. The reply must not be null
     * here, because it is compared directly.
     */
    public void onSubscriptionEdited(String result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (!result.equals("success")) {
            if (!isFinishing()) {
                this.showAlertDialog((this.getString(R.string.error)), result);
            }
        } else {
            Intent data = new Intent();
            data.putExtra("RELOAD", "Reload");
            this.setResult(RESULT_OK, data);
            this.finish();
        }

    }

    public void onFetchError() {
        Toast.makeText(this,
                this.getString(R.string.error_fetching), Toast.LENGTH_SHORT).show();
    }

    public void onInvalidTokenOnFetch() {
        Toast.makeText(this,
                this.getString(R.string.your_session_token), Toast.LENGTH_SHORT).show();
    }

    public void onAlertTypesError() {
        Toast.makeText(this,
                this.getString(R.string.error_fetching_alert_types), Toast.LENGTH_SHORT).show();
    }

    public void onInvalidTokenOnAlertTypes() {
        Toast.makeText(this,
                this.getString(R.string.your_session_token), Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the stored alert types. The delete builder has no where clause, so it clears every
     * row, not only this account's, and each new row is tagged with accountId before
     * createOrUpdate. An insert failure stops the remaining inserts. The spinner is still rebuilt
     * from the table, which filters back to this account.
     */
    public void saveAlertTypes(List result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        databaseHelper = DatabaseHelper.getInstance(this);

        Dao<AlertTypes, Integer> alertTypesDao;
        try {
            alertTypesDao = databaseHelper.getAlertTypesDao();

            DeleteBuilder<AlertTypes, Integer> deleteBuilder = alertTypesDao
                    .deleteBuilder();
            try {
                alertTypesDao.delete(deleteBuilder.prepare());
            } catch (SQLException e) {
                e.printStackTrace();
            }

            for (Object at : result) {
                AlertTypes alertType = (AlertTypes) at;
                alertType.setAccountId(this.accountId);
                alertTypesDao.createOrUpdate(alertType);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        loadAlertTypesFromDb();
    }

    /**
     * Switches the global loader off here; on success it is switched off later, by
     * populateContactSpinner or selectPushContactType.
     */
    public void onContactsError() {
        if (GlobalUiLoader.getLoadingStateFlow().getValue()) {
            GlobalUiLoader.setLoading(false);
        }
        Toast.makeText(this,
                this.getString(R.string.unable_to_sync_contacts), Toast.LENGTH_SHORT).show();
    }

    public void onInvalidTokenOnContacts() {
        if (GlobalUiLoader.getLoadingStateFlow().getValue()) {
            GlobalUiLoader.setLoading(false);
        }
        Toast.makeText(this,
                this.getString(R.string.your_session_token), Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the whole contacts table, stores each contact tagged with accountId, and reloads all
     * contacts into memory through hasContactsInDb. A failed insert is printed and the rest still
     * go in.
     */
    public void saveContacts(List result) {
        databaseHelper = DatabaseHelper.getInstance(this);

        Dao<Contacts, Integer> contactsDao = null;
        try {
            contactsDao = databaseHelper.getContactsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        DeleteBuilder<Contacts, Integer> deleteBuilder = contactsDao
                .deleteBuilder();
        try {
            contactsDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (Object at : result) {
            Contacts contact = (Contacts) at;
            try {
                contact.setAccountId(this.accountId);
                contactsDao.createOrUpdate(contact);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        hasContactsInDb();

    }

    /**
     * Clears both the wait dialog and the global loader, so neither stays on after a failed
     * subscription sync.
     */
    public void onSubscriptionsError() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (GlobalUiLoader.getLoadingStateFlow().getValue()) {
            GlobalUiLoader.setLoading(false);
        }
        Toast.makeText(this,
                this.getString(R.string.unable_to_sync_subs), Toast.LENGTH_SHORT).show();
    }

    public void onInvalidTokenOnSubscriptions() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (GlobalUiLoader.getLoadingStateFlow().getValue()) {
            GlobalUiLoader.setLoading(false);
        }

        Toast.makeText(this,
                this.getString(R.string.your_session_token), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same replace-all pattern as saveContacts, applied to subscriptions, with no reload
     * afterwards.
     */
    public void saveSubscriptions(List result) {

        databaseHelper = DatabaseHelper.getInstance(this);

        Dao<Subscriptions, Integer> subscriptionsDao = null;
        try {
            subscriptionsDao = databaseHelper.getSubscriptionsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        DeleteBuilder<Subscriptions, Integer> deleteBuilder = subscriptionsDao
                .deleteBuilder();
        try {
            subscriptionsDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (Object at : result) {
            Subscriptions sub = (Subscriptions) at;

            try {
                sub.setAccountId(this.accountId);
                subscriptionsDao.createOrUpdate(sub);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Binds the views, reads accountId, alertToken, SelectedSubscription and SubscriptionType from
     * the intent, then starts the sync and attaches the observers. The intent must carry extras,
     * because getExtras is used without a check. With no subscription, the four spinners get a
     * placeholder-only list. A default subscription waits for setAlertTypes, which calls
     * populateFromSubscription once alert types load; any other subscription is drawn at once and
     * drawn again when alert types arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts_create_subscription);
        DisplayUtil.applyWindowInsets(findViewById(android.R.id.content), R.id.alert_create_mainLayout);

        accountId = getIntent().getStringExtra("accountId");
        alertToken = getIntent().getStringExtra("alertToken");
        databaseHelper = DatabaseHelper.getInstance(this);
        context = this;
        StringUtils.loadAlertsUrl(this);

        boolean isDarkTheme = DisplayUtil.isDarkThemeActive(context);
        // Asks for the light-status-bar appearance (dark icons) only when the dark theme is off.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(!isDarkTheme);

        deviceKeysLayout = (RelativeLayout) findViewById(R.id.deviceKeysLayout);
        deviceDetailsLayout = (RelativeLayout) findViewById(R.id.deviceDetailsLayout);
        energyActionContactsLayout = (RelativeLayout) findViewById(R.id.energyActionContactsLayout);
        createSubscriptionLayout = (RelativeLayout) findViewById(R.id.fragment_create_subscription);
        selectMeterLayout = (RelativeLayout) findViewById(R.id.select_meterLayout);
        parameterValueLayout = (RelativeLayout) findViewById(R.id.parameter_valueLayout);
        rangeLayout = (LinearLayout) findViewById(R.id.rangeLayout);
        timeLayout = (RelativeLayout) findViewById(R.id.time);
        mainLayout = (LinearLayout) findViewById(R.id.alert_create_mainLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        alertTypeSpinner = (Spinner) findViewById(R.id.spinTypeAlert);
        alertNameEditText = (EditText) findViewById(R.id.editTextAlertName);
        contactTypeSpinner = (Spinner) findViewById(R.id.contact_type);
        contactDestinationSpinner = (Spinner) findViewById(R.id.contact_destination);
        meterSpinner = (Spinner) findViewById(R.id.select_meter);
        parameterValueEditText = (EditText) findViewById(R.id.parameterValue_editText);
        sendFromTimeEditText = (EditText) findViewById(R.id.send_from_time_spinner);
        sendToTimeEditText = (EditText) findViewById(R.id.send_to_time_spinner);
        submitButton = (Button) findViewById(R.id.submitButton);
        pushDisabledAlertDialog = new PushDisabledAlertDialog();
        this.notificationsEnabled = MyUsageApp.areNotificationsEnabled(context);
        registeredPushViewModel = new ViewModelProvider(this).get(RegisteredPushViewModel.class);
        // Started early because buildContactLabels reads pushRegistered each time it builds push
        // labels.
        observePushRegistration(accountId);
        subscription = (Subscriptions) getIntent().getExtras().getSerializable(
                "SelectedSubscription");
        subscriptionType = getIntent().getExtras().getInt("SubscriptionType");
        alertsViewModel = new ViewModelProvider(this).get(AlertsViewModel.class);
        mainLayout.setOnTouchListener(this);
        // The sync is requested before the observers are attached. Results already posted are
        // still delivered when observeViewModel attaches.
        fetchSubscription();
        observeViewModel();
        observeLoading();

        // Clicks go through DebouncedOnClickListener with a 1000 ms window before submit runs.
        submitButton.setOnClickListener(new DebouncedOnClickListener(1000L) {
            @Override
            public void onDebouncedClick(View v) {
                submit();
            }
        });

        // All four spinners share one placeholder list, so position 0 in each is "please choose"
        // until real data replaces it.
        if (subscription == null) {
            List items = new ArrayList();
            items.add(this.getString(R.string.please_choose));
            // Create the adapter to convert the array to views
            ArrayAdapter<String> adapter = new ArrayAdapter(this,
                    android.R.layout.simple_spinner_dropdown_item, items);
            // Attach the adapter to the Spinner
            alertTypeSpinner.setAdapter(adapter);
            alertTypeSpinner.setOnItemSelectedListener(this);
            // Create the adapter to convert the array to views
            ArrayAdapter<String> adapter_2 = new ArrayAdapter(this,
                    android.R.layout.simple_spinner_dropdown_item, items);

            // Attach the adapter to the Spinner
            contactTypeSpinner.setAdapter(adapter_2);
            contactTypeSpinner.setOnItemSelectedListener(this);
            // Create the adapter to convert the array to views
            ArrayAdapter<String> adapter_3 = new ArrayAdapter(this,
                    android.R.layout.simple_spinner_dropdown_item, items);

            // Attach the adapter to the Spinner
            contactDestinationSpinner.setAdapter(adapter_3);
            contactDestinationSpinner.setOnItemSelectedListener(this);

            // Create the adapter to convert the array to views
            ArrayAdapter<String> adapter_4 = new ArrayAdapter(this,
                    android.R.layout.simple_spinner_dropdown_item, items);

            // Attach the adapter to the Spinner
            meterSpinner.setAdapter(adapter_4);
            meterSpinner.setOnItemSelectedListener(this);
        } else if (subscription.isSub_default()) {
            return;
        } else {
            populateFromSubscription();
        }
    }

    /**
     * Draws an existing subscription into the form: its definition name as the only alert type,
     * then its name, contact types, contacts, meter, parameter and send window, and finally the
     * time pickers. A default subscription gets the full contact-type list to choose from. Any
     * other subscription gets only its own contact type and, when the alert type's times are not
     * editable, locked time fields. A non-default subscription stops early until both alertTypes
     * and selectedAlertType are set, leaving the rest to the call from setAlertTypes.
     */
    private void populateFromSubscription() {
        List items = new ArrayList();
        items.add(subscription.getDefination_name());
        ArrayAdapter<String> adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, items);
        alertTypeSpinner.setAdapter(adapter);
        alertTypeSpinner.setOnItemSelectedListener(this);
        alertNameEditText.setText(subscription.getName());
        if (subscription.isSub_default()) {
            if (subscription.isEditable()) {
                sendToTimeEditText.setVisibility(View.GONE);
            }
            populateContactTypes();

        } else {
            List contactTypes = new ArrayList();
            contactTypes.add(subscription.getContact_type());

            ArrayAdapter<String> adapter_3 = new ArrayAdapter(this,
                    android.R.layout.simple_spinner_dropdown_item, contactTypes);
            // Attach the adapter to the Spinner
            contactTypeSpinner.setAdapter(adapter_3);
            contactTypeSpinner.setOnItemSelectedListener(this);
            if (alertTypes == null) {
                return;  // Prevents NullPointerException
            }

            //          DISABLE EDITING WHEN DEFAULT TIME IS APPLIED
            if (selectedAlertType == null) {
                return;  // Prevents NullPointerException
            }
            if (!selectedAlertType.isTimeEditable()) {
                boolean isDarkTheme = DisplayUtil.isDarkThemeActive(this);
                if (isDarkTheme) {
                    sendFromTimeEditText.setBackgroundColor(getResources().getColor(R.color.black5));
                    sendToTimeEditText.setBackgroundColor(getResources().getColor(R.color.black5));
                } else {
                    sendFromTimeEditText.setBackgroundColor(getResources().getColor(R.color.text_light));
                    sendToTimeEditText.setBackgroundColor(getResources().getColor(R.color.text_light));
                }

                sendFromTimeEditText.setEnabled(false);
                sendToTimeEditText.setEnabled(false);
            }

        }

        // The contact spinner is filled for the subscription's own contact type, which also
        // preselects its contact.
        populateContactSpinner(subscription.getContact_type());

        // The meter is shown as one fixed entry, "number(serviceType)". With no meter number the
        // meter row is hidden, and submit then skips the meter check.
        if (subscription.getMeter_number() != null) {
            List meterItems = new ArrayList();
            meterItems.add(subscription.getMeter_number() + "(" + subscription.getMeter_serviceType()
                    + ")");

            ArrayAdapter<String> adapter_4 = new ArrayAdapter(this,
                    android.R.layout.simple_spinner_dropdown_item, meterItems);

            // Attach the adapter to the Spinner
            meterSpinner.setAdapter(adapter_4);
            meterSpinner.setOnItemSelectedListener(this);
        } else {
            selectMeterLayout.setVisibility(View.GONE);
        }

        if (subscription.getParameter_value() != null) {
            showParameterRange();
            parameterValue = subscription.getParameter_value();

            // Under a Spanish display language, the default locale formats with a decimal comma,
            // so the comma is turned into a dot before parsing. For example, 12.5 becomes "12,50",
            // then "12.50", then 12.5, shown as "12.5".
            if (Locale.getDefault().getDisplayLanguage().matches("español")) {
                String s = String.format("%.2f", parameterValue).replace(',', '.');

                Double d = Double.valueOf(s);
                String test = String.valueOf(d);
                parameterValueEditText.setText(test);

            } else {
                // Otherwise the value is cut to at most two decimals using US symbols. The round
                // trip through Double shows 7 as "7.0" and 12.5 as "12.5".
                DecimalFormat decim = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));
                String s = decim.format(parameterValue);
                Double d = Double.valueOf(s);
                parameterValueEditText.setText(String.valueOf(d));

            }
        } else {
            parameterValueLayout.setVisibility(View.GONE);
            rangeLayout.setVisibility(View.GONE);
        }

        if (subscription.getNotBefore() != null) {
            sendFromTimeEditText.setText(StringUtils.toTwelveHour(subscription.getNotBefore()));

        }

        // With no end time, the to-time field is hidden, which also keeps it out of
        // applySubscriptionEdits.
        if (subscription.getNotAfter() != null) {

            sendToTimeEditText.setText(StringUtils.toTwelveHour(subscription.getNotAfter()));

        } else {
            sendToTimeEditText.setVisibility(View.GONE);
        }

        // **********************Time picker**********************//

        setupTimePickers();
    }

    /**
     * Attaches click handlers that open a twelve-hour TimePickerDialog seeded from the field's
     * current text and write the picked time back in twelve-hour form. It runs again on each
     * alert-type selection and replaces the earlier handlers. An empty field opens no picker.
     */
    private void setupTimePickers() {
        sendFromTimeEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Editable temp = sendFromTimeEditText.getText();
                int hours = 0;
                int mins = 0;

                // Turns the shown time into 24-hour values for the picker. The suffix from
                // StringUtils.toAmPm is stripped, 12 AM becomes 0, and any hour not marked AM
                // gains 12. For example, "7:30" with a PM suffix gives 19:30, "12:15" AM gives
                // 0:15, and "12:15" PM gives 24.
                if (temp != null) {
                    String amPmString;
                    String string = sendFromTimeEditText.getText().toString();
                    if (string.equals("")) {
                        return;
                    } else {
                        amPmString = StringUtils.toAmPm(string);
                        boolean isAm = false;

                        if (amPmString.toUpperCase().startsWith("A")) {
                            string = string.replace(amPmString, "");
                            isAm = true;
                        }
                        if (amPmString.toUpperCase().startsWith("P")) {
                            string = string.replace(amPmString, "");
                        }

                        // Parts that are not numbers fall back to zero instead of failing.
                        String[] time = string.split(":");
                        try {
                            hours = Integer.parseInt(time[0]);
                            if (isAm && hours == 12) {
                                hours = 0;
                            } else if (!isAm) {
                                hours += 12;
                            }

                        } catch (NumberFormatException e) {
                            hours = 0;
                        }

                        try {
                            mins = Integer.parseInt(time[1]);
                        } catch (NumberFormatException e) {
                            mins = 0;
                        }
                    }
                }

                // 12 PM comes out of the conversion as 24, outside the picker's 0 to 23 range, so
                // it is set back to noon.
                if (hours == 24) {
                    hours = 12;
                }
                TimePickerDialog mTimePicker;

                // The callback builds an unpadded "hour:minute" string, such as "7:5", and lets
                // StringUtils.toTwelveHour format it.
                mTimePicker = new TimePickerDialog(
                        AlertsCreateSubscriptionsActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            public void onTimeSet(TimePicker timePicker,
                                                  int selectedHour, int selectedMinute) {
                                String s = selectedHour + ":"
                                        + selectedMinute;
                                sendFromTimeEditText.setText(StringUtils.toTwelveHour(s));

                            }
                        }, hours, mins, false);
                mTimePicker.setTitle("Select Time");

                // Dialog buttons
                mTimePicker.setButton(DialogInterface.BUTTON_POSITIVE, context
                                .getResources()
                                .getString(R.string.alerts_action_ok),
                        mTimePicker);
                mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, context
                                .getResources()
                                .getString(R.string.cancel),
                        mTimePicker);
                mTimePicker.show();

            }

        });

        sendToTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The to-time picker opens only when the selected alert type allows editing times,
                // so an alert type must be selected before this runs.
                if (!selectedAlertType.isTimeEditable()) {
                    return;
                }

                Editable temp = sendToTimeEditText.getText();
                int hours = 0;
                int mins = 0;

                if (temp != null) {
                    String amPmString;
                    String string = sendToTimeEditText.getText().toString();
                    if (string.equals("")) {
                        return;
                    } else {
                        amPmString = StringUtils.toAmPm(string);
                        boolean isAm = false;

                        if (amPmString.toUpperCase().startsWith("A")) {
                            string = string.replace(amPmString, "");
                            isAm = true;
                        }
                        if (amPmString.toUpperCase().startsWith("P")) {
                            string = string.replace(amPmString, "");
                        }

                        String[] time = string.split(":");
                        try {
                            hours = Integer.parseInt(time[0]);
                            if (isAm && hours == 12) {
                                hours = 0;
                            } else if (!isAm) {
                                hours += 12;
                            }

                        } catch (NumberFormatException e) {
                            hours = 0;
                        }

                        try {
                            mins = Integer.parseInt(time[1]);
                        } catch (NumberFormatException e) {
                            mins = 0;
                        }
                    }
                }

                if (hours == 24) {
                    hours = 12;
                }
                TimePickerDialog mTimePicker;

                mTimePicker = new TimePickerDialog(
                        AlertsCreateSubscriptionsActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            public void onTimeSet(TimePicker timePicker,
                                                  int selectedHour, int selectedMinute) {
                                // Midnight (0:00) is ignored as an end time and leaves the field
                                // unchanged.
                                if (selectedHour == 0 && selectedMinute == 0) {
                                    return;
                                }
                                String s = selectedHour + ":"
                                        + selectedMinute;
                                sendToTimeEditText.setText(StringUtils.toTwelveHour(s));

                            }
                        }, hours, mins, false);
                mTimePicker.setTitle("Select Time");
                // Unlike the from-time picker, this dialog keeps its default button labels.
                mTimePicker.show();
            }

        });
    }

    /**
     * Fills the three request maps for a new subscription from the form. When the meter row is
     * shown, the meter id is appended to the name: "Bill" with meter M1 becomes "Bill - M1", and
     * no name is sent if no meter id is known. Each map is then passed through its
     * AlertsMethod.CreateSubscription helper and replaced by the result. The parameter and meter
     * maps stay empty when their rows are hidden. selectedAlertType and selectedContact must both
     * be set.
     */
    private void buildCreateParams() {
        subscriptionDetails = new HashMap<>();
        subscriptionParams = new HashMap<>();
        meterParams = new HashMap<>();

        if (selectMeterLayout.getVisibility() != View.GONE) {
            if (selectedMeter != null) {
                if (selectedMeter.getMeterId() != null) {
                    String meterName = alertNameEditText.getText().toString() + " - " + selectedMeter.getMeterId();
                    subscriptionDetails.put("Name", meterName);
                }
            }
        } else {
            subscriptionDetails.put("Name", alertNameEditText.getText().toString());
        }

        subscriptionDetails.put("DefinitionId", selectedAlertType.getAlertId());
        subscriptionDetails.put("ContactId", selectedContact.getContact_Id());
        subscriptionDetails.put("NotBefore", StringUtils.toTwentyFourHour(sendFromTimeEditText.getText().toString()));
        // NotAfter is sent only when a contact is selected and the contact type is none of Email,
        // push (the app name) or SMS. That leaves Phone, the only type whose to-time field stays
        // visible.
        String test = contactTypeSpinner.getItemAtPosition(contactTypeSpinner.getSelectedItemPosition()).toString();
        if (contactDestinationSpinner.getItemAtPosition(contactDestinationSpinner.getSelectedItemPosition()) != null) {
            if (!test.equals(getString(R.string.email)) &&
                    !test.equals(getString(R.string.app_name)) &&
                    !test.equals(getString(R.string.sms))) {
                subscriptionDetails.put("NotAfter", StringUtils.toTwentyFourHour(sendToTimeEditText.getText().toString()));
            }
        }

        subscriptionDetails = AlertsMethod.CreateSubscription.subscriptionDetails(subscriptionDetails);

        if (parameterValueLayout.getVisibility() != View.GONE) {
            if (selectedAlertType.getParameterId() != null) {

                subscriptionParams.put("Id", selectedAlertType.getParameterId());
                subscriptionParams.put("Value", parameterValueEditText.getText().toString());
                subscriptionParams.put("Name", selectedAlertType.getParameterName());
                subscriptionParams = AlertsMethod.CreateSubscription.subscriptionParams(subscriptionParams);
            }
        }

        if (selectMeterLayout.getVisibility() != View.GONE) {
            if (selectedMeter != null) {
                if (selectedMeter.getMeterId() != null) {
                    meterParams.put("MeterNumber", selectedMeter.getMeterId());
                    meterParams.put("ServiceType", selectedMeter.getService());
                    meterParams = AlertsMethod.CreateSubscription.subscriptionMeterParams(meterParams);

                }
            }
        }
    }

    /**
     * Starts the sync of the lists this form needs. Results come back through the LiveData
     * handlers, not as a return value.
     */
    private void fetchSubscription() {
        alertsViewModel.requestSync(this.alertToken, isTestMode());
    }

    /**
     * Offers only the contact types for which the selected alert type has a default start time; a
     * type with email and push defaults, for example, lists Email and the app name. The
     * placeholder is added for subscription type 4 or a default subscription. When the type is not
     * 4, subscription must be set, because its default flag is read. The contact spinner is then
     * reset, since no type is chosen yet.
     */
    private void populateContactTypes() {
        if (selectedAlertType == null) {
            return;
        }

        List items = new ArrayList();

        // Populate 'Please Choose' option based on subscription type and defaults
        if (subscriptionType == 4 || subscription.isSub_default()) {
            items.add(this.getString(R.string.please_choose));
        }

        // Add contact types if default values exist for the alert type
        if (selectedAlertType.getEmailDefaultFrom() != null) {
            items.add(getString(R.string.email));
        }
        if (selectedAlertType.getPhoneDefaultFrom() != null) {
            items.add(getString(R.string.phone));
        }
        if (selectedAlertType.getSmsDefaultFrom() != null) {
            items.add(getString(R.string.sms));
        }
        if (selectedAlertType.getPushDefaultFrom() != null) {
            items.add(getString(R.string.app_name));
        }

        // Create an adapter for the spinner
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, items);

        // Attach the adapter to the Spinner
        contactTypeSpinner.setAdapter(spinnerAdapter);
        contactTypeSpinner.setOnItemSelectedListener(this);

        // Reset the contact spinner while no contact type is chosen
        populateContactSpinner(null);
    }

    /**
     * Rebuilds the contact spinner for contact type s from the contacts that hasContactsInDb
     * loaded, keeping only enabled, non-stopped contacts of that type. When editing, it preselects
     * the subscription's contact: with enabled contacts A, B and C and the subscription on B, B's
     * index 1 becomes spinner position 2, after the placeholder. It then runs the post-sync push
     * preselection or clears the loader. For default subscriptions it also auto-selects a sole
     * choice and locks fixed times.
     */
    private void populateContactSpinner(String s) {
        // i records that the subscription's contact was found. j records that it was found only as
        // a disabled or stopped contact, which forces the placeholder.
        int j = 0;
        int i = 0;
        int spinnerIndex = 0;
        int position = 0;
        contactList = new ArrayList<>();

        // Check if the database has contacts before proceeding
        if (hasContactsInDb()) {
            // Iterate through available contacts
            for (Object contactObject : contacts) {
                Contacts contact = (Contacts) contactObject;

                // If the contact type is null, stop looking for contacts
                if (s == null) {
                    break;
                }

                // If the contact type matches
                if (contact.getType().equals(s)) {
                    // If the contact is enabled and not stopped, add it to the list
                    if (contact.isEnabled() && !contact.isStopped()) {
                        contactList.add(contact);

                        // If there is a subscription, check if it matches the contact and set the selected index
                        if (subscription != null && subscription.getContact_Id() != null && subscription.getContact_Id().equals(contact.getContact_Id())) {
                            spinnerIndex = position;
                            i = 1;
                        }
                        position++;

                    } else {
                        // If the contact is not enabled but matches the subscription's destination
                        if (subscription != null && !subscription.isSub_default() && subscription.getContact_destination().equals(contact.getDestination())) {
                            j = 1;
                            i = 1;
                        }
                    }
                }
            }
        }

        ArrayList<String> contactNames = buildContactLabels(contactList);

        // Create an adapter for the spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, contactNames);

        contactDestinationSpinner.setAdapter(adapter);
        contactDestinationSpinner.setOnItemSelectedListener(this);

        // Logic for setting the selected spinner index based on the conditions
        if (j != 0 || i == 0) {
            spinnerIndex = 0;
        } else {
            spinnerIndex += 1;
        }
        contactDestinationSpinner.setSelection(spinnerIndex);  // Set selected position

        // The sync-completed flag is reset before use, so the push preselection runs once per
        // completed sync.
        if (alertsViewModel.getSyncCompletedFlow().getValue()) {
            alertsViewModel.resetSyncCompleted();
            selectPushContactType();
        } else if (GlobalUiLoader.getLoadingStateFlow().getValue()) {
            GlobalUiLoader.setLoading(false);
        }

//        If a subscription exists
        if (subscription != null) {

//            Check if the spinner has only two items (e.g., Please Choose and one contact type)
            if (subscription.isSub_default() && contactTypeSpinner.getCount() == 2) {
//            This will select the only available contact type
                contactTypeSpinner.setSelection(1, true);
            }

            if (subscription.isSub_default() && contactDestinationSpinner.getCount() == 2) {
//            This will select the only available contact
                contactDestinationSpinner.setSelection(1, true);
            }
//            DISABLE EDITING WHEN DEFAULT TIME IS APPLIED
            if (subscription.isSub_default() && selectedAlertType != null && !selectedAlertType.isTimeEditable()) {

                sendToTimeEditText.setEnabled(false);
                sendFromTimeEditText.setEnabled(false);
                boolean isDarkTheme = DisplayUtil.isDarkThemeActive(this);
                if (isDarkTheme) {
                    sendFromTimeEditText.setBackgroundColor(getResources().getColor(R.color.black5));
                    sendToTimeEditText.setBackgroundColor(getResources().getColor(R.color.black5));
                } else {
                    sendFromTimeEditText.setBackgroundColor(getResources().getColor(R.color.text_light));
                    sendToTimeEditText.setBackgroundColor(getResources().getColor(R.color.text_light));
                }

            }
        }
    }

    /**
     * Builds the spinner labels in contactList order after a placeholder, or a single no-contacts
     * label when the list is empty. Push contacts, whose type equals the app-name label, show the
     * name alone. They also get "(This Device)" when push is registered and the stored FCM token
     * equals the contact's token with "FCM::" removed; token "abc" and contact token "FCM::abc"
     * match. Other contacts show "Name(destination)".
     */
    private ArrayList<String> buildContactLabels(List contacts) {
        ArrayList<String> labels = new ArrayList<>();
        if (contacts.size() == 0) {
            labels.add(getString(R.string.sync_unable_to_load_contacts));
        } else {
            // Add a label for "Please choose" or similar first
            labels.add(getString(R.string.please_choose));

            // Loop through the list of contacts
            for (Object contactObject : contacts) {
                Contacts contact = (Contacts) contactObject;

                if (contact.getType().equals(getString(R.string.app_name))) {
                    SharedPreferences pref = getSharedPreferences("FCM_TOKEN", MODE_PRIVATE);
                    String token = pref.getString("REG_ID", "");
                    if (pushRegistered) {

                        // Check if the push token matches and append "(This Device)" if applicable
                        if (contact.getPushToken() != null) {
                            if (token.equals(contact.getPushToken().replace("FCM::", ""))) {
                                labels.add(contact.getName() + "(This Device)");
                            } else {
                                labels.add(contact.getName());
                            }
                        } else {
                            labels.add(contact.getName());
                        }
                    } else {
                        labels.add(contact.getName());
                    }
                } else {
                    // Format: "Name(Destination)"
                    labels.add(String.format("%s(%s)", contact.getName(), contact.getDestination()));
                }
            }
        }

        return labels;

    }

    /**
     * Handles all four spinners by view id. Meter, contact and alert-type lists are read at
     * position - 1, because position 0 holds the placeholder.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        switch (parent.getId()) {
            case R.id.select_meter:
                if (position == 0) {
                    return;
                }

                // A meter is recorded only for meter-specific alert types; for other types the
                // choice is ignored.
                if (selectedAlertType.isMeterSpecific()) {
                    selectedMeter = (Meter) meterList.get(position - 1);
                    break;
                } else {
                    break;
                }
            // A contact-type choice shows or hides the to-time field, refills the contacts for
            // that type, and applies the alert type's default times for it.
            case R.id.contact_type:
                if (position == 0) {
                    return;
                }

                // Hide the end time for push, email and SMS contact types
                if (contactTypeSpinner.getSelectedItem().toString().equals(getString(R.string.app_name)) ||
                        contactTypeSpinner.getSelectedItem().toString().equals(getString(R.string.email)) ||
                        contactTypeSpinner.getSelectedItem().toString().equals(getString(R.string.sms))) {

                    sendToTimeEditText.setVisibility(View.GONE);
                } else {
                    sendToTimeEditText.setVisibility(View.VISIBLE);
                }
                String selectedContactType = (String) parent.getSelectedItem();
                populateContactSpinner(selectedContactType);

                applyDefaultTimes(selectedAlertType.getName());
                break;
            case R.id.contact_destination:
                // Check if "Please Choose" is selected for the contact type spinner
                if (contactTypeSpinner.getSelectedItem().toString().equals(getString(R.string.please_choose))) {
                    return;
                }

                // Check if "Please Choose" is selected for the destination spinner
                if (contactDestinationSpinner.getSelectedItem().toString().equals(getString(R.string.please_choose))) {
                    return;
                }

                // Ensure that a valid selection is made before updating
                if (contactList == null || contactList.isEmpty()) {
                    break;  // If no contacts are available, don't proceed with the update. This prevents index out bounds.
                }

                // Update the selected contact based on position (adjust for "Please choose")
                selectedContact = (Contacts) contactList.get(position - 1);
                break;

            // Choosing an alert type names the alert after it, re-attaches the time pickers,
            // reshapes the form, lists its contact types and loads meters when needed. For a new
            // subscription, this is where selectedAlertType gets set.
            case R.id.spinTypeAlert:
                if (position == 0) {
                    return;
                } else {
                    selectedAlertType = (AlertTypes) alertTypes.get(position - 1);
                    alertNameEditText.setText(((AlertTypes) alertTypes.get(position - 1)).getName());
                    setupTimePickers();
                }

                updateFieldsForAlertType();

                populateContactTypes();

                if (selectedAlertType.isMeterSpecific()) {
                    loadMeters();
                }
                break;


        }
    }

    /**
     * Shapes the form for selectedAlertType. The meter row is visible only for meter-specific
     * types, and the time fields are focusable only when times are editable. The field background
     * is reset to the normal rounded style, then swapped for the locked style, with the fields
     * disabled, when times are fixed. The parameter rows show only when the type has a parameter
     * id.
     */
    private void updateFieldsForAlertType() {
        if (selectedAlertType.isMeterSpecific()) {
            selectMeterLayout.setVisibility(View.VISIBLE);
        } else {
            selectMeterLayout.setVisibility(View.GONE);
        }

        sendFromTimeEditText.setFocusable(selectedAlertType.isTimeEditable());
        sendToTimeEditText.setFocusable(selectedAlertType.isTimeEditable());
        boolean isDarkTheme = DisplayUtil.isDarkThemeActive(this);
        if (isDarkTheme) {
            sendFromTimeEditText.setBackground(getResources().getDrawable(R.drawable.input_text_field_black_rounded));
            sendToTimeEditText.setBackground(getResources().getDrawable(R.drawable.input_text_field_black_rounded));
        } else {
            sendFromTimeEditText.setBackground(getResources().getDrawable(R.drawable.input_text_field_white_rounded));
            sendToTimeEditText.setBackground(getResources().getDrawable(R.drawable.input_text_field_white_rounded));
        }
        if (!selectedAlertType.isTimeEditable()) {
            if (isDarkTheme) {
                sendFromTimeEditText.setBackground(getResources().getDrawable(R.drawable.input_text_field_locked_black_rounded));
                sendToTimeEditText.setBackground(getResources().getDrawable(R.drawable.input_text_field_locked_black_rounded));
            } else {
                sendFromTimeEditText.setBackground(getResources().getDrawable(R.drawable.input_text_field_locked_white_rounded));
                sendToTimeEditText.setBackground(getResources().getDrawable(R.drawable.input_text_field_locked_white_rounded));
            }
            sendFromTimeEditText.setEnabled(false);
            sendToTimeEditText.setEnabled(false);
        }

        if (selectedAlertType.getParameterId() == null) {
            parameterValueLayout.setVisibility(View.GONE);
            rangeLayout.setVisibility(View.GONE);
        } else {
            showParameterRange();
        }
    }

    /**
     * Shows the parameter field. When the type has both a parameter id and a currency, it also
     * shows a range line: the range label, then currency and minimum, a dash, and currency and
     * maximum.
     */
    private void showParameterRange() {
        parameterValueLayout.setVisibility(View.VISIBLE);
        TextView range = (TextView) findViewById(R.id.rangeTextView);
        if (selectedAlertType.getParameterId() != null && selectedAlertType.getParameterCurrency() != null) {
            rangeLayout.setVisibility(View.VISIBLE);
            range.setText(getResources().getString(R.string.range_colon)
                    + selectedAlertType.getParameterCurrency()
                    + " "
                    + selectedAlertType.getParameterMinThreshold() + " - "
                    + selectedAlertType.getParameterCurrency() + " "
                    + selectedAlertType.getParameterMaxThreshold());
        }
    }

    /**
     * When a spinner loses its selection, all four reset to their first entry, which is the
     * placeholder where one exists.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        alertTypeSpinner.setSelection(0);
        contactTypeSpinner.setSelection(0);
        contactDestinationSpinner.setSelection(0);
        meterSpinner.setSelection(0);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Notification state and the alerts URL are reloaded each time the screen comes back to
        // the front.
        notificationsEnabled = MyUsageApp.areNotificationsEnabled(context);

        StringUtils.loadAlertsUrl(context);
    }

    /**
     * Keeps pushRegistered in step with whether a push record exists for this account; the value
     * is read each time contact labels are built.
     */
    public void observePushRegistration(String accountId) {
        registeredPushViewModel.observePushRecordExistsForAccount(accountId)
                .observe(this, isRegistered -> {
                    setPushRegistered(isRegistered);

                });
    }

    private void setPushRegistered(Boolean result) {
        pushRegistered = result;
    }

    @Override
    protected void onDestroy() {
        // Closes a wait dialog that is still showing, so it does not outlive the activity's
        // window.
        super.onDestroy();
        dismissProgress();
    }

    private void dismissProgress() {
        if (this.progressDialog != null
                && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true, so the main layout consumes the touch after closing the keyboard.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hide the soft keyboard when the layout is touched
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }

        return true;
    }

    /**
     * Checks the form in a fixed order and stops at the first problem with a dialog: name, alert
     * type, contact type, contact, meter when its row is shown, parameter value when its row is
     * shown, and then whether notifications are on. Only then does it send an edit request, when a
     * subscription was passed in, or a create request. It then shows a non-cancelable wait dialog,
     * which the result handlers dismiss.
     */
    public void submit() {
        if (this.alertNameEditText.getText() == null) {
            if (!isFinishing()) {
                showAlertDialog(this.getString(R.string.failed_caps), this.getString(R.string.tv_loadMsg));
            }
            return;
        }

        // The placeholder label is what marks a spinner as unchosen.
        if (this.alertTypeSpinner.getSelectedItem().toString().equals(this.getString(R.string.please_choose))) {
            if (!isFinishing()) {
                showAlertDialog(this.getString(R.string.failed_caps), this.getString(R.string.please_select_a_subscription));
            }
            return;
        } else if (this.contactTypeSpinner.getSelectedItem().toString()
                .equals(this.getString(R.string.please_choose))) {
            if (!isFinishing()) {
                showAlertDialog(this.getString(R.string.failed_caps), this.getString(R.string.please_select_a_contact_type));
            }
            return;
        } else if (this.contactDestinationSpinner.getSelectedItem() == null || this.contactDestinationSpinner.getSelectedItem().toString()
                .isEmpty()) {
            if (!isFinishing()) {
                showAlertDialog(this.getString(R.string.enable_push_step_2), this.getString(R.string.please_select_a_contact));
            }
            return;
        } else {
            this.selectedContactLabel = this.contactDestinationSpinner.getSelectedItem().toString();
            // The label is compared with the no-contacts and placeholder texts, because an empty
            // contact list still gives the spinner one entry.
            if (this.selectedContactLabel.equals(this.getString(R.string.sync_unable_to_load_contacts)) || this.selectedContactLabel.equals(
                    this.getString(R.string.please_choose))) {
                if (!isFinishing()) {
                    showAlertDialog(this.getString(R.string.failed_caps), this.getString(R.string.invalid_contact));
                }
                return;
            }
        }

        if (selectMeterLayout.getVisibility() != View.GONE) {
            if (selectedMeter == null) {
                if (!isFinishing()) {
                    showAlertDialog(this.getString(R.string.failed_caps), this.getString(R.string.atlast_one_meter));
                }
                return;
            }
        }

        if (parameterValueLayout.getVisibility() != View.GONE) {
            if (parameterValueEditText.getText().toString().isEmpty()) {
                if (!isFinishing()) {
                    showAlertDialog(this.getString(R.string.failed_caps), this.getString(R.string.parameter_vale_hint));
                }
                return;
            }
        }

        // Disabled notifications block submission for every contact type, not only push.
        if (!notificationsEnabled) {
            pushDisabledAlertDialog
                    .showTitledAlertDialog(
                            this,
                            R.string.failed_caps,
                            R.string.alert_push_notifications_disabled,
                            R.string.alert_push_notifications_disabled_message,
                            R.string.cancel,
                            this.getApplicationContext());

            return;
        }

        // An edit needs selectedContact, which is set only when the destination spinner reports a
        // selection.
        if (subscription != null) {
            applySubscriptionEdits();
//            Edit the existing subscription.
            alertsViewModel.editSubscription(AlertsMethod.GetSubscription.createTokenParams(this.alertToken), subscription, selectedAlertType,
                    selectedContact.getContact_Id(), isTestMode());
        } else {
            buildCreateParams();
            alertsViewModel.createSubscription(AlertsMethod.GetSubscription.createTokenParams(this.alertToken), subscriptionDetails, subscriptionParams, meterParams, isTestMode());
        }
        this.progressDialog = ProgressDialog.show(this, this.getString(R.string.please_wait),
                "");
        this.progressDialog.setCancelable(false);
    }

    /**
     * Copies the form into the subscription object before the edit request. The name is copied
     * whenever present. The times are copied only when the alert type allows editing them, and the
     * end time only while its field is visible. The parameter is copied only when its row is shown
     * and not empty, and it is parsed with Double.valueOf, so it has to be a plain number such as
     * 12.5.
     */
    private void applySubscriptionEdits() {
        if (alertNameEditText.getText() != null) {
            subscription.setName(alertNameEditText.getText().toString());
        }

        if (selectedAlertType.isTimeEditable()) {
            if (sendFromTimeEditText.getText() != null) {
                subscription.setNotBefore(StringUtils.toTwentyFourHour(sendFromTimeEditText.getText().toString()));
            }

            if (sendToTimeEditText.getText() != null && sendToTimeEditText.getVisibility() != View.GONE) {
                subscription.setNotAfter(StringUtils.toTwentyFourHour(sendToTimeEditText.getText().toString()));
            }
        }

        if (!parameterValueEditText.getText().toString().isEmpty()) {
            if (parameterValueLayout.getVisibility() != View.GONE) {
                subscription.setParameter_value(Double.valueOf(parameterValueEditText.getText().toString()));
            }
        }
    }

    /**
     * Loads this account's meters. Every meter gets a label, and the Water label has two spaces
     * before the bracket.
     */
    protected void loadMeters() {
        meterList = new ArrayList();
        try {

            // Only meters stored for this accountId are listed. A failed query is printed and
            // leaves the list empty.
            meterList = databaseHelper.getMeterDao().queryForEq("accountId", accountId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        List s = new ArrayList();
        // Because of this first entry, onItemSelected ignores position 0 and reads meterList at
        // position - 1.
        s.add("-- Choose --");

        for (Object mr : this.meterList) {
            Meter met = (Meter) mr;

            switch (met.getService()) {
                case "Electric":
                    s.add(met.getMeterId() + " (" + met.getService() + ")");
                    continue;
                case "Gas":
                    s.add(met.getMeterId() + " (" + met.getService() + ")");
                    continue;
                case "Water":
                    s.add(met.getMeterId() + "  (" + met.getService() + ")");
                    continue;
                default:
                    s.add(met.getMeterId() + " (" + met.getService() + ")");
            }
        }
        // A lone meter is chosen in code, so submit's meter check passes without the user touching
        // the spinner, even though the spinner still shows the placeholder.
        if (meterList.size() == 1) {
            selectedMeter = (Meter) meterList.get(0);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, s);

        // Attach the adapter to the Spinner
        meterSpinner.setAdapter(adapter);
        meterSpinner.setOnItemSelectedListener(this);
    }

}
