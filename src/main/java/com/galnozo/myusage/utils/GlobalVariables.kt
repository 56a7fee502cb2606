package com.galnozo.myusage.utils

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty
import timber.log.Timber

/*The Delegates.observable function takes two parameters: an initial value and a lambda function that
 will be executed whenever the property value changes. In this case, the lambda function simply logs
 the new value of the property using Timber. Note that the lambda function takes three parameters:
  the property itself, the old value, and the new value. In this case, we only care about the new value,
  so we can ignore the other two parameters using underscores (_).*/
object GlobalVariables {
    /**
     * The flag starts false. Delegates.observable runs the lambda after every assignment, even one
     * that keeps the same value, so each set logs at error level.
     */
    private val networkConnectedDelegate: ReadWriteProperty<Any?, Boolean> = Delegates.observable(false) { _, _, newValue ->
        Timber.e("Network connectivity: $newValue")
    }

    @set:JvmName("storeNetworkConnected")
    private var networkConnected by networkConnectedDelegate

    fun isNetworkConnected(): Boolean {
        return networkConnected
    }

    fun setNetworkConnected(connected: Boolean) {
        networkConnected = connected
    }
}
