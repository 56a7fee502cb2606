/*
 * Assembles OutageViewModel from five dependencies: the Application, V2AccountRepository,
 * OutageNetworkSource, OutageApi and DeviceRepository. The constructor, or create(), stores one
 * Provider per dependency. get() resolves all five and hands them to newInstance(), which calls
 * the view model constructor with them in the same order. Callers that already hold the objects
 * can call newInstance() directly and bypass the providers.
 */
package com.galnozo.myusage.ui.v2hybrid.viewmodel;

import android.app.Application;

import com.galnozo.myusage.data.network.OutageApi;
import com.galnozo.myusage.data.repository.DeviceRepository;
import com.galnozo.myusage.ui.v2hybrid.data.repository.OutageNetworkSource;
import com.galnozo.myusage.ui.v2hybrid.data.repository.V2AccountRepository;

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
public final class OutageViewModel_Factory implements Factory<OutageViewModel> {
  // Providers are kept instead of resolved values, so every get() fetches its dependencies at the
  // moment the view model is built.
  private Provider<Application> applicationProvider;

  private Provider<V2AccountRepository> v2AccountRepositoryProvider;

  private Provider<OutageNetworkSource> outageNetworkSourceProvider;

  private Provider<OutageApi> outageApiProvider;

  private Provider<DeviceRepository> deviceRepositoryProvider;

  public OutageViewModel_Factory(Provider<Application> applicationProvider,
      Provider<V2AccountRepository> v2AccountRepositoryProvider,
      Provider<OutageNetworkSource> outageNetworkSourceProvider,
      Provider<OutageApi> outageApiProvider,
      Provider<DeviceRepository> deviceRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.v2AccountRepositoryProvider = v2AccountRepositoryProvider;
    this.outageNetworkSourceProvider = outageNetworkSourceProvider;
    this.outageApiProvider = outageApiProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
  }

  // Static equivalent of the constructor; its parameter order must match the constructor's,
  // because the arguments are forwarded positionally.
  public static OutageViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<V2AccountRepository> v2AccountRepositoryProvider,
      Provider<OutageNetworkSource> outageNetworkSourceProvider,
      Provider<OutageApi> outageApiProvider,
      Provider<DeviceRepository> deviceRepositoryProvider) {
    return new OutageViewModel_Factory(applicationProvider, v2AccountRepositoryProvider, outageNetworkSourceProvider, outageApiProvider, deviceRepositoryProvider);
  }

  @Override
  public OutageViewModel get() {
    // Java evaluates arguments left to right, so the providers are queried in declaration order.
    // Building two view models makes ten provider calls, five each.
    return newInstance(applicationProvider.get(), v2AccountRepositoryProvider.get(), outageNetworkSourceProvider.get(), outageApiProvider.get(), deviceRepositoryProvider.get());
  }

  // Parameter order mirrors the OutageViewModel constructor. All five types differ, so a
  // misordered call fails to compile rather than silently mixing dependencies.
  public static OutageViewModel newInstance(Application application,
      V2AccountRepository v2AccountRepository, OutageNetworkSource outageNetworkSource,
      OutageApi outageApi, DeviceRepository deviceRepository) {
    return new OutageViewModel(application, v2AccountRepository, outageNetworkSource, outageApi, deviceRepository);
  }
}
