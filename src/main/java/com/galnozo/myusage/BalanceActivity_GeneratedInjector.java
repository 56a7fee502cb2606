/*
 * Hilt entry point installed in the activity component; it declares the inject method through
 * which BalanceActivity receives its dependencies.
 */
package com.galnozo.myusage;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = BalanceActivity.class)
@GeneratedEntryPoint
public interface BalanceActivity_GeneratedInjector {

    void inject(BalanceActivity activity);
}
