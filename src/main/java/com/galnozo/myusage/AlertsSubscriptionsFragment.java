/*
 * Shows the alert subscriptions of one account in an expandable list, and lets the user edit,
 * delete, enable or disable each one, or create a new one. Each refresh first reads the
 * subscriptions cached in the local ORMLite table for accountId and shows them. It then asks
 * AlertsViewModel for the server list. A successful reply replaces the table, which is read back,
 * sorted into fixed groups by groupSubscriptions and bound through rebuildAdapter. Row buttons
 * reach the handlers through the adapter's EventListener callbacks, and results arrive as
 * NetworkResult values on LiveData. The fields selectedSubscription, subscriptionItems and
 * progressDialog are shared by all of these paths.
 */
package com.galnozo.myusage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.adapter.AlertsSubscriptionAdapter;
import com.galnozo.myusage.data.network.AlertsMethod;
import com.galnozo.myusage.data.network.NetworkResult;
import com.galnozo.myusage.models.Contacts;
import com.galnozo.myusage.models.Subscriptions;
import com.galnozo.myusage.new_ui.viewmodel.AlertsViewModel;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.utils.DisplayUtil;
import com.galnozo.myusage.utils.GlobalUiLoader;
import com.galnozo.myusage.utils.GlobalVariables;
import com.galnozo.myusage.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import dagger.hilt.android.AndroidEntryPoint;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Hilt injects this fragment through its Hilt_ base class, so viewModel and the rest of the wiring
 * happen in the lifecycle methods below rather than in the constructor.
 */
@AndroidEntryPoint
public class AlertsSubscriptionsFragment extends Hilt_AlertsSubscriptionsFragment implements AlertsSubscriptionAdapter.EventListener {

    ExpandableListAdapter listAdapter;
    ExpandableListView expandableList;
    private List actionLabels;
    private List groupHeaders;
    /**
     * Sorted subscriptions whose indexes match the adapter's group positions, so a group position
     * or a button tag can index it directly; it is null until the first database read.
     */
    private ArrayList subscriptionItems;
    private Context hostContext;
    /**
     * Holds the most recently shown wait dialog; a later show replaces the reference, and
     * rebuildAdapter and every result handler dismiss whatever dialog it holds.
     */
    private ProgressDialog progressDialog;
    private DatabaseHelper databaseHelper;
    /**
     * Set by group clicks, group expansion, child clicks and each row handler; showActionsDialog
     * and onActivateClicked read it without a position of their own.
     */
    private Subscriptions selectedSubscription;
    /**
     * When true, groupSubscriptions includes subscriptions flagged as default; the checkbox sets
     * it and each new view resets it to false.
     */
    private boolean hideDefaults;
    private String accountId;
    private String alertToken;

    private ActivityResultLauncher<Intent> resultLauncher;
    private AlertsViewModel viewModel;

    public AlertsSubscriptionsFragment() {
    }

    /**
     * The "accountId" and "alertToken" keys must match the ones onCreate reads back.
     */
    public static AlertsSubscriptionsFragment newInstance(String accountId, String alertToken) {
        AlertsSubscriptionsFragment fragment = new AlertsSubscriptionsFragment();
        Bundle args = new Bundle();
        args.putString("accountId", accountId);
        args.putString("alertToken", alertToken);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs the two alert-URL helpers first, then shows cached rows at once, then starts a server
     * fetch whose result replaces them.
     */
    @Override
    public void onResume() {
        super.onResume();
        StringUtils.loadAlertsUrl(hostContext);
        StringUtils.ensureAlertUrl(hostContext);
        reloadFromDatabase();
        fetchSubscriptions();
    }

    /**
     * Inflates the screen, binds the toolbar as the action bar and subscribes to the four view
     * model streams for the view's lifetime.
     */
    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.alerts_subscriptions, container, false);
        Toolbar toolbar = root.findViewById(R.id.my_toolbar);
        // Must be assigned before reloadFromDatabase runs, because that read ends in
        // rebuildAdapter, which sets the adapter and listeners on this view.
        expandableList = root.findViewById(R.id.expandableListView);
        ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
        requireActivity().setTitle(null);
        DisplayUtil.applyTopPaddingInsets(toolbar);
        // On the first view, this rebuild runs before initActionLabels, so the adapter built here
        // gets null labels; the explicit rebuildAdapter call below replaces it with one that has
        // them.
        reloadFromDatabase();
        initActionLabels();
        rebuildAdapter();
        hideDefaults = false;
        CheckBox showCheckbox = root.findViewById(R.id.showall);
        showCheckbox.setOnClickListener(AlertsSubscriptionsFragment.this::onDefaultToggled);
        Button createButton = root.findViewById(R.id.createnew);
        createButton.setOnClickListener(v -> onAddClicked(v));
        // Observers are tied to getViewLifecycleOwner, so they stop when the view is destroyed and
        // are registered again on the next onCreateView, while viewModel itself lives as long as
        // the fragment.
        viewModel.getDeleteSubscriptionResultLive().observe(getViewLifecycleOwner(), this::handleDeleteResult);
        viewModel.getSubscriptionListLive().observe(getViewLifecycleOwner(), this::handleSubscriptionsResult);
        viewModel.getContactListLive().observe(getViewLifecycleOwner(), this::handleContactsResult);
        viewModel.getSubscriptionEditResultLive().observe(getViewLifecycleOwner(), this::handleStatusResult);
        return root;
    }

    /**
     * Success data is the server's reply string, which onDeleteSuccess checks; an invalid-token
     * result shows a toast only when it carries a message, and any other result type is ignored.
     */
    private void handleDeleteResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            onDeleteSuccess((String) ((NetworkResult.Success) result).getData());
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            showConnectionError();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
            if (((NetworkResult.GetAccountInvalidToken) result).getMessage() != null) {
                showInvalidTokenError();
            }
        }
    }

    /**
     * Success data is a JSON array that Gson maps to Subscriptions through the TypeToken; saving
     * it also redraws the list from the database.
     */
    private void handleSubscriptionsResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            String jsonString = (String) ((NetworkResult.Success) result).getData();
            Gson gson = new Gson();
            TypeToken<List<Subscriptions>> listToken = new TypeToken<List<Subscriptions>>() {
            };
            List<Subscriptions> subscriptions = gson.fromJson(jsonString, listToken.getType());
            saveSubscriptions(subscriptions);
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            showFetchError();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
            if (((NetworkResult.GetAccountInvalidToken) result).getMessage() != null) {
                showInvalidTokenFetchError();
            }
        }
    }

    /**
     * Same handling as the subscription stream, but contacts are only stored and the loader is
     * cleared through GlobalUiLoader rather than progressDialog.
     */
    private void handleContactsResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            String jsonString = (String) ((NetworkResult.Success) result).getData();
            Gson gson = new Gson();
            TypeToken<List<Contacts>> listToken = new TypeToken<List<Contacts>>() {
            };
            List<Contacts> contacts = gson.fromJson(jsonString, listToken.getType());
            saveContacts(contacts);
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            showLoadError();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
            if (((NetworkResult.GetAccountInvalidToken) result).getMessage() != null) {
                showInvalidTokenLoadError();
            }
        }
    }

    /**
     * Handles the enable or disable reply; on success the whole list is fetched again so the item
     * moves between its group and Disabled.
     */
    private void handleStatusResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            onUpdateSuccess((String) ((NetworkResult.Success) result).getData());
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            showUpdateError();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
            if (((NetworkResult.GetAccountInvalidToken) result).getMessage() != null) {
                showTokenExpiredError();
            }
        }
    }

    /**
     * Changing the filter only reloads from the local table, with no network call.
     */
    private void onDefaultToggled(View view) {
        hideDefaults = ((CheckBox) view).isChecked();
        reloadFromDatabase();
    }

    private void onAddClicked(View view) {
        openCreateScreen();
    }

    private void initActionLabels() {
        actionLabels = new ArrayList();
        actionLabels.add("Edit");
        actionLabels.add("Delete");
        actionLabels.add("Disable");
    }

    /**
     * Dismisses the wait dialog before binding, since a successful fetch ends here by way of
     * saveSubscriptions, reloadFromDatabase and groupSubscriptions.
     */
    private void rebuildAdapter() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Binding is skipped while subscriptionItems is still null, but the listeners below are
        // attached either way.
        if (subscriptionItems != null) {
            listAdapter = new AlertsSubscriptionAdapter(hostContext, groupHeaders, subscriptionItems, actionLabels, this);
            expandableList.setAdapter(listAdapter);
        }

        expandableList.setOnGroupClickListener(AlertsSubscriptionsFragment.this::onGroupClicked);
        expandableList.setOnGroupExpandListener(AlertsSubscriptionsFragment.this::onGroupExpanded);
        expandableList.setOnChildClickListener(AlertsSubscriptionsFragment.this::onChildClicked);
    }

    /**
     * Returning false lets ExpandableListView go on with its usual expand or collapse after the
     * selection is recorded.
     */
    private boolean onGroupClicked(ExpandableListView parent, View v, int groupPosition, long id) {
        selectedSubscription = (Subscriptions) subscriptionItems.get(groupPosition);
        return false;
    }

    /**
     * Keeps at most one group open: with five groups and group 2 expanded, groups 0, 1, 3 and 4
     * are collapsed.
     */
    private void onGroupExpanded(int groupPosition) {
        selectedSubscription = (Subscriptions) subscriptionItems.get(groupPosition);
        if (listAdapter == null) {
            return;
        }
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            if (i != groupPosition) {
                expandableList.collapseGroup(i);
            }
        }
    }

    private boolean onChildClicked(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        selectedSubscription = (Subscriptions) subscriptionItems.get(groupPosition);
        return false;
    }

    /**
     * Launched through resultLauncher so that onEditResult can refresh the list when the create
     * screen reports a reload.
     */
    private void openCreateScreen() {
        Intent intent = new Intent(hostContext, AlertsCreateSubscriptionsActivity.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("alertToken", alertToken);
        intent.putExtra("SubscriptionType", 4);
        resultLauncher.launch(intent);
    }

    /**
     * Called from onCreate because the Activity Result API requires registration before the
     * fragment reaches the started state.
     */
    private void registerResultLauncher() {
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            AlertsSubscriptionsFragment.this::onEditResult);
    }

    /**
     * Refetches only when the screen returned RESULT_OK with a RELOAD extra equal to "Reload"; any
     * other result code leaves the list unchanged.
     */
    private void onEditResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (Objects.requireNonNull(data).getStringExtra("RELOAD").equals("Reload")) {
                fetchSubscriptions();
            }
        }
    }

    /**
     * Reads the keys written by newInstance, registers the launcher and scopes AlertsViewModel to
     * this fragment, all before onCreateView observes it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            accountId = getArguments().getString("accountId");
            alertToken = getArguments().getString("alertToken");
        }
        registerResultLauncher();
        setHasOptionsMenu(true);
        viewModel = new ViewModelProvider(AlertsSubscriptionsFragment.this).get(AlertsViewModel.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }

    /**
     * The cast needs the host context to be an Activity; the dialog is not shown while that
     * activity is finishing.
     */
    public void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(hostContext.getResources().getString(R.string.ok),
            AlertsSubscriptionsFragment::ignoreDialogClick);

        Dialog dialog = builder.create();
        if (!((Activity) hostContext).isFinishing()) {
            dialog.show();
        }
    }

    private static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    public void showConnectionError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(hostContext, hostContext.getString(R.string.connectionfailure), Toast.LENGTH_SHORT).show();
    }

    public void showTokenExpiredError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(hostContext, hostContext.getString(R.string.SessionExpired), Toast.LENGTH_SHORT).show();
    }

    public void showInvalidTokenError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(hostContext, hostContext.getString(R.string.SessionExpired), Toast.LENGTH_SHORT).show();
    }

    /**
     * The contact path uses the GlobalUiLoader flag instead of progressDialog, so that flag is
     * cleared here, and only when it is currently set.
     */
    public void showLoadError() {
        if (GlobalUiLoader.getLoadingStateFlow().getValue()) {
            GlobalUiLoader.setLoading(false);
        }
        Toast.makeText(hostContext, hostContext.getString(R.string.couldnotloadsubscriptions), Toast.LENGTH_SHORT).show();
    }

    public void showInvalidTokenLoadError() {
        if (GlobalUiLoader.getLoadingStateFlow().getValue()) {
            GlobalUiLoader.setLoading(false);
        }
        Toast.makeText(hostContext, hostContext.getString(R.string.SessionExpired), Toast.LENGTH_SHORT).show();
    }

    public void showFetchError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(hostContext, hostContext.getString(R.string.couldnotfetchsubscription), Toast.LENGTH_SHORT).show();
    }

    public void showInvalidTokenFetchError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(hostContext, hostContext.getString(R.string.SessionExpired), Toast.LENGTH_SHORT).show();
    }

    public void showUpdateError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(hostContext, hostContext.getString(R.string.failedUpdateUserPreference), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the exact reply "success" triggers a refetch; any other reply only dismisses the
     * dialog.
     */
    public void onUpdateSuccess(Object results) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (results.toString().equals("success")) {
            fetchSubscriptions();
        }
    }

    public void onDeleteSuccess(String results) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (results.equals("success")) {
            fetchSubscriptions();
        }
    }

    /**
     * The delete builder has no where clause, so every contact row is removed, not only this
     * account's. Each row received is then stamped with accountId and written; a failed row is
     * logged and the loop goes on.
     */
    public void saveContacts(List contacts) {
        databaseHelper = DatabaseHelper.getInstance(hostContext);
        Dao<Contacts, ?> dao = null;
        try {
            dao = databaseHelper.getContactsDao();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        DeleteBuilder<Contacts, ?> deleteBuilder = dao.deleteBuilder();
        try {
            dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (Iterator it = contacts.iterator(); it.hasNext(); ) {
            Contacts c = (Contacts) it.next();
            try {
                c.setAccountId(accountId);
                dao.createOrUpdate(c);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the local copy: all subscription rows are deleted, each received item is stamped
     * with accountId and stored, and the list is read back so the screen shows exactly what was
     * saved.
     */
    public void saveSubscriptions(List subscriptions) {
        databaseHelper = DatabaseHelper.getInstance(hostContext);
        Dao<Subscriptions, ?> dao = null;
        try {
            dao = databaseHelper.getSubscriptionsDao();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        DeleteBuilder<Subscriptions, ?> deleteBuilder = dao.deleteBuilder();
        try {
            dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (Iterator it = subscriptions.iterator(); it.hasNext(); ) {
            Subscriptions s = (Subscriptions) it.next();
            try {
                s.setAccountId(accountId);
                dao.createOrUpdate(s);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Reading back, rather than grouping the received list directly, filters by accountId and
        // applies the current default filter.
        reloadFromDatabase();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    /**
     * Filters the table on the accountId column, so rows saved under another account never reach
     * the list.
     */
    protected void reloadFromDatabase() {
        databaseHelper = DatabaseHelper.getInstance(hostContext);
        Dao<Subscriptions, ?> dao = null;
        try {
            dao = databaseHelper.getSubscriptionsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        QueryBuilder<Subscriptions, ?> qb = dao.queryBuilder();
        try {
            qb.where().eq("accountId", accountId);
            List list = dao.query(qb.prepare());
            onLocalListLoaded(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list starts a server fetch; an empty list is grouped and bound as an empty list.
     */
    public void onLocalListLoaded(List list) {
        if (list != null) {
            groupSubscriptions(list);
        } else {
            fetchSubscriptions();
        }
    }

    /**
     * The wait dialog shown here is dismissed later, when the result is saved or an error handler
     * runs.
     */
    protected void fetchSubscriptions() {
        progressDialog = ProgressDialog.show(hostContext, hostContext.getString(R.string.pleasewait), "");
        viewModel.getSubscriptions(AlertsMethod.GetSubscription.createTokenParams(alertToken), isTestMode());
    }

    /**
     * Every view model call passes this flag, read from the private preferences file
     * MyUsage_isTestMode under the key enableTest, which defaults to false.
     */
    public boolean isTestMode() {
        SharedPreferences sharedPref = hostContext.getSharedPreferences("MyUsage_isTestMode", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("enableTest", false);
    }

    /**
     * The view's tag must hold the item's Integer position in subscriptionItems. Items without a
     * subscription id cannot be deleted, so the dialog is closed and an error is shown instead of
     * calling the server.
     */
    public void deleteAlertsOnClickHandler(View v) {
        progressDialog = ProgressDialog.show(hostContext, hostContext.getString(R.string.pleasewait), "");
        int position = (int) v.getTag();
        selectedSubscription = (Subscriptions) subscriptionItems.get(position);
        if (selectedSubscription.getSub_Id() != null) {
            viewModel.deleteSubscription(AlertsMethod.GetSubscription.createTokenParams(alertToken), selectedSubscription, isTestMode());
        } else {
            progressDialog.dismiss();
            showErrorDialog("Error", hostContext.getString(R.string.canotDeleteDefaultAlerts));
        }
    }

    /**
     * Passes the item's name and its current enabled flag to the view model; the reply is handled
     * by handleStatusResult.
     */
    public void disableAlertsOnClickHandler(View v) {
        progressDialog = ProgressDialog.show(hostContext, hostContext.getString(R.string.pleasewait), "");
        int position = (int) v.getTag();
        selectedSubscription = (Subscriptions) subscriptionItems.get(position);
        viewModel.enableDisableSubscription(AlertsMethod.GetSubscription.createTokenParams(alertToken),
            selectedSubscription, selectedSubscription.getName(),
            isTestMode(),
            selectedSubscription.isEnabled());
    }

    /**
     * When both the subscription id and the definition id are null, nothing opens; otherwise the
     * item is passed serialized under SelectedSubscription to the create screen.
     */
    public void editAlertsOnClickHandler(View v) {
        int position = (int) v.getTag();
        selectedSubscription = (Subscriptions) subscriptionItems.get(position);
        if ((selectedSubscription.getSub_Id() == null) && (selectedSubscription.getDefinition_Id() == null)) {
        } else {
            Intent intent = new Intent(hostContext, AlertsCreateSubscriptionsActivity.class);
            intent.putExtra("accountId", accountId);
            intent.putExtra("alertToken", alertToken);
            Bundle b = new Bundle();
            b.putSerializable("SelectedSubscription", selectedSubscription);
            intent.putExtras(b);
            resultLauncher.launch(intent);
        }
    }

    /**
     * The adapter's activate callback is routed to the enable or disable handler, and its default
     * callback, below, to delete.
     */
    @Override
    public void onActivateClick(View v) {
        disableAlertsOnClickHandler(v);
    }

    @Override
    public void onDefaultClick(View v) {
        deleteAlertsOnClickHandler(v);
    }

    @Override
    public void onEditClick(View v) {
        editAlertsOnClickHandler(v);
    }

    /**
     * Takes no view, so the dialog acts on whichever subscription was selected last.
     */
    @Override
    public void onDisabledClick() {
        showActionsDialog();
    }

    /**
     * The message is the disabled reason with its HTML stripped. The positive button reads Compose
     * for SMS contacts and Call for any other type, although onActivateClicked acts only for SMS
     * and Phone.
     */
    public void showActionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
        String resume_text = selectedSubscription.getDisabledReason();
        if (resume_text != null) {
            resume_text = stripHtml(resume_text);
            builder.setMessage(resume_text);
        }

        String activate_text;
        if (selectedSubscription.getContact_type().equals("SMS")) {
            activate_text = "Compose";
        } else {
            activate_text = "Call";
        }

        builder.setPositiveButton(activate_text, AlertsSubscriptionsFragment.this::onActivateClicked);
        builder.setNegativeButton(hostContext.getResources().getString(R.string.cancel),
            AlertsSubscriptionsFragment::onCancelDialogClick);

        builder.show();
    }

    /**
     * For SMS, opens a compose screen addressed to the activation number with the body ACTIVATE.
     * For Phone, opens the dialer only when GlobalVariables reports a connection, and never places the
     * call itself. Other contact types do nothing.
     */
    private void onActivateClicked(DialogInterface dialog, int which) {
        if (selectedSubscription.getContact_type().equals("SMS")) {
            Uri uri = Uri.parse("smsto:" + selectedSubscription.getActivationNumber());
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
            smsIntent.setData(uri);
            smsIntent.putExtra("sms_body", "ACTIVATE");
            smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(smsIntent);
        } else if (selectedSubscription.getContact_type().equals("Phone")) {
            if (GlobalVariables.INSTANCE.isNetworkConnected()) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + selectedSubscription.getActivationNumber()));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callIntent);
            } else {
                Toast.makeText(hostContext, hostContext.getString(R.string.pleaseturnonwifi),
                    Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static void onCancelDialogClick(DialogInterface dialog, int which) {
    }

    /**
     * Html.fromHtml parses the markup, and toString keeps only its text, so tags and entities do
     * not reach the plain dialog message.
     */
    public String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }

    // Sorts subscriptions into fixed groups; disabled ones go last, default ones only while the checkbox is checked.
    public void groupSubscriptions(List subscriptions) {
        // A disabled default subscription stays in Default, since the default test comes before
        // any enabled check. Items keep their input order within each bucket. For example, with
        // hideDefaults false, [default A, enabled LowBalance B, disabled Recharge C, enabled other
        // D] becomes [B, D, C].
        HashMap<String, ArrayList> buckets = new HashMap();
        buckets.put("Default", new ArrayList());
        buckets.put("PendingDisconnect", new ArrayList());
        buckets.put("LowBalance", new ArrayList());
        buckets.put("DailyBalance", new ArrayList());
        buckets.put("Recharge", new ArrayList());
        buckets.put("Disconnect", new ArrayList());
        buckets.put("Reconnect", new ArrayList());
        buckets.put("Unsorted", new ArrayList());
        buckets.put("Disabled", new ArrayList());
        for (Iterator it = subscriptions.iterator(); it.hasNext(); ) {
            Subscriptions subscription = (Subscriptions) it.next();
            if (subscription.isSub_default()) {
                if (hideDefaults) {
                    buckets.put("Default", addToBucket(subscription, buckets.get("Default"), "Default"));
                }
            } else if (subscription.getDefination_identifier().equals("PendingDisconnect")) {
                if (!subscription.isEnabled()) {
                    buckets.put("Disabled", addToBucket(subscription, buckets.get("Disabled"), "Disabled"));
                } else {
                    buckets.put("PendingDisconnect", addToBucket(subscription, buckets.get("PendingDisconnect"), "PendingDisconnect"));
                }
            } else if (subscription.getDefination_identifier().equals("LowBalance")) {
                if (!subscription.isEnabled()) {
                    buckets.put("Disabled", addToBucket(subscription, buckets.get("Disabled"), "Disabled"));
                } else {
                    buckets.put("LowBalance", addToBucket(subscription, buckets.get("LowBalance"), "LowBalance"));
                }
            } else if (subscription.getDefination_identifier().equals("DailyBalance")) {
                if (!subscription.isEnabled()) {
                    buckets.put("Disabled", addToBucket(subscription, buckets.get("Disabled"), "Disabled"));
                } else {
                    buckets.put("DailyBalance", addToBucket(subscription, buckets.get("DailyBalance"), "DailyBalance"));
                }
            } else if (subscription.getDefination_identifier().equals("Recharge")) {
                if (!subscription.isEnabled()) {
                    buckets.put("Disabled", addToBucket(subscription, buckets.get("Disabled"), "Disabled"));
                } else {
                    buckets.put("Recharge", addToBucket(subscription, buckets.get("Recharge"), "Recharge"));
                }
            } else if (subscription.getDefination_identifier().equals("Disconnect")) {
                if (!subscription.isEnabled()) {
                    buckets.put("Disabled", addToBucket(subscription, buckets.get("Disabled"), "Disabled"));
                } else {
                    buckets.put("Disconnect", addToBucket(subscription, buckets.get("Disconnect"), "Disconnect"));
                }
            } else if (subscription.getDefination_identifier().equals("Reconnect")) {
                if (!subscription.isEnabled()) {
                    buckets.put("Disabled", addToBucket(subscription, buckets.get("Disabled"), "Disabled"));
                } else {
                    buckets.put("Reconnect", addToBucket(subscription, buckets.get("Reconnect"), "Reconnect"));
                }
            } else if (!subscription.isEnabled()) {
                buckets.put("Disabled", addToBucket(subscription, buckets.get("Disabled"), "Disabled"));
            } else {
                buckets.put("Unsorted", addToBucket(subscription, buckets.get("Unsorted"), "Unsorted"));
            }
        }

        // Buckets are appended in this fixed order, which decides the group positions the adapter
        // and the click handlers use.
        subscriptionItems = new ArrayList();
        subscriptionItems.addAll(buckets.get("Default"));
        subscriptionItems.addAll(buckets.get("PendingDisconnect"));
        subscriptionItems.addAll(buckets.get("LowBalance"));
        subscriptionItems.addAll(buckets.get("DailyBalance"));
        subscriptionItems.addAll(buckets.get("Recharge"));
        subscriptionItems.addAll(buckets.get("Disconnect"));
        subscriptionItems.addAll(buckets.get("Reconnect"));
        subscriptionItems.addAll(buckets.get("Unsorted"));
        subscriptionItems.addAll(buckets.get("Disabled"));
        rebuildAdapter();
    }

    /**
     * Returns the same list it was given, so the put calls above store the reference the map
     * already holds.
     */
    private ArrayList addToBucket(Subscriptions subscription, ArrayList groupList, String groupName) {
        groupList.add(subscription);
        return groupList;
    }
}
