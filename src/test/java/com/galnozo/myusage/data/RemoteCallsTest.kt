package com.galnozo.myusage.data

import android.app.Application
import com.galnozo.myusage.AppRun
import com.galnozo.myusage.data.network.ActivationApi
import com.galnozo.myusage.data.network.GetAccountApi
import com.galnozo.myusage.data.network.GetIntervalDataApi
import com.galnozo.myusage.data.network.NetworkResult
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

/** The app's own remote-call classes against the stub backend: each answer kind becomes its NetworkResult. */
@RunWith(RobolectricTestRunner::class)
class RemoteCallsTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = AppRun.startServer()
    }

    private fun activate(user: String, password: String, testUrl: String = "") =
        ActivationApi().activate(context, mapOf("UserName" to user, "Password" to password), testUrl.isNotEmpty(), testUrl)

    @Test
    fun activationTellsSuccessWrongPasswordResetAndNoConnectionApart() {
        val ok = activate("legacy@example.com", "Legacy#123")
        assertTrue(ok is NetworkResult.Success)
        val device = JsonParser.parseString(ok.data as String).asJsonArray[0].asJsonObject
        assertEquals("TKN-LEGACY-1", device["activationToken"].asString)

        val wrong = activate("legacy@example.com", "nope")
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
        assertEquals(listOf("1000101", "1000102"), list.map { it.asJsonObject["accountId"].asString })
        assertEquals(2, list[0].asJsonObject["meters"].asJsonArray.size())

        assertTrue(api.fetchAccounts(GetAccountApi.tokenParams("no-such-token", "device-1"), false, "x") is NetworkResult.GetAccountInvalidToken)
    }

    @Test
    fun intervalDataGivesTheHoursOfTheDaysUpToLastDay() {
        val result = GetIntervalDataApi().fetchIntervals(
            GetIntervalDataApi.buildParams("device-1", "TKN-LEGACY-1", "300101", Date()), false, "300101", "1000101")
        assertTrue(result is NetworkResult.Success)
        val hours = JsonParser.parseString(result.data as String).asJsonArray
        assertTrue(hours.size() >= 24)
        assertEquals("300101", hours[0].asJsonObject["pamsMeterId"].asString)
    }
}
