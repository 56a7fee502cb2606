/*
 * Holds the two Hilt modules for HistoryWebViewModel. BindsModule is empty and installed in the
 * view-model component. KeyModule is installed in the activity-retained component and returns the
 * view model's fully qualified class name from provide().
 */
package com.galnozo.myusage.ui.v2hybrid.viewmodel;

import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.codegen.OriginatingElement;

@OriginatingElement(
    topLevelClass = HistoryWebViewModel.class
)
public final class HistoryWebViewModel_HiltModules {
  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    public static String provide() {
      return "com.galnozo.myusage.ui.v2hybrid.viewmodel.HistoryWebViewModel";
    }
  }
}
