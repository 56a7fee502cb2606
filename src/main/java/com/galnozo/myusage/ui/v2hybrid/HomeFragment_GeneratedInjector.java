/*
 * Entry point installed in Hilt's FragmentComponent, through which the component fills the
 * injected fields of a HomeFragment.
 */
package com.galnozo.myusage.ui.v2hybrid;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = HomeFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface HomeFragment_GeneratedInjector {
  void inject(HomeFragment homeFragment);
}
