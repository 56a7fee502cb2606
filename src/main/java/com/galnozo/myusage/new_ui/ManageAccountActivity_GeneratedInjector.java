/*
 * Declares one method that injects a ManageAccountActivity, installed in the activity component,
 * with ManageAccountActivity recorded as its originating element.
 */
package com.galnozo.myusage.new_ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = ManageAccountActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface ManageAccountActivity_GeneratedInjector {
  void injectManageAccountActivity(ManageAccountActivity manageAccountActivity);
}
