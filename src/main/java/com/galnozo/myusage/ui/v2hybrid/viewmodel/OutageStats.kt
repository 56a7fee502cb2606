/*
 * Groups outage, customer and call counts into one immutable value of plain integers.
 */
package com.galnozo.myusage.ui.v2hybrid.viewmodel

data class OutageStats(
        val totalOutages: Int,
        val customersAffected: Int,
        val customersRestored: Int,
        val customersOutNow: Int,
        val totalCalls: Int,
        val callsLastHour: Int
    )
