/*
 * Dagger factory that builds a DataMappers from a DatabaseHelper, resolving the helper from its
 * provider only when get() runs.
 */
package com.galnozo.myusage.ui.v2hybrid.data;

import com.galnozo.myusage.orm.DatabaseHelper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DataMappers_Factory implements Factory<DataMappers> {
  private Provider<DatabaseHelper> databaseHelperProvider;

  public DataMappers_Factory(Provider<DatabaseHelper> databaseHelperProvider) {
    this.databaseHelperProvider = databaseHelperProvider;
  }

  @Override
  public DataMappers get() {
    // Nothing is cached, so every call resolves the provider again and returns a new DataMappers.
    return newInstance(databaseHelperProvider.get());
  }

  public static DataMappers_Factory create(Provider<DatabaseHelper> databaseHelperProvider) {
    return new DataMappers_Factory(databaseHelperProvider);
  }

  /**
   * Static path for callers that already hold a DatabaseHelper and need no provider.
   */
  public static DataMappers newInstance(DatabaseHelper databaseHelper) {
    return new DataMappers(databaseHelper);
  }
}
