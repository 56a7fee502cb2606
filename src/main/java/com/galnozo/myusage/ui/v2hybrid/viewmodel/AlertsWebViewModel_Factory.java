/*
 * Creates AlertsWebViewModel instances for the dependency graph. The view model takes no
 * constructor arguments, so get() simply delegates to newInstance(), which builds a new object on
 * every call.
 */
package com.galnozo.myusage.ui.v2hybrid.viewmodel;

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
public final class AlertsWebViewModel_Factory implements Factory<AlertsWebViewModel> {
  @Override
  public AlertsWebViewModel get() {
    return newInstance();
  }

  public static AlertsWebViewModel newInstance() {
    return new AlertsWebViewModel();
  }

  private static final class InstanceHolder {
    /**
     * Lazy holder: the JVM creates INSTANCE only on first use of this nested class, and class
     * initialization makes that creation thread-safe.
     */
    private static final AlertsWebViewModel_Factory INSTANCE = new AlertsWebViewModel_Factory();
  }
}
