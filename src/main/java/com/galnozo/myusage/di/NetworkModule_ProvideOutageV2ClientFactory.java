/*
 * Supplies an OutageApi from the held NetworkModule. get calls provideOutageV2Client, which
 * invokes the module's provideOutageApi and lets Preconditions.checkNotNullFromProvides throw a
 * NullPointerException if the module yields null.
 */
package com.galnozo.myusage.di;

import com.galnozo.myusage.data.network.OutageApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class NetworkModule_ProvideOutageV2ClientFactory implements Factory<OutageApi> {
  private NetworkModule module;

  @Override
  public OutageApi get() {
    return provideOutageV2Client(module);
  }

  public static OutageApi provideOutageV2Client(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideOutageApi());
  }
}
