// Stand-in for Lingver (com.yariksoffice.lingver): applies the app's locale and keeps it in SharedPreferences.
package com.yariksoffice.lingver;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies and stores the app's locale. Unlike the library, init may run again and replace the
 * instance, and no lifecycle callbacks reapply the locale to activities created later.
 */
public final class Lingver {

    private static Lingver instance;

    private final SharedPreferences preferences;
    private final Locale systemLocale;

    private Lingver(Application application) {
        preferences = application.getSharedPreferences("lingver_preference", Context.MODE_PRIVATE);
        systemLocale = Resources.getSystem().getConfiguration().locale;
    }

    public static Lingver init(Application application, String defaultLanguage) {
        return init(application, new Locale(defaultLanguage));
    }

    /** Applies the kept locale, or defaultLocale when none is kept yet. */
    public static Lingver init(Application application, Locale defaultLocale) {
        instance = new Lingver(application);
        String kept = instance.preferences.getString("language_key", null);
        instance.setLocaleInternal(application, kept == null ? defaultLocale : Locale.forLanguageTag(kept));
        return instance;
    }

    public static Lingver getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Lingver should be initialized first");
        }
        return instance;
    }

    /** Switches to the system's locale and remembers that the app follows it. */
    public void setFollowSystemLocale(Context context) {
        preferences.edit().putBoolean("follow_system_locale_key", true).apply();
        setLocaleInternal(context, systemLocale);
    }

    private void setLocaleInternal(Context context, Locale locale) {
        preferences.edit().putString("language_key", locale.toLanguageTag()).apply();
        Locale.setDefault(locale);
        update(context, locale);
        if (context.getApplicationContext() != context) {
            update(context.getApplicationContext(), locale);
        }
    }

    private static void update(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
