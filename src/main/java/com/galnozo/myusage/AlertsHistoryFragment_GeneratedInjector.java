package com.galnozo.myusage;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated entry point for AlertsHistoryFragment.
 *
 * @see AlertsHistoryFragment The fragment this injector is generated for
 * @see dagger.hilt.android.AndroidEntryPoint The annotation that enables Hilt for the fragment
 */
@OriginatingElement(topLevelClass = AlertsHistoryFragment.class)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface AlertsHistoryFragment_GeneratedInjector {
  /**
   * Injects dependencies into the AlertsHistoryFragment.
   *
   * @param alertsHistoryFragment The AlertsHistoryFragment to inject dependencies into
   */
  void inject(AlertsHistoryFragment alertsHistoryFragment);
}
