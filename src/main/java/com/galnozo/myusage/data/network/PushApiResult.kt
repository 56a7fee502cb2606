/*
 * Pairs a string NetworkResult with a flag for push-sync origin.
 */
package com.galnozo.myusage.data.network

data class PushApiResult(val result: NetworkResult<String>, val isFromPushSync: Boolean)
