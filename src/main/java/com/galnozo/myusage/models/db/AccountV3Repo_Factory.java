/*
 * Builds AccountV3Repo instances for dependency injection. Each get() call takes an AccountV3Dao
 * from the provider at that moment and passes it to a new repository. The static create and
 * newInstance methods give the same two steps without an instance.
 */
package com.galnozo.myusage.models.db;

import com.galnozo.myusage.models.dao.AccountV3Dao;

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
public final class AccountV3Repo_Factory implements Factory<AccountV3Repo> {
  // This provider is only read inside get(), not at construction.
  private final Provider<AccountV3Dao> accountV3DaoProvider;

  public AccountV3Repo_Factory(Provider<AccountV3Dao> accountV3DaoProvider) {
    this.accountV3DaoProvider = accountV3DaoProvider;
  }

  @Override
  public AccountV3Repo get() {
    return newInstance(accountV3DaoProvider.get());
  }

  public static AccountV3Repo_Factory create(Provider<AccountV3Dao> accountV3DaoProvider) {
    return new AccountV3Repo_Factory(accountV3DaoProvider);
  }

  public static AccountV3Repo newInstance(AccountV3Dao accountV3Dao) {
    return new AccountV3Repo(accountV3Dao);
  }
}
