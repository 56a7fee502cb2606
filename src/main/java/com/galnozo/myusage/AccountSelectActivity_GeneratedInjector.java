/*
 * Declares a Hilt entry point that injects dependencies into an AccountSelectActivity instance,
 * with an empty InstallIn component list.
 */
package com.galnozo.myusage;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn({})
@OriginatingElement( topLevelClass= AccountSelectActivity.class)

@GeneratedEntryPoint
public interface AccountSelectActivity_GeneratedInjector {

  void injectAccountSelectActivity(AccountSelectActivity accountSelectActivity);
}
