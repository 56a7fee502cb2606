/*
 * Exposes the singleton-component AccountSessionRepository to code that Hilt does not construct,
 * which can fetch it through Hilt's EntryPointAccessors.
 */
package com.galnozo.myusage.di

import com.galnozo.myusage.ui.v2hybrid.data.repository.AccountSessionRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface SessionRepositoryEntryPoint {
    fun getAccountSessionRepository(): AccountSessionRepository
}
