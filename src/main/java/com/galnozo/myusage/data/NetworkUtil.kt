package com.galnozo.myusage.data

/**
 * Declares no members, and its companion object is empty.
 */
class NetworkUtil {

    companion object
}
