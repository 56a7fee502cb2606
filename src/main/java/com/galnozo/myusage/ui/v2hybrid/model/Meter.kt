/*
 * Holds one meter's account, identifiers, service, units, status and location.
 */
package com.galnozo.myusage.ui.v2hybrid.model

data class Meter(val accountId: String?,val pamsMeterId:Long,val meterId : String?,val service: String?, val units: String?, val status: String?,val locationLat:String?,val locationLon:String?)
