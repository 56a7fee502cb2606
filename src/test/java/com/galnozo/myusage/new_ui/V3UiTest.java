/*
 * Robolectric tests that sign in through AppRun against a server started once for the class, then
 * drive the bottom-navigation shell and the screens it opens. Each test starts with open(), which
 * signs in, waits for the home WebView and header and lets the later account-list loads land. Most
 * tests then call selectPrimary() to switch the header spinner to the primary account. Checks read
 * what the screen produced: URLs recorded by each WebView's shadow, the "Android" JavaScript
 * bridges, the download listener, the WebViewClient's link and error handling, map calls, toasts
 * and started intents. Shared state is the server, the Spinner system property held for the whole
 * class, and the night mode reset after every test.
 */
package com.galnozo.myusage.new_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galnozo.myusage.AppRun;
import com.galnozo.myusage.LoginActivity;
import com.galnozo.myusage.OutageTest;
import com.galnozo.myusage.R;
import com.galnozo.myusage.UsageTest;
import com.galnozo.myusage.data.local.DBWorkerAsync;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** The V3 UI, from where SplashActivity opens it for the V3 login of the seed, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewStateShadow.class)
public class V3UiTest {
    /**
     * Base of every expected WebView URL and of the direct reads made by get().
     */
    private static final String STACK = "https://www.meterportal.example";
    /**
     * Every web tab URL in these checks ends with this query, e.g. STACK + "/s/ST-2000301/home" +
     * SKIN.
     */
    private static final String SKIN = "?displayMode=skin-default&lang=en-us";

    /**
     * Robolectric's Spinner by default reports every setSelection to the listener, even of the position already
     * selected; the screen's header update selects again on each report and would so loop for ever. Android's does not.
     */
    @BeforeClass
    public static void server() {
        // Runs once for the whole class, so all tests talk to one server and share whatever it
        // keeps; the outage test makes its comment unique for that reason.
        AppRun.startServer();
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void fakeSpinner() {
        // Cleared after the class so later test classes get Robolectric's default Spinner
        // behaviour again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @After
    public void dayTheme() {
        // The My Account test sets MODE_NIGHT_YES, which is process-wide; resetting it after each
        // test keeps the next test from starting in night mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Advances the clock in 50 ms steps (frames wait for it on this screen, see AppRun.start) until the condition holds. */
    private static void settle(BooleanSupplier condition) {
        AppRun.settle(condition);
    }

    private static BottomNavigationActivity open() {
        // The cast in the return depends on the first activity after sign-in being the
        // bottom-navigation shell, which is asserted here.
        Activity activity = AppRun.signIn("v3@example.com", "Stack#123");
        assertEquals(BottomNavigationActivity.class, activity.getClass());
        // url() gives null while the home WebView is not inflated, so this poll just yields false
        // until the page has loaded and the header has text.
        settle(() -> url(activity, R.id.webView2) != null && header(activity).length() > 0);
        // The start's later account-list queries land too: each sets a new adapter, whose report would meet a pick made
        // before it.
        for (int i = 0; i < 10; i++) {
            settle(() -> true);
        }
        return (BottomNavigationActivity) activity;
    }

    private static String url(Activity activity, int webViewId) {
        WebView webView = activity.findViewById(webViewId);
        // Returns null when the layout has no view with this id yet, for example a tab not opened;
        // otherwise the last URL passed to loadUrl. The tests poll until it is non-null.
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }

    private static Object bridge(Activity activity, int webViewId) {
        // Returns the object registered with addJavascriptInterface under the name "Android".
        // Tests cast it to the fragment's WebAppInterface and call it the way the page's script
        // would.
        return shadowOf((WebView) activity.findViewById(webViewId)).getJavascriptInterface("Android");
    }

    private static Intent started(Activity activity) {
        // The one-element array lets the lambda keep the intent it found, because a lambda can
        // capture only effectively final locals. Any recorded start ends the wait, so callers
        // clear older starts first where one could be pending.
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String get(String path) throws Exception {
        // Opens a plain connection to STACK + path and returns the body as text.
        return read((HttpURLConnection) new URL(STACK + path).openConnection());
    }

    private static String read(HttpURLConnection c) throws Exception {
        // try-with-resources closes the stream even if reading fails. An error status makes
        // getInputStream throw, which fails the test.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toString(StandardCharsets.UTF_8);
        }
    }

    private static String header(Activity activity) {
        // The header shows the current account id, and tests compare it with getAccountId().
        return ((TextView) activity.findViewById(R.id.byline_id)).getText().toString();
    }

    /** The spinner lists the accounts by ascending IsPrimary, the studio first; this picks the primary one, 2000301. */
    private static void selectPrimary(BottomNavigationActivity activity) {
        // Called before setSelection, as a real tap would be, everywhere the tests change the
        // account.
        activity.onUserInteraction();
        ((Spinner) activity.findViewById(R.id.byline_spinner)).setSelection(1);
        // Waits until the account, the header and the home URL all name 2000301, for example STACK
        // + "/s/ST-2000301/home" + SKIN.
        settle(() -> "2000301".equals(activity.getAccountId()) && "2000301".equals(header(activity))
                && (STACK + "/s/ST-2000301/home" + SKIN).equals(url(activity, R.id.webView2)));
    }

    @Test
    public void shellListsTheAccountsAndSwitchingReloadsTheTabsForIt() {
        BottomNavigationActivity activity = open();
        Spinner spinner = activity.findViewById(R.id.byline_spinner);
        BottomNavigationView nav = activity.findViewById(R.id.navigation);
        // The seed has two accounts, and Home starts on the studio account 2000302 at position 0.
        assertEquals(2, spinner.getCount());
        assertEquals(STACK + "/s/ST-2000302/home" + SKIN, url(activity, R.id.webView2));
        // The studio account has an alerts tab but no payment or outage tab. Switching to the
        // primary account adds both.
        assertNull(nav.getMenu().findItem(R.id.menu_payment));
        assertNull(nav.getMenu().findItem(R.id.menu_outage));
        assertNotNull(nav.getMenu().findItem(R.id.menu_alert));

        selectPrimary(activity);
        assertNotNull(nav.getMenu().findItem(R.id.menu_payment));
        assertNotNull(nav.getMenu().findItem(R.id.menu_outage));
    }

    @Test
    public void webTabsLoadTheStackPagesAndTheBridgeMoves() throws Exception {
        BottomNavigationActivity activity = open();
        selectPrimary(activity);
        ((HomeFragment.WebAppInterface) bridge(activity, R.id.webView2)).handleNavigation("payment", "paymenthistory");
        settle(() -> url(activity, R.id.web) != null);
        assertEquals(STACK + "/s/ST-2000301/paymenthistory" + SKIN, url(activity, R.id.web));

        BottomNavigationView nav = activity.findViewById(R.id.navigation);
        // Each tab has its own WebView id, so each wait polls the id of the tab just opened.
        nav.setSelectedItemId(R.id.menu_history);
        settle(() -> url(activity, R.id.webView_history) != null);
        assertEquals(STACK + "/s/ST-2000301/history" + SKIN, url(activity, R.id.webView_history));
        nav.setSelectedItemId(R.id.menu_alert);
        settle(() -> url(activity, R.id.webview) != null);
        assertEquals(STACK + "/s/ST-2000301/alerts" + SKIN, url(activity, R.id.webview));

        nav.setSelectedItemId(R.id.menu_payment);
        settle(() -> url(activity, R.id.web) != null);
        // Drops earlier starts so started() returns the one caused by openLinkInBrowser.
        shadowOf(activity).clearNextStartedActivities();
        ((PaymentFragment.WebAppInterface) bridge(activity, R.id.web)).openLinkInBrowser("https://www.example.org/help");
        Intent browser = started(activity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/help", browser.getDataString());
    }

    @Test
    public void chartsAndBillsThePageHandsOverGoToDownloads() {
        BottomNavigationActivity activity = open();
        WebView home = activity.findViewById(R.id.webView2);
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
        // A data: image URL, with '+' sent as %2B as it would appear URL-encoded. Only where the
        // file is saved is checked, not its bytes.
        shadowOf(home).getDownloadListener().onDownloadStart("data:image/png;base64," + png.replace("+", "%2B"), "", "", "image/png", png.length());
        try (Cursor chart = activity.getContentResolver().query(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            // The first MediaStore row is the saved chart: its name matches
            // EstimatedDaysLeft_*.png and it is stored under Download/MyUsageChart.
            assertTrue(chart.moveToFirst());
            assertTrue(chart.getString(0).matches("EstimatedDaysLeft_.*\\.png"));
            assertTrue(chart.getString(1).startsWith("Download/MyUsageChart"));
        }

        String bill = "https://www.myusage.com/bills/2000301/2026-11.pdf";
        // An http(s) bill goes through DownloadManager instead. The checks expect exactly one
        // request with the same URI, saved under Download with the file name taken from the
        // Content-Disposition header.
        shadowOf(home).getDownloadListener().onDownloadStart(bill, "", "attachment; filename=2026-11.pdf", "application/pdf", 900);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(bill, shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/Download/2026-11.pdf"));
    }

    @Test
    public void linksAndExpiredSessionsFollowTheStackRules() {
        BottomNavigationActivity activity = open();
        selectPrimary(activity);
        Spinner spinner = activity.findViewById(R.id.byline_spinner);
        WebView home = activity.findViewById(R.id.webView2);
        android.webkit.WebViewClient client = shadowOf(home).getWebViewClient();
        shadowOf(activity).clearNextStartedActivities();

        // A link on STACK returns true and loads in the same WebView, and no activity is started.
        assertTrue(client.shouldOverrideUrlLoading(home, STACK + "/s/ST-2000301/usage"));
        assertEquals(STACK + "/s/ST-2000301/usage", url(activity, R.id.webView2));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A link outside STACK opens in a browser through an ACTION_VIEW intent.
        client.shouldOverrideUrlLoading(home, "https://www.example.org/news");
        assertEquals(Intent.ACTION_VIEW, started(activity).getAction());

        // EMU-005: the accounts come again through GetAccount V3 and the page loads again with the new token. The list
        // lands anew (a new adapter, reporting position 0): for 2 s the chosen second account stays, then the header and
        // the next tab show it
        home.loadUrl("about:blank");
        // Kept so the wait can tell when the account list has set a new adapter.
        Object accounts = spinner.getAdapter();
        client.shouldOverrideUrlLoading(home, STACK + "/s/ST-2000301/home?error=EMU-005");
        long quiet = System.currentTimeMillis() + 2000;
        // The assertion inside the condition runs on every step, so the account must stay 2000301
        // at every poll during the 2 s, not just at the end. The loop ends only once the adapter
        // has been replaced and the header matches the account.
        settle(() -> {
            assertEquals("2000301", activity.getAccountId());
            return System.currentTimeMillis() > quiet && spinner.getAdapter() != accounts && header(activity).equals(activity.getAccountId());
        });
        // After the refresh, home again shows the primary account's page with SKIN, not the error
        // URL.
        assertEquals(STACK + "/s/ST-2000301/home" + SKIN, url(activity, R.id.webView2));
        assertEquals("2000301", header(activity));
        BottomNavigationView nav = activity.findViewById(R.id.navigation);
        nav.setSelectedItemId(R.id.menu_history);
        settle(() -> url(activity, R.id.webView_history) != null);
        assertEquals(STACK + "/s/ST-2000301/history" + SKIN, url(activity, R.id.webView_history));
        // Nothing in the EMU-005 path sent the user back to sign-in.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // EMU-001..004, 006: back to sign-in with the code
        client.shouldOverrideUrlLoading(home, STACK + "/s/ST-2000301/home?error=EMU-003");
        Intent login = started(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("EMU-003", false));
        // any other code does nothing
        client.shouldOverrideUrlLoading(home, STACK + "/s/ST-2000301/home?error=EMU-009");
        settle(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After the refresh, picking the first account on Home once it has settled (the list it saves again landed); then
        // the account list lands again (a new adapter), as when the refreshed accounts are saved again: the account, every
        // header text set since and Home follow the pick
        nav.setSelectedItemId(R.id.menu_home);
        long shown = System.currentTimeMillis() + 2000;
        // Waits at least 2 s with the spinner still on position 1, the primary account, before the
        // next pick.
        settle(() -> System.currentTimeMillis() > shown && url(activity, R.id.webView2) != null && spinner.getSelectedItemPosition() == 1);
        List<String> headers = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.byline_id)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { headers.add(s.toString()); }
        });
        activity.onUserInteraction();
        // Position 0 is the studio account 2000302.
        spinner.setSelection(0);
        settle(() -> "2000302".equals(activity.getAccountId()) && (STACK + "/s/ST-2000302/home" + SKIN).equals(url(activity, R.id.webView2)));
        Object picked = spinner.getAdapter();
        // Rewriting the enabled flag makes the account list land again with a new adapter. The
        // test waits for that adapter and for 2 s, then checks that the earlier pick survived.
        new DBWorkerAsync(activity).updateIsEnabled(true, "2000302");
        long after = System.currentTimeMillis() + 2000;
        settle(() -> System.currentTimeMillis() > after && spinner.getAdapter() != picked);
        assertEquals("2000302", activity.getAccountId());
        assertEquals("2000302", header(activity));
        // If any recorded header differs from 2000302, the failure message lists all of them.
        assertTrue(headers.toString(), headers.stream().allMatch("2000302"::equals));
        assertEquals(STACK + "/s/ST-2000302/home" + SKIN, url(activity, R.id.webView2));
    }

    @Test
    public void outageTabReportsAnOutageKeptByTheServerAndListsIt() throws Exception {
        BottomNavigationActivity activity = open();
        selectPrimary(activity);
        BottomNavigationView nav = activity.findViewById(R.id.navigation);
        nav.setSelectedItemId(R.id.menu_outage);
        settle(() -> activity.findViewById(R.id.outage_tab_viewPager) != null);
        ViewPager pager = activity.findViewById(R.id.outage_tab_viewPager);
        // The outage pager has three pages: the map with its summary (0), the report form (1) and
        // the history list (2).
        assertEquals(3, pager.getAdapter().getCount());
        // tab 0: the account's outage feed, drawn on a recording stand-in for Google Maps (the host's part)
        settle(() -> activity.findViewById(R.id.summary6) != null);
        // The map fragment is a child of the fragment in fragment_container and is found by type.
        // orElseThrow fails the test if it is absent.
        OutageMapFragment map = (OutageMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().getFragments().stream().filter(f -> f instanceof OutageMapFragment).findFirst().orElseThrow();
        OutageTest maps = new OutageTest();
        maps.initMaps();
        // The GoogleMap wraps OutageTest's recorder of IGoogleMapDelegate calls, so everything
        // onMapReady draws can later be read back with sent().
        map.onMapReady(new GoogleMap((IGoogleMapDelegate) maps.recorder(IGoogleMapDelegate.class)));
        int[] lines = {R.id.summary1, R.id.summary2, R.id.summary3, R.id.summary4, R.id.summary5, R.id.summary6};
        // The test waits for the sixth summary text, the last one the fragment fills.
        settle(() -> ((TextView) map.requireView().findViewById(lines[5])).length() > 0);
        String outageUrl = STACK + "/outage/METRO/";
        // Private fields are read by reflection through UsageTest.field.
        assertEquals(outageUrl, UsageTest.field(map, "outageUrl"));
        assertTrue(((String) UsageTest.field(map, "outageDataUrl")).startsWith(outageUrl + "index.php?action=get_viewer_data&timestamp="));
        // The same feed is fetched here so the expected markers and numbers come from the server's
        // data.
        JSONObject feed = OutageTest.feed(outageUrl);
        JSONArray outages = feed.getJSONArray("outages");
        JSONObject truck = feed.getJSONArray("trucks").getJSONObject(0), calls = feed.getJSONObject("call_summary");
        List<MarkerOptions> markers = maps.sent("addMarker");
        List<LatLngBounds> fits = maps.sent("newLatLngBounds");
        LatLng truckAt = new LatLng(truck.getDouble("Lat"), truck.getDouble("Lon"));
        // The truck gets a marker titled with its vehicle name and the snippet "...", and the last
        // camera fit must include its position.
        assertTrue(OutageTest.hasMarker(markers, truck.getString("VehicleName"), "...", truckAt) && fits.get(fits.size() - 1).contains(truckAt));
        assertTrue(OutageTest.hasMarker(markers, "Electric", "400301", new LatLng(40.7470, -73.9850)));
        // The outage shapes are checked against the last fitted bounds. The three sums returned
        // fill the second to fourth summary texts.
        int[] sums = maps.outagesDrawn(outages, fits.get(fits.size() - 1));
        // The expected text of each summary, in order: the outage count, the three sums, and the
        // two call figures. For example, with 3 outages the first text is its label followed by
        // "3".
        Object[] values = {outages.length(), sums[0], sums[1], sums[2], calls.get("customer_calls"), calls.get("calls_last_hour")};
        int[] labels = {R.string.summary_string1, R.string.summary_string2, R.string.summary_string3, R.string.summary_string4,
                R.string.summary_string5, R.string.summary_string6};
        for (int k = 0; k < 6; k++) {
            // Each summary shows its string resource immediately followed by the value, with no
            // separator.
            assertEquals(activity.getString(labels[k]) + values[k], ((TextView) map.requireView().findViewById(lines[k])).getText().toString());
        }
        pager.setCurrentItem(1);
        settle(() -> activity.findViewById(R.id.outage_meter_spinner) != null
                && ((Spinner) activity.findViewById(R.id.outage_meter_spinner)).getCount() > 0);
        // nanoTime makes the text unique, so finding it on the shared server proves this
        // submission was kept.
        String comment = "lights out " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.outage_comment)).setText(comment);
        activity.findViewById(R.id.outage_submit).performClick();
        settle(() -> activity.getString(R.string.m_successfully_submitted_outage).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(get("/outage/METRO/index.php?action=get_viewer_data").contains(comment));

        pager.setCurrentItem(2);
        settle(() -> activity.findViewById(R.id.outage_history_listview) != null
                && ((ListView) activity.findViewById(R.id.outage_history_listview)).getCount() == 1);
    }

    @Test
    public void myAccountManagesAccountsRatesThemesAndLogsOut() throws Exception {
        BottomNavigationActivity activity = open();
        Spinner spinner = activity.findViewById(R.id.byline_spinner);
        // Both accounts are loaded before My Account opens.
        settle(() -> spinner.getCount() == 2);
        activity.onMenuItemClick(null);
        Activity myAccount = AppRun.next(activity);
        assertEquals(MyAccountActivity.class, myAccount.getClass());

        myAccount.findViewById(R.id.manage_account_text).performClick();
        Activity manage = AppRun.next(myAccount);
        RecyclerView list = manage.findViewById(R.id.account_recycler_view);
        settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Measuring and laying out at 1080x1920 makes the RecyclerView create its rows; without
        // this, getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Row 1 is the studio account, shown with a leading '#'.
        assertEquals("#2000302", ((TextView) list.getChildAt(1).findViewById(R.id.numberView)).getText().toString());
        Switch studio = list.getChildAt(1).findViewById(R.id.enableSwitch);
        assertTrue(studio.isChecked());
        studio.setChecked(false);
        // Clears old toasts so none of them can end the wait below.
        ShadowToast.reset();
        // Each step selects the studio account again on the shell's spinner. The loop ends once
        // the toast reads "Account Disabled", which follows from turning the switch off.
        settle(() -> {
            activity.onUserInteraction();
            spinner.setSelection(0);
            return "Account Disabled".equals(ShadowToast.getTextOfLatestToast());
        });

        myAccount.findViewById(R.id.rate_us_text).performClick();
        settle(() -> myAccount.getFragmentManager().findFragmentByTag("rateDialog") != null);
        DialogFragment rating = (DialogFragment) myAccount.getFragmentManager().findFragmentByTag("rateDialog");
        ((RatingBar) rating.getView().findViewById(R.id.utility_rating_bar)).setRating(4);
        rating.getView().findViewById(R.id.utility_rating_submit).performClick();
        // closed before the server answers
        rating.dismiss();
        myAccount.getFragmentManager().executePendingTransactions();
        settle(() -> myAccount.getString(R.string.rating_submitted).equals(ShadowToast.getTextOfLatestToast()));
        // Signs in again through the SOAP Activate call; the answer must carry the rating of 4
        // just submitted.
        String activate = AppRun.post(STACK + "/ws/ihd2.asmx", "<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><Activate><User UserName=\"v3@example.com\" Password=\"Stack#123\"/></Activate></soap:Body></soap:Envelope>");
        assertTrue(activate, activate.contains("<ConsumerRating>4</ConsumerRating>"));

        myAccount.findViewById(R.id.faq_relative).performClick();
        // FAQ opens as a separate activity.
        assertEquals(FaqActivity.class.getName(), started(myAccount).getComponent().getClassName());

        // app lock: the switch starts a fingerprint check with a key of the device's key store; a known finger turns it on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(myAccount.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(myAccount.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        myAccount.findViewById(R.id.applock_relative).performClick();
        Activity lock = AppRun.next(myAccount);
        lock.findViewById(R.id.fingerprint_switch).performClick();
        // A matching finger must switch TouchIdAuthentication on in the TouchIdPref preferences.
        sensor.authenticationSucceeds();
        assertTrue(lock.getSharedPreferences("TouchIdPref", 0).getBoolean("TouchIdAuthentication", false));
        // Logging out from the lock screen and signing in again must now show the fingerprint
        // dialog with its container visible.
        lock.findViewById(R.id.logout_button).performClick();
        Activity login = AppRun.next(lock);
        ((EditText) login.findViewById(R.id.userName)).setText("v3@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("Stack#123");
        login.findViewById(R.id.loginButton).performClick();
        settle(() -> login.getFragmentManager().findFragmentByTag("fingerprint") != null);
        assertEquals(View.VISIBLE, ((DialogFragment) login.getFragmentManager().findFragmentByTag("fingerprint")).getView()
                .findViewById(R.id.fingerprint_container).getVisibility());

        myAccount.findViewById(R.id.theme_relative).performClick();
        androidx.appcompat.app.AlertDialog themes = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the theme list sets night mode to MODE_NIGHT_YES.
        themes.getListView().performItemClick(null, 2, 2);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // From here the looper is left alone: AppCompat has posted a recreate of every activity still alive, which
        // Robolectric runs nested inside each other and breaks (NPE in windowFocusChanged, lost traversal barrier).
        myAccount.findViewById(R.id.logout_button).performClick();
        // Checked from the recorded intent and isFinishing alone, without settle, because the
        // looper is not advanced here.
        assertEquals(LoginActivity.class.getName(), shadowOf(myAccount).getNextStartedActivity().getComponent().getClassName());
        assertTrue(myAccount.isFinishing());
    }
}
