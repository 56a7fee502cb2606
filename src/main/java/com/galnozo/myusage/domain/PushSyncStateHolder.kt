/*
 * Holds one shared Boolean that PushSyncManager sets to true while a push request runs, exposed
 * read-only as a StateFlow.
 */
package com.galnozo.myusage.domain

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@Singleton
class PushSyncStateHolder @Inject constructor() {
    private val _state = MutableStateFlow(false)
    val state: StateFlow<Boolean> = _state

    fun setPending(isPending: Boolean) {
        _state.value = isPending
    }
}
