/*
 * Hilt entry-point interface installed in the activity component; its inject method receives a
 * SplashActivity so Hilt can fill its injected members.
 */
package com.galnozo.myusage;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = SplashActivity.class)
@GeneratedEntryPoint
public interface SplashActivity_GeneratedInjector {
    void inject(SplashActivity splashActivity);
}
