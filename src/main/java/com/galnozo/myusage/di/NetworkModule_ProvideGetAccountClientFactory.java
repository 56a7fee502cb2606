/*
 * Supplies GetAccountApi clients to the dependency graph: get() passes the module to the static
 * provider, which builds a new client on each call.
 */
package com.galnozo.myusage.di;

import com.galnozo.myusage.data.network.GetAccountApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class NetworkModule_ProvideGetAccountClientFactory implements Factory<GetAccountApi> {
  private NetworkModule module;

  public static GetAccountApi provideGetAccountClient(NetworkModule instance) {
    // The instance argument is not read here; the client is built directly and checked for null.
    return Preconditions.checkNotNullFromProvides(new GetAccountApi());
  }

  @Override
  public GetAccountApi get() {
    return provideGetAccountClient(module);
  }
}
