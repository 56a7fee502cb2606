/*
 * Declares the Hilt entry point installed in FragmentComponent through which
 * AlertsContactsFragment receives its injected dependencies.
 */
package com.galnozo.myusage;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

// Generated file. Do not modify!
@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = AlertsContactsFragment.class)
@GeneratedEntryPoint
public interface AlertsContactsFragment_GeneratedInjector {
  void injectAlertsContactsFragment(AlertsContactsFragment fragment);
}
