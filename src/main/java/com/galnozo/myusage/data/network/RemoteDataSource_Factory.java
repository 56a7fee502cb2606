/*
 * Dagger factory that assembles a RemoteDataSource from ten API dependencies. The constructor
 * stores one provider per dependency; each get() pulls one object from every provider in field
 * order and hands them all to newInstance, which calls the RemoteDataSource constructor. Whether
 * two RemoteDataSource objects share API instances depends only on what the providers return,
 * since this factory keeps no built objects. If any provider throws, no RemoteDataSource is built.
 */
package com.galnozo.myusage.data.network;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RemoteDataSource_Factory implements Factory<RemoteDataSource> {
  // One provider per RemoteDataSource constructor parameter, kept so every get() call can request
  // its dependencies again.
  private final Provider<ActivationApi> activationApiProvider;

  private final Provider<GetAccountV3Api> getAccountV3ApiProvider;

  private final Provider<GetAccountApi> getAccountApiProvider;

  private final Provider<OutageV3Api> outageV3ApiProvider;

  private final Provider<PushRegisterApi> pushRegisterApiProvider;

  private final Provider<AlertsApi> alertsApiProvider;

  private final Provider<GetIntervalDataApi> getIntervalDataApiProvider;

  private final Provider<GetPaymentsApi> getPaymentsApiProvider;

  private final Provider<GetEBillDataApi> getEBillDataApiProvider;

  private final Provider<OutageApi> outageApiProvider;

  // Only stores the providers; no provider is asked for a value until get() runs.
  public RemoteDataSource_Factory(Provider<ActivationApi> activationApiProvider,
      Provider<GetAccountV3Api> getAccountV3ApiProvider,
      Provider<GetAccountApi> getAccountApiProvider, Provider<OutageV3Api> outageV3ApiProvider,
      Provider<PushRegisterApi> pushRegisterApiProvider, Provider<AlertsApi> alertsApiProvider,
      Provider<GetIntervalDataApi> getIntervalDataApiProvider,
      Provider<GetPaymentsApi> getPaymentsApiProvider,
      Provider<GetEBillDataApi> getEBillDataApiProvider, Provider<OutageApi> outageApiProvider) {
    this.activationApiProvider = activationApiProvider;
    this.getAccountV3ApiProvider = getAccountV3ApiProvider;
    this.getAccountApiProvider = getAccountApiProvider;
    this.outageV3ApiProvider = outageV3ApiProvider;
    this.pushRegisterApiProvider = pushRegisterApiProvider;
    this.alertsApiProvider = alertsApiProvider;
    this.getIntervalDataApiProvider = getIntervalDataApiProvider;
    this.getPaymentsApiProvider = getPaymentsApiProvider;
    this.getEBillDataApiProvider = getEBillDataApiProvider;
    this.outageApiProvider = outageApiProvider;
  }

  @Override
  public RemoteDataSource get() {
    // Argument order must match newInstance's parameter list; all ten types differ, so a swapped
    // pair fails to compile rather than miswiring.
    return newInstance(activationApiProvider.get(), getAccountV3ApiProvider.get(), getAccountApiProvider.get(), outageV3ApiProvider.get(), pushRegisterApiProvider.get(), alertsApiProvider.get(), getIntervalDataApiProvider.get(), getPaymentsApiProvider.get(), getEBillDataApiProvider.get(), outageApiProvider.get());
  }

  // Lets callers build a RemoteDataSource from instances they already hold, with no providers
  // involved.
  public static RemoteDataSource newInstance(ActivationApi activationApi,
      GetAccountV3Api getAccountV3Api, GetAccountApi getAccountApi, OutageV3Api outageV3Api,
      PushRegisterApi pushRegisterApi, AlertsApi alertsApi, GetIntervalDataApi getIntervalDataApi,
      GetPaymentsApi getPaymentsApi, GetEBillDataApi getEBillDataApi, OutageApi outageApi) {
    return new RemoteDataSource(activationApi, getAccountV3Api, getAccountApi, outageV3Api, pushRegisterApi, alertsApi, getIntervalDataApi, getPaymentsApi, getEBillDataApi, outageApi);
  }
}
