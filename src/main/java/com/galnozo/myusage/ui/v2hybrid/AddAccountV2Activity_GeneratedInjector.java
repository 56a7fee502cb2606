/*
 * Hilt entry point installed in the activity component; its inject method fills an
 * AddAccountV2Activity's fields and is called once from Hilt_AddAccountV2Activity.
 */
package com.galnozo.myusage.ui.v2hybrid;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AddAccountV2Activity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface AddAccountV2Activity_GeneratedInjector {
  void inject(AddAccountV2Activity addAccountV2Activity);
}
