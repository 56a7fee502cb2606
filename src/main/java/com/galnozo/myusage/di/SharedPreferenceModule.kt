/*
 * Binds five SharedPreferences files, each under its own @Named qualifier, so a consumer picks a
 * file by asking for the matching name. All of them are app-private and opened from the
 * application context. Android hands back one shared object per file name, so every injection of a
 * given qualifier reads and writes the same data even though the methods are unscoped.
 */
package com.galnozo.myusage.di

import android.content.Context
import android.content.SharedPreferences
import com.galnozo.myusage.utils.StringUtils
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Named

@Module
@InstallIn(SingletonComponent::class)
object SharedPreferenceModule {

    @Provides
    @Named(StringUtils.REMIND_NEVER_TIMER)
    fun provideNeverShowPrefs(
        @ApplicationContext context: Context
    ): SharedPreferences {
        return context.getSharedPreferences("NEVER_SHOW_PREF", Context.MODE_PRIVATE)
    }

    @Provides
    @Named(StringUtils.REMIND_LATER_TIMER)
    fun provideRemindLaterPrefs(
        @ApplicationContext context: Context
    ): SharedPreferences {
        return context.getSharedPreferences("REMIND_LATER_TIME_PREF", Context.MODE_PRIVATE)
    }

    @Provides
    @Named("sessionPrefs")
    fun provideSessionPrefs(
        @ApplicationContext context: Context
    ): SharedPreferences {
        // The qualifier and the file name differ here. Changing this file string would point every
        // reader at a new, empty file, while changing the qualifier only changes how the file is
        // looked up.
        return context.getSharedPreferences("V2_SESSION_PREFS", Context.MODE_PRIVATE)
    }

    @Provides
    @Named(StringUtils.FCM_TOKEN_PREF)
    fun provideFcmTokenPrefs(
        @ApplicationContext context: Context
    ): SharedPreferences {
        return context.getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE)
    }

    @Provides
    @Named("authTokenPrefs")
    fun provideAuthTokenPrefs(
        @ApplicationContext context: Context
    ): SharedPreferences {
        return context.getSharedPreferences("AUTH_TOKEN_V2", Context.MODE_PRIVATE)
    }
}
