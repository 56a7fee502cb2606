/*
 * Feeds each emitted account list into the activity's account spinner and header. It shows the
 * dropdown icon and wires click handlers only when there is more than one account. Both click
 * handlers open the spinner and animate the arrow up, and the activity's spinnerArrowPending flag
 * stops the animation from repeating while the flag is set.
 */
package com.galnozo.myusage.ui.v2hybrid

import android.view.View
import com.galnozo.myusage.ui.v2hybrid.model.Account
import kotlinx.coroutines.flow.FlowCollector

internal class AccountsCollector(
    private val activity: V2BottomNavigationActivity
) : FlowCollector<List<Account>> {

    override suspend fun emit(value: List<Account>) {
        // An empty list leaves the spinner, icon, clickability and listeners exactly as they were.
        if (value.isNotEmpty()) {
            activity.binding.accountSpinner.setAdapter(
                AccountSpinnerAdapter(activity, value),
            )
            // For example, one account makes the icon GONE and the header non-clickable, while two
            // or more make both clickable.
            val showDropdown = value.size > 1
            activity.binding.secondIcon.visibility =
                if (showDropdown) View.VISIBLE else View.GONE
            activity.binding.headerLayout.isClickable = showDropdown
            activity.binding.secondIcon.isClickable = showDropdown
            if (showDropdown) {
                activity.binding.secondIcon.setOnClickListener { onDropdownClick(activity, it) }
                activity.binding.headerLayout.setOnClickListener { onAccountSelectorClick(activity, it) }
            }
        }
    }

    private fun onDropdownClick(activity: V2BottomNavigationActivity, view: View) {
        activity.binding.accountSpinner.performClick()
        if (!activity.spinnerArrowPending) {
            activity.animateSpinnerArrow(pointUp = true)
            activity.spinnerArrowPending = true
        }
    }

    private fun onAccountSelectorClick(activity: V2BottomNavigationActivity, view: View) {
        activity.binding.accountSpinner.performClick()
        if (!activity.spinnerArrowPending) {
            activity.animateSpinnerArrow(pointUp = true)
            activity.spinnerArrowPending = true
        }
    }
}
