/*
 * Produces an AccountV3Repo by chaining providers. get fetches an AccountV3Dao from
 * accountV3DaoProvider on every call and hands it to provideAccountV3Repository, which calls
 * DatabaseModule.INSTANCE.provideAccountV3Repo and turns a null result into a NullPointerException
 * via Preconditions.checkNotNullFromProvides.
 */
package com.galnozo.myusage.di;

import com.galnozo.myusage.models.dao.AccountV3Dao;
import com.galnozo.myusage.models.db.AccountV3Repo;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class DatabaseModule_ProvideAccountV3RepositoryFactory implements Factory<AccountV3Repo> {
  private Provider<AccountV3Dao> accountV3DaoProvider;

  @Override
  public AccountV3Repo get() {
    return provideAccountV3Repository(accountV3DaoProvider.get());
  }

  public static AccountV3Repo provideAccountV3Repository(AccountV3Dao accountV3Dao) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideAccountV3Repo(accountV3Dao));
  }
}
