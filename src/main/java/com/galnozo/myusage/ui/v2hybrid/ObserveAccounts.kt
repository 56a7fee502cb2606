/*
 * Runs until the account flow ends, feeding each list to AccountsCollector.
 */
package com.galnozo.myusage.ui.v2hybrid

internal suspend fun V2BottomNavigationActivity.observeAccounts() {
    sharedAccountViewModel.accountList.collect(AccountsCollector(activity = this))
}
