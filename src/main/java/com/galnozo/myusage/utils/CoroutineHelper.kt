/*
 * Passes each StateFlow value to a callback while the owner is at least STARTED, inside its
 * lifecycleScope, so all work ends when the owner is destroyed.
 */
package com.galnozo.myusage.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

object CoroutineHelper {
    @JvmStatic
    fun <T> observeStateFlow(
        owner: LifecycleOwner,
        stateFlow: StateFlow<T>,
        observer: (T) -> Unit
    ) {
        val scope = owner.lifecycleScope
        scope.launch {
            // Collection stops on stop and restarts on each start; a StateFlow hands its current
            // value to each new collector, so the observer gets it again.
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                stateFlow.collect { value ->
                    observer(value)
                }
            }
        }
    }
}
