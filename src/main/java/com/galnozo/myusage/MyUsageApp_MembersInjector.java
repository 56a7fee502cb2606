/*
 * Sets MyUsageApp's pushSyncManager by direct field assignment, so that field must stay
 * non-private and reachable from this package.
 */
package com.galnozo.myusage;

import com.galnozo.myusage.domain.PushSyncManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

@DaggerGenerated
@QualifierMetadata
public final class MyUsageApp_MembersInjector {
    public static void injectPushSyncManager(MyUsageApp myUsageApp, PushSyncManager pushSyncManager) {
        myUsageApp.pushSyncManager = pushSyncManager;
    }
}
