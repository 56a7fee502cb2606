/*
 * Hosts the signed-in account screens: a toolbar account spinner, a bottom navigation bar and a
 * fragment container whose tab fragments are built from the selected account's paths and tokens.
 * onCreate reads the launch extras, gets four view models and starts observing the account list,
 * whose emissions fill the spinner. The spinner's selection listener copies the chosen account
 * into fields through selectAccount, rebuilds the menu and home fragment when needed, and starts
 * push registration. Notification extras, from launch or onNewIntent, lead handlePushNavigation to
 * pick the matching account and tab through NavigationStateViewModel, whose combined state drives
 * the bottom bar. The spinner position is persisted through StringUtils and reread on resume,
 * where the notification-permission snackbar is also shown or dismissed.
 */
package com.galnozo.myusage.new_ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.LoginActivity;
import com.galnozo.myusage.MyUsageApp;
import com.galnozo.myusage.R;
import com.galnozo.myusage.ReportOutageActivity;
import com.galnozo.myusage.data.network.NetworkResult;
import com.galnozo.myusage.data.network.PushRegisterApi;
import com.galnozo.myusage.models.entity.AccountV3;
import com.galnozo.myusage.new_ui.adapter.CustomSpinnerAdapter;
import com.galnozo.myusage.new_ui.viewmodel.AccountV3ViewModel;
import com.galnozo.myusage.new_ui.viewmodel.ActivateViewModel;
import com.galnozo.myusage.new_ui.viewmodel.NavigationStateViewModel;
import com.galnozo.myusage.new_ui.viewmodel.RegisteredPushViewModel;
import com.galnozo.myusage.utils.AnalyticsUtil;
import com.galnozo.myusage.utils.DisplayUtil;
import com.galnozo.myusage.utils.PushDisabledAlertDialog;
import com.galnozo.myusage.utils.StringUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import dagger.hilt.android.AndroidEntryPoint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import timber.log.Timber;

/**
 * Hilt entry point; the class extends the generated Hilt_ base, which performs injection inside
 * super.onCreate, so onCreate's own body runs after it.
 */
@AndroidEntryPoint
public class BottomNavigationActivity extends Hilt_BottomNavigationActivity {

    private String stackUrl;
    private String utility;
    private String activationToken;
    /**
     * Enabled state of the account at the spinner position last reported; a disabled account only
     * shows a toast and changes nothing else.
     */
    private Boolean accountEnabled;
    /**
     * Activation logins appended by observeActivations on every emission, so entries accumulate
     * rather than being replaced.
     */
    private List activations;
    private String accountId;
    private String accountLogin;
    private CustomSpinnerAdapter spinnerAdapter;
    /**
     * accounts backs the spinner and is sorted primary-first, so every stored index refers to that
     * order; cachedAccounts holds registered-push data; allAccounts is the full data list written
     * to preferences.
     */
    private List accounts, cachedAccounts, allAccounts;
    private TextView accountNameView;
    private TextView accountIdView;
    private Spinner accountSpinner;
    private ImageView spinnerArrow;
    private LinearLayout spinnerContainer;
    /**
     * Per-account values copied from the selected AccountV3 by selectAccount and passed into each
     * tab fragment; outageUrl is set separately in the spinner listener.
     */
    private String muStackToken, homePath, historyPath, alertsPath, paymentPath, usagePath, outageUrl;
    /**
     * Index into accounts of the current account; it is also persisted through StringUtils so
     * onResume and the spinner listener can restore it.
     */
    private Integer selectedIndex;
    private BottomNavigationViewEx bottomNav;
    /**
     * Page argument taken from the second value of the navigation state and passed only to the
     * History and Payment fragments.
     */
    private String pageArg;
    private AccountV3ViewModel accountViewModel;
    private ActivateViewModel activateViewModel;
    private RegisteredPushViewModel registeredPushViewModel;
    private NavigationStateViewModel navigationStateViewModel;
    /**
     * LiveData handles are kept so their observers can be removed before the same data is observed
     * again, which stops repeated calls from stacking observers.
     */
    private LiveData accountListLiveData, accountDataListLiveData, registeredPushLiveData, pushAccountLiveData;
    private String pushAccountId, pushMeterId, pushServiceType, pushScreenTag, fcmToken, appVersionName;
    /**
     * Set from the selected account's "1" flags and used by setupBottomMenu to choose which menu
     * resource to inflate.
     */
    boolean hasOutageDisplay, hasPaymentDisplay, utilityPrefSaved;
    private boolean accountFound, remindLaterClicked, neverShowAgain;
    /**
     * Request code passed with the POST_NOTIFICATIONS request and matched in
     * onRequestPermissionsResult.
     */
    final int notificationPermissionRequestCode = 112;
    public boolean isTestMode;
    /**
     * True from the permission request until its result arrives; while true, onResume keeps the
     * push snackbar hidden.
     */
    private boolean permissionRequested;
    private boolean notificationsEnabled;
    /**
     * Set from the intent extras; when true, handlePushNavigation runs once accounts are available
     * and then clears it.
     */
    private boolean cameFromNotification;
    /**
     * Set when MyUsageApp reports a return by back press; makes the spinner listener reuse the
     * persisted position and rebuild the home fragment.
     */
    private boolean refreshNeeded;
    /**
     * True only when the activity is created without saved state; the first valid spinner
     * selection clears it after showing the home fragment.
     */
    private boolean firstLaunch = false;
    private String utilityDate, savedUtilityDate;
    private boolean isPrepaid;
    private SharedPreferences prefs;
    /**
     * Set by handlePushNavigation so the next spinner callback takes the persisted push account
     * position instead of the reported one.
     */
    private boolean pendingAccountSwitch;
    /**
     * Set by onUserInteraction and cleared after the spinner listener acts, so programmatic
     * selections can be told apart from ones following user input.
     */
    private boolean userInteracted;
    private int sdkVersion;
    private String pushToken, language;
    /**
     * promptTimestamp is the stored remind-later time in milliseconds; the three values below are
     * filled by loadDisplayFlags to measure seconds since it.
     */
    private long promptTimestamp;
    private long currentMillis, elapsedMillis, elapsedSeconds;
    private String accountPrefix;
    private FirebaseAnalytics analytics;
    private Context context;
    private Snackbar snackbar;
    private PushDisabledAlertDialog pushAlertDialog;
    private int selectedMenuItemId;
    private String singleAccountLogin, linkedAccountMessage, negativeLabel, positiveLabel;
    /**
     * Starts at -1, which no masked night-mode value equals, so the first onResume always marks
     * themeChanged.
     */
    private int uiMode = -1;
    private boolean themeChanged = false;

    /**
     * Maps the tapped menu id to a tab, records it in the view model so it survives a theme
     * change, and swaps in the matching fragment; returning true marks the item as selected.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener navigationItemListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            int id = item.getItemId();
            NavigationStateViewModel.NavigationTab tab = NavigationStateViewModel.toNavigationTab(id);
            navigationStateViewModel.setCurrentTab(tab);
            showFragment(tab);
            return true;
        }
    };

    /**
     * Builds a new SimpleDateFormat on each call using the default locale; onCreate passes the
     * pattern "dd/MM/yy" for the current time.
     */
    public static String formatDate(long temp, String formatString) {
        DateFormat format = new SimpleDateFormat(formatString);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(temp);
        return format.format(calendar.getTime());
    }

    /**
     * Stores the selected account's push token in preferences first, then sends the registration
     * with the FCM token; both fields must already be set.
     */
    private void refreshPushRegistration() {
        savePushToken();
        registerPush(fcmToken);
    }

    /**
     * Searches accounts for pushAccountId and stops at the first match; pushScreenTag must be
     * non-null here because it is dereferenced by contains and by the switch.
     */
    private void handlePushNavigation() {
        for (int i = 0; i < accounts.size(); i++) {
            if (((AccountV3) accounts.get(i)).getAccountId().equals(pushAccountId)) {
                accountFound = true;
                pendingAccountSwitch = true;
                userInteracted = false;
                // The index is persisted because the spinner listener, seeing
                // pendingAccountSwitch, rereads the position from storage rather than using the
                // one it was given.
                selectedIndex = i;
                StringUtils.saveSpinnerPosition(context, selectedIndex);
                // For a usage push with a service type, e.g. utility "X", account "123", type "E",
                // meter "9", the path becomes
                // "#/account/history/usage/X/123?ServiceType=E&Meter=9".
                if (pushScreenTag.contains("Usage") && pushServiceType != null && !pushServiceType.isEmpty()) {
                    usagePath = "#/account/history/usage/" + utility + "/" + pushAccountId + "?ServiceType=" + pushServiceType + "&Meter=" + pushMeterId;
                }
                // The push redirection is logged and the push source flag set only when the
                // session did not start from a deep link.
                if (!AnalyticsUtil.isDeepLinkSource(this)) {
                    AnalyticsUtil.logPushRedirection(analytics, pushScreenTag, utility);
                    AnalyticsUtil.setPushSource(this, true);
                }
                // PaymentV3 opens the payment tab, BalanceV3 and UsageV3 open history with
                // different paths, SummaryV3 and DefaultV3 open home, and any other tag leaves the
                // tab unchanged.
                if (Objects.equals(pushScreenTag, "PaymentV3")) {
                    navigationStateViewModel.select(
                            NavigationStateViewModel.NavigationTab.TAB_PAYMENT,
                            paymentPath
                    );
                } else {
                    switch (pushScreenTag) {
                        case "BalanceV3":
                            navigationStateViewModel.select(
                                    NavigationStateViewModel.NavigationTab.TAB_HISTORY,
                                    historyPath
                            );
                            break;
                        case "UsageV3":
                            navigationStateViewModel.select(
                                    NavigationStateViewModel.NavigationTab.TAB_HISTORY,
                                    usagePath
                            );
                            break;
                    }
                    if (Objects.equals(pushScreenTag, "SummaryV3") || Objects.equals(pushScreenTag, "DefaultV3")) {
                        navigationStateViewModel.select(
                                NavigationStateViewModel.NavigationTab.TAB_HOME,
                                homePath
                        );
                    }
                }
                // Breaking on the match keeps accountFound true; each non-matching account before
                // a match resets it to false.
                break;
            } else {
                accountFound = false;
            }
        }
        // The push account is not among this login's accounts, so it is looked up by id, which may
        // offer to switch to the login that owns it.
        if (!accountFound) {
            loadSingleAccountOrPush();
        }
        // If no account matched, selectedIndex still holds the previous selection, so the header
        // and fields stay on that account.
        accountSpinner.setSelection(selectedIndex);
        selectAccount(selectedIndex);
        updateAccountHeader(selectedIndex);
        cameFromNotification = false;
    }

    /**
     * Each tab fragment receives the current account's fields; History and Payment also get
     * pageArg, Outage takes language and outageUrl instead of a token and path, and an unmatched
     * tab yields null, which showFragment ignores.
     */
    private Fragment createFragment(NavigationStateViewModel.NavigationTab tab) {
        switch (tab) {
            case TAB_HOME:
                return HomeFragment.newInstance(
                        utility,
                        stackUrl,
                        isTestMode,
                        accountLogin,
                        muStackToken,
                        homePath,
                        activationToken,
                        selectedIndex
                );
            case TAB_HISTORY:
                return HistoryFragment.newInstance(
                        utility,
                        stackUrl,
                        isTestMode,
                        accountLogin,
                        muStackToken,
                        historyPath,
                        activationToken,
                        selectedIndex,
                        pageArg
                );
            case TAB_PAYMENT:
                return PaymentFragment.newInstance(
                        utility,
                        stackUrl,
                        isTestMode,
                        accountLogin,
                        muStackToken,
                        paymentPath,
                        activationToken,
                        selectedIndex,
                        pageArg
                );
            case TAB_OUTAGE:
                return OutageFragment.newInstance(
                        utility,
                        stackUrl,
                        accountLogin,
                        isTestMode,
                        selectedIndex,
                        activationToken,
                        language,
                        outageUrl
                );
            case TAB_ALERT:
                return AlertsFragment.newInstance(
                        utility,
                        stackUrl,
                        isTestMode,
                        accountLogin,
                        muStackToken,
                        alertsPath,
                        activationToken,
                        selectedIndex
                );
            default:
                return null;
        }
    }
    /**
     * selectedIndex must be a valid position in accounts; the header shows that account's name and
     * id.
     */
    private void updateAccountHeader(int selectedIndex) {
        accountSpinner.setSelection(selectedIndex);
        accountNameView.setText(((AccountV3) accounts.get(selectedIndex)).getName());
        accountIdView.setText(((AccountV3) accounts.get(selectedIndex)).getAccountId());
    }

    /**
     * A null or empty result leaves the previous cache untouched; otherwise the cache is replaced
     * wholesale.
     */
    private void cacheAccounts(List data) {
        if (data != null && !data.isEmpty()) {
            cachedAccounts.clear();
            cachedAccounts.addAll(data);
        }
    }

    /**
     * Persists the freshly fetched FCM token before registering, so the next initPushAndFcm finds
     * it in preferences and skips the fetch.
     */
    private void onFcmTokenReady(String token) {
        fcmToken = token;
        StringUtils.saveFcmToken(context, fcmToken);
        refreshPushRegistration();
    }

    /**
     * The pair holds a tab and a page argument; pageArg is set first so the fragment created by
     * the triggered listener receives it. Selecting the item fires navigationItemListener, which
     * calls showFragment. Outage and Alert tabs do not change the selection here.
     */
    private void onNavigationChanged(Pair state) {
        if (state != null) {
            pageArg = (String) state.getSecond();
            bottomNav.setOnNavigationItemSelectedListener(navigationItemListener);
            if (((NavigationStateViewModel.NavigationTab) state.getFirst()).equals(NavigationStateViewModel.NavigationTab.TAB_PAYMENT)) {
                bottomNav.setSelectedItemId(R.id.menu_payment);
            } else if (((NavigationStateViewModel.NavigationTab) state.getFirst()).equals(NavigationStateViewModel.NavigationTab.TAB_HISTORY)) {
                bottomNav.setSelectedItemId(R.id.menu_history);
            } else if (((NavigationStateViewModel.NavigationTab) state.getFirst()).equals(NavigationStateViewModel.NavigationTab.TAB_HOME)) {
                bottomNav.setSelectedItemId(R.id.menu_home);
            }
        }
    }

    /**
     * Every failure variant only logs; success saves the token again. Result types not listed here
     * are ignored.
     */
    private void onPushRegisterResult(NetworkResult networkResult) {
        if (networkResult instanceof NetworkResult.Success) {
            onPushRegisterSuccess();
        } else if (networkResult instanceof NetworkResult.GetAccountInvalidToken) {
            onPushRegisterFailed();
        } else if (networkResult instanceof NetworkResult.GetAccountNoAccountError) {
            onPushRegisterFailed();
        } else if (networkResult instanceof NetworkResult.ConnectionError || networkResult instanceof NetworkResult.Error) {
            onPushRegisterFailed();
        }
    }

    /**
     * Each tab switch is added to the back stack, tagged with the tab's enum name.
     */
    private void showFragment(NavigationStateViewModel.NavigationTab tab) {
        Fragment fragment = createFragment(tab);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, tab.name())
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Called from both onCreate and onResume; the observers are removed first so emissions are not
     * handled twice. Both LiveData fields are assigned together, so checking one covers both.
     */
    private void loadAccounts(Boolean firstOpen) {
        if (accountListLiveData != null) {
            accountListLiveData.removeObservers(this);
            accountDataListLiveData.removeObservers(this);
        }
        accountListLiveData = accountViewModel.getAccountList(accountLogin);
        accountListLiveData.observe(this, list -> {
            // The emission is copied into a new list and sorted primary-first, and that list
            // replaces accounts, so stored indices follow the sorted order.
            List updated = new ArrayList(accounts);
            updated.clear();
            updated.addAll((List) list);
            accounts = StringUtils.sortPrimaryFirst(updated);

            // With a single account the arrow is hidden, and the container click below also
            // ignores taps, so the spinner cannot be opened.
            if (accounts.size() == 1) {
                spinnerArrow.setVisibility(View.GONE);
            }

            // A new adapter is built on every emission, and the click and selection listeners are
            // attached again after it is set.
            spinnerAdapter = new CustomSpinnerAdapter(
                    context,
                    accounts,
                    accountPrefix,
                    accountNameView
            );
            accountSpinner.setAdapter(spinnerAdapter);
            if (DisplayUtil.isDarkThemeActive(context)) {
                accountSpinner.setPopupBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.rounded_background_dark));
            } else {
                accountSpinner.setPopupBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.rounded_background_light));
            }
            setSpinnerClicks();
            setupAccountSpinner(firstOpen);
        });

        // The full account data list is sorted the same way and saved to preferences through
        // StringUtils on each emission.
        accountDataListLiveData = accountViewModel.getAccountDataList();
        accountDataListLiveData.observe(this, list -> {
            List updatedList = new ArrayList(accounts);
            updatedList.clear();
            updatedList.addAll((List) list);
            allAccounts = StringUtils.sortPrimaryFirst(updatedList);
            StringUtils.saveAccountV3DataList(context, allAccounts);
        });
    }

    /**
     * Each emission is appended to activations, never replacing earlier entries.
     */
    private void observeActivations() {
        activateViewModel.getActivateLoginList().observe(this, list -> activations.addAll(list));
    }

    /**
     * Reads the notification state at call time rather than using the field. The parameters carry
     * the device id, the selected account's push token and the FCM token, with migration off and
     * an empty old device id.
     */
    private void registerPush(String token) {
        boolean notificationsEnabled = MyUsageApp.areNotificationsEnabled(context);
        boolean isTabletMode = LoginActivity.isTablet(BottomNavigationActivity.this);
        boolean isActiveMigration = false;
        String oldDeviceId = "";
        registeredPushViewModel.makePushRequest(
                PushRegisterApi.createParams(
                        notificationsEnabled,
                        LoginActivity.getDeviceId(BottomNavigationActivity.this),
                        pushToken,
                        token,
                        false,
                        isActiveMigration,
                        oldDeviceId,
                        false
                ),
                isTestMode,
                true,
                stackUrl,
                accountId,
                accountLogin,
                fcmToken,
                sdkVersion,
                appVersionName,
                null,
                null
        );
    }

    /**
     * Only logs; the stored token is left as it was.
     */
    public void onPushRegisterFailed() {
        Timber.d("Push Register failed");
    }

    /**
     * Saves the token again once the server accepts the registration.
     */
    public void onPushRegisterSuccess() {
        StringUtils.saveFcmToken(context, fcmToken);
    }

    /**
     * Fields change only when the intent has an extras bundle; the keys match those read in
     * onCreate.
     */
    public void readPushExtras(Intent intent) {
        Bundle b = intent.getExtras();
        if (b != null) {
            cameFromNotification = b.getBoolean("cameFromNotification", false);
            pushAccountId = b.getString("pushAccountID");
            pushMeterId = b.getString("pushMeterID");
            pushServiceType = b.getString("pushServiceType");
            pushScreenTag = b.getString("pushScreenTag");
        }
    }

    /**
     * Re-observes registered pushes for the current accountLogin, removing the earlier observer
     * first because the login can change between calls.
     */
    public void observeRegisteredPush() {
        if (registeredPushLiveData != null) {
            registeredPushLiveData.removeObservers(this);
        }
        registeredPushLiveData = registeredPushViewModel.observeRegisteredPushesForAccount(accountLogin);
        registeredPushLiveData.observe(this, data -> {
                    cacheAccounts((List) data);
                });
    }

    public String getAccountId() {
        return accountId;
    }

    public long nowMillis() {
        return System.currentTimeMillis();
    }

    public String getUtilityCode() {
        return utility;
    }

    /**
     * Runs on every valid spinner selection, so registration repeats for each account chosen. A
     * cached token from "FCM_TOKEN" registers at once; otherwise Firebase is asked for one and
     * registration follows asynchronously in onFcmTokenReady.
     */
    public void initPushAndFcm() {
        observeRegisteredPush();
        fcmToken = getSharedPreferences("FCM_TOKEN", MODE_PRIVATE)
                .getString("REG_ID", null);
        sdkVersion = Build.VERSION.SDK_INT;
        appVersionName = StringUtils.getAppVersionName(context);
        if (fcmToken != null) {
            refreshPushRegistration();
        } else {
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(token -> onFcmTokenReady(token));
        }
    }

    /**
     * Computes seconds since the remind-later time; e.g. a timestamp 100,000,000 ms in the past
     * gives 100,000 seconds, which passes the 86,400-second check used by callers.
     */
    public void loadDisplayFlags() {
        remindLaterClicked = DisplayUtil.isRemindLaterClicked(context);
        neverShowAgain = DisplayUtil.isNeverShowAgain(context);
        promptTimestamp = DisplayUtil.getRemindLaterTime(context);
        currentMillis = System.currentTimeMillis();
        elapsedMillis = currentMillis - promptTimestamp;
        elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(elapsedMillis);
    }

    /**
     * The snackbar is anchored to the bottom bar inside the container view; the returned instance
     * is kept so onResume can check isShown and dismiss it.
     */
    public void showPushSnackbar() {
        snackbar =
                pushAlertDialog.showSnackbar(
                        getApplicationContext(),
                        findViewById(R.id.container),
                        getResources().getColor(R.color.brightBlueColor),
                        getResources().getColor(R.color.black),
                        bottomNav,
                        true,
                        R.layout.snackbarlayout,
                        R.id.never_show_push_button_layout,
                        R.id.remindme_push_button_layout,
                        this,
                        R.string.text_turn_on,
                        R.string.enable_push_notifications_message,
                        R.string.remind_me
                );
    }

    /**
     * The selected item id is read before the menu is cleared and set again after inflation, so
     * the current tab survives the rebuild. Both flags select among four menus, e.g. payment on
     * and outage off gives navigation_menu_no_outage.
     */
    public void setupBottomMenu() {
        bottomNav.setOnNavigationItemSelectedListener(navigationItemListener);
        selectedMenuItemId = bottomNav.getSelectedItemId();
        bottomNav.getMenu().clear();
        if (hasOutageDisplay && hasPaymentDisplay) {
            bottomNav.inflateMenu(R.menu.navigation);
            bottomNav.enableShiftingMode(false);
            bottomNav.setSelectedItemId(selectedMenuItemId);
            bottomNav.enableItemShiftingMode(false);
            bottomNav.enableAnimation(false);
        } else if (!hasOutageDisplay && hasPaymentDisplay) {
            bottomNav.inflateMenu(R.menu.navigation_menu_no_outage);
            bottomNav.enableShiftingMode(false);
            bottomNav.setSelectedItemId(selectedMenuItemId);
            bottomNav.enableItemShiftingMode(false);
            bottomNav.enableAnimation(false);
        } else if (!hasOutageDisplay) {
            bottomNav.inflateMenu(R.menu.navigation_menu_no_outage_payment);
            bottomNav.enableShiftingMode(false);
            bottomNav.setSelectedItemId(selectedMenuItemId);
            bottomNav.enableItemShiftingMode(false);
            bottomNav.enableAnimation(false);
        } else  {
            bottomNav.inflateMenu(R.menu.navigation_menu_no_payment);
            bottomNav.enableShiftingMode(false);
            bottomNav.setSelectedItemId(selectedMenuItemId);
            bottomNav.enableItemShiftingMode(false);
            bottomNav.enableAnimation(false);
        }
    }

    /**
     * Unlike showFragment, this replacement is not added to the back stack.
     */
    public void showHomeFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, HomeFragment.newInstance(
                        utility,
                        stackUrl,
                        isTestMode,
                        accountLogin,
                        muStackToken,
                        homePath,
                        activationToken,
                        selectedIndex
                ), "HomeFragment")
                .commit();
    }

    /**
     * Views and view models are assigned before loadAccounts, because its observer uses the
     * spinner, arrow and adapter as soon as data arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_navigation);
        // A null state means a fresh start, not a recreation, so only then is the spinner allowed
        // to take the reported position.
        if (savedInstanceState == null) {
            firstLaunch = true;
        }
        Intent intent = getIntent();
        isTestMode = intent.getBooleanExtra("isTest_Mode", false);
        accountLogin = intent.getStringExtra("accountLogin");
        stackUrl = intent.getStringExtra("stackUrl");
        utility = intent.getStringExtra("utility");
        activationToken = intent.getStringExtra("activationToken");
        cameFromNotification = intent.getBooleanExtra("cameFromNotification", false);
        pushScreenTag = intent.getStringExtra("pushScreenTag");
        pushAccountId = intent.getStringExtra("pushAccountID");
        pushMeterId = intent.getStringExtra("pushMeterID");
        pushServiceType = intent.getStringExtra("pushServiceType");
        // Kept as a field because helpers and listeners below need a Context outside the
        // activity's own methods.
        context = this;
        MyUsageApp.setCurrentAccount("V3");
        analytics = FirebaseAnalytics.getInstance(this);
        Toolbar toolbar = (Toolbar)findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        DisplayUtil.applyTopPaddingInsets(toolbar);
        activations = new ArrayList<>();
        accounts = new ArrayList<>();
        allAccounts = new ArrayList<>();
        accountNameView = findViewById(R.id.byline_name);
        accountIdView = findViewById(R.id.byline_id);
        accountSpinner = findViewById(R.id.byline_spinner);
        spinnerArrow = findViewById(R.id.spinner_arrow);
        spinnerContainer = findViewById(R.id.select_account_spinner);
        bottomNav = findViewById(R.id.navigation);
        accountViewModel = new ViewModelProvider(this).get(AccountV3ViewModel.class);
        activateViewModel = new ViewModelProvider(this).get(ActivateViewModel.class);
        registeredPushViewModel = new ViewModelProvider(this).get(RegisteredPushViewModel.class);
        navigationStateViewModel = new ViewModelProvider(this).get(NavigationStateViewModel.class);
        cachedAccounts = new ArrayList<>();
        pushAlertDialog = new PushDisabledAlertDialog();
        // Requested early so permissionRequested is already true when onResume runs, which keeps
        // the snackbar hidden while the system dialog is open.
        requestNotificationPermission();
        notificationsEnabled = MyUsageApp.areNotificationsEnabled(context);
        observeActivations();
        loadAccounts(firstLaunch);
        // The rating preferences record whether a utility date was stored; when not, today's date
        // is saved under accountPrefix plus utility.
        prefs = getApplicationContext().getSharedPreferences("utilityRatingPref", MODE_PRIVATE);
        utilityPrefSaved = prefs.getBoolean("UtilityPrefBool", false);
        if (!utilityPrefSaved || utilityDate == null) {
            utilityDate = formatDate(nowMillis(), "dd/MM/yy");
            saveUtilityDate();
        }
        // Navigation state changes drive the bottom bar selection, and push registration results
        // are routed to the success or failure handler.
        navigationStateViewModel.getCombinedState().observe(this, pair -> onNavigationChanged(pair));
        registeredPushViewModel.getPushResultLiveData()
                .observe(this, result -> onPushRegisterResult(result));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        // Returning true consumes a back key press instead of passing
        // it to the default handling; other keys go to super.
        return keyCode != KeyEvent.KEYCODE_BACK ? super.onKeyDown(keyCode, keyevent) : true;
    }

    /**
     * Opens MyAccountActivity with the current login, account id, utility code and test-mode flag.
     */
    public void onMenuItemClick(View view) {
        utility = getUtilityCode();
        Intent intent = new Intent(this, MyAccountActivity.class);
        intent.putExtra("accountLogin", accountLogin);
        intent.putExtra("accountId", getAccountId());
        intent.putExtra("utilityCode", utility);
        intent.putExtra("isTest_Mode", isTestMode);
        startActivity(intent);
    }



    /**
     * setIntent makes getIntent return the new intent; a notification intent triggers navigation
     * at once instead of waiting for a spinner selection.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readPushExtras(intent);
        if (cameFromNotification) {handlePushNavigation();}
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int request_code, String[] permission, int[] grant_result) {
        super.onRequestPermissionsResult(request_code, permission, grant_result);
        // An empty result array, as when the request is cancelled, is handled as a denial.
        if (request_code == notificationPermissionRequestCode) {
            if ((grant_result.length > 0) && (grant_result[0] == PackageManager.PERMISSION_GRANTED)) {
                registeredPushViewModel.onNotificationPermissionResult(true);
                permissionRequested = false;
            } else {
                // After a denial the snackbar follows the same rules as onResume: with
                // remind-later it needs 86,400 seconds elapsed, otherwise it appears unless
                // never-show is set.
                registeredPushViewModel.onNotificationPermissionResult(false);
                permissionRequested = false;
                loadDisplayFlags();
                if (remindLaterClicked) {
                    if (elapsedSeconds >= 86400L) {
                        showPushSnackbar();
                    }
                } else {
                    if (!neverShowAgain) {
                        showPushSnackbar();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        readPushExtras(new Intent());
        // remember the night mode to detect a theme change between resumes
        int currentNightMode = getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (currentNightMode != uiMode) {
            themeChanged = true;
        }
        uiMode = currentNightMode;
        // Restores the persisted selection so the spinner listener can reuse it after the account
        // list reloads.
        selectedIndex = StringUtils.getSpinnerPosition(context);
        // A return by back press forces the spinner listener to rebuild the home fragment; the
        // stored state is cleared so this happens once.
        if (MyUsageApp.hasCameFromBackPress(context)) {
            refreshNeeded = true;
            MyUsageApp.clearActivityState(context);
        }
        // Cleared so the automatic selection produced by reloading is not treated as a user
        // choice.
        userInteracted = false;
        loadAccounts(firstLaunch);
        notificationsEnabled = MyUsageApp.areNotificationsEnabled(context);
        loadDisplayFlags();
        // With remind-later, the snackbar returns only after 86,400 seconds (one day), and only
        // while notifications are off and no permission request is pending.
        if (remindLaterClicked) {
            if (elapsedSeconds >= 86400L) {
                if (!notificationsEnabled && !permissionRequested) {
                    showPushSnackbar();
                } else {
                    if (snackbar != null && snackbar.isShown()) {
                        pushAlertDialog.dismissDialog();
                        snackbar.dismiss();
                    }
                }
            }
        } else {
            // Without remind-later the snackbar is shown whenever notifications are off, no
            // request is pending and never-show is unset.
            if (!notificationsEnabled && !permissionRequested && !neverShowAgain) {
                if (snackbar != null) {
                    if (!snackbar.isShown()) {
                        showPushSnackbar();
                    } else {
                        // Below Android 13 the call is posted to the bottom bar, which defers it
                        // until the view queue runs; on 13 and above an already shown snackbar is
                        // left alone.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                            bottomNav.post(this::showPushSnackbar);
                        }
                    }
                } else {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        bottomNav.post(this::showPushSnackbar);
                    } else {
                        showPushSnackbar();
                    }
                }
            } else {
                // Notifications enabled, a pending request or never-show all hide a visible
                // snackbar together with its dialog.
                if (snackbar != null && snackbar.isShown()) {
                    pushAlertDialog.dismissDialog();
                    snackbar.dismiss();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Records any touch or key input so the spinner listener can treat the next selection as
     * user-driven.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userInteracted = true;
    }

    /**
     * The container opens the spinner only with more than one account; the arrow opens it
     * unconditionally, but is hidden when there is one account.
     */
    public void setSpinnerClicks() {
        spinnerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (accounts.size() > 1) {
                    accountSpinner.performClick();
                }
            }
        });
        spinnerArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountSpinner.performClick();
            }
        });
    }

    /**
     * Chooses the effective position: a pending push switch, a refresh, or any non-first launch
     * without user input all use the persisted position. E.g. after resume with stored position 2,
     * a reported 0 and no interaction give selectedIndex 2.
     */
    public void setupAccountSpinner(Boolean firstOpen) {
        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The enabled check uses the reported position, before it may be replaced by the
                // persisted one.
                accountEnabled = ((AccountV3) accounts.get(position)).isEnabled();
                if (!accountEnabled) {
                    Toast.makeText(context, "Account Disabled", Toast.LENGTH_SHORT).show();
                } else {
                    if (pendingAccountSwitch) {
                        selectedIndex = StringUtils.getSpinnerPosition(context);
                        position = selectedIndex;
                        selectAccount(selectedIndex);
                        updateAccountHeader(position);
                    } else if (refreshNeeded) {
                        selectedIndex = StringUtils.getSpinnerPosition(context);
                        position = selectedIndex;
                    } else if (!firstLaunch && !userInteracted) {
                        selectedIndex = StringUtils.getSpinnerPosition(context);
                        position = selectedIndex;
                    } else {
                        selectedIndex = position;
                    }
                    selectAccount(position);
                    StringUtils.saveSpinnerPosition(context, selectedIndex);
                    // isPrepaid was just set by selectAccount, so the analytics property reflects
                    // the account now selected.
                    if (isPrepaid) {
                        MyUsageApp.setUserProperty(analytics, "account_type", "prepaid");
                    } else {
                        MyUsageApp.setUserProperty(analytics, "account_type", "usage_monitoring");
                    }
                    outageUrl = ((AccountV3) accounts.get(position)).getOutageUrl();
                    // The home fragment and menu are rebuilt only on first launch, user input,
                    // refresh, push switch or theme change; otherwise the visible fragment stays.
                    if (firstLaunch || (userInteracted || refreshNeeded || pendingAccountSwitch || themeChanged)) {
                        if (firstLaunch) {
                            firstLaunch = false;
                        }
                        showHomeFragment();
                        setupBottomMenu();
                        userInteracted = false;
                        refreshNeeded = false;
                        pendingAccountSwitch = false;
                        // After a theme change the tab saved in the view model is selected again,
                        // which fires the navigation listener and shows that tab over home.
                        if (themeChanged) {
                            themeChanged = false;
                            NavigationStateViewModel.NavigationTab navigationTab =
                                    navigationStateViewModel.getCurrentTab().getValue();
                            if (navigationTab != null) {
                                bottomNav.setSelectedItemId(
                                        NavigationStateViewModel.toMenuItemId(navigationTab)
                                );
                            }
                        }
                    }
                    initPushAndFcm();
                    updateAccountHeader(position);
                    // Notification navigation runs here as well as in onNewIntent, because at
                    // launch the account list is only ready once a selection arrives.
                    if (cameFromNotification) {handlePushNavigation();}
                    FirebaseCrashlytics.getInstance().setUserId(accountId);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * Looks the push account up by id; exactly one result opens a dialog offering to switch to its
     * login, while zero or several results show nothing.
     */
    public void loadSingleAccountOrPush() {
        if (pushAccountLiveData != null) {
            pushAccountLiveData.removeObservers(this);
        }
        pushAccountLiveData = accountViewModel.getAccountListById(pushAccountId);
        pushAccountLiveData.observe(this, accounts -> {
            List updated = new ArrayList(this.accounts);
            updated.clear();
            updated.addAll((List) accounts);
            List pushAccounts = StringUtils.sortPrimaryFirst(updated);
            linkedAccountMessage = getString(R.string.push_wrong_linked_account, pushAccountId);
            negativeLabel = getString(R.string.no_thanks);
            positiveLabel = getString(R.string.switch_button_label);
            if (pushAccounts.size() == 1) {
                singleAccountLogin = ((AccountV3) pushAccounts.get(0)).getAccountLogin();
                DisplayUtil.showRedirectDialog(
                        context,
                        isTestMode,
                        pushScreenTag,
                        pushAccountId,
                        pushMeterId,
                        pushServiceType,
                        singleAccountLogin,
                        BottomNavigationActivity.this,
                        false,
                        R.style.DialogTheme,
                        linkedAccountMessage,
                        positiveLabel,
                        negativeLabel,
                        false
                );
            }
        });
    }

    /**
     * index must be valid in accounts. Both pushToken and muStackToken come from getMUStackToken,
     * and the display flags are true only for the string "1", with null giving false.
     */
    public void selectAccount(Integer index) {
        accountId = ((AccountV3) accounts.get(index)).getAccountId();
        accountLogin = ((AccountV3) accounts.get(index)).getAccountLogin();
        pushToken = ((AccountV3) accounts.get(index)).getMUStackToken();
        language = ((AccountV3) accounts.get(index)).getLanguage();
        muStackToken = ((AccountV3) accounts.get(index)).getMUStackToken();
        homePath = ((AccountV3) accounts.get(index)).getMUHomePath();
        historyPath = ((AccountV3) accounts.get(index)).getMUHistoryPath();
        alertsPath = ((AccountV3) accounts.get(index)).getMUAlertsPath();
        paymentPath = ((AccountV3) accounts.get(index)).getMUPaymentHistoryPath();
        hasOutageDisplay = "1".equals(((AccountV3) accounts.get(index)).getDisplayOutage());
        hasPaymentDisplay = "1".equals(((AccountV3) accounts.get(index)).getDisplayPayment());
        isPrepaid = "1".equals(((AccountV3) accounts.get(index)).isPrepaid());
        if (pushScreenTag != null && pushScreenTag.contains("Usage") && pushServiceType != null && !pushServiceType.isEmpty()) {
            usagePath = "#/account/history/usage/" + utility + "/" + pushAccountId + "?ServiceType=" + pushServiceType + "&Meter=" + pushMeterId;
        }
    }

    /**
     * Both apply calls go through the same editor, so each one writes the date and the flag
     * changes made so far.
     */
    public void saveUtilityDate() {
        savedUtilityDate = utilityDate;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(accountPrefix + utility, savedUtilityDate).apply();
        editor.putBoolean("UtilityPrefBool", true).apply();
    }

    /**
     * Stores the selected account's push token under "alertTokenV3" for the push registration.
     */
    public void savePushToken() {
        SharedPreferences prefs = getSharedPreferences("PUSH_REGISTRATION_DATA", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("alertTokenV3", pushToken);
        editor.apply();
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only above API level 32, so older versions never
     * request it and permissionRequested stays false.
     */
    public void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            if (!ReportOutageActivity.hasPermissions(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS)) {
                ActivityCompat.requestPermissions(BottomNavigationActivity.this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        notificationPermissionRequestCode
                );
                permissionRequested = true;
            }
        }
    }
}
