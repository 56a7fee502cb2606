/*
 * Mirrors whether a network is up into GlobalVariables' connected flag, and reports whether a SIM
 * is ready. init writes the current state once, then registers the shared callback, whose
 * onAvailable and onLost keep the flag updated. cleanUp unregisters that callback, so it belongs
 * after init.
 */
package com.galnozo.myusage.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import android.telephony.TelephonyManager
import com.galnozo.myusage.utils.GlobalVariables

/**
 * Keeps GlobalVariables' connected flag in step with the network while registered.
 */
class NetworkUtil(context: Context) {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun init() {
        // Seeds the flag at once so it holds the current state before any callback arrives.
        GlobalVariables.setNetworkConnected(connectivityManager.activeNetwork != null)
        // registerDefaultNetworkCallback exists only from API 24; older devices listen to networks
        // matching a default request instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else {
            connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), networkCallback)
        }
    }

    fun cleanUp() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    companion object {
        // One callback per process, so cleanUp on another instance removes the one init registered.
        private val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                GlobalVariables.setNetworkConnected(true)
            }

            override fun onLost(network: Network) {
                GlobalVariables.setNetworkConnected(false)
            }
        }

        @JvmStatic
        fun hasCellularNetwork(context: Context): Boolean {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // A missing, locked or not yet loaded SIM all give false.
            return telephonyManager.simState == TelephonyManager.SIM_STATE_READY
        }
    }
}
