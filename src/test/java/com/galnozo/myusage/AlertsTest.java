/*
 * Robolectric tests of the alerts screens: the stored alert list, manage alerts with its
 * subscriptions, contacts and history tabs, and the forms that create and edit contacts and
 * subscriptions. openAlerts reaches manage alerts through sign-in, the account list and the menu's
 * alerts row. The other helpers switch tabs, find expandable-list rows by name, tap buttons past
 * their one-second guard, pick spinner items and read the server's answer for an alerts operation.
 * Each change made on screen is checked both in the list and in what the server returns, and each
 * asynchronous step is waited for before the next begins.
 */
package com.galnozo.myusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.data.network.NetworkResult;
import com.galnozo.myusage.models.Contacts;
import com.galnozo.myusage.models.Subscriptions;
import com.galnozo.myusage.new_ui.viewmodel.AlertsViewModel;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    @BeforeClass
    public static void server() {
        // One server serves every test in the class, so records added by one test remain for later
        // ones; names made unique with nanoTime keep them apart.
        AppRun.startServer();
        // Android's spinner tells its listener of a selection once, at layout; Robolectric's by default calls it again
        // on every setSelection, which loops with listeners that re-select (AlertsCreateContact.onItemSelected).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void spinners() {
        // The property is cleared so that test classes run later get Robolectric's default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Signs in as the legacy user, opens the first account's menu and clicks its alerts row. The FCM token is the one
     * the app saves at start on a device with Play services (Robolectric has none).
     */
    static Activity openAlerts() {
        // With the permission already granted, opening the screens does not start a permission
        // request ahead of the screen under test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        RuntimeEnvironment.getApplication().getSharedPreferences("FCM_TOKEN", 0).edit()
                .putString("REG_ID", "fcm-test-device").commit();
        Activity accounts = AppRun.signIn("legacy@example.com", "Legacy#123");
        ListView list = accounts.findViewById(R.id.accountListView);
        // Row 0 is the first account, 1000101, whose alert token the server calls use.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity menu = AppRun.next(accounts);
        assertEquals(MenuActivity.class, menu.getClass());
        ListView rows = menu.findViewById(R.id.list);
        for (int i = 0; i < rows.getCount(); i++) {
            // The alerts row is found by its select code, 3, not by its position.
            if ("3".equals(((Map) rows.getItemAtPosition(i)).get("select"))) {
                rows.performItemClick(rows.getChildAt(i), i, i);
                return AppRun.next(menu);
            }
        }
        throw new AssertionError("no alerts row");
    }

    /**
     * Selecting the item the way a tap would lets the bottom navigation's listener switch
     * fragments.
     */
    static void tab(Activity manage, int id) {
        ((BottomNavigationViewEx) manage.findViewById(R.id.navigation)).setSelectedItemId(id);
    }

    static String shows(Activity activity, String text) {
        // The wait ends once the text appears; the full screen text is returned so callers can
        // check more of it.
        AppRun.waitUntil(() -> AppRun.screen(activity).contains(text));
        return AppRun.screen(activity);
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // This returns null while no dialog exists yet, so waits can poll it safely.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Leaves the tab and comes back, so that its fragment loads the list again from the server. */
    static void reload(Activity manage, int id) {
        // The detour tab is history, unless the target is history, in which case it is contacts.
        tab(manage, id == R.id.navigation_history ? R.id.navigation_contacts : R.id.navigation_history);
        tab(manage, id);
    }

    static int group(ExpandableListView list, String name) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            Object g = adapter.getGroup(i);
            // Groups are Contacts in the contacts list and Subscriptions otherwise; the matching
            // group's index is returned, or -1 when there is no adapter or no match.
            if (name.equals(g instanceof Contacts ? ((Contacts) g).getName() : ((Subscriptions) g).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the named row of the activity's expandable list and returns the button of its action row. */
    static View rowButton(Activity activity, int listId, String name, int buttonId) {
        // A one-element array lets the lambda hand the button back.
        View[] button = new View[1];
        AppRun.waitUntil(() -> {
            ExpandableListView list = activity.findViewById(listId);
            int g = list == null ? -1 : group(list, name);
            // Expanding the group and selecting its first child makes the list draw the action
            // row.
            if (g >= 0 && !list.isGroupExpanded(g)) {
                list.expandGroup(g);
                list.setSelectedChild(g, 0, true);
            }
            for (int i = 0; g >= 0 && i < list.getChildCount(); i++) {
                button[0] = list.getChildAt(i).findViewById(buttonId);
                // The button's tag holds its group index, which tells this group's action row
                // apart from reused or other rows.
                if (button[0] != null && Integer.valueOf(g).equals(button[0].getTag())) {
                    return true;
                }
            }
            return false;
        });
        return button[0];
    }

    /** The visible texts of the named row, as the list draws it. */
    static String rowText(Activity activity, int listId, String name) {
        ExpandableListView list = activity.findViewById(listId);
        // Building the group view with no reused view gives the row as currently bound, not as
        // last drawn.
        ViewGroup row = (ViewGroup) list.getExpandableListAdapter().getGroupView(group(list, name), false, null, list);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getVisibility() == View.VISIBLE) {
                text.append(((TextView) row.getChildAt(i)).getText()).append('\n');
            }
        }
        return text.toString();
    }

    /** A person's tap on a button that ignores taps within a second of the last one (or of the clock's start). */
    static void tap(Activity activity, int id) {
        // Advancing the main looper's clock by 1.1 seconds passes the one-second guard, even on
        // the very first tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        activity.findViewById(id).performClick();
    }

    /** Taps the form's save button; the form closes with RESULT_OK. */
    static void saved(Activity form, int button) {
        tap(form, button);
        AppRun.waitUntil(form::isFinishing);
        // RESULT_OK shows that the form saved before it closed.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    /** Selects the row as a person would, then lets the spinner lay out, which tells its listener. */
    static void pick(Spinner spinner, String label) {
        // The label may not be in the spinner until its data arrives from the server.
        AppRun.waitUntil(() -> index(spinner, label) >= 0);
        spinner.setSelection(index(spinner, label));
        AppRun.waitUntil(() -> spinner.getSelectedView() instanceof TextView
                && label.equals(((TextView) spinner.getSelectedView()).getText().toString()));
        // Running the looper lets the spinner lay out, which calls its listener with the
        // selection.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int index(Spinner spinner, String label) {
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            // Items are compared through String.valueOf, so the label must match the item's
            // toString.
            if (label.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** Waits until the screen's alert types, subscriptions and contacts have come from the server. */
    static void synced(Activity create) {
        // The provider is scoped to the activity, so it returns the same ViewModel instance the
        // screen uses.
        AlertsViewModel model = new ViewModelProvider((ComponentActivity) create).get(AlertsViewModel.class);
        AppRun.waitUntil(() -> model.getContactListLive().getValue() instanceof NetworkResult.Success);
    }

    /** What the stub server now holds: the answer to one alerts operation for the first legacy account. */
    static String server(String operation) {
        // The call uses the alert token of the first legacy account, 1000101.
        return AppRun.soap("http://www.meterportal.example/api/prod/3/Alerts", operation, "AT-1000101");
    }

    /** Whether the server's answer holds the named element with the given text in its attributes or children. */
    static boolean holds(String answer, String element, String name, String part) {
        // Splitting on "<Element " starts each piece with one element's attributes. For example,
        // with the pieces "Name=\"A\" Enabled=\"1\"/>" and "Name=\"B\" …", the name must appear
        // before the first '>' (its own attributes), while part may appear anywhere up to the next
        // element of that name. Math.max keeps a piece with no '>' at an empty head.
        for (String e : answer.split("<" + element + " ")) {
            if (e.substring(0, Math.max(0, e.indexOf('>'))).contains("Name=\"" + name + "\"") && e.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void alertListShowsTheAccountsStoredAlertsNewestFirst() {
        AppRun.signIn("legacy@example.com", "Legacy#123");
        // The list screen is started directly with the account id, after sign-in has stored the
        // account's alerts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertsActivity.class);
        intent.putExtra("accountId", "1000101");
        Activity alerts = AppRun.start(intent);
        ListView list = alerts.findViewById(R.id.alertListView);
        AppRun.waitUntil(() -> list.getAdapter() != null);
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built with no reused view, so all three are read even if not laid out.
            types.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.typeText)).getText()).append('|');
        }
        assertEquals("Low Balance|High Usage|Bill Ready|", types.toString());
        // The detail pane shows the first, newest alert.
        assertEquals("Low Balance", ((TextView) alerts.findViewById(R.id.alertDetailTypeText)).getText().toString());
        assertEquals("alex@example.com", ((TextView) alerts.findViewById(R.id.alertDetailsToText)).getText().toString());
    }

    @Test
    public void alertsRowOpensManageAlertsListingSubscriptionsContactsAndHistory() {
        Activity manage = openAlerts();
        assertEquals(ManageAlertsActivity.class, manage.getClass());
        assertEquals("1000101", manage.getIntent().getStringExtra("accountId"));
        assertEquals("AT-1000101", manage.getIntent().getStringExtra("alertToken"));
        // Manage alerts opens on the subscriptions tab.
        assertTrue(shows(manage, "alex@example.com").contains("High Usage"));
        tab(manage, R.id.navigation_contacts);
        String contacts = shows(manage, "Alex mobile");
        assertTrue(contacts, contacts.contains("Alex\nEmail\nalex@example.com\n"));
        assertTrue(contacts, contacts.contains("Alex mobile\nSMS\n9045550101\n"));
        tab(manage, R.id.navigation_history);
        String history = shows(manage, "Sent");
        assertTrue(history, history.contains("High Usage\nEmail\nalex@example.com\nSent"));
    }

    @Test
    public void contactIsAddedEditedAndDeletedAndBadInputGetsTheScreensMessage() throws Exception {
        Activity manage = openAlerts();
        tab(manage, R.id.navigation_contacts);
        shows(manage, "Alex mobile");
        manage.findViewById(R.id.btnAddContact).performClick();
        Activity create = AppRun.next(manage);
        assertEquals(AlertsCreateContact.class, create.getClass());
        EditText name = create.findViewById(R.id.contactName);
        EditText destination = create.findViewById(R.id.contactDestination);

        // A destination with no name triggers the name message.
        destination.setText("pat@example.com");
        tap(create, R.id.alertsSaveButton);
        AppRun.waitUntil(() -> "Please enter a contact name.".equals(dialogMessage()));

        // The name is made unique per run, because contacts saved by earlier tests remain on the
        // server.
        String unique = "Pat " + System.nanoTime();
        name.setText(unique);
        // A named contact whose email destination does not parse triggers the address message, and
        // the form stays open.
        destination.setText("not-an-address");
        tap(create, R.id.alertsSaveButton);
        AppRun.waitUntil(() -> "Please enter a valid email address.".equals(dialogMessage()));
        assertFalse(create.isFinishing());

        destination.setText("pat@example.com");
        saved(create, R.id.alertsSaveButton);
        // The saved contact's name and destination are read back from the server.
        assertTrue(holds(server("GetContact"), "Contact", unique, "Destination=\"pat@example.com\""));

        // Switching tabs and back makes the list fetch the new contact from the server.
        reload(manage, R.id.navigation_contacts);
        View editButton = rowButton(manage, R.id.contactList, unique, R.id.edit_button);
        assertEquals(unique + "\nEmail\npat@example.com\n", rowText(manage, R.id.contactList, unique));
        editButton.performClick();
        Activity edit = AppRun.next(manage);
        // The edit form receives the chosen contact as a serializable extra.
        assertEquals(unique, ((Contacts) edit.getIntent().getSerializableExtra("SelectedContact")).getName());
        ((EditText) edit.findViewById(R.id.contactName)).setText(unique + " home");
        saved(edit, R.id.alertsSaveButton);

        reload(manage, R.id.navigation_contacts);
        // In the contact's action row, the details button deletes the contact.
        View deleteButton = rowButton(manage, R.id.contactList, unique + " home", R.id.details_button);
        assertEquals(unique + " home\nEmail\npat@example.com\n", rowText(manage, R.id.contactList, unique + " home"));
        deleteButton.performClick();
        AppRun.waitUntil(() -> group(manage.findViewById(R.id.contactList), unique + " home") < 0);
        assertFalse(server("GetContact").contains(unique));
        assertFalse(AppRun.screen(manage).contains(unique));
    }

    @Test
    public void disabledContactIsEnabledFromItsRowWhileEnabledOnesOfferNoStop() throws Exception {
        Activity manage = openAlerts();
        tab(manage, R.id.navigation_contacts);
        // An enabled contact's row hides its stop button.
        assertEquals(View.GONE, rowButton(manage, R.id.contactList, "Alex", R.id.stop_button).getVisibility());
        View stop = rowButton(manage, R.id.contactList, "Alex work", R.id.stop_button);
        assertEquals("Alex work\nEmail\nalex@work.example\nDisabled\n", rowText(manage, R.id.contactList, "Alex work"));
        assertEquals(View.VISIBLE, stop.getVisibility());
        // On a disabled contact, the same button enables it.
        stop.performClick();
        ExpandableListView list = manage.findViewById(R.id.contactList);
        // the screen marks the contact enabled as it sends EditContact, so the server's answer is waited for too
        AppRun.waitUntil(() -> holds(server("GetContact"), "Contact", "Alex work", "Enabled=\"1\"")
                && group(list, "Alex work") >= 0
                && ((Contacts) list.getExpandableListAdapter().getGroup(group(list, "Alex work"))).isEnabled());
        // the row as the list binds it now (a drawn row may still be the one bound before the change)
        View row = list.getExpandableListAdapter().getChildView(group(list, "Alex work"), 0, false, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.stop_button).getVisibility());
    }

    @Test
    public void subscriptionIsCreatedEditedAndDeleted() throws Exception {
        Activity manage = openAlerts();
        shows(manage, "High Usage");
        manage.findViewById(R.id.createnew).performClick();
        Activity create = AppRun.next(manage);
        assertEquals(AlertsCreateSubscriptionsActivity.class, create.getClass());
        // Opened from the subscriptions tab, the form receives subscription type 4.
        assertEquals(4, create.getIntent().getIntExtra("SubscriptionType", 0));
        synced(create);
        pick(create.findViewById(R.id.spinTypeAlert), "Low Balance");
        // Choosing Low Balance shows its allowed range.
        assertEquals("Range: $ 5 - $ 1000", ((TextView) create.findViewById(R.id.rangeTextView)).getText().toString());
        pick(create.findViewById(R.id.contact_type), "Email");
        pick(create.findViewById(R.id.contact_destination), "Alex(alex@example.com)");
        String unique = "Low balance " + System.nanoTime();
        ((EditText) create.findViewById(R.id.editTextAlertName)).setText(unique);
        ((EditText) create.findViewById(R.id.parameterValue_editText)).setText("25.5");
        saved(create, R.id.submitButton);
        assertTrue(holds(server("GetSubscription"), "Subscription", unique, "Enabled=\"1\""));

        reload(manage, R.id.navigation_notifications);
        View editButton = rowButton(manage, R.id.expandableListView, unique, R.id.editBtn);
        assertEquals(unique + "\nLow Balance\nalex@example.com\n08:00 AM\n", rowText(manage, R.id.expandableListView, unique));
        ExpandableListView list = manage.findViewById(R.id.expandableListView);
        // The new subscription is listed before the existing High Usage one.
        assertTrue(group(list, unique) < group(list, "High Usage"));
        // on a phone set to German the edit screen crashed on the amount ("25,5"); it shows it as typed
        Locale device = Locale.getDefault();
        // The German locale writes decimals with a comma, yet the form must show "25.5" as it was
        // typed.
        Locale.setDefault(Locale.GERMANY);
        Activity edit;
        try {
            editButton.performClick();
            edit = AppRun.next(manage);
            synced(edit);
            Spinner destination = edit.findViewById(R.id.contact_destination);
            AppRun.waitUntil(() -> destination.getSelectedView() instanceof TextView
                    && "Alex(alex@example.com)".equals(((TextView) destination.getSelectedView()).getText().toString()));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("25.5", ((EditText) edit.findViewById(R.id.parameterValue_editText)).getText().toString());
        } finally {
            // The device locale is restored even if the check fails, so later tests run in the
            // original locale.
            Locale.setDefault(device);
        }
        ((EditText) edit.findViewById(R.id.editTextAlertName)).setText(unique + " edited");
        ((EditText) edit.findViewById(R.id.parameterValue_editText)).setText("30");
        tap(edit, R.id.submitButton);
        AppRun.waitUntil(edit::isFinishing);
        String edited = server("GetSubscription");
        // The server stores the edited amount as "30.0".
        assertTrue(edited, holds(edited, "Subscription", unique + " edited", "Value=\"30.0\""));

        reload(manage, R.id.navigation_notifications);
        // The row's default button removes the subscription from the list and from the server.
        rowButton(manage, R.id.expandableListView, unique + " edited", R.id.defaultBtn).performClick();
        AppRun.waitUntil(() -> group(manage.findViewById(R.id.expandableListView), unique + " edited") < 0);
        assertFalse(server("GetSubscription").contains(unique));
    }

    @Test
    public void defaultSubscriptionIsDisabledAndEnabledAgain() throws Exception {
        Activity manage = openAlerts();
        shows(manage, "High Usage");
        // Bill Ready is hidden until the show-all box is checked.
        assertFalse(AppRun.screen(manage).contains("Bill Ready"));
        ((CheckBox) manage.findViewById(R.id.showall)).performClick();
        shows(manage, "Bill Ready");
        ExpandableListView list = manage.findViewById(R.id.expandableListView);
        // The first tap on the activate button disables the subscription (Enabled "0") and the
        // second enables it again (Enabled "1"); each time, both the list and the server are
        // checked.
        for (String enabled : new String[] {"0", "1"}) {
            rowButton(manage, R.id.expandableListView, "Bill Ready", R.id.activateBtn).performClick();
            AppRun.waitUntil(() -> group(list, "Bill Ready") >= 0 && ((Subscriptions) list.getExpandableListAdapter()
                    .getGroup(group(list, "Bill Ready"))).isEnabled() == enabled.equals("1"));
            assertTrue(holds(server("GetSubscription"), "Subscription", "Bill Ready", "Enabled=\"" + enabled + "\""));
        }

        // a subscription whose texts wait for activation: activate and edit show how to activate, and change nothing
        for (int button : new int[] {R.id.activateBtn, R.id.editBtn}) {
            // For this subscription, both buttons only show the activation notice.
            rowButton(manage, R.id.expandableListView, "Texts paused", button).performClick();
            AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("Text ACTIVATE to get these alerts again", shadowOf(notice).getMessage().toString());
            assertEquals("Compose", notice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            notice.dismiss();
        }
        // The server still has the subscription enabled, so neither button changed it.
        assertTrue(holds(server("GetSubscription"), "Subscription", "Texts paused", "Enabled=\"1\""));
    }

    @Test
    public void historyListsTheLastTwoWeeksAlertsNewestFirst() {
        Activity manage = openAlerts();
        tab(manage, R.id.navigation_history);
        shows(manage, "Low Balance");
        // After the tap, the fragment's ViewModel is checked for a new successful history result.
        tap(manage, R.id.button);
        Fragment fragment = ((FragmentActivity) manage).getSupportFragmentManager().findFragmentByTag("AlertHistoryFragment");
        // The provider is scoped to the fragment, matching the ViewModel the history tab uses.
        AlertsViewModel model = new ViewModelProvider(fragment).get(AlertsViewModel.class);
        AppRun.waitUntil(() -> model.getAlertHistoryLive().getValue() instanceof NetworkResult.Success);
        ListView list = manage.findViewById(R.id.alertsHistoryListView);
        // The history holds two alerts: Low Balance above High Usage.
        AppRun.waitUntil(() -> list.getChildCount() == 2);
        String history = AppRun.screen(manage);
        int newest = history.indexOf("Low Balance\nEmail\nalex@example.com\nSent");
        assertTrue(history, newest >= 0 && newest < history.indexOf("High Usage\nEmail\nalex@example.com\nSent"));
        // Bill Ready, which the stored alert list does show, is not part of this history.
        assertFalse(history, history.contains("Bill Ready"));

        // a refresh that finds no alerts empties the list, so a tap can't open a row that is gone (the app crashed)
        ((AlertsHistoryFragment) fragment).showHistory(new ArrayList<>());
        assertEquals(0, list.getAdapter().getCount());
    }
}
