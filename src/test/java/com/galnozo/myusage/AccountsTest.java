/*
 * Robolectric tests that drive the app from the legacy sign-in through the account list, each
 * account's menu and the screens its rows open, checking started intents and their extras,
 * dialogs, toasts and what the server records. One server is started for the whole class. Before
 * each test, the app's static state is reset through reflection, and the night mode is restored
 * after each test. The helpers find rows by the values in their adapter maps: click and open tap
 * account-list or menu rows, selects reads the menu's select codes, and dao and account read and
 * write stored accounts. Each test follows the same order: sign in, tap a row, then read the
 * activity that the tap started.
 */
package com.galnozo.myusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.galnozo.myusage.base.CurrencyFormatter;
import com.galnozo.myusage.base.DateFormatter;
import com.galnozo.myusage.models.Account;
import com.galnozo.myusage.models.db.AppDatabaseV3;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.utils.GlobalUiLoader;
import com.j256.ormlite.dao.Dao;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account list, the account menu and the screens they open, from sign-in with the legacy login. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * These credentials sign in the legacy login, whose list holds the accounts 1000101 (postpaid)
     * and 1000102 (prepaid) that the tests tap.
     */
    private static final String USER = "legacy@example.com";
    private static final String PASSWORD = "Legacy#123";

    @BeforeClass
    public static void server() {
        // Started once for the class, so the server's records carry over from one test to the
        // next; that is why tests that add data use unique names.
        AppRun.startServer();
    }

    /** What a new process starts with: Robolectric keeps the app's static state from one test to the next. */
    @Before
    public void freshProcess() throws Exception {
        // The loading flag is static, so a load left running by a previous test is cleared before
        // this test's screens start.
        GlobalUiLoader.setLoading(false);
        // The delegate set is private and static in AppCompatDelegate; emptying it drops the
        // activities of earlier tests, so a night-mode change reaches only this test's screens.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // With the singleton set to null, the next database access creates the instance again, as
        // a new process would.
        Field database = AppDatabaseV3.class.getDeclaredField("INSTANCE");
        database.setAccessible(true);
        database.set(null, null);
    }

    @After
    public void resetNightMode() {
        // The theme test changes the app-wide default, and the next test must not start in that
        // mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void pickAnAccountRegistersPushAndOpensItsMenu() throws Exception {
        Activity select = AppRun.signIn(USER, PASSWORD);
        assertEquals(AccountSelectActivity.class, select.getClass());
        String screen = AppRun.screen(select);
        // The screen text gives each account row as its owner name on one line and its account id
        // on the next.
        assertTrue(screen, screen.contains("Alex Morgan\n1000101\n"));
        assertTrue(screen, screen.contains("Alex Morgan - Cabin\n1000102\n"));
        ImageView logo = select.findViewById(R.id.logoImage);
        // The wait ends only when the logo holds a bitmap that was not created from the bundled
        // default drawable.
        AppRun.waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable
                && shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.commencis_logo);

        // The nanoTime suffix makes the token unique to this run, so the server's contact can hold
        // it only if this tap sent it.
        String fcm = "fcm-t7-" + System.nanoTime();
        // click() keeps a token that is already stored, so this value is the one the app
        // registers.
        select.getSharedPreferences("FCM_TOKEN", 0).edit().putString("REG_ID", fcm).commit();
        Activity menu = click(select, rowOf(select, R.id.accountListView, "subtitle", "1000101"));
        assertEquals(MenuActivity.class, menu.getClass());
        assertEquals("1000101", menu.getIntent().getStringExtra("accountId"));
        assertEquals("AT-1000101", menu.getIntent().getStringExtra("alertToken"));
        assertEquals("TKN-LEGACY-1", menu.getIntent().getStringExtra("token"));
        assertEquals(USER, menu.getIntent().getStringExtra("accountLogin"));
        // The server's contact for the account's alert token now carries the push token, which
        // shows that opening the menu registered it.
        assertTrue(AppRun.soap("http://www.meterportal.example/api/prod/3/Alerts", "GetContact", "AT-1000101").contains("PushToken=\"" + fcm + "\""));
    }

    @Test
    public void accountMenuListsTheAccountsFeaturesAndEachRowOpensItsScreen() throws Exception {
        Activity select = AppRun.signIn(USER, PASSWORD);
        Activity menu = click(select, rowOf(select, R.id.accountListView, "subtitle", "1000101"));
        android.app.AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(message);
        assertTrue(message.isShowing());
        // The postpaid account has a message waiting, shown in a dialog when the menu opens.
        assertEquals("Your December bill is ready.", shadowOf(message).getMessage().toString());
        // Code "2" appears twice, once for each metered service (Electric and Water). Because
        // indexOf finds the first one, open(menu, "2") taps the first meter's row.
        assertEquals(List.of("8", "2", "2", "3", "9", "4", "6", "7"), selects(menu));
        String rows = AppRun.screen(menu);
        assertTrue(rows, rows.contains("(Electric)") && rows.contains("(Water)"));

        Intent opened = open(menu, "2");
        assertEquals(UsageMonthlyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1000101", opened.getStringExtra("accountId"));
        // The first "2" row passes the first meter's id, 300101, to the monthly usage screen.
        assertEquals("300101", opened.getStringExtra(UsageMonthlyActivity.EXTRA_PAMS_METER_ID));
        opened = open(menu, "9");
        assertEquals(BillPaymentsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1000101", opened.getStringExtra("accountId"));
        assertEquals("TKN-LEGACY-1", opened.getStringExtra("token"));
        opened = open(menu, "4");
        assertEquals(PaymentsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("TKN-LEGACY-1", opened.getStringExtra("token"));
        opened = open(menu, "6");
        assertEquals(OutageMapActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1000101", opened.getStringExtra("accountId"));
        // The alerts row starts its screen after the tap has returned, so its intent is waited for
        // instead of being read at once.
        click(menu, "3");
        Intent[] alerts = new Intent[1];
        AppRun.waitUntil(() -> (alerts[0] = shadowOf(menu).getNextStartedActivity()) != null);
        assertEquals(ManageAlertsActivity.class.getName(), alerts[0].getComponent().getClassName());
        assertEquals("AT-1000101", alerts[0].getStringExtra("alertToken"));
        click(menu, "8");
        // Row 8 leaves the menu by finishing it.
        assertTrue(menu.isFinishing());

        // the message was shown once: the menu opened again shows none
        android.app.AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // The menu is started again with the same intent. If the latest dialog is still the
        // earlier one, the message was not shown a second time.
        Activity again = AppRun.start(menu.getIntent());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == shown);
        assertEquals(selects(menu), selects(again));

        // a prepaid account last fetched over an hour ago is fetched again, and has balance and orders
        select.getSharedPreferences("GET_ACCOUNT_TIME_PREF", 0).edit().putLong("getAccount_Last_Call", 0).commit();
        Activity prepaid = click(select, rowOf(select, R.id.accountListView, "subtitle", "1000102"));
        AppRun.waitUntil(() -> select.getSharedPreferences("GET_ACCOUNT_TIME_PREF", 0).getLong("getAccount_Last_Call", 0) > 0);
        assertEquals(select.getString(R.string.msg_account_saved_with_id), ShadowToast.getTextOfLatestToast());
        // The prepaid menu has balance (1) and orders (5) where the postpaid one has the second
        // meter row and code 9.
        assertEquals(List.of("8", "1", "2", "3", "4", "5", "6", "7"), selects(prepaid));
        opened = open(prepaid, "1");
        assertEquals(BalanceActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1000102", opened.getStringExtra("accountId"));
        assertEquals(USER, opened.getStringExtra("accountLogin"));
        assertEquals("TKN-LEGACY-1", opened.getStringExtra("token"));
        // Only the presence of the display rate is checked, not its value.
        assertTrue(opened.hasExtra("DISPLAY_RATE"));
        opened = open(prepaid, "5");
        assertEquals(OrdersActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1000102", opened.getStringExtra("accountId"));
    }

    @Test
    public void balanceShowsTheStoredAccountAndRefreshPullsGetAccount() throws Exception {
        Activity select = AppRun.signIn(USER, PASSWORD);
        Activity menu = click(select, rowOf(select, R.id.accountListView, "subtitle", "1000102"));
        // click(menu, "1") returns the opened screen directly, because codes 1 and 5 are the ones
        // the helper reads as the next activity.
        Activity balance = click(menu, "1");
        assertEquals(BalanceActivity.class, balance.getClass());
        Account account = account(balance, "1000102");
        TextView balanceText = balance.findViewById(R.id.balanceText);
        AppRun.waitUntil(() -> balanceText.getText().length() > 0);
        // The expected text is the stored balance, parsed as a double and run through the app's
        // dollar format. A change to either the stored value or the format shows up here.
        assertEquals(CurrencyFormatter.dollarFormat.format(Double.parseDouble(account.getCisBalance())), balanceText.getText().toString());
        assertEquals(account.getDaysLeft(), ((TextView) balance.findViewById(R.id.days_left_box)).getText().toString());
        assertEquals(View.GONE, balance.findViewById(R.id.unpaid_balance_text).getVisibility());
        ExpandableListView transactions = balance.findViewById(R.id.transactionExpandableListView);
        AppRun.waitUntil(() -> transactions.getExpandableListAdapter() != null);
        // The server's data for this account holds 30 transaction groups.
        assertTrue(transactions.getExpandableListAdapter().getGroupCount() == 30);

        balance.findViewById(R.id.balanceActivity_refresh).performClick();
        // The refresh is done when its saved-usage toast appears.
        AppRun.waitUntil(() -> balance.getString(R.string.usage_saved_toast).equals(ShadowToast.getTextOfLatestToast()));

        // its payments row goes on to add funds, asked for once: no waiting dialog stays behind on the payments
        balance.findViewById(R.id.balanceActivity_paymentsLayout).performClick();
        Activity payments = AppRun.next(balance);
        // The payments screen opens add funds on its own, without another tap.
        assertEquals(AddFundsActivity.class, AppRun.next(payments).getClass());
        // Three seconds of wall clock give a delayed second request time to start another screen
        // or leave a dialog showing.
        long until = System.currentTimeMillis() + 3000;
        AppRun.waitUntil(() -> System.currentTimeMillis() > until);
        assertNull(shadowOf(payments).getNextStartedActivity());
        // A dialog's context wraps its activity, so its base context shows which screen the dialog
        // belongs to.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == payments));
    }

    @Test
    public void ordersListsTheAccountsOrders() throws Exception {
        Activity select = AppRun.signIn(USER, PASSWORD);
        Activity menu = click(select, rowOf(select, R.id.accountListView, "subtitle", "1000102"));
        Activity orders = click(menu, "5");
        assertEquals(OrdersActivity.class, orders.getClass());
        TextView type = orders.findViewById(R.id.order_type);
        AppRun.waitUntil(() -> type.getText().length() > 0);
        assertEquals("Completed", ((TextView) orders.findViewById(R.id.order_status)).getText().toString());
        // the time shown is when the order was completed (it showed the weekday)
        assertEquals("9:30 AM", ((TextView) orders.findViewById(R.id.order_time)).getText().toString());
        // each order on a row of its own, with its own date and time
        ListView list = orders.findViewById(R.id.list_view);
        List<String> rows = new ArrayList<>();
        // Each row is built by the adapter with no reused view, so every order is read even if the
        // list has not laid it out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.order_type)).getText() + " " + ((TextView) row.findViewById(R.id.order_complete_date)).getText()
                    + " " + ((TextView) row.findViewById(R.id.order_complete_time)).getText());
        }
        // Sorting removes any dependence on the adapter's order, and "Meter Exchange" sorts before
        // "Meter Reconnect".
        rows.sort(null);
        assertEquals(List.of("Meter Exchange " + daysAgo(3) + " 9:30 AM", "Meter Reconnect " + daysAgo(9) + " 9:30 AM"), rows);

        // orders made at the same instant for two meters, one with a ten-digit id, are both kept
        Dao<com.galnozo.myusage.models.Order, Long> stored = DatabaseHelper.getInstance(orders).getOrderDao();
        // Both orders share the same type, creation time and status; only the meter id differs,
        // six digits against ten.
        for (String meter : new String[] {"300103", "3001030000"}) {
            SoapObject soap = new SoapObject("", "Order");
            soap.addAttribute("PAMSMeterID", meter);
            soap.addAttribute("Type", "Meter Exchange");
            soap.addAttribute("Create", "2026-03-01T09:30:00");
            soap.addAttribute("Status", "Open");
            com.galnozo.myusage.models.ws.Order order = new com.galnozo.myusage.models.ws.Order();
            assertTrue(order.mapFromSoapObject(soap));
            order.setAccountId("same-instant");
            // createOrUpdate replaces a row that has the same id, so finding two rows below means
            // the two orders got different ids.
            stored.createOrUpdate(order);
        }
        assertEquals(2, stored.queryForEq("accountId", "same-instant").size());
    }

    /**
     * For example, daysAgo(3) takes today minus three days as a java.sql.Date (a java.util.Date at
     * local midnight) and formats it with the app's long date format, as the order rows show it.
     */
    private static String daysAgo(int days) {
        return DateFormatter.longDateFormat.format(java.sql.Date.valueOf(LocalDate.now().minusDays(days)));
    }

    /** After a tapped notification for another login's account, an account row opened settings instead of its account. */
    @Test
    public void accountRowOpensItsAccountAfterANotificationForAnotherLogin() throws Exception {
        Activity select = AppRun.signIn(USER, PASSWORD);
        // an account stored by another login on this device
        Account other = new Account();
        other.setAccountId("1000999");
        other.setAccountLogin("other@example.com");
        other.setOwnerName("Sam Other");
        // The other login's account is stored on the device, but the signed-in login's list does
        // not hold it.
        dao(select).create(other);
        // These are the extras of a tapped notification that points at the other login's account
        // on the BalanceV2 screen.
        Activity redirect = AppRun.start(new Intent(select, PushRedirectionActivity.class).putExtra("notif_clicked", true)
                .putExtra("screenTag", "BalanceV2").putExtra("accountID", "1000999").putExtra("meterID", "").putExtra("serviceType", ""));
        // it brings the running account list to the front with the notification's account
        ((AccountSelectActivity) select).onNewIntent(shadowOf(redirect).getNextStartedActivity());
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The list asks about account 1000999, whose id is formatted into the message.
        assertEquals(select.getString(R.string.dialog_no_account_msg, "1000999"), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The offer is declined, and the list must then go back to normal row handling.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the declined dialog, tapping the prepaid row opens that account's menu.
        Activity menu = click(select, rowOf(select, R.id.accountListView, "subtitle", "1000102"));
        assertEquals(MenuActivity.class, menu.getClass());
        assertEquals("1000102", menu.getIntent().getStringExtra("accountId"));
    }

    @Test
    public void addAccountLoadsItsPageAndDoneReturnsToTheRefreshedList() throws Exception {
        // This login's account list gains an account during the test.
        Activity select = AppRun.signIn("grow@example.com", "Grow#123");
        ListView list = select.findViewById(R.id.accountListView);
        // The manage row is found by its title, because its position depends on how many accounts
        // the login has.
        int manage = rowOf(select, R.id.accountListView, "title", select.getString(R.string.manage_item_title));
        list.performItemClick(null, manage, manage);
        // The list starts add account for a result, so the intent comes from the for-result queue.
        Intent intent = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(AddAccountActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("TKN-GROW-1", intent.getStringExtra("token"));
        // Robolectric does not start the requested activity itself, so it is started from the
        // captured intent.
        Activity add = AppRun.start(intent);
        WebView web = add.findViewById(R.id.webView1);
        String page = "https://www.meterportal.example/addaccount/TKN-GROW-1";
        // The page address ends in the login's token, and the wait ends once the web view has
        // loaded it.
        AppRun.waitUntil(() -> page.equals(shadowOf(web).getLastLoadedUrl()));

        // the page's form adds the utility's account 1000502 to the login
        assertTrue(AppRun.post(page, "AccountID=1000502").contains("Account 1000502 added."));
        // The page's own URL with appTransition=done is what ends the screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "?appTransition=done");
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Intent result = shadowOf(add).getResultIntent();
        assertTrue(result.getBooleanExtra("fromAddAccount", false));

        // The result is handed back to the list, which refreshes and shows the added-account
        // toast.
        shadowOf(select).receiveResult(intent, Activity.RESULT_OK, result);
        AppRun.waitUntil(() -> select.getString(R.string.account_added_msg).equals(ShadowToast.getTextOfLatestToast()));

        // the list shows the added account, and it and the rows after it open what they name
        Activity menu = click(select, rowOf(select, R.id.accountListView, "subtitle", "1000502"));
        assertEquals("1000502", menu.getIntent().getStringExtra("accountId"));
        // The rows after settings are, in order, add account and then the row that goes back to
        // login.
        int settings = rowOf(select, R.id.accountListView, "title", select.getString(R.string.settings_item_title));
        list.performItemClick(null, settings, settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, settings + 1, settings + 1);
        assertEquals(AddAccountActivity.class.getName(), shadowOf(select).getNextStartedActivityForResult().intent.getComponent().getClassName());
        list.performItemClick(null, settings + 2, settings + 2);
        assertEquals(LoginActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themeChoiceIsKeptAndAppliedOnTheNextStart() throws Exception {
        Activity select = AppRun.signIn(USER, PASSWORD);
        ListView list = select.findViewById(R.id.accountListView);
        // For this login, row 2 is settings.
        list.performItemClick(null, 2, 2);
        Activity settings = AppRun.next(select);
        assertEquals(SettingsActivity.class, settings.getClass());
        // The arrays run in parallel: picking dialog item choices[i] must set modes[i] and show
        // labels[i]. For example, item 1 gives light mode and the light label.
        int[] modes = {AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};
        int[] choices = {1, 2, 0};
        int[] labels = {R.string.label_use_light_theme, R.string.label_use_dark_theme, R.string.label_use_system_settings};
        for (int i = 0; i < choices.length; i++) {
            settings.findViewById(R.id.row_theme).performClick();
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getListView().performItemClick(null, choices[i], choices[i]);
            assertEquals(modes[i], AppCompatDelegate.getDefaultNightMode());
            String label = ((TextView) settings.findViewById(R.id.settings_row_theme_sub_text)).getText().toString();
            assertEquals(settings.getString(labels[i]), label);

            // Clearing the mode and launching the app again shows that the stored choice, not the
            // value left in memory, is what sets the mode.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
            AppRun.launch();
            assertEquals(modes[i], AppCompatDelegate.getDefaultNightMode());
        }
    }

    @Test
    public void helpOpensItsPage() throws Exception {
        Activity select = AppRun.signIn(USER, PASSWORD);
        ListView list = select.findViewById(R.id.accountListView);
        // With a prepaid account in the list, row 4 is help.
        assertEquals(select.getString(R.string.account_list_help), ((Map<?, ?>) list.getAdapter().getItem(4)).get("title"));
        list.performItemClick(null, 4, 4);
        Activity help = AppRun.next(select);
        assertEquals(HelpActivity.class, help.getClass());
        WebView web = help.findViewById(R.id.webview);
        assertEquals("https://utility-help.example/api/s/note/BQUMfLULX16vFhian7h6Jg/Test-Public", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void migrationPromptCannotBeSkippedAfterTheMigrateByDate() throws Exception {
        Activity select = AppRun.signIn(USER, PASSWORD);
        // The prepaid account's menu opens, and the migration prompt is shown over it.
        assertEquals(MenuActivity.class, click(select, rowOf(select, R.id.accountListView, "subtitle", "1000102")).getClass());
        Dialog prompt = migrationPrompt();
        assertEquals("This account is moving to the new app.", ((TextView) prompt.findViewById(R.id.TextView_header)).getText().toString());
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.downloadButton).getVisibility());
        assertEquals(View.GONE, prompt.findViewById(R.id.laterButton).getVisibility());
        // A prompt that can't be cancelled stays open when back is pressed.
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.onBackPressed();
        assertTrue(prompt.isShowing());
    }

    // ---------------------------------------------------------------- rules and branches

    /** Before the migrate-by date the prompt has a skip button, and skipping closes it. */
    @Test
    public void migrationPromptCanBeSkippedBeforeTheMigrateByDate() throws Exception {
        Activity select = AppRun.signIn(USER, PASSWORD);
        Account account = account(select, "1000102");
        // A migrate-by date far in the future places the account before its deadline.
        account.setMigrateForceBy("2099-01-01T00:00:00");
        dao(select).update(account);
        // Marking the data as just fetched stops the menu's hourly refresh, so the edited date is
        // not replaced by the server's copy.
        select.getSharedPreferences("GET_ACCOUNT_TIME_PREF", 0).edit().putLong("getAccount_Last_Call", System.currentTimeMillis()).commit();
        click(select, rowOf(select, R.id.accountListView, "subtitle", "1000102"));
        Dialog prompt = migrationPrompt();
        View skip = prompt.findViewById(R.id.laterButton);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertFalse(prompt.isShowing());
    }

    /** The help row is there only with a prepaid account; logout follows it and returns to sign-in. */
    @Test
    public void accountListRowsFollowThePrepaidHelpRow() throws Exception {
        Activity select = AppRun.signIn(USER, PASSWORD);
        Account account = account(select, "1000102");
        // Making the only prepaid account postpaid leaves the list with no prepaid account, so the
        // help row should go.
        account.setIsPrepaid(false);
        dao(select).update(account);
        // A login id is stored so that its removal on logout can be seen.
        select.getSharedPreferences("USER_ACTIVATE_PREF", 0).edit().putString("loginId", USER).commit();
        // The list is started again so its rows are built from the edited account.
        Activity list = AppRun.start(select.getIntent());
        ListView rows = list.findViewById(R.id.accountListView);
        // Five rows remain, and row 4, where help stood, is now logout.
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals(list.getString(R.string.logout_item_title), ((Map<?, ?>) rows.getAdapter().getItem(4)).get("title"));
        rows.performItemClick(null, 4, 4);
        Intent login = shadowOf(list).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TOP removes the screens above login from the back stack.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(list.getSharedPreferences("USER_ACTIVATE_PREF", 0).getString("loginId", null));
    }

    /** A postpaid account is not fetched again however old its data; a refresh with a rejected token says so. */
    @Test
    public void staleRefreshIsForPrepaidOnlyAndARejectedTokenIsReported() throws Exception {
        Activity select = AppRun.signIn(USER, PASSWORD);
        // Stored data that looks stale would trigger a fetch if the postpaid account were treated
        // as prepaid.
        select.getSharedPreferences("GET_ACCOUNT_TIME_PREF", 0).edit().putLong("getAccount_Last_Call", 0).commit();
        Activity menu = click(select, rowOf(select, R.id.accountListView, "subtitle", "1000101"));
        // The sleep gives a fetch, had one started, time to write its call time; the value must
        // still read 0.
        Thread.sleep(1500);
        AppRun.waitUntil(() -> true);
        assertEquals(0, select.getSharedPreferences("GET_ACCOUNT_TIME_PREF", 0).getLong("getAccount_Last_Call", 0));

        // This copies the menu's intent but with a token the server rejects.
        Intent rejected = new Intent(menu.getIntent()).putExtra("token", "TKN-REVOKED");
        Activity other = AppRun.start(rejected);
        // Row 7 sends a request carrying the token, and the rejection is reported in a toast.
        click(other, "7");
        AppRun.waitUntil(() -> other.getString(R.string.msg_invalid_token).equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---------------------------------------------------------------- helpers

    private static int rowOf(Activity activity, int listId, String key, String value) {
        // This returns the position of the first adapter item whose map holds value under key. The
        // position doubles as the click position, and the AssertionError names the row that was
        // missing.
        ListView list = activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (value.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get(key))) {
                return i;
            }
        }
        throw new AssertionError("no row with " + key + " " + value);
    }

    /** Clicks the account list row and returns the screen it opens. */
    private static Activity click(Activity select, int position) {
        // the notification permission request the list made on start
        while (shadowOf(select).getNextStartedActivity() != null) {
        }
        // the token FCM gave the app before (no Play services here to issue one: getToken() never completes)
        if (!select.getSharedPreferences("FCM_TOKEN", 0).contains("REG_ID")) {
            // Without a stored token, the account tap would wait for an FCM token that never
            // arrives in this environment.
            select.getSharedPreferences("FCM_TOKEN", 0).edit().putString("REG_ID", "fcm-t7-" + System.nanoTime()).commit();
        }
        ((ListView) select.findViewById(R.id.accountListView)).performItemClick(null, position, position);
        // Earlier started activities were drained just above, so the next activity is the one this
        // tap opened.
        return AppRun.next(select);
    }

    /** Clicks the first menu row whose select code is given; returns the screen it opens, if any (null otherwise). */
    private static Activity click(Activity menu, String select) {
        ListView list = menu.findViewById(R.id.list);
        // indexOf picks the first row with the code, even when codes repeat.
        int row = selects(menu).indexOf(select);
        assertTrue("no menu row " + select, row >= 0);
        list.performItemClick(null, row, row);
        // Only codes 1 and 5 are read as an opened screen. For other codes, callers read the
        // started intent or check the menu itself.
        return select.equals("1") || select.equals("5") ? AppRun.next(menu) : null;
    }

    private static Intent open(Activity menu, String select) {
        ListView list = menu.findViewById(R.id.list);
        int row = selects(menu).indexOf(select);
        list.performItemClick(null, row, row);
        // The intent is returned without the activity being started, so only its target and extras
        // are checked.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertNotNull("row " + select + " opened nothing", intent);
        return intent;
    }

    /**
     * This returns each row's select code in list order, keeping duplicates, so it can be compared
     * with a fixed list or searched with indexOf.
     */
    private static List<String> selects(Activity menu) {
        ListView list = menu.findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("select"));
        }
        return out;
    }

    private static Dialog migrationPrompt() {
        // A one-element array lets the lambda hand back the dialog it found.
        Dialog[] found = new Dialog[1];
        AppRun.waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // The migration prompt is picked out from other showing dialogs by its download
                // button.
                if (d.isShowing() && d.findViewById(R.id.downloadButton) != null) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @SuppressWarnings("unchecked")
    private static Dao<Account, String> dao(Context context) throws Exception {
        // Casting through Dao<?, ?> lets the account DAO be used as keyed by String; the unchecked
        // warning is suppressed above.
        return (Dao<Account, String>) (Dao<?, ?>) DatabaseHelper.getInstance(context).getAccountDao();
    }

    private static Account account(Context context, String accountId) throws Exception {
        // This takes the first stored account with the id and throws if there is none.
        return dao(context).queryForEq("accountId", accountId).get(0);
    }
}
