/*
 * Returns the AlertsApi client. get passes the held NetworkModule to provideAlertsClient, which
 * calls its provideAlertsApi and rejects a null result via Preconditions.checkNotNullFromProvides,
 * so consumers never receive null.
 */
package com.galnozo.myusage.di;

import com.galnozo.myusage.data.network.AlertsApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class NetworkModule_ProvideAlertsClientFactory implements Factory<AlertsApi> {
  private NetworkModule module;

  @Override
  public AlertsApi get() {
    return provideAlertsClient(module);
  }

  public static AlertsApi provideAlertsClient(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAlertsApi());
  }
}
