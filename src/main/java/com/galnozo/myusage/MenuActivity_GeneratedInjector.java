/*
 * Inject method for MenuActivity on the activity component; ActivityC implements it, so an
 * activity's component can be cast to this type for injection.
 */
package com.galnozo.myusage;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = MenuActivity.class)
public interface MenuActivity_GeneratedInjector {
    void inject(MenuActivity menuActivity);
}
