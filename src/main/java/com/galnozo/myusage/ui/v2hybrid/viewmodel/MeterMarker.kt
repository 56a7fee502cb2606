package com.galnozo.myusage.ui.v2hybrid.viewmodel

import com.galnozo.myusage.ui.v2hybrid.model.Meter

/** The meters shown on the map are the account's meters. */
typealias MeterMarker = Meter
