/*
 * Declares how LoginActivity is injected; it is installed in ActivityComponent, and ActivityC
 * implements it so the activity's component can be cast to this type.
 */
package com.galnozo.myusage;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = LoginActivity.class)
public interface LoginActivity_GeneratedInjector {
    void inject(LoginActivity loginActivity);
}
