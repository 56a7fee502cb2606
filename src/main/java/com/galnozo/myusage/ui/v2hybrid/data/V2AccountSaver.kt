package com.galnozo.myusage.ui.v2hybrid.data

import com.galnozo.myusage.models.ws.Account
import com.galnozo.myusage.orm.AccountSavedEventListener
import com.galnozo.myusage.orm.SaveAccountClient
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber

/**
 * V2AccountSaver
 * Saves accounts to the V2 database storage.
 */
class V2AccountSaver @Inject constructor(
) {
    /**
     * saveAccountsToDb
     * Saves a list of accounts using the V2 SaveAccountClient.
     * Uses suspendCancellableCoroutine to turn the callback into a suspending call.
     */
    suspend fun saveAccountsToDb(accounts: List<Account>,loginId: String): Boolean {
        // The call suspends until a listener callback resumes it, or until the coroutine is
        // cancelled.
        return suspendCancellableCoroutine { continuation ->
            val saveClient = SaveAccountClient()
            saveClient.setAccountLogin(loginId)
            saveClient.addListener(object : AccountSavedEventListener {
                override fun onAccountSaved() {
                    // The isActive guards stop a second resume after cancellation or an earlier
                    // callback. Resuming twice throws IllegalStateException.
                    if (continuation.isActive) {
                        Timber.e("SSO GetAccount V2 Model Save Failed")
                        continuation.resumeWithException(Exception("Failed to save account models to the database."))
                    }
                }

                override fun onAccountSavedWithId(loginAccount: String) {
                    // A save that reports an id completes with true.
                    if (continuation.isActive) continuation.resume(true)
                }
            })

            saveClient.execute(*accounts.toTypedArray())

            // Cleanup: ensure V2 cancels the background task if the coroutine is cancelled
            continuation.invokeOnCancellation {
                // The background task is cancelled when the waiting coroutine is cancelled.
                saveClient.cancel(true)
            }
        }
    }
}
