/*
 * Dagger factory for GetIntervalDataApi, which takes no constructor arguments: each get() call
 * delegates to newInstance() and returns a new GetIntervalDataApi. The private holder class
 * creates its one factory instance when that holder class is first initialized.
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
public final class GetIntervalDataApi_Factory implements Factory<GetIntervalDataApi> {
  @Override
  public GetIntervalDataApi get() {
    return newInstance();
  }

  public static GetIntervalDataApi newInstance() {
    return new GetIntervalDataApi();
  }

  private static final class InstanceHolder {
    private static final GetIntervalDataApi_Factory INSTANCE = new GetIntervalDataApi_Factory();
  }
}
