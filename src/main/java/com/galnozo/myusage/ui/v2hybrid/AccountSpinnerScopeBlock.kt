/*
 * Starts two concurrent coroutines in the given scope: one observes the activity's accounts, the
 * other passes each selected account to AccountUpdateCollector.
 */
package com.galnozo.myusage.ui.v2hybrid

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AccountSpinnerScopeBlock(private val activity: V2BottomNavigationActivity) {
    fun start(coroutineScope: CoroutineScope) {
        coroutineScope.launch {
            activity.observeAccounts()
        }

        // Separate launch, so collection starts without waiting for observeAccounts to return.
        coroutineScope.launch {
            activity.sharedAccountViewModel.selectedAccount.collect(AccountUpdateCollector(activity))
        }
    }
}
