package com.galnozo.myusage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.adapter.AlertsHistoryAdapter;
import com.galnozo.myusage.base.DateFormatter;
import com.galnozo.myusage.data.network.AlertsMethod;
import com.galnozo.myusage.data.network.NetworkResult;
import com.galnozo.myusage.models.AlertHistory;
import com.galnozo.myusage.new_ui.viewmodel.AlertsViewModel;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.utils.DisplayUtil;
import com.galnozo.myusage.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import dagger.hilt.android.AndroidEntryPoint;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Fragment for displaying alert history.
 *
 * This fragment provides alert history viewing with date range filtering:
 * - Displays historical alert events with timestamps
 * - Default date range: last 14 days (from 14 days ago to today)
 * - Uses DateFormatter.shortDateFormat for date formatting
 * - Uses AlertsHistoryAdapter for list display
 * - Loads cached data from local DB; the refresh button fetches from network
 * - Click item to show detailed message in dialog
 * - Test mode support
 *
 * @see AlertsViewModel
 * @see AlertsHistoryAdapter
 */
@AndroidEntryPoint
public class AlertsHistoryFragment extends Hilt_AlertsHistoryFragment {

    protected AlertsHistoryAdapter historyAdapter;
    public List historyItems;
    private String accountId;
    private String alertToken;
    private ListView historyListView;
    private Context context;
    private DatabaseHelper databaseHelper;
    private Date fromDate;
    private Date toDate;
    private String fromDateText;
    private String toDateText;
    private ProgressDialog progressDialog;
    private AlertsViewModel alertsViewModel;
    /**
     * Starts at 0, so the first tap always passes the 1000 ms check.
     */
    private long lastClickTime = 0; // Track the last click time for debouncing
    
    /**
     * The argument keys must match the ones read back in onCreate.
     */
    public static AlertsHistoryFragment newInstance(String accountId, String token) {

        AlertsHistoryFragment fragment = new AlertsHistoryFragment();
        Bundle args = new Bundle();
        args.putString("accountId", accountId);
        args.putString("alertToken", token);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Refresh history from server via ViewModel.
     * Sets progress dialog and calls ViewModel method.
     */
    private void refreshHistory() {
        // This dialog is closed by saveHistory, showLoadError or showInvalidTokenError.
        progressDialog = ProgressDialog.show(context, "Refreshing...",
                "");
        // The range strings come from initDateRange, which runs whenever the view is created.
        alertsViewModel.getAlertHistoryRemote(AlertsMethod.GetSubscription.createTokenParams(alertToken), fromDateText, toDateText, isTestMode());
    }

    private void onHistoryItemClicked(AdapterView parent, View view, int position, long id) {
        showHistoryDetail(position);
    }

    private void onRefreshClick(View view) {
        // Prevent rapid double-clicks by checking the time since the last click
        if (SystemClock.elapsedRealtime() - lastClickTime > 1000) { // 1 second delay
            refreshHistory();  // Proceed with the refresh logic
        }
        lastClickTime = SystemClock.elapsedRealtime();  // Update the last click time
    }
    
    private static void onDialogOk(DialogInterface dialogInterface, int i) {
    }

    /**
     * Handle history data result from ViewModel.
     *
     * @param result The NetworkResult from get history operation
     */
    private void handleHistoryResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            String jsonData = (String) result.getData();
            Gson gson = new Gson();
            // Success data is the JSON text of an alert-history array.
            List<AlertHistory> alertHistoryList = gson.fromJson(jsonData, new TypeToken<List<AlertHistory>>(){}.getType());
            saveHistory(alertHistoryList);
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            showLoadError();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
            if (result.getMessage() != null) {
                showInvalidTokenError();
            }
        }
    }

    /**
     * Shows invalid token error toast.
     */
    public void showInvalidTokenError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(context, context.getString(R.string.your_session_has_expired_please_login_again), Toast.LENGTH_SHORT).show();
    }

    /**
     * Save history to database.
     */
    public void saveHistory(List historyList) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        databaseHelper = DatabaseHelper.getInstance(context);
        Dao<AlertHistory, Integer> alertHistoryDao = null;
        try {
            alertHistoryDao = databaseHelper.getAlertHistoryDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Fails fast with a NullPointerException when the DAO could not be obtained.
        Objects.requireNonNull(alertHistoryDao);
        DeleteBuilder<AlertHistory, Integer> deleteBuilder = alertHistoryDao.deleteBuilder();
        try {
            // With no where clause, this removes the history of every account before the new rows
            // are written.
            alertHistoryDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (Object history : historyList) {
            try {
                ((AlertHistory) history).setAccountId(accountId);
                alertHistoryDao.createOrUpdate((AlertHistory) history);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // The list is reread from the database, so the screen shows exactly the rows that were
        // stored for this account.
        loadHistory();
    }

    /**
     * Load cached history from local database and display it.
     */
    protected void loadHistory() {
        this.databaseHelper = DatabaseHelper.getInstance(context);
        Dao<AlertHistory, Integer> dao = null;
        try {
            dao = this.databaseHelper.getAlertHistoryDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Objects.requireNonNull(dao);
        QueryBuilder<AlertHistory, Integer> queryBuilder = dao.queryBuilder();
        try {
            // Only rows stamped with this fragment's accountId are shown.
            queryBuilder.where().eq("accountId", this.accountId);
            showHistory(dao.query(queryBuilder.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize date range.
     * Sets default range: from 14 days ago to today
     */
    public void initDateRange() {
        this.fromDate = new Date();
        this.toDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.toDate);
        // The start is 14 days before now with the same time of day.
        // For example, a run on the 20th starts on the 6th.
        calendar.add(Calendar.DATE, -14);
        this.fromDate = calendar.getTime();
        this.fromDateText = DateFormatter.shortDateFormat.format(this.fromDate);
        this.toDateText = DateFormatter.shortDateFormat.format(this.toDate);
    }

    /**
     * Checks if test mode is enabled.
     *
     * @return true if test mode is enabled, false otherwise
     */
    public boolean isTestMode() {
        // This is the same file and key the contact screen reads.
        return this.context.getSharedPreferences("MyUsage_isTestMode", Context.MODE_PRIVATE).getBoolean("enableTest", false);
    }

    /**
     * Set up the ListView with the history data.
     */
    public void setupListView() {
        this.historyAdapter = new AlertsHistoryAdapter(context, historyItems);
        this.historyListView.setAdapter(this.historyAdapter);

        historyListView.setOnItemClickListener((parent, view, position, id) -> {
            onHistoryItemClicked(parent, view, position, id);
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This context is used for the database, the preferences, the toasts and the dialogs.
        // showHistoryDetail casts it to Activity.
        this.context = context;
    }

    /**
     * Display history items in ListView.
     */
    public void showHistory(List list) {
        this.historyItems = list;
        // An empty list rebuilds the adapter only when one is already shown, so the rows match historyItems.
        if (!this.historyItems.isEmpty() || this.historyAdapter != null) {
            setupListView();
        }
    }

    /**
     * Show detailed message for a history item in a dialog.
     *
     * @param position Position of the history item in the list
     */
    public void showHistoryDetail(int position) {
        // position indexes historyItems, which must be the same list the adapter was built from.
        AlertHistory item = (AlertHistory) historyItems.get(position);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle("");
        dialogBuilder.setMessage(item.getData());
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.ok), (di, i) -> AlertsHistoryFragment.onDialogOk(di, i));
        AlertDialog alert = dialogBuilder.create();
        if (!((Activity) context).isFinishing()) {
            alert.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.accountId = getArguments().getString("accountId");
            this.alertToken = getArguments().getString("alertToken");
        }
        setHasOptionsMenu(true);

        // The ViewModel is scoped to this fragment.
        alertsViewModel = new ViewModelProvider(this).get(AlertsViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alerts_history, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar_historyfragment);
        ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
        requireActivity().setTitle(null);

        // Apply top insets to the toolbar
        DisplayUtil.applyTopPaddingInsets(toolbar);

        Button activityButton = (Button) rootView.findViewById(R.id.button);
        this.historyListView = (ListView) rootView.findViewById(R.id.alertsHistoryListView);

        // The range is reset to the last 14 days on every view creation. It must be set before a
        // refresh can send it.
        initDateRange();
        // Cached rows appear at once. The network is queried only from the refresh button.
        loadHistory();

        activityButton.setOnClickListener((v) -> {
            onRefreshClick(v);
        });

        // Observe history results from the ViewModel
        alertsViewModel.getAlertHistoryLive().observe(
            AlertsHistoryFragment.this.getViewLifecycleOwner(),
            result -> handleHistoryResult(result)
        );

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        StringUtils.loadAlertsUrl(context);
    }

    /**
     * Shows load error toast.
     */
    public void showLoadError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(context, context.getString(R.string.could_not_load_alert_history_error), Toast.LENGTH_SHORT).show();
    }
}
