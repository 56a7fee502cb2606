/*
 * Drives the app's network API classes and its push repository against a stub server, and checks
 * that each kind of answer arrives as its own NetworkResult subtype. The tests depend on fixed
 * stub data: the legacy login and password, its activation token, two account ids and a meter id.
 * Success results carry the raw response text, which the tests parse with Gson. The cases that
 * expect a connection error point at port 9 on the stub's host, where the tests expect no answer.
 */
package com.galnozo.myusage.data

import android.app.Application
import com.galnozo.myusage.AppRun
import com.galnozo.myusage.data.datastore.NotificationPreferenceStore
import com.galnozo.myusage.data.network.ActivationApi
import com.galnozo.myusage.data.network.AlertsApi
import com.galnozo.myusage.data.network.GetAccountApi
import com.galnozo.myusage.data.network.GetAccountV3Api
import com.galnozo.myusage.data.network.GetEBillDataApi
import com.galnozo.myusage.data.network.GetIntervalDataApi
import com.galnozo.myusage.data.network.GetPaymentsApi
import com.galnozo.myusage.data.network.NetworkResult
import com.galnozo.myusage.data.network.OutageApi
import com.galnozo.myusage.data.network.OutageV3Api
import com.galnozo.myusage.data.network.PushRegisterApi
import com.galnozo.myusage.data.network.RemoteDataSource
import com.galnozo.myusage.data.repository.PushRepository
import com.galnozo.myusage.domain.PushSessionManager
import com.galnozo.myusage.models.db.AppDatabaseV3
import com.galnozo.myusage.utils.GlobalUiLoader
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.concurrent.Executors

/** The app's own remote-call classes against the stub backend: each answer kind becomes its NetworkResult. */
@RunWith(RobolectricTestRunner::class)
class RemoteCallsTest {
    /**
     * The Robolectric application; the APIs, the push repository, its session manager, its
     * preference store and its database all get this same context.
     */
    private val context: Application = RuntimeEnvironment.getApplication()

    companion object {
        // @JvmStatic with @BeforeClass makes JUnit call server once, before any test in the class,
        // so every test shares one stub server.
        @JvmStatic
        @BeforeClass
        fun server() = AppRun.startServer()
    }

    /**
     * An empty testUrl passes false with an empty URL; any other value passes true with that URL,
     * which is how the last activation case reaches an unanswered port.
     */
    private fun activate(user: String, password: String, testUrl: String = "") =
        ActivationApi().activate(context, mapOf("UserName" to user, "Password" to password), testUrl.isNotEmpty(), testUrl)

    @Test
    fun activationTellsSuccessWrongPasswordResetAndNoConnectionApart() {
        val ok = activate("legacy@example.com", "Legacy#123")
        assertTrue(ok is NetworkResult.Success)
        // The first element of the returned JSON array is the device record; its token is the same
        // TKN-LEGACY-1 that the other tests send.
        val device = JsonParser.parseString(ok.data as String).asJsonArray[0].asJsonObject
        assertEquals("TKN-LEGACY-1", device["activationToken"].asString)

        val wrong = activate("legacy@example.com", "nope")
        // A wrong password must be reported as ActivationError with a non-empty message, not as a
        // generic failure.
        assertTrue(wrong is NetworkResult.ActivationError)
        assertTrue(wrong.message!!.isNotEmpty())

        assertTrue(activate("reset@example.com", "Reset#123") is NetworkResult.ActivationResetPassword)

        val address = System.getProperty("stubserver.address", "127.0.0.1")
        assertTrue(activate("legacy@example.com", "Legacy#123", "http://$address:9/") is NetworkResult.ConnectionError)
    }

    @Test
    fun getAccountParsesTheLoginsAccountsAndAFaultMeansABadToken() {
        val api = GetAccountApi()
        val accounts = api.fetchAccounts(GetAccountApi.tokenParams("TKN-LEGACY-1", "device-1"), false, "legacy@example.com")
        assertTrue(accounts is NetworkResult.Success)
        val list = JsonParser.parseString(accounts.data as String).asJsonArray
        // Checks both the ids and their order as the stub returns them.
        assertEquals(listOf("1000101", "1000102"), list.map { it.asJsonObject["accountId"].asString })
        assertEquals(2, list[0].asJsonObject["meters"].asJsonArray.size())

        // An unknown token must map to GetAccountInvalidToken, not to a connection error or a
        // plain failure.
        assertTrue(api.fetchAccounts(GetAccountApi.tokenParams("no-such-token", "device-1"), false, "x") is NetworkResult.GetAccountInvalidToken)
    }

    @Test
    fun intervalDataGivesTheHoursOfTheDaysUpToLastDay() {
        val result = GetIntervalDataApi().fetchIntervals(
            GetIntervalDataApi.buildParams("device-1", "TKN-LEGACY-1", "300101", Date()), false, "300101", "1000101")
        assertTrue(result is NetworkResult.Success)
        val hours = JsonParser.parseString(result.data as String).asJsonArray
        // At least one full day of hourly entries is required; more may come, since the data runs
        // over several days up to the last one.
        assertTrue(hours.size() >= 24)
        assertEquals("300101", hours[0].asJsonObject["pamsMeterId"].asString)
    }

    /** A failed push registration must not leave the app's loader on: while it is on, every later push request is skipped. */
    @Test
    fun aPushRequestNobodyAnswersIsAConnectionErrorAndTakesTheLoaderDown() {
        // PushRepository needs a complete RemoteDataSource, so every API is constructed even
        // though this test makes only a push request.
        val push = PushRepository(
            RemoteDataSource(ActivationApi(), GetAccountV3Api(), GetAccountApi(), OutageV3Api(), PushRegisterApi(), AlertsApi(),
                GetIntervalDataApi(), GetPaymentsApi(), GetEBillDataApi(), OutageApi()),
            PushSessionManager(context), AppDatabaseV3.getDatabase(context).registeredPushDao(), NotificationPreferenceStore(context), context)
        val address = System.getProperty("stubserver.address", "127.0.0.1")
        // off this thread: the request's loader steps run on the main looper, which this thread turns
        val call = Executors.newSingleThreadExecutor().submit<NetworkResult<String>> {
            runBlocking {
                push.makePushRequest(mapOf("token" to "ST-2000301", "DeviceId" to "device-1"), false, true, true, "http://$address:9",
                    "2000301", "v3@example.com", "fcm-token", 35, "1.0", null, false)
            }
        }
        // Blocks this thread until the worker's future completes; AppRun.waitUntil does the
        // waiting.
        AppRun.waitUntil { call.isDone }
        // get rethrows as an ExecutionException anything the request threw, so an exception fails
        // here instead of passing silently.
        assertTrue(call.get() is NetworkResult.ConnectionError)
        assertFalse(GlobalUiLoader.getLoadingStateFlow().value)
    }
}
