/*
 * Shows the accounts stored locally for one login as a list, followed by fixed Settings, Manage
 * accounts, optional Help and Logout rows, and routes taps from that list. onCreate reads the
 * launch extras, registers LiveData observers, builds the rows from the database and then loads
 * migration fields through loadAccountFromDb. A server refresh flows from refreshAccounts through
 * handleAccountResult and saveAccounts to SaveAccountClient, which calls back onAccountSavedWithId
 * to rebuild the rows. Tapping an account runs selectAccount, which saves the alert token and
 * registers push, and the push observer then opens MenuActivity. Launches from a notification, the
 * migration dialog and the notification-permission snackbar share the same fields.
 */
package com.galnozo.myusage;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galnozo.myusage.data.network.GetAccountApi;
import com.galnozo.myusage.data.network.NetworkResult;
import com.galnozo.myusage.data.network.PushRegisterApi;
import com.galnozo.myusage.models.Account;
import com.galnozo.myusage.models.entity.Activate;
import com.galnozo.myusage.models.entity.MigrationData;
import com.galnozo.myusage.new_ui.viewmodel.AccountV3ViewModel;
import com.galnozo.myusage.new_ui.viewmodel.ActivateViewModel;
import com.galnozo.myusage.new_ui.viewmodel.RegisteredPushViewModel;
import com.galnozo.myusage.orm.AccountSavedEventListener;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.orm.SaveAccountClient;
import com.galnozo.myusage.utils.AnalyticsUtil;
import com.galnozo.myusage.utils.DisplayUtil;
import com.galnozo.myusage.utils.FileUtils;
import com.galnozo.myusage.utils.GlideHelper;
import com.galnozo.myusage.utils.LogicException;
import com.galnozo.myusage.utils.MigrationAlertDialog;
import com.galnozo.myusage.utils.PushDisabledAlertDialog;
import com.galnozo.myusage.utils.StringUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;

import dagger.hilt.android.AndroidEntryPoint;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import timber.log.Timber;

/**
 * Implements AccountSavedEventListener so that each SaveAccountClient started in saveAccounts can
 * report back, either with onAccountSaved or with onAccountSavedWithId.
 */
@AndroidEntryPoint
public class AccountSelectActivity extends Hilt_AccountSelectActivity implements AccountSavedEventListener {

	public boolean isTestMode;
	protected DatabaseHelper databaseHelper;
	/**
	 * Backing list of the SimpleAdapter, one map per row keyed by "title" and "subtitle".
	 * onAccountSavedWithId clears and refills this same instance, so notifyDataSetChanged on the
	 * existing adapter sees the new rows.
	 */
	ArrayList adapterData = new ArrayList();
	public String activeMigratedLogin;
	/**
	 * Static, so the value outlives this instance. selectAccount sets it from the chosen row, and
	 * openMenu and registerPush read it.
	 */
	public static String alertToken;
	/**
	 * Static, taken from the "token" extra; refreshAccounts passes it through
	 * Objects.requireNonNull, so a refresh throws when the extra was absent.
	 */
	public static String authToken;
	/**
	 * accounts holds the Account rows for accountLogin; list positions 0 to size-1 map one to one
	 * onto it, and the fixed rows follow at positions derived from its size.
	 */
	private List accounts, logins, pushAccounts, activations;
	private String accountId, pushAccountId, accountLogin, pushMeterId, pushServiceType, screenTag, utilityCode;
	private int sdkVersion;
	/**
	 * isPrepaid is set when any row for the login is prepaid; with an English locale it adds the
	 * Help row and shifts the click positions used in onAccountItemClick.
	 */
	private boolean isPrepaid, accountMatchesPush, hasOtherLogins, isMultipleAccount, permissionResultReceived, appNotificationsEnabled;
	private ImageView logoImage;
	private ListView accountListView;
	private FirebaseAnalytics analytics;
	private BroadcastReceiver registrationReceiver;
	private ProgressDialog progressDialog;
	private Context context;
	private DatabaseHelper accountDatabaseHelper;
	protected Dao loginDao;
	/**
	 * Guards the one-time adapter setup in onCreate.
	 */
	private boolean adapterInitialized = false;
	private boolean cameFromNotification, isMigrated;
	private MigrationBroadcastReceiver migrationReceiver;
	private Dao accountDao;
	/**
	 * Set in onPause so that onResume refreshes from the server only when coming back after a
	 * pause, not on the first resume after onCreate.
	 */
	private boolean wasPaused = false;
	// These tokens needed to register push notifications
	private String pushToken, appVersionName;
	private RegisteredPushViewModel registeredPushViewModel;
	private ActivateViewModel activateViewModel;
	private AccountV3ViewModel accountViewModel;

	/**
	 * Key under which saveAlertTokenV2 stores the alert token in the AUTH_TOKEN_V2 preferences.
	 */
	private static final String ALERT_TOKEN_V2_KEY = "alertTokenV2";
	/**
	 * Preferences file that holds the cameFromBackPress flag; clearActivityState wipes the whole
	 * file.
	 */
	private static final String ACTIVITY_STATE_PREF = "ActivityStatePref";

	private String migrateMessage, successMigrateMessage, successMigrateLogoutMessage, migrateAppName, migratePlayStoreUrl, migrateForceBy, migrationJson, migrateIconUrl, migratedLoginStackUrl, migratedPackageName;
	/**
	 * lastResumeDate is taken from the migration dialog's dismiss date in showMigrationDialog;
	 * onResume compares it with now to trigger a refresh after 24 hours.
	 */
	private Date lastResumeDate, currentResumeDate;
	private boolean migrateForced = false, isActiveMigratedLogin, isMigratedAppInstalled;
	private MigrationAlertDialog migrationAlertDialog;
	private Dialog migrationDialog;
	private MigrationData migrationData;
	private ArrayList migrationDataList = new ArrayList();
	/**
	 * Force-by time in epoch milliseconds, parsed in createMigrationAlert; it stays 0 until a
	 * parse succeeds.
	 */
	private long forceByMillis;
	private boolean isDeepLinkRedirect;

	// Push notification permission
	final int permissionRequestCode = 112;
	/**
	 * Helper that builds the push-disabled snackbar; onResume also asks it to dismiss its dialog
	 * before hiding the snackbar.
	 */
	private PushDisabledAlertDialog pushDisabledAlertDialog;
	/**
	 * Last snackbar shown; onResume checks isShown on it to avoid stacking a second one or to hide
	 * the current one.
	 */
	private Snackbar pushSnackbar;

	private boolean neverShowAgain;
	private boolean remindLaterClicked;
	/**
	 * True between requesting POST_NOTIFICATIONS and receiving the result, so that onResume does
	 * not show the snackbar while the system prompt is pending.
	 */
	private boolean notificationPermissionRequested = false;
	private long lastPushCheckTime;
	private long millisSinceLastCheck;
	/**
	 * Seconds since the user chose remind later, recomputed by refreshNotificationState and
	 * compared with 86,400 (24 * 60 * 60).
	 */
	private long secondsSinceLastCheck;
	private long currentTimeMillis;
	private String dialogMessage;
	private String accountLoginName;
	private String negativeButtonText;
	private String positiveButtonText;

	@Override
	protected void onPause() {
		dismissProgressIfShowing();
		// Pairs with the registration in onResume, so the receiver is only registered while the
		// activity is in the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
		super.onPause();
		// Set after the super call; onResume reads it to decide whether to refresh the accounts.
		wasPaused = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below and the window inset
		// handling.
		setContentView(R.layout.account_select);
		context = this;

		analytics = FirebaseAnalytics.getInstance(this);

		View rootView = findViewById(android.R.id.content);
		DisplayUtil.applyWindowInsetsToViews(
				rootView,
				R.id.layout,          // Header
				R.id.version_bottom_label    // Bottom text
		);

		// Reads every launch extra first; later steps such as loadAccountRows,
		// handleNotificationClick and loadAccountFromDb depend on these fields.
		Intent intent = getIntent();
		accountLogin = intent.getStringExtra("accountLogin");
		authToken = intent.getStringExtra("token");
		isTestMode = intent.getBooleanExtra("isTest_Mode", false);
		utilityCode = intent.getStringExtra("utilityCode");
		// Objects.toString with a default of "" keeps the field non-null when the extra is
		// missing, so later string use does not see null.
		migratedLoginStackUrl = Objects.toString(intent.getStringExtra("stackURL"), "");
		isDeepLinkRedirect = intent.getBooleanExtra("isDeepLinkRedirect", false);

		logoImage = findViewById(R.id.logoImage);
		accountListView = findViewById(R.id.accountListView);

		// Marks the current account flavour as "V2", matching the "V2" passed to the push request
		// in registerPush.
		MyUsageApp.setCurrentAccount("V2");

		// Providers scoped to this activity, so the view models and their LiveData survive
		// configuration changes.
		registeredPushViewModel = new ViewModelProvider(this).get(RegisteredPushViewModel.class);

		activateViewModel = new ViewModelProvider(this).get(ActivateViewModel.class);

		accountViewModel = new ViewModelProvider(this).get(AccountV3ViewModel.class);

		pushAccounts = new ArrayList();
		activations = new ArrayList();

		pushDisabledAlertDialog = new PushDisabledAlertDialog();

		// Fallback logo for the current theme, used by GlideHelper when no utility logo is shown.
		int emptyStateLogoRes = DisplayUtil.isDarkThemeActive(context) ? R.drawable.commencis_logo_dark : R.drawable.commencis_logo;

		GlideHelper.loadUtilityLogo(context, utilityCode, logoImage, emptyStateLogoRes);

		appNotificationsEnabled = MyUsageApp.areNotificationsEnabled(context);

		// Login marked active for migration; it is compared with each activation's loginId in
		// onActivationsLoaded and passed to the migration dialog.
		activeMigratedLogin = Objects.toString(intent.getStringExtra("loginSelectedItem"), "");

		cameFromNotification = intent.getBooleanExtra("cameFromNotification", false);
		screenTag = intent.getStringExtra("pushScreenTag");
		pushAccountId = intent.getStringExtra("pushAccountID");
		pushMeterId = intent.getStringExtra("pushMeterID");
		pushServiceType = intent.getStringExtra("pushServiceType");

		//  This opens the local db where account and utility info is stored
		accountDatabaseHelper = DatabaseHelper.getInstance(this);

		// The same singleton as accountDatabaseHelper; both names are used below.
		databaseHelper = DatabaseHelper.getInstance(this);
		try {
			loginDao = databaseHelper.getLoginDao();
		} catch (SQLException e) {
			Log.e(getClass().getSimpleName(), "Unable to read logins from database");
		}

		// logins stays null when the query throws.
		logins = null;
		try {
			logins = loginDao.queryForAll();
		} catch (SQLException e) {
			Log.e(getClass().getSimpleName(), "Error reading database", e);
		}

		try {
			accountDao = accountDatabaseHelper.getAccountDao();
		} catch (SQLException e) {
			Log.e(getClass().getSimpleName(), "Error reading database", e);
		}

		// Observers are registered before anything sends a request, so no result from
		// refreshAccounts or registerPush is missed.
		observePushRegistration();
		observeAccounts();

		if (!adapterInitialized) {
			// Add each of this user's accounts to the list view
			loadAccountRows(adapterData);

			// Add the manage accounts and settings items to the list view
			SimpleAdapter adapter = new SimpleAdapter(context, adapterData,
					R.layout.account_list_item, new String[]{"title", "subtitle"},
					new int[]{R.id.title, R.id.subTitle});

			accountListView.setAdapter(adapter);

			setupListClick();

			adapterInitialized = true;
		}

		// Runs after the list exists. It may open LoginActivity and return early when no rows
		// exist for the login; otherwise it fills the migration fields and creates the dialog.
		loadAccountFromDb();

		TextView versionLabel = findViewById(R.id.version_bottom_label);

		versionLabel.setText(getString(R.string.version_header) + " 3.3.9");

		// Runs before the first onResume, so notificationPermissionRequested is already set when
		// the snackbar checks run.
		requestNotificationPermission();
	}

	/**
	 * The pair carries the NetworkResult and a flag marking requests started from an icon. Loading
	 * shows a non-cancelable progress dialog. Success and each listed error dismiss it and, unless
	 * the request came from an icon, open the menu, so a failed push registration still leads to
	 * MenuActivity. Other result types are ignored.
	 */
	private void observePushRegistration() {
		registeredPushViewModel.getPushResultWithFlagLiveData().observe(this, pair -> {
			NetworkResult result = (NetworkResult) pair.getFirst();
			boolean isFromIcon = pair.getSecond();
			if (result instanceof NetworkResult.Loading) {
				showProgress();
			} else if (result instanceof NetworkResult.Success) {
				dismissProgressOnSuccess();
				if (!isFromIcon) {
					openDefaultMenu();
				}
			} else if (result instanceof NetworkResult.GetAccountInvalidToken
					|| result instanceof NetworkResult.GetAccountNoAccountError
					|| result instanceof NetworkResult.ConnectionError
					|| result instanceof NetworkResult.Error) {
				dismissProgressOnError();
				if (!isFromIcon) {
					openDefaultMenu();
				}
			}
		});
	}

	private void observeAccounts() {
		accountViewModel.getAccountData().observe(this, result -> {
			handleAccountResult(result);
		});
	}

	/**
	 * A Success carries the raw JSON string of the account list, which Gson turns into web-service
	 * Account objects. Gson returns null for empty input, and requireNonNull then throws. Each
	 * failure type maps to its own toast, which also dismisses the progress dialog.
	 */
	private void handleAccountResult(NetworkResult result) {
		if (result instanceof NetworkResult.Success) {
			Object data = result.getData();
			String json = (String) data;

			List<com.galnozo.myusage.models.ws.Account> accountGson =
					new Gson().fromJson(json, new TypeToken<List<com.galnozo.myusage.models.ws.Account>>() {
					}.getType());

			Objects.requireNonNull(accountGson);
			onAccountsFetched(accountGson);
		} else {
			if (result instanceof NetworkResult.GetAccountInvalidToken) {
				showInvalidTokenError();
			} else if (result instanceof NetworkResult.GetAccountNoAccountError) {
				showNoAccountError();
			} else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
				showConnectionError();
			}
		}
	}

	/**
	 * Returns false when the flag was never stored or clearActivityState has wiped it.
	 */
	private boolean cameFromBackPress() {
		SharedPreferences preferences = getSharedPreferences(ACTIVITY_STATE_PREF, Context.MODE_PRIVATE);
		return preferences.getBoolean("cameFromBackPress", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listens for "registrationComplete" through the local broadcast manager while the
		// activity is visible.
		LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("registrationComplete"));
		appNotificationsEnabled = MyUsageApp.areNotificationsEnabled(context);
		// Must run before the checks below, which read remindLaterClicked, neverShowAgain and
		// secondsSinceLastCheck from it.
		refreshNotificationState();
		// Remind later was chosen: nothing changes until 86,400 seconds have passed. For example,
		// a remind-later time 90,000 seconds ago passes the check. The snackbar is then shown if
		// notifications are still off and no permission prompt is pending; otherwise any visible
		// snackbar is hidden.
		if (remindLaterClicked) {
			if (secondsSinceLastCheck >= 24 * 60 * 60) { // In 24 hours
				if (appNotificationsEnabled || notificationPermissionRequested) {
					if (pushSnackbar != null && pushSnackbar.isShown()) {
						pushDisabledAlertDialog.dismissDialog();
						pushSnackbar.dismiss();
					}
				} else {
					showPushDisabledSnackbar();
				}
			}
		} else if (!appNotificationsEnabled && !notificationPermissionRequested) {
			if (!neverShowAgain) {
				if (pushSnackbar != null) {
					if (!pushSnackbar.isShown()) {
						showPushDisabledSnackbar();
					}
				} else {
					showPushDisabledSnackbar();
				}
			} else if (pushSnackbar != null && pushSnackbar.isShown()) {
				pushDisabledAlertDialog.dismissDialog();
				pushSnackbar.dismiss();
			}
		} else if (pushSnackbar != null && pushSnackbar.isShown()) {
			pushDisabledAlertDialog.dismissDialog();
			pushSnackbar.dismiss();
		}

		// Returning from a back press, a notification launch or the permission prompt skips the
		// server refresh and clears the stored activity state.
		if (cameFromBackPress() || cameFromNotification || permissionResultReceived) {
			clearActivityState();
			// For deep-link launches the flag is dropped here, so a later resume follows the
			// normal refresh path.
			if(isDeepLinkRedirect) {
				cameFromNotification = false;
			}
			if (permissionResultReceived) {
				permissionResultReceived = false;
			}
		} else {
			// Only resumes after a pause refresh, which avoids a second fetch right after
			// onCreate.
			if (wasPaused) {
				refreshAccounts();
			}
		}

		// lastResumeDate is only set once the migration dialog has been shown. TimeUnit.toHours
		// truncates: 90,000,000 ms gives 25 hours and triggers a refresh, while 86,399,999 ms
		// gives 23 and does not.
		if (lastResumeDate != null) {
			currentResumeDate = Calendar.getInstance().getTime();
			long diff = currentResumeDate.getTime() - lastResumeDate.getTime();
			long hours_difference = TimeUnit.MILLISECONDS.toHours(diff);

			if (hours_difference >= 24) {
				progressDialog = ProgressDialog.show(this, getString(R.string.progress_loading), "");
				// refreshAccounts dismisses the dialog shown just above and then shows its own.
				refreshAccounts();
			}
		}

	}

	/**
	 * Clears all SharedPreferences associated with the activity state.
	 * This method removes all stored preferences and applies the changes.
	 */
	private void clearActivityState() {
		SharedPreferences prefs = getSharedPreferences(ACTIVITY_STATE_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.apply();
	}

	/**
	 * Clears the USER_ACTIVATE_PREF preferences; openLogin calls it before going back to
	 * LoginActivity.
	 */
	private void clearActivatePrefs() {
		SharedPreferences prefs = getSharedPreferences("USER_ACTIVATE_PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.apply();
	}

	/**
	 * Stores the JSON that onActivationsLoaded builds, under "migrationJSON" in the MIGRATION_DATA
	 * preferences.
	 */
	private void saveMigrationData(String migrationJson) {
		SharedPreferences preferences = getSharedPreferences("MIGRATION_DATA", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("migrationJSON", migrationJson);
		editor.apply();
	}

	/**
	 * Adds the index item for the account select list - and logins from database
	 *
	 * @param adapterData
	 */
	private void loadAccountRows(ArrayList adapterData) {

		// Loads the rows for this login, then queries each one again by accountId to read its
		// prepaid flag; any prepaid row makes isPrepaid true.
		try {
			//Get from DB
			accounts = accountDao.queryForEq("accountLogin", accountLogin);

			for (int i = 0; i < accounts.size(); i++) {
				Account account;
				accountId = ((Account) accounts.get(i)).getAccountId();
				List<Account> accountRow = databaseHelper.getAccountDao().queryForEq("accountId", accountId);
				// get(0) assumes the row just read by login is also found by its id.
				account = accountRow.get(0);

				if (account.getIsPrepaid()) {
					isPrepaid = account.getIsPrepaid();
				}
			}

		} catch (SQLException e) {
			Log.e(getClass().getSimpleName(), "Error reading database", e);
		}

		// Sets the Firebase user property account_type to prepaid or usage_monitoring, according
		// to isPrepaid.
		if (isPrepaid) {
			MyUsageApp.setUserProperty(analytics, "account_type", "prepaid");
		} else {

			MyUsageApp.setUserProperty(analytics, "account_type", "usage_monitoring");
		}

		// Add a row for each account
		if (accounts == null) {
			// Only the toast is shown in this case, and no rows, not even the fixed ones, are
			// added.
			Toast.makeText(AccountSelectActivity.this, getString(R.string.no_accounts_msg), Toast.LENGTH_SHORT).show();
		} else {
			// Account rows come first, one per Account, titled by owner name and subtitled by
			// account id.
			for (Object element : accounts) {

				HashMap accountHash = new HashMap<String, String>();

				Account acc = (Account) element;
				accountHash.put("title", acc.getOwnerName());
				accountHash.put("subtitle", acc.getAccountId());
				adapterData.add(accountHash);

			}
			// Add the settings item
			HashMap<String, String> accountHash = new HashMap<String, String>();
			// The fixed rows follow in this order, and onAccountItemClick relies on it. For three
			// prepaid accounts in English, positions 0 to 2 are accounts, 3 is Settings, 4 Manage,
			// 5 Help and 6 Logout.
			accountHash.put("title", getResources().getString(R.string.settings_item_title));
			accountHash.put("subtitle", "");
			// The adapter binds only "title" and "subtitle", so this "select" entry is not
			// displayed.
			accountHash.put("select", Integer.toString(10));
			adapterData.add(accountHash);

			// Add the manage account item
			HashMap<String, String> accountTwoHash = new HashMap<String, String>();
			accountTwoHash.put("title", getResources().getString(R.string.manage_item_title));
			accountTwoHash.put("subtitle", "");
			adapterData.add(accountTwoHash);

			// getDisplayLanguage names the language in the default locale's own language, so the
			// result is "English" only for English locales. "English" has no regex metacharacters,
			// so matches behaves like equals here.
			if (isPrepaid && Locale.getDefault().getDisplayLanguage().matches("English")) {
				// Add the Help item
				HashMap<String, String> accountThreeHash = new HashMap<String, String>();
				accountThreeHash.put("title", getResources().getString(R.string.account_list_help));
				accountThreeHash.put("subtitle", "");
				adapterData.add(accountThreeHash);
			}

			// Add the logout item
			HashMap<String, String> accountFourHash = new HashMap<String, String>();
			accountFourHash.put("title", getResources().getString(R.string.logout_item_title));
			accountFourHash.put("subtitle", "");
			adapterData.add(accountFourHash);

			// A notification launch is routed once the rows exist, because handleNotificationClick
			// searches accounts.
			if (cameFromNotification) {
				handleNotificationClick();
			}

		}

	}

	/**
	 * Set up the ListView item click listeners
	 */
	private void setupListClick() {
		// The lambda forwards to onAccountItemClick, which works out the row type from the
		// position alone.
		accountListView.setOnItemClickListener((parent, itemView, position, id) -> {
			onAccountItemClick(parent, itemView, position, id);
		});
	}

	/**
	 * Refresh the account data from server
	 */
	private void refreshAccounts() {
		// Starts the get-account request; the result arrives through observeAccounts and
		// handleAccountResult, which dismisses the progress dialog on error.
		accountViewModel.makeGetAccountRequest(
				GetAccountApi.tokenParams(Objects.requireNonNull(authToken), LoginActivity.getDeviceId(this)), isTestMode, accountLogin
		);

		// Any earlier dialog is dismissed first, so only one progress dialog is referenced at a
		// time.
		dismissProgressIfShowing();
		progressDialog = ProgressDialog.show(this, getString(R.string.progress_loading), "");
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Handle a single account log in item click - refresh data, open usage history
	 *
	 * @param position
	 */
	private void onAccountItemClick(AdapterView<?> parent, View clickView, int position, long id) {
		// Maps a position to a row type with the layout from loadAccountRows. Example with two
		// accounts, not prepaid: 0 and 1 select accounts, 2 opens Settings, 3 Add/Manage and 4
		// Logout. In the prepaid English branch, positions below the size also fall through to
		// account selection.
		if (accounts.size() == position) {
			// This is the settings item, so open settings
			Intent settings = new Intent(context, SettingsActivity.class);
			startActivity(settings);

		} else if (accounts.size() == position - 1) {
			// The first account's id goes to AddAccountActivity; request code 1 is matched in
			// onActivityResult.
			accountId = ((Account) accounts.get(0)).getAccountId();

			// This is the add account item, so open add account
			Intent addAccount = new Intent(context, AddAccountActivity.class);
			addAccount.putExtra("token", authToken);
			addAccount.putExtra("accountId", accountId);
			startActivityForResult(addAccount, 1);
		} else if (isPrepaid && Locale.getDefault().getDisplayLanguage().matches("English")) {
			if (accounts.size() == position - 2) {
				Intent helpPage = new Intent(context, HelpActivity.class);
				startActivity(helpPage);
			} else if (accounts.size() == position - 3) {

				openLogin();
			} else {
				// Loads the registered pushes for the login, then selects the account, which leads
				// to push registration and the menu.
				accountId = ((Account) accounts.get(position)).getAccountId();
				// Show the usage page
				loadPushAccounts();
				selectAccount(accountId);
			}
		} else if (accounts.size() == position - 2) {

			openLogin();
		} else {
			accountId = ((Account) accounts.get(position)).getAccountId();
			// Show the usage page
			loadPushAccounts();
			selectAccount(accountId);
		}
	}

	/**
	 * Clears the activation preferences, then starts LoginActivity with FLAG_ACTIVITY_CLEAR_TOP,
	 * which finishes the activities above an existing LoginActivity in the task.
	 */
	private void openLogin() {
		clearActivatePrefs();
		Intent login = new Intent(context, LoginActivity.class);
		login.putExtra("isTest_Mode", isTestMode);
		login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(login);
	}

	/**
	 * Returns Unit.INSTANCE so it can be passed as a Kotlin-style callback to makePushRequest.
	 */
	private Unit onPushRegisterSuccess() {
		dismissProgress();
		openDefaultMenu();

		return Unit.INSTANCE;
	}

	public void selectAccount(String selectedAccountId) {
		// The FCM token cached under REG_ID decides whether registration can start at once or must
		// wait for Firebase.
		final SharedPreferences pushRegistration = getSharedPreferences("FCM_TOKEN", MODE_PRIVATE);

		pushToken = pushRegistration.getString("REG_ID", null);
		Account account;
		try {
			// Reads the chosen row's alert token; a SQLException leaves accountId and alertToken
			// at their previous values.
			List<Account> accountRow = accountDao.queryForEq("accountId", selectedAccountId);
			account = accountRow.get(0);
			accountId = selectedAccountId;
			alertToken = account.getAlertToken();

		} catch (SQLException e) {

		}


		// Both values are set before either registration path runs, so registerPush always reads
		// them.
		sdkVersion = android.os.Build.VERSION.SDK_INT;
		appVersionName = StringUtils.getAppVersionName(context);

		if (pushToken != null) {
			saveAlertTokenAndRegister();
		} else {
			// Asynchronous: registration continues in onPushTokenReceived once Firebase returns a
			// token.
			FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> onPushTokenReceived(token));
		}
	}

	private void onPushTokenReceived(String token) {
		this.pushToken = token;
		// Caches the token so the next selection can take the REG_ID path.
		StringUtils.saveFcmToken(context, token);
		saveAlertTokenAndRegister();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// result from AddAccountActivity
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data.getBooleanExtra("fromAddAccount", false)) {
				progressDialog = ProgressDialog.show(this, getString(R.string.progress_loading), "");
				refreshAccounts();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressIfShowing();
		// The receiver exists only after registerMigrationReceiver; the field is cleared so a
		// second call does not unregister it twice.
		if (migrationReceiver != null) {
			unregisterReceiver(migrationReceiver);
			migrationReceiver = null;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed: it only dismisses a progress dialog and returns true, so this screen
		// is not finished by Back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			return true;
		} else {
			// Returns the event to the generic superclass.
			return super.onKeyDown(keyCode, event);
		}
	}

	private void onPushAccountsLoaded(List list) {
		// A null or empty result leaves the previous push accounts in place.
		if (list != null && !list.isEmpty()) {
			pushAccounts.clear();
			pushAccounts.addAll(list);
		}
	}

	/**
	 * When a Play Store URL is set, each activation for the account's utility becomes a
	 * MigrationData entry. Its active flag is true when its loginId equals activeMigratedLogin,
	 * and any other utility sets hasOtherLogins. The entries are saved as JSON and the dialog is
	 * rebuilt with migrateForced from createMigrationAlert.
	 */
	private void onActivationsLoaded(Account acc, List list) {
		activations.clear();
		activations.addAll(list);
		if (!migratePlayStoreUrl.isEmpty()) {
			migrationDataList.clear();
			for (int i = 0; i < activations.size(); i++) {
				// requireNonNull throws if an activation has no utility.
				if (Objects.requireNonNull(((Activate) activations.get(i)).getUtility()).equals(acc.getUtilityRef())) {
					isActiveMigratedLogin = ((Activate) activations.get(i)).getLoginId().equals(activeMigratedLogin);
					migrationData = new MigrationData(LoginActivity.getDeviceId(this),
							((Activate) activations.get(i)).getActivationToken(), ((Activate) activations.get(i)).getLoginId(),
							isActiveMigratedLogin);
					migrationDataList.add(migrationData);
				} else {
					hasOtherLogins = true;
				}
			}
			migrationJson = StringUtils.migrationDataToJson(migrationDataList);

			saveMigrationData(migrationJson);

			migrationAlertDialog = new MigrationAlertDialog(
					migrateMessage,
					migrateIconUrl,
					migrateAppName,
					successMigrateMessage,
					successMigrateLogoutMessage,
					migratePlayStoreUrl,
					isTestMode,
					activeMigratedLogin,
					migratedLoginStackUrl,
					isMigratedAppInstalled,
					migrateForced,
					hasOtherLogins,
					AccountSelectActivity.this,
					true
			);

		}
		// A single account, or a login already migrated, shows the migration dialog; otherwise the
		// login is flagged as having several accounts for MenuActivity.
		if (accounts.size() == 1) {
			isMultipleAccount = false;
			showMigrationDialog();
		} else if (isMigrated) {
			showMigrationDialog();
		} else {
			isMultipleAccount = true;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// getIntent() still returns the original intent here, so handleIntent reads the new one
		// directly.
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Empty arguments make openMenu fall back to the current accountId, send no meter id and pass
	 * an empty screen tag.
	 */
	public void openDefaultMenu() {
		openMenu("", "", "");
	}

	public void showPushAccountDialog() {
		try {
			// Queries every stored row for the pushed account id, not only this login's; the
			// dialog appears only when exactly one row matches.
			List pushAccountRows = accountDao.queryForEq("accountId", pushAccountId);
			if (pushAccountRows.size() == 1) {
				accountLoginName = ((Account) pushAccountRows.get(0)).getAccountLogin();
				dialogMessage = getString(R.string.dialog_no_account_msg, pushAccountId);
				negativeButtonText = getString(R.string.dialog_no_account_no_btn);
				positiveButtonText = getString(R.string.dialog_no_account_yes_btn);

				String deepLinkMessage = getString(R.string.dialog_no_account_deep_msg, pushAccountId);
				// The deep-link variant uses its own message and passes true as the final
				// argument; both variants use the same button labels.
				if (isDeepLinkRedirect) {
					DisplayUtil.showRedirectDialog(context, isTestMode, screenTag, pushAccountId, pushMeterId, pushServiceType, accountLoginName, this, false, R.style.DialogTheme, deepLinkMessage, positiveButtonText, negativeButtonText, true);
				} else {
					DisplayUtil.showRedirectDialog(context, isTestMode, screenTag, pushAccountId, pushMeterId, pushServiceType, accountLoginName, this, false, R.style.DialogTheme, dialogMessage, positiveButtonText, negativeButtonText, false);
				}
			}
		} catch (SQLException e) {
			Log.e(getClass().getSimpleName(), "Error reading database", e);
		}
	}

	private void openMenu(String tag, String selectedAccountID, String selectedMeterID) {
		Intent openUsageHistory = new Intent(this, MenuActivity.class);

		// An empty selectedAccountID falls back to the field set by selection or by
		// loadAccountFromDb.
		if (selectedAccountID.isEmpty()) {
			openUsageHistory.putExtra("accountId", accountId);
		} else
			openUsageHistory.putExtra("accountId", selectedAccountID);

		if (!selectedMeterID.isEmpty())
			openUsageHistory.putExtra("pushMeterId", selectedMeterID);

		openUsageHistory.putExtra("accountLogin", accountLogin);
		openUsageHistory.putExtra("token", authToken);
		openUsageHistory.putExtra("utilityCode", utilityCode);
		openUsageHistory.putExtra("alertToken", alertToken);
		openUsageHistory.putExtra("pushToken", pushToken);

		openUsageHistory.putExtra("isTestMode", isTestMode);
		openUsageHistory.putExtra("isMultipleAccount", isMultipleAccount);
		openUsageHistory.putExtra("isMultipleLoginExists", hasOtherLogins);
		openUsageHistory.putExtra("activeMigratedLogin", activeMigratedLogin);
		openUsageHistory.putExtra("migratedLoginStackUrl", migratedLoginStackUrl);
		// MenuActivity receives the screen tag to open; "" means its default screen.
		openUsageHistory.putExtra("pushScreenTag", tag);
		if (isDeepLinkRedirect) {
			openUsageHistory.putExtra("isDeepLinkRedirect", true);
		}

		startActivity(openUsageHistory);
	}

	private void saveAlertTokenAndRegister() {
		// Save the alert token so it can be sent to the V2 API
		saveAlertTokenV2();
		registerPush(pushToken);
	}

	/**
	 * Handles notification clicks by checking if the push notification's account matches
	 * any account in the current list and opening the appropriate menu screen.
	 * If no matching account is found, shows a dialog prompting the user to add a new account.
	 */
	private void handleNotificationClick() {
		// Check if push notification's account exists in current accounts list
		for (int i = 0; i < accounts.size(); i++) {
			String currentAccountId = ((Account) accounts.get(i)).getAccountId();

			// contains is a substring test, so a pushed id "123" also matches an account id
			// "A1234".
			if (currentAccountId.contains(pushAccountId)) {
				accountMatchesPush = true;

				// Open the menu screen named by the notification's screen tag
				String screenTag = this.screenTag;
				// Each known tag opens the menu on that screen for the pushed account; only
				// "UsageV2" also passes the meter id.
				switch (screenTag) {
					case "BalanceV2":
						openMenu("BalanceV2", pushAccountId, "");
						break;
					case "UsageV2":
						openMenu("UsageV2", pushAccountId, pushMeterId);
						break;
					case "BillHistoryV2":
						openMenu("BillHistoryV2", pushAccountId, "");
						break;
					case "PaymentV2":
						openMenu("PaymentV2", pushAccountId, "");
						break;
					default:
						// Unknown screen tag, do nothing
						break;
				}
				// Stops at the first match, so accountMatchesPush stays true.
				break; // Found matching account, no need to continue loop
			} else {
				accountMatchesPush = false;
			}
		}

		// If no matching account found, show dialog to add new account
		if (!accountMatchesPush) {
			// The pushed account is not among this login's rows, so the user is offered a dialog
			// for it.
			showPushAccountDialog();
		}
	}

	/**
	 * Saves the alert token to the app preferences.
	 */
	public void saveAlertTokenV2() {
		// putString with a null value removes the key, so a missing alert token clears any older
		// one.
		SharedPreferences prefs = getSharedPreferences("AUTH_TOKEN_V2", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(ALERT_TOKEN_V2_KEY, alertToken);
		editor.apply();
	}

	/**
	 * Call the server and register the alert token with the push notification token
	 *
	 * @param pushNotificationToken
	 */
	private void registerPush(String pushNotificationToken) {

		// This path never registers as a migration: the active-migration flag is false and the old
		// device id is empty.
		boolean isActiveMigration = false;
		String oldDeviceId = "";
		// Sends whether notifications are currently enabled for the app.
		boolean isPush = MyUsageApp.areNotificationsEnabled(AccountSelectActivity.this);

		Boolean overrideIsRegister = null;
		// Progress and outcome are delivered to the observer set up in observePushRegistration;
		// onPushRegisterSuccess is also handed over as the success callback.
		registeredPushViewModel.makePushRequest(
				PushRegisterApi.createParams(
						isPush,
						LoginActivity.getDeviceId(this),
						alertToken,
						pushNotificationToken,
						false,
						isActiveMigration,
						oldDeviceId,
						true
				),
				isTestMode,
				false,
				"V2",
				accountId,
				accountLogin,
				pushToken, sdkVersion, appVersionName, overrideIsRegister, this::onPushRegisterSuccess);
	}

	/*
	 * Displays a progress dialog when contacting the server
	 */
	private void showProgress() {
		// Non-cancelable, so a tap outside cannot hide it while a request is in flight.
		progressDialog = ProgressDialog.show(context, getString(R.string.progress_loading), "");
		progressDialog.setCancelable(false);
	}

	/**
	 * The null check means each instance registers at most one receiver; onDestroy unregisters it.
	 */
	public void registerMigrationReceiver() {
		// Only register if not already registered
		if (migrationReceiver == null) {
			migrationReceiver = new MigrationBroadcastReceiver();
			IntentFilter filter = new IntentFilter("com.galnozo.AppMigration");
			// From Tiramisu onward the overload with a flags argument is used.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(migrationReceiver, filter, 2);
			} else {
				registerReceiver(migrationReceiver, filter);
			}
		}
	}

	/*
	 * Implementation of the AccountSavedEventListener callback
	 *
	 * @see
	 * com.galnozo.myusage.orm.AccountSavedEventListener#onAccountSaved()
	 */
	@Override
	public void onAccountSaved() {
		// Shows the account_not_found message, the same text as showNoAccountError.
		Toast.makeText(AccountSelectActivity.this, getString(R.string.account_not_found), Toast.LENGTH_SHORT).show();
	}

	public void dismissProgressOnError() {
		dismissProgress();
	}

	public void dismissProgressOnSuccess() {
		dismissProgress();
	}

	/*
	 * Save an itemized list of accounts to local DB; the result is reported
	 * through the AccountSavedEventListener callbacks
	 *
	 * @param accounts
	 */
	public void saveAccounts(List accounts) {

		// A new client is created for each save, with this activity as its only listener.
		SaveAccountClient client = new SaveAccountClient();
		client.setAccountLogin(activeMigratedLogin);
		client.addListener(this);
		// The toArray cast requires every element to be a web-service Account.
		client.execute((com.galnozo.myusage.models.ws.Account[]) accounts
				.toArray(new com.galnozo.myusage.models.ws.Account[accounts.size()]));

	}

	/*
	 * Implementation from Interface AccountSavedEventListener, called once the
	 * accounts have been saved. Reloads the account data from the DB, shows a
	 * toast and shows the migration dialog when needed.
	 */
	@Override
	public void onAccountSavedWithId(String accId) {
		// loadAccountFromDb reassigns accounts before the size check below. The check therefore
		// uses the freshly saved rows, and the list's rows are built again from them.
		dismissProgressIfShowing();
		loadAccountFromDb();
		// The same list instance is refilled, which the adapter needs for notifyDataSetChanged to
		// work.
		adapterData.clear();
		loadAccountRows(adapterData);
		((SimpleAdapter) accountListView.getAdapter()).notifyDataSetChanged();

		Toast.makeText(AccountSelectActivity.this, getString(R.string.account_added_msg), Toast.LENGTH_SHORT).show();

		// Records when the account call completed.
		MyUsageApp.recordAccountCallTime(context);

		if (accounts.size() == 1) {
			isMultipleAccount = false;
			// Any dialog still showing is dismissed first, so two migration dialogs never stack.
			if (migrationDialog != null && migrationDialog.isShowing()) {
				migrationDialog.dismiss();
			}
			showMigrationDialog();
		}
		else if (isMigrated) {
			if (migrationDialog != null && migrationDialog.isShowing()) {
				migrationDialog.dismiss();
			}
			showMigrationDialog();
		}
		else {
			isMultipleAccount = true;
		}
	}

	/**
	 * Nothing is shown without a Play Store URL. The migrated flag picks the dialog variant, and
	 * migrationAlertDialog must already exist, built by createMigrationAlert or
	 * onActivationsLoaded. The dismiss date becomes lastResumeDate for the 24-hour refresh in
	 * onResume.
	 */
	public void showMigrationDialog() {
		if (!migratePlayStoreUrl.isEmpty() && !isMigrated) {
			registerMigrationReceiver();
			migrationDialog = migrationAlertDialog.showMigrationDialog(AccountSelectActivity.this, false);
			lastResumeDate = migrationAlertDialog.getDismissDate();
		} else if (!migratePlayStoreUrl.isEmpty() && isMigrated) {
			registerMigrationReceiver();
			migrationDialog = migrationAlertDialog.showMigrationDialog(AccountSelectActivity.this, true);
			lastResumeDate = migrationAlertDialog.getDismissDate();
		}

	}

	public void requestNotificationPermission() {
		// Before Tiramisu no runtime permission is requested, so the flag below stays false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& !ReportOutageActivity.hasPermissions(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS)) {

			// Request for Notification permission if not granted
			ActivityCompat.requestPermissions(
					this,
					new String[]{Manifest.permission.POST_NOTIFICATIONS},
					permissionRequestCode
			);

			// Cleared again in onRequestPermissionsResult, whatever the user chose.
			notificationPermissionRequested = true;
		}
	}

	/**
	 * Called when an error occurs during account data fetch operation
	 */

	public void showConnectionError() {
		// Hides the progress dialog before showing the toast.
		dismissProgressIfShowing();
		Toast.makeText(AccountSelectActivity.this, getString(R.string.account_connection_error), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Defensive method to dismiss progress dialog if it's showing
	 */
	private void dismissProgressIfShowing() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Called when the account request reports an invalid token
	 */

	public void showInvalidTokenError() {
		dismissProgressIfShowing();
		Toast.makeText(AccountSelectActivity.this, getString(R.string.account_invalid_token), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Called when the account request finds no account
	 */

	public void showNoAccountError() {
		dismissProgressIfShowing();
		Toast.makeText(AccountSelectActivity.this, getString(R.string.account_not_found), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Called when account data is available from the get account data request.
	 */

	public void onAccountsFetched(List accountList) {

		// Save it to local db
		saveAccounts(accountList);
		// Logged once the save has started; the save result arrives later through the listener
		// callbacks.
		AnalyticsUtil.logGetAccountCall(analytics);
	}

	public void loadPushAccounts() {
		// Each call adds a LiveData observer for the login, bound to this activity's lifecycle.
		registeredPushViewModel.observeRegisteredPushesForAccount(accountLogin).observe(this, list -> {
			onPushAccountsLoaded(list);
		});
	}

	public void observeActivations(Account acc) {
		// Earlier observers are removed first, so only the latest account is captured and
		// onActivationsLoaded runs once per change.
		activateViewModel.getActivateLoginList().removeObservers(this);
		activateViewModel.getActivateLoginList().observe(this, list -> {
			onActivationsLoaded(acc, (List) list);
		});
	}

	public void handleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Relaunch intents carry the same push keys as the extras read in onCreate.
			cameFromNotification = extras.getBoolean("cameFromNotification", false);
			pushAccountId = extras.getString("pushAccountID");
			screenTag = extras.getString("pushScreenTag");
			pushMeterId = extras.getString("pushMeterID");
			pushServiceType = extras.getString("pushServiceType");
			isDeepLinkRedirect = extras.getBoolean("isDeepLinkRedirect", false);

		}
		// Routes the notification against the current accounts without rebuilding the list.
		if (cameFromNotification) {
			handleNotificationClick();
		}
	}

	public void createMigrationAlert() {

		// The pattern has no zone, so SimpleDateFormat parses in the device's default time zone.
		String pattern = "yyyy-MM-dd'T'HH:mm:ss";
		DateFormat df = new SimpleDateFormat(pattern);
		try {
			Date date = df.parse(migrateForceBy);
			forceByMillis = Objects.requireNonNull(date).getTime();
		} catch (ParseException e) {
			// A parse failure leaves forceByMillis at its previous value, 0 at first, which makes
			// forced false.
			e.printStackTrace();
		}
		// forced is true while the current time is still before the force-by time, and false once
		// it has passed.
		boolean forced = System.currentTimeMillis() < forceByMillis;
		migrateForced = forced;

		migrationAlertDialog = new MigrationAlertDialog(
				migrateMessage,
				migrateIconUrl,
				migrateAppName,
				successMigrateMessage,
				successMigrateLogoutMessage,
				migratePlayStoreUrl,
				isTestMode,
				activeMigratedLogin,
				migratedLoginStackUrl,
				isMigratedAppInstalled,
				forced,
				hasOtherLogins,
				this,
				true
		);

	}

	public void loadAccountFromDb() {
		Account acc = null;

		// A null or empty login is reported as an error, and the user is sent back to
		// LoginActivity.
		if (accountLogin != null && !accountLogin.isEmpty()) {
			try {
				// Reassigns accounts; an empty result is reported with the utility, screen tag and
				// notification flag, and the user is sent back to login.
				accounts = accountDao.queryForEq("accountLogin", accountLogin);
				if (accounts == null || accounts.isEmpty()) {
					String message = String.format("No account found in DB. Utility: %s, PushScreenTag: %s, isNotifClicked: %b", utilityCode, screenTag, cameFromNotification);
					MyUsageApp.reportError(message, new LogicException(message));
					Toast.makeText(AccountSelectActivity.this, getString(R.string.account_invalid_token), Toast.LENGTH_LONG).show();
					openLogin();
					return;
				}
				// The first row becomes the default accountId used by openMenu.
				accountId = ((Account) accounts.get(0)).getAccountId();
			} catch (SQLException e) {
				MyUsageApp.reportError("SQLException querying account login", e);
				Toast.makeText(AccountSelectActivity.this, getString(R.string.account_invalid_token), Toast.LENGTH_LONG).show();
				openLogin();
				return;
			}

			try {
				// Any exception here leaves acc null, so requireNonNull below throws.
				List<Account> accountRow = databaseHelper.getAccountDao().queryForEq("accountId", accountId);
				acc = accountRow.get(0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Objects.requireNonNull(acc);
			migrateMessage = acc.getMigrateMessage();
			successMigrateMessage = acc.getSuccessMigrateMessage();
			successMigrateLogoutMessage = acc.getSuccessMigrateLogoutMessage();
			migrateAppName = acc.getMigrateAppName();
			isMigrated = acc.getIsMigrated();
			migrateForceBy = acc.getMigrateForceBy();
			migratePlayStoreUrl = acc.getMigratePlayStoreUrl();
			migrateIconUrl = acc.getMigrateIconUrl();

			// The package name comes from the app name with spaces removed and lowercased: "Usage
			// Plus" gives the suffix "usageplus".
			migratedPackageName = "com.galnozo." + migrateAppName.replace(" ", "").toLowerCase();
			isMigratedAppInstalled = FileUtils.isPackageInstalled(context.getPackageManager(), migratedPackageName);
			// The activation observer may fire later and rebuild the dialog; createMigrationAlert
			// builds a first one synchronously now.
			observeActivations(acc);
			createMigrationAlert();

		} else {
			String message = "initMigrationDBData failed: accountLogin is null. Cannot query database.";
			MyUsageApp.reportError(message, new LogicException(message));
			Toast.makeText(AccountSelectActivity.this, getString(R.string.account_invalid_token), Toast.LENGTH_LONG).show();
			openLogin();
			return;
		}
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, @NonNull String[] permissions, int[] grantResults
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == permissionRequestCode) {
			// Lets the next onResume skip the server refresh.
			permissionResultReceived = true;

			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				registeredPushViewModel.onNotificationPermissionResult(true);
				Timber.e("Notification allowed");
				notificationPermissionRequested = false;
			} else {
				// On denial the snackbar follows the same rules as onResume: after 86,400 seconds
				// when remind later was chosen, otherwise unless never-show-again is set.
				registeredPushViewModel.onNotificationPermissionResult(false);
				notificationPermissionRequested = false;
				refreshNotificationState();
				if (remindLaterClicked) {
					if (secondsSinceLastCheck >= 24 * 60 * 60) { // In 24 hours
						showPushDisabledSnackbar();
					}
				} else {
					if (!neverShowAgain) {
						showPushDisabledSnackbar();
					}
				}
			}
		}

	}

	public void refreshNotificationState() {
		// Reads the three stored choices, then measures the time since remind later. For example,
		// a stored time 90,000,000 ms ago gives 90,000 seconds.
		remindLaterClicked = DisplayUtil.isRemindLaterClicked(context);
		neverShowAgain = DisplayUtil.isNeverShowAgain(context);
		lastPushCheckTime = DisplayUtil.getRemindLaterTime(context);

		currentTimeMillis = System.currentTimeMillis();
		millisSinceLastCheck = currentTimeMillis - lastPushCheckTime;
		secondsSinceLastCheck = TimeUnit.MILLISECONDS.toSeconds(millisSinceLastCheck);


	}

	public void showPushDisabledSnackbar() {
		// The result is kept in pushSnackbar so onResume can test isShown and dismiss it.
		pushSnackbar = pushDisabledAlertDialog.showSnackbar(
				getApplicationContext(),
				findViewById(R.id.java_layout),
				getResources().getColor(R.color.white),
				getResources().getColor(R.color.ebox_footer_text),
				findViewById(R.id.java_layout),
				false,
				R.layout.bottom_view,
				R.id.bvcontainer,
				R.id.go_to_settings,
				AccountSelectActivity.this,
				R.string.turn_on_alerts,
				R.string.push_off_msg, R.string.never_show
		);

		// Adjust the ListView for the persistent Snackbar
		PushDisabledAlertDialog.adjustListViewForSnackbar(accountListView, pushSnackbar, LayoutInflater.from(this), R.layout.bottom_view);

	}

}
