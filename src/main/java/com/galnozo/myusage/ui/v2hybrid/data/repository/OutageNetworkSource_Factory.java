/*
 * Dagger factory for OutageNetworkSource; with no constructor arguments to resolve, every get()
 * returns a new instance.
 */
package com.galnozo.myusage.ui.v2hybrid.data.repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class OutageNetworkSource_Factory implements Factory<OutageNetworkSource> {
  @Override
  public OutageNetworkSource get() {
    return newInstance();
  }

  public static OutageNetworkSource newInstance() {
    return new OutageNetworkSource();
  }

  /**
   * Holds one shared factory that the JVM creates lazily when this nested class is first loaded.
   */
  private static final class InstanceHolder {
    private static final OutageNetworkSource_Factory INSTANCE = new OutageNetworkSource_Factory();
  }
}
