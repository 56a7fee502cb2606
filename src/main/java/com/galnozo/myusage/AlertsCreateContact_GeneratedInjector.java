package com.galnozo.myusage;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated entry point for AlertsCreateContact.
 *
 * @see AlertsCreateContact The activity this injector is generated for
 * @see dagger.hilt.android.AndroidEntryPoint The annotation that enables Hilt for the activity
 */
@OriginatingElement(topLevelClass = AlertsCreateContact.class)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface AlertsCreateContact_GeneratedInjector {
  /**
   * Injects dependencies into the AlertsCreateContact.
   *
   * @param alertsCreateContact The AlertsCreateContact to inject dependencies into
   */
  void inject(AlertsCreateContact alertsCreateContact);
}
