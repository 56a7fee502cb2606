/*
 * Supplies the ActivationApi client by calling provideActivationApi on the NetworkModule held in
 * the module field. The static provideActivateClient makes that call and throws through
 * Preconditions.checkNotNullFromProvides if the module returns null.
 */
package com.galnozo.myusage.di;

import com.galnozo.myusage.data.network.ActivationApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class NetworkModule_ProvideActivateClientFactory implements Factory<ActivationApi> {
  private NetworkModule module;

  @Override
  public ActivationApi get() {
    return provideActivateClient(module);
  }

  public static ActivationApi provideActivateClient(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideActivationApi());
  }
}
