/*
 * Dagger factory for ActivationApi, which takes no dependencies: get() and the static
 * newInstance() both construct a new ActivationApi each time. The nested holder creates a single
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
public final class ActivationApi_Factory implements Factory<ActivationApi> {
  @Override
  public ActivationApi get() {
    return newInstance();
  }

  public static ActivationApi newInstance() {
    return new ActivationApi();
  }

  private static final class InstanceHolder {
    private static final ActivationApi_Factory INSTANCE = new ActivationApi_Factory();
  }
}
