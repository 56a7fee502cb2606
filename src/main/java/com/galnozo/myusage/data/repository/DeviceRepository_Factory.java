/*
 * Builds DeviceRepository instances for Dagger: get() asks the Context provider for a Context each
 * time and passes it to newInstance, which callers can also use directly with a Context they
 * already hold.
 */
package com.galnozo.myusage.data.repository;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DeviceRepository_Factory implements Factory<DeviceRepository> {
  /**
   * Queried on every get() call, so the Context is resolved when each instance is made rather than
   * captured once.
   */
  private Provider<Context> contextProvider;

  public DeviceRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceRepository get() {
    return newInstance(contextProvider.get());
  }

  public static DeviceRepository newInstance(Context context) {
    return new DeviceRepository(context);
  }
}
