/*
 * Dagger factory for PushSyncStateHolder, which needs no dependencies; every get returns a new
 * holder.
 */
package com.galnozo.myusage.domain;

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
public final class PushSyncStateHolder_Factory implements Factory<PushSyncStateHolder> {
  @Override
  public PushSyncStateHolder get() {
    return newInstance();
  }

  public static PushSyncStateHolder newInstance() {
    return new PushSyncStateHolder();
  }

  // Holds one shared factory instance, which the JVM creates lazily the first time this nested
  // class is touched.
  private static final class InstanceHolder {
    private static final PushSyncStateHolder_Factory INSTANCE = new PushSyncStateHolder_Factory();
  }
}
