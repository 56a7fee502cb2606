/*
 * Dagger factory for V2AccountSaver, which has no dependencies, so get() returns a new instance on
 * every call.
 */
package com.galnozo.myusage.ui.v2hybrid.data;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class V2AccountSaver_Factory implements Factory<V2AccountSaver> {
  @Override
  public V2AccountSaver get() {
    return newInstance();
  }

  public static V2AccountSaver newInstance() {
    return new V2AccountSaver();
  }

  /**
   * Holds one shared factory, created when this holder class is first loaded.
   */
  private static final class InstanceHolder {
    private static final V2AccountSaver_Factory INSTANCE = new V2AccountSaver_Factory();
  }
}
