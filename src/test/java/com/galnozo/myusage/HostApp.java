package com.galnozo.myusage;

import com.galnozo.myusage.models.db.AppDatabaseV3;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.utils.StringUtils;
import com.google.firebase.FirebaseApp;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import host.AndroidKeyStoreProvider;

import java.lang.reflect.Field;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MyUsageApp as Android runs it, once per test. Each test is a fresh process start, but Robolectric keeps static
 * fields across the tests of a run, so the process-wide singletons are cleared first: the databases (their files
 * belonged to the previous test), the FirebaseApp, and the observers that earlier tests' apps left on
 * ProcessLifecycleOwner (their PushSyncManagers would otherwise still register on each return to the foreground). On a device, ActivityThread installs the manifest's content providers, among them Firebase's
 * init provider, before Application.onCreate; Robolectric installs them after it (robolectric#8461), so this does the
 * provider's work first. The host has no Play services, so FirebaseMessaging never hands out a token: the token that
 * MyUsageApp would save from it on a device is stored as FCM would deliver it. The device's Android key store is a
 * stand-in (stubs/java/host), installed anew at each start.
 * Named in robolectric.properties.
 */
public class HostApp extends MyUsageApp {
    @Override
    public void onCreate() {
        forgetProcessObservers();
        clear(AppDatabaseV3.class, "INSTANCE");
        clear(DatabaseHelper.class, "instance");
        for (FirebaseApp app : FirebaseApp.getApps(this)) {
            app.delete();
        }
        FirebaseApp.initializeApp(this);
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
        super.onCreate();
        if (getSharedPreferences("FCM_TOKEN", MODE_PRIVATE).getString("REG_ID", null) == null) {
            StringUtils.saveFcmToken(this, FCM_TOKEN);
        }
    }

    /** The registration token the FCM host hands this app. */
    public static final String FCM_TOKEN = "fcm-robolectric-device";

    @SuppressWarnings("unchecked")
    private static void forgetProcessObservers() {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        List<LifecycleObserver> observers = new ArrayList<>();
        try {
            Field field = LifecycleRegistry.class.getDeclaredField("observerMap");
            field.setAccessible(true);
            for (Map.Entry<LifecycleObserver, ?> e : (Iterable<Map.Entry<LifecycleObserver, ?>>) field.get(process)) {
                observers.add(e.getKey());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        observers.forEach(process::removeObserver);
    }

    private static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
