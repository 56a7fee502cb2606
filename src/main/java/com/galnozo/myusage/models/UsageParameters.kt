package com.galnozo.myusage.models

import java.util.Date

/**
 * A mutable data holder whose five fields all accept null.
 */
data class UsageParameters(
    var usageAmount: Int?,
    var meterId: Long?,
    var accountId: String?,
    var createDate: Date?,
    var meterServiceId: String?
)
