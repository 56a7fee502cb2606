/*
 * Shows one account's balance screen from the local database and keeps it in step with the server.
 * onCreate loads the stored account by accountId and fills either the pending-account views or the
 * days-left and unpaid-balance views. It then loads meters and their usage rows and starts
 * FetchListTask, which reads the last three months of transactions off the main thread and, back
 * on it, builds the expandable list and shows the newest entry. Server refreshes go through
 * AccountV3ViewModel: a successful result is parsed with Gson and saved by SaveAccountClient,
 * whose callbacks close the loading dialog and, in onAccountSavedWithId, reload the list. A
 * refresh is requested when the last recorded call is at least 60 minutes old, when the refresh
 * button is pressed, and on every resume after a pause.
 */
package com.galnozo.myusage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.adapter.BalanceListAdapter;
import com.galnozo.myusage.base.CurrencyFormatter;
import com.galnozo.myusage.base.DateFormatter;
import com.galnozo.myusage.data.network.GetAccountApi;
import com.galnozo.myusage.data.network.NetworkResult;
import com.galnozo.myusage.models.Meter;
import com.galnozo.myusage.models.Transaction;
import com.galnozo.myusage.models.Usage;
import com.galnozo.myusage.models.UsageParameters;
import com.galnozo.myusage.models.ws.Account;
import com.galnozo.myusage.new_ui.viewmodel.AccountV3ViewModel;
import com.galnozo.myusage.orm.AccountSavedEventListener;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.orm.SaveAccountClient;
import com.galnozo.myusage.utils.AnalyticsUtil;
import com.galnozo.myusage.utils.DisplayUtil;
import com.galnozo.myusage.utils.LogicException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import dagger.hilt.android.AndroidEntryPoint;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

@AndroidEntryPoint
public class BalanceActivity extends Hilt_BalanceActivity
        implements AdapterView.OnItemClickListener, AccountSavedEventListener {
    protected ExpandableListView expandableListView;
    protected ExpandableListAdapter adapter;
    /**
     * Raw list of Transaction rows, set through setTransactions by FetchListTask; onItemClick
     * indexes it by list position.
     */
    protected List transactions;

    protected TextView fullDateText;
    protected TextView dateText;
    protected TextView balanceText;
    protected TextView transactionDetailContainer;
    protected TextView unpaidLabel;
    protected TextView unpaidBalanceText;
    protected TextView recoverPercentText;
    protected TextView daysLeftText;
    protected TextView daysLeftLabel;
    protected TextView cisBalanceText;
    private ImageView bannerImage;
    protected LinearLayoutCompat pendingLayout;
    protected LinearLayoutCompat paymentsLayout;
    protected LinearLayout accountInfoLayout;
    protected RelativeLayout daysLeftLayout;
    private AlertDialog.Builder dialogBuilder;
    private Dialog loadingDialog;
    private String accountLogin;
    private String token;
    private FirebaseAnalytics analytics;
    private List meters;
    private AccountV3ViewModel viewModel;
    /**
     * Set in onPause and never cleared, so every resume after the first pause refreshes from the
     * server.
     */
    private boolean needsRefresh = false;
    /**
     * Filled by loadUsageParameters during onCreate and handed to the adapter on each setupList
     * call; it is appended to, not replaced.
     */
    private final List usageParameters=new ArrayList();


    /**
     * Guards both null and isShowing because it is called from onStop, onDestroy and every result
     * callback, which can run when the dialog was never built or is already closed.
     */
    private void dismissLoadingDialog() {
        if(loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Pulls latest account data from the API if it hasn't been refreshed in the last 60 minutes.
     */
    private void refreshAccountIfStale() {
        // A missing timestamp defaults to 0, which makes the elapsed time huge, so the first check
        // with no stored time always fetches. Example: a call 45 minutes ago gives 45 and skips
        // the fetch; 60 or more fetches. This method only reads the value.
        long lastCall = getSharedPreferences("GET_ACCOUNT_TIME_PREF", MODE_PRIVATE)
                .getLong("getAccount_Last_Call", 0L);
        long elapsed = System.currentTimeMillis() - lastCall;
        if (TimeUnit.MILLISECONDS.toMinutes(elapsed) >= 60) {
            fetchAccount();
        }
    }

    /**
     * Observes AccountV3ViewModel and handles all possible NetworkResult states.
     */
    private void observeAccount() {
        viewModel.getAccountData().observe(this, result -> {
            // A success carries the raw JSON string of an account array. Gson returns null for a
            // null or empty body, and requireNonNull then throws instead of saving nothing. Any
            // result type not matched below is ignored.
            if (result instanceof NetworkResult.Success) {
                String json = (String) ((NetworkResult.Success<String>) result).getData();
                List<Account> accounts = new Gson().fromJson(json, new TypeToken<List<Account>>(){}.getType());
                saveAccounts(Objects.requireNonNull(accounts));
            } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
                showInvalidTokenError();
            } else if (result instanceof NetworkResult.GetAccountNoAccountError) {
                showNoAccountError();
            } else if (result instanceof NetworkResult.ConnectionError ||
                    result instanceof NetworkResult.Error) {
                // Connection failures and generic errors share one toast.
                showConnectionError();
            }
        });
    }

    /**
     * Something was pressed in the group list
     */
    private static boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Don't do anything if the group items aren't clickable
        return false;
    }

    /**
     * Makes the list behave as an accordion: expanding group 2 of 4 collapses groups 0, 1 and 3,
     * so only one group stays open. The loop is skipped until an adapter has been set.
     */
    private void collapseOtherGroups(int groupPosition) {
        if (adapter == null) return;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (i != groupPosition) {
                expandableListView.collapseGroup(i);
            }
        }
    }

    /**
     * Returning false leaves the child click unhandled, so the list's default behaviour applies.
     */
    private static boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    private void onPaymentsClick(View view) {
        openPayments();
    }

    private void onRefreshClick(View view) {
        fetchAccount();
    }

    private void fetchAccount() {
        // requireNonNull fails fast when the intent carried no token. The device id and test-mode
        // flag are sent with the token, and the result comes back through the observer set up in
        // observeAccount, not as a return value.
        viewModel.makeGetAccountRequest(
                GetAccountApi.tokenParams(Objects.requireNonNull(token), LoginActivity.getDeviceId(this)),
                isTestMode(),
                accountLogin
        );
        // The dialog is shown after the request is queued; the save callbacks or one of the error
        // handlers close it.
        loadingDialog.show();
    }

    private void buildLoadingDialog() {
        // AlertDialog.Builder.setView with a layout id needs API 21, which is why onCreate builds
        // the dialog only on Lollipop or later.
        dialogBuilder.setView(R.layout.dialog_progress);
        loadingDialog = dialogBuilder.create();
    }
    @Override
    public  void  onAccountSaved(){
        dismissLoadingDialog();
        Toast.makeText(this,R.string.account_saved_toast,Toast.LENGTH_SHORT).show();
    }
    @Override
    public  void  onAccountSavedWithId(String accountId){
        dismissLoadingDialog();
        Toast.makeText(this,R.string.usage_saved_toast,Toast.LENGTH_SHORT).show();
        new FetchListTask().execute(this);
        MyUsageApp.recordAccountCallTime(this);

    }

    public void showConnectionError(){
        dismissLoadingDialog();
        Toast.makeText(this,R.string.getPlanSpends_connection_error_toast,Toast.LENGTH_SHORT).show();
    }

    public void showInvalidTokenError(){
        dismissLoadingDialog();
        Toast.makeText(this,R.string.getPlanSpends_invalid_token_error_toast,Toast.LENGTH_SHORT).show();
    }

    public  void showNoAccountError(){
        dismissLoadingDialog();
        Toast.makeText(this,R.string.getPlanSpends_no_account_error_toast,Toast.LENGTH_SHORT).show();
    }

    public void saveAccounts(List<Account> accounts) {
        // A new task is created for each save and reports back through this activity's listener
        // callbacks; execute takes the accounts as an array. The analytics event is logged once
        // the task has started, not after it finishes.
        SaveAccountClient task =  new SaveAccountClient();
        task.addListener( this);
        Account[] accountArray= accounts.toArray(new Account[accounts.size()]);
        task.execute(accountArray);

        //Firebase analytics for getAccount API
        AnalyticsUtil.logGetAccountCall(analytics);

    }


    protected void loadMeters() throws SQLException {
        // If the query below throws, meters keeps this empty list, so setupList still receives a
        // non-null list.
        meters=new ArrayList();
        meters=databaseHelper.getMeterDao().queryForEq("accountId",getAccountId());
        loadUsageParameters(databaseHelper);
    }

    /**
     * For each meter, queries that meter's usage rows for this account with createDate descending,
     * and wraps each row in a UsageParameters holding the amount, meter id, account id, date and
     * service. Rows are appended meter by meter, so two meters with 3 and 2 rows give 5 entries.
     */
    protected void loadUsageParameters(DatabaseHelper databaseHelper) throws SQLException {
        Dao<Usage, Long> usageDao=databaseHelper.getUsageDao();
        QueryBuilder builder=usageDao.queryBuilder();
        List<Usage> usages;
        for(int i=0;i<meters.size();i++) {
            builder.where().eq("accountId",getAccountId()).and().eq("pamsMeterId",((Meter) meters.get(i)).getPAMSMeterId());
            builder.orderBy("createDate",false);
            usages=usageDao.query(builder.prepare());
            for(int j=0;j<usages.size();j++) {
                UsageParameters usageParameters = new UsageParameters(usages.get(j).getUsageAmount(), ((Meter) meters.get(i)).getPAMSMeterId(), getAccountId(), usages.get(j).getCreatedDate(),((Meter) meters.get(i)).getService());
                this.usageParameters.add(usageParameters);
            }

        }
    }

    /**
     * Defaults to false when the flag was never stored. The value is passed to makeGetAccountRequest.
     */
    public boolean isTestMode(){
        SharedPreferences prefs = getSharedPreferences("MyUsage_isTestMode", MODE_PRIVATE);
        return  prefs.getBoolean("enableTest", false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, which normally finishes the activity.
        MyUsageApp.markCameFromBackPress(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance_activity);

        analytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.layout_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        analytics = FirebaseAnalytics.getInstance(this);
        DisplayUtil.applyTopPaddingInsets(toolbar);

        Intent intent = getIntent();
        accountLogin = intent.getStringExtra("accountLogin");
        // The token is required later by fetchAccount and is also passed on to PaymentsActivity.
        token = intent.getStringExtra("token");

        fullDateText = (TextView)findViewById(R.id.transactionDateFullText);
        dateText = (TextView)findViewById(R.id.transactionDateText);
        balanceText = (TextView)findViewById(R.id.balanceText);
        transactionDetailContainer = (TextView)findViewById(R.id.transactionDetailContainer);
        unpaidLabel = (TextView)findViewById(R.id.unpaid_balance_label);
        unpaidBalanceText = (TextView)findViewById(R.id.unpaid_balance_text);
        recoverPercentText = (TextView) findViewById(R.id.recover_amount_per_payment);
        daysLeftText = (TextView)findViewById(R.id.days_left_box);
        daysLeftLabel = (TextView) findViewById(R.id.days_left_label);
        cisBalanceText = (TextView) findViewById(R.id.cis_balance);
        pendingLayout = (LinearLayoutCompat) findViewById(R.id.balanceActivity_pending_layout);
        bannerImage = (ImageView) findViewById(R.id.bannerImage);
        paymentsLayout = (LinearLayoutCompat) findViewById(R.id.balanceActivity_paymentsLayout);
        accountInfoLayout =  (LinearLayout) findViewById(R.id.balanceActivity_account_info_layout);
        daysLeftLayout = (RelativeLayout) findViewById(R.id.balanceActivity_days_left_layout);
        Button refreshButton = (Button) findViewById(R.id.balanceActivity_refresh);

        dialogBuilder = new AlertDialog.Builder(this);

        bannerImage.setImageResource(
                DisplayUtil.isDarkThemeActive(this)
                        ? R.drawable.banner_dark : R.drawable.banner_light
        );

        // The view model is scoped to this activity, so it and its pending result survive
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(AccountV3ViewModel.class);

       paymentsLayout.setOnClickListener(this::onPaymentsClick);

        ExpandableListView list = (ExpandableListView)findViewById(R.id.transactionExpandableListView);
        DisplayUtil.applyBottomPaddingInsets(list);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buildLoadingDialog();
        }

        com.galnozo.myusage.models.Account account;
        try {
            // Only the first row matching accountId is used. On a database error or a missing
            // account, the error is reported and onCreate returns, so the list, the refresh button
            // listener and the observer are never set up.
            List accounts=databaseHelper.getAccountDao().queryForEq("accountId",accountId);
            if(!accounts.isEmpty()) {
                account = (com.galnozo.myusage.models.Account) accounts.get(0);
            } else {
                account = null;
            }
        } catch (SQLException e) {
            MyUsageApp.reportError("Balance Activity: SQLException occurred while fetching the account", e);
            return;
        }

        if (account == null) {
            MyUsageApp.reportError(
                "BalanceActivity: Account is null",
                new LogicException("BalanceActivity: Account is null")
            );
            return;
        }

        // Parse the daysLeft
        Integer daysLeft = null;

        try {
            String daysLeftRaw = account.getDaysLeft();
            // A blank or null value leaves daysLeft null. A non-numeric value such as "3 days" is
            // reported below and also leaves it null, so the days-left box is hidden later.
            if (daysLeftRaw != null && !daysLeftRaw.trim().isEmpty()) {
                daysLeft = Integer.valueOf(daysLeftRaw);
            }
        } catch (NumberFormatException e) {
            MyUsageApp.reportError(
                String.format(
                    "Balance Activity: Could not parse daysLeft from string: '%s'",
                    account.getDaysLeft()
                ),
                e
            );
        }

        // A pending account shows only the CIS balance, parsed as a double and formatted in
        // dollars. The days-left, unpaid-balance and account-info views are hidden.
        if(account.getAccountStatus().equalsIgnoreCase("pending")){
            pendingLayout.setVisibility(View.VISIBLE);
            Double cisBlance = Double.parseDouble(account.getCisBalance());
            cisBalanceText.setText(CurrencyFormatter.dollarFormat.format(cisBlance));
            daysLeftText.setVisibility(View.GONE);
            daysLeftLabel.setVisibility(View.GONE);
            unpaidLabel.setVisibility(View.GONE);
            unpaidBalanceText.setVisibility(View.GONE);
            recoverPercentText.setVisibility(View.GONE);
            accountInfoLayout.setVisibility(View.GONE);
            daysLeftLayout.setVisibility(View.GONE);

        }else{
            pendingLayout.setVisibility(View.GONE);
            accountInfoLayout.setVisibility(View.VISIBLE);
            daysLeftLayout.setVisibility(View.VISIBLE);
            // Days-left colouring: 0 or 1 gets the red background, 2 to 5 gets orange with black
            // text, and 6 or more keeps the layout's default style. A negative or missing value
            // hides the box and its label.
            if(daysLeft == null || daysLeft < 0){
                daysLeftText.setVisibility(View.GONE);
                daysLeftLabel.setVisibility(View.GONE);
            }else{
                daysLeftText.setText(daysLeft.toString());
                if(daysLeft <=1){
                    daysLeftText.setBackground(getResources().getDrawable(R.drawable.days_left_red));
                }else if(daysLeft >1 && daysLeft<=5){
                    daysLeftText.setBackground(getResources().getDrawable(R.drawable.days_left_orange));
                    daysLeftText.setTextColor(getResources().getColor(R.color.black));
                }
            }
            float unPaidBalance = Float.parseFloat(account.getUnPaidBalance());

            //If they don't have unpaid balance hide unpaid text
            if(!(unPaidBalance > 0)){
                unpaidLabel.setVisibility(View.GONE);
                unpaidBalanceText.setVisibility(View.GONE);
                recoverPercentText.setVisibility(View.GONE);
            }else{

                // Example: an unpaid balance of "12.5" shows "$12.50", and a recover percent of
                // "25.9" is truncated by the int cast to 25, giving "25% per payment".
                String UnpaidBalanceStr = String.format("$%.2f",unPaidBalance);
                unpaidBalanceText.setText(UnpaidBalanceStr);
                int percentage =(int) Float.parseFloat(account.getRecoverPercent());
                recoverPercentText.setText(percentage+"% per payment");
            }
        }

        try {
            // setupList passes both meters and usage parameters to the adapter, so they must be
            // loaded before FetchListTask finishes; they load here on the main thread before the
            // task starts. A database error is only printed, and the screen continues with
            // whatever was loaded.
            loadMeters();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Load events from the database in a worker thread
        new FetchListTask().execute(this);
        // Pull the latest from the API if it's been more than 60 minutes
        refreshAccountIfStale();
        // Observe data coming back from ViewModel
        observeAccount();
        // Handle refresh button clicks
        refreshButton.setOnClickListener(this::onRefreshClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
    }

    /**
     * Click spots an expandable group in the list view
     */
    @Override
    public void onItemClick(AdapterView parent, View child, int position, long id) {
        // Casts the row at the clicked position and shows it in the detail area; transactions must
        // already have been set by FetchListTask.
        showTransaction((Transaction)transactions.get(position));
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Marks that the activity has left the foreground, so the next onResume refreshes from the
        // server. On the first resume after onCreate, refreshAccountIfStale decides instead.
        needsRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            fetchAccount();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Closes the dialog whenever the activity stops, even while a request is still in flight.
        dismissLoadingDialog();
    }

    public void setupList() {
        // A new adapter is built on every call, so each FetchListTask result replaces the whole
        // list rather than updating the old adapter.
        adapter = new BalanceListAdapter(this, transactions, displayRate, usageParameters, meters);

        expandableListView =
                (ExpandableListView)findViewById(R.id.transactionExpandableListView);
        expandableListView.setAdapter(adapter);
        expandableListView.setOnGroupClickListener(BalanceActivity::onGroupClick);
        expandableListView.setOnGroupExpandListener(this::collapseOtherGroups);
        expandableListView.setOnChildClickListener(BalanceActivity::onChildClick);
    }


    public void openPayments() {
        Intent intent = new Intent(this, PaymentsActivity.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("token", token);
        intent.putExtra("fromBalance", true);
        startActivity(intent);
    }

    public void showTransaction(Transaction transaction) {
        // A null transaction, which is passed for an empty list, leaves all detail views
        // untouched.
        if(transaction == null) {
            return;
        }

        Date date = transaction.getDay();
        String fullDate = DateFormatter.weekdayFormat.format(date);
        String shortDate = DateFormatter.longDateFormat.format(date);
        // The balance is shown negated
        float balance = transaction.getBalance();
        // Multiplying by -1 flips the sign before formatting. A stored balance of -42.5 is shown
        // as 42.5 in dollar format, and a positive balance appears as a negative amount.
        String balanceString = CurrencyFormatter.dollarFormat.format(balance * -1.0f);
        dateText.setText(shortDate);
        fullDateText.setText(fullDate);
        balanceText.setText(balanceString);
        transactionDetailContainer.setVisibility(View.VISIBLE);
    }

    public void setTransactions(List transactions) {
        this.transactions = transactions;
    }

    /**
     * Runs the database read off the main thread. The BalanceActivity passed to execute is kept in
     * the activity field so that loadTransactions and onPostExecute can use it, and databaseHelper
     * is read from the enclosing activity.
     */
    protected class FetchListTask extends AsyncTask<BalanceActivity, Void, List<Transaction>> {
        protected BalanceActivity activity;

        @Override
        protected List<Transaction> doInBackground(BalanceActivity ... activity) {
            // With no activity argument, or on a database error, the task returns null, and
            // onPostExecute then leaves the screen as it was.
            if(activity.length > 0) {
                this.activity = activity[0];
                try {
                    return loadTransactions();
                } catch (SQLException e) {
                    Log.e(getClass().getSimpleName(), "Error reading database", e);
                    return null;
                }
            } else {
                return null;
            }
        }

        protected List<Transaction> loadTransactions() throws SQLException {
            // Get transactions from database
            Calendar calendar = Calendar.getInstance();
            Date endDate = calendar.getTime(); // Get now
            // The window covers the last three calendar months up to now. Calendar clamps the day
            // of month when the earlier month is shorter, so a month-end start moves to that
            // month's last day.
            calendar.add(Calendar.MONTH, -3); // Get three months ago
            Date beginDate = calendar.getTime();

            Dao<Transaction, Long> transactionDao = databaseHelper.getTransactionDao();

            QueryBuilder<Transaction, Long> queryBuilder = transactionDao.queryBuilder();
            // SQL BETWEEN includes both ends, and the descending order on day puts the newest
            // transaction first.
            queryBuilder.where().between("day", beginDate, endDate).and().eq("accountId", activity.getAccountId());

            queryBuilder.orderBy("day", false);

            PreparedQuery preparedQuery = queryBuilder.prepare();
            List<Transaction> results = transactionDao.query(preparedQuery);

            return results;
        }

        @Override
        protected void onPostExecute(List<Transaction> transactions) {

            // Runs on the main thread, so the list is built here. Because results are ordered
            // newest first, index 0 is the latest transaction.
            if(transactions != null) {
                activity.setTransactions(transactions);
                activity.setupList();
                if(transactions.size() > 0) {
                    Transaction transaction = transactions.get(0);
                    activity.showTransaction(transaction);
                }else{
                    activity.showTransaction(null);
                }
            }
        }
    }

}
