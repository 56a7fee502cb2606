/*
 * Supplies an AccountV3Dao to Dagger. Each get call asks appDatabaseProvider for the database and
 * passes it to the static provideAccountV3Dao, which delegates to DatabaseModule.INSTANCE and
 * throws through Preconditions.checkNotNullFromProvides if the module returns null.
 */
package com.galnozo.myusage.di;

import com.galnozo.myusage.models.dao.AccountV3Dao;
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
public final class DatabaseModule_ProvideAccountV3DaoFactory implements Factory<AccountV3Dao> {
  private Provider<AppDatabaseV3> appDatabaseProvider;

  @Override
  public AccountV3Dao get() {
    return provideAccountV3Dao(appDatabaseProvider.get());
  }

  public static AccountV3Dao provideAccountV3Dao(AppDatabaseV3 appDatabase) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideAccountV3Dao(appDatabase));
  }
}
