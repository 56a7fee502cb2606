/*
 * Holds the in-memory session state for the hybrid UI: the loaded accounts, the selected account
 * and any pending redirection, each exposed read-only as a StateFlow that observers collect.
 * Writers go through the setters, and reset returns every value, including the sessionHandled
 * flag, to its initial state.
 */
package com.galnozo.myusage.ui.v2hybrid.data.repository

import com.galnozo.myusage.ui.v2hybrid.model.Account
import com.galnozo.myusage.ui.v2hybrid.model.RedirectionRequest
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class AccountSessionRepository @Inject constructor() {

    private val mutableAccounts =
        MutableStateFlow<List<Account>>(emptyList())

    val accounts: StateFlow<List<Account>> =
        mutableAccounts.asStateFlow()

    private val mutableSelectedAccount =
        MutableStateFlow<Account?>(null)

    val selectedAccount: StateFlow<Account?> =
        mutableSelectedAccount.asStateFlow()

    private val mutableRedirection =
        MutableStateFlow<RedirectionRequest>(RedirectionRequest.None)

    val redirection: StateFlow<RedirectionRequest> =
        mutableRedirection.asStateFlow()

    /**
     * Public and atomic, so callers can use compareAndSet to handle a session once; only reset
     * clears it.
     */
    val sessionHandled = AtomicBoolean(false)

    /**
     * Leaves selectedAccount untouched, so a selection can outlive a new list that no longer
     * contains it.
     */
    fun setAccounts(accounts: List<Account>) {
        mutableAccounts.value = accounts
    }

    fun setSelectedAccount(account: Account?) {
        mutableSelectedAccount.value = account
    }

    fun setRedirection(request: RedirectionRequest) {
        mutableRedirection.value = request
    }

    fun resetRedirection() {
        mutableRedirection.value = RedirectionRequest.None
    }

    fun reset() {

        mutableAccounts.value = emptyList()

        mutableSelectedAccount.value = null

        mutableRedirection.value = RedirectionRequest.None

        sessionHandled.set(false)
    }
}
