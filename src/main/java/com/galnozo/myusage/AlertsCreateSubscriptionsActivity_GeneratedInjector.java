package com.galnozo.myusage;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated entry point for AlertsCreateSubscriptionsActivity.
 *
 * @see AlertsCreateSubscriptionsActivity The activity this injector is generated for
 * @see dagger.hilt.android.AndroidEntryPoint The annotation that enables Hilt for the activity
 */
@OriginatingElement(topLevelClass = AlertsCreateSubscriptionsActivity.class)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface AlertsCreateSubscriptionsActivity_GeneratedInjector {
  /**
   * Hilt injects AlertsCreateSubscriptionsActivity through this method. The activity must stay
   * annotated for Hilt for this entry point to apply.
   */
  void inject(AlertsCreateSubscriptionsActivity alertsCreateSubscriptionsActivity);
}
