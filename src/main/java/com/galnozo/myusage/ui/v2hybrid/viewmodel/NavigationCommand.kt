/*
 * Command to switch to the given tab and load its URL.
 */
package com.galnozo.myusage.ui.v2hybrid.viewmodel

import com.galnozo.myusage.ui.v2hybrid.model.V2Tab

sealed class NavigationCommand {
        data class SwitchTab(val tab: V2Tab, val url: String) : NavigationCommand()
    }
