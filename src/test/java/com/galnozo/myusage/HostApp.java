package com.galnozo.myusage;

import com.google.firebase.FirebaseApp;

/**
 * MyUsageApp as Android runs it. On a device, ActivityThread installs the manifest's content providers, among them
 * Firebase's init provider, before Application.onCreate; Robolectric installs them after it (robolectric#8461), so
 * this does the provider's work first. Each test is a new start of the app, as a new process would be, so the
 * FirebaseApp of an earlier test (kept in a static) is deleted first. Named in robolectric.properties.
 */
public class HostApp extends MyUsageApp {
    @Override
    public void onCreate() {
        for (FirebaseApp app : FirebaseApp.getApps(this)) {
            app.delete();
        }
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
