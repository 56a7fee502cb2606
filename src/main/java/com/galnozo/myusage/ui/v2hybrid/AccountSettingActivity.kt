/*
 * Shows the settings screen for one Account passed in the "extra_account" parcelable extra. It
 * fills the labels, wires a logout button and an add-account row, and offers a dark mode picker. A
 * dark mode choice is applied through AppCompatDelegate and stored through DisplayUtil, and the
 * label is then re-read from the current default night mode. When the add-account screen returns
 * RESULT_OK, this screen returns RESULT_OK to its own caller and closes. If the extra is missing,
 * nothing is bound and no listener is set.
 */
package com.galnozo.myusage.ui.v2hybrid

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.galnozo.myusage.LoginActivity
import com.galnozo.myusage.R
import com.galnozo.myusage.databinding.ActivityAccountSettingBinding
import com.galnozo.myusage.di.SessionRepositoryEntryPoint
import com.galnozo.myusage.ui.v2hybrid.model.Account
import com.galnozo.myusage.utils.DisplayUtil
import com.galnozo.myusage.utils.StringUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.EntryPointAccessors
import java.util.Locale

class AccountSettingActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAccountSettingBinding
    private lateinit var accountId: String
    /**
     * Position in darkModeItems: 0 is system default, 1 is off, 2 is on. It also preselects the
     * matching item in the dialog.
     */
    private var darkModeIndex = 0

    private val darkModeSystemDefault by lazy { getString(R.string.dark_mode_system) }
    private val darkModeOff by lazy { getString(R.string.dark_mode_off) }
    private val darkModeOn by lazy { getString(R.string.dark_mode_on) }

    /**
     * This order must match the indices used in updateDarkModeLabel and in the when of
     * showDarkModeDialog.
     */
    private val darkModeItems by lazy {
        listOf(darkModeSystemDefault, darkModeOff, darkModeOn)
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the result
     * API requires. Any result other than RESULT_OK leaves this screen open.
     */
    private val addAccountLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Null when the extra is absent; that null is then forwarded as the "token" extra.
     */
    private val activationToken by lazy {
        intent.getStringExtra("activationToken")
    }


    /**
     * The model is used alone if it already contains the manufacturer, ignoring case. For example,
     * manufacturer "Foo" with model "foo X1" gives "Foo X1", while model "Z2" gives "Foo Z2". Only
     * the first character is title-cased.
     */
    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.lowercase(Locale.getDefault()).contains(manufacturer.lowercase(Locale.getDefault()))) {
            model.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
        } else {
            "$manufacturer $model".replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
        }
    }
    /**
     * Preferences and the session repository are cleared before the task's activities are
     * finished, and the login screen is opened last.
     */
    private fun logout() {
        StringUtils.clearUserActivatePrefs(this)

        val sessionRepo = EntryPointAccessors.fromApplication(
            applicationContext,
            SessionRepositoryEntryPoint::class.java
        ).getAccountSessionRepository()

        sessionRepo.reset()

        finishAffinity()
        startActivity(Intent(this, LoginActivity::class.java))
    }
    /**
     * Reads the lateinit accountId, so bindAccount must have run first. onCreate guarantees this
     * because listeners and binding are set up together.
     */
    private fun openAddAccount() {
        val intent = Intent(this, AddAccountV2Activity::class.java).apply {
            putExtra("token", activationToken)
            putExtra("accountId", accountId)
        }

        addAccountLauncher.launch(intent)
    }
    private fun bindAccount(account: Account) {
        binding.firstLabelText.text = account.name
        // The id is formatted into the string resource and the result is parsed as HTML, so markup
        // in the resource is rendered as styling.
        val text = getString(R.string.account_id_label, account.accountId)
        binding.secondLabelText.text =
            HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        binding.fifthLabelText.text = account.message
        binding.thirdLabelText.text = getDeviceName()
        // Kept for openAddAccount.
        accountId = account.accountId
    }

    private fun setupListeners(account: Account) {
        binding.accountButton.setOnClickListener { logout() }

        binding.detailsLayout.setOnClickListener { showDarkModeDialog() }

        binding.firstRowLayout.setOnClickListener {
            openAddAccount()
        }

        // Keeps the logout button clear of the bottom inset
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val bottomInset = insets.getInsets(
                WindowInsetsCompat.Type.navigationBars()
            ).bottom
            val params =
                binding.accountButton.layoutParams as ViewGroup.MarginLayoutParams
            // The margin is in pixels, so 18 is added as raw pixels. For example, a 48 px
            // navigation bar inset gives a 66 px margin.
            params.bottomMargin = bottomInset + 18
            binding.accountButton.layoutParams = params
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    private fun updateDarkModeLabel() {
        // Any mode other than NO or YES maps to 0, including follow-system and unspecified.
        darkModeIndex = when (AppCompatDelegate.getDefaultNightMode()) {
            AppCompatDelegate.MODE_NIGHT_NO -> 1
            AppCompatDelegate.MODE_NIGHT_YES -> 2
            else -> 0
        }

        binding.nameText.text = darkModeItems[darkModeIndex]
    }

    private fun showDarkModeDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.dark_mode_title)
            .setSingleChoiceItems(
                darkModeItems.toTypedArray(),
                darkModeIndex
            ) { dialog, which ->

                when (which) {
                    // The system-default choice clears the stored preference instead of storing a
                    // value.
                    0 -> {
                        AppCompatDelegate.setDefaultNightMode(
                            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                        )
                        DisplayUtil.clearDisplayMode(this)
                    }
                    1 -> {
                        AppCompatDelegate.setDefaultNightMode(
                            AppCompatDelegate.MODE_NIGHT_NO
                        )
                        DisplayUtil.setDarkMode(this, false)
                    }
                    2 -> {
                        AppCompatDelegate.setDefaultNightMode(
                            AppCompatDelegate.MODE_NIGHT_YES
                        )
                        DisplayUtil.setDarkMode(this, true)
                    }
                }

                dialog.dismiss()
                // The label is re-derived from AppCompatDelegate, so it shows the mode that was
                // actually applied.
                updateDarkModeLabel()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAccountSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)



        setSupportActionBar(binding.toolbar)
        DisplayUtil.applyTopPaddingInsets(binding.toolbar)

        // API 33 and later use the typed overload; older versions fall back to the deprecated
        // untyped one.
        val account: Account? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                intent.getParcelableExtra("extra_account", Account::class.java)
            else
                @Suppress("DEPRECATION")
                intent.getParcelableExtra("extra_account")

        account?.let {
            setupListeners(it)
            updateDarkModeLabel()
            bindAccount(it)
        }
    }

    companion object
}
