/*
 * Models each outcome of a network call as one sealed class that carries an untyped data payload
 * and an optional message, and callers branch on the subtype.
 */
package com.galnozo.myusage.data.network

sealed class NetworkResult<out T>(val data: Any? = null, val message: String? = null) {
    /**
     * Success sets only data; the SOAP APIs in this package pass it JSON or plain reply text.
     */
    class Success<T>(data: Any?) : NetworkResult<T>(data)

    class Error<T>(message: String?, data: Any? = null) : NetworkResult<T>(data, message)

    /**
     * Because T is declared out, Loading, typed as NetworkResult<Nothing>, can stand in for any
     * NetworkResult<T>.
     */
    class Loading : NetworkResult<Nothing>()

    class ActivationError<T>(message: String?, data: Any?) : NetworkResult<T>(data, message)

    class ActivationResetPassword<T>(message: String?, data: Any? = null) :
        NetworkResult<T>(data, message)

    class GetAccountInvalidToken<T>(message: String?, data: Any? = null) :
        NetworkResult<T>(data, message)

    class GetAccountNoAccountError<T>(message: String?, data: Any? = null) :
        NetworkResult<T>(data, message)

    class ConnectionError<T>(message: String?, data: Any? = null) :
        NetworkResult<T>(data, message)

    class OutageV3SoapError<T>(message: String?, data: Any? = null) :
        NetworkResult<T>(data, message)
}
