/*
 * Immutable screen state for the outage view, covering loading and error status, history, map
 * markers and polygons, the stats panel and report submission. The defaults describe a loading
 * screen with empty lists, a hidden panel and no report outcome.
 */
package com.galnozo.myusage.ui.v2hybrid.viewmodel

import android.net.Uri

/**
 * All fields are vals, so any change means a new instance, for example through the generated
 * copy().
 */
data class OutageUiState(
    // General state and history
    val isLoading: Boolean = true,
    val error: String? = null,
    val history: List<OutageHistoryItem> = emptyList(),
    
    // Meter selection fields
    val meterMarkers: List<MeterMarker> = emptyList(),
    val hasOutageData: Boolean = false,
    
    // Stats panel visibility
    val isStatsPanelVisible: Boolean = false,
    val outageStats: OutageStats? = null,
    
    // Map feature fields
    val outagePolygons: List<OutagePolygon> = emptyList(),
    val truckMarkers: List<TruckMarker> = emptyList(),
        val metersForSpinner: List<MeterModel> = emptyList(),

    // Outage entry/reporting fields
    val selectedImages: List<Uri?> = emptyList(),
    val isSubmittingReport: Boolean = false,
    val reportSuccess: Boolean? = null,
    val showExtraInfoFields: Boolean = false
)
