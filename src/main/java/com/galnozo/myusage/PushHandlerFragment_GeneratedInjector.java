/*
 * Hilt entry point in the fragment component whose one method lets Hilt inject a
 * PushHandlerFragment; @OriginatingElement ties it to that class.
 */
package com.galnozo.myusage;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

// Hilt entry point that injects PushHandlerFragment.
@OriginatingElement(
    topLevelClass = PushHandlerFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface PushHandlerFragment_GeneratedInjector {
  void injectPushHandlerFragment(PushHandlerFragment pushHandlerFragment);
}
