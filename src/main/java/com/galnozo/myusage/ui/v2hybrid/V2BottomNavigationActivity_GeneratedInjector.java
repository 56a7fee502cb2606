/*
 * Entry point installed in Hilt's ActivityComponent; the activity's Hilt base class casts its
 * component to it and calls inject.
 */
package com.galnozo.myusage.ui.v2hybrid;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = V2BottomNavigationActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface V2BottomNavigationActivity_GeneratedInjector {
  void inject(V2BottomNavigationActivity v2BottomNavigationActivity);
}
