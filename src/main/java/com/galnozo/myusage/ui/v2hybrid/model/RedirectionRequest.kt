/*
 * Turns a screen tag, an account and an optional meter into either no redirection or a web view
 * navigation that names a target tab, keeping the tag as given.
 */
package com.galnozo.myusage.ui.v2hybrid.model

sealed class RedirectionRequest {
    data object None : RedirectionRequest()
    data class WebViewNavigation(
        val accountId: String,
        val targetTab: V2Tab,
        val screenTag: String,
        val params: Map<String, String> = emptyMap()
    ) : RedirectionRequest()

    companion object{
        fun createRedirection(accountId: String,screenTag: String?, meterId: String?):RedirectionRequest{
            var redirection:RedirectionRequest = None;
            val params = mutableMapOf<String, String>()
           // A null or empty meterId adds no entry, so the map stays empty.
           if(!meterId.isNullOrEmpty()) params["meterId"] = meterId
            screenTag?.also {
                // A null or unrecognised tag leaves None, and only UsageV2 passes the meter on;
                // for example, (A1, UsageV2, M7) gives HISTORY with meterId=M7.
                redirection = when(it){
                    "BalanceV2" -> WebViewNavigation(accountId,targetTab = V2Tab.HISTORY,screenTag = it)
                    "DefaultV2", "SummaryV2"-> WebViewNavigation(accountId,targetTab = V2Tab.HOME, screenTag = it)
                    "UsageV2" -> WebViewNavigation(accountId,targetTab = V2Tab.HISTORY, screenTag = it, params =params)
                    "PaymentV2" -> WebViewNavigation(accountId,targetTab = V2Tab.PAYMENT, screenTag = it)
                    else -> redirection

                }


            }

            return redirection;

        }

    }
}
