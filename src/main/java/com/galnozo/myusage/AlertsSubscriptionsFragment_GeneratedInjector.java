/*
 * Hilt entry point in FragmentComponent whose inject method lets Hilt supply
 * AlertsSubscriptionsFragment's dependencies when the fragment attaches.
 */
package com.galnozo.myusage;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = AlertsSubscriptionsFragment.class)
public interface AlertsSubscriptionsFragment_GeneratedInjector {
    void inject(AlertsSubscriptionsFragment alertsSubscriptionsFragment);
}
