/*
 * Checks that a start-up remote config demanding a newer version blocks the app behind a prompt
 * that cannot be dismissed. Before the class's test, the stub server is started and sent a config
 * that requires an update; after it, a config that requires none is sent, so later test classes
 * start normally. The test launches the app, waits for the dialog, checks its text and controls,
 * and checks that no further screen is started.
 */
package com.galnozo.myusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Remote config asks for an update. The app fetches remote config as it starts, so the parameters are set before the
 * app of this class's test starts, and set back after it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateTest {
    @BeforeClass
    public static void askForUpdate() throws IOException {
        // The server must be running first, because remoteConfig asserts that its POST is
        // accepted.
        AppRun.startServer();
        remoteConfig("force_update_required_android=true\nmyusage_current_version_android=99.0.0\n"
                + "force_update_message_android=Please update to continue.");
    }

    @AfterClass
    public static void reset() throws IOException {
        remoteConfig("force_update_required_android=false\nmyusage_current_version_android=3.3.9\nforce_update_message_android=");
    }

    @Test
    public void forcedUpdatePromptAppears() {
        Activity splash = AppRun.launch();
        // The dialog appears only after the fetch at start-up has finished, so the test polls for
        // it instead of reading it straight after launch.
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.force_update_title), shadowOf(dialog).getTitle().toString());
        assertEquals("Please update to continue.", shadowOf(dialog).getMessage().toString());
        // With the negative button hidden and cancelling turned off, the prompt offers no dismiss
        // action.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        // Running the main looper's pending work first means that any navigation queued behind the
        // dialog would be recorded before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private static void remoteConfig(String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + System.getProperty("stubserver.address", "127.0.0.1") + "/remote-config").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Only 204 No Content is accepted, so any other answer fails the class setup or teardown.
        assertEquals(204, connection.getResponseCode());
        connection.disconnect();
    }
}
