package com.galnozo.myusage.ui.v2hybrid.viewmodel

import com.google.android.gms.maps.model.LatLng

/** An outage area on the map, with its status and last update. */
data class OutagePolygon(val points: List<LatLng>, val outageStatus: String, val lastUpdateTime: String)
