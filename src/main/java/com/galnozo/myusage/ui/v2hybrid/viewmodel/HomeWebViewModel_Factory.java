/*
 * Builds HomeWebViewModel from a DeviceRepository supplied through a Provider. create() wraps the
 * provider in a new factory. Each get() asks the provider for a repository and passes it to
 * newInstance(), which constructs a fresh view model.
 */
package com.galnozo.myusage.ui.v2hybrid.viewmodel;

import com.galnozo.myusage.data.repository.DeviceRepository;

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
public final class HomeWebViewModel_Factory implements Factory<HomeWebViewModel> {
  // Stored as a Provider rather than a resolved repository, so the lookup is deferred until a view
  // model is actually built.
  private Provider<DeviceRepository> deviceRepositoryProvider;

  public HomeWebViewModel_Factory(Provider<DeviceRepository> deviceRepositoryProvider) {
    this.deviceRepositoryProvider = deviceRepositoryProvider;
  }

  @Override
  public HomeWebViewModel get() {
    // The provider is queried on every call, so whether successive view models share one
    // repository depends only on how that provider is bound.
    return newInstance(deviceRepositoryProvider.get());
  }

  public static HomeWebViewModel_Factory create(
      Provider<DeviceRepository> deviceRepositoryProvider) {
    return new HomeWebViewModel_Factory(deviceRepositoryProvider);
  }

  // Direct entry point for callers that already hold a DeviceRepository; it skips the provider
  // entirely.
  public static HomeWebViewModel newInstance(DeviceRepository deviceRepository) {
    return new HomeWebViewModel(deviceRepository);
  }
}
