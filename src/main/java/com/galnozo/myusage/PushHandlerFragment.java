/*
 * Shows one account's push-notification alert subscriptions as a list of switches and turns each
 * switch change into a create or update request sent through AlertsViewModel. On resume it
 * rebuilds the list from the local database and asks the view model to sync. Alert type and
 * contact results from the view model are written to database tables and then fed back through
 * loadSubscriptions, setSubscriptions, loadAlertTypes and setAlertTypes, which merge this device's
 * existing Push subscriptions with alert types that have no subscription yet. Turning a row on may
 * first open a time picker and a parameter dialog before sendSubscriptionRequest builds the SOAP
 * payload from selectedSubscription. pendingToggle mirrors the change in progress into the adapter
 * and is cleared when a dialog closes or a contacts result arrives.
 */
package com.galnozo.myusage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.adapter.PushSubscriptionsListAdapter;
import com.galnozo.myusage.data.network.NetworkResult;
import com.galnozo.myusage.models.AlertTypes;
import com.galnozo.myusage.models.Contacts;
import com.galnozo.myusage.models.Meter;
import com.galnozo.myusage.models.PushSubscriptionParameters;
import com.galnozo.myusage.models.Subscriptions;
import com.galnozo.myusage.new_ui.viewmodel.AlertsViewModel;
import com.galnozo.myusage.orm.DatabaseHelper;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Acts as its adapter's EventListener, so every switch change in the list comes back through
 * onSubscriptionToggled.
 */
@AndroidEntryPoint
public class PushHandlerFragment extends Hilt_PushHandlerFragment implements PushSubscriptionsListAdapter.EventListener {


    /**
     * Set in onAttach and used for resources, preferences, the database and dialogs; onCreate
     * relies on onAttach having run first.
     */
    public Context context;
    private AlertsViewModel alertsViewModel;
    private ListView listView;
    private ProgressDialog progressDialog;
    private TimePickerDialog timePickerDialog;

    private PushDisabledAlertDialog pushDisabledAlertDialog;
    /**
     * Meters of this account, loaded on first need by loadMeters; null until then.
     */
    private List meters;
    private String accountId;
    private String alertToken;
    /**
     * Contacts read from the local table by loadContacts; findContactId scans them for this
     * device's Push contact.
     */
    private List contacts;
    /**
     * This account's alert types from the local table; setAlertTypes turns them into rows and
     * isTimeEditableFor looks up editability here.
     */
    List alertTypes;
    /**
     * Stored subscriptions for this account; setAlertTypes turns the Push ones into list rows.
     */
    private List subscriptions;
    /**
     * The rows shown in the list, cleared and refilled in place by setAlertTypes; the adapter is
     * given this list, and a row is found by the position stored in its switch's tag.
     */
    private List subscriptionParameters;
    protected PushSubscriptionsListAdapter adapter;
    protected DatabaseHelper databaseHelper;
    /**
     * The row being acted on. handleSubscriptionToggle stores a clone with the new enabled state,
     * so the time picker, the parameter dialog and sendSubscriptionRequest change the copy, not
     * the displayed row.
     */
    private PushSubscriptionParameters selectedSubscription;
    /**
     * Whether the system lets the app post notifications, refreshed in onCreate and onResume. When
     * false, existing rows show as disabled and turning a row on shows the settings dialog instead
     * of sending.
     */
    private boolean pushEnabled;
    /**
     * Key from subscriptionKey paired with the requested checked state, handed to the adapter
     * while the change is pending; null when nothing is pending.
     */
    private Pair pendingToggle = null;


    /**
     * Builds the fragment with its account and token, plus an optional parameter value and
     * subscription; onCreate sends these right away when both are present.
     */
    public static PushHandlerFragment newInstance(String accountId,
                                                  String alertToken,
                                                  String push_parameter_value,
                                                  PushSubscriptionParameters selectedSubscription) {
        final PushHandlerFragment f = new PushHandlerFragment();

        // These keys must match the ones read back in onCreate.
        final Bundle args = new Bundle();
        args.putString("accountId", accountId);
        args.putString("alertToken", alertToken);
        args.putString("push_parameter_value", push_parameter_value);
        args.putSerializable("selected_subscription", selectedSubscription);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the alert URL before anything else, because the request below may already be sent
        // during onCreate.
        StringUtils.loadAlertsUrl(this.context);
        if (this.getArguments() != null) {
            this.accountId = this.getArguments().getString("accountId");
            this.alertToken = this.getArguments().getString("alertToken");
            String push_parameter_value = this.getArguments().getString("push_parameter_value");
            this.selectedSubscription = (PushSubscriptionParameters) this.getArguments().getSerializable("selected_subscription");
            alertsViewModel = new ViewModelProvider(this).get(AlertsViewModel.class);
            this.pushDisabledAlertDialog = new PushDisabledAlertDialog();
            this.pushEnabled = MyUsageApp.areNotificationsEnabled(this.context);

            // A non-empty parameter value together with a selected subscription is applied and
            // sent on first creation only, not when the fragment is recreated.
            if (savedInstanceState == null && push_parameter_value != null && !push_parameter_value.isEmpty() && this.selectedSubscription != null) {
                this.selectedSubscription.setParameterValue(push_parameter_value);
                sendSubscriptionRequest();
            }
        }
        setHasOptionsMenu(true);
    }

    /**
     * Observers are registered here rather than in onCreate because they are bound to the view
     * lifecycle. Both row lists start empty so that setAlertTypes can clear and refill them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_push_handler, container, false);
        Toolbar toolbar = view.findViewById(R.id.push_handler_toolbar);
        ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
        requireActivity().setTitle(null);
        DisplayUtil.applyTopPaddingInsets(toolbar);
        this.listView = view.findViewById(R.id.push_handler_listview);
        this.subscriptionParameters = new ArrayList();
        this.alertTypes = new ArrayList();
        observeViewModel();
        return view;
    }

    /**
     * Passes selectedSubscription to the dialog under "pn_parameters_sub". The dialog is not
     * cancelable, so a back press or an outside touch does not close it.
     */
    private void showParameterDialog() {
        PushParameterDialogFragment paramDialog = PushParameterDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putSerializable("pn_parameters_sub", this.selectedSubscription);
        paramDialog.setArguments(args);
        paramDialog.setCancelable(false);
        paramDialog.show(requireActivity().getSupportFragmentManager(), "PushParamDialogFragment");
    }

    /**
     * Tells whether an alert type already has a row from an existing subscription, matched by
     * definition name. When there is more than one meter, a meter-specific type always gets false,
     * so setAlertTypes goes on to check each meter separately. Example: with two meters, a
     * meter-specific "High Usage" returns false even when one meter is already subscribed.
     */
    private boolean hasSubscriptionOfType(AlertTypes alertType) {
        if (this.meters == null) {
            // Here this is reached from setAlertTypes after loadAlertTypes has set databaseHelper,
            // which loadMeters needs.
            loadMeters();
        }
        if (this.meters.size() > 1 && alertType.isMeterSpecific()) {
            return false;
        }
        Iterator iterator = this.subscriptionParameters.iterator();
        while (iterator.hasNext() == Boolean.TRUE) {
            if (((PushSubscriptionParameters) iterator.next()).getSubDefinitionName().equals(alertType.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A row matches only on both definition name and meter number; rows missing either value never
     * match, so that meter gets a new row.
     */
    private boolean hasMeterSubscription(String meterNumber, String subscriptionName) {
        Iterator iterator = this.subscriptionParameters.iterator();
        while (iterator.hasNext() == Boolean.TRUE) {
            PushSubscriptionParameters pushSubscriptionParameters = (PushSubscriptionParameters) iterator.next();
            if (pushSubscriptionParameters.getSubDefinitionName() != null && pushSubscriptionParameters.getMeterNumber() != null && pushSubscriptionParameters.getSubDefinitionName().equals(subscriptionName) && pushSubscriptionParameters.getMeterNumber().equals(meterNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs from onDestroy so that neither dialog outlives the fragment.
     */
    private void dismissDialogs() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (this.timePickerDialog != null) {
            this.timePickerDialog.dismiss();
        }
    }

    /**
     * Reads this account's alert types from the local table and passes them to setAlertTypes,
     * which rebuilds the rows. SQL failures are printed and the rows are left as they were.
     */
    private void loadAlertTypes() {
        this.databaseHelper = DatabaseHelper.getInstance(this.context);
        Dao<AlertTypes, Integer> alertTypesDao = null;
        try {
            alertTypesDao = this.databaseHelper.getAlertTypesDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        QueryBuilder<AlertTypes, Integer> queryBuilder = alertTypesDao.queryBuilder();
        try {
            queryBuilder.where().eq("accountId", this.accountId);
            List<AlertTypes> alertTypes = alertTypesDao.query(queryBuilder.prepare());
            setAlertTypes(alertTypes);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a row's identity for the pending toggle: the type id alone, or the id and meter
     * joined by a dash. For example, id "42" with meter "M7" gives "42-M7". Returns null without
     * an id, and then no pending change is recorded.
     */
    private String subscriptionKey(PushSubscriptionParameters param) {
        if (param == null || param.getSubscriptionTypeId() == null) return null;
        if (param.getMeterNumber() != null && !param.getMeterNumber().isEmpty()) {
            return param.getSubscriptionTypeId() + "-" + param.getMeterNumber();
        }
        return param.getSubscriptionTypeId();
    }

    /**
     * Looks up the editable flag by alert type name. A name that is not found, or no loaded types,
     * counts as editable.
     */
    private boolean isTimeEditableFor(String alertType) {
        if (this.alertTypes != null) {
            for (AlertTypes type : (List<AlertTypes>) this.alertTypes) {
                if (type.getName().equals(alertType)) {
                    return type.isTimeEditable();
                }
            }
        }
        return true;
    }

    /**
     * Case-insensitive order by display name.
     */
    private static int compareByName(PushSubscriptionParameters lhs, PushSubscriptionParameters rhs) {
        return lhs.getSubName().compareToIgnoreCase(rhs.getSubName());
    }

    /**
     * The arguments are swapped so that enabled rows (true) sort before disabled ones.
     */
    private static int compareByEnabled(PushSubscriptionParameters lhs, PushSubscriptionParameters rhs) {
        return rhs.getSubEnabled().compareTo(lhs.getSubEnabled());
    }

    /**
     * The contact list stream ends in handleParametersResult, which starts the full list rebuild.
     */
    public void observeViewModel() {
        alertsViewModel.getProcessingLive().observe(this.getViewLifecycleOwner(), this::showProgress);
        alertsViewModel.getAlertTypeListLive().observe(this.getViewLifecycleOwner(), this::handleAlertTypesResult);
        alertsViewModel.getSubscriptionListLive().observe(this.getViewLifecycleOwner(), this::handleSubscriptionsResult);
        alertsViewModel.getCreateSubscriptionResultLive().observe(this.getViewLifecycleOwner(), this::handleSaveResult);
        alertsViewModel.getSubscriptionEditResultLive().observe(this.getViewLifecycleOwner(), this::handleUpdateResult);
        alertsViewModel.getContactListLive().observe(this.getViewLifecycleOwner(), this::handleParametersResult);
    }

    /**
     * Opens at most one progress dialog at a time and skips it while the activity is finishing;
     * false closes the dialog only if it is showing.
     */
    private void showProgress(Boolean isLoading) {
        if (isLoading) {
            if ((this.progressDialog == null || !this.progressDialog.isShowing()) && !requireActivity().isFinishing()) {
                this.progressDialog = ProgressDialog.show(this.context, this.context.getString(R.string.progress_dialog_please_wait), "");
                this.progressDialog.setCancelable(false);
            }
        } else if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * On success the JSON string is parsed into alert types, stored and reloaded, which rebuilds
     * the rows. An invalid-token result without a message, or any other result type, is ignored.
     */
    private void handleAlertTypesResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            String alertTypes = (String) ((NetworkResult.Success) result).getData();
            List<AlertTypes> alertTypeList = new Gson().fromJson(alertTypes, new TypeToken<List<AlertTypes>>() {
            }.getType());
            this.saveAlertTypes(alertTypeList);
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            this.alertsViewModel.clearProcessing();
            this.showAlertsConnectionError();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken && ((NetworkResult.GetAccountInvalidToken) result).getMessage() != null) {
            alertsViewModel.clearProcessing();
            this.showAlertsInvalidToken();
        }
    }

    /**
     * A successful result is only stored; the rows are rebuilt on the next loadSubscriptions call,
     * not here. Errors only turn off the global loader.
     */
    private void handleSubscriptionsResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            String subscriptions = (String) ((NetworkResult.Success) result).getData();
            List<Subscriptions> subscriptionList = new Gson().fromJson(subscriptions, new TypeToken<List<Subscriptions>>() {
            }.getType());
            this.saveSubscriptions(subscriptionList);
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            clearSubscriptionsLoading();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken && ((NetworkResult.GetAccountInvalidToken) result).getMessage() != null) {
            clearSubscriptionsLoadingOnToken();
        }
    }

    /**
     * A Success carries the server's reply text, and only a reply other than "success" is shown,
     * as a "Failed" alert.
     */
    private void handleSaveResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            showSaveFailure((String) ((NetworkResult.Success) result).getData());
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            showSaveConnectionError();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken && ((NetworkResult.GetAccountInvalidToken) result).getMessage() != null) {
            showSaveInvalidToken();
        }
    }

    /**
     * Handles the update stream the same way handleSaveResult handles the create stream.
     */
    private void handleUpdateResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            showUpdateFailure((String) ((NetworkResult.Success) result).getData());
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            showUpdateConnectionError();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken && ((NetworkResult.GetAccountInvalidToken) result).getMessage() != null) {
            showUpdateInvalidToken();
        }
    }

    /**
     * The pending toggle is cleared before any branch, so a result of any kind ends the pending
     * display. On success the contacts are stored first, because the rebuild started by
     * loadSubscriptions needs them to find this device's contact id.
     */
    private void handleParametersResult(NetworkResult result) {
        pendingToggle = null;
        if (adapter != null) adapter.setPendingChange(null);

        if (result instanceof NetworkResult.Success) {
            String alertTypes = (String) ((NetworkResult.Success) result).getData();
            List<Contacts> alertTypeList = new Gson().fromJson(alertTypes, new TypeToken<List<Contacts>>() {
            }.getType());
            this.saveContacts(alertTypeList);
            loadSubscriptions();
            alertsViewModel.clearProcessing();
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            this.alertsViewModel.clearProcessing();
            this.showParametersErrorToast();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken && ((NetworkResult.GetAccountInvalidToken) result).getMessage() != null) {
            alertsViewModel.clearProcessing();
            this.showParametersInvalidTokenToast();
        }
    }

    public void showAlertsConnectionError() {
        showAlert(this.context.getString(R.string.connectionError), this.context.getString(R.string.turn_on_data));
    }

    public void showAlertsInvalidToken() {
        showAlert(this.context.getString(R.string.invalid_token), this.context.getString(R.string.try_again));
    }

    /**
     * Turns off the global loader only when it is on.
     */
    public void clearSubscriptionsLoading() {
        if (GlobalUiLoader.getLoadingStateFlow().getValue()) {
            GlobalUiLoader.setLoading(false);
        }
    }

    public void clearSubscriptionsLoadingOnToken() {
        if (GlobalUiLoader.getLoadingStateFlow().getValue()) {
            GlobalUiLoader.setLoading(false);
        }
    }

    public void showSaveConnectionError() {
        showAlert(this.context.getString(R.string.connectionError), this.context.getString(R.string.turn_on_data));
    }

    public void showSaveInvalidToken() {
        showAlert(this.context.getString(R.string.invalid_token), this.context.getString(R.string.try_again));
    }

    public void showUpdateConnectionError() {
        showAlert(this.context.getString(R.string.connectionError), this.context.getString(R.string.turn_on_data));
    }

    public void showUpdateInvalidToken() {
        showAlert(this.context.getString(R.string.invalid_token), this.context.getString(R.string.try_again));
    }

    /**
     * OK button handler for showAlert; the dismissal also runs onDialogDismissed.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int whichButton) {dialogInterface.dismiss();
    }

    /**
     * Closing any alert from showAlert drops the pending toggle.
     */
    private void onDialogDismissed(DialogInterface dialog) {clearSelection();
    }

    /**
     * Compares the stored FCM registration token (empty if none) with each Push contact's token
     * and returns the first match. Contacts are searched in the descending account order that
     * loadContacts uses. Returns null when nothing matches; contacts must be loaded first, which
     * getContactId does.
     */
    public String findContactId() {
        String deviceToken = context
                .getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE)
                .getString("REG_ID", "");
        for (Contacts contact : (List<Contacts>) contacts) {
            if (contact.getType().equals("Push")
                    && deviceToken.equals(contact.getPushToken())) {
                return contact.getContact_Id();
            }
        }
        return null;
    }

    /**
     * context is cast to Activity to skip showing while the activity is finishing, so the fragment
     * must be attached to an Activity.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
        alert.setTitle(title);
        alert.setMessage(message);

        alert.setPositiveButton(this.context.getResources().getString(R.string.ok_button),
                (dialog, whichButton) -> dismissDialog(dialog, whichButton));
        final Dialog d = alert.create();
        d.setOnDismissListener(dialog -> onDialogDismissed(dialog));
        if (!((Activity) this.context).isFinishing()) {
            d.show();
        }
    }

    public void showSaveFailure(String result) {
        if (!result.equals("success")) {
            showAlert("Failed", result);
        }
    }

    public void showUpdateFailure(String result) {
        if (!result.equals("success")) {
            showAlert("Failed", result);
        }
    }

    /**
     * Reached after a time is picked. Types that take a parameter go through the parameter dialog
     * first, and the rest are sent straight away.
     */
    public void applySelection() {
        if (this.selectedSubscription.getParameterId() != null) {
            openParameterDialog();
        } else {
            sendSubscriptionRequest();
        }
    }

    public void openParameterDialog() {
        showParameterDialog();
    }

    /**
     * Turns off the global loader before showing the toast.
     */
    public void showParametersErrorToast() {
        if (GlobalUiLoader.getLoadingStateFlow().getValue()) {
            GlobalUiLoader.setLoading(false);
        }
        Toast.makeText(this.context,
                this.context.getString(R.string.contact_creation_error),
                Toast.LENGTH_SHORT).show();
    }

    public void showParametersInvalidTokenToast() {
        if (GlobalUiLoader.getLoadingStateFlow().getValue()) {
            GlobalUiLoader.setLoading(false);
        }
        Toast.makeText(this.context,
                this.context.getString(R.string.contact_creation_invalid_token),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Drops the pending toggle from both the fragment and the adapter and redraws the rows.
     */
    private void clearSelection() {
        pendingToggle = null;
        if (adapter != null) {
            adapter.setPendingChange(null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the rows from the stored subscriptions and the given alert types. This device's
     * existing Push subscriptions become update rows. Each alert type with a push default time and
     * no matching row becomes a create row, cloned once for each unsubscribed meter when the type
     * is meter-specific. Sorting and handing the list to the adapter happen only when at least one
     * alert type is present.
     */
    public void setAlertTypes(List alertTypes) {
        this.alertTypes = alertTypes;
        this.subscriptionParameters.clear();

        if (this.subscriptions != null && !this.subscriptions.isEmpty()) {
            for (final Subscriptions sub : (List<Subscriptions>) this.subscriptions) {
                if (sub.getContact_type() != null && sub.getContact_type().equals("Push")) {
                    PushSubscriptionParameters subParams = new PushSubscriptionParameters();

                    // 1: existing subscription, updated on the server
                    subParams.setSubscriptionType(1);
                    subParams.setSubscriptionTypeId(sub.getSub_Id());
                    subParams.setSubDefinitionName(sub.getDefination_name());
                    subParams.setTimeEditable(isTimeEditableFor(sub.getDefination_name()));
                    subParams.setSubName(sub.getName());
                    subParams.setDefaultTimeFrom(StringUtils.toTwelveHour(sub.getNotBefore()));
                    // A row shows as enabled only when the server has it enabled and notifications
                    // are allowed on the device.
                    subParams.setSubEnabled(sub.isEnabled() && this.pushEnabled);
                    subParams.setPushNotifStatus(false);

                    if (sub.getMeter_number() != null) {
                        subParams.setMeterNumber(sub.getMeter_number());
                        subParams.setMeterServiceType((sub.getMeter_serviceType()));
                    }
                    // getContactId reloads contacts from the database on every call. Subscriptions
                    // of other contacts are left out, and so are all of them when no contact
                    // matches and null comes back.
                    if (sub.getContact_Id().equals(getContactId())) {
                        this.subscriptionParameters.add(subParams);
                    }
                }
            }
        }

        if (this.alertTypes != null && !this.alertTypes.isEmpty()) {
            for (final AlertTypes alert : (List<AlertTypes>) this.alertTypes) {
                // Alert types without a push default time are not offered as push rows.
                if (alert.getPushDefaultFrom() != null) {
                    if (!hasSubscriptionOfType(alert)) {
                        PushSubscriptionParameters subParams = new PushSubscriptionParameters();

                        // 0: alert type without a subscription yet, created on the server
                        subParams.setSubscriptionType(0);
                        subParams.setSubscriptionTypeId(alert.getAlertId());
                        subParams.setSubDefinitionName(alert.getName());
                        subParams.setTimeEditable(alert.isTimeEditable());
                        subParams.setSubName(alert.getName());
                        subParams.setDefaultTimeFrom(StringUtils.toTwelveHour(alert.getPushDefaultFrom()));
                        // New rows start disabled; turning one on creates the subscription.
                        subParams.setSubEnabled(false);
                        subParams.setPushNotifStatus(false);

                        if (alert.getParameterId() != null) {
                            subParams.setParameterId((alert.getParameterId()));
                            subParams.setParameterName((alert.getParameterName()));
                            subParams.setParameterDataType((alert.getParameterDataType()));
                            // Currency and thresholds are copied only when all three are present.
                            if (alert.getParameterCurrency() != null && alert.getParameterMinThreshold() != null && alert.getParameterMaxThreshold() != null) {
                                subParams.setParameterCurrency((alert.getParameterCurrency()));
                                subParams.setParameterMinThreshold((alert.getParameterMinThreshold()));
                                subParams.setParameterMaxThreshold((alert.getParameterMaxThreshold()));
                            }
                        }
                        // Example: with meters "A" and "B" and only "A" already subscribed to this
                        // type, one clone is added for "B".
                        if (alert.isMeterSpecific()) {
                            if (this.meters == null) {
                                loadMeters();
                            }
                            for (Meter meter : (List<Meter>) this.meters) {
                                if (!hasMeterSubscription(meter.getMeterId(),
                                        alert.getName())) {
                                    // Each meter gets its own clone so the meter number and
                                    // service type can differ per row.
                                    PushSubscriptionParameters multiSub = subParams.clone();
                                    multiSub.setMeterNumber(meter.getMeterId());
                                    multiSub.setMeterServiceType((meter.getService()));
                                    this.subscriptionParameters.add(multiSub);
                                }
                            }
                        } else {
                            this.subscriptionParameters.add(subParams);
                        }
                    }
                }
            }
            // Collections.sort is stable, so the second sort by enabled state keeps the name order
            // inside each group: enabled rows come first, and each group is alphabetical.
            Collections.sort(this.subscriptionParameters, (PushSubscriptionParameters lhs,
                                                           PushSubscriptionParameters rhs) ->
                    compareByName(lhs, rhs));
            Collections.sort(this.subscriptionParameters, (PushSubscriptionParameters lhs,
                                                           PushSubscriptionParameters rhs) ->
                    compareByEnabled(lhs, rhs));
            updateAdapter();
        }
    }

    public void setContacts(List contacts) {
        this.contacts = contacts;
    }

    /**
     * Replaces the whole alert type table with the given list, tagging each entry with this
     * account, then reloads this account's types to rebuild the rows. The delete has no where
     * clause, so rows of every account are removed. A failed delete is printed and inserting goes
     * on. A failed insert stops the remaining inserts, but the reload still runs.
     */
    public void saveAlertTypes(List alertTypes) {
        this.databaseHelper = DatabaseHelper.getInstance(this.context);
        Dao<AlertTypes, Integer> AlertTypesDao = null;
        try {
            AlertTypesDao = this.databaseHelper.getAlertTypesDao();

            DeleteBuilder<AlertTypes, Integer> deleteBuilder = AlertTypesDao.deleteBuilder();
            try {
                AlertTypesDao.delete(deleteBuilder.prepare());
            } catch (SQLException e) {
                e.printStackTrace();
            }

            Iterator iterator = alertTypes.iterator();
            while (iterator.hasNext() == Boolean.TRUE) {
                AlertTypes alertType = (AlertTypes) iterator.next();
                alertType.setAccountId(this.accountId);
                AlertTypesDao.createOrUpdate(alertType);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        this.loadAlertTypes();
    }

    /**
     * Replaces the whole contacts table with the given list, each tagged with this account. Each
     * insert is caught on its own, so one failure does not stop the rest. The rows are not rebuilt
     * here.
     */
    public void saveContacts(List contacts) {
        this.databaseHelper = DatabaseHelper.getInstance(this.context);
        Dao<Contacts, Integer> contactsDao = null;
        try {
            contactsDao = this.databaseHelper.getContactsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        DeleteBuilder<Contacts, Integer> deleteBuilder = contactsDao.deleteBuilder();
        try {
            contactsDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Iterator iterator = contacts.iterator();
        while (iterator.hasNext() == Boolean.TRUE) {
            Contacts contact = (Contacts) iterator.next();
            try {
                contact.setAccountId(this.accountId);
                contactsDao.createOrUpdate(contact);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the subscriptions and continues the rebuild through loadAlertTypes.
     */
    public void setSubscriptions(List subscriptions) {
        this.subscriptions = subscriptions;
        loadAlertTypes();
    }

    /**
     * Loads every stored contact, with no account filter, ordered by accountId descending; this is
     * the order findContactId searches.
     */
    protected void loadContacts() {
        this.databaseHelper = DatabaseHelper.getInstance(this.context);
        Dao<Contacts, Integer> contactsDao = null;
        try {
            contactsDao = this.databaseHelper.getContactsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        QueryBuilder<Contacts, Integer> queryBuilder = contactsDao.queryBuilder();
        queryBuilder.orderBy("accountId", false);
        try {
            List<Contacts> contacts = contactsDao.query(queryBuilder.prepare());
            setContacts(contacts);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads contacts before each lookup, so the result reflects the latest saveContacts.
     */
    public String getContactId() {
        loadContacts();
        return findContactId();
    }

    /**
     * Turns off the global loader, then replaces the whole subscriptions table with the list, each
     * tagged with this account. Each insert is caught separately, and the rows are not rebuilt
     * here.
     */
    public void saveSubscriptions(List subscriptions) {
        if (GlobalUiLoader.getLoadingStateFlow().getValue()) {
            GlobalUiLoader.setLoading(false);
        }
        this.databaseHelper = DatabaseHelper.getInstance(this.context);
        Dao<Subscriptions, Integer> subscriptionsDao = null;
        try {
            subscriptionsDao = this.databaseHelper.getSubscriptionsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        DeleteBuilder<Subscriptions, Integer> deleteBuilder = subscriptionsDao.deleteBuilder();
        try {
            subscriptionsDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Iterator iterator = subscriptions.iterator();
        while (iterator.hasNext() == Boolean.TRUE) {
            Subscriptions subscription = (Subscriptions) iterator.next();
            try {
                subscription.setAccountId(this.accountId);
                subscriptionsDao.createOrUpdate(subscription);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Test-mode flag from preferences, false by default, passed along with each sync and
     * subscription request.
     */
    public boolean isTestMode() {
        SharedPreferences preferences = this.context.getSharedPreferences
                ("MyUsage_isTestMode", Context.MODE_PRIVATE);
        return preferences.getBoolean("enableTest", false);
    }

    /**
     * Starts from an empty list so that a failed query leaves meters empty rather than null. Uses
     * the databaseHelper set by an earlier load, and catches any exception.
     */
    protected void loadMeters() {
        this.meters = new ArrayList();
        try {
            this.meters = this.databaseHelper.getMeterDao().queryForEq("accountId", this.accountId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point of the rebuild chain: this account's stored subscriptions go to
     * setSubscriptions, which loads the alert types and calls setAlertTypes.
     */
    protected void loadSubscriptions() {
        this.databaseHelper = DatabaseHelper.getInstance(this.context);
        Dao<Subscriptions, Integer> subscriptionsDao = null;
        try {
            subscriptionsDao = this.databaseHelper.getSubscriptionsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        QueryBuilder<Subscriptions, Integer> queryBuilder = subscriptionsDao.queryBuilder();
        try {
            queryBuilder.where().eq("accountId", this.accountId);
            List<Subscriptions> contact_subscriptions = subscriptionsDao.query(queryBuilder.prepare());
            this.setSubscriptions(contact_subscriptions);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on the row whose position is stored in the button's tag; positions outside the list are
     * ignored. Turning a row on while notifications are blocked unchecks the box and offers the
     * settings dialog. A time-editable type opens the picker first. Every other change is sent at
     * once.
     */
    public void handleSubscriptionToggle(View buttonView, EditText timePreference, boolean isChecked, CheckBox pushNotifCheck) {
        final int position = (Integer) buttonView.getTag();
        if (position >= 0 && position < this.subscriptionParameters.size()) {
            this.selectedSubscription = (PushSubscriptionParameters) this.subscriptionParameters.get(position);
            if (this.selectedSubscription == null) return;

            final PushSubscriptionParameters toggled =
                    (PushSubscriptionParameters) this.subscriptionParameters.get(position);
            if (toggled == null) return;

            // Working on a clone keeps the displayed row unchanged until the next rebuild.
            this.selectedSubscription = toggled.clone();
            this.selectedSubscription.setSubEnabled(isChecked);

            final String key = subscriptionKey(toggled);
            if (key != null) {
                // Recorded before any dialog opens, so the adapter has the pending change for the
                // whole time the picker is open.
                pendingToggle = new Pair<>(key, isChecked);
                if (adapter != null) adapter.setPendingChange(pendingToggle);
            }

            if (isChecked) {
                if (!this.pushEnabled) {
                    pushNotifCheck.setChecked(false);
                    clearSelection();
                    this.pushDisabledAlertDialog.showTitledAlertDialog(
                            this.context,
                            R.string.alert_type,
                            R.string.push_disabled_error,
                            R.string.enable_in_settings,
                            R.string.cancel_button,
                            this.getActivity().getApplicationContext());
                } else if (this.selectedSubscription.isTimeEditable()) {
                    parseAndApplyTime(timePreference);
                } else {
                    sendSubscriptionRequest();
                }
            } else {
                // Turning a row off never asks for a time.
                sendSubscriptionRequest();
            }
        }
    }


    /**
     * Reads the current time text to preset the picker in 24-hour values, then opens the picker in
     * 12-hour mode. Example: if toAmPm gives a suffix starting with "P" for "07:30 PM", removing
     * it leaves "07:30 ", which yields hours 7 + 12 = 19 and minutes 30. A suffix that starts with
     * neither letter is treated as PM.
     */
    public void parseAndApplyTime(EditText timePreference) {
        int hours = 0;
        int minutes = 0;
        int selectedHours = 0;
        int selectedMinutes = 0;
        boolean isAM = false;

        Editable timeEnabled = timePreference.getText();
        if (timeEnabled != null) {
            String timeString = timePreference.getText().toString();
            // Empty text drops the pending toggle and returns early without opening the picker.
            if (timeString.equals("")) {
                clearSelection();
                return;
            }
            String amPM = StringUtils.toAmPm(timeString);

            String amPM_upperCase = amPM.toUpperCase();
            if (amPM_upperCase.startsWith("A")) {
                isAM = true;
                timeString = timeString.replace(amPM, "");
            }
            if (amPM_upperCase.startsWith("P")) {
                isAM = false;
                timeString = timeString.replace(amPM, "");
            }

            final String delims = ":";
            final String[] tokens = timeString.split(delims);
            try {
                hours = Integer.parseInt(tokens[0]);

                // "12:xx AM" becomes hour 0, and every non-AM hour gets 12 added.
                if (isAM && hours == 12) {
                    hours = 0;
                } else if (!isAM) {
                    hours += 12;
                }
            } catch (NumberFormatException nfe) {
                // Unparseable hours fall back to 0.
                hours = 0;
            }

            try {
                minutes = Integer.parseInt(tokens[1].trim());
            } catch (NumberFormatException nfe) {
                minutes = 0;
            }

            // "12:xx PM" reaches 24 after adding 12 and is brought back to 12 here.
            if (hours == 24) {
                hours = 12;
            }
        }
        selectedHours = hours;
        selectedMinutes = minutes;
        if (this.selectedSubscription.isTimeEditable()) {
            timePickerDialog = new TimePickerDialog(this.context,
                    (view, hourOfDay, minute) -> onTimeSet(timePreference, view, hourOfDay, minute),
                    selectedHours, selectedMinutes, false);
            timePickerDialog.setTitle(this.context.getResources().getString(R.string.pick_time_title));
            // The dialog itself handles the OK button, which is how a TimePickerDialog reports the
            // chosen time to its listener.
            timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    this.context.getResources().getString(R.string.ok),
                    timePickerDialog);
            timePickerDialog.show();
            timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    this.context.getResources().getString(R.string.cancel_button),
                    (dialog, which) -> onTimeCancelled(dialog, which));
            // Any dismissal of the picker clears the pending toggle.
            timePickerDialog.setOnDismissListener(dialog -> onTimeDialogDismissed(dialog));
        }
        // Redraws the rows from the current list.
        adapter.setSubscriptions(subscriptionParameters);
        adapter.notifyDataSetChanged();
    }

    private void onTimeDialogDismissed(DialogInterface dialog) {
        clearSelection();
    }

    /**
     * Stores the picked time in 12-hour form on the cloned subscription and in the row's field,
     * then continues with applySelection. Example: 19 and 5 are joined as "19:5" before
     * conversion.
     */
    private void onTimeSet(EditText timePreference, TimePicker view, int hourOfDay, int minute) {
        this.selectedSubscription.setDefaultTimeFrom((StringUtils.toTwelveHour(hourOfDay + ":" + minute)));
        timePreference.setText((StringUtils.toTwelveHour(hourOfDay + ":" + minute)));
        applySelection();
    }

    private void onTimeCancelled(DialogInterface dialog, int which) {
        clearSelection();
    }

    @Override
    public void onSubscriptionToggled(View buttonView, EditText timePreference, boolean isChecked, CheckBox pushNotifCheck) {
        handleSubscriptionToggle(buttonView, timePreference, isChecked, pushNotifCheck);
    }

    /**
     * Refreshes the alert URL and notification status and rebuilds the list from local data right
     * away. It then asks the view model to sync unless the sync state is already true, in which
     * case only the progress state is raised.
     */
    @Override
    public void onResume() {
        super.onResume();
        StringUtils.loadAlertsUrl(this.context);
        this.pushEnabled = MyUsageApp.areNotificationsEnabled(this.context);
        StringUtils.ensureAlertUrl(this.context);
        loadSubscriptions();

        if (!alertsViewModel.getSyncState().getValue().booleanValue()) {
            alertsViewModel.requestSync(alertToken, isTestMode());
        } else {
            alertsViewModel.markProcessing();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Creates the adapter on the first call and attaches it to the list view, which onCreateView
     * must already have set. Later calls pass the same list and refresh.
     */
    public void updateAdapter() {
        if (this.adapter == null) {
            this.adapter = new PushSubscriptionsListAdapter(this.context,
                    this.subscriptionParameters,
                    PushHandlerFragment.this);
            this.listView.setAdapter(this.adapter);
        } else {
            this.adapter.setSubscriptions(this.subscriptionParameters);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialogs();
    }

    /**
     * Builds the SOAP request for selectedSubscription and sends it through the view model, whose
     * last argument tells a create from an update. Type 0 sends a Subscription object with Name,
     * DefinitionId, ContactId and an optional NotBefore, plus Parameter and Meter children when
     * those are set. Type 1 sends a Subscription primitive with Id, Name, Enabled as 1 or 0 and an
     * optional NotBefore. Any other type sends nothing.
     */
    public void sendSubscriptionRequest() {
        SoapObject soapObject = new SoapObject("http://soap.service.example/soap/api/", "Subscriptions");
        SoapObject createSoapObject = new SoapObject("http://soap.service.example/soap/api/", "Subscriptions");
        boolean createRequest = false;
        boolean updateRequest = false;

        // 0 creates a new subscription from an alert type, 1 updates an existing one
        switch (this.selectedSubscription.getSubscriptionType()) {
            case 0:
                SoapObject subscriptionObject = new SoapObject("http://soap.service.example/soap/api/", "Subscription");
                if (this.selectedSubscription.getMeterNumber() != null) {
                    // Example: definition "High Usage" with meter "123" gives the name "High Usage
                    // - 123".
                    subscriptionObject.addAttribute("Name", this.selectedSubscription.getSubDefinitionName() + " - " + this.selectedSubscription.getMeterNumber());
                } else {
                    subscriptionObject.addAttribute("Name", this.selectedSubscription.getSubDefinitionName());
                }
                subscriptionObject.addAttribute("DefinitionId", this.selectedSubscription.getSubscriptionTypeId());
                // Looked up in the local contacts table each time; null when this device has no
                // Push contact.
                subscriptionObject.addAttribute("ContactId", getContactId());//find Contact id
                if (this.selectedSubscription.getDefaultTimeFrom() != null && this.selectedSubscription.isTimeEditable()) {
                    // Rows hold times in 12-hour form, and they are converted back to 24-hour for
                    // the server, for time-editable types only.
                    subscriptionObject.addAttribute("NotBefore", StringUtils.toTwentyFourHour(this.selectedSubscription.getDefaultTimeFrom()));
                }

                if (this.selectedSubscription.getParameterId() != null) {
                    SoapPrimitive sp = new SoapPrimitive("http://soap.service.example/soap/api/", "Parameter", "");
                    sp.addAttribute("Id", this.selectedSubscription.getParameterId());
                    // In this fragment the value is set by onCreate from the push_parameter_value
                    // argument.
                    sp.addAttribute("Value", this.selectedSubscription.getParameterValue());
                    sp.addAttribute("Name", this.selectedSubscription.getParameterName());
                    subscriptionObject.addProperty("Parameter", sp);
                }

                if (this.selectedSubscription.getMeterNumber() != null) {
                    SoapPrimitive sp = new SoapPrimitive("http://soap.service.example/soap/api/", "Meter", "");
                    sp.addAttribute("MeterNumber", this.selectedSubscription.getMeterNumber());
                    sp.addAttribute("ServiceType", this.selectedSubscription.getMeterServiceType());
                    subscriptionObject.addProperty("Meter", sp);
                }
                soapObject.addSoapObject(subscriptionObject);
                createRequest = true;
                break;
            case 1:
                SoapPrimitive spSubscription = new SoapPrimitive("http://soap.service.example/soap/api/", "Subscription", "");
                spSubscription.addAttribute("Id", this.selectedSubscription.getSubscriptionTypeId());
                if (this.selectedSubscription.getMeterNumber() != null) {
                    spSubscription.addAttribute("Name", this.selectedSubscription.getSubDefinitionName() + " - " + this.selectedSubscription.getMeterNumber());
                } else {
                    spSubscription.addAttribute("Name", this.selectedSubscription.getSubDefinitionName());
                }
                spSubscription.addAttribute("Enabled", (this.selectedSubscription.getSubEnabled().booleanValue() ? 1 : 0));
                if (this.selectedSubscription.getDefaultTimeFrom() != null && this.selectedSubscription.isTimeEditable()) {
                    spSubscription.addAttribute("NotBefore", StringUtils.toTwentyFourHour(this.selectedSubscription.getDefaultTimeFrom()));
                }
                createSoapObject.addProperty("Subscription", spSubscription);
                updateRequest = true;
                break;
        }
        // At most one of the two flags is set, so at most one request goes out.
        if (updateRequest) {
            alertsViewModel.processSubscriptionChange(this.alertToken, isTestMode(), createSoapObject, false);
        }

        if (createRequest) {
            alertsViewModel.processSubscriptionChange(this.alertToken, isTestMode(), soapObject, true);
        }
    }
}
