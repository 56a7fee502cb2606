/*
 * Dagger factory for GetAccountApi, which needs no dependencies: each get() call goes through the
 * static newInstance() and returns a newly constructed GetAccountApi. The private holder class
 * creates one factory instance upon its own first initialization.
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
public final class GetAccountApi_Factory implements Factory<GetAccountApi> {
  @Override
  public GetAccountApi get() {
    return newInstance();
  }

  public static GetAccountApi newInstance() {
    return new GetAccountApi();
  }

  private static final class InstanceHolder {
    private static final GetAccountApi_Factory INSTANCE = new GetAccountApi_Factory();
  }
}
