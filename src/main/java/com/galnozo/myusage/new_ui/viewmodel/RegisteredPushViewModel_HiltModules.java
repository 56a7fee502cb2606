/*
 * Ties two Dagger modules to RegisteredPushViewModel: an empty BindsModule installed in the
 * activity-retained component, and a KeyModule in the singleton component whose provide() returns
 * the view model's full class name.
 */
package com.galnozo.myusage.new_ui.viewmodel;

import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;

@OriginatingElement(
    topLevelClass = RegisteredPushViewModel.class
)
public final class RegisteredPushViewModel_HiltModules {
  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public abstract static class BindsModule {
  }

  @Module
  @InstallIn(SingletonComponent.class)
  public static final class KeyModule {
    public static String provide() {
      // The literal repeats the package and class name of RegisteredPushViewModel, so moving or
      // renaming that class leaves this string out of step.
      return "com.galnozo.myusage.new_ui.viewmodel.RegisteredPushViewModel";
    }
  }
}
