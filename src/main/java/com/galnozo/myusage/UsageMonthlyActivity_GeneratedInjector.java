/*
 * Hilt entry-point interface installed in the activity component; its inject method receives a
 * UsageMonthlyActivity so Hilt can populate that activity's injected members.
 */
package com.galnozo.myusage;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = UsageMonthlyActivity.class)
@GeneratedEntryPoint
public interface UsageMonthlyActivity_GeneratedInjector {
    void inject(UsageMonthlyActivity usageMonthlyActivity);
}
