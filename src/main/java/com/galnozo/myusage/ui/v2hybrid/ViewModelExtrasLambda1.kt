/*
 * Supplies ViewModel creation extras: the producer's result if a producer was given and it returns
 * non-null, otherwise the activity's default extras.
 */
package com.galnozo.myusage.ui.v2hybrid

import androidx.activity.ComponentActivity

class ViewModelExtrasLambda1(private val extrasProducer: (() -> androidx.lifecycle.viewmodel.CreationExtras?)?, private val activity: ComponentActivity) : () -> androidx.lifecycle.viewmodel.CreationExtras {
    override fun invoke(): androidx.lifecycle.viewmodel.CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
