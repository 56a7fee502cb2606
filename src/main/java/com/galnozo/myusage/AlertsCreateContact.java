package com.galnozo.myusage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.view.WindowCompat;
import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.data.network.AlertsMethod;
import com.galnozo.myusage.data.network.NetworkResult;
import com.galnozo.myusage.models.Contacts;
import com.galnozo.myusage.models.Subscriptions;
import com.galnozo.myusage.new_ui.viewmodel.AlertsViewModel;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.utils.DisplayUtil;
import com.galnozo.myusage.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import dagger.hilt.android.AndroidEntryPoint;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for creating and editing alert contacts.
 *
 * This activity provides alert contact management allowing users to:
 * - Add new alert contacts with name, type (Email/SMS/MMS), and destination
 * - Edit existing contacts by passing contact data via intent
 * - Validate input with type-specific validation (email format, phone numbers)
 * - Load the account's subscriptions and store them locally
 * - Support test mode
 *
 * Contact types:
 * - Email: Validates Android Patterns.EMAIL_ADDRESS
 * - SMS/MMS: Validates Android Patterns.PHONE
 *
 * @see AlertsViewModel
 */
@AndroidEntryPoint
public class AlertsCreateContact extends Hilt_AlertsCreateContact implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

    protected DatabaseHelper databaseHelper;
    EditText nameInput;
    EditText destinationInput;
    String contactType;
    Spinner typeSpinner;
    List typeOptions;
    private Context context;
    private String accountId;
    private String alertToken;
    private ProgressDialog progressDialog;
    private Contacts contact;
    private String originalName, originalDestination;
    private LinearLayout rootLayout;
    private android.widget.Button saveButton;
    private AlertsViewModel alertsViewModel;

    /**
     * Dismisses the progress dialog if it's currently showing.
     */
    private void dismissProgressDialog() {
        // Also called from onDestroy, so a dialog still open when the activity goes away is
        // closed; the isShowing check avoids dismissing one that is not on screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Handles subscription fetch results from ViewModel.
     * Parses JSON data and saves subscriptions to database.
     *
     * @param result The NetworkResult from subscriptions operation
     */
    private void handleSubscriptionsResult(NetworkResult result) {
        // Success data is the JSON text of a subscription array. The TypeToken keeps the
        // List<Subscriptions> element type for Gson, because the generic type is erased at
        // runtime.
        if (result instanceof NetworkResult.Success) {
            String jsonData = (String) result.getData();
            Gson gson = new Gson();
            List<Subscriptions> subscriptions = gson.fromJson(jsonData, new TypeToken<List<Subscriptions>>(){}.getType());
            saveSubscriptions(subscriptions);
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            showSubscriptionsError();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
            // An invalid-token result that carries no message is ignored, so no toast appears.
            if (result.getMessage() != null) {
                showSubscriptionsInvalidToken();
            }
        }
    }

    /**
     * Handles contact creation results from ViewModel.
     * Shows appropriate success/error dialogs and finishes activity on success.
     *
     * @param result The NetworkResult from create contact operation
     */
    private void handleCreateResult(NetworkResult result) {
        // Unlike the update path, a server Error here shows the server's own message in a dialog,
        // while a ConnectionError only shows a toast.
        if (result instanceof NetworkResult.Success) {
            String message = (String) result.getData();
            handleCreateSuccess(message);
        } else if (result instanceof NetworkResult.Error) {
            String errorMessage = (String) result.getData();
            showCreateError(errorMessage);
        } else if (result instanceof NetworkResult.ConnectionError) {
            showConnectionError();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
            if (result.getMessage() != null) {
                showInvalidTokenError();
            }
        }
    }

    /**
     * Handles contact update/edit results from ViewModel.
     * Shows appropriate success/error dialogs and finishes activity on success.
     *
     * @param result The NetworkResult from update contact operation
     */
    private void handleUpdateResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            String message = (String) result.getData();
            handleUpdateSuccess(message);
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            showUpdateError();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
            if (result.getMessage() != null) {
                showUpdateInvalidToken();
            }
        }
    }

    /**
     * Shows connection error toast.
     */
    public void showConnectionError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, getString(R.string.unable_to_connect_error2), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows invalid token error toast.
     */
    public void showInvalidTokenError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, getString(R.string.your_session_has_expired_please_login_again), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows error dialog when contact creation fails.
     *
     * @param errorMessage The error message from server
     */
    public void showCreateError(String errorMessage) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showAlertDialog("Failed", errorMessage);
    }

    /**
     * Handles successful contact creation.
     * Finishes activity and reloads contacts list.
     *
     * @param message Success message from server
     */
    public void handleCreateSuccess(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Only the exact text "success" closes the screen with RESULT_OK. Any other message just
        // closes the progress dialog and leaves the form open for another try.
        if (message.equals("success")) {
            Intent returnIntent = new Intent();
            // The "RELOAD" extra tells the calling screen to reload its contacts.
            returnIntent.putExtra("RELOAD", "Reload");
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Shows error toast when contact update fails.
     */
    public void showUpdateError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, getString(R.string.unable_to_connect_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows invalid token error toast during update.
     */
    public void showUpdateInvalidToken() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, getString(R.string.your_session_has_expired_please_login_again), Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles successful contact update.
     * Finishes activity and reloads contacts list.
     *
     * @param message Success message from server
     */
    public void handleUpdateSuccess(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Same rule as creation: only "success" finishes the activity with RESULT_OK.
        if (message.equals("success")) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("RELOAD", "Reload");
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Shows error toast when subscriptions fetch fails.
     */
    public void showSubscriptionsError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, getString(R.string.subscriptions_load_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows invalid token error toast when fetching subscriptions.
     */
    public void showSubscriptionsInvalidToken() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, getString(R.string.your_session_has_expired_please_login_again), Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves fetched subscriptions to local database.
     * Clears all stored subscriptions before saving the new ones for this account.
     *
     * @param subscriptionList List of Subscriptions from server
     */
    public void saveSubscriptions(List subscriptionList) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        databaseHelper = DatabaseHelper.getInstance(this);
        Dao<Subscriptions, Integer> subscriptionsDao = null;
        try {
            subscriptionsDao = databaseHelper.getSubscriptionsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The delete builder has no where clause, so every stored subscription is removed, for
        // every account, before this list is written.
        DeleteBuilder<Subscriptions, Integer> deleteBuilder = subscriptionsDao.deleteBuilder();
        try {
            subscriptionsDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Each row is stamped with this screen's accountId before it is saved. A row that fails is
        // logged and the loop goes on, so a partial set can be stored. An empty list leaves the
        // table empty.
        for (Object subscription : subscriptionList) {
            try {
                ((Subscriptions) subscription).setAccountId(accountId);
                subscriptionsDao.createOrUpdate((Subscriptions) subscription);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Validates contact input and triggers save operation.
     * For new contacts: calls createContact()
     * For existing contacts: calls editContact()
     *
     * Validates:
     * - Name is not empty
     * - Email format (if type is Email)
     * - Phone format (if type is SMS/MMS)
     * - For edit: at least one field has changed
     *
     * Shows appropriate error dialogs for validation failures.
     */
    public void saveContact() {

        // matches("") is true only for an empty name, so a name made only of spaces still passes
        // this check.
        if (nameInput.getText().toString().matches("")) {

            showAlertDialog(getString(R.string.alert_contact_name_error_title), getString(R.string.alert_contact_name_error_message));
            return;
        }

        // The name check runs first, then the type check. The progress dialog appears only after
        // both pass. It cannot be cancelled and is closed only by one of the result handlers.
        if (validateInput()) {

            progressDialog = ProgressDialog.show(this, getString(R.string.alert_contact_saving),
                    "");
            progressDialog.setCancelable(false);

            // Edit mode changes the Contacts object received in the intent and passes that object
            // whole to the ViewModel.
            if (contact != null) {
                contact.setName(nameInput.getText().toString());
                // Editing existing contact - keep original destination if type is SystemDefault
                if (!contact.getType().equals(getString(R.string.option_system_default))) {
                    contact.setDestination(destinationInput.getText().toString());
                }
                alertsViewModel.editContact(
                    AlertsMethod.GetSubscription.createTokenParams(alertToken),
                    contact,
                    contactType,
                    isTestMode()
                );
            } else {
                // Creating new contact
                alertsViewModel.createContact(
                    AlertsMethod.GetSubscription.createTokenParams(alertToken),
                    nameInput.getText().toString(),
                    destinationInput.getText().toString(),
                    contactType,
                    isTestMode()
                );
            }
        }
    }

    /**
     * Checks if test mode is enabled.
     *
     * @return true if test mode is enabled, false otherwise
     */
    public boolean isTestMode() {
        // The test-mode flag is read fresh on every request (key "enableTest", default false), so
        // changing it affects the next call.
        SharedPreferences preferences = getSharedPreferences("MyUsage_isTestMode", Context.MODE_PRIVATE);
        boolean isTestMode = preferences.getBoolean("enableTest", false);
        return isTestMode;
    }

    /**
     * Loads subscriptions from server via ViewModel.
     */
    public void loadSubscriptions() {
        // Called from onResume, so the subscriptions are fetched again and the table is rewritten
        // each time this screen comes back to the foreground.
        alertsViewModel.getSubscriptions(AlertsMethod.GetSubscription.createTokenParams(alertToken), isTestMode());
    }

    /**
     * Shows alert dialog with given title and message.
     *
     * @param dialogTitle Dialog title
     * @param dialogMessage Dialog message
     */
    public void showAlertDialog(String dialogTitle, String dialogMessage) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(dialogTitle);
        dialogBuilder.setMessage(dialogMessage);
        // The OK button only closes the dialog.
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            /**
             * Method is called once the user closes the dialog.
             */
            public void onClick(DialogInterface dialog, int which) {}
        });
        AlertDialog alert = dialogBuilder.create();
        // Results can arrive after finish() has run. Showing a dialog on a finishing activity can
        // fail, so the dialog is skipped in that case. This cast depends on context being the
        // activity itself.
        if (!((Activity) context).isFinishing()) {
            alert.show();
        }
    }

    /**
     * Validates contact input based on contact type.
     *
     * Email validation: Android Patterns.EMAIL_ADDRESS
     * SMS/MMS validation: Android Patterns.PHONE
     * No validation for other types
     *
     * For edit operation: checks if at least one field has changed
     *
     * @return true if validation passes, false otherwise
     */
    public boolean validateInput() {

        // An edit that keeps both the name and the destination unchanged is rejected before any
        // type check. For a system-default contact the destination field is disabled, so only a
        // new name counts as a change.
        if (contact != null && nameInput.getText().toString().equals(originalName) && (destinationInput.getText().toString().equals(originalDestination))) {

            showAlertDialog(getString(R.string.alert_contact_name_error_title), getString(R.string.alert_contact_no_changes_error_message));
            return false;

        } else {

            // The type is compared with localized resource strings, so the spinner text must equal
            // the option_* strings exactly.
            if (contactType.equals(getString(R.string.option_email))) {

                if (Patterns.EMAIL_ADDRESS.matcher(destinationInput.getText().toString()).matches()) {

                    return true;

                } else {

                    showAlertDialog(getString(R.string.alert_contact_name_error_title), getString(R.string.alert_contact_email_validation_message));
                    return false;
                }
            } else if (contactType.equals(getString(R.string.option_sms)) || contactType.equals(getString(R.string.option_mms))) {

                // The phone pattern is lenient. "+1 (555) 123-4567" passes, while "12" fails
                // because it needs at least three characters starting and ending with a digit.
                if (Patterns.PHONE.matcher(destinationInput.getText().toString()).matches()) {

                    return true;

                } else {

                    showAlertDialog(getString(R.string.alert_contact_name_error_title), getString(R.string.alert_contact_sms_phone_validation_message));
                    return false;
                }

            } else {

                // Any other type passes without a destination check. This can only happen in edit
                // mode, where the spinner holds the contact's stored type.
                return true;

            }
        }
    }

    /**
     * Initializes activity and sets up UI.
     * Creates AlertsViewModel and sets up LiveData observers for:
     * - Create/Update contact results
     * - Subscriptions fetch results
     * Loads contact data from intent extras.
     * Sets up spinner with alert type options.
     *
     * @param savedInstanceState Saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alertscreatecontact);

        // Apply window insets to the root layout
        DisplayUtil.applyWindowInsets(findViewById(android.R.id.content), R.id.rootLayout);

        // showAlertDialog casts this field to Activity, so it must stay the activity instance.
        this.context = this;

        // If the "SelectedContact" extra is present, the screen is in edit mode. If it is absent,
        // contact is null and the screen creates a new contact.
        this.contact = (Contacts) getIntent().getExtras().getSerializable("SelectedContact");

        // Light system bar appearance unless the dark theme is active
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(!com.galnozo.myusage.utils.DisplayUtil.isDarkThemeActive(context));

        Intent receivingEnd = getIntent();
        // accountId is stamped on every saved subscription. alertToken is turned into the token
        // params for every ViewModel request.
        accountId = receivingEnd.getStringExtra("accountId");
        this.alertToken = receivingEnd.getStringExtra("alertToken");

        databaseHelper = DatabaseHelper.getInstance(this);
        typeSpinner = (Spinner) findViewById(R.id.typeSpinner);
        nameInput = findViewById(R.id.contactName);
        destinationInput = findViewById(R.id.contactDestination);
        saveButton = findViewById(R.id.alertsSaveButton);
        rootLayout = findViewById(R.id.rootLayout);
        rootLayout.setOnTouchListener(this);

        // Initialize ViewModel and observe LiveData
        alertsViewModel = new ViewModelProvider(this).get(AlertsViewModel.class);
        // The activity is the lifecycle owner, so results are delivered only while it is active.
        // All three observers are in place before onResume issues the first request.
        alertsViewModel.getSubscriptionListLive().observe(this, this::handleSubscriptionsResult);
        alertsViewModel.getCreateContactResultLive().observe(this, this::handleCreateResult);
        alertsViewModel.getContactEditResultLive().observe(this, this::handleUpdateResult);

        if (contact != null) {

            // Edit mode offers only the contact's current type, so the type cannot be changed
            // while editing.
            typeOptions = new ArrayList();
            typeOptions.add(contact.getType());

            nameInput.setText(contact.getName());
            destinationInput.setText(contact.getDestination());
            originalName = contact.getName();
            originalDestination = contact.getDestination();

            // A system-default contact's destination is read-only here, and saveContact also keeps
            // its stored destination.
            if (contact.getType().equals(getString(R.string.option_system_default))) {
                destinationInput.setEnabled(false);

            }
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                    typeOptions);
            typeSpinner.setAdapter(adapter);
            typeSpinner.setOnItemSelectedListener(this);


        } else {
            // Create mode lists Email, SMS and MMS in that order, so Email at position 0 is
            // preselected.
            typeOptions = new ArrayList();
            typeOptions.add(getString(R.string.option_email));
            typeOptions.add(getString(R.string.option_sms));
            typeOptions.add(getString(R.string.option_mms));


            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                    typeOptions);
            typeSpinner.setAdapter(adapter);
            typeSpinner.setOnItemSelectedListener(this);

        }

        saveButton.setOnClickListener(new com.galnozo.myusage.utils.DebouncedOnClickListener(1000) {
            @Override
            public void onDebouncedClick(View v) {
                saveContact();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
    }

    /**
     * Method is used to update the selected state of the spinner.
     */
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The spinner reports its initial selection after the adapter is set. That report is what
        // gives contactType a value before the first save.
        contactType = typeSpinner.getSelectedItem().toString();
        typeSpinner.setSelection(position);

    }

    /**
     * Method that sets the spinners default value to the first state.
     */
    public void onNothingSelected(AdapterView parent) {

        // nothing selected triggers the default item to be selected
        typeSpinner.setSelection(0);

    }

    /**
     * Loads the alerts endpoint URL and the subscriptions when the activity becomes visible.
     */
    @Override
    protected void onResume() {

        super.onResume();
        // The alerts URL is loaded before loadSubscriptions, on every resume.
        StringUtils.loadAlertsUrl(context);
        loadSubscriptions();

    }

    /**
     * Hides the soft keyboard when the root layout is touched.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is hidden only when some view holds focus.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // Returning true consumes every touch on the root layout.
        return true;
    }
}
