/*
 * Function that returns the activity's default ViewModel factory, read at each call rather than at
 * construction.
 */
package com.galnozo.myusage.ui.v2hybrid

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryLambda1(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
