/*
 * Lets Hilt inject the network API classes. Each one is made by its no-argument constructor, and
 * the providers share nothing. No method has a scope annotation, so every injection point gets a
 * fresh instance. Any state an API object keeps therefore lives only as long as the class that
 * received it.
 */
package com.galnozo.myusage.di

import com.galnozo.myusage.data.network.ActivationApi
import com.galnozo.myusage.data.network.AlertsApi
import com.galnozo.myusage.data.network.GetAccountV3Api
import com.galnozo.myusage.data.network.GetEBillDataApi
import com.galnozo.myusage.data.network.GetIntervalDataApi
import com.galnozo.myusage.data.network.GetPaymentsApi
import com.galnozo.myusage.data.network.OutageApi
import com.galnozo.myusage.data.network.OutageV3Api
import com.galnozo.myusage.data.network.PushRegisterApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Module providing network-related dependencies
 */
@Module
@InstallIn(SingletonComponent::class)
class NetworkModule {

    /**
     * Provides AlertsApi instance
     */
    @Provides
    fun provideAlertsApi(): AlertsApi {
        // A new object is made on each call, so two classes that inject AlertsApi never hold the
        // same instance.
        return AlertsApi()
    }

    /**
     * Provides GetIntervalDataApi instance
     */
    @Provides
    fun provideGetIntervalDataApi(): GetIntervalDataApi {
        return GetIntervalDataApi()
    }

    /**
     * Provides GetAccountV3Api instance
     */
    @Provides
    fun provideGetAccountV3Api(): GetAccountV3Api {
        return GetAccountV3Api()
    }

    /**
     * Provides PushRegisterApi instance
     */
    @Provides
    fun providePushRegisterApi(): PushRegisterApi {
        return PushRegisterApi()
    }

    /**
     * Provides OutageApi instance
     */
    @Provides
    fun provideOutageApi(): OutageApi {
        return OutageApi()
    }

    /**
     * Provides OutageV3Api instance
     */
    @Provides
    fun provideOutageV3Api(): OutageV3Api {
        // OutageApi and OutageV3Api are separate types, so each is bound on its own, and a request
        // for one never yields the other.
        return OutageV3Api()
    }

    /**
     * Provides GetPaymentsApi instance
     */
    @Provides
    fun provideGetPaymentsApi(): GetPaymentsApi {
        return GetPaymentsApi()
    }

    /**
     * Provides GetEBillDataApi instance
     */
    @Provides
    fun provideGetEBillDataApi(): GetEBillDataApi {
        return GetEBillDataApi()
    }
    
    /**
     * Provides ActivationApi instance
     */
    @Provides
    fun provideActivationApi(): ActivationApi {
        return ActivationApi()
    }
}
