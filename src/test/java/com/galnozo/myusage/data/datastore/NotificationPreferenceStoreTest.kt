/*
 * Checks the DataStore-backed notification switch: it reads true while nothing is stored, keeps
 * false once written, and reads true when its file cannot be parsed.
 */
package com.galnozo.myusage.data.datastore

import android.app.Application
import androidx.datastore.preferences.preferencesDataStoreFile
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationPreferenceStoreTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun enabledUntilTurnedOffAndTheChoiceIsKept() = runBlocking {
        val store = NotificationPreferenceStore(context)
        assertTrue(store.getNotificationEnabled())
        store.setNotificationEnabled(false)
        assertFalse(store.getNotificationEnabled())
    }

    @Test
    fun unreadableFileReadsAsEnabled() = runBlocking {
        // Writes five arbitrary bytes to the push_prefs file, creating its folder first, so the
        // store finds a file it cannot parse.
        context.preferencesDataStoreFile("push_prefs").apply { parentFile!!.mkdirs() }.writeBytes(byteArrayOf(1, 2, 3, 4, 5))
        assertTrue(NotificationPreferenceStore(context).getNotificationEnabled())
    }
}
