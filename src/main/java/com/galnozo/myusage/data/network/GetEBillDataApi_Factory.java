/*
 * Dagger factory for GetEBillDataApi with no dependencies; get() and the static newInstance() each
 * return a freshly constructed GetEBillDataApi and keep none. The nested holder builds one factory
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
public final class GetEBillDataApi_Factory implements Factory<GetEBillDataApi> {
  @Override
  public GetEBillDataApi get() {
    return newInstance();
  }

  public static GetEBillDataApi newInstance() {
    return new GetEBillDataApi();
  }

  private static final class InstanceHolder {
    private static final GetEBillDataApi_Factory INSTANCE = new GetEBillDataApi_Factory();
  }
}
