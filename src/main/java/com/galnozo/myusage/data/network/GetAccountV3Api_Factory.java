/*
 * Dagger factory for GetAccountV3Api, built without dependencies: get() forwards to newInstance(),
 * which returns a new GetAccountV3Api on every call. The nested holder creates its single factory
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
public final class GetAccountV3Api_Factory implements Factory<GetAccountV3Api> {
  @Override
  public GetAccountV3Api get() {
    return newInstance();
  }

  public static GetAccountV3Api newInstance() {
    return new GetAccountV3Api();
  }

  private static final class InstanceHolder {
    private static final GetAccountV3Api_Factory INSTANCE = new GetAccountV3Api_Factory();
  }
}
