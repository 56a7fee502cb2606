/*
 * Supplies the PushRegisterApi client by passing the stored NetworkModule to
 * providePushRegisterClient. That method calls providePushRegisterApi and throws via
 * Preconditions.checkNotNullFromProvides if it returns null; each get call repeats the module
 * call.
 */
package com.galnozo.myusage.di;

import com.galnozo.myusage.data.network.PushRegisterApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class NetworkModule_ProvidePushRegisterClientFactory implements Factory<PushRegisterApi> {
  private NetworkModule module;

  @Override
  public PushRegisterApi get() {
    return providePushRegisterClient(module);
  }

  public static PushRegisterApi providePushRegisterClient(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providePushRegisterApi());
  }
}
