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
    public void firstStartReachesSignIn() {
        Activity splash = AppRun.launch();
        assertTrue(splash instanceof SplashActivity);
        Activity login = AppRun.next(splash);
        assertEquals(LoginActivity.class, login.getClass());
        System.out.println(AppRun.screen(login));
    }
}
