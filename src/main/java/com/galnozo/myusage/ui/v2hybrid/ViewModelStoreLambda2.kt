/*
 * Returns the activity's ViewModelStore, read afresh every time it is invoked.
 */
package com.galnozo.myusage.ui.v2hybrid

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreLambda2(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
