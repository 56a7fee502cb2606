/*
 * Entry point installed in the activity-level component; its inject method fills the injected
 * members of a BottomNavigationActivity instance.
 */
package com.galnozo.myusage.new_ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = BottomNavigationActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface BottomNavigationActivity_GeneratedInjector {
  void inject(BottomNavigationActivity bottomNavigationActivity);
}
