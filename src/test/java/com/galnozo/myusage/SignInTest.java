package com.galnozo.myusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    @Test
    public void firstStartShowsTheSlidesOnceThenSignIn() {
        Activity splash = AppRun.launch();
        assertTrue(splash instanceof SplashActivity);
        Activity onboarding = AppRun.next(splash);
        assertEquals(OnboardingActivity.class, onboarding.getClass());
        onboarding.findViewById(R.id.skipBtn).performClick();
        assertEquals(LoginActivity.class, AppRun.next(onboarding).getClass());
        assertEquals(LoginActivity.class, AppRun.next(AppRun.launch()).getClass());
    }

    @Test
    public void goodLoginReachesItsAccounts() {
        Activity home = AppRun.signIn("legacy@example.com", "Legacy#123");
        assertEquals(AccountSelectActivity.class, home.getClass());
        System.out.println(AppRun.screen(home));
    }
}
