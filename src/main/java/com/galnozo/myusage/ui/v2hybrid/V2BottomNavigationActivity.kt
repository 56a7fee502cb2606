/*
 * Hosts the signed-in screen: a toolbar with an account spinner and action button, a fragment
 * container, and a five-item bottom navigation bar. onCreate reads the launch extras into
 * SharedAccountViewModel, then creates or restores the five tab fragments. All five stay attached
 * to the container, so switching tabs is a single hide/show transaction tracked through
 * currentFragment. Coroutines started in onCreate run collectors such as observeErrorMessages and
 * observeNavigationCommands only while the activity is STARTED. Window insets and the push
 * snackbar's height together set the container's bottom padding through bottomInset,
 * extraBottomPadding and updateBottomPadding.
 */
package com.galnozo.myusage.ui.v2hybrid

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.animation.ObjectAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.AdapterView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.activity.viewModels
import com.galnozo.myusage.LoginActivity
import com.galnozo.myusage.MyUsageApp
import com.galnozo.myusage.R
import com.galnozo.myusage.databinding.ActivityV2BottomNavBinding
import com.galnozo.myusage.ui.v2hybrid.model.RedirectionRequest
import com.galnozo.myusage.ui.v2hybrid.model.V2Tab
import com.galnozo.myusage.ui.v2hybrid.outage.OutageFragment
import com.galnozo.myusage.ui.v2hybrid.viewmodel.PushViewModel
import com.galnozo.myusage.ui.v2hybrid.observePushUiState as collectPushUiState
import com.galnozo.myusage.ui.v2hybrid.viewmodel.SharedAccountViewModel
import com.galnozo.myusage.utils.DisplayUtil
import com.galnozo.myusage.utils.PushDisabledAlertDialog
import com.galnozo.myusage.utils.StringUtils
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * V2 Hybrid bottom navigation host.
 *
 * The five tab fragments are created once and added to the container;
 * switching tabs shows the selected fragment and hides the current one.
 */
@AndroidEntryPoint
class V2BottomNavigationActivity : Hilt_V2BottomNavigationActivity() {

    /**
     * Scoped to this activity by viewModels(). Its selectedAccount, testModeFlow and
     * redirectionRequestFlow values are read directly in several places below, not only through
     * collectors.
     */
    internal val sharedAccountViewModel: SharedAccountViewModel by viewModels()
    /**
     * Receives permission results and account selections from this activity. Its UI state is
     * collected through collectPushUiState.
     */
    internal val pushViewModel: PushViewModel by viewModels()

    /**
     * Assigned in onCreate right after super.onCreate. Every member that touches views assumes it
     * is set, so none of them may run before that point.
     */
    internal lateinit var binding: ActivityV2BottomNavBinding

    // Activation token passed on to AccountSettingActivity
    private var activationToken: String? = null

    // Pre-created fragment instances for instant tab switching
    private lateinit var homeFragment:     Fragment
    /**
     * These fields are lateinit and assigned only in initFragments. getFragmentForTab,
     * showFragment and the navigation listener therefore throw if they are used before that call.
     */
    private lateinit var historyFragment:  Fragment
    private lateinit var paymentsFragment: Fragment
    private lateinit var alertsFragment:   Fragment
    private lateinit var outageFragment:   Fragment

    /**
     * The fragment currently shown; it is null only before initFragments runs. showFragment
     * compares against it to skip redundant transactions, and navigateToTab reads it after
     * switching.
     */
    internal var currentFragment: Fragment? = null

    // Whether the spinner arrow still has to be rotated back
    internal var spinnerArrowPending = false

    // true when the fragments were restored from the FragmentManager
    internal var fragmentsRestored = false

    /**
     * Kept so showPushEnableSnackbar can return early while a snackbar is already shown or queued.
     * It is replaced on each new show.
     */
    internal var pushSnackbar: com.google.android.material.snackbar.Snackbar? = null
    /**
     * Created in onCreate and used only to build the push-disabled snackbar.
     */
    private lateinit var pushDisabledAlertDialog: PushDisabledAlertDialog

    /**
     * Runs when the system permission dialog closes. On a grant, the current account is sent again
     * so push handling can proceed now that the permission is held.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        pushViewModel.onNotificationPermissionResult(isGranted)
        if (isGranted) {
            val account = sharedAccountViewModel.selectedAccount.value
            val isTest  = sharedAccountViewModel.testModeFlow.value
            // If no account is selected yet, nothing is sent here. observeAccountChanges sends the
            // account once it becomes non-null.
            if (account != null) pushViewModel.onAccountSelected(account, isTest)
        }
    }

    // Refreshes the session when the account settings screen returns RESULT_OK
    private val accountSettingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            sharedAccountViewModel.refreshSsoSession()
        }
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 1. Initialize and set content view FIRST
        binding = ActivityV2BottomNavBinding.inflate(layoutInflater)
        // The content view must be set before the toolbar, back callback and insets listener,
        // because they all use views from binding.
        setContentView(binding.root)
        
        // 2. Set Toolbar
        setSupportActionBar(binding.toolbar)

        // Disable back navigation
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // The callback is enabled and does nothing, so every back press is consumed and the
            // back button never finishes this activity.
            override fun handleOnBackPressed() = Unit
        })

        // The toolbar takes the top system-bar inset and the bottom navigation takes the bottom
        // one. The keyboard height goes to bottomInset, which updateBottomPadding uses to adjust
        // the container.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, windowInsets ->
            val sysBars    = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            val imeInsets  = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
            
            binding.toolbar.setPadding(binding.toolbar.paddingLeft, sysBars.top, binding.toolbar.paddingRight, binding.toolbar.paddingBottom)
            binding.bottomNavigation.setPadding(binding.bottomNavigation.paddingLeft, binding.bottomNavigation.paddingTop, binding.bottomNavigation.paddingRight, sysBars.bottom)

            // Only the IME inset is stored. With the keyboard closed it is 0, so the container's
            // bottom padding reduces to extraBottomPadding.
            bottomInset = imeInsets.bottom
            updateBottomPadding()
            
            // Returning CONSUMED stops these insets from reaching child views, so they do not pad
            // for the system bars a second time.
            WindowInsetsCompat.CONSUMED
        }

        pushDisabledAlertDialog = PushDisabledAlertDialog()

        MyUsageApp.setCurrentAccount("V2")
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Clearing the title keeps the action bar from drawing text next to the toolbar's own
        // spinner and icons.
        supportActionBar?.setTitle(null) // clear the default title

        // The token is kept in activationToken so that openAccountSettings can forward it later.
        val accountLogin = intent.getStringExtra("accountLogin")
        val stackURL    = intent.getStringExtra("stackURL")
        activationToken = intent.getStringExtra("token")

        val isTest_Mode   = intent.getBooleanExtra("isTest_Mode", false)
        val isPushRedirect = intent.getBooleanExtra("isPushRedirect", false)
        // Without accountLogin the view model is not initialized here. A missing stackURL is
        // passed as an empty string, and the literal true is passed through unchanged.
        if (accountLogin != null) {
            val isDarkTheme = DisplayUtil.isDarkThemeActive(this)
            val isSpanish   = DisplayUtil.isSpanish()
            sharedAccountViewModel.initialize(
                accountLogin,
                stackURL ?: "",
                activationToken,
                true,
                isTest_Mode,
                isPushRedirect,
                isDarkTheme,
                isSpanish
            )
        }

        // Start on the tab of a pending WebView navigation, otherwise on Home.
        val initialTab = when (val cmd = sharedAccountViewModel.redirectionRequestFlow.value) {
            is RedirectionRequest.WebViewNavigation -> getTabMenuId(cmd.targetTab)
            else -> R.id.nav_home
        }

        // Creates the fragments on a fresh start, restores them from the FragmentManager otherwise.
        initFragments(savedInstanceState, initialTab)
        // This runs after initFragments, so the listener's fragment fields are already assigned
        // when the first selection arrives.
        setupBottomNavigation()
        setupAccountSpinnerAndToolbar()
        observeAccountChanges()
        observePushUiState()
        // On API 33 and above this launches the permission request on each creation. The result
        // arrives in notificationPermissionLauncher.
        requestNotificationPermission()

        // Each collector gets its own launch so one suspended collection cannot hold up the
        // others. repeatOnLifecycle cancels each one on stop and restarts it on start.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                observeErrorMessages()
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The lambda captures savedInstanceState, so the same bundle is handed to
                // observeSsoState on every restart.
                observeSsoState(savedInstanceState)
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                observeEmuErrorCodes()
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                observeNavigationCommands()
            }
        }
    }
    /**
     * This is the keyboard bottom inset written by the insets listener. It is initialized at
     * construction, before that listener can run, even though it is declared after onCreate.
     */
    private var bottomInset = 0
    /**
     * Holds the push snackbar's height while it is shown and 0 otherwise. It is added on top of
     * the inset-derived padding.
     */
    internal var extraBottomPadding = 0

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent means later reads of intent see these extras rather than the
        // original launch extras.
        setIntent(intent)
        val accountLogin = intent?.getStringExtra("accountLogin")
        val stackURL    = intent?.getStringExtra("stackURL")
        val newToken = intent?.getStringExtra("token")
        // Only a non-empty new token replaces the stored one. A missing or empty token keeps the
        // previous value.
        if (!newToken.isNullOrEmpty()) activationToken = newToken

        val isTest_Mode    = intent?.getBooleanExtra("isTest_Mode", false) ?: false
        val isPushRedirect = intent?.getBooleanExtra("isPushRedirect", false) ?: false

        // This repeats the onCreate initialization with the new extras. Fragments and the selected
        // tab are not changed in this method.
        if (accountLogin != null) {
            val isDarkTheme = DisplayUtil.isDarkThemeActive(this)
            val isSpanish   = DisplayUtil.isSpanish()
            sharedAccountViewModel.initialize(
                accountLogin,
                stackURL ?: "",
                activationToken,
                true,
                isTest_Mode,
                isPushRedirect,
                isDarkTheme,
                isSpanish
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so a permission changed in system settings while the app was in
        // the background reaches both view models.
        val hasOsPermission = hasNotificationPermission()
        pushViewModel.onNotificationPermissionResult(hasOsPermission)

        sharedAccountViewModel.setEnabled(hasNotificationPermission())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("selected_tab", binding.bottomNavigation.selectedItemId)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // When the window regains focus and an arrow reset is pending, the arrow rotates from 180°
        // back to 0°. The flag is then cleared so the reset happens only once.
        if (hasFocus && spinnerArrowPending) {
            animateSpinnerArrow(pointUp = false)
            spinnerArrowPending = false
        }
    }

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    internal fun logout() {
        StringUtils.clearUserActivatePrefs(this)
        // finishAffinity closes this task's activities before the login screen starts, so back
        // from login cannot return to them.
        finishAffinity()
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
    }

    // Passes each newly selected, non-null account to the push view model.
    private fun observeAccountChanges() {
        // filterNotNull skips the state before any account is chosen. distinctUntilChanged stops a
        // re-emitted equal account from notifying twice. launchIn(lifecycleScope) keeps collecting
        // until the activity is destroyed, not only while it is started.
        sharedAccountViewModel.selectedAccount
            .filterNotNull()
            .distinctUntilChanged()
            .onEach { account ->
                val isTest = sharedAccountViewModel.testModeFlow.value
                pushViewModel.onAccountSelected(account, isTest)
            }
            .launchIn(lifecycleScope)
    }

    // repeatOnLifecycle(STARTED) stops the collector while the activity is not started.
    private fun observePushUiState() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // This calls the imported observePushUiState extension under an alias, because
                // this method has the same name.
                collectPushUiState()
            }
        }
    }

    private fun setupAccountSpinnerAndToolbar() {
        binding.accountSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spinner position is passed as an index into the view model's account list.
                sharedAccountViewModel.selectAccountAt(position)
                // Reset the spinner arrow after selection
                if (spinnerArrowPending) {
                    animateSpinnerArrow(pointUp = false)
                    spinnerArrowPending = false
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                if (spinnerArrowPending) {
                    animateSpinnerArrow(pointUp = false)
                    spinnerArrowPending = false
                }
            }
        }

        // Tapping the action button opens the account settings screen through
        // accountSettingsLauncher.
        binding.actionButton.setOnClickListener { openAccountSettings(it) }

        val isDarkTheme = DisplayUtil.isDarkThemeActive(this)
        // The popup background is chosen once from the theme active at setup time.
        if (isDarkTheme) {
            binding.accountSpinner.setPopupBackgroundDrawable(resources.getDrawable(R.drawable.spinner_dropdown_background_dark))
        } else {
            binding.accountSpinner.setPopupBackgroundDrawable(resources.getDrawable(R.drawable.spinner_dropdown_background))
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A new AccountSpinnerScopeBlock is built on each entry to STARTED and runs in
                // that scope, so its work is cancelled when the activity stops.
                AccountSpinnerScopeBlock(this@V2BottomNavigationActivity).start(this)
            }
        }
    }

    private fun setupBottomNavigation() {
        // Animation and shifting are all disabled on the navigation bar before the listener is
        // attached.
        binding.bottomNavigation.enableAnimation(false)
        binding.bottomNavigation.enableShiftingMode(false)
        binding.bottomNavigation.enableItemShiftingMode(false)

        // Returning true for every item marks it selected. An id outside the five matches no
        // branch and leaves the shown fragment unchanged. Reselecting the current tab makes
        // showFragment return without a transaction.
        binding.bottomNavigation.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> showFragment(homeFragment)
                R.id.nav_history -> showFragment(historyFragment)
                R.id.nav_payments -> showFragment(paymentsFragment)
                R.id.nav_alerts -> showFragment(alertsFragment)
                R.id.nav_outage -> showFragment(outageFragment)
            }
            true
        }
    }

    private fun initFragments(savedInstanceState: Bundle?, initialTabId: Int) {
        if (savedInstanceState == null) {
            // Fresh start — create new fragment instances
            homeFragment     = HomeFragment()
            historyFragment  = HistoryFragment()
            paymentsFragment = PaymentsFragment()
            alertsFragment   = AlertsFragment()
            outageFragment   = OutageFragment()

            // initialTabId comes from a pending WebView redirection or defaults to Home. An
            // unknown id also falls back to Home through getFragmentForTab.
            currentFragment = getFragmentForTab(initialTabId)

            supportFragmentManager.beginTransaction().apply {
                // All five fragments are added in one transaction under fixed tags, so the restore
                // branch can find them by tag. Every fragment except currentFragment is hidden
                // before the commit. For example, with nav_alerts as the initial tab, the other
                // four are hidden and only Alerts is visible.
                add(R.id.fragmentContainer, outageFragment, FRAGMENT_TAG_OUTAGE)
                add(R.id.fragmentContainer, alertsFragment, FRAGMENT_TAG_ALERTS)
                add(R.id.fragmentContainer, paymentsFragment, FRAGMENT_TAG_PAYMENTS)
                add(R.id.fragmentContainer, historyFragment, FRAGMENT_TAG_HISTORY)
                add(R.id.fragmentContainer, homeFragment, FRAGMENT_TAG_HOME)
                listOf(homeFragment, historyFragment, paymentsFragment, alertsFragment, outageFragment)
                    .filter { it != currentFragment }
                    .forEach { hide(it) }
                commit()
            }
            // Setting isChecked on the menu item marks the tab directly, without going through the
            // selection listener; currentFragment is already correct at this point.
            binding.bottomNavigation.menu.findItem(initialTabId).isChecked = true
        } else {
            // After recreation the FragmentManager re-adds the tagged fragments itself, so they
            // are looked up rather than created. The !! throws if any tag is not found.
            fragmentsRestored = true
            homeFragment     = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_HOME)!!
            historyFragment  = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_HISTORY)!!
            paymentsFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_PAYMENTS)!!
            alertsFragment   = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_ALERTS)!!
            outageFragment   = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_OUTAGE)!!

            // Reload the restored home fragment's content.
            (homeFragment as? WebViewNavigable)?.reload()

            // In the restore path, Home becomes the shown fragment and the other four are hidden
            // in the same transaction.
            currentFragment = homeFragment

            supportFragmentManager.beginTransaction().apply {
                hide(historyFragment)
                hide(paymentsFragment)
                hide(alertsFragment)
                hide(outageFragment)
                show(currentFragment!!)
                commit()
            }
        }
    }
    
    internal fun showFragment(fragment: Fragment) {
        // Showing the fragment that is already current does nothing and commits no transaction.
        if (currentFragment == fragment) return
        
        // Hide and show share one transaction, so no frame shows two fragments or none. commit is
        // asynchronous but currentFragment is updated at once, so a second call is compared
        // against the new fragment.
        supportFragmentManager.beginTransaction().apply {
            currentFragment?.let { hide(it) }
            show(fragment)
            commit()
        }
        currentFragment = fragment
    }

    internal fun updateBottomPadding() {
        val navHeight = binding.bottomNavigation.height
        // The navigation bar's height is subtracted because the keyboard covers it. For example, a
        // 900px keyboard with a 150px bar gives 750px, while a closed keyboard gives -150, which
        // is clamped to 0. A 120px snackbar then adds 120px to either value.
        val basePadding = (bottomInset - navHeight).coerceAtLeast(0)
        binding.fragmentContainer.setPadding(
            binding.fragmentContainer.paddingLeft,
            binding.fragmentContainer.paddingTop,
            binding.fragmentContainer.paddingRight,
            basePadding + extraBottomPadding
        )
    }

    /**
     * Any id other than the five tab ids maps to Home. The lateinit fragment fields must be
     * assigned before this is called.
     */
    internal fun getFragmentForTab(tabId: Int): Fragment = when (tabId) {
        R.id.nav_home -> homeFragment
        R.id.nav_history -> historyFragment
        R.id.nav_payments -> paymentsFragment
        R.id.nav_alerts -> alertsFragment
        R.id.nav_outage -> outageFragment
        else -> homeFragment
    }

    /**
     * This when has no else branch, so a new V2Tab constant will not compile until it is mapped
     * here.
     */
    private fun getTabMenuId(tab: V2Tab) = when (tab) {
        V2Tab.HOME     -> R.id.nav_home
        V2Tab.HISTORY  -> R.id.nav_history
        V2Tab.PAYMENT  -> R.id.nav_payments
        V2Tab.ALERTS   -> R.id.nav_alerts
        V2Tab.OUTAGE   -> R.id.nav_outage
    }

    /**
     * The target reloads first, then is shown and marked in the menu. showFragment always leaves
     * currentFragment equal to the target, so loadUrl goes to that fragment. A fragment that is
     * not WebViewNavigable is only shown.
     */
    internal fun navigateToTab(targetTab: V2Tab, targetUrl: String) {
        val targetFragment = getFragmentForTab(getTabMenuId(targetTab))
        (targetFragment as? WebViewNavigable)?.reload()
        showFragment(targetFragment)
        binding.bottomNavigation.menu.findItem(getTabMenuId(targetTab)).isChecked = true
        (currentFragment as? WebViewNavigable)?.loadUrl(targetUrl, true)
    }

    // Animate the spinner arrow (180° rotation with 300ms decelerate interpolation).
    internal fun animateSpinnerArrow(pointUp: Boolean) {
        val arrow = binding.secondIcon
        // pointUp rotates from 0° to 180°, and false rotates from 180° back to 0°. Because each
        // animation starts from a fixed angle rather than the current rotation, a call made
        // mid-animation jumps to the start angle.
        val fromAngle = if (pointUp) 0f else 180f
        val toAngle = if (pointUp) 180f else 0f

        ObjectAnimator.ofFloat(arrow, "rotation", fromAngle, toAngle).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
            start()
        }
    }

    // Shows the push-disabled snackbar once the bottom navigation is laid out;
    // skipped while the activity is finishing or destroyed.
    internal fun showPushEnableSnackbar() {
        // Returns early so repeated calls never stack a second snackbar over one that is visible
        // or queued.
        if (pushSnackbar?.isShownOrQueued == true) return

        // Only proceed if the anchor view is laid out
        if (!binding.bottomNavigation.isLaidOut || binding.bottomNavigation.isLayoutRequested) {
            // Wait for layout and retry
            binding.bottomNavigation.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // The listener is removed first, so later layout passes of the bar cannot
                    // create more snackbars.
                    v.removeOnLayoutChangeListener(this) // Run only once
                    // The deferred layout may arrive after the activity has begun finishing, in
                    // which case nothing is shown.
                    if (!isFinishing && !isDestroyed) {
                        pushSnackbar = pushDisabledAlertDialog.showSnackbar(
                            applicationContext,
                            binding.root,
                            ContextCompat.getColor(this@V2BottomNavigationActivity, R.color.snackbar_btnTxtClr),
                            ContextCompat.getColor(this@V2BottomNavigationActivity, R.color.snackbar_bgClr),
                            binding.bottomNavigation, 
                            true,
                            R.layout.push_disabled_snackbar,
                            R.id.txtAlertMessage,
                            R.id.btnSettings,
                            this@V2BottomNavigationActivity,
                            R.string.pushNotAvailable,
                            R.string.pushNotAvailableInfoSnackBar,
                            R.string.settings
                        )
                        // Each time the snackbar view lays out, its height becomes
                        // extraBottomPadding so container content stays above it. On dismissal the
                        // padding returns to the inset-only value.
                        pushSnackbar?.view?.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
                            extraBottomPadding = view.height
                            updateBottomPadding()
                        }
                        pushSnackbar?.addCallback(object : BaseTransientBottomBar.BaseCallback<com.google.android.material.snackbar.Snackbar>() {
                            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                                extraBottomPadding = 0
                                updateBottomPadding()
                            }
                        })
                    }
                }
            })
            return
        }

        // Layout already OK: show immediately
        if (!isFinishing && !isDestroyed) {
            // Same setup as the deferred branch: show the snackbar, track its height in the
            // padding, and reset the padding on dismiss.
            pushSnackbar = pushDisabledAlertDialog.showSnackbar(
                applicationContext,
                binding.root,
                ContextCompat.getColor(this, R.color.snackbar_btnTxtClr),
                ContextCompat.getColor(this, R.color.snackbar_bgClr),
                binding.bottomNavigation, 
                true,
                R.layout.push_disabled_snackbar,
                R.id.txtAlertMessage,
                R.id.btnSettings,
                this@V2BottomNavigationActivity,
                R.string.pushNotAvailable,
                R.string.pushNotAvailableInfoSnackBar,
                R.string.settings
            )
            pushSnackbar?.view?.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
                extraBottomPadding = view.height
                updateBottomPadding()
            }
            pushSnackbar?.addCallback(object : BaseTransientBottomBar.BaseCallback<com.google.android.material.snackbar.Snackbar>() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    extraBottomPadding = 0
                    updateBottomPadding()
                }
            })
        }
    }

    private fun hasNotificationPermission(): Boolean {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Below that there
        // is nothing to check, so this reports true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // Opens the account settings screen with the current account and token.
    private fun openAccountSettings(anchorView: View) {
        // Null when no account is selected yet. In that case the extra is still added, with a null
        // value.
        val currentAccount = sharedAccountViewModel.selectedAccount.value

        val intent = Intent(this, AccountSettingActivity::class.java)
        intent.putExtra("extra_account", currentAccount)
        intent.putExtra("activationToken", activationToken)
        accountSettingsLauncher.launch(intent)
    }

    companion object {
        /**
         * The tags only need to be distinct and stable across recreation. initFragments uses them
         * as keys both when adding and when restoring the fragments.
         */
        private const val FRAGMENT_TAG_HOME     = "1"
        private const val FRAGMENT_TAG_HISTORY  = "2"
        private const val FRAGMENT_TAG_PAYMENTS = "3"
        private const val FRAGMENT_TAG_ALERTS   = "4"
        private const val FRAGMENT_TAG_OUTAGE   = "5"
    }

}
