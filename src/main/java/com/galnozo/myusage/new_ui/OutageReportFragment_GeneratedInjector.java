/*
 * Hilt entry point installed in the fragment component, through which OutageReportFragment
 * receives its injected members by calling inject.
 */
package com.galnozo.myusage.new_ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = OutageReportFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface OutageReportFragment_GeneratedInjector {
  void inject(OutageReportFragment outageReportFragment);
}
