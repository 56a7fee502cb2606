/*
 * Dagger factory for AlertsApi with no dependencies; get() delegates to newInstance(), which
 * constructs a new AlertsApi on every call. The nested holder's factory is created only when that
 * holder class is first initialized.
 */
package com.galnozo.myusage.data.network;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AlertsApi_Factory implements Factory<AlertsApi> {
  @Override
  public AlertsApi get() {
    return newInstance();
  }

  public static AlertsApi newInstance() {
    return new AlertsApi();
  }

  private static final class InstanceHolder {
    private static final AlertsApi_Factory INSTANCE = new AlertsApi_Factory();
  }
}
