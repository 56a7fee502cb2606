/*
 * Provides the OutageV3Api client. get passes the stored NetworkModule to provideOutageV3Client,
 * which calls provideOutageV3Api on it and guards against a null result with
 * Preconditions.checkNotNullFromProvides, so no null reaches injected code.
 */
package com.galnozo.myusage.di;

import com.galnozo.myusage.data.network.OutageV3Api;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class NetworkModule_ProvideOutageV3ClientFactory implements Factory<OutageV3Api> {
  private NetworkModule module;

  @Override
  public OutageV3Api get() {
    return provideOutageV3Client(module);
  }

  public static OutageV3Api provideOutageV3Client(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideOutageV3Api());
  }
}
