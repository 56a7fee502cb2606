/*
 * Dagger factory for AccountSessionRepository; the repository takes no constructor arguments, so
 * every get() returns a new instance.
 */
package com.galnozo.myusage.ui.v2hybrid.data.repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AccountSessionRepository_Factory implements Factory<AccountSessionRepository> {
  @Override
  public AccountSessionRepository get() {
    return newInstance();
  }

  public static AccountSessionRepository newInstance() {
    return new AccountSessionRepository();
  }

  /**
   * Holds one shared factory that the JVM creates lazily when this nested class is first loaded.
   */
  private static final class InstanceHolder {
    private static final AccountSessionRepository_Factory INSTANCE = new AccountSessionRepository_Factory();
  }
}
