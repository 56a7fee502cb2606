package com.galnozo.myusage.ui.v2hybrid.data.repository

import com.galnozo.myusage.ui.v2hybrid.viewmodel.OutagePolygon
import com.galnozo.myusage.ui.v2hybrid.viewmodel.OutageStats
import com.galnozo.myusage.ui.v2hybrid.viewmodel.TruckMarker

/**
 * OutageDataResponse — all data returned from a single fetch.
 */
data class OutageDataResponse(
    val stats: OutageStats,
    val outages: List<OutagePolygon>,
    val trucks: List<TruckMarker>
)
