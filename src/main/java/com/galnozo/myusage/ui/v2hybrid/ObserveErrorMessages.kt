package com.galnozo.myusage.ui.v2hybrid

internal suspend fun V2BottomNavigationActivity.observeErrorMessages() {
    // observeEmuErrorCodes also collects sharedAccountViewModel.errors.
    sharedAccountViewModel.errors.collect(ErrorMessageCollector(activity = this))
}
