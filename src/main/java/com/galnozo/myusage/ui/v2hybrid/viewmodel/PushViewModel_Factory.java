/*
 * Assembles PushViewModel from eight dependencies: PushRepository, DeviceRepository,
 * NotificationPreferenceStore, FirebaseMessaging, three SharedPreferences instances and the
 * Application. The constructor, or create(), stores one Provider for each. get() resolves them all
 * left to right and passes the results to newInstance(), which forwards them unchanged to the view
 * model constructor. Every get() call produces a new view model.
 */
package com.galnozo.myusage.ui.v2hybrid.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;

import com.galnozo.myusage.data.datastore.NotificationPreferenceStore;
import com.galnozo.myusage.data.repository.DeviceRepository;
import com.galnozo.myusage.data.repository.PushRepository;
import com.google.firebase.messaging.FirebaseMessaging;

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
public final class PushViewModel_Factory implements Factory<PushViewModel> {
  private Provider<PushRepository> pushRepositoryProvider;

  private Provider<DeviceRepository> deviceRepositoryProvider;

  private Provider<NotificationPreferenceStore> notificationPreferenceStoreProvider;

  private Provider<FirebaseMessaging> firebaseMessagingProvider;

  // Three providers share the SharedPreferences type, so only position tells them apart. The first
  // feeds preferences, the second secondPreferences and the third thirdPreferences.
  private Provider<SharedPreferences> preferencesProvider;

  private Provider<SharedPreferences> secondPreferencesProvider;

  private Provider<SharedPreferences> thirdPreferencesProvider;

  private Provider<Application> applicationProvider;

  // Reordering the three SharedPreferences arguments, here or in create(), still compiles but
  // hands the view model the wrong stores.
  public PushViewModel_Factory(Provider<PushRepository> pushRepositoryProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<NotificationPreferenceStore> notificationPreferenceStoreProvider,
      Provider<FirebaseMessaging> firebaseMessagingProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<SharedPreferences> secondPreferencesProvider,
      Provider<SharedPreferences> thirdPreferencesProvider,
      Provider<Application> applicationProvider) {
    this.pushRepositoryProvider = pushRepositoryProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.notificationPreferenceStoreProvider = notificationPreferenceStoreProvider;
    this.firebaseMessagingProvider = firebaseMessagingProvider;
    this.preferencesProvider = preferencesProvider;
    this.secondPreferencesProvider = secondPreferencesProvider;
    this.thirdPreferencesProvider = thirdPreferencesProvider;
    this.applicationProvider = applicationProvider;
  }

  public static PushViewModel_Factory create(Provider<PushRepository> pushRepositoryProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<NotificationPreferenceStore> notificationPreferenceStoreProvider,
      Provider<FirebaseMessaging> firebaseMessagingProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<SharedPreferences> secondPreferencesProvider,
      Provider<SharedPreferences> thirdPreferencesProvider,
      Provider<Application> applicationProvider) {
    return new PushViewModel_Factory(pushRepositoryProvider, deviceRepositoryProvider, notificationPreferenceStoreProvider, firebaseMessagingProvider, preferencesProvider, secondPreferencesProvider, thirdPreferencesProvider, applicationProvider);
  }

  @Override
  public PushViewModel get() {
    // Every provider is queried on each call, so one view model costs eight provider lookups in
    // the fixed parameter order. Three view models cost twenty-four.
    return newInstance(pushRepositoryProvider.get(), deviceRepositoryProvider.get(), notificationPreferenceStoreProvider.get(), firebaseMessagingProvider.get(), preferencesProvider.get(), secondPreferencesProvider.get(), thirdPreferencesProvider.get(), applicationProvider.get());
  }

  // Lets callers supply already-built dependencies directly. The argument order must mirror the
  // PushViewModel constructor, above all for the three same-typed SharedPreferences values.
  public static PushViewModel newInstance(PushRepository pushRepository,
      DeviceRepository deviceRepository,
      NotificationPreferenceStore notificationPreferencesStore,
      FirebaseMessaging firebaseMessaging, SharedPreferences preferences,
      SharedPreferences secondPreferences, SharedPreferences thirdPreferences,
      Application application) {
    return new PushViewModel(pushRepository, deviceRepository, notificationPreferencesStore, firebaseMessaging, preferences, secondPreferences, thirdPreferences, application);
  }
}
