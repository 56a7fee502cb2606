package com.galnozo.myusage.ui.v2hybrid.viewmodel

import com.google.android.gms.maps.model.LatLng

/** Represents a truck marker on the map. */
data class TruckMarker(val position: LatLng, val vehicleName: String)
