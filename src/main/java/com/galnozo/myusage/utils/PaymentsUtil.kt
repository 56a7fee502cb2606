package com.galnozo.myusage.utils

import android.content.Context
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants

/**
 * Contains helper static methods for dealing with the Payments API.
 */
class PaymentsUtil {
    companion object {
        @JvmStatic
        fun getPaymentsClient(context: Context): PaymentsClient {
            return createPaymentsClient(context)
        }

        /**
         * Initializes the Google Payment API.
         *
         * @param context Required context.
         * @return PaymentsClient to use for payment checks.
         */
        private fun createPaymentsClient(context: Context): PaymentsClient {
            val walletOptions = Wallet.WalletOptions.Builder().setEnvironment(environment).build()
            return Wallet.getPaymentsClient(context, walletOptions)!!
        }

        /**
         * Always production, with no test switch here.
         */
        private val environment: Int
            get() {
                return WalletConstants.ENVIRONMENT_PRODUCTION
            }
    }
}
