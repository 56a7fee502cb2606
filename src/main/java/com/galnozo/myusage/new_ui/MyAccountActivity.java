/*
 * Runs the account settings screen. onCreate reads the account login, id, utility code and
 * test-mode flag from the launching intent, binds rows to the manage-account, app-lock, FAQ,
 * rating, theme and logout actions, and starts observing the consumer rating through
 * ActivateViewModel and ConsumerRatingObserver. The observed rating is kept in a field and later
 * passed, with the account details, to the rating dialog. The theme row's label and the dialog's
 * preselected item are both derived from AppCompatDelegate's default night mode, refreshed in
 * onCreate, after each choice and in onResume. Logout clears the activation preferences, then
 * closes the task's activities and opens the login screen.
 */
package com.galnozo.myusage.new_ui;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.LoginActivity;
import com.galnozo.myusage.MyUsageApp;
import com.galnozo.myusage.R;
import com.galnozo.myusage.new_ui.viewmodel.ActivateViewModel;
import com.galnozo.myusage.utils.DisplayUtil;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint
public class MyAccountActivity extends Hilt_MyAccountActivity {

    Button logoutButton;
    RelativeLayout manageAccountLayout,appLockLayout, ratingLayout, profileLayout, faqLayout,themeLayout ;
    TextView manageAccountText, appLockText, ratingText,themeText;
    private String accountLogin;
    private String accountId;
    private String utilityCode;
    /**
     * Latest value delivered through ConsumerRatingObserver; it stays null until the view model's
     * LiveData first emits, and it is forwarded unchanged to the rating dialog.
     */
    String consumerRating;
    private boolean isTestMode;
    private ActivateViewModel activateViewModel;
    /**
     * Index into themeOptions of the current night mode, set by updateThemeLabel and used as the
     * preselected item of the theme dialog: 0 is follow system, 1 is light, 2 is dark.
     */
    int selectedThemeIndex;
    /**
     * Labels built in onCreate in the same order as the cases in onThemeSelected and
     * updateThemeLabel, so an index means the same mode in all three places.
     */
    String[] themeOptions;


    /**
     * Removes every key from the USER_ACTIVATE_PREF file; apply() writes in the background, so the
     * call returns before the disk write finishes.
     */
    private void clearActivatePreferences() {
        SharedPreferences.Editor preferencesEditor = this.getSharedPreferences("USER_ACTIVATE_PREF", MODE_PRIVATE).edit();
        preferencesEditor.clear();
        preferencesEditor.apply();
    }

    /**
     * Insets listener for the logout button: it sets the bottom margin to the system bar height,
     * so a 48 px navigation bar gives a 48 px margin. Returning CONSUMED stops the insets from
     * being passed on to the view's children.
     */
    private static WindowInsetsCompat applyBottomInset(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin = systemBars.bottom; // keep the button above the bottom inset
        view.setLayoutParams(layoutParams);
        return WindowInsetsCompat.CONSUMED;
    }

    private void onThemeRowClicked(View view) {
        showThemeDialog();
    }

    private void openFaq(View view) {
        Intent faqIntent = new Intent(this, FaqActivity.class);
        startActivity(faqIntent);
    }


    /**
     * Handles a tap in the theme dialog. The index chooses the night mode, which is applied
     * app-wide and stored through DisplayUtil, or cleared there for system mode, and then the
     * dialog closes. themeOptions holds only indices 0 to 2, so the default branch is reached only
     * if that array grows.
     */
    private void onThemeSelected(DialogInterface dialog, int selectedIndex) {
       switch (selectedIndex){
           case 0:
               AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
               DisplayUtil.clearDisplayMode(this);
               dialog.dismiss();
               break;
           case 1:
               AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
               DisplayUtil.setDarkMode(this, false);
               dialog.dismiss();
               break;
           case 2:
               AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
               DisplayUtil.setDarkMode(this, true);
               dialog.dismiss();
               break;
           default:
                throw new IllegalStateException("Unexpected value: " + selectedIndex);
       }
        // Re-reads the mode just set, so the row label and the preselected index follow the
        // choice.
        updateThemeLabel();
    }

    private static void onDialogCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showThemeDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(getString(R.string.new_title_theme_dialog));
        // selectedThemeIndex preselects the current mode's radio item. Tapping any item applies it
        // at once; there is no confirm button.
        builder.setSingleChoiceItems(themeOptions, selectedThemeIndex,
               this::onThemeSelected);
        builder.setNegativeButton(getString(R.string.new_close), MyAccountActivity::onDialogCancel);
        builder.show();
    }


    /**
     * finishAffinity closes this activity and the ones below it in the task before LoginActivity
     * opens, so the account screens are not left behind the login screen. The test-mode flag is
     * carried over.
     */
    public void logout(){
        finishAffinity();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("isTest_Mode", isTestMode);
        startActivity(intent);
    }

    /**
     * Maps the current default night mode to its label and index. Any other mode, such as
     * unspecified, matches no branch and leaves the label and selectedThemeIndex unchanged; the
     * index starts at 0.
     */
    public void updateThemeLabel(){
        if (AppCompatDelegate.getDefaultNightMode() ==  AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM){
            themeText.setText(themeOptions[0]);
            selectedThemeIndex = 0;
        }
        else if (AppCompatDelegate.getDefaultNightMode() ==  AppCompatDelegate.MODE_NIGHT_NO){
            themeText.setText(themeOptions[1]);
            selectedThemeIndex = 1;
        }
        else if (AppCompatDelegate.getDefaultNightMode() ==  AppCompatDelegate.MODE_NIGHT_YES){
            themeText.setText(themeOptions[2]);
            selectedThemeIndex = 2;
        }
    }


    /**
     * Hands the account login, id, utility code, test-mode flag and latest consumer rating to the
     * rating dialog through its arguments bundle. If the rating LiveData has not emitted yet,
     * consumerRating is null.
     */
    public void showRatingDialog(){
        FragmentManager fragmentManager = getFragmentManager();
        new UtilityRatingDialogFragment();
        UtilityRatingDialogFragment ratingDialog = UtilityRatingDialogFragment.newInstance();
        Bundle bus = new Bundle();
        bus.putString("accountName", accountLogin);
        bus.putString("utilityCode", utilityCode);
        bus.putString("accountId", accountId);
        bus.putBoolean("isTest_Mode", isTestMode);
        bus.putString("consumerRating", consumerRating);
        ratingDialog.setArguments(bus);
        ratingDialog.show(fragmentManager, "rateDialog");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling finishes this activity, and records in the app
        // object that the user left through a back press.
        MyUsageApp.markCameFromBackPress(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);


        Toolbar toolbar = findViewById(R.id.my_account_toolbar);
        setSupportActionBar(toolbar);
        DisplayUtil.applyTopPaddingInsets(toolbar);
        // Any missing string extra is null, and isTest_Mode defaults to false.
        Intent intent = getIntent();
        accountLogin = intent.getStringExtra("accountLogin");
        accountId = intent.getStringExtra("accountId");
        utilityCode = intent.getStringExtra("utilityCode");
        isTestMode = intent.getBooleanExtra("isTest_Mode",false);


        manageAccountLayout = findViewById(R.id.my_profile_relative);
        appLockLayout = findViewById(R.id.applock_relative);
        ratingLayout = findViewById(R.id.rating_relative);
        profileLayout = findViewById(R.id.manage_profile_relative);
        logoutButton = findViewById(R.id.logout_button);
        appLockText = findViewById(R.id.app_lock_text);
        manageAccountText = findViewById(R.id.manage_account_text);
        ratingText = findViewById(R.id.rate_us_text);
        faqLayout= findViewById(R.id.faq_relative);
        themeLayout = findViewById(R.id.theme_relative);
        themeText = findViewById(R.id.app_theme_text);

        activateViewModel = new ViewModelProvider(this).get(ActivateViewModel.class);
        // The observer's activity field must be set before the first delivery, which can arrive
        // once this activity is started.
        ConsumerRatingObserver ratingObserver = new ConsumerRatingObserver();
        ratingObserver.activity = this;
        // Observation is tied to this activity's lifecycle, so updates stop when it is destroyed.
        activateViewModel.getConsumerRating(accountLogin).observe(this, ratingObserver);


        // Must be built before updateThemeLabel, which indexes this array.
        themeOptions = new String[]{getResources().getString(R.string.new_title_theme_system),
                getResources().getString(R.string.new_title_theme_light),
                getResources().getString(R.string.new_title_theme_dark)};
        updateThemeLabel();


        ViewCompat.setOnApplyWindowInsetsListener(logoutButton, MyAccountActivity::applyBottomInset);


        // Each setting's text and its whole row open the same screen, so both carry identical
        // listeners.
        manageAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ManageAccountActivity.class);
                intent.putExtra("accountLogin", accountLogin);
                intent.putExtra("accountId", accountId);
                intent.putExtra("isTest_Mode", isTestMode);
                startActivity(intent);
            }
        });

        appLockText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AppLockActivity.class);
                startActivity(intent);
            }
        });

        ratingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingDialog();
            }
        });

        manageAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ManageAccountActivity.class);
                intent.putExtra("accountLogin", accountLogin);
                intent.putExtra("accountId", accountId);
                intent.putExtra("isTest_Mode", isTestMode);
                startActivity(intent);
            }
        });

        appLockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AppLockActivity.class);
                startActivity(intent);
            }
        });

        ratingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingDialog();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activation preferences are cleared before logout() starts the login screen.
                clearActivatePreferences();
                logout();
            }
        });

        themeLayout.setOnClickListener(this::onThemeRowClicked);
        faqLayout.setOnClickListener(this::openFaq);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the theme label on every return to this screen, because the default night mode
        // is app-wide and can change while another screen is showing.
        updateThemeLabel();
    }
}
