/*
 * Supplies AlertsViewModel objects to Dagger from five dependencies: the Application,
 * RemoteDataSource, PushRepository, PushSessionManager and PushSyncStateHolder. The constructor
 * only stores one Provider for each. get() pulls a value from every provider and passes them to
 * newInstance, which calls the view model constructor directly. The providers are read on each
 * get(), so this factory holds no view model and no resolved dependency between calls.
 */
package com.galnozo.myusage.new_ui.viewmodel;

import android.app.Application;

import com.galnozo.myusage.data.network.RemoteDataSource;
import com.galnozo.myusage.data.repository.PushRepository;
import com.galnozo.myusage.domain.PushSessionManager;
import com.galnozo.myusage.domain.PushSyncStateHolder;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AlertsViewModel_Factory implements Factory<AlertsViewModel> {
  private Provider<Application> applicationProvider;

  private Provider<RemoteDataSource> remoteDataSourceProvider;

  private Provider<PushRepository> pushRepositoryProvider;

  private Provider<PushSessionManager> pushSessionManagerProvider;

  private Provider<PushSyncStateHolder> pushSyncStateHolderProvider;

  public AlertsViewModel_Factory(Provider<Application> applicationProvider,
      Provider<RemoteDataSource> remoteDataSourceProvider,
      Provider<PushRepository> pushRepositoryProvider,
      Provider<PushSessionManager> pushSessionManagerProvider,
      Provider<PushSyncStateHolder> pushSyncStateHolderProvider) {
    this.applicationProvider = applicationProvider;
    this.remoteDataSourceProvider = remoteDataSourceProvider;
    this.pushRepositoryProvider = pushRepositoryProvider;
    this.pushSessionManagerProvider = pushSessionManagerProvider;
    this.pushSyncStateHolderProvider = pushSyncStateHolderProvider;
  }

  @Override
  public AlertsViewModel get() {
    // Providers are called left to right in constructor argument order, Application first and
    // PushSyncStateHolder last; any provider that throws stops construction before the view model
    // is built.
    return newInstance(applicationProvider.get(), remoteDataSourceProvider.get(), pushRepositoryProvider.get(), pushSessionManagerProvider.get(), pushSyncStateHolderProvider.get());
  }

  /**
   * Adding or removing a dependency means changing the fields, constructor, the call in get() and
   * this parameter list together, since all four must stay in the same order as the
   * AlertsViewModel constructor.
   */
  public static AlertsViewModel newInstance(Application application,
      RemoteDataSource remoteDataSource, PushRepository pushRepository,
      PushSessionManager pushSessionManager, PushSyncStateHolder pushSyncStateHolder) {
    return new AlertsViewModel(application, remoteDataSource, pushRepository, pushSessionManager, pushSyncStateHolder);
  }
}
