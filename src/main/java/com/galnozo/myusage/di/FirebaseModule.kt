/*
 * Hands Hilt the FirebaseMessaging object from FirebaseMessaging.getInstance(), which serves the
 * default Firebase app; the method is unscoped, so that call repeats on each injection.
 */
package com.galnozo.myusage.di

import com.google.firebase.messaging.FirebaseMessaging
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Module providing Firebase-related dependencies
 */
@Module
@InstallIn(SingletonComponent::class)
class FirebaseModule {

    /**
     * Provides FirebaseMessaging instance
     */
    @Provides
    fun provideFirebaseMessaging(): FirebaseMessaging {
        return FirebaseMessaging.getInstance()
    }
}
