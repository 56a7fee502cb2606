/*
 * Exercises the sign-in screens under Robolectric against the stub server. It covers first-start
 * onboarding, the three login kinds and their homes, a wrong password and a reset login, the
 * forgot-password and registration pages, stored logins, fingerprint sign-in and a login spanning
 * utilities. Tests reach the login screen through signInScreen, which passes the slides only when
 * they appear, and fill the form with type. The next screen is read either as an Activity through
 * AppRun.next or, where only the intent matters, through next, which removes the recorded start.
 */
package com.galnozo.myusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnozo.myusage.models.Login;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.ui.v2hybrid.V2BottomNavigationActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Runs once for the class, before any of its tests.
     */
    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    @Test
    public void firstStartShowsTheSlidesOnceThenSignIn() {
        Activity splash = AppRun.launch();
        assertTrue(splash instanceof SplashActivity);
        // The first launch goes to four onboarding slides, and skip leads to login.
        Activity onboarding = AppRun.next(splash);
        assertEquals(OnboardingActivity.class, onboarding.getClass());
        assertEquals(4, ((androidx.viewpager.widget.ViewPager) onboarding.findViewById(R.id.slideViewPager)).getAdapter().getCount());
        onboarding.findViewById(R.id.skipBtn).performClick();
        assertEquals(LoginActivity.class, AppRun.next(onboarding).getClass());
        // A second launch goes straight to login, so the slides are remembered as seen.
        assertEquals(LoginActivity.class, AppRun.next(AppRun.launch()).getClass());
    }

    @Test
    public void goodLoginReachesItsAccounts() {
        Activity home = AppRun.signIn("legacy@example.com", "Legacy#123");
        assertEquals(AccountSelectActivity.class, home.getClass());
        String screen = AppRun.screen(home);
        assertTrue(screen, screen.contains("Alex Morgan - Cabin"));
    }

    @Test
    public void hybridLoginReachesTheV2Home() {
        // Registered before signing in, so the frame pausing is in place when the V2 activity is
        // created.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new V2HybridTest.PauseFramesInV2());
        Activity home = AppRun.signIn("hybrid@example.com", "Hybrid#123");
        assertEquals(V2BottomNavigationActivity.class, home.getClass());
        // The V2 home's intent carries the login and the session token.
        assertEquals("hybrid@example.com", home.getIntent().getStringExtra("accountLogin"));
        assertEquals("TKN-HYBRID-1", home.getIntent().getStringExtra("token"));
    }

    @Test
    public void v3LoginReachesTheNewUiHome() {
        Activity home = AppRun.signIn("v3@example.com", "Stack#123");
        assertEquals(com.galnozo.myusage.new_ui.BottomNavigationActivity.class, home.getClass());
        // The new UI's intent carries the utility, the stack URL and the activation token.
        assertEquals("METRO", home.getIntent().getStringExtra("utility"));
        assertEquals("https://www.meterportal.example", home.getIntent().getStringExtra("stackUrl"));
        assertEquals("TKN-V3-1", home.getIntent().getStringExtra("activationToken"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        Activity login = signInScreen();
        type(login, "legacy@example.com", "wrong");
        // A wrong password shows the server's message as a toast, starts nothing and leaves the
        // login screen open.
        waitForToast("The user name or password is incorrect.");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // The same screen then signs in a login that is sent to the password-change page. The
        // reset URL carries the address URL-encoded, with @ as %40.
        type(login, "reset@example.com", "Reset#123");
        Intent reset = next(login);
        assertEquals(ChangePasswordSignUpActivity.class.getName(), reset.getComponent().getClassName());
        assertTrue(reset.getBooleanExtra("ResetPassword", false));
        assertTrue(reset.getStringExtra("resetPasswordURL"), reset.getStringExtra("resetPasswordURL").contains("reset%40example.com"));
    }

    @Test
    public void forgotPasswordAndRegisterOpenTheirPages() {
        Activity login = signInScreen();
        ((EditText) login.findViewById(R.id.userName)).setText("legacy@example.com");
        // Forgot password puts the typed user name, URL-encoded, into the page's email parameter.
        login.findViewById(R.id.forgotPasswordText).performClick();
        Activity forgot = AppRun.next(login);
        assertEquals(ChangePasswordSignUpActivity.class, forgot.getClass());
        assertEquals(login.getString(R.string.activity_forgot_password), title(forgot));
        assertEquals("https://www.portal.example/password/forgot/?view=mobile&email=legacy%40example.com", loaded(forgot));

        login.findViewById(R.id.registerText).performClick();
        Activity register = AppRun.next(login);
        assertEquals(ChangePasswordSignUpActivity.class, register.getClass());
        assertEquals(login.getString(R.string.activity_registration), title(register));
        assertTrue(loaded(register), loaded(register).startsWith("https://www.portal.example/register?view=mobile"));
    }

    @Test
    public void storedLoginSignsInAgainFromTheSpinnerAndDeleteRemovesIt() throws Exception {
        // After logging out, the form is prefilled with the stored login's user name; the wait
        // allows for it filling in later.
        Activity login = logOut(AppRun.signIn("legacy@example.com", "Legacy#123"));
        AppRun.waitUntil(() -> "legacy@example.com".equals(text(login, R.id.userName)));
        ((EditText) login.findViewById(R.id.password)).setText("Legacy#123");
        login.findViewById(R.id.loginButton).performClick();
        // Two next calls are needed because one screen sits between the login and the account
        // list.
        Activity home = AppRun.next(AppRun.next(login));
        assertEquals(AccountSelectActivity.class, home.getClass());

        Activity again = logOut(home);
        Spinner logins = again.findViewById(R.id.loginSpinner);
        // Exactly one stored login is offered.
        assertEquals(1, logins.getAdapter().getCount());
        android.view.View row = logins.getAdapter().getDropDownView(0, null, logins);
        assertEquals("legacy@example.com", ((TextView) row.findViewById(R.id.loginAccount)).getText().toString());
        // Deleting it from its dropdown row empties the adapter, hides the spinner and removes
        // every login row from the database.
        row.findViewById(R.id.deleteAccount).performClick();
        assertEquals(0, logins.getAdapter().getCount());
        assertEquals(android.view.View.GONE, logins.getVisibility());
        assertTrue(DatabaseHelper.getInstance(again).getLoginDao().queryForAll().isEmpty());
    }

    @Test
    public void recognisedFingerSignsIn() {
        Activity login = signInScreen();
        ShadowFingerprintManager sensor = fingerprintSignIn(login);
        DialogFragment dialog = (DialogFragment) login.getFragmentManager().findFragmentByTag("fingerprint");
        assertNotNull(dialog);
        // With fingerprint sign-in on, pressing login shows the fingerprint dialog instead of
        // signing in.
        assertEquals(android.view.View.VISIBLE, dialog.getView().findViewById(R.id.fingerprint_container).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Only once the sensor succeeds, and 2 s of looper time pass, does sign-in go on.
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity home = AppRun.next(AppRun.next(login));
        assertEquals(AccountSelectActivity.class, home.getClass());
    }

    @Test
    public void thePasswordFallbackSignsInOnlyWithTheFormsPassword() {
        Activity login = signInScreen();
        fingerprintSignIn(login);
        DialogFragment dialog = (DialogFragment) login.getFragmentManager().findFragmentByTag("fingerprint");
        // The first press of the second button switches the dialog to password entry; later
        // presses submit the typed password.
        dialog.getView().findViewById(R.id.second_dialog_button).performClick();
        EditText password = dialog.getView().findViewById(R.id.password);
        password.setText("Other#123");
        dialog.getView().findViewById(R.id.second_dialog_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A password different from the form's own starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
        password.setText("Legacy#123");
        dialog.getView().findViewById(R.id.second_dialog_button).performClick();
        // The form's own password does sign in.
        assertEquals(AccountSelectActivity.class, AppRun.next(AppRun.next(login)).getClass());
    }

    @Test
    public void loginAcrossUtilitiesOffersTheSwitcherAndTheChosenUtilityFollows() {
        Activity login = signInScreen();
        type(login, "multi@example.com", "Multi#123");
        DialogFragment[] dialog = new DialogFragment[1];
        // The multi-utility login opens a dialog tagged utility that lists the two utilities, DEMO
        // first.
        AppRun.waitUntil(() -> (dialog[0] = (DialogFragment) login.getFragmentManager().findFragmentByTag("utility")) != null);
        ListView utilities = dialog[0].getView().findViewById(R.id.utility_list_view);
        Adapter adapter = utilities.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("DEMO", ((Map<?, ?>) adapter.getItem(0)).get("utilityName"));
        assertEquals("METRO", ((Map<?, ?>) adapter.getItem(1)).get("utilityName"));
        // Choosing DEMO stores its activation token in USER_ACTIVATE_PREF before sign-in goes on
        // to the account list.
        utilities.performItemClick(null, 0, 0);
        assertEquals("TKN-MULTI-DEMO", login.getSharedPreferences("USER_ACTIVATE_PREF", Context.MODE_PRIVATE).getString("activationToken", null));
        Activity home = AppRun.next(AppRun.next(login));
        assertEquals(AccountSelectActivity.class, home.getClass());
        String screen = AppRun.screen(home);
        assertTrue(screen, screen.contains("Casey Park"));
    }

    private static Activity signInScreen() {
        // Onboarding appears only on a first start, so the launch lands either on the slides,
        // which are skipped, or straight on login.
        Activity login = AppRun.next(AppRun.launch());
        if (login instanceof OnboardingActivity) {
            login.findViewById(R.id.skipBtn).performClick();
            login = AppRun.next(login);
        }
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    /** Turns fingerprint sign-in on with one finger enrolled, types the legacy login and returns the sensor. */
    private static ShadowFingerprintManager fingerprintSignIn(Activity login) {
        // Turns fingerprint sign-in on in the preference, and gives the shadowed sensor hardware
        // and one enrolled finger.
        login.getSharedPreferences("TouchIdPref", Context.MODE_PRIVATE).edit().putBoolean("TouchIdAuthentication", true).commit();
        ShadowFingerprintManager sensor = Shadow.extract(login.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        type(login, "legacy@example.com", "Legacy#123");
        // Idles the main looper so the fingerprint dialog is added before the caller looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        return sensor;
    }

    private static void type(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.userName)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    /**
     * Polls until a start is recorded; getNextStartedActivity removes what it returns, so each
     * call yields the next start.
     */
    private static Intent next(Activity from) {
        Intent[] started = new Intent[1];
        AppRun.waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void waitForToast(String text) {
        AppRun.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String title(Activity page) {
        return text(page, R.id.toolbarTitle);
    }

    private static String loaded(Activity page) {
        // The last URL handed to the page's WebView.
        return shadowOf((WebView) page.findViewById(R.id.webview_main)).getLastLoadedUrl();
    }

    /** Picks the account list's log-out row and returns the sign-in screen it opens. */
    private static Activity logOut(Activity accounts) {
        ListView list = accounts.findViewById(R.id.accountListView);
        String logout = accounts.getString(R.string.logout_item_title);
        // Matches the log-out row by its title in the adapter's map items, so the row's position
        // does not matter.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (logout.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("title"))) {
                list.performItemClick(null, i, i);
                Activity login = AppRun.next(accounts);
                assertEquals(LoginActivity.class, login.getClass());
                return login;
            }
        }
        // Reached when no row carries the log-out title.
        throw new AssertionError("no log-out row");
    }
}
