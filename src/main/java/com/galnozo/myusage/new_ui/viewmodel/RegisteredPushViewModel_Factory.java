/*
 * Supplies RegisteredPushViewModel objects to Dagger from three dependencies: the Application,
 * PushRepository and NotificationPreferenceStore. The constructor and the static create shortcut
 * only store one Provider for each. get() pulls a value from every provider and passes them to
 * newInstance, which calls the view model constructor directly, so no view model or resolved
 * dependency is kept between calls.
 */
package com.galnozo.myusage.new_ui.viewmodel;

import android.app.Application;

import com.galnozo.myusage.data.datastore.NotificationPreferenceStore;
import com.galnozo.myusage.data.repository.PushRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class RegisteredPushViewModel_Factory implements Factory<RegisteredPushViewModel> {
  private Provider<Application> applicationProvider;

  private Provider<PushRepository> pushRepositoryProvider;

  private Provider<NotificationPreferenceStore> notificationPreferenceStoreProvider;

  public RegisteredPushViewModel_Factory(Provider<Application> applicationProvider,
      Provider<PushRepository> pushRepositoryProvider,
      Provider<NotificationPreferenceStore> notificationPreferenceStoreProvider) {
    this.applicationProvider = applicationProvider;
    this.pushRepositoryProvider = pushRepositoryProvider;
    this.notificationPreferenceStoreProvider = notificationPreferenceStoreProvider;
  }

  public static RegisteredPushViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<PushRepository> pushRepositoryProvider,
      Provider<NotificationPreferenceStore> notificationPreferenceStoreProvider) {
    return new RegisteredPushViewModel_Factory(applicationProvider, pushRepositoryProvider, notificationPreferenceStoreProvider);
  }

  @Override
  public RegisteredPushViewModel get() {
    // Providers are read left to right in constructor argument order, Application, then
    // PushRepository, then NotificationPreferenceStore; if one throws, the later ones are not
    // called and no view model is built.
    return newInstance(applicationProvider.get(), pushRepositoryProvider.get(), notificationPreferenceStoreProvider.get());
  }

  /**
   * The parameter list must stay in the same order as the RegisteredPushViewModel constructor; a
   * new dependency needs a field, a constructor and create parameter, a provider call in get() and
   * a parameter here.
   */
  public static RegisteredPushViewModel newInstance(Application application,
      PushRepository pushRepository, NotificationPreferenceStore notificationPreferenceStore) {
    return new RegisteredPushViewModel(application, pushRepository, notificationPreferenceStore);
  }
}
