/*
 * Holds navigation state for the screens that share this ViewModel. select and reset write a tab
 * and a URL into two private LiveData, which combinedState merges into one (tab, url) pair.
 * currentTab is a separate value that starts at TAB_HOME and is changed only by setCurrentTab. The
 * companion converts between tabs and menu item ids in both directions.
 */
package com.galnozo.myusage.new_ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galnozo.myusage.R

class NavigationStateViewModel: ViewModel() {

    /**
     * Writes the tab before the URL, as select does, so an active observer of combinedState first
     * sees (DEFAULT, old url) and then (DEFAULT, ""). It uses setValue, so it must be called on
     * the main thread.
     */
    fun reset() {
        selectedTab.value = NavigationTab.DEFAULT
        selectedUrl.value = ""
    }

    private val selectedTab = MutableLiveData<NavigationTab>()
    private val selectedUrl = MutableLiveData<String>()
    val combinedState = MediatorLiveData<Pair<NavigationTab, String?>>()

    fun select(item: NavigationTab, url: String){
        selectedTab.value = item
        selectedUrl.value = url
    }

    enum class NavigationTab{
        TAB_HOME,
        TAB_HISTORY,
        TAB_PAYMENT,
        TAB_OUTAGE,
        TAB_ALERT,
        DEFAULT
    }

    /**
     * This block must stay below the declarations of selectedTab, selectedUrl and combinedState,
     * because initializers and init blocks run in textual order. Each source rebuilds the pair
     * from its own new value plus the other's current value. A tab that was never set falls back
     * to DEFAULT.
     */
    init {
        combinedState.addSource(selectedTab) { tab ->
            combinedState.value = Pair(tab, selectedUrl.value)
        }
        combinedState.addSource(selectedUrl) { url ->
            combinedState.value = Pair(selectedTab.value ?: NavigationTab.DEFAULT, url)
        }
    }

    private val _currentTab = MutableLiveData(NavigationTab.TAB_HOME)
    val currentTab: LiveData<NavigationTab> get() = _currentTab

    fun setCurrentTab(tab: NavigationTab) {
        _currentTab.value = tab
    }

    companion object {
        @JvmStatic
        fun toMenuItemId(tab: NavigationTab): Int {
            return when (tab) {
                NavigationTab.TAB_HOME -> R.id.menu_home
                NavigationTab.TAB_HISTORY -> R.id.menu_history
                NavigationTab.TAB_PAYMENT -> R.id.menu_payment
                NavigationTab.TAB_OUTAGE -> R.id.menu_outage
                NavigationTab.TAB_ALERT -> R.id.menu_alert
                // Because of this mapping, toNavigationTab(toMenuItemId(DEFAULT)) yields TAB_HOME
                // rather than DEFAULT.
                NavigationTab.DEFAULT -> R.id.menu_home  // ✅ Default returns menu_home
            }
        }

        // ✅ Convert menuItemId to NavigationTab
        @JvmStatic
        fun toNavigationTab(itemId: Int): NavigationTab {
            return when (itemId) {
                R.id.menu_home -> NavigationTab.TAB_HOME
                R.id.menu_history -> NavigationTab.TAB_HISTORY
                R.id.menu_payment -> NavigationTab.TAB_PAYMENT
                R.id.menu_outage -> NavigationTab.TAB_OUTAGE
                R.id.menu_alert -> NavigationTab.TAB_ALERT
                else -> NavigationTab.DEFAULT  // ✅ Default for unknown IDs
            }
        }
    }

}
