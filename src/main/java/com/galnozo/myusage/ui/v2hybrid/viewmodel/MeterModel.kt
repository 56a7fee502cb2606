package com.galnozo.myusage.ui.v2hybrid.viewmodel

import com.galnozo.myusage.ui.v2hybrid.model.Meter

/** The meters offered in the report spinner are the account's meters. */
typealias MeterModel = Meter
