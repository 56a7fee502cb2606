/*
 * Declares the inject method for ManageAlertsActivity on ActivityComponent; ActivityC implements
 * it, so the activity's component can be cast to this type when the activity is injected.
 */
package com.galnozo.myusage;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = ManageAlertsActivity.class)
public interface ManageAlertsActivity_GeneratedInjector {
    void inject(ManageAlertsActivity manageAlertsActivity);
}
