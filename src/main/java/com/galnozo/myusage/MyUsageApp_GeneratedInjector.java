/*
 * Installed in SingletonComponent rather than the activity component; SingletonC implements it, so
 * the application object is injected from the root component.
 */
package com.galnozo.myusage;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
@OriginatingElement(topLevelClass = MyUsageApp.class)
public interface MyUsageApp_GeneratedInjector {
    void inject(MyUsageApp myUsageApp);
}
