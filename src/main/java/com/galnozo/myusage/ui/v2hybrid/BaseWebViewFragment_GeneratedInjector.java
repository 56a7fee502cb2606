/*
 * Hilt entry point in the fragment component; its inject method fills a BaseWebViewFragment's
 * fields when Hilt_BaseWebViewFragment calls it.
 */
package com.galnozo.myusage.ui.v2hybrid;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = BaseWebViewFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface BaseWebViewFragment_GeneratedInjector {
  void inject(BaseWebViewFragment baseWebViewFragment);
}
