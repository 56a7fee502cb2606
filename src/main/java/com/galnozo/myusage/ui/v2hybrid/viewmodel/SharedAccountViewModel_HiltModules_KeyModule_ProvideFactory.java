/*
 * Presents SharedAccountViewModel's KeyModule.provide() as a Factory of String whose metadata
 * records the activity-retained scope. Both get() and the static provide() return the class-name
 * string after checking it is not null.
 */
package com.galnozo.myusage.ui.v2hybrid.viewmodel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("dagger.hilt.android.scopes.ActivityRetainedScoped")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SharedAccountViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    // A null result would make checkNotNullFromProvides throw NullPointerException. The wrapped
    // method returns a literal string, so the check always passes.
    return (String) Preconditions.checkNotNullFromProvides(SharedAccountViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final SharedAccountViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SharedAccountViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
