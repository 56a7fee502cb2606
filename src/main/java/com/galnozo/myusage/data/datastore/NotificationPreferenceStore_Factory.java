/*
 * Dagger factory that builds a NotificationPreferenceStore from the Context its provider supplies.
 * Each get() asks the provider for a Context again and constructs a new store, keeping no instance
 * of its own; newInstance lets callers do the same with a Context they already hold.
 */
package com.galnozo.myusage.data.datastore;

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
public final class NotificationPreferenceStore_Factory implements Factory<NotificationPreferenceStore> {
  private final Provider<Context> contextProvider;

  public NotificationPreferenceStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationPreferenceStore get() {
    return newInstance(contextProvider.get());
  }

  public static NotificationPreferenceStore newInstance(Context context) {
    return new NotificationPreferenceStore(context);
  }
}
