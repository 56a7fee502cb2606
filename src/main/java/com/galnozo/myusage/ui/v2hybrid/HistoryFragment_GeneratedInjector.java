/*
 * Entry point installed in Hilt's FragmentComponent, through which the component fills the
 * injected fields of a HistoryFragment.
 */
package com.galnozo.myusage.ui.v2hybrid;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = HistoryFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface HistoryFragment_GeneratedInjector {
  void inject(HistoryFragment historyFragment);
}
