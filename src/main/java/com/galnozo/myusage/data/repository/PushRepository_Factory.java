/*
 * Supplies PushRepository objects to Dagger by keeping five providers. Each get() resolves all
 * five and passes the results to newInstance in constructor order. No instance is cached here, so
 * every get() call yields a new PushRepository, and any reuse must come from whatever holds this
 * factory.
 */
package com.galnozo.myusage.data.repository;

import android.content.Context;

import com.galnozo.myusage.data.datastore.NotificationPreferenceStore;
import com.galnozo.myusage.data.network.RemoteDataSource;
import com.galnozo.myusage.domain.PushSessionManager;
import com.galnozo.myusage.models.dao.RegisteredPushDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PushRepository_Factory implements Factory<PushRepository> {
  private Provider<RemoteDataSource> remoteDataSourceProvider;

  private Provider<PushSessionManager> pushSessionManagerProvider;

  private Provider<RegisteredPushDao> registeredPushDaoProvider;

  private Provider<NotificationPreferenceStore> notificationPreferenceStoreProvider;

  private Provider<Context> contextProvider;

  /**
   * Stores the providers without calling them, so building the factory creates no dependency until
   * get() runs.
   */
  public PushRepository_Factory(Provider<RemoteDataSource> remoteDataSourceProvider,
      Provider<PushSessionManager> pushSessionManagerProvider,
      Provider<RegisteredPushDao> registeredPushDaoProvider,
      Provider<NotificationPreferenceStore> notificationPreferenceStoreProvider,
      Provider<Context> contextProvider) {
    this.remoteDataSourceProvider = remoteDataSourceProvider;
    this.pushSessionManagerProvider = pushSessionManagerProvider;
    this.registeredPushDaoProvider = registeredPushDaoProvider;
    this.notificationPreferenceStoreProvider = notificationPreferenceStoreProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PushRepository get() {
    // The five provider calls run left to right, matching the PushRepository constructor
    // parameters. A provider that throws stops creation before the later providers are asked.
    return newInstance(remoteDataSourceProvider.get(), pushSessionManagerProvider.get(), registeredPushDaoProvider.get(), notificationPreferenceStoreProvider.get(), contextProvider.get());
  }

  /**
   * Static path for constructing with dependencies that are already resolved, bypassing the
   * providers.
   */
  public static PushRepository newInstance(RemoteDataSource remoteDataSource,
      PushSessionManager pushSessionManager, RegisteredPushDao registeredPushDao,
      NotificationPreferenceStore notificationPreferenceStore, Context context) {
    return new PushRepository(remoteDataSource, pushSessionManager, registeredPushDao, notificationPreferenceStore, context);
  }
}
