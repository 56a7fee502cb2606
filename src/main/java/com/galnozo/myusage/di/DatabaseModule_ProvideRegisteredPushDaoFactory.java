/*
 * Obtains a RegisteredPushDao from the database. get asks appDatabaseProvider for the
 * AppDatabaseV3 each time and passes it to the static provideRegisteredPushDao, which delegates to
 * DatabaseModule.INSTANCE and uses Preconditions.checkNotNullFromProvides to throw rather than
 * return null.
 */
package com.galnozo.myusage.di;

import com.galnozo.myusage.models.dao.RegisteredPushDao;
import com.galnozo.myusage.models.db.AppDatabaseV3;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class DatabaseModule_ProvideRegisteredPushDaoFactory implements Factory<RegisteredPushDao> {
  private Provider<AppDatabaseV3> appDatabaseProvider;

  @Override
  public RegisteredPushDao get() {
    return provideRegisteredPushDao(appDatabaseProvider.get());
  }

  public static RegisteredPushDao provideRegisteredPushDao(AppDatabaseV3 appDatabase) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideRegisteredPushDao(appDatabase));
  }
}
