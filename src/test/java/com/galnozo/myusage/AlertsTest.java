package com.galnozo.myusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.util.Map;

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
        AppRun.startServer();
    }

    /**
     * Signs in as the legacy user, opens the first account's menu and clicks its alerts row. The FCM token is the one
     * the app saves at start on a device with Play services (Robolectric has none).
     */
    static Activity openAlerts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        RuntimeEnvironment.getApplication().getSharedPreferences("FCM_TOKEN", 0).edit()
                .putString("REG_ID", "fcm-test-device").commit();
        Activity accounts = AppRun.signIn("legacy@example.com", "Legacy#123");
        ListView list = accounts.findViewById(R.id.accountListView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity menu = AppRun.next(accounts);
        assertEquals(MenuActivity.class, menu.getClass());
        ListView rows = menu.findViewById(R.id.list);
        for (int i = 0; i < rows.getCount(); i++) {
            if ("3".equals(((Map) rows.getItemAtPosition(i)).get("select"))) {
                rows.performItemClick(rows.getChildAt(i), i, i);
                return AppRun.next(menu);
            }
        }
        throw new AssertionError("no alerts row");
    }

    static void tab(Activity manage, int id) {
        ((BottomNavigationViewEx) manage.findViewById(R.id.navigation)).setSelectedItemId(id);
    }

    static String shows(Activity activity, String text) {
        AppRun.waitUntil(() -> AppRun.screen(activity).contains(text));
        return AppRun.screen(activity);
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void alertsRowOpensManageAlertsListingSubscriptionsContactsAndHistory() {
        Activity manage = openAlerts();
        assertEquals(ManageAlertsActivity.class, manage.getClass());
        assertEquals("1000101", manage.getIntent().getStringExtra("accountId"));
        assertEquals("AT-1000101", manage.getIntent().getStringExtra("alertToken"));
        assertTrue(shows(manage, "alex@example.com").contains("High Usage"));
        tab(manage, R.id.navigation_contacts);
        String contacts = shows(manage, "Alex mobile");
        assertTrue(contacts, contacts.contains("Alex\nEmail\nalex@example.com\n"));
        assertTrue(contacts, contacts.contains("Alex mobile\nSMS\n9045550101\n"));
        tab(manage, R.id.navigation_history);
        String history = shows(manage, "Sent");
        assertTrue(history, history.contains("High Usage\nEmail\nalex@example.com\nSent"));
    }

}
