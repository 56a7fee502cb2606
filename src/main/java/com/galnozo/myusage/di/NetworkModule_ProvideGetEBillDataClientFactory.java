/*
 * Supplies the GetEBillDataApi client. The static provideGetEBillDataClient calls
 * provideGetEBillDataApi on whichever NetworkModule it is given, get passes the stored module, and
 * a null result becomes an exception via Preconditions.checkNotNullFromProvides.
 */
package com.galnozo.myusage.di;

import com.galnozo.myusage.data.network.GetEBillDataApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class NetworkModule_ProvideGetEBillDataClientFactory implements Factory<GetEBillDataApi> {
  private NetworkModule module;

  @Override
  public GetEBillDataApi get() {
    return provideGetEBillDataClient(module);
  }

  public static GetEBillDataApi provideGetEBillDataClient(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideGetEBillDataApi());
  }
}
