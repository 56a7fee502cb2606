/*
 * Drives the app under Robolectric against the stub server that AppRun starts, checking push
 * registration, delivery and routing from end to end. Each test stores an FCM token with fcmToken
 * and signs in through AppRun. It then checks both sides: the server's Alerts answers through
 * alerts, and the local Room record through recorded. Incoming pushes go through receive, which
 * hands a data-only RemoteMessage to a freshly created FCMListenerService and finds the posted
 * notification by its title; tap then starts that notification's saved intent. Foregrounding is
 * driven by pushing events into ProcessLifecycleOwner's registry, and running moves the main
 * looper's clock so delayed work can finish.
 */
package com.galnozo.myusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.di.SessionRepositoryEntryPoint;
import com.galnozo.myusage.fcm.FCMListenerService;
import com.galnozo.myusage.models.Account;
import com.galnozo.myusage.models.db.AppDatabaseV3;
import com.galnozo.myusage.new_ui.viewmodel.AlertsViewModel;
import com.galnozo.myusage.new_ui.viewmodel.RegisteredPushViewModel;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.ui.v2hybrid.V2BottomNavigationActivity;
import com.galnozo.myusage.ui.v2hybrid.data.repository.AccountSessionRepository;
import com.galnozo.myusage.ui.v2hybrid.model.RedirectionRequest;
import com.galnozo.myusage.ui.v2hybrid.model.V2Tab;
import com.galnozo.myusage.utils.GlobalUiLoader;
import com.galnozo.myusage.utils.StringUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.j256.ormlite.dao.Dao;
import dagger.hilt.android.EntryPointAccessors;
import kotlin.Unit;
import kotlinx.coroutines.flow.StateFlow;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Push notifications: FCM's part is played by calling FCMListenerService as FCM would. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Endpoint of the Alerts service that alerts queries. The host comes from the
     * stubserver.address system property and falls back to the loopback address when it is unset.
     */
    private static final String ALERTS = "http://" + System.getProperty("stubserver.address", "127.0.0.1") + "/api/prod/3/MobileAlerts";

    /**
     * Runs once for the class, before any of its tests.
     */
    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /** The person allowed notifications: the account list asks for the permission otherwise. */
    @Before
    public void notificationsAllowed() {
        // Runs before each test, through the shadow of the application that the tests start
        // activities in.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The token FCM hands the app, stored as MyUsageApp stores the one FCM gives it. */
    private static String fcmToken(String name) {
        // The nanoTime suffix makes each test's token differ from the others. A contains check on
        // the server's contact record can then match only this test's registration.
        String token = name + "-" + System.nanoTime();
        // Stored where the app reads its FCM token, so the registration flow sends this value to
        // the server.
        StringUtils.saveFcmToken(app(), token);
        return token;
    }

    /** What the server holds: the answer of an Alerts operation for the alert token. */
    private static String alerts(String op, String token) {
        // Returns the raw answer as text; every caller only tests it with contains or matches.
        return AppRun.soap(ALERTS, op, token);
    }

    /**
     * Asks the registered-push table whether it holds a row for the account. The query runs on a
     * single-thread executor rather than the test's own thread, and get() blocks until it ends.
     * Any failure, including one thrown inside the query, becomes an AssertionError, so the test
     * fails instead of polling again.
     */
    private static boolean recorded(String accountId) {
        try {
            return Executors.newSingleThreadExecutor().<Boolean>submit(() ->
                    AppDatabaseV3.Companion.getDatabase(app()).registeredPushDao().isPushRecordExistsForAccount(accountId)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The whole app leaves and comes back to the foreground, as ProcessLifecycleOwner reports it. */
    private static void returnToForeground() {
        // The process owner's lifecycle is a LifecycleRegistry, so the test can post events to it
        // directly.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // ON_STOP comes first, so ON_START and ON_RESUME are real transitions back from the
        // background. Observers of the process lifecycle see a complete return, which is what
        // starts the foreground sync the tests wait on.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    /**
     * Waits as the device's clock runs: the sync keeps its loader up 2.5 s before it records the change, and with the
     * V2 tabs' frames paused a dialog's clicks wait for the next frame.
     */
    private static void running(BooleanSupplier condition) {
        AppRun.waitUntil(() -> {
            // Each poll moves the main looper's clock 200 ms and runs whatever came due. A 2.5 s
            // delay is therefore passed after about 13 polls (2500 / 200 = 12.5).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    private static Notification receive(String title, String text, String screen, String accountId, String meterId) {
        // Built through Robolectric so the service's onCreate runs before it gets the message.
        FCMListenerService service = Robolectric.buildService(FCMListenerService.class).create().get();
        // The message is made only from data keys, with no notification payload, so the service
        // must build the notification itself from these values.
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", text);
        data.putString("mobile_screen", screen);
        data.putString("account_id", accountId);
        data.putString("meter_id", meterId);
        // A fixed service type; aDataMessage… expects it back in the tap intent as serviceType.
        data.putString("service_type", "Electric");
        service.onMessageReceived(new RemoteMessage(data));
        // Searches every posted notification for a matching title, so earlier notifications from
        // the same test are passed over as long as titles are not reused. If a title repeats, the
        // first match is returned.
        List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (Notification n : all) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        // Fails with the number of notifications present, so a notification posted under another
        // title shows up as a count above zero.
        throw new AssertionError("no notification " + title + " in " + all.size());
    }

    /** Taps the notification: starts what its PendingIntent starts. */
    private static Activity tap(Notification n) {
        assertNotNull("the notification opens nothing", n.contentIntent);
        // The saved intent is the one the PendingIntent was built with. Starting it through AppRun
        // gives the activity the notification targets, as a real tap would.
        return AppRun.start(shadowOf(n.contentIntent).getSavedIntent());
    }

    /**
     * Polls until the activity records a started intent; the one-element array lets the lambda
     * hand that intent out. getNextStartedActivity removes what it returns, so each call yields
     * the start after the previous one.
     */
    private static Intent nextIntent(Activity from) {
        Intent[] started = new Intent[1];
        AppRun.waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Checks that each return to the foreground registers or unregisters the push according to the
     * system notification setting. It then checks that a sync whose stack never answers still
     * clears its pending flag.
     */
    @Test
    public void returningToTheForegroundFollowsTheNotificationSetting() {
        String token = fcmToken("fcm-reg");
        Activity home = AppRun.signIn("legacy@example.com", "Legacy#123");
        assertEquals(AccountSelectActivity.class, home.getClass());
        ListView accounts = home.findViewById(R.id.accountListView);
        // Waits for the list to hold more than two rows, then clicks row 0. The waits that follow
        // show this is account 1000101.
        AppRun.waitUntil(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() > 2);
        accounts.performItemClick(null, 0, 0);

        // Registration must show on both sides: the server's contact for alert token AT-1000101
        // lists the FCM token, and the local table holds a record for the account.
        AppRun.waitUntil(() -> alerts("GetContact", "AT-1000101").contains(token));
        AppRun.waitUntil(() -> recorded("1000101"));

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off, coming back to the foreground must remove both the server's
        // entry and the local record.
        shadowOf(manager).setNotificationsEnabled(false);
        returnToForeground();
        running(() -> !alerts("GetContact", "AT-1000101").contains(token) && !recorded("1000101"));

        // Turning notifications back on and returning again registers the same token once more.
        shadowOf(manager).setNotificationsEnabled(true);
        returnToForeground();
        running(() -> alerts("GetContact", "AT-1000101").contains(token) && recorded("1000101"));

        // a sync whose stack does not answer must not stay pending: the push alerts screen would never sync again
        ViewModelProvider models = new ViewModelProvider((ComponentActivity) home);
        StateFlow<Boolean> pending = models.get(AlertsViewModel.class).getSyncState();
        // Starts from a settled state, with no sync pending and the global loader hidden.
        // Otherwise the pending check below could catch the earlier sync instead of the new one.
        running(() -> !pending.getValue() && !GlobalUiLoader.getLoadingStateFlow().getValue());
        boolean[] kept = {false};
        // The request targets a stack URL on port 9 of the stub host. The test waits until the
        // last argument, a callback that sets kept, has run before going on.
        models.get(RegisteredPushViewModel.class).makePushRequest(Map.of("token", "AT-1000101", "DeviceId", "device-1"), false, true,
                "http://" + System.getProperty("stubserver.address", "127.0.0.1") + ":9", "1000101", "legacy@example.com", token, 35, "1.0",
                null, () -> { kept[0] = true; return Unit.INSTANCE; });
        running(() -> kept[0]);
        // Disabling notifications and returning to the foreground starts a new sync against that
        // stack.
        shadowOf(manager).setNotificationsEnabled(false);
        returnToForeground();
        // the sync marks itself pending before its request, which then waits for the main looper, not turned here
        for (long end = System.currentTimeMillis() + 20000; !pending.getValue(); Thread.onSpinWait()) {
            assertTrue("no sync started", System.currentTimeMillis() < end);
        }
        // Then lets the looper run until the pending flag clears, as it must even though the stack
        // never answers.
        running(() -> !pending.getValue());
    }

    @Test
    public void choosingAV3AccountRegistersItThroughTheStack() {
        String token = fcmToken("fcm-v3");
        // as V3UiTest: Robolectric's own spinner selection would make the screen's header update select for ever
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            Activity home = AppRun.signIn("v3@example.com", "Stack#123");
            Spinner spinner = home.findViewById(R.id.byline_spinner);
            // The V3 home fills a two-entry spinner, and account 2000302 is recorded before any
            // selection is made.
            running(() -> spinner.getCount() == 2 && recorded("2000302"));
            // Ten more turns of running, 2 s of device time, let the screen's pending work run
            // before the selection.
            for (int i = 0; i < 10; i++) {
                running(() -> true);
            }
            // A user interaction is reported just before index 1 is selected, as a real touch
            // would report one.
            home.onUserInteraction();
            spinner.setSelection(1);
            // Selecting the second entry registers account 2000301 with the server under stack
            // token ST-2000301 and in the local table.
            running(() -> alerts("GetContact", "ST-2000301").contains(token) && recorded("2000301"));
        } finally {
            // Cleared in finally, so later tests get Robolectric's default spinner behaviour even
            // when this one fails.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void aDataMessageShowsANotificationNamingAccountScreenAndMeter() {
        Notification n = receive("Usage alert", "Daily usage passed 40 kWh", "UsageV2", "1000101", "E-55010");
        assertEquals("Daily usage passed 40 kWh", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Reads the intent the notification would fire without starting it. The data keys must
        // come back as notif_clicked, screenTag, accountID, meterID and serviceType for the router
        // to use.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("notif_clicked", false));
        assertEquals("UsageV2", tap.getStringExtra("screenTag"));
        assertEquals("1000101", tap.getStringExtra("accountID"));
        assertEquals("E-55010", tap.getStringExtra("meterID"));
        assertEquals("Electric", tap.getStringExtra("serviceType"));
    }

    @Test
    public void tappingOpensTheAccountsLegacyScreenOrSignsOutWhenNoLoginHoldsIt() {
        fcmToken("fcm-route");
        AppRun.signIn("legacy@example.com", "Legacy#123");
        // returnToForeground leaves the process resumed, so the single ON_STOP below is a real
        // move to the background.
        returnToForeground();
        // the person leaves the app: the tap starts it with none of its screens open
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // The tap lands first on PushRedirectionActivity, which forwards through the account list
        // and the menu to the monthly usage screen.
        Activity redirect = tap(receive("Usage alert", "Daily usage passed 40 kWh", "UsageV2", "1000101", "E-55010"));
        assertEquals(PushRedirectionActivity.class, redirect.getClass());
        Activity select = AppRun.next(redirect);
        assertEquals(AccountSelectActivity.class, select.getClass());
        Activity menu = AppRun.next(select);
        assertEquals(MenuActivity.class, menu.getClass());
        assertEquals("1000101", menu.getIntent().getStringExtra("accountId"));
        Intent usage = nextIntent(menu);
        assertEquals(UsageMonthlyActivity.class.getName(), usage.getComponent().getClassName());
        // The usage screen gets meter 300101 rather than the push's E-55010, so the app resolves
        // the meter for the account itself.
        assertEquals("300101", usage.getStringExtra(UsageMonthlyActivity.EXTRA_PAMS_METER_ID));

        // Account 2000301 is held by no login on this device, so the tap ends at the login screen.
        // The intent carries isPushLogout together with the push's screen tag and account id.
        Activity other = tap(receive("Outage", "Crews are on site", "OutageV3", "2000301", ""));
        Intent login = nextIntent(other);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isPushLogout", false));
        assertEquals("OutageV3", login.getStringExtra("pushScreenTag"));
        assertEquals("2000301", login.getStringExtra("pushAccountID"));
    }

    @Test
    public void tappingOpensTheV2TabAsksBeforeSwitchingLoginsAndOpensTheV3Tab() {
        fcmToken("fcm-v2");
        Activity select = AppRun.signIn("legacy@example.com", "Legacy#123");
        ((ListView) select.findViewById(R.id.accountListView)).performItemClick(null, 5, 5);
        // Row 5 of the legacy account list opens the login screen, where the hybrid login is then
        // typed.
        Activity login = AppRun.next(select);
        assertEquals(LoginActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.userName)).setText("hybrid@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("Hybrid#123");
        login.findViewById(R.id.loginButton).performClick();
        Activity splash = AppRun.next(login);
        // Choreographer frames are paused before the V2 tabs start. Dialog clicks then wait for a
        // frame, which is why later waits use running instead of waitUntil.
        ShadowChoreographer.setPaused(true);
        assertEquals(V2BottomNavigationActivity.class, AppRun.next(splash).getClass());
        // Takes the session repository from the application's Hilt entry point and waits until it
        // has a selected account, so the redirect has a session to act on.
        AccountSessionRepository session = EntryPointAccessors.fromApplication(app(), SessionRepositoryEntryPoint.class).getAccountSessionRepository();
        AppRun.waitUntil(() -> session.getSelectedAccount().getValue() != null);
        returnToForeground();
        // With V2 in front, a V2 push for account 1000201 restarts the V2 activity. It also leaves
        // a WebViewNavigation request in the session with the account, the HISTORY tab, the screen
        // tag and the meter id.
        Intent v2 = nextIntent(tap(receive("Usage V2", "High usage", "UsageV2", "1000201", "E-66010")));
        assertEquals(V2BottomNavigationActivity.class.getName(), v2.getComponent().getClassName());
        assertTrue(v2.getBooleanExtra("isPushRedirect", false));
        assertEquals("hybrid@example.com", v2.getStringExtra("accountLogin"));
        assertEquals(new RedirectionRequest.WebViewNavigation("1000201", V2Tab.HISTORY, "UsageV2", Map.of("meterId", "E-66010")),
                session.getRedirection().getValue());

        // A push for legacy account 1000101 while the hybrid login is signed in shows a
        // confirmation first. The dialog's message embeds the account id through the format
        // string.
        Activity redirect = tap(receive("Balance low", "Your balance is low", "BalanceV2", "1000101", ""));
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(redirect.getString(R.string.dialog_redirect_message, "1000101"), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Accepting it sends the person to the login screen with the legacy login and the account
        // filled in for the switch.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With frames paused, the dialog only goes away after the looper's clock has moved.
        running(() -> !ask.isShowing());
        Intent switched = nextIntent(redirect);
        assertEquals(LoginActivity.class.getName(), switched.getComponent().getClassName());
        assertTrue(switched.getBooleanExtra("isPushLogout", false));
        assertEquals("legacy@example.com", switched.getStringExtra("pushLogin"));
        assertEquals("1000101", switched.getStringExtra("pushAccountID"));

        // a screen this version does not know: the see-through router closes rather than sit over the app, blocking it
        assertTrue(tap(receive("News", "Something new", "NewsV1", "1000101", "")).isFinishing());

        // With the current account set to V3, the next push routes to the new UI's bottom
        // navigation. Its class is compared by name.
        MyUsageApp.setCurrentAccount("V3");
        Activity toV3 = tap(receive("Usage V3", "High usage", "UsageV3", "2000301", "E-77010"));
        Intent v3 = nextIntent(toV3);
        // The router finishes itself once it has started the target.
        assertTrue(toV3.isFinishing());
        assertEquals("com.galnozo.myusage.new_ui.BottomNavigationActivity", v3.getComponent().getClassName());
        assertTrue(v3.getBooleanExtra("cameFromNotification", false));
        assertEquals("UsageV3", v3.getStringExtra("pushScreenTag"));
        assertEquals("2000301", v3.getStringExtra("pushAccountID"));
        assertEquals("E-77010", v3.getStringExtra("pushMeterID"));
    }

    @Test
    public void aThresholdCreatesThePushSubscriptionAndAnEmptyOneShowsTheAlert() {
        String token = fcmToken("fcm-alerts");
        Activity home = AppRun.signIn("legacy@example.com", "Legacy#123");
        ListView accounts = home.findViewById(R.id.accountListView);
        AppRun.waitUntil(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() > 2);
        accounts.performItemClick(null, 0, 0);
        AppRun.waitUntil(() -> alerts("GetContact", "AT-1000101").contains(token));
        // the remote config fetched at the app's start has landed: the alert screens read its environments
        AppRun.waitUntil(() -> app().getSharedPreferences("DEV_ENV_PREF", Context.MODE_PRIVATE).contains("dev_env_json_data"));

        // Opens the alert manager directly with the same account and alert token the registration
        // used.
        Intent open = new Intent(app(), ManageAlertsActivity.class);
        open.putExtra("accountId", "1000101");
        open.putExtra("alertToken", "AT-1000101");
        Activity manage = AppRun.start(open);
        // Switches to the push tab, whose list pushRow reads.
        manage.findViewById(R.id.navigation_contact_push).performClick();
        CheckBox budget = pushRow(manage, "Budget Reached");

        // Checking Budget Reached opens a confirmation, and its positive button leads to a
        // parameter sheet. The sheet may sit in the activity or in a dialog, hence the either-or
        // wait.
        budget.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(() -> manage.findViewById(R.id.done_btn) != null || ShadowDialog.getLatestDialog().findViewById(R.id.done_btn) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Pressing done with no value must bring up the must-enter-a-value alert, and the server
        // must hold no Budget Reached subscription.
        sheet.findViewById(R.id.done_btn).performClick();
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && manage.getString(R.string.m_you_must_enter_a_param_value).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertFalse(alerts("GetSubscription", "AT-1000101").contains("Budget Reached"));

        budget = pushRow(manage, "Budget Reached");
        budget.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.done_btn) != null);
        sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.parameter_edit_value)).setText("75");
        // With 75 entered, the server's subscription lists Budget Reached followed by Value="75".
        // The (?s) flag lets .* cross the line breaks in the answer.
        sheet.findViewById(R.id.done_btn).performClick();
        AppRun.waitUntil(() -> alerts("GetSubscription", "AT-1000101").matches("(?s).*Budget Reached.*Value=\"75\".*"));
        AppRun.waitUntil(() -> pushRow(manage, "Budget Reached").isChecked());

        // a type with a parameter and no time to pick is sent at once; the tab opened again lists it as on
        pushRow(manage, "Low Balance").performClick();
        AppRun.waitUntil(() -> alerts("GetSubscription", "AT-1000101").contains("Name=\"Low Balance\""));
        // A second ManageAlertsActivity started from the same intent must read the subscription
        // back and show Low Balance checked.
        Activity again = AppRun.start(open);
        again.findViewById(R.id.navigation_contact_push).performClick();
        AppRun.waitUntil(() -> pushRow(again, "Low Balance").isChecked());
    }

    /**
     * Finds the check box of the push row whose label starts with name, polling because the list
     * fills in later. The list is measured and laid out by hand, 1080 by 5000 px, on each poll. A
     * ListView only creates child views for rows inside its height, so the tall layout keeps lower
     * rows findable. The prefix match also accepts labels with text after the name.
     */
    private static CheckBox pushRow(Activity manage, String name) {
        CheckBox[] box = new CheckBox[1];
        AppRun.waitUntil(() -> {
            ListView list = manage.findViewById(R.id.push_handler_listview);
            if (list == null) {
                return false;
            }
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(R.id.alert_name);
                if (label != null && label.getText().toString().startsWith(name)) {
                    box[0] = list.getChildAt(i).findViewById(R.id.enabled_check_box);
                    return true;
                }
            }
            return false;
        });
        return box[0];
    }

    @Test
    public void theMigrationBroadcastIsRelayedAndStored() throws Exception {
        fcmToken("fcm-migration");
        Activity select = AppRun.signIn("legacy@example.com", "Legacy#123");
        // the login's first account moves too, as 1000102 does: the list then stores the login's migration data
        Dao<Account, String> accounts = DatabaseHelper.getInstance(select).getAccountDao();
        // Gives account 1000101 a migration store URL in the local database, as 1000102 already
        // has.
        Account first = accounts.queryForEq("accountId", "1000101").get(0);
        first.setMigratePlayStoreUrl("https://play.google.com/store/apps/details?id=com.galnozo.myusagenext");
        accounts.update(first);
        // Stamps getAccount_Last_Call with the current time, then restarts the account list from
        // the same intent.
        select.getSharedPreferences("GET_ACCOUNT_TIME_PREF", 0).edit().putLong("getAccount_Last_Call", System.currentTimeMillis()).commit();
        Activity list = AppRun.start(select.getIntent());
        // The wait ends once the login's address appears in MIGRATION_DATA; the whole string is
        // then kept for comparison.
        AppRun.waitUntil(() -> app().getSharedPreferences("MIGRATION_DATA", Context.MODE_PRIVATE).getString("migrationJSON", "").contains("legacy@example.com"));
        String json = app().getSharedPreferences("MIGRATION_DATA", Context.MODE_PRIVATE).getString("migrationJSON", "");

        ListView rows = list.findViewById(R.id.accountListView);
        // Row 1 opens the menu for account 1000102.
        rows.performItemClick(null, 1, 1);
        Activity menu = AppRun.next(list);
        assertEquals("1000102", menu.getIntent().getStringExtra("accountId"));
        // an app of another maker listening for the relay gets nothing
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.listener";
        shadowOf(app().getPackageManager()).installPackage(other);
        StringBuilder heard = new StringBuilder();
        app().createPackageContext(other.packageName, 0).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.append(intent.getStringExtra("migrationJSON"));
            }
        }, new IntentFilter("com.galnozo.ShareMigrationData"), Context.RECEIVER_EXPORTED);
        // The AppMigration broadcast sent from the menu must copy the same JSON into
        // JEA_MIGRATION_DATA under migrationData.
        menu.sendBroadcast(new Intent("com.galnozo.AppMigration"));
        AppRun.waitUntil(() -> json.equals(app().getSharedPreferences("JEA_MIGRATION_DATA", Context.MODE_PRIVATE).getString("migrationData", null)));
        // Idles the main looper so that any queued delivery to the other package would run before
        // its buffer is checked. The buffer must still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", heard.toString());
    }
}
