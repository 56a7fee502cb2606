/*
 * Receives a tapped push notification or a deep link, works out which account and screen it
 * targets, and sends the user there or to a confirmation or logout flow. onCreate and onNewIntent
 * both go through handleIntent, which fills the push fields from the extras, with a deep link
 * overriding them; routeDeepLink then picks a path by the screen tag's V2 or V3 suffix. The V2
 * path checks the local account table and the session repository's selected account, while the V3
 * path checks a saved V3 account list. Paths that cannot open the target directly fall back to
 * showPushScreen. Most exits finish the activity, but the redirect dialog path leaves it open.
 */
package com.galnozo.myusage

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.galnozo.myusage.di.SessionRepositoryEntryPoint
import com.galnozo.myusage.models.Account
import com.galnozo.myusage.models.entity.AccountV3
import com.galnozo.myusage.new_ui.BottomNavigationActivity
import com.galnozo.myusage.orm.DatabaseHelper
import com.galnozo.myusage.ui.v2hybrid.V2BottomNavigationActivity
import com.galnozo.myusage.ui.v2hybrid.data.repository.AccountSessionRepository
import com.galnozo.myusage.ui.v2hybrid.model.RedirectionRequest
import com.galnozo.myusage.ui.v2hybrid.model.V2Tab
import com.galnozo.myusage.utils.DisplayUtil
import com.galnozo.myusage.utils.StringUtils
import com.j256.ormlite.dao.Dao
import dagger.hilt.android.EntryPointAccessors
import java.sql.SQLException
import timber.log.Timber

/**
 * The activity sets no layout of its own. Its state lives in the fields below, which initialize
 * and handleIntent fill before routeDeepLink reads them.
 */
class PushRedirectionActivity : Activity() {

    private lateinit var messageText: String
    private lateinit var switchText: String
    private lateinit var dismissText: String
    /**
     * True only when the extras carry notif_clicked. When this is false and there is no deep-link
     * account either, routeDeepLink just finishes.
     */
    private var notifClicked = false
    private var fromSplash = false
    private lateinit var pushScreenTag: String
    private lateinit var pushAccountID: String
    private lateinit var pushMeterID: String
    private lateinit var pushServiceType: String
    private lateinit var currentAccountState: String
    private lateinit var deepLinkUtility: String
    private lateinit var deepLinkAccountID: String
    /**
     * Copied from MyUsageApp in initialize. When this or isDismissAllowed is true and no deep-link
     * account is present, showPushScreen shows a dialog instead of going straight to the logout
     * flow.
     */
    private var isSwitchAllowed = false
    private var isDismissAllowed = false
    private lateinit var sessionRepository: AccountSessionRepository
    private var isTestMode = false
    private lateinit var accountDao: Dao<Account, String>
    /**
     * Starts empty and is set from the matched account; empty means no local account was found for
     * pushAccountID.
     */
    private var accountLogin = ""
    private lateinit var dbHelper: DatabaseHelper
    private lateinit var accountList: List<Account>
    private lateinit var accountV3List: List<AccountV3>

    /**
     * Maps a V2 screen tag to the web view tab: DefaultV2 and SummaryV2 go to HOME, UsageV2 and
     * BalanceV2 to HISTORY, and PaymentV2 to PAYMENT. Any other tag, including null, gives
     * RedirectionRequest.None. Only UsageV2 passes meter parameters; for example, UsageV2 with
     * meterId "123" yields params meterId=123, while an empty or null meterId yields an empty map.
     */
    private fun buildRedirectionRequest(
        accountId: String,
        screenTag: String?,
        meterId: String?
    ): RedirectionRequest {
        val meterData: Map<String, String> = buildMap {
            if (!meterId.isNullOrEmpty()) put("meterId", meterId)
        }

        return when (screenTag) {
            "DefaultV2",
            "SummaryV2" -> RedirectionRequest.WebViewNavigation(
                accountId = accountId,
                targetTab = V2Tab.HOME,
                screenTag = screenTag.orEmpty()
            )

            "UsageV2" -> RedirectionRequest.WebViewNavigation(
                accountId = accountId,
                targetTab = V2Tab.HISTORY,
                screenTag = screenTag.orEmpty(),
                params = meterData
            )

            "BalanceV2" -> RedirectionRequest.WebViewNavigation(
                accountId = accountId,
                targetTab = V2Tab.HISTORY,
                screenTag = screenTag.orEmpty()
            )

            "PaymentV2" -> RedirectionRequest.WebViewNavigation(
                accountId = accountId,
                targetTab = V2Tab.PAYMENT,
                screenTag = screenTag.orEmpty()
            )

            else -> RedirectionRequest.None
        }
    }

    /**
     * Reads the test-mode flag from the USER_ACTIVATE_TEST_PREF preferences, defaulting to false.
     * routeDeepLink calls this on every intent, so a change between intents is picked up.
     */
    private fun loadTestMode() {
        val activatePref = getSharedPreferences("USER_ACTIVATE_TEST_PREF", MODE_PRIVATE)
        isTestMode = activatePref.getBoolean("isTestMode", false)
    }

    /**
     * Deep-link extras are read first so that deepLinkAccountID is set before the check below.
     * When a deep-link account is present, the push extras are ignored and the PaymentV2 tag set
     * by readDeepLinkExtras is kept.
     */
    private fun handleIntent(intent: Intent?) {
        intent?.let { readDeepLinkExtras(it) }
        intent?.extras?.let { extras ->
            if (deepLinkAccountID.isBlank()) {
                notifClicked = extras.getBoolean("notif_clicked", false)

                // toString() on a missing extra gives the text "null" rather than an empty string.
                pushAccountID = extras.getString("accountID").toString()
                pushMeterID = extras.getString("meterID").toString()
                pushServiceType = extras.getString("serviceType").toString()
                pushScreenTag = extras.getString("screenTag").toString()

                // The dialog message names the push account ID.
                messageText = this.resources.getString(R.string.dialog_redirect_message, pushAccountID)
            }
        }

        routeDeepLink()
    }

    /**
     * From the splash screen, this always calls startPushLogout with false as the last argument.
     * Otherwise, while the app is flagged as in background or foreground, a deep-link account goes
     * straight to startPushLogout with true and a push shows the redirect dialog. When neither
     * flag is set, the same split applies, but the push case calls startPushLogout with false.
     */
    private fun showPushScreen() {
        if (fromSplash) {
            DisplayUtil.startPushLogout(
                this,
                isTestMode,
                pushScreenTag,
                pushAccountID,
                pushMeterID,
                pushServiceType,
                accountLogin,
                false
            )
            finish()
        } else if(isSwitchAllowed || isDismissAllowed) {
            if(deepLinkAccountID != "null" && deepLinkAccountID.isNotBlank()){
                DisplayUtil.startPushLogout(
                    this,
                    isTestMode,
                    pushScreenTag,
                    pushAccountID,
                    pushMeterID,
                    pushServiceType,
                    accountLogin,
                    true
                )
                finish()
            } else {
                // The activity is not finished here; it passes itself twice to the dialog, and
                // closing it is left to DisplayUtil.
                DisplayUtil.showRedirectDialog(
                    this,
                    isTestMode,
                    pushScreenTag,
                    pushAccountID,
                    pushMeterID,
                    pushServiceType,
                    accountLogin,
                    this,
                    true,
                    R.string.dialog_redirect_title,
                    messageText,
                    switchText,
                    dismissText,
                    false
                )
            }
        } else {
            if(deepLinkAccountID != "null" && deepLinkAccountID.isNotBlank()){
                DisplayUtil.startPushLogout(
                    this,
                    isTestMode,
                    pushScreenTag,
                    pushAccountID,
                    pushMeterID,
                    pushServiceType,
                    accountLogin,
                    true
                )
                finish()
            } else {
                DisplayUtil.startPushLogout(
                    this,
                    isTestMode,
                    pushScreenTag,
                    pushAccountID,
                    pushMeterID,
                    pushServiceType,
                    accountLogin,
                    false
                )
                finish()
            }
        }
    }

    /**
     * Missing extras become empty strings, not null. A non-blank deepLinkUtility forces the
     * payment screen and clears the meter and service type, so routeDeepLink takes the V2 path.
     */
    private fun readDeepLinkExtras(intent: Intent) {
        deepLinkUtility = intent.getStringExtra("deepLinkUtility") ?: ""
        deepLinkAccountID = intent.getStringExtra("deepLinkAccountID") ?: ""

        if (deepLinkUtility.isNotBlank()) {
            pushScreenTag = "PaymentV2"
            pushMeterID = ""
            pushServiceType = ""
        }
    }

    /**
     * The account ID override comes before the suffix check and the database lookups, so a deep
     * link is routed by its own account.
     */
    private fun routeDeepLink() {
        loadTestMode()
        if (!notifClicked && deepLinkAccountID.isBlank()) {
            finish()
            return
        }
        if (!notifClicked && deepLinkAccountID.isBlank())
            return

        // The literal text "null" is treated like a missing ID, and surrounding whitespace is
        // trimmed before the lookup.
        if (deepLinkAccountID != "null" && deepLinkAccountID.isNotBlank()) {
            pushAccountID = deepLinkAccountID.trim()
        }

        // On the V2 path, the account must appear exactly once in the local account table. Zero or
        // several matches go to the logout flow with a blank meter and service type.
        if (pushScreenTag.endsWith("V2")) {
            try {
                // A SQLException here is only logged, and routing continues.
                accountDao = dbHelper.accountDao
            } catch (e: SQLException) {
                Timber.d(e, "Error reading database")
            }
            val accountV2: Account? = dbHelper.accountDao.queryForEq("accountId", pushAccountID).firstOrNull()
            accountList = accountDao.queryForEq("accountId", pushAccountID)
            if (accountList.size == 1) {
                accountLogin = accountList[0].accountLogin
                // hasWebUI is true when the account has an appWebUIURL. It decides between in-app
                // web navigation and the account-selection flow.
                val hasWebUI = accountV2?.appWebUIURL.isNullOrEmpty().not()
                // selectedLogin is the account currently open in the session. Logins are compared
                // ignoring case, so "ABC" matches "abc".
                val selectedLogin = sessionRepository.selectedAccount.value?.accountLogin
                val token = getSharedPreferences("USER_ACTIVATE_PREF", MODE_PRIVATE)
                    .getString("token", "")

                if (hasWebUI) {
                    // When the push is for the account already open, the redirection is stored in
                    // the session repository before V2BottomNavigationActivity starts, so it is in
                    // place when that activity launches. CLEAR_TOP with SINGLE_TOP reuses an
                    // existing instance instead of stacking a new one.
                    if (selectedLogin != null && selectedLogin.equals(accountLogin, ignoreCase = true)) {
                        val redirectionRequest = buildRedirectionRequest(pushAccountID, pushScreenTag, pushMeterID)
                        sessionRepository.setRedirection(redirectionRequest)

                        val intent = Intent(this, V2BottomNavigationActivity::class.java)
                        intent.apply {
                            putExtra("accountLogin", accountLogin)
                            putExtra("isPushRedirect", true)
                            putExtra("stackURL", "V2")
                            putExtra("isTest_Mode", isTestMode)
                            putExtra("token", token)
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            action = Intent.ACTION_MAIN
                            addCategory(Intent.CATEGORY_LAUNCHER)
                        }
                        startActivity(intent)
                        finish()
                    } else {
                        showPushScreen()
                    }
                } else {
                    // Without web UI, a different open account leads to showPushScreen. No open
                    // account, or the same one, continues to account selection, but only when the
                    // current account state is "V2".
                    if (selectedLogin != null && !selectedLogin.equals(accountLogin, ignoreCase = true)) {
                        showPushScreen()
                    } else {
                        if (currentAccountState ==
                            "V2"
                        ) {
                            val intent =
                                Intent(
                                    this,
                                    AccountSelectActivity::class.java,
                                )
                            intent.putExtra("cameFromNotification", true)
                            intent.putExtra("pushScreenTag", pushScreenTag)
                            intent.putExtra("pushAccountID", pushAccountID)
                            intent.putExtra("pushMeterID", pushMeterID)
                            intent.putExtra("pushServiceType", pushServiceType)
                            intent.putExtra("accountLogin", accountLogin)
                            intent.putExtra("token", token)
                            intent.putExtra("utilityCode", getSharedPreferences("USER_ACTIVATE_PREF", MODE_PRIVATE).getString("utilityCode", ""))

                            // The deep-link flag is added only for a real deep-link account, using
                            // the same "null" check as above.
                            if(deepLinkAccountID != "null" && deepLinkAccountID.isNotBlank()){
                                intent.putExtra("isDeepLinkRedirect", true)
                            }

                            intent.setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP,
                            ) // Launch as singleTop
                            intent.action = Intent.ACTION_MAIN
                            intent.addCategory(Intent.CATEGORY_LAUNCHER)
                            startActivity(intent)
                            finish()
                        } else {
                            showPushScreen()
                        }
                    }
                }
            } else {
                accountLogin = ""
                DisplayUtil.startPushLogout(
                    this,
                    isTestMode,
                    pushScreenTag,
                    pushAccountID,
                    "",
                    "",
                    accountLogin,
                    false
                )
                finish()
            }

            // CASE 2: IF PUSH IS V3
        } else if (pushScreenTag.endsWith("V3")) {

            // On the V3 path, the login is looked up in the saved V3 account list. The loop stops
            // at the first accountId match, and each non-match before it resets accountLogin to
            // empty. An empty list leaves accountLogin at its previous value.
            accountV3List = StringUtils.fetchAccountV3DataListPref(this)
            for (accountV3 in accountV3List) {
                if (accountV3.accountId == pushAccountID) {
                    accountLogin = "${accountV3.accountLogin}"
                    break
                } else accountLogin = ""
            }
            // In V3 state, the push details go straight to BottomNavigationActivity whether or not
            // a login was found. Otherwise, an unknown account just finishes when the state is
            // "Login" and goes to the logout flow in any other state. A known account goes to
            // showPushScreen.
            if (currentAccountState == "V3") {
                val intent = Intent(
                    this@PushRedirectionActivity,
                    BottomNavigationActivity::class.java
                )
                intent.putExtra("cameFromNotification", true)
                intent.putExtra("pushScreenTag", pushScreenTag)
                intent.putExtra("pushAccountID", pushAccountID)
                intent.putExtra("pushMeterID", pushMeterID)
                intent.putExtra("pushServiceType", pushServiceType)
                intent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                ) // Launch as singleTop
                intent.action = Intent.ACTION_MAIN
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                startActivity(intent)
                finish()

            } else if (accountLogin == "") {
                if (currentAccountState == "Login") {
                    finish()
                } else {
                    DisplayUtil.startPushLogout(
                        this,
                        isTestMode,
                        pushScreenTag,
                        pushAccountID,
                        "",
                        "",
                        accountLogin,
                        false
                    )
                    finish()
                }
            } else showPushScreen()

        } else {
            // Tags ending in neither V2 nor V3 are dropped.
            finish()
        }
    }

    /**
     * Must run before handleIntent, because it creates dbHelper and reads the app state flags and
     * dialog texts that routing uses.
     */
    private fun initialize() {
        // Portrait is locked on every API level except Build.VERSION_CODES.O.
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        dbHelper = DatabaseHelper.getInstance(this)
        accountV3List = ArrayList()

        switchText = this.resources.getString(R.string.dialog_redirect_switch)
        dismissText = this.resources.getString(R.string.dialog_redirect_dismiss)

        // These values are snapshots of MyUsageApp taken only in onCreate, so onNewIntent does not
        // refresh them.
        isSwitchAllowed = MyUsageApp.isInBackground
        isDismissAllowed = MyUsageApp.isInForeground
        currentAccountState = MyUsageApp.getCurrentAccount()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize()

        val intent = getIntent()
        // Fetched through the Hilt entry point on the application. It must be set before
        // handleIntent, which reads the selected account.
        sessionRepository = EntryPointAccessors.fromApplication(
            applicationContext,
            SessionRepositoryEntryPoint::class.java
        ).getAccountSessionRepository()

        // fromSplash is read only in onCreate, so an intent that arrives later through onNewIntent
        // keeps the first value.
        fromSplash = intent.getBooleanExtra("fromSplash", false)

        handleIntent(intent)
    }

    /**
     * A repeat delivery to an existing instance reruns the full routing with the new extras.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }
}
