/*
 * Dagger factory for PushRegisterApi, which takes no dependencies: get() and the static
 * newInstance() both construct a new PushRegisterApi on each call. The nested holder creates one
 * factory instance when that holder class is first initialized.
 */
package com.galnozo.myusage.data.network;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PushRegisterApi_Factory implements Factory<PushRegisterApi> {
  @Override
  public PushRegisterApi get() {
    return newInstance();
  }

  public static PushRegisterApi newInstance() {
    return new PushRegisterApi();
  }

  private static final class InstanceHolder {
    private static final PushRegisterApi_Factory INSTANCE = new PushRegisterApi_Factory();
  }
}
