/*
 * Turns each tab-switch command into a tab navigation on the activity, then asks the shared view
 * model to clear the command.
 */
package com.galnozo.myusage.ui.v2hybrid

import com.galnozo.myusage.ui.v2hybrid.viewmodel.NavigationCommand
import kotlinx.coroutines.flow.FlowCollector

internal class NavigationCommandCollector(
    private val activity: V2BottomNavigationActivity
) : FlowCollector<NavigationCommand> {

    override suspend fun emit(value: NavigationCommand) {
        // Only SwitchTab has a branch, so any other command is ignored.
        when (value) {
            is NavigationCommand.SwitchTab -> {
                activity.navigateToTab(
                    targetTab = value.tab,
                    targetUrl = value.url,
                )
                activity.sharedAccountViewModel.clearTabSwitchCommand()
            }
        }
    }
}
