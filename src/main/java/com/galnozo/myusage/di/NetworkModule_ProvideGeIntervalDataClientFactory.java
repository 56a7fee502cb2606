/*
 * Supplies a GetIntervalDataApi client. get hands the stored NetworkModule to the static
 * provideGetIntervalDataClient, which calls that module's provideGetIntervalDataApi and throws
 * through Preconditions.checkNotNullFromProvides when it returns null; each get repeats the module
 * call.
 */
package com.galnozo.myusage.di;

import com.galnozo.myusage.data.network.GetIntervalDataApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class NetworkModule_ProvideGeIntervalDataClientFactory implements Factory<GetIntervalDataApi> {
  private NetworkModule module;

  @Override
  public GetIntervalDataApi get() {
    return provideGetIntervalDataClient(module);
  }

  public static GetIntervalDataApi provideGetIntervalDataClient(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideGetIntervalDataApi());
  }
}
