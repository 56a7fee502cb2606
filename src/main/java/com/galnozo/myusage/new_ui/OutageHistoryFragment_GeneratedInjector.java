/*
 * Declares the Hilt entry point, installed in the fragment component, through which
 * OutageHistoryFragment receives its injected members; it pairs with that fragment's
 * @AndroidEntryPoint annotation.
 */
package com.galnozo.myusage.new_ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = OutageHistoryFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface OutageHistoryFragment_GeneratedInjector {
  void injectOutageHistoryFragment(OutageHistoryFragment outageHistoryFragment);
}
