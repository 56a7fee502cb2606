package com.galnozo.myusage;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

// Generated file. Do not modify!
@InstallIn
@OriginatingElement
@GeneratedEntryPoint
public interface AlertsContactsFragment_GeneratedInjector {
  /**
   * Hilt's generated component implements this to inject AlertsContactsFragment.
   */
  void injectAlertsContactsFragment(AlertsContactsFragment fragment);
}
