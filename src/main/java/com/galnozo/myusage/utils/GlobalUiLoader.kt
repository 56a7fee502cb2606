/*
 * Holds one process-wide loading flag in a StateFlow: setLoading writes it, and collectors of
 * getLoadingStateFlow see the latest value.
 */
package com.galnozo.myusage.utils

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class GlobalUiLoader {
    companion object {
        private val _loadingState = MutableStateFlow(false)

        @JvmStatic
        fun setLoading(loading: Boolean) {
            _loadingState.value = loading
        }

        @JvmStatic
        fun getLoadingStateFlow(): StateFlow<Boolean> = _loadingState
    }
}
