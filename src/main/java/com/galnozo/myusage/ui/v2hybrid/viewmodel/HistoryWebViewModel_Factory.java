/*
 * Creates HistoryWebViewModel instances for the dependency graph. With no constructor arguments,
 * get() just delegates to newInstance(), so each call yields a distinct view model.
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
public final class HistoryWebViewModel_Factory implements Factory<HistoryWebViewModel> {
  @Override
  public HistoryWebViewModel get() {
    return newInstance();
  }

  public static HistoryWebViewModel newInstance() {
    return new HistoryWebViewModel();
  }

  private static final class InstanceHolder {
    /**
     * Lazy holder: INSTANCE is built only when this nested class is first touched, and JVM class
     * initialization guards that creation across threads.
     */
    private static final HistoryWebViewModel_Factory INSTANCE = new HistoryWebViewModel_Factory();
  }
}
