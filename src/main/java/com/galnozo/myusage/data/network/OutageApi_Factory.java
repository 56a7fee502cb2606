/*
 * Dagger factory for OutageApi with no dependencies; each get() delegates to newInstance() and
 * returns a new OutageApi. The nested holder creates one factory instance when that holder class
 * is first initialized.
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
public final class OutageApi_Factory implements Factory<OutageApi> {
  @Override
  public OutageApi get() {
    return newInstance();
  }

  public static OutageApi newInstance() {
    return new OutageApi();
  }

  private static final class InstanceHolder {
    private static final OutageApi_Factory INSTANCE = new OutageApi_Factory();
  }
}
