/*
 * Entry point installed in Hilt's FragmentComponent, through which the component fills the
 * injected fields of an OutageFragment.
 */
package com.galnozo.myusage.ui.v2hybrid.outage;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = OutageFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface OutageFragment_GeneratedInjector {
  void inject(OutageFragment outageFragment);
}
