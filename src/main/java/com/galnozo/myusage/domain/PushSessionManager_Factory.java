/*
 * Dagger factory that builds a PushSessionManager from a Context supplied through a provider held
 * since construction.
 */
package com.galnozo.myusage.domain;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PushSessionManager_Factory implements Factory<PushSessionManager> {
  private Provider<Context> contextProvider;

  public PushSessionManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PushSessionManager get() {
    // Resolves the Context anew on every call and returns a fresh manager each time, since nothing
    // here caches the result.
    return newInstance(contextProvider.get());
  }

  public static PushSessionManager newInstance(Context context) {
    return new PushSessionManager(context);
  }
}
