/*
 * Hosts the alert-management screens for one account. onCreate reads accountId, alertToken and the
 * V2 redirect flag from the launching intent, builds the bottom navigation and shows the
 * subscriptions screen first. Each navigation item and each callback from
 * PushParameterDialogFragment swaps a new fragment into R.id.content_frame, and each of those
 * fragments is built from the same accountId and alertToken. setupBottomNavigation runs again on
 * every resume, and a fragment lifecycle callback adjusts each fragment's toolbar when the
 * redirect flag is set.
 */
package com.galnozo.myusage;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galnozo.myusage.models.PushSubscriptionParameters;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint
public class ManageAlertsActivity extends Hilt_ManageAlertsActivity implements PushParameterDialogFragment.ButtonClickListener {
    private String accountId;
    private String alertToken;
    /**
     * Holds the selected item across the menu rebuild in setupBottomNavigation; it stays 0 until
     * the first rebuild reads it.
     */
    int selectedNavItemId;
    private BottomNavigationViewEx viewEx;
    /**
     * Last parameters passed to onParameterSet.
     */
    PushSubscriptionParameters pushParameters;
    private boolean isV2BottomTabRedirect = false;
    /**
     * Each recognised item replaces the content frame with a fresh fragment under a fixed tag and
     * returns true so the item shows as selected; an unknown id returns false and leaves the
     * selection as it was.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            FragmentTransaction transaction = ManageAlertsActivity.this.getSupportFragmentManager().beginTransaction();
            int itemId = menuItem.getItemId();
            if (itemId == R.id.navigation_contacts) {
                transaction.replace(R.id.content_frame, AlertsContactsFragment.newInstance(ManageAlertsActivity.this.accountId, ManageAlertsActivity.this.alertToken), "AlertContactFragment").commit();
                return true;
            } else if (itemId == R.id.navigation_history) {
                transaction.replace(R.id.content_frame, AlertsHistoryFragment.newInstance(ManageAlertsActivity.this.accountId, ManageAlertsActivity.this.alertToken), "AlertHistoryFragment").commit();
                return true;
            } else if (itemId == R.id.navigation_contact_push) {
                // Opened from the tab, the push screen starts with an empty value and no
                // parameters; onParameterSet later reopens it with the dialog's values.
                transaction.replace(R.id.content_frame, PushHandlerFragment.newInstance(ManageAlertsActivity.this.accountId, ManageAlertsActivity.this.alertToken, "", null), "PushHandlerFragment").commit();
                return true;
            } else if (itemId == R.id.navigation_notifications) {
                transaction.replace(R.id.content_frame, AlertsSubscriptionsFragment.newInstance(ManageAlertsActivity.this.accountId, ManageAlertsActivity.this.alertToken), "AlertSubscriptionFragment").commit();
                return true;
            }
            return false;
        }
    };

    public void setupBottomNavigation() {
        // The listener is detached first so that restoring the selection below does not fire it
        // and replace the fragment already on screen.
        this.viewEx.setOnNavigationItemSelectedListener(null);
        // Read before the menu is cleared, because the rebuilt menu does not keep the old
        // selection; e.g. with history showing, its id is put back instead of the view falling
        // back to another tab.
        this.selectedNavItemId = this.viewEx.getSelectedItemId();
        this.viewEx.getMenu().clear();
        this.viewEx.inflateMenu(R.menu.activity_home_swipable);
        this.viewEx.setSelectedItemId(this.selectedNavItemId);
        this.viewEx.setOnNavigationItemSelectedListener(this.navigationListener);
        this.viewEx.enableItemShiftingMode(false);
        this.viewEx.enableAnimation(false);
    }

    /**
     * Opens the subscriptions list without changing which bottom navigation item is selected.
     */
    public void showSubscriptionsFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        new AlertsSubscriptionsFragment();
        transaction.replace(R.id.content_frame, AlertsSubscriptionsFragment.newInstance(this.accountId, this.alertToken), "AlertSubscriptionFragment").commit();
    }

    /**
     * The fragment is replaced rather than updated, so the previous push screen instance and its
     * state are discarded.
     */
    public void showPushHandlerFragment(String pushParameterValue, PushSubscriptionParameters pushSubscriptionParameters) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        new PushHandlerFragment();
        transaction.replace(R.id.content_frame, PushHandlerFragment.newInstance(this.accountId, this.alertToken, pushParameterValue, pushSubscriptionParameters), "PushHandlerFragment").commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so the marker is set once the back navigation has been
        // dispatched.
        MyUsageApp.markCameFromBackPress(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Missing extras leave accountId and alertToken null and the redirect flag false, and
        // those nulls are passed unchanged to every fragment.
        this.accountId = getIntent().getStringExtra("accountId");
        this.alertToken = getIntent().getStringExtra("alertToken");
        this.isV2BottomTabRedirect = getIntent().getBooleanExtra("isV2BottomTabRedirect", false);
        setContentView(R.layout.activity_manage_alerts);
        this.viewEx = (BottomNavigationViewEx) findViewById(R.id.navigation);
        setupBottomNavigation();
        showSubscriptionsFragment();
        // When opened from the V2 bottom tabs, each fragment's toolbar becomes the action bar with a white back arrow
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                // The true passed at registration makes child fragments' views trigger this too; a
                // view without R.id.toolbar, or any view while the flag is false, leaves the
                // current action bar in place.
                Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
                if (toolbar != null && isV2BottomTabRedirect) {
                    setSupportActionBar(toolbar);
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        Drawable navigationIcon = toolbar.getNavigationIcon();
                        if (navigationIcon != null) {
                            // SRC_ATOP recolours only the icon's opaque pixels, so the arrow keeps
                            // its outline.
                            navigationIcon.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
                            getSupportActionBar().setHomeAsUpIndicator(navigationIcon);
                        }
                    }
                }
            }
        }, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow shown for V2 redirects behaves exactly like the back button, including the
        // back-press marker.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the saved selection after returning to this screen; on first launch it runs
        // again right after the call in onCreate, so the menu is built twice.
        setupBottomNavigation();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onParameterSet(String pushMethodAndAddress, PushSubscriptionParameters pushParameters) {
        // Replaces the push screen opened from the tab, which had empty values, with a new one
        // carrying pushMethodAndAddress and these parameters.
        this.pushParameters = pushParameters;
        showPushHandlerFragment(pushMethodAndAddress, pushParameters);
    }

    @Override
    public void onParameterReset() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Only hides the keyboard; with no focused view there is no window token to pass, so
        // nothing is done.
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
