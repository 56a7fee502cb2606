/*
 * Dagger factory for V2AccountRepository. It stores one provider for each of the repository's five
 * dependencies (database helper, data mappers, account saver, remote data source, device
 * repository). On each get() it resolves all five and passes them to the repository constructor.
 * create() builds the factory from providers, and newInstance() builds a repository from
 * dependencies that are already resolved.
 */
package com.galnozo.myusage.ui.v2hybrid.data.repository;

import com.galnozo.myusage.data.network.RemoteDataSource;
import com.galnozo.myusage.data.repository.DeviceRepository;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.ui.v2hybrid.data.DataMappers;
import com.galnozo.myusage.ui.v2hybrid.data.V2AccountSaver;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class V2AccountRepository_Factory implements Factory<V2AccountRepository> {
  private Provider<DatabaseHelper> databaseHelperProvider;

  private Provider<DataMappers> dataMappersProvider;

  private Provider<V2AccountSaver> saverProvider;

  private Provider<RemoteDataSource> remoteDataSourceProvider;

  private Provider<DeviceRepository> deviceRepositoryProvider;

  /**
   * Only stores the providers; no dependency is built until get() is called.
   */
  public V2AccountRepository_Factory(Provider<DatabaseHelper> databaseHelperProvider,
      Provider<DataMappers> dataMappersProvider, Provider<V2AccountSaver> saverProvider,
      Provider<RemoteDataSource> remoteDataSourceProvider,
      Provider<DeviceRepository> deviceRepositoryProvider) {
    this.databaseHelperProvider = databaseHelperProvider;
    this.dataMappersProvider = dataMappersProvider;
    this.saverProvider = saverProvider;
    this.remoteDataSourceProvider = remoteDataSourceProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
  }

  public static V2AccountRepository_Factory create(Provider<DatabaseHelper> databaseHelperProvider,
      Provider<DataMappers> dataMappersProvider, Provider<V2AccountSaver> saverProvider,
      Provider<RemoteDataSource> remoteDataSourceProvider,
      Provider<DeviceRepository> deviceRepositoryProvider) {
    return new V2AccountRepository_Factory(databaseHelperProvider, dataMappersProvider, saverProvider, remoteDataSourceProvider, deviceRepositoryProvider);
  }

  @Override
  public V2AccountRepository get() {
    // Providers are called left to right in constructor order, so if one throws, no repository is
    // built. Each call returns a new repository, though the providers may hand back shared
    // dependencies.
    return newInstance(databaseHelperProvider.get(), dataMappersProvider.get(), saverProvider.get(), remoteDataSourceProvider.get(), deviceRepositoryProvider.get());
  }

  /**
   * The arguments are passed in the same order as the V2AccountRepository constructor's
   * parameters, so swapping two same-typed values here would go unnoticed by the compiler only if
   * their types matched.
   */
  public static V2AccountRepository newInstance(DatabaseHelper databaseHelper,
      DataMappers dataMappers, V2AccountSaver saver, RemoteDataSource remoteDataSource,
      DeviceRepository deviceRepository) {
    return new V2AccountRepository(databaseHelper, dataMappers, saver, remoteDataSource, deviceRepository);
  }
}
