/*
 * Supplies the SharedPreferences returned by
 * SharedPreferenceModule.INSTANCE.provideAuthTokenPrefs. get asks contextProvider for a Context on
 * each call and passes it to provideAuthTokenV2Prefs, which makes that module call and rejects a
 * null result with Preconditions.checkNotNullFromProvides.
 */
package com.galnozo.myusage.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class SharedPreferenceModule_ProvideAuthTokenV2PrefsFactory implements Factory<SharedPreferences> {
  private Provider<Context> contextProvider;

  @Override
  public SharedPreferences get() {
    return provideAuthTokenV2Prefs(contextProvider.get());
  }

  public static SharedPreferences provideAuthTokenV2Prefs(Context context) {
    return Preconditions.checkNotNullFromProvides(SharedPreferenceModule.INSTANCE.provideAuthTokenPrefs(context));
  }
}
