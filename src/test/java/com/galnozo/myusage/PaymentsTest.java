/*
 * Covers the payments screen reached from the account menu: the server's payment history, the
 * add-funds and auto-pay web pages, the add-funds deep link, the payment page's answer, and how
 * the add-funds screen handles other hosts and location requests. menu signs in, opens account
 * 1000101 and returns its menu; openRow clicks a row by its select code, and most tests open row
 * 4. Each screen is followed with AppRun.next, which returns the activity that a given one
 * started.
 */
package com.galnozo.myusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnozo.myusage.base.DateFormatter;
import com.galnozo.myusage.utils.StringUtils;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Payment history, add funds, auto-pay and the add-funds deep link, from the account menu. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /** Signs in as the legacy login, picks its first account (1000101) and returns its menu. */
    static Activity menu() {
        // The notification permission and a messaging token are both in place before sign-in
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The messaging token Play services give the app at its start; Robolectric has no Play services.
        StringUtils.saveFcmToken(RuntimeEnvironment.getApplication(), "fcm-t9-device");
        Activity accounts = AppRun.signIn("legacy@example.com", "Legacy#123");
        ListView list = accounts.findViewById(R.id.accountListView);
        // Clicking position 0 without a view picks the first account in the list.
        list.performItemClick(null, 0, 0);
        Activity menu = AppRun.next(accounts);
        assertEquals(MenuActivity.class, menu.getClass());
        return menu;
    }

    /** Clicks the menu row whose code ("select") is the given one and returns the screen it opens. */
    static Activity openRow(Activity menu, int select) {
        ListView list = menu.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a map whose "select" value is a string, so the wanted code is
            // compared as a string.
            if (String.valueOf(select).equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("select"))) {
                list.performItemClick(null, i, i);
                return AppRun.next(menu);
            }
        }
        // When no row matches, the failure message includes the menu's screen text to help find
        // the cause.
        throw new AssertionError("no menu row " + select + ":\n" + AppRun.screen(menu));
    }

    static String day(int daysAgo) {
        // Builds the date at 09:30 local time, daysAgo days before today. Only the long-format
        // date is compared, so the time only pins down the day.
        Date d = Date.from(LocalDate.now().minusDays(daysAgo).atTime(9, 30).atZone(ZoneId.systemDefault()).toInstant());
        return DateFormatter.longDateFormat.format(d);
    }

    @Test
    public void paymentHistoryListsTheServersPayments() {
        Activity payments = openRow(menu(), 4);
        assertEquals(PaymentsActivity.class, payments.getClass());
        ListView list = payments.findViewById(R.id.payments_listview);
        // The history loads in the background; the wait ends once the adapter holds both of the
        // server's payments.
        AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        String screen = AppRun.screen(payments);
        // Each entry shows its date and amount on consecutive lines; for example, 12 days ago with
        // $110.00.
        assertTrue(screen, screen.contains(day(12) + "\n$110.00"));
        assertTrue(screen, screen.contains(day(40) + "\n$96.40"));
    }

    @Test
    public void addFundsOpensThePaymentPageWithItsBridge() {
        Activity payments = openRow(menu(), 4);
        // Both button images are checked by the drawable resource they were created from.
        assertEquals(R.drawable.add_funds_button_image, shadowOf(((ImageView) payments.findViewById(R.id.add_funds_logo_image)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.auto_pay_button_image, shadowOf(((ImageView) payments.findViewById(R.id.auto_pay_logo_image)).getDrawable()).getCreatedFromResId());
        payments.findViewById(R.id.addFundsButton).performClick();
        Activity addFunds = AppRun.next(payments);
        assertEquals(AddFundsActivity.class, addFunds.getClass());
        assertEquals("1000101", addFunds.getIntent().getStringExtra("accountId"));
        assertEquals("https://www.myusagepayments.example/pay/1000101", addFunds.getIntent().getStringExtra("AddFundUrl"));
        WebView web = addFunds.findViewById(R.id.webView1);
        // The web view loads the intent's AddFundUrl with displayMode=skin-default added as a
        // query.
        assertEquals("https://www.myusagepayments.example/pay/1000101?displayMode=skin-default", shadowOf(web).getLastLoadedUrl());
        // The page's JavaScript reaches the app through an interface registered under the name
        // Android.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        assertNotNull("no JavaScript bridge named Android", bridge);

        // Google Pay: the page asks for payment data; the wallet stand-in answers unpaid.
        ((AddFundsActivity.WebAppInterface) bridge).fetchPaymentData("{\"apiVersion\":2,\"apiVersionMinor\":0}");
        // The bridge answers in the background, so the test waits for any toast and then checks
        // that it is the add-funds error.
        AppRun.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(addFunds.getString(R.string.error_msg_add_funds), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manageAutoPayOpensTheAutoPayPage() {
        Activity payments = openRow(menu(), 4);
        payments.findViewById(R.id.autoButton).performClick();
        Activity autoPay = AppRun.next(payments);
        assertEquals(AutoPayRechargeActivity.class, autoPay.getClass());
        assertEquals("1000101", autoPay.getIntent().getStringExtra("accountId"));
        WebView web = autoPay.findViewById(R.id.webView);
        // The auto-pay page is opened on the account's autopay URL with the same displayMode
        // query.
        assertEquals("https://www.myusage.com/autopay/1000101?displayMode=skin-default", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void addFundsDeepLinkOpensThePaymentsFlowForItsAccount() {
        Activity menu = menu();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.myusage.com/AddFundsV2?ucode=DEMO&AccountID=1000101"));
        link.setPackage(menu.getPackageName());
        Intent resolved = new Intent(link).setComponent(
                menu.getPackageManager().resolveActivity(link, 0).activityInfo.getComponentName());
        Activity deepLink = AppRun.start(resolved);
        assertEquals(DeepLinkRedirectionActivity.class, deepLink.getClass());
        Activity redirect = AppRun.next(deepLink);
        Activity step = redirect;
        // The redirect may pass through several screens before the payments screen, and each step
        // follows the activity the previous one started.
        while (!(step instanceof PaymentsActivity)) {
            step = AppRun.next(step);
        }
        assertEquals("1000101", step.getIntent().getStringExtra("accountId"));
        // The payments screen goes straight on to add funds for the linked account, with its
        // payment URL.
        Activity addFunds = AppRun.next(step);
        assertEquals(AddFundsActivity.class, addFunds.getClass());
        assertEquals("https://www.myusagepayments.example/pay/1000101", addFunds.getIntent().getStringExtra("AddFundUrl"));
    }

    @Test
    public void addFundsOtherHostsGoToTheBrowserAndTheLocationBridgeAsksTheFusedClient() {
        AppRun.signIn("legacy@example.com", "Legacy#123");
        Intent other = new Intent(RuntimeEnvironment.getApplication(), AddFundsActivity.class)
                .putExtra("accountId", "1000101").putExtra("AddFundUrl", "https://www.myusage.com/retail/1000101?to=myusagepayments");
        Activity browserBound = AppRun.start(other);
        // This URL is not on the payment host, so it is handed to a browser with ACTION_VIEW, and
        // the screen finishes.
        Intent browser = shadowOf(browserBound).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.myusage.com/retail/1000101?to=myusagepayments", browser.getDataString());
        assertTrue(browserBound.isFinishing());

        // the device: location permitted and on, at the account's address
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The location provider is enabled and a GPS fix at the account's address is simulated,
        // after permission was granted.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.331);
        here.setLongitude(-81.654);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        Activity addFunds = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), AddFundsActivity.class)
                .putExtra("accountId", "1000101").putExtra("AddFundUrl", "https://www.myusagepayments.example/pay/1000101"));
        WebView web = addFunds.findViewById(R.id.webView1);
        ((AddFundsActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).getUserLocation();
        // The bridge asks the fused-location client (permission given, location on). Robolectric has no
        // Play services: that client answers "API unavailable" (17); the failed task falls back to location
        // updates instead of crashing, so sendLocationData(...) is not reached here.
        long until = System.currentTimeMillis() + 3000;
        // Waits three seconds so that any location answer has time to arrive.
        AppRun.waitUntil(() -> System.currentTimeMillis() > until);
        // No JavaScript was evaluated, so no location reached the page.
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void thePaymentPagesAnswerReachesThePaymentsScreen() {
        Activity payments = openRow(menu(), 4);
        payments.findViewById(R.id.addFundsButton).performClick();
        Activity addFunds = AppRun.next(payments);
        WebView web = addFunds.findViewById(R.id.webView1);
        // The page's answer is status|amount|transaction id, Base64-encoded without line wrapping
        // and carried in the msg query.
        String msg = Base64.encodeToString("PAY_OK|25.00|TX-77".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // Calling the client's shouldOverrideUrlLoading directly acts as the page navigating to
        // its done URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.myusagepayments.example/done?msg=" + msg);
        assertTrue(addFunds.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(addFunds).getResultCode());
        Intent answer = shadowOf(addFunds).getResultIntent();
        // The screen decodes msg, returns it unchanged as paymentResponse with RESULT_OK, and
        // finishes.
        assertEquals("PAY_OK|25.00|TX-77", answer.getStringExtra("paymentResponse"));

        // Passing that result back to the payments screen shows a dialog naming the amount and the
        // transaction id.
        shadowOf(payments).receiveResult(addFunds.getIntent(), Activity.RESULT_OK, answer);
        AlertDialog paid = ShadowAlertDialog.getLatestAlertDialog();
        String said = shadowOf(paid).getMessage().toString();
        assertTrue(said, said.contains("25.00") && said.contains("TX-77"));
        // Confirming the dialog updates the screen; the wait ends when the last transaction id
        // shows TX-77.
        paid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView lastId = payments.findViewById(R.id.transactionId_value);
        AppRun.waitUntil(() -> lastId.getText().toString().contains("TX-77"));

        // A PAY_FAILED status instead produces a dialog titled with the failed-status string.
        shadowOf(payments).receiveResult(addFunds.getIntent(), Activity.RESULT_OK,
                new Intent().putExtra("paymentResponse", "PAY_FAILED|25.00|TX-78"));
        assertEquals(payments.getString(R.string.add_funds_status_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
