/*
 * Dagger factory for OutageV3Api, needing no dependencies: get() forwards to the static
 * newInstance(), which returns a new OutageV3Api per call. The holder class builds its one factory
 * instance when first initialized.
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
public final class OutageV3Api_Factory implements Factory<OutageV3Api> {
  @Override
  public OutageV3Api get() {
    return newInstance();
  }

  public static OutageV3Api newInstance() {
    return new OutageV3Api();
  }

  private static final class InstanceHolder {
    private static final OutageV3Api_Factory INSTANCE = new OutageV3Api_Factory();
  }
}
