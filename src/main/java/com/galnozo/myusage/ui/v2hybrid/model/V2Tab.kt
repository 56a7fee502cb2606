package com.galnozo.myusage.ui.v2hybrid.model

/**
 * createRedirection only targets HOME, HISTORY and PAYMENT, never ALERTS or OUTAGE.
 */
enum class V2Tab {
    HOME,       // Summary Page
    HISTORY,    // Balance/Usage History
    PAYMENT,    // Payment Page
    ALERTS,
    OUTAGE      // Outage Tab
}
