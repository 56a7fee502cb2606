/*
 * Returns a GetPaymentsApi client by passing the stored NetworkModule to provideGetPaymentsClient,
 * which calls provideGetPaymentsApi on it and rejects null through
 * Preconditions.checkNotNullFromProvides. Every get call repeats the module call.
 */
package com.galnozo.myusage.di;

import com.galnozo.myusage.data.network.GetPaymentsApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class NetworkModule_ProvideGetPaymentsClientFactory implements Factory<GetPaymentsApi> {
  private NetworkModule module;

  @Override
  public GetPaymentsApi get() {
    return provideGetPaymentsClient(module);
  }

  public static GetPaymentsApi provideGetPaymentsClient(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideGetPaymentsApi());
  }
}
