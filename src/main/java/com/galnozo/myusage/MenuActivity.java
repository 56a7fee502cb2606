/*
 * Shows the main menu for one utility account and sends the user on to the screens for that
 * account. In onCreate it reads the account, meters, recent transactions and pending messages from
 * the local database and builds a list of rows; each row carries a numeric "select" code that
 * onMenuItemClick maps to a screen. A push-screen tag from the launch intent can skip the menu and
 * open a screen directly. A fresh account is fetched through AccountV3ViewModel and stored by
 * SaveAccountClient, which calls back here so the menu can be rebuilt in place. The alerts entry
 * fires three AlertsViewModel requests at once and opens ManageAlertsActivity once three responses
 * have been counted. Update prompts and the migration dialog are driven by remote config and by
 * fields on the stored account.
 */
package com.galnozo.myusage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.base.CurrencyFormatter;
import com.galnozo.myusage.base.DateFormatter;
import com.galnozo.myusage.data.network.AlertsMethod;
import com.galnozo.myusage.data.network.GetAccountApi;
import com.galnozo.myusage.data.network.NetworkResult;
import com.galnozo.myusage.models.Account;
import com.galnozo.myusage.models.AlertHistory;
import com.galnozo.myusage.models.Contacts;
import com.galnozo.myusage.models.Message;
import com.galnozo.myusage.models.Meter;
import com.galnozo.myusage.models.Subscriptions;
import com.galnozo.myusage.models.Transaction;
import com.galnozo.myusage.new_ui.viewmodel.AccountV3ViewModel;
import com.galnozo.myusage.new_ui.viewmodel.AlertsViewModel;
import com.galnozo.myusage.orm.AccountSavedEventListener;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.orm.SaveAccountClient;
import com.galnozo.myusage.utils.AnalyticsUtil;
import com.galnozo.myusage.utils.DisplayUtil;
import com.galnozo.myusage.utils.FileUtils;
import com.galnozo.myusage.utils.GlideHelper;
import com.galnozo.myusage.utils.GlobalVariables;
import com.galnozo.myusage.utils.MigrationAlertDialog;
import com.galnozo.myusage.utils.RemoteConfigUtils;
import com.galnozo.myusage.utils.StringUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import dagger.hilt.android.AndroidEntryPoint;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Hilt-injected menu activity that also acts as the AccountSavedEventListener handed to
 * SaveAccountClient, so onAccountSaved, onAccountSavedWithId and the network-result handlers below
 * all run on this instance.
 */
@SuppressLint("NewApi")
@AndroidEntryPoint
public class MenuActivity extends Hilt_MenuActivity implements AccountSavedEventListener {

    /**
     * Set in onPause and read in onResume, so the account is refreshed only when the screen
     * returns from the background, not on its first resume after onCreate.
     */
    private boolean wasPaused;
    /**
     * Launch-intent flag. When true, the migration dialog is shown in onCreate and shown again
     * after each account save.
     */
    private boolean isMultipleAccount;

    /**
     * Passed unchanged to every account and alerts request and to the migration dialog.
     */
    public boolean isTestMode;
    private DatabaseHelper dbHelper;
    public boolean displayRate;
    /**
     * Copied from the launch intent in onCreate. accountId is the key for every database query
     * here, and token must be non-null before refreshAccount runs.
     */
    private String accountId, accountLogin, token, utilityCode, pushToken;
    /**
     * Filled from the stored account in buildMenuItems. isPrepaid and displayBillData are assigned
     * only when the account value is true, so once set they stay true for the life of this
     * activity.
     */
    private boolean displayBillData = false, isPrepaid = false, displayHourly = false, displayUsageInDollars = false;
    private ListView menuList;
    /**
     * Rows of the menu, each a HashMap with "title", "subtitle" and "select" keys, plus
     * "pamsMeterId" on usage rows. The SimpleAdapter is given this same list, so clearing and
     * refilling it and then notifying the adapter is enough to redraw the menu.
     */
    ArrayList menuItems = new ArrayList();
    /**
     * Guards onCreate so the list and its adapter are built only once.
     */
    private boolean hasLoadedMenu = false;
    private FirebaseAnalytics analytics;

    private AlertsViewModel alertsViewModel;
    /**
     * Starts as the launch-intent value and is replaced from StringUtils.getAlertToken on every
     * onResume. A blank value sends the alerts row to AlertsActivity instead of the fetch flow.
     */
    private String alertToken;
    private DatabaseHelper dbHelperRef;
    /**
     * Together with the three fields below, holds the alert-history window set by initDateRange:
     * the last 14 days, in Date and in text form.
     */
    private Date startDate;
    private Date endDate;
    private String startDateText;
    private String endDateText;
    /**
     * Counts the responses of the current alerts flow, whether success or failure. It is reset to
     * zero in startAlertsFlow, and the flow continues only when it reaches exactly 3.
     */
    private int failureCount;
    /**
     * Non-cancelable loading dialog for the alerts flow. onRetriesExhausted dismisses it once the
     * third response arrives.
     */
    private ProgressDialog progressDialog;

    private AccountV3ViewModel accountViewModel;
    /**
     * Target screen and meter from a push notification, read from the launch intent and used by
     * routePushScreen and openUsageScreen.
     */
    private String pushScreenTag;
    private String pushMeterId;
    /**
     * Passed on to PaymentsActivity only when true, so the payments screen can tell it was opened
     * from a deep link.
     */
    private boolean isDeepLinkRedirect;


    private void observeSubscriptions() {
        // LiveData observers are tied to this activity's lifecycle, so no manual removal is needed
        // in onDestroy.
        alertsViewModel.getSubscriptionListLive().observe(this, this::handleSubscriptionsResult);
    }

    /**
     * Runs after buildMenuItems, because the BillHistoryV2 and BalanceV2 cases read
     * displayBillData and isPrepaid as that method set them. The push redirection is logged and
     * the push source flag set only when the launch was not from a deep link. An unrecognised tag
     * opens nothing and leaves the menu in place.
     */
    private void routePushScreen() {
        if (!AnalyticsUtil.isDeepLinkSource(this)) {
            AnalyticsUtil.logPushRedirection(analytics, pushScreenTag, utilityCode);
            AnalyticsUtil.setPushSource(this, true);
        }
        switch (pushScreenTag) {
            case "UsageV2":
                openUsageScreen();
                break;

            case "PaymentV2":
                openPaymentsScreen();
                break;

            case "BillHistoryV2":
                if (displayBillData) {
                    openBillPaymentsScreen();
                }
                break;

            // Prepaid accounts go to the balance screen. Other accounts fall back to bill history,
            // and only when bill data is shown, so a postpaid account without bill data stays on
            // the menu.
            case "BalanceV2":
                if (isPrepaid) {
                    openBalanceScreen();
                } else {
                    if (displayBillData) {
                        openBillPaymentsScreen();
                    }
                }
                break;
        }
    }

    /**
     * On success, the payload is a JSON array that Gson turns into web-service Account objects
     * through a TypeToken, and saveAccounts stores them. Invalid-token, no-account and connection
     * results each dismiss the loading dialog and show a toast. Any other result type leaves the
     * loading dialog open.
     */
    private void handleAccountResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success){
            String response = (String) result.getData();
            List<com.galnozo.myusage.models.ws.Account> accounts = new Gson().fromJson(response, new TypeToken<List<com.galnozo.myusage.models.ws.Account>>(){}.getType());
            saveAccounts(Objects.requireNonNull(accounts));

        } else if (result instanceof NetworkResult.GetAccountInvalidToken){
            onInvalidToken();

        } else if (result instanceof NetworkResult.GetAccountNoAccountError){
            onNoAccount();

        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error){
            onConnectionError();

        }
    }

    /**
     * Success stores the rows and counts one response toward the three the alerts flow waits for.
     * Network errors are always counted. An invalid-token result is counted only when it carries a
     * message.
     */
    private void handleAlertHistoryResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success){
            String response = (String) result.getData();
            List<AlertHistory> histories = new Gson().fromJson(response, new TypeToken<List<AlertHistory>>(){}.getType());
            saveAlertHistory(histories);

        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error){
            onAlertHistoryNetworkError();

        } else if (result instanceof NetworkResult.GetAccountInvalidToken){
            if (result.getMessage() != null) {
                onAlertHistoryTokenError();
            }
        }
    }

    /**
     * Follows the same rules as the alert-history handler, but for the contacts list.
     */
    private void handleContactsResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success){
            String response = (String) result.getData();
            List<Contacts> contacts = new Gson().fromJson(response, new TypeToken<List<Contacts>>(){}.getType());
            saveContacts(contacts);

        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error){
            onContactsNetworkError();

        } else if (result instanceof NetworkResult.GetAccountInvalidToken){
            if (result.getMessage() != null) {
                onContactsTokenError();
            }
        }
    }

    /**
     * Follows the same rules as the alert-history handler, but for the subscriptions list.
     */
    private void handleSubscriptionsResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success){
            String response = (String) result.getData();
            List<Subscriptions> subscriptions = new Gson().fromJson(response, new TypeToken<List<Subscriptions>>(){}.getType());
            saveSubscriptions(subscriptions);

        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error){
            onSubscriptionsNetworkError();

        } else if (result instanceof NetworkResult.GetAccountInvalidToken){
            if (result.getMessage() != null) {
                onSubscriptionsTokenError();
            }
        }
    }

    /**
     * Dispatches on the row's "select" code: 1 balance, 2 usage for the row's meter, 3 alerts, 4
     * payments, 5 orders, 6 outage, 7 refresh, 8 select another account, 9 bill history. The
     * account row is looked up before the switch, but only the outage case uses it. A failed
     * lookup leaves it null, and that case then stops at requireNonNull.
     */
    private void onMenuItemClick(AdapterView parent, View view, int position, long id) {
        HashMap selected = (HashMap) menuItems.get(position);
        Account account = null;
        try {
            account = dbHelper.getAccountDao().queryForEq("accountId", accountId).get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The code is stored as a decimal string, such as "2", so it is parsed back to an int
        // here.
        switch (Integer.parseInt(Objects.requireNonNull((String) selected.get("select")))) {
            case 1:
                Intent intent = new Intent(MenuActivity.this, BalanceActivity.class);
                intent.putExtra("accountId", accountId);
                intent.putExtra("accountLogin", accountLogin);
                intent.putExtra("token", token);
                intent.putExtra("DISPLAY_RATE", displayRate);
                startActivity(intent);
                break;
            case 2:
                Intent usageIntent = new Intent(MenuActivity.this, UsageMonthlyActivity.class);
                usageIntent.putExtra("accountId", accountId);
                usageIntent.putExtra(UsageMonthlyActivity.EXTRA_PAMS_METER_ID, (String) selected.get("pamsMeterId"));
                usageIntent.putExtra(UsageMonthlyActivity.EXTRA_DISPLAY_HOURLY, displayHourly);
                usageIntent.putExtra(UsageMonthlyActivity.EXTRA_DISPLAY_USAGE_HOURLY_DOLLARS, displayUsageInDollars);
                startActivity(usageIntent);
                break;
            case 3:
                // With a non-blank alert token, fresh subscriptions, contacts and history are
                // fetched before ManageAlertsActivity opens. Without one, the plain alerts screen
                // opens straight away.
                if (!alertToken.trim().equals("")) {
                    startAlertsFlow();
                } else {
                    Intent alertsIntent = new Intent(MenuActivity.this, AlertsActivity.class);
                    alertsIntent.putExtra("accountId", accountId);
                    startActivity(alertsIntent);
                }
                break;
            case 4:
                Intent paymentsIntent = new Intent(MenuActivity.this, PaymentsActivity.class);
                paymentsIntent.putExtra("accountId", accountId);
                paymentsIntent.putExtra("token", token);
                startActivity(paymentsIntent);
                break;
            case 5:
                Intent ordersIntent = new Intent(MenuActivity.this, OrdersActivity.class);
                ordersIntent.putExtra("accountId", accountId);
                startActivity(ordersIntent);
                break;

            case 6:
                String currentVersion = android.os.Build.VERSION.RELEASE;
                String compareWith = "2.3.3";
                // Compares the fixed "2.3.3" against the running OS release. For the release
                // "2.3.3" itself the padded strings are equal, the result is "==", and the
                // not-supported toast is shown.
                String result =  compareVersions(compareWith, currentVersion);

                if (result.equals("<")){
                    Objects.requireNonNull(account);
                    String oaUrl = account.getOutageURL();
                    // An account with no outage URL, or only blank text, gets the list-style
                    // outage screen. Any other account gets the map screen.
                    if (oaUrl == null || oaUrl.trim().isEmpty()) {
                        Intent outageIntent = new Intent(MenuActivity.this, OutageActivity.class);
                        outageIntent.putExtra("accountId", accountId);
                        startActivity(outageIntent);
                    } else {
                        Intent outageIntent = new Intent(MenuActivity.this, OutageMapActivity.class);
                        outageIntent.putExtra("accountId", accountId);
                        startActivity(outageIntent);
                    }
                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_not_supported_android_os), Toast.LENGTH_LONG).show();
                }

                break;
            case 7:
                refreshAccount();
                break;
            case 8:
                // Applies the locale and sets the back-press flag before finishing, so the screen
                // below resumes as if the user had pressed back.
                MyUsageApp.applyLocale(this);
                MyUsageApp.markCameFromBackPress(this);
                finish();
                break;

            case 9:
                Intent billsIntent = new Intent(MenuActivity.this, BillPaymentsActivity.class);
                billsIntent.putExtra("accountId", accountId);
                billsIntent.putExtra("pushToken", pushToken);
                billsIntent.putExtra("token", token);
                startActivity(billsIntent);
                break;
        }
    }

    /**
     * Both dialog buttons and cancelling route here: the positive button opens the store, while
     * the negative button and cancel (see onStoreDialogDismiss) record that the prompt was
     * dismissed.
     */
    private void onStoreDialogConfirm(DialogInterface dialog, int which) {
        openPlayStore();
    }

    private void onStoreDialogCancel(DialogInterface dialog, int which) {
        saveMigrationDismissed();
    }

    /**
     * Fires on cancel, such as back or a tap outside the dialog, so a dismissal by those means
     * counts the same as the negative button.
     */
    private void onStoreDialogDismiss(DialogInterface dialog) {
        saveMigrationDismissed();
    }

    /**
     * Sets both button colors to suit the current theme. An AlertDialog's buttons exist only after
     * it is shown, so this runs from the show listener.
     */
    private void applyDialogButtonColors(AlertDialog alertDialog,
                                         DialogInterface dialogInterface) {
        int textColor = DisplayUtil.isDarkThemeActive(this)
                ? R.color.myusage_white : R.color.myusage_black;
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(textColor));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(getResources().getColor(textColor));
    }

    /**
     * True while the current time is before the migration deadline. It is passed to
     * MigrationAlertDialog.
     */
    private boolean beforeForceDate;
    private MigrationAlertDialog migrationDialog;
    private boolean isMigrated;
    private String migrateMessage, successMigrateMessage, successMigrateLogoutMessage, migrateAppName;
    private String migratePlayStoreUrl, migrateForceBy;
    /**
     * Deadline in epoch milliseconds, parsed from migrateForceBy. If parsing fails it keeps its
     * earlier value, which is 0 on first use, and beforeForceDate then comes out false.
     */
    private long forceByMillis;
    private String migrateIconUrl;
    /**
     * Whether the package derived from migrateAppName is present on the device, as checked in
     * loadMigrationInfo.
     */
    private boolean isMigrationAppInstalled;
    private String migratePackageName;
    private boolean isMultipleLoginExists;
    private String activeMigratedLogin;
    private String migratedLoginStackUrl;

    /**
     * Registered lazily by registerMigrationReceiver, at most once, and unregistered in onDestroy.
     */
    private MigrationBroadcastReceiver migrationReceiver;

    /**
     * Splits on dots and pads each segment to width 4, so string order matches numeric order one
     * segment at a time.
     */
    public static String formatVersionForCompare(String version) {
        return padVersionSegments(version, ".", 4);
    }

    /**
     * The separator is compiled as a literal, so "." splits only on dots and is not read as the
     * regex wildcard. Each piece is left-padded with spaces to paddedLength; for example "10.2"
     * with width 4 becomes "  10   2". A piece longer than the width is kept whole, not cut.
     */
    public static String padVersionSegments(String version, String separator, int paddedLength) {
        Pattern pattern = Pattern.compile(separator, Pattern.LITERAL);
        String[] split = pattern.split(version);
        StringBuilder build = new StringBuilder();
        for (String s : split) {
            build.append(String.format("%" + paddedLength + "s", s));
        }
        return build.toString();
    }

    private void setMenuItemListener() {
        menuList.setOnItemClickListener((parent, view, position, id) ->
                onMenuItemClick(parent, view, position, id));
    }

    /**
     * Appends rows in a fixed order: select account, balance (prepaid only), one usage row per
     * meter sorted by service, alerts, bill history, payments, orders, outage, and manage account.
     * It then shows each stored message once and deletes it. Any exception is reported to
     * Crashlytics and stops the build, leaving the rows added so far.
     */
    private void buildMenuItems(ArrayList items) throws SQLException {
        try {

            // get(0) throws when no row matches this account. The outer catch handles that, so the
            // menu is left empty.
            Account account = dbHelper.getAccountDao().queryForEq("accountId", accountId).get(0);
            List<Message> unreadMessages = dbHelper.getMessageDao().queryForEq("accountId", accountId);

            if (account.getIsPrepaid()) {
                isPrepaid = account.getIsPrepaid();
            }

            if (account.getDisplayBillData()) {
                displayBillData = account.getDisplayBillData();
            }

            displayHourly = account.getDisplayHourly();
            displayUsageInDollars = account.getDisplayUsageInDollars();
            displayRate = account.getDisplayRate();

            String title;
            String subtitle;
            HashMap item;

            item = new HashMap();
            title = getResources().getString(R.string.menuItem_title_selectAccount);
            subtitle = "select a different account";
            item.put("title", title);
            item.put("subtitle", subtitle);
            item.put("select", Integer.toString(8));
            items.add(item);

            // Prepaid balance comes from the newest transaction dated within the last month. Its
            // stored balance is negated for display, so a stored -25.0 shows as the formatted
            // 25.00. With no such transaction, get(0) throws IndexOutOfBoundsException, and the
            // row keeps its plain title with no amount.
            if (account.getIsPrepaid()) {
                double balance = 0.0;
                boolean hasBalance = false;

                try {
                    // get most recent row of transactions
                    QueryBuilder qb = dbHelper.getTransactionDao().queryBuilder();
                    Calendar calTo = Calendar.getInstance();
                    Calendar calFrom = Calendar.getInstance();
                    calFrom.add(Calendar.MONTH, -1);

                    // Limits the query to this account and to the window from one month ago to
                    // now. The newest-first order makes the first element the latest transaction.
                    qb.where().eq("accountId", accountId).and().between("day", calFrom.getTime(), calTo.getTime());
                    qb.orderBy("day", false);

                    PreparedQuery pq = qb.prepare();

                    List<Transaction> txList = dbHelper.getTransactionDao().query(pq);

                    Transaction tx = txList.get(0);

                    balance = tx.getBalance();
                    balance = balance * (-1);

                    hasBalance = true;
                } catch (SQLException | IndexOutOfBoundsException ex) {
                }

                title = getResources().getString(R.string.menuItem_title_checkBalance);
                subtitle = "check balance";
                item = new HashMap();
                if (hasBalance) {
                    title = title + " " + CurrencyFormatter.dollarFormat.format(balance);
                }
                item.put("title", title);
                item.put("subtitle", subtitle);
                item.put("select", Integer.toString(1));
                items.add(item);
            }

            // Gives one usage row per meter of this account, ordered by service name.
            QueryBuilder qb = dbHelper.getMeterDao().queryBuilder();
            qb.where().eq("accountId", accountId);
            qb.orderBy("service", true);

            PreparedQuery pq = qb.prepare();

            List<Meter> meters = dbHelper.getMeterDao().query(pq);

            for (Meter meter : meters) {
                title = getResources().getString(R.string.menuItem_title_usage);

                String pamsMeterId = String.valueOf(meter.getPAMSMeterId());
                subtitle = "monitor usage";
                item = new HashMap();
                // A negative PAMS meter id marks a net meter, so an id of -5 gives a title ending
                // in " (NET)". Any other id gets the meter's service name in brackets.
                if (pamsMeterId.startsWith("-"))
                    item.put("title", title + " (NET)");
                else
                    item.put("title", title + " (" + meter.getService() + ")");
                item.put("subtitle", subtitle);
                item.put("select", Integer.toString(2));
                // Kept on the row so the click handler can pass it to UsageMonthlyActivity.
                item.put("pamsMeterId", meter.getPAMSMeterId().toString());
                items.add(item);
            }

            item = new HashMap();
            title = getResources().getString(R.string.menuItem_title_Alerts);
            subtitle = "review alerts";
            item.put("title", title);
            item.put("subtitle", subtitle);
            item.put("select", Integer.toString(3));
            items.add(item);

            //Bill History
            if (displayBillData) {
                item = new HashMap();
                title = getResources().getString(R.string.menuItem_title_billHistory);
                // The stored bill balance is text. A non-numeric value makes parseDouble throw,
                // and the outer catch ends the build at that point.
                String cisBalance = account.getCisBalance();
                if (cisBalance != null && !cisBalance.isEmpty()) {
                    double billBalance = Double.parseDouble(cisBalance);
                    title = title + " " + CurrencyFormatter.dollarFormat.format(billBalance);
                }
                subtitle = "review bill history";
                item.put("title", title);
                item.put("subtitle", subtitle);
                item.put("select", Integer.toString(9));
                items.add(item);
            }

            if (account.getDisplayPayment()) {
                title = getResources().getString(R.string.menuItem_title_payments);
                item = new HashMap();
                item.put("title", title);
                subtitle = "";
                item.put("subtitle", subtitle);
                item.put("select", Integer.toString(4));
                items.add(item);
            }

            if (account.getIsPrepaid()) {
                title = getResources().getString(R.string.menuItem_title_orders);
                item = new HashMap();
                item.put("title", title);
                subtitle = "";
                item.put("subtitle", subtitle);
                item.put("select", Integer.toString(5));
                items.add(item);
            }

            if (account.getDisplayOutage()) {
                title = getResources().getString(R.string.menuItem_title_outage);
                item = new HashMap();
                item.put("title", title);
                subtitle = "";
                item.put("subtitle", subtitle);
                item.put("select", Integer.toString(6));
                items.add(item);
            }

            item = new HashMap();
            title = getResources().getString(R.string.menuItem_title_manageAccount);
            subtitle = "";
            item.put("title", title);
            item.put("subtitle", subtitle);
            item.put("select", Integer.toString(7));
            items.add(item);

            // Each pending message gets its own dialog. messageDialog keeps only the last one
            // built, and that is the only one dismissMessageDialog can close.
            for (Message msg : unreadMessages) {
                title = getResources().getString(R.string.global_alert);
                MenuActivity.this.migrationDialogBuilder = new AlertDialog.Builder(MenuActivity.this);
                MenuActivity.this.migrationDialogBuilder.setTitle(title);
                MenuActivity.this.migrationDialogBuilder.setMessage(msg.getMessageText());
                MenuActivity.this.migrationDialogBuilder.setPositiveButton(R.string.global_ok, null);
                messageDialog = MenuActivity.this.migrationDialogBuilder.create();

                // Showing a dialog from an activity that is finishing would fail, so in that case
                // the dialog is skipped.
                if (!((Activity) context).isFinishing()) {
                    messageDialog.show();
                }
            }
            // Deleting the shown messages makes each one appear once only.
            dbHelper.getMessageDao().delete(unreadMessages);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }

    /**
     * Starts the balance screen with the same extras as menu code 1. It is used for push routing.
     */
    private void openBalanceScreen() {
        Intent intent = new Intent(this, BalanceActivity.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("accountLogin", accountLogin);
        intent.putExtra("token", token);
        intent.putExtra("DISPLAY_RATE", displayRate);
        startActivity(intent);
    }

    /**
     * Starts the bill-history screen with the same extras as menu code 9.
     */
    private void openBillPaymentsScreen() {
        Intent intent = new Intent(this, BillPaymentsActivity.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("pushToken", pushToken);
        intent.putExtra("token", token);
        startActivity(intent);
    }

    private void openPaymentsScreen() {
        Intent intent = new Intent(this, PaymentsActivity.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("token", token);
        if (isDeepLinkRedirect) {
            intent.putExtra("isDeepLinkRedirect", true);
        }
        startActivity(intent);
    }

    /**
     * Opens usage only for a stored meter whose meter id equals the push meter id. The extras are
     * added only on a match, so when nothing matches, or pushMeterId is null, no screen starts. A
     * database error is logged and also leaves the menu showing.
     */
    private void openUsageScreen() {
        Intent intent = new Intent(MenuActivity.this, UsageMonthlyActivity.class);
        try {
            List<Meter> allMeters = dbHelper.getMeterDao().queryForEq("accountId",
                    accountId);
            for (Meter meter : allMeters) {
                if (pushMeterId != null
                        && pushMeterId.equals(meter.getMeterId())) {
                    String pamsMeterId = String.valueOf(meter.getPAMSMeterId());
                    intent.putExtra(UsageMonthlyActivity.EXTRA_PAMS_METER_ID,
                            pamsMeterId);
                    intent.putExtra("accountId", accountId);
                    intent.putExtra(UsageMonthlyActivity.EXTRA_DISPLAY_HOURLY,
                            displayHourly);
                    intent.putExtra(UsageMonthlyActivity.EXTRA_DISPLAY_USAGE_HOURLY_DOLLARS,
                            displayUsageInDollars);
                    startActivity(intent);
                }
            }
        } catch (SQLException e) {
            Timber.d(e, "Error reading database");
        }
    }


    /**
     * Tries the store app through its market scheme first. If no activity handles that URI,
     * startActivity throws ActivityNotFoundException and the web page is used instead.
     */
    private void openPlayStore() {
        try {
            Uri marketUri = Uri.parse("market://details?id="
                    + context.getPackageName());
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            openPlayStoreWeb();
        }
    }

    private void openPlayStoreWeb() {
        String url = "https://play.google.com/store/apps/details?id="
                + context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starts the browser only when some activity can handle the URL, so a device without one
        // gets no crash and no action.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }


    /**
     * Sends the account request with the session token and device id. The reply comes back through
     * the LiveData observed in observeAccountResults. The loading dialog shown here is closed by
     * whichever result callback runs.
     */
    private void refreshAccount() {
        accountViewModel.makeGetAccountRequest(GetAccountApi
                        .tokenParams(Objects.requireNonNull(token), LoginActivity.getDeviceId(this)),
                isTestMode, accountLogin);

        loadingDialog.show();
    }

    /**
     * Proceeds only when the third alerts response arrives. For example, subscriptions succeed
     * (1), contacts fail (2) and history succeeds (3): the dialog closes and ManageAlertsActivity
     * opens. The null check covers responses that arrive when no alerts flow has shown the dialog.
     */
    private void onRetriesExhausted() {
        if (progressDialog == null || failureCount != 3) return;
        progressDialog.dismiss();
        openManageAlerts();
    }


    /**
     * Builds the loading dialog from the shared builder. This must run before refreshAccount,
     * which calls show on it.
     */
    private void initDialogView() {
        dialogBuilder.setView(R.layout.dialog_progress);
        loadingDialog = dialogBuilder.create();
    }

    /**
     * Shared by both update prompts. The update button opens the store, while the cancel button
     * and cancelling the dialog record the dismissal so checkForUpdates can hold back the next
     * prompt.
     */
    private void showUpdateDialog(String forceMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_version_update));
        builder.setMessage(forceMessage);

        builder.setPositiveButton(getString(R.string.text_button_update), this::onStoreDialogConfirm);

        builder.setNegativeButton(getString(R.string.text_button_cancel), this::onStoreDialogCancel);

        builder.setCancelable(true);
        builder.setOnCancelListener(this::onStoreDialogDismiss);

        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialogInterface ->
                applyDialogButtonColors(alertDialog, dialogInterface));
        alertDialog.show();
    }

    private Dialog loadingDialog;
    private AlertDialog.Builder dialogBuilder;

    private Context context;
    private String currentVersion;
    private SharedPreferences forceUpdatePrefs;
    private long firstLaunchTime;
    private boolean isForceDialogShown;
    private String minVersion;
    private ImageView logoImage;
    private AlertDialog.Builder migrationDialogBuilder;
    private Dialog messageDialog;
    private Dialog migrationAlertDialog;

    private void openManageAlerts() {
        Intent intent = new Intent(this, ManageAlertsActivity.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("alertToken", alertToken);
        startActivity(intent);
    }

    /**
     * Resets the response count before firing the three requests together. The progress dialog
     * cannot be cancelled, so the user waits until onRetriesExhausted closes it.
     */
    private void startAlertsFlow() {
        progressDialog = ProgressDialog.show(this, getString(R.string.msg_loading_title), "");
        progressDialog.setCancelable(false);

        failureCount = 0;
        fetchSubscriptions();
        fetchContacts();
        fetchAlertHistory();
    }

    /**
     * Uses the 14-day window that initDateRange sets in onCreate.
     */
    private void fetchAlertHistory() {
        alertsViewModel.getAlertHistoryRemote(
                AlertsMethod.GetSubscription.createTokenParams(alertToken),
                startDateText,
                endDateText,
                isTestMode
        );
    }

    private void fetchContacts() {
        alertsViewModel.getContacts(
                AlertsMethod.GetSubscription.createTokenParams(alertToken),
                isTestMode
        );
    }

    private void fetchSubscriptions() {
        alertsViewModel.getSubscriptions(
                AlertsMethod.GetSubscription.createTokenParams(alertToken),
                isTestMode
        );
    }

    /**
     * Shows the prompt only when StringUtils.compareVersions(minVersion, currentVersion) returns
     * 1. The message text comes from remote config.
     */
    private void showOptionalUpdateDialog() {
        int versionResult = StringUtils.compareVersions(minVersion, currentVersion);
        if (versionResult == 1) {
            String optionalMessage = RemoteConfigUtils.getForceMessage(context);
            showUpdateDialog(optionalMessage);
        }
    }

    /**
     * Uses the same version test and message source as the optional prompt.
     */
    private void showRequiredUpdateDialog() {
        int versionResult = StringUtils.compareVersions(minVersion, currentVersion);
        if (versionResult == 1) {
            String requiredMessage = RemoteConfigUtils.getForceMessage(context);
            showUpdateDialog(requiredMessage);
        }
    }

    /**
     * Each dismiss helper checks for null and isShowing first, so it is safe to call from
     * lifecycle methods whether or not the dialog exists.
     */
    private void dismissMessageDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    private void dismissLoadingDialog() {
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    private void dismissProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Refreshes a prepaid account when at least 60 minutes have passed since the stored last-call
     * time. A last call 90 minutes ago gives 90 and triggers the refresh. A missing entry reads as
     * 0, which yields a very large gap and also triggers it.
     */
    private void refreshIfStale() {
        SharedPreferences getAccountPref = context.getSharedPreferences("GET_ACCOUNT_TIME_PREF", Context.MODE_PRIVATE);
        long last_api_call_msSec = getAccountPref.getLong("getAccount_Last_Call", 0) ;
        long milliSec = System.currentTimeMillis() - last_api_call_msSec  ;
        long durationMin = TimeUnit.MILLISECONDS.toMinutes(milliSec);

        if (isPrepaid && durationMin >= 60) {
            refreshAccount();
        }
    }

    /**
     * The force flag is checked before the feature flag. Each prompt appears when it has not been
     * dismissed yet, or once 720 minutes (12 hours) have passed since the stored first-dismissal
     * time. That time is written only on the first dismissal, so after 12 hours the prompt appears
     * on every check. Comparing against Boolean.TRUE treats a null flag as false.
     */
    private void checkForUpdates() {
        RemoteConfigUtils.init(context);

        long currentTime = System.currentTimeMillis();
        firstLaunchTime = forceUpdatePrefs.getLong("time_firstLaunch", 0);

        //Force upgrade dialog fires for first time
        isForceDialogShown = forceUpdatePrefs.getBoolean("isForceDialogShown", false);
        long milliSec = currentTime - firstLaunchTime;
        long durationMin = TimeUnit.MILLISECONDS.toMinutes(milliSec);

        minVersion = RemoteConfigUtils.getCachedVersion(context);

        if (java.lang.Boolean.TRUE.equals(RemoteConfigUtils.isForceRequired(context))) {
            if (!isForceDialogShown) {
                showRequiredUpdateDialog();
            }else {
                if(durationMin >= 720)
                    showRequiredUpdateDialog();
            }
        } else if (java.lang.Boolean.TRUE.equals(RemoteConfigUtils.isFeatureRequired(context))) {
            if (!isForceDialogShown) {
                showOptionalUpdateDialog();
            }else {
                if(durationMin >= 720)
                    showOptionalUpdateDialog();
            }
        }
    }

    private void observeAccountResults(){
        accountViewModel.getAccountData().observe(this, this::handleAccountResult);
    }

    private void observeAlertHistory(){
        alertsViewModel.getAlertHistoryLive().observe(this, this::handleAlertHistoryResult);
    }

    private void observeContacts(){
        alertsViewModel.getContactListLive().observe(this, this::handleContactsResult);
    }

    /**
     * Sets the end to now and the start to 14 days earlier, and stores both as text in the short
     * date format the alert-history request uses.
     */
    public void initDateRange() {
        startDate = new Date();
        endDate = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(endDate);
        cal.add(Calendar.DATE, -14);
        startDate = cal.getTime();

        startDateText = DateFormatter.shortDateFormat.format(startDate);
        endDateText = DateFormatter.shortDateFormat.format(endDate);
    }

    /**
     * Parses the force-by text with a zone-less pattern, so it is read in the device's default
     * time zone. Then builds the migration dialog from the fields loadMigrationInfo filled, which
     * must be set before this runs.
     */
    public void setupMigrationDialog() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");


        try {
            Date mDate = formatter.parse(migrateForceBy);
            forceByMillis = Objects.requireNonNull(mDate).getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        final long currentTime = System.currentTimeMillis();
        beforeForceDate = currentTime < forceByMillis;
        migrationDialog = new MigrationAlertDialog(
                migrateMessage,
                migrateIconUrl,
                migrateAppName,
                successMigrateMessage,
                successMigrateLogoutMessage,
                migratePlayStoreUrl,
                isTestMode,
                activeMigratedLogin,
                migratedLoginStackUrl,
                isMigrationAppInstalled,
                beforeForceDate,
                isMultipleLoginExists,
                this,
                true);
    }

    /**
     * Reloads the migration fields from the stored account. If there is no account row, the lookup
     * failure leaves the account null and requireNonNull throws. The install check and
     * setupMigrationDialog run last because they depend on the fields copied above.
     */
    public void loadMigrationInfo() {
        Account account = null;
        try {
            account = dbHelper.getAccountDao().queryForEq("accountId", accountId).get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Objects.requireNonNull(account);
        migrateMessage = account.getMigrateMessage();
        successMigrateMessage = account.getSuccessMigrateMessage();
        successMigrateLogoutMessage = account.getSuccessMigrateLogoutMessage();
        migrateAppName = account.getMigrateAppName();
        isMigrated = account.getIsMigrated();
        migrateForceBy = account.getMigrateForceBy();
        migratePlayStoreUrl = account.getMigratePlayStoreUrl();
        migrateIconUrl = account.getMigrateIconUrl();
        // Derives the migration app's package from its display name, so "Energy App" gives
        // "com.galnozo.energyapp".
        String packageName = "com.galnozo." + migrateAppName.replace(" ", "");
        migratePackageName = packageName.toLowerCase();
        isMigrationAppInstalled = FileUtils.isPackageInstalled(context.getPackageManager(), migratePackageName);
        setupMigrationDialog();
    }

    /**
     * Save finished with no new account id: the loading dialog is closed and the user is told, and
     * the menu is left as it is.
     */
    @Override
    public void onAccountSaved() {
        dismissLoadingDialog();
        Toast.makeText(this, getString(R.string.msg_account_saved), Toast.LENGTH_SHORT).show();
    }

    /**
     * After a save, migration data is reloaded from the new row. Any migration dialog still
     * showing is replaced, and the menu list is emptied and rebuilt in place before the adapter is
     * notified. Finally the account call time is recorded.
     */
    @Override
    public void onAccountSavedWithId(String newAccountId) {
        dismissLoadingDialog();
        Toast.makeText(this, getString(R.string.msg_account_saved_with_id), Toast.LENGTH_SHORT).show();
        loadMigrationInfo();
        if(isMultipleAccount){
            if(migrationAlertDialog != null && migrationAlertDialog.isShowing()){
                migrationAlertDialog.dismiss();
            }
            showMigrationDialog();
        }
        menuItems.clear();
        try {
            buildMenuItems(menuItems);
        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), "Error reading database", e);
        }
        ((SimpleAdapter) menuList.getAdapter()).notifyDataSetChanged();
        MyUsageApp.recordAccountCallTime(this.context);
    }

    /**
     * The null check keeps the receiver from being registered twice. On Android 13 (TIRAMISU) and
     * later, registerReceiver needs an explicit exported flag, and RECEIVER_EXPORTED lets
     * broadcasts from other apps reach it.
     */
    public void registerMigrationReceiver() {
        if (migrationReceiver == null) {
            migrationReceiver = new MigrationBroadcastReceiver();
            IntentFilter filter = new IntentFilter("com.galnozo.AppMigration");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(migrationReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(migrationReceiver, filter);
            }
        }
    }

    public void onConnectionError() {
        dismissLoadingDialog();
        Toast.makeText(this, getString(R.string.msg_connection_error), Toast.LENGTH_SHORT).show();
    }

    public void onInvalidToken() {
        dismissLoadingDialog();
        Toast.makeText(this, getString(R.string.msg_invalid_token), Toast.LENGTH_SHORT).show();
    }

    /**
     * Nothing is shown when the store URL is empty. Otherwise the receiver is registered and the
     * dialog is shown, with its second argument set to isMigrated.
     */
    public void showMigrationDialog() {
        if (!migratePlayStoreUrl.isEmpty() && !isMigrated) {
            registerMigrationReceiver();
            migrationAlertDialog = migrationDialog.showMigrationDialog(this, false);
        } else if (!migratePlayStoreUrl.isEmpty() && isMigrated) {
            registerMigrationReceiver();
            migrationAlertDialog = migrationDialog.showMigrationDialog(this, true);
        }
    }

    public void onNoAccount() {
        dismissLoadingDialog();
        Toast.makeText(this, getString(R.string.msg_no_account), Toast.LENGTH_SHORT).show();
    }

    /**
     * The listener is added before execute, so every save callback arrives at this activity. The
     * list is copied into an array because execute takes the accounts as varargs.
     */
    public void saveAccounts(List accounts) {
        SaveAccountClient saveAccountClient = new SaveAccountClient();
        saveAccountClient.addListener(this);
        saveAccountClient.execute((com.galnozo.myusage.models.ws.Account[])accounts.toArray(new com.galnozo.myusage.models.ws.Account[accounts.size()]));
        AnalyticsUtil.logGetAccountCall(analytics);
    }

    /**
     * Counts a failed history response toward the three the alerts flow waits for, then shows a
     * toast.
     */
    public void onAlertHistoryNetworkError() {
        failureCount++;
        onRetriesExhausted();
        Toast.makeText(this, getString(R.string.msg_failure_alert_history),
                Toast.LENGTH_SHORT).show();
    }

    public void onAlertHistoryTokenError() {
        failureCount++;
        onRetriesExhausted();
        Toast.makeText(this, getString(R.string.msg_invalid_token), Toast.LENGTH_SHORT).show();
    }

    /**
     * The response is counted before the rows are written. The delete builder has no where clause,
     * so every stored alert-history row is removed, not only this account's. Each new row is then
     * tagged with this account's id and inserted or updated. A failure on one row is printed and
     * skipped.
     */
    public void saveAlertHistory(List list) {
        failureCount++;
        onRetriesExhausted();
        dbHelperRef = DatabaseHelper.getInstance(this);

        Dao<AlertHistory, Integer> dao;
        try {
            dao = dbHelperRef.getAlertHistoryDao();
        } catch (SQLException e) {
            e.printStackTrace();
            dao = null;
        }

        Objects.requireNonNull(dao);
        DeleteBuilder<AlertHistory, Integer> deleteBuilder = dao.deleteBuilder();
        try {
            dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (Object item : list) {
            AlertHistory alertHistory = (AlertHistory) item;
            try {
                alertHistory.setAccountId(accountId);
                dao.createOrUpdate(alertHistory);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts a failed contacts response, in the same way as the history error handler.
     */
    public void onContactsNetworkError() {
        failureCount++;
        onRetriesExhausted();
        Toast.makeText(this, getString(R.string.msg_failure_get_contacts),
                Toast.LENGTH_SHORT).show();
    }

    public void onContactsTokenError() {
        failureCount++;
        onRetriesExhausted();
        Toast.makeText(this, getString(R.string.msg_invalid_token), Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces all stored contacts with the response, using the same count, delete-all and tag
     * steps as saveAlertHistory.
     */
    public void saveContacts(List list) {
        failureCount++;
        onRetriesExhausted();
        dbHelperRef = DatabaseHelper.getInstance(this);

        Dao<Contacts, Integer> dao;
        try {
            dao = dbHelperRef.getContactsDao();
        } catch (SQLException e) {
            e.printStackTrace();
            dao = null;
        }

        Objects.requireNonNull(dao);
        DeleteBuilder<Contacts, Integer> deleteBuilder = dao.deleteBuilder();
        try {
            dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (Object item : list) {
            Contacts contacts = (Contacts) item;
            try {
                contacts.setAccountId(accountId);
                dao.createOrUpdate(contacts);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces all stored subscriptions with the response, using the same count, delete-all and
     * tag steps as saveAlertHistory.
     */
    public void saveSubscriptions(List list) {
        failureCount++;
        onRetriesExhausted();
        dbHelperRef = DatabaseHelper.getInstance(this);

        Dao<Subscriptions, Integer> dao;
        try {
            dao = dbHelperRef.getSubscriptionsDao();
        } catch (SQLException e) {
            e.printStackTrace();
            dao = null;
        }

        Objects.requireNonNull(dao);
        DeleteBuilder<Subscriptions, Integer> deleteBuilder = dao.deleteBuilder();
        try {
            dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (Object item : list) {
            Subscriptions subscriptions = (Subscriptions) item;
            try {
                subscriptions.setAccountId(accountId);
                dao.createOrUpdate(subscriptions);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts a failed subscriptions response, in the same way as the other error handlers.
     */
    public void onSubscriptionsNetworkError() {
        failureCount++;
        onRetriesExhausted();
        Toast.makeText(this, getString(R.string.msg_failure_get_subscriptions),
                Toast.LENGTH_SHORT).show();
    }

    public void onSubscriptionsTokenError() {
        failureCount++;
        onRetriesExhausted();
        Toast.makeText(this, getString(R.string.msg_invalid_token), Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the back-press flag that onResume checks, matching what menu code 8 does before it
     * finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MyUsageApp.markCameFromBackPress(this);
    }

    /**
     * The order of steps matters. The dialog builder and loading dialog come before any refresh,
     * the view models before refreshIfStale, the date range before any alerts fetch, migration
     * info before showMigrationDialog, and buildMenuItems before refreshIfStale and
     * routePushScreen, both of which read the flags it sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        DisplayUtil.applyWindowInsets(findViewById(android.R.id.content), R.id.menuActivityRoot);

        context = this;

        Intent intent = getIntent();
        accountId = intent.getStringExtra("accountId");
        accountLogin = intent.getStringExtra("accountLogin");
        token = intent.getStringExtra("token");
        utilityCode = intent.getStringExtra("utilityCode");
        alertToken = intent.getStringExtra("alertToken");
        pushToken = intent.getStringExtra("pushToken");
        isTestMode = intent.getBooleanExtra("isTestMode", false);
        isMultipleAccount = intent.getBooleanExtra("isMultipleAccount", false);
        isMultipleLoginExists = intent.getBooleanExtra("isMultipleLoginExists", false);
        activeMigratedLogin = intent.getStringExtra("activeMigratedLogin");
        migratedLoginStackUrl = intent.getStringExtra("migratedLoginStackUrl");
        pushScreenTag = intent.getStringExtra("pushScreenTag");
        pushMeterId = intent.getStringExtra("pushMeterId");
        isDeepLinkRedirect = intent.getBooleanExtra("isDeepLinkRedirect", false);

        dialogBuilder = new AlertDialog.Builder(context);
        // The loading dialog must exist before refreshAccount calls show on it.
        initDialogView();

        dbHelper = DatabaseHelper.getInstance(this);

        accountId = getIntent().getStringExtra("accountId");

        dbHelper = DatabaseHelper.getInstance(this);

        // Holds the update-prompt state that checkForUpdates reads and saveMigrationDismissed
        // writes.
        forceUpdatePrefs = context.getSharedPreferences("force_update_pref", MODE_PRIVATE);

        logoImage = findViewById(R.id.logo_image);
        menuList = findViewById(R.id.list);
        analytics = FirebaseAnalytics.getInstance(this);
        alertsViewModel = new ViewModelProvider(this).get(AlertsViewModel.class);
        accountViewModel = new ViewModelProvider(this).get(AccountV3ViewModel.class);

        int drawable = DisplayUtil.isDarkThemeActive(context) ? R.drawable.logo_default_dark : R.drawable.logo_default_light;
        GlideHelper.loadUtilityLogo(context, utilityCode, logoImage, drawable);

        dbHelperRef = DatabaseHelper.getInstance(this);
        initDateRange();

        loadMigrationInfo();

        if (!hasLoadedMenu) {
            try {
                buildMenuItems(menuItems);
            } catch (SQLException ex) {
                // A database error while building the menu ends onCreate here. The steps below,
                // including the LiveData observers, then do not run.
                return;
            }

            // Binds each row's "title" and "subtitle" map values to the matching text views in
            // item_menu.
            SimpleAdapter adapter = new SimpleAdapter(context,
                    menuItems,
                    R.layout.item_menu,
                    new String[]{"title", "subtitle"},
                    new int[]{R.id.title, R.id.subtitle});

            menuList.setAdapter(adapter);
            setMenuItemListener();

            hasLoadedMenu = true;
        }
        // After buildMenuItems, which sets the isPrepaid value this check reads.
        refreshIfStale();
        if(isMultipleAccount){
            showMigrationDialog();
        }

        routePushScreen();

        currentVersion = StringUtils.getAppVersionName(context);
        // Update checks need remote config, so without a network only a toast is shown.
        if (GlobalVariables.INSTANCE.isNetworkConnected()) {
            checkForUpdates();
        } else {
            Toast.makeText(this, getString(R.string.msg_network_unavailable), Toast.LENGTH_SHORT)
                    .show();
        }

        // The observers are registered last. LiveData still delivers a value set earlier, such as
        // the reply to a refresh started above in onCreate, once the activity is started.
        observeAccountResults();
        observeSubscriptions();
        observeContacts();
        observeAlertHistory();
    }

    /**
     * Closes any open dialogs so none outlive the activity's window, and unregisters the migration
     * receiver if one was registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        dismissLoadingDialog();
        dismissMessageDialog();
        if (migrationReceiver != null) {
            unregisterReceiver(migrationReceiver);
            migrationReceiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
    }

    /**
     * Refreshes the account on a return from the background, unless the back-press flag is set. In
     * that case the flag is cleared and no refresh happens. The alert token is read again on every
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!MyUsageApp.hasCameFromBackPress(context)) {
            if (wasPaused) {
                refreshAccount();
            }
        } else {
            MyUsageApp.clearActivityState(context);
        }

        alertToken = StringUtils.getAlertToken(context);
   }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Closes dialogs when the screen is hidden, so none stays attached while another activity is
     * in front.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissProgressDialog();
        dismissLoadingDialog();
        dismissMessageDialog();
    }

    /**
     * Returns "<", "==" or ">" for version1 against version2. Every dot-separated segment is first
     * padded to four characters, so plain string order follows numeric order segment by segment.
     * For ("2.3.3", "13") the strings are "   2   3   3" and "  13". At the third character a space
     * sorts below '1', so the result is "<".
     */
    public String compareVersions(String version1, String version2) {
        String s1 = formatVersionForCompare(version1);
        String s2 = formatVersionForCompare(version2);
        int val = s1.compareTo(s2);
        // Equal padded strings leave the default "==". Only a nonzero compareTo changes it.
        String res = "==";
        if (val < 0) {
            res = "<";
        } else if (val > 0)
            res = ">";
        return res;
    }

    /**
     * Records that an update prompt was dismissed. It sets the shown flag and stores the current
     * time only when no first-dismissal time exists yet, so later dismissals keep the original
     * time that checkForUpdates measures its 720 minutes from.
     */
    public void saveMigrationDismissed() {
        SharedPreferences.Editor editor = forceUpdatePrefs.edit();

        isForceDialogShown = true;

        if (firstLaunchTime == 0) {
            firstLaunchTime = System.currentTimeMillis();
            editor.putLong("time_firstLaunch", firstLaunchTime);
        } else {
            firstLaunchTime = forceUpdatePrefs.getLong("time_firstLaunch", firstLaunchTime);
        }

        editor.putBoolean("isForceDialogShown", isForceDialogShown);
        editor.apply();
    }
}
