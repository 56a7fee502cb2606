/*
 * Dagger factory for GetPaymentsApi without dependencies: get() calls the static newInstance(),
 * which constructs a new GetPaymentsApi every time. The nested holder creates a single factory
 * instance when that holder class is first initialized.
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
public final class GetPaymentsApi_Factory implements Factory<GetPaymentsApi> {
  @Override
  public GetPaymentsApi get() {
    return newInstance();
  }

  public static GetPaymentsApi newInstance() {
    return new GetPaymentsApi();
  }

  private static final class InstanceHolder {
    private static final GetPaymentsApi_Factory INSTANCE = new GetPaymentsApi_Factory();
  }
}
