package com.galnozo.myusage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, run by tools/start.sh (not part of the test run: its name is outside surefire's default
 * includes): the stub backend, then the manifest's Application and the launcher activity, printing each screen as it
 * comes (splash, onboarding, sign-in, and with -Dstart.user/-Dstart.password the login's home screen; -Dstart.utility picks
 * the utility of a login that spans several).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /** The backend runs before the app starts, as a server would; the V3 shell gets Android's spinner selection. */
    @BeforeClass
    public static void server() {
        AppRun.startServer();
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @Test
    public void start() {
        Activity screen = show(AppRun.launch());
        screen = show(AppRun.next(screen));
        if (screen instanceof OnboardingActivity) {
            screen.findViewById(R.id.skipBtn).performClick();
            screen = show(AppRun.next(screen));
        }
        String user = System.getProperty("start.user", "");
        if (!(screen instanceof LoginActivity) || user.isEmpty()) {
            return;
        }
        ((EditText) screen.findViewById(R.id.userName)).setText(user);
        ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("start.password", ""));
        System.out.println("-- signing in as " + user);
        screen.findViewById(R.id.loginButton).performClick();
        Activity login = screen;
        Intent[] started = new Intent[1];
        AppRun.waitUntil(() -> (started[0] = shadowOf(login).peekNextStartedActivity()) != null
                || ShadowToast.getTextOfLatestToast() != null || login.getFragmentManager().findFragmentByTag("utility") != null);
        DialogFragment utilities = (DialogFragment) login.getFragmentManager().findFragmentByTag("utility");
        if (utilities != null) {
            ListView list = utilities.getView().findViewById(R.id.utility_list_view);
            System.out.println("-- choose a utility:");
            int chosen = 0;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object name = ((Map<?, ?>) list.getAdapter().getItem(i)).get("utilityName");
                System.out.println("[choice] " + name);
                if (name.equals(System.getProperty("start.utility"))) {
                    chosen = i;
                }
            }
            System.out.println("-- chose " + ((Map<?, ?>) list.getAdapter().getItem(chosen)).get("utilityName"));
            list.performItemClick(null, chosen, chosen);
        } else if (started[0] == null) {
            System.out.println("-- message: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        screen = show(AppRun.next(login));
        Activity home = AppRun.next(screen);
        // the home screen's own start (its account list, tabs and pages): a few seconds, on the device's clock too
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        show(home);
    }

    private static Activity show(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        System.out.print(AppRun.screen(activity));
        return activity;
    }
}
