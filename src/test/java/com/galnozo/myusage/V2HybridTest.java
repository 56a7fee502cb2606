/*
 * Exercises the V2 hybrid home screen, whose tabs are fragments tagged "1" to "5": Home, History,
 * Payments, Alerts and Outage. open() stores a push token and grants the notification permission
 * before signing in. completeSignOn() then hands the Home tab's web client the page the web UI
 * would finish on, and each tab's URL is built from that page's base. Frames are paused from the
 * V2 screen's creation on, so every wait goes through settle(), which moves the clock. Each tab's
 * bridge, registered under the name "Android", is called directly, as the page's script would call
 * it.
 */
package com.galnozo.myusage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.ui.v2hybrid.AlertsWebAppInterface;
import com.galnozo.myusage.ui.v2hybrid.BaseWebViewFragment;
import com.galnozo.myusage.ui.v2hybrid.HistoryWebAppInterface;
import com.galnozo.myusage.ui.v2hybrid.HomeWebAppInterface;
import com.galnozo.myusage.ui.v2hybrid.PaymentsWebAppInterface;
import com.galnozo.myusage.ui.v2hybrid.V2BottomNavigationActivity;
import com.galnozo.myusage.ui.v2hybrid.outage.OutageMapFragment;
import com.galnozo.myusage.ui.v2hybrid.viewmodel.OutageUiState;
import com.galnozo.myusage.ui.v2hybrid.viewmodel.OutageViewModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class V2HybridTest {
    /**
     * Every Home sign-on URL starts with this prefix, and waitForSignOnUrl requires it.
     */
    private static final String WEB_UI = "https://www.myusage.com/webui/";

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /** Signs in the V2 login. The host has no Play services, so the push token is one the app stored earlier. */
    private static V2BottomNavigationActivity open() {
        // The login whose two accounts, 1000201 and 1000202, the switching tests rely on.
        return open("hybrid@example.com", "Hybrid#123");
    }

    private static V2BottomNavigationActivity open(String user, String password) {
        // The token is stored before sign-in so the app finds it in place of Play services.
        // commit() writes synchronously, so the token is already there when login reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("FCM_TOKEN", 0).edit().putString("REG_ID", "fcm-test").commit();
        // Granted up front, so the Home bridge reports pushes as enabled and the Payments save can
        // post its notification.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity a = AppRun.signIn(user, password);
        assertEquals(V2BottomNavigationActivity.class, a.getClass());
        return (V2BottomNavigationActivity) a;
    }

    /**
     * The tabs' loading logo pulses for ever, and Robolectric's frames would move the clock for ever while idling, so
     * from the V2 screen on frames wait for the clock, which settle() moves.
     */
    @Before
    public void pauseFrames() {
        // Registered before the test signs in, so the pause applies to the V2 activity this test
        // creates.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new PauseFramesInV2());
    }

    @After
    public void resumeFrames() {
        // The paused flag is static, so it is cleared here; otherwise it would carry into the next
        // test.
        ShadowChoreographer.setPaused(false);
        // Night mode is process-wide in AppCompat, and the dark-mode test changes it, so it is set
        // back to follow the system.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    static final class PauseFramesInV2 implements Application.ActivityLifecycleCallbacks {
        /**
         * The pre-created callback runs before onCreate, so frames are paused before the V2 screen
         * builds its tabs. Earlier screens, such as login, still run with free frames.
         */
        @Override public void onActivityPreCreated(Activity activity, Bundle state) {
            if (activity instanceof V2BottomNavigationActivity) {
                ShadowChoreographer.setPaused(true);
            }
        }
        /**
         * The remaining callbacks exist only to satisfy the interface.
         */
        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    private static void settle(BooleanSupplier condition) {
        AppRun.settle(condition);
    }

    private static BaseWebViewFragment tab(Activity a, String tag) {
        // Finds a tab fragment by its tag, or returns null when no fragment has that tag.
        return (BaseWebViewFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static ShadowWebView web(Activity a, String tag) {
        // The shadow of a tab's web view, used to read the last loaded URL, the last evaluated
        // script and the registered bridge.
        return shadowOf(tab(a, tag).getWebView());
    }

    private static String waitForSignOnUrl(Activity a) {
        settle(() -> {
            String url = web(a, "1").getLastLoadedUrl();
            // Accepts only the sign-on request under WEB_UI, not a data.cfm tab page built after
            // it. For example, WEB_UI + "1000201" qualifies, while ".../data.cfm?sid=S1..." does
            // not.
            return url != null && url.startsWith(WEB_UI) && !url.contains("data.cfm");
        });
        return web(a, "1").getLastLoadedUrl();
    }

    private static String waitForUrl(Activity a, String tag, String prefix) {
        // Waits until the tab has loaded any URL with this prefix. Passing a base from
        // completeSignOn skips pages that were loaded before sign-on.
        settle(() -> {
            String url = web(a, tag).getLastLoadedUrl();
            return url != null && url.startsWith(prefix);
        });
        return web(a, tag).getLastLoadedUrl();
    }

    /** The page the Home tab opened reports its base URL, as the web UI does after signing on. */
    private static String completeSignOn(Activity a, String session) {
        String sso = waitForSignOnUrl(a);
        WebView home = tab(a, "1").getWebView();
        // For example, WEB_UI + "1000201" with session S1 gives WEB_UI +
        // "1000201/data.cfm?sid=S1". Every tab URL is this base plus its own parameters.
        String base = sso + "/data.cfm?sid=" + session;
        // The finished page carries its own screen and lang=es-us. The tab URLs asserted
        // afterwards end in lang=en-us, so the app must take only the base from this page.
        shadowOf(home).getWebViewClient().onPageFinished(home, base + "&appPageScreen=Account&is_mobile=1&lang=es-us");
        return base;
    }

    private static void showTab(Activity a, int item) {
        ((BottomNavigationView) a.findViewById(R.id.bottomNavigation)).setSelectedItemId(item);
        // An always-true condition settles once, letting the work queued by the tab switch run.
        settle(() -> true);
    }

    private static Intent started(Activity a) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call to started() yields
        // the next activity start. The array carries the value out of the lambda.
        settle(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private static WebResourceRequest request(String url) {
        // A main-frame GET request with no redirect, no gesture and no headers, used to call a web
        // client's shouldOverrideUrlLoading with a chosen URL.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void singleSignOnBuildsEachTabFromTheBaseUrlAndAgainOnAccountSwitch() {
        V2BottomNavigationActivity a = open();
        String first = waitForSignOnUrl(a);
        String base = completeSignOn(a, "S1");
        // Every tab URL must end with this tail of mobile flag, skin and English, whatever lang
        // the finished page had.
        String tail = "&is_mobile=1&displayMode=skin-default&lang=en-us";
        assertEquals(base + "&appPageScreen=Account" + tail, waitForUrl(a, "1", base));
        showTab(a, R.id.nav_history);
        assertEquals(base + "&appPageScreen=History" + tail, waitForUrl(a, "2", base));
        showTab(a, R.id.nav_payments);
        assertEquals(base + "&appPageScreen=Payment" + tail, waitForUrl(a, "3", base));

        Spinner spinner = a.findViewById(R.id.account_spinner);
        assertEquals(2, spinner.getCount());
        // 1 minus the selected position picks the other of the two accounts, so 0 becomes 1 and 1
        // becomes 0.
        spinner.setSelection(1 - spinner.getSelectedItemPosition());
        // The first sign-on URL ends with the selected account's id. After the switch, Home must
        // sign on again for the other account.
        String other = first.endsWith("1000201") ? WEB_UI + "1000202" : WEB_UI + "1000201";
        assertEquals(other, waitForUrl(a, "1", other));
    }

    @Test
    public void homeBridgeAnswersThePage() {
        V2BottomNavigationActivity a = open();
        completeSignOn(a, "S2");
        ShadowWebView home = web(a, "1");
        HomeWebAppInterface bridge = (HomeWebAppInterface) home.getJavascriptInterface("Android");
        assertNotNull(bridge);

        bridge.getNativePushStatus();
        settle(() -> home.getLastEvaluatedJavascript() != null);
        // With the notification permission granted in open(), the page is answered with push
        // enabled.
        assertEquals("handleNativePushStatus({\"isNativePushEnabled\": true})", home.getLastEvaluatedJavascript());

        bridge.sendDeviceDetails();
        settle(() -> home.getLastEvaluatedJavascript().startsWith("handleDeviceDetails("));
        String details = home.getLastEvaluatedJavascript();
        // The device id must be non-empty, while the device name may be empty.
        assertTrue(details, details.matches("handleDeviceDetails\\(\\{\"eBillPushDevice\":\"[^\"]+\",\"eBillPushDeviceName\":\"[^\"]*\"\\}\\)"));

        // With false, the link opens outside the app as an ACTION_VIEW intent. With true, below,
        // it loads in the Payments tab and selects that tab.
        bridge.handlePaymentLink("https://pay.utility.example/bill/1000201", false);
        Intent browser = started(a);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://pay.utility.example/bill/1000201", browser.getDataString());

        bridge.handlePaymentLink("https://www.myusage.com/webui/mup/pay?acct=1000201", true);
        assertEquals("https://www.myusage.com/webui/mup/pay?acct=1000201",
                waitForUrl(a, "3", "https://www.myusage.com/webui/mup/"));
        assertEquals(R.id.nav_payments, ((BottomNavigationView) a.findViewById(R.id.bottomNavigation)).getSelectedItemId());
    }

    @Test
    public void historyAndPaymentsBridgesSaveBillsPayThroughTheWalletAndOpenWalletLinks() {
        V2BottomNavigationActivity a = open();
        // The 13 bytes encode to 20 Base64 characters without line breaks. Split at character 6,
        // which is not a multiple of 4, the chunks give the original bytes only if the bridge
        // joins them before decoding.
        byte[] bill = "%PDF-1.4 bill".getBytes(StandardCharsets.UTF_8);
        String pdf = Base64.encodeToString(bill, Base64.NO_WRAP);
        ShadowContentResolver files = shadowOf(a.getContentResolver());
        ByteArrayOutputStream historyFile = new ByteArrayOutputStream();
        ByteArrayOutputStream paymentsFile = new ByteArrayOutputStream();
        // The first two inserted Downloads URIs are bound to streams, /1 for the History save and
        // /2 for the Payments save, so the written bytes can be read back.
        files.registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), historyFile);
        files.registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/2"), paymentsFile);

        HistoryWebAppInterface history = (HistoryWebAppInterface) web(a, "2").getJavascriptInterface("Android");
        history.onPdfChunk(pdf.substring(0, 6));
        history.onPdfChunk(pdf.substring(6));
        history.onPdfComplete("bill-history.pdf");
        Intent opened = started(a);
        assertEquals("application/pdf", opened.getType());
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1", opened.getDataString());
        assertArrayEquals(bill, historyFile.toByteArray());
        // The first insert sets the file's display name and the Download/MyUsageBill relative
        // path.
        ContentValues saved = files.getInsertStatements().get(0).getContentValues();
        assertEquals("bill-history.pdf", saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Download/MyUsageBill", saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));

        PaymentsWebAppInterface payments = (PaymentsWebAppInterface) web(a, "3").getJavascriptInterface("Android");
        payments.onPdfChunk(pdf.substring(0, 6));
        payments.onPdfChunk(pdf.substring(6));
        payments.onPdfComplete("bill-payments.pdf");
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/2", started(a).getDataString());
        assertArrayEquals(bill, paymentsFile.toByteArray());
        // The Payments save posts a notification whose id is the file name's hashCode and whose
        // title is that name.
        Notification done = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("bill-payments.pdf".hashCode());
        assertEquals("bill-payments.pdf", done.extras.getString(Notification.EXTRA_TITLE));

        // the wallet stand-in answers unpaid: nothing goes back to the page
        payments.fetchPaymentData("{\"apiVersion\":2,\"apiVersionMinor\":0}");
        settle(() -> true);
        assertNull(web(a, "3").getLastEvaluatedJavascript());
        assertNull(shadowOf(a).getNextStartedActivity());

        WebView page = tab(a, "3").getWebView();
        // A wallet save link on the Payments page is intercepted, returning true, and opened as a
        // custom tab with a session extra, aimed at the package asserted below.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request("https://pay.google.com/gp/v/save/T1")));
        Intent customTab = started(a);
        assertEquals("https://pay.google.com/gp/v/save/T1", customTab.getDataString());
        assertEquals("com.android.chrome", customTab.getPackage());
        assertTrue(customTab.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        // location permitted and on: the bridge asks the fused-location client, which has no Play services here (17);
        // the failed task falls back to location updates instead of crashing, and nothing reaches the page
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        payments.getUserLocation();
        // Wall-clock time, not the paused clock, bounds this wait. settle keeps idling for three
        // real seconds, so the failing location task and its fallback run before the page is
        // checked.
        long until = System.currentTimeMillis() + 3000;
        settle(() -> System.currentTimeMillis() > until);
        assertNull(web(a, "3").getLastEvaluatedJavascript());
    }

    @Test
    public void outageTabLoadsTheMapDataAndTheReportSheetSendsTheReport() throws Exception {
        V2BottomNavigationActivity a = open();
        showTab(a, R.id.nav_outage);
        // The outage tab is a plain fragment tagged "5". Its view model is fetched with the
        // fragment as owner, so it is the instance the tab uses.
        Fragment outage = a.getSupportFragmentManager().findFragmentByTag("5");
        OutageUiState[] state = new OutageUiState[1];
        OutageViewModel model = new ViewModelProvider(outage).get(OutageViewModel.class);
        settle(() -> !(state[0] = model.getUiState().getValue()).isLoading());
        // The feed is fetched again from the account's stored outage URL, so the expected values
        // come from the same data the app loaded.
        String outageUrl = DatabaseHelper.getInstance(a).getAccountDao().queryForEq("accountId", "1000201").get(0).getOutageURL();
        JSONObject feed = OutageTest.feed(outageUrl);
        JSONArray outages = feed.getJSONArray("outages");
        // There must be one polygon per outage in the feed.
        assertEquals(outages.length(), state[0].getOutagePolygons().size());
        // the hosted map fragment hands the feed to the map, a recording stand-in for Google Maps (the host's part)
        settle(() -> outage.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof OutageMapFragment));
        OutageMapFragment map = (OutageMapFragment) outage.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OutageMapFragment).findFirst().get();
        OutageTest maps = new OutageTest();
        maps.initMaps();
        // The GoogleMap wraps a recording delegate from OutageTest, so the fragment's map calls
        // (markers, camera bounds) can be read back with sent().
        map.onMapReady(new GoogleMap((IGoogleMapDelegate) maps.recorder(IGoogleMapDelegate.class)));
        // The test waits until a bounds update has been sent, then reads the markers and the fit.
        settle(() -> !maps.sent("newLatLngBounds").isEmpty());
        List<MarkerOptions> markers = maps.sent("addMarker");
        LatLngBounds fit = maps.<LatLngBounds>sent("newLatLngBounds").get(0);
        JSONObject truck = feed.getJSONArray("trucks").getJSONObject(0), calls = feed.getJSONObject("call_summary");
        LatLng truckAt = new LatLng(truck.getDouble("Lat"), truck.getDouble("Lon"));
        // The first truck must be a marker titled with its vehicle name at its feed position, and
        // it must lie inside the camera bounds.
        assertTrue(markers.stream().anyMatch(m -> truck.optString("VehicleName").equals(m.getTitle()) && truckAt.equals(m.getPosition())) && fit.contains(truckAt));
        assertTrue(OutageTest.hasMarker(markers, "Electric", "Meter ID: 300201", new LatLng(30.3205, -81.6610)));
        // The three sums fill the affected, restored and out-now slots of the values, lined up
        // with the labels by index.
        int[] sums = maps.outagesDrawn(outages, fit);
        Object[] values = {outages.length(), sums[0], sums[1], sums[2], calls.get("customer_calls"), calls.get("calls_last_hour")};
        int[] labels = {R.string.outages, R.string.crew_customers_affected, R.string.crew_customers_restored,
                R.string.crew_customers_out_now, R.string.crew_total_calls, R.string.crew_calls_last_hour};
        int[] lines = {R.id.map_title_text, R.id.map_address_text, R.id.end_text, R.id.estimate_text, R.id.crew_text, R.id.start_text};
        // Each of the six summary lines reads label, a space, then the value. labels, values and
        // lines line up by index k.
        for (int k = 0; k < 6; k++) {
            assertEquals(a.getString(labels[k]) + " " + values[k], ((TextView) map.requireView().findViewById(lines[k])).getText().toString());
        }
        RecyclerView history = outage.requireView().findViewById(R.id.outage_history_list);
        // No report has been sent yet, so the empty layout shows.
        assertEquals(View.VISIBLE, outage.requireView().findViewById(R.id.empty_layout).getVisibility());

        outage.requireView().findViewById(R.id.button).performClick();
        DialogFragment[] sheet = new DialogFragment[1];
        // The test waits until the sheet is added and its view is inflated, and until the type
        // spinner holds exactly one option.
        settle(() -> (sheet[0] = (DialogFragment) outage.getChildFragmentManager().findFragmentByTag("ReportOutageBottomSheet")) != null
                && sheet[0].getView() != null && ((Spinner) sheet[0].requireView().findViewById(R.id.outage_type_spinner)).getCount() == 1);
        RecyclerView photos = sheet[0].requireView().findViewById(R.id.outage_list);
        // The photo list starts with one item, and tapping it starts an ACTION_GET_CONTENT pick
        // for a result.
        settle(() -> photos.getChildCount() == 1);
        photos.getChildAt(0).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The pick returns an image URI to the activity, after which the photo list holds two
        // items.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        settle(() -> photos.getAdapter().getItemCount() == 2);
        // nanoTime makes the comment unique, so finding it in the fetched feed shows this
        // submission reached the backend.
        String comment = "wires down " + System.nanoTime();
        ((EditText) sheet[0].requireView().findViewById(R.id.description_input)).setText(comment);
        sheet[0].requireView().findViewById(R.id.submit_button).performClick();
        settle(() -> history.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, history.getVisibility());
        // The row is created and bound by hand, without relying on the list's layout.
        RecyclerView.ViewHolder row = history.getAdapter().createViewHolder(history, 0);
        history.getAdapter().bindViewHolder(row, 0);
        assertEquals("Outage Reported", ((TextView) row.itemView.findViewById(R.id.history_time_text)).getText().toString());
        assertTrue(OutageTest.feed(outageUrl).toString().contains(comment));
        // After sending, the sheet must no longer be attached.
        assertNull(outage.getChildFragmentManager().findFragmentByTag("ReportOutageBottomSheet"));
    }

    @Test
    public void accountSettingsAddAnAccountSwitchDarkModeAndLogOut() {
        // A separate login whose spinner reaches two accounts only after the add below.
        V2BottomNavigationActivity a = open("grow-hybrid@example.com", "Grow#123");
        completeSignOn(a, "S9");
        a.findViewById(R.id.actionButton).performClick();
        // Settings is started for a result. The same intent is reused later to deliver its result
        // and to start settings again.
        Intent toSettings = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity settings = AppRun.start(toSettings);
        assertTrue(AppRun.screen(settings), AppRun.screen(settings).contains("Dana Cole"));

        settings.findViewById(R.id.firstRowLayout).performClick();
        Intent toAdd = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity add = AppRun.start(toAdd);
        WebView page = add.findViewById(R.id.webView);
        settle(() -> shadowOf(page).getLastLoadedUrl() != null);
        String addPage = "https://www.meterportal.example/addaccount/TKN-GROW-2?displayMode=skin-default&lang=en-us";
        assertEquals(addPage, shadowOf(page).getLastLoadedUrl());
        // The form is posted straight to the backend, as the page would post it, before the page's
        // done link is simulated.
        assertTrue(AppRun.post(addPage, "AccountID=1000602").contains("Account 1000602 added."));
        // The appTransition=done link is intercepted and the add screen sets RESULT_OK. Settings
        // passes the result on and finishes.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, addPage + "&appTransition=done"));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(settings).receiveResult(toAdd, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        // back on the V2 screen the accounts are fetched again (GetAccount) and Home signs on anew
        shadowOf(a).receiveResult(toSettings, Activity.RESULT_OK, null);
        waitForSignOnUrl(a);
        Spinner spinner = a.findViewById(R.id.account_spinner);
        settle(() -> spinner.getCount() == 2);
        assertEquals("1000602", ((com.galnozo.myusage.ui.v2hybrid.model.Account) spinner.getItemAtPosition(1)).getAccountId());

        // AppCompat recreates every activity on a night-mode change, which Robolectric can't nest: no idling from here
        Activity dark = AppRun.start(toSettings);
        TextView mode = dark.findViewById(R.id.nameText);
        dark.findViewById(R.id.detailsLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(dark.getString(R.string.dark_mode_on), mode.getText().toString());
        dark.findViewById(R.id.detailsLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(dark.getString(R.string.dark_mode_off), mode.getText().toString());

        dark.findViewById(R.id.accountButton).performClick();
        // The account button signs out to LoginActivity and finishes the settings screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(dark).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dark.isFinishing());
    }

    @Test
    public void alertsTabLoadsTheAlertTokenPageFollowsChangesAndShowsEmptyStateWithoutToken() {
        V2BottomNavigationActivity a = open();
        Spinner spinner = a.findViewById(R.id.account_spinner);
        completeSignOn(a, "S3");
        showTab(a, R.id.nav_alerts);
        String page = waitForUrl(a, "4", "https://www.meter-portal.example/alerts/s/");
        // The exact token page is checked only when account 1000201's alert page loaded first.
        boolean withToken = page.startsWith("https://www.meter-portal.example/alerts/s/AT-1000201");
        if (withToken) {
            assertEquals("https://www.meter-portal.example/alerts/s/AT-1000201?displayMode=skin-default&lang=en-us", page);
            AlertsWebAppInterface bridge = (AlertsWebAppInterface) web(a, "4").getJavascriptInterface("Android");
            // A URL change reported by the bridge is loaded in the Alerts tab.
            bridge.onUrlChanged("https://www.meter-portal.example/alerts/s/AT-1000201/contacts");
            assertEquals("https://www.meter-portal.example/alerts/s/AT-1000201/contacts",
                    waitForUrl(a, "4", "https://www.meter-portal.example/alerts/s/AT-1000201/"));
        }
        // The other account gets no token page: Alerts shows its empty layout and hides the web
        // view.
        spinner.setSelection(1 - spinner.getSelectedItemPosition());
        completeSignOn(a, "S4");
        View empty = tab(a, "4").getView().findViewById(R.id.content_layout);
        settle(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab(a, "4").getWebView().getVisibility());
    }

    @Test
    public void expiredSessionRefreshesThroughGetAccountOrSignsOut() {
        V2BottomNavigationActivity a = open();
        String base = completeSignOn(a, "S5");
        waitForUrl(a, "1", base);
        WebView home = tab(a, "1").getWebView();
        // An EMU-005 error link is intercepted and Home signs on again. EMU-002 below instead
        // starts LoginActivity.
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, request(base + "&error=EMU-005")));
        waitForSignOnUrl(a);

        completeSignOn(a, "S6");
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, request(base + "&error=EMU-002")));
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
    }
}
