package com.galnozo.myusage.ui.v2hybrid.viewmodel

/** One reported outage in the history list. */
data class OutageHistoryItem(val id: String, val date: String, val title: String)
