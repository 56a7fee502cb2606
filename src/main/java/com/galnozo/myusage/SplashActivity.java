/*
 * Decides where to send the user at launch. onCreate applies the stored night mode, reads
 * notification extras and activation preferences, and, when the network is connected, fetches
 * remote config; the result may show an optional or mandatory update dialog before
 * proceedToNextScreen runs. That method sends notification launches to push redirection, an empty
 * login to onboarding or login, and otherwise starts one of two view-model account requests. The
 * results come back through observed LiveData: a success stores the accounts and opens a main
 * screen, while a failure clears activation preferences and opens login with an error flag. Fields
 * filled by loadPreferences and readIntentExtras are read by every later step.
 */
package com.galnozo.myusage;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.data.local.DBWorkerAsync;
import com.galnozo.myusage.data.network.GetAccountApi;
import com.galnozo.myusage.data.network.NetworkResult;
import com.galnozo.myusage.models.Account;
import com.galnozo.myusage.models.entity.AccountV3;
import com.galnozo.myusage.models.entity.MeterV3;
import com.galnozo.myusage.new_ui.BottomNavigationActivity;
import com.galnozo.myusage.new_ui.viewmodel.AccountV3ViewModel;
import com.galnozo.myusage.orm.AccountSavedEventListener;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.orm.SaveAccountClient;
import com.galnozo.myusage.ui.v2hybrid.V2BottomNavigationActivity;
import com.galnozo.myusage.utils.AnalyticsUtil;
import com.galnozo.myusage.utils.DisplayUtil;
import com.galnozo.myusage.utils.GlobalVariables;
import com.galnozo.myusage.utils.StringUtils;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;

import dagger.hilt.android.AndroidEntryPoint;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

@AndroidEntryPoint
public class SplashActivity extends Hilt_SplashActivity implements AccountSavedEventListener {
    /**
     * Read only after fetchAndActivate completes, for the latest version string and the two update
     * flags.
     */
    private final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    private Context appContext;
    /**
     * Set from the "notif_clicked" extra; when true, routing goes to push redirection ahead of any
     * stored login.
     */
    private boolean cameFromNotification;
    private FirebaseAnalytics analytics;
    protected DatabaseHelper databaseHelper;
    protected Dao loginDao;
    protected Dao accountDao;
    private String loginId;
    private String stackUrl;
    private String activationToken;
    private DBWorkerAsync dbWorker;
    private String utilityCode;
    private String latestVersion;
    private String installedVersion;
    private AccountV3ViewModel accountViewModel;
    private List accountList;
    private List groupedAccounts;
    /**
     * These four push fields are copied from intent extras and forwarded unchanged to whichever
     * screen opens next.
     */
    private String pushAccountId;
    private String pushScreenTag;
    private String pushMeterId;
    private String pushServiceType;
    /**
     * Set once the user accepts the update; onResume then sends them to login or onboarding when
     * they come back from the store.
     */
    private boolean openedStore = false;
    private boolean isTestMode;
    private List loginRecords;
    private String accountId;
    private boolean isMigrated;
    private String appWebUrl;
    /**
     * True until the "onboarding_complete" preference is stored; openLoginScreen uses it to choose
     * onboarding over login.
     */
    private boolean isFirstTime;

    /**
     * A Success carries a JSON string parsed into a list of ws.Account and saved; the three error
     * kinds each clear activation prefs and open login with a flag; any other result type is
     * ignored.
     */
    private void handleAccountResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            String responseBody = (String) result.getData();
            // The anonymous TypeToken subclass keeps the generic List element type, so Gson builds
            // Account objects rather than plain maps.
            onAccountsFetched(new Gson().fromJson(responseBody, new TypeToken<List<com.galnozo.myusage.models.ws.Account>>() {
            }.getType()));
        } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
            handleInvalidToken();
        } else if (result instanceof NetworkResult.GetAccountNoAccountError) {
            handleNoAccount();
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            handleConnectionError();
        }
    }

    /**
     * Same dispatch as handleAccountResult, but a Success is parsed as AccountV3 and leads to
     * bottom navigation.
     */
    private void handleDeviceResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            String responseBody = (String) result.getData();
            onAccountsV3Fetched(new Gson().fromJson(responseBody, new TypeToken<List<AccountV3>>() {
            }.getType()));
        } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
            handleDeviceInvalidToken();
        } else if (result instanceof NetworkResult.GetAccountNoAccountError) {
            handleDeviceNoAccount();
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            handleDeviceConnectionError();
        }
    }

    /**
     * The flag is set after launching the store so that the next onResume, when the user returns,
     * routes to login.
     */
    private void onUpdateConfirmed(DialogInterface dialog, int which) {
        openPlayStore();
        openedStore = true;
    }

    private void onUpdateDeclined(DialogInterface dialog, int which) {
        proceedToNextScreen();
    }

    /**
     * Cancelling is possible only when the dialog was built with canDecline, and it is handled
     * exactly like declining.
     */
    private void onUpdateCancelled(DialogInterface dialog) {
        proceedToNextScreen();
    }

    /**
     * A notification launch takes priority over a stored login. An empty loginId (the stored
     * default) goes to login. A stackUrl of "V2" opens the database helpers and fetches legacy accounts;
     * any other value fetches V3 accounts from that stack.
     */
    private void proceedToNextScreen() {
        if (cameFromNotification) {
            routeNotification();
        } else if (loginId != null && !loginId.isEmpty()) {
            StringUtils.loadAlertsUrl(appContext);
            if (stackUrl.equals("V2")) {
                initDatabase();
                loadAccountsV3();
            } else {
                loadAccountsLegacy();
            }
        } else {
            openLoginScreen();
        }
    }

    /**
     * Tags every account and each of its meters with loginId, then inserts the meters one account
     * at a time; an empty list inserts nothing.
     */
    private void saveMeters(List accountList) {

        for (int i = 0; i < accountList.size(); i++) {
            AccountV3 account = (AccountV3) accountList.get(i);
            List<MeterV3> deviceList = account.getMeterV3s();
            account.setAccountLogin(loginId);
            for (int j = 0; j < deviceList.size(); j++) {
                MeterV3 device = deviceList.get(j);
                // Meters copy the login just set on their account, so both carry the same loginId.
                device.setAccountLogin(account.getAccountLogin());
            }
            dbWorker.insertMeterV3Data(deviceList);
        }

    }

    /**
     * Tries the store app's market: URI first; if no activity handles it,
     * ActivityNotFoundException falls back to the web listing.
     */
    private void openPlayStore() {
        try {
            Uri uri = Uri.parse("market://details?id=" + appContext.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openPlayStoreWeb();
        }
    }

    private void openPlayStoreWeb() {
        String url = "https://play.google.com/store/apps/details?id=" + appContext.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // If no app can open the web URL, nothing is started and the splash screen stays visible.
        if (intent.resolveActivity(appContext.getPackageManager()) != null) {
            appContext.startActivity(intent);
        }
    }

    /**
     * With canDecline false, the dialog has only the positive button and cannot be cancelled, so
     * opening the store is the only way out; the cancel listener is always registered but fires
     * only when cancelling is allowed.
     */
    private void showUpdateDialog(String message, boolean canDecline) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.force_update_title));
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.force_update_yes), this::onUpdateConfirmed);
        if (canDecline) {
            builder.setNegativeButton(getString(R.string.force_update_nah), this::onUpdateDeclined);
        }
        builder.setCancelable(canDecline);
        builder.setOnCancelListener(this::onUpdateCancelled);
        AlertDialog dialog = builder.create();
        // Button colours are set in onShow because getButton returns the dialog's buttons only
        // after it has been shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button btnPositive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                btnPositive.setTextColor(getResources().getColor(R.color.button_enabled));
                Button btnNegative = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                btnNegative.setTextColor(getResources().getColor(R.color.button_enabled));
            }
        });
        dialog.show();
    }

    private void loadAccountsV3() {
        // Sends the activation token and device id, with the test-mode flag and loginId.
        accountViewModel.makeGetAccountRequest(GetAccountApi.tokenParams(activationToken, LoginActivity.getDeviceId(this)), isTestMode, loginId);
    }

    /**
     * Builds a body with keys "token" and "device" and passes stackUrl as the request's target
     * stack.
     */
    private void loadAccountsLegacy() {
        HashMap<String, String> requestBodyMap = new HashMap<>();

        requestBodyMap.put("token", activationToken);
        requestBodyMap.put("device", LoginActivity.getDeviceId(this));
        accountViewModel.makeGetAccountV3Request(requestBodyMap, isTestMode, stackUrl);
    }

    private void checkFeatureUpdate() {
        // Only a result of exactly 1 shows the optional dialog; 0, -1 or any other value goes
        // straight on.
        int result = StringUtils.compareVersions(latestVersion, installedVersion);
        if (result == 1) {
            showUpdateDialog(remoteConfig.getString("force_update_message_android"), true);
        } else {
            proceedToNextScreen();
        }
    }

    /**
     * Same as checkFeatureUpdate, except the dialog cannot be declined or cancelled.
     */
    private void checkForceUpdate() {
        int result = StringUtils.compareVersions(latestVersion, installedVersion);
        if (result == 1) {
            showUpdateDialog(remoteConfig.getString("force_update_message_android"), false);
        } else {
            proceedToNextScreen();
        }
    }

    /**
     * Removes every key, including loginId, so on the next launch loadPreferences reads "" and
     * routing goes to login or onboarding.
     */
    private void clearActivationPrefs() {
        SharedPreferences.Editor editor = getSharedPreferences("USER_ACTIVATE_PREF", MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * With a stored preference, the four branches reduce to this: the explicit dark flag decides
     * (true gives YES, false gives NO) whatever isDarkThemeActive reports; with no preference, the
     * app follows the system, matching SettingsActivity's first option, which clears the
     * preference.
     */
    private void applyNightMode() {
        if (DisplayUtil.hasDisplayModePreference(appContext)) {
            if (DisplayUtil.isDarkThemeActive(appContext) && !DisplayUtil.isDarkMode(appContext)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else if (!DisplayUtil.isDarkThemeActive(appContext) && DisplayUtil.isDarkMode(appContext)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else if (DisplayUtil.isDarkThemeActive(appContext) && DisplayUtil.isDarkMode(appContext)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else if (!DisplayUtil.isDarkThemeActive(appContext) && !DisplayUtil.isDarkMode(appContext)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    private void checkRemoteConfig() {
        // Because the listener is bound to this activity, Play Services removes it when the
        // activity stops.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, this::onRemoteConfigFetched);
    }

    private void loadPreferences() {
        // Missing keys default to "" and false; an empty loginId is what sends proceedToNextScreen
        // to the login path.
        SharedPreferences pref = getSharedPreferences("USER_ACTIVATE_PREF", MODE_PRIVATE);
        loginId = pref.getString("loginId", "");
        stackUrl = pref.getString("stackUrl", "");
        activationToken = pref.getString("activationToken", "");
        utilityCode = pref.getString("utilityCode", "");
        isTestMode = pref.getBoolean("isTestMode", false);
    }

    private void observeAccountsResult() {
        accountViewModel.getAccountData().observe(this, this::handleAccountResult);
    }

    private void observeDeviceResult() {
        accountViewModel.getAccountV3Data().observe(this, this::handleDeviceResult);
    }

    /**
     * Opens push redirection whenever cameFromNotification is set, whether or not this activity is
     * the task root.
     */
    private void routeNotification() {
        if (!isTaskRoot() && cameFromNotification) {
            openPushRedirection();
        } else if (cameFromNotification) {
            openPushRedirection();
        }
    }

    /**
     * A DAO that fails to open is only logged and left null; onAccountSavedWithId checks
     * accountDao for null and logs instead of navigating.
     */
    private void initDatabase() {
        databaseHelper = DatabaseHelper.getInstance(this);
        try {
            loginDao = databaseHelper.getLoginDao();
        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), "Unable to read logins from database");
        }
        try {
            accountDao = databaseHelper.getAccountDao();

        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), "Error reading database", e);
        }
    }

    /**
     * The force flag is checked first, so if both flags are true the dialog cannot be declined; a
     * failed fetch opens login with DeviceConnectionError without clearing prefs.
     */
    private void onRemoteConfigFetched(Task task) {
        if (task.isSuccessful()) {
            latestVersion = remoteConfig.getString("myusage_current_version_android");
            if (remoteConfig.getBoolean("force_update_required_android")) {
                checkForceUpdate();
            } else if (remoteConfig.getBoolean("feature_update_required_android")) {
                checkFeatureUpdate();
            } else {
                proceedToNextScreen();
            }
        } else {
            openLoginWithDeviceError();
        }
    }

    /**
     * Passes the login state and push extras on, then finishes so Back does not return here; note
     * the extra key is "isTest_Mode".
     */
    public void openBottomNavigation() {
        Intent intent = new Intent(SplashActivity.this, BottomNavigationActivity.class);
        intent.putExtra("isTest_Mode", isTestMode);
        intent.putExtra("accountLogin", loginId);
        intent.putExtra("utility", utilityCode);
        intent.putExtra("stackUrl", stackUrl);
        intent.putExtra("activationToken", activationToken);
        intent.putExtra("cameFromNotification", cameFromNotification);
        intent.putExtra("pushAccountID", pushAccountId);
        intent.putExtra("pushScreenTag", pushScreenTag);
        intent.putExtra("pushMeterID", pushMeterId);
        intent.putExtra("pushServiceType", pushServiceType);
        startActivity(intent);
        finish();
    }

    @Override
    public void onAccountSaved() {
        Toast.makeText(this, getString(R.string.label_failed_save), Toast.LENGTH_SHORT).show();
        openLoginScreen();
    }

    public void openLoginScreen() {
        Intent intent = new Intent(SplashActivity.this, isFirstTime ? OnboardingActivity.class : LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onAccountSavedWithId(String id) {
        MyUsageApp.recordAccountCallTime(appContext);
        if (accountDao != null) {
            try {
                loginRecords = accountDao.queryForEq("accountLogin", id);
            } catch (SQLException e) {
                Timber.d(e, "Error reading database");
            }

            // If no row matches, accountId keeps its previous value, which is null on first use.
            if (loginRecords != null && !loginRecords.isEmpty()) {
                accountId = ((Account) loginRecords.get(0)).getAccountId();
            }
            Account accounts = null;
            try {
                accounts = databaseHelper.getAccountDao().queryForEq("accountId", accountId).get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (accounts != null) {
                isMigrated = accounts.getIsMigrated();
                appWebUrl = accounts.getAppWebUIURL();
            }
            Intent intent;
            if (isMigrated) {
                intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.putExtra("accountMigrated", true);
                intent.putExtra("stackURL", stackUrl);
                intent.putExtra("accountLogin", id);
            } else {
                if (appWebUrl != null && !appWebUrl.isEmpty()) {
                    intent = new Intent(SplashActivity.this, V2BottomNavigationActivity.class);
                } else {
                    intent = new Intent(SplashActivity.this, AccountSelectActivity.class);
                }
                intent.putExtra("token", activationToken);
                intent.putExtra("accountLogin", id);
                intent.putExtra("isTest_Mode", isTestMode);
                intent.putExtra("loginSelectedItem", loginId);
                intent.putExtra("utilityCode", utilityCode);
                intent.putExtra("stackURL", stackUrl);
                intent.putExtra("cameFromNotification", cameFromNotification);
                intent.putExtra("pushAccountID", pushAccountId);
                intent.putExtra("pushScreenTag", pushScreenTag);
                intent.putExtra("pushMeterID", pushMeterId);
                intent.putExtra("pushServiceType", pushServiceType);
                // The utility user property is recorded only on the non-migrated path.
                MyUsageApp.setUserProperty(analytics, "user_utility", utilityCode);
            }
            startActivity(intent);
        } else {
            Timber.e("accountDao is null");
        }
    }

    public void openLoginWithConnectionError() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("GetAccountConnectionError", true);
        startActivity(intent);
        finish();
    }

    public void openLoginWithDeviceError() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("DeviceConnectionError", true);
        startActivity(intent);
        finish();
    }

    public void openLoginNoAccount() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("GetAccountNoAccountError", true);
        startActivity(intent);
        finish();
    }

    public void openLoginTokenError() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("GetAccountTokenError", true);
        startActivity(intent);
        finish();
    }

    /**
     * Converts the raw list to a ws.Account array and runs SaveAccountClient with this activity as
     * listener; the outcome comes back through onAccountSaved or onAccountSavedWithId.
     */
    public void saveAccounts(List accounts) {
        SaveAccountClient accountClient = new SaveAccountClient();
        accountClient.setAccountLogin(loginId);
        accountClient.addListener(this);
        com.galnozo.myusage.models.ws.Account[] accountArray = new com.galnozo.myusage.models.ws.Account[accounts.size()];
        accountClient.execute(((com.galnozo.myusage.models.ws.Account[]) accounts.toArray(accountArray)));
    }

    /**
     * Each error handler below clears activation prefs first, then opens login with one error
     * flag.
     */
    public void handleConnectionError() {
        clearActivationPrefs();
        openLoginWithConnectionError();
    }

    public void handleInvalidToken() {
        clearActivationPrefs();
        openLoginTokenError();
    }

    public void handleNoAccount() {
        clearActivationPrefs();
        openLoginNoAccount();
    }

    public void onAccountsFetched(List accountList) {
        AnalyticsUtil.logGetAccountCall(analytics);
        saveAccounts(accountList);
    }

    /**
     * Device-side connection errors reuse the GetAccountConnectionError flag, not
     * DeviceConnectionError.
     */
    public void handleDeviceConnectionError() {
        clearActivationPrefs();
        openLoginWithConnectionError();
    }

    public void handleDeviceInvalidToken() {
        clearActivationPrefs();
        openLoginTokenError();
    }

    public void handleDeviceNoAccount() {
        clearActivationPrefs();
        openLoginNoAccount();
    }

    /**
     * Meters are stored before the account data update, and only then does bottom navigation open
     * and finish this screen.
     */
    public void onAccountsV3Fetched(List accounts) {
        saveMeters(accounts);
        dbWorker.updateAccountV3Data(loginId, accounts);
        openBottomNavigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps are ordered: night mode is set before any UI, extras and preferences are read
        // before routing, and dbWorker and the view model exist before the config callback can use
        // them.
        super.onCreate(savedInstanceState);
        appContext = this;
        applyNightMode();
        readIntentExtras(getIntent());
        installedVersion = StringUtils.getAppVersionName(appContext);
        analytics = FirebaseAnalytics.getInstance(this);
        accountViewModel = new ViewModelProvider(this).get(AccountV3ViewModel.class);
        accountList = new ArrayList();
        groupedAccounts = new ArrayList<>();
        observeAccounts();
        dbWorker = new DBWorkerAsync(this);
        loadPreferences();
        // With no connection, remote config is skipped and login opens with DeviceConnectionError.
        if (GlobalVariables.INSTANCE.isNetworkConnected()) {
            checkRemoteConfig();
        } else {
            openLoginWithDeviceError();
        }
        SharedPreferences preferences = getSharedPreferences("onboarding_pref", MODE_PRIVATE);
        // True when "onboarding_complete" is absent or false.
        isFirstTime = !preferences.getBoolean("onboarding_complete", false);
        observeDeviceResult();
        observeAccountsResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If openedStore is set, the user is back from the store, so they are sent to login or
        // onboarding instead of waiting here.
        readIntentExtras(getIntent());
        if (openedStore) {
            openLoginScreen();
        }
    }

    /**
     * Each emitted list is copied, sorted primary-first and saved to preferences through
     * StringUtils.
     */
    public void observeAccounts() {
        accountViewModel.getAccountDataList().observe(this, new Observer<List<AccountV3>>() {
            @Override
            public void onChanged(List<AccountV3> accountList) {
                // The copy of accountList is cleared at once, so only the newly emitted accounts
                // end up in the sorted list.
                List oldList = new ArrayList(SplashActivity.this.accountList);
                oldList.clear();
                oldList.addAll(accountList);
                groupedAccounts = StringUtils.sortPrimaryFirst(oldList);
                StringUtils.saveAccountV3DataList(appContext, groupedAccounts);
            }
        });
    }

    /**
     * With no extras bundle, all push fields keep their earlier values; "notif_clicked" defaults
     * to false.
     */
    public void readIntentExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            cameFromNotification = extras.getBoolean("notif_clicked", false);
            pushAccountId = extras.getString("accountID");
            pushScreenTag = extras.getString("screenTag");
            pushMeterId = extras.getString("meterID");
            pushServiceType = extras.getString("serviceType");
        }
    }

    /**
     * Forwards the same keys readIntentExtras read, plus fromSplash; CLEAR_TOP with SINGLE_TOP
     * reuses an existing instance, and the MAIN action with the LAUNCHER category is set
     * explicitly before the splash finishes.
     */
    public void openPushRedirection() {
        Intent intent = new Intent(this, PushRedirectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("fromSplash", true);
        intent.putExtra("notif_clicked", cameFromNotification);
        intent.putExtra("screenTag", pushScreenTag);
        intent.putExtra("accountID", pushAccountId);
        intent.putExtra("meterID", pushMeterId);
        intent.putExtra("serviceType", pushServiceType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        startActivity(intent);
        finish();
    }
}
