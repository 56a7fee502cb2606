/*
 * Shows each emitted selected account in the activity's header labels and account spinner. A null
 * emission changes nothing.
 */
package com.galnozo.myusage.ui.v2hybrid

import com.galnozo.myusage.ui.v2hybrid.model.Account
import kotlinx.coroutines.flow.FlowCollector

class AccountUpdateCollector(private val activity: V2BottomNavigationActivity) : FlowCollector<Account?> {
    override suspend fun emit(value: Account?) {
        updateAccountViews(value)
    }

    private fun updateAccountViews(it: Account?) {
        it?.let { activeAccount ->
            activity.binding.secondLabelText.text = activeAccount.name
            activity.binding.firstLabelText.text = activeAccount.accountId

            val accounts = activity.sharedAccountViewModel.accountList.value
            // Uses Account equality; if the account is missing from the current list, indexOf
            // gives -1 and the spinner keeps its position, while the labels and adapter still
            // update.
            val index = accounts.indexOf(activeAccount)
            if (index != -1) {
                // false means the selection change is not animated.
                activity.binding.accountSpinner.setSelection(index, false)
            }
            // With any other adapter type, the cast gives null and the selected-name update is
            // skipped.
            val adapter = activity.binding.accountSpinner.adapter as? AccountSpinnerAdapter
            adapter?.setSelectedAccountName(activeAccount.name)
        }
    }
}
