/*
 * Provides the GetAccountV3Api client from the held NetworkModule. get forwards the module to
 * provideGetAccountV3Client, which calls provideGetAccountV3Api on it and guards the result with
 * Preconditions.checkNotNullFromProvides, throwing instead of returning null.
 */
package com.galnozo.myusage.di;

import com.galnozo.myusage.data.network.GetAccountV3Api;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class NetworkModule_ProvideGetAccountV3ClientFactory implements Factory<GetAccountV3Api> {
  private NetworkModule module;

  @Override
  public GetAccountV3Api get() {
    return provideGetAccountV3Client(module);
  }

  public static GetAccountV3Api provideGetAccountV3Client(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideGetAccountV3Api());
  }
}
