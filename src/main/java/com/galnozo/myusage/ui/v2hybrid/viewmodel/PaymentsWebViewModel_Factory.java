/*
 * Creates PaymentsWebViewModel instances for the dependency graph. There are no constructor
 * dependencies, so get() delegates to newInstance() and returns a new view model on each call.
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
public final class PaymentsWebViewModel_Factory implements Factory<PaymentsWebViewModel> {
  @Override
  public PaymentsWebViewModel get() {
    return newInstance();
  }

  public static PaymentsWebViewModel newInstance() {
    return new PaymentsWebViewModel();
  }

  private static final class InstanceHolder {
    /**
     * Lazy holder: the JVM initializes INSTANCE only when this nested class is first used, and
     * that initialization is thread-safe.
     */
    private static final PaymentsWebViewModel_Factory INSTANCE = new PaymentsWebViewModel_Factory();
  }
}
