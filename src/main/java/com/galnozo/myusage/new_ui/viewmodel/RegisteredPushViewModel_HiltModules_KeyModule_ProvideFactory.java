/*
 * Exposes the RegisteredPushViewModel key string as a Factory<String>: get() defers to the static
 * provide(), which reads KeyModule.provide() and runs the result through a null check.
 */
package com.galnozo.myusage.new_ui.viewmodel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class RegisteredPushViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the module returns null; with the fixed literal it
    // returns the string unchanged.
    return Preconditions.checkNotNullFromProvides(RegisteredPushViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The nested holder creates its single instance only when the class is first used, per the JVM's
   * lazy class initialization.
   */
  private static final class InstanceHolder {
    private static final RegisteredPushViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RegisteredPushViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
