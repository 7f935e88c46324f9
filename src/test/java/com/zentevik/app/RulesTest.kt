/*
 * Unit checks under Robolectric of rules the screens lean on: money formatting and parsing,
 * ReasonCodes' fallback copy, Net's error messages, and payScreenPayment's handling of ALLOW
 * without a token. answering starts a one-route HttpServer on a free loopback port and points the
 * zentevik.api system property at it. Net calls made inside answering therefore reach that server.
 * The call runs in runBlocking, and the server stops in finally even when it throws.
 */
package com.zentevik.app

import androidx.compose.runtime.mutableStateOf
import com.sun.net.httpserver.HttpServer
import com.zentevik.app.ui.screens.payScreenPayment
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The rules the jobs rest on: money, reason copy, Net's error text, ALLOW without a token. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /** A backend that answers every request with [status] and [body]. */
    private fun <T> answering(status: Int, body: String, call: suspend () -> T): T {
        // Port 0 lets the system choose a free port, read back from server.address below.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val bytes = body.toByteArray()
            // The length is declared before writing, and use closes the body to end the exchange.
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        System.setProperty("zentevik.api", "http://127.0.0.1:${server.address.port}")
        try {
            return runBlocking { call() }
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun fmtPaiseGroupsIndianStylePadsPaiseAndSignsNegatives() {
        // 123456789 paise is 1234567 rupees 89 paise: the last three digits are grouped first,
        // then pairs, giving 12,34,567.
        assertEquals("₹12,34,567.89", fmtPaise(123456789))
        // The paise part is padded to two digits: 99905 becomes 999.05.
        assertEquals("₹999.05", fmtPaise(99905))
        assertEquals("₹0.00", fmtPaise(0))
        assertEquals("-₹1,000.50", fmtPaise(-100050))
    }

    @Test
    fun rupeesToPaiseRoundsHalfUpAndRejectsWhatIsNotAPositiveAmount() {
        // Surrounding spaces are trimmed, and 50.005 rounds half up to 5001 paise.
        assertEquals(5001L, rupeesToPaise(" 50.005 "))
        assertEquals(5000L, rupeesToPaise("50"))
        // assertNull takes the input as its failure message, so a failure names the offending
        // string.
        listOf("", "0", "-1", "abc", "99999999999999999999").forEach { assertNull(it, rupeesToPaise(it)) }
    }

    @Test
    fun unknownReasonCodesGetTheGenericCopyNamingTheCode() {
        val copy = ReasonCodes.forCode("DECLINE_NEW")
        assertEquals("Payment couldn't proceed", copy.title)
        assertTrue(copy.body.contains("DECLINE_NEW"))
        // Lower-case "allow" has no explicit copy, so the lookup is case-sensitive.
        assertFalse(ReasonCodes.hasExplicitCopy("allow"))
    }

    @Test
    fun netErrorsCarryTheServerTextElseTheStatus() {
        val server = assertThrows(ApiException::class.java) {
            // The server's "error" field becomes the exception's message.
            answering(403, """{"error":"That wallet isn't yours"}""") { Net.directory() }
        }
        assertEquals("That wallet isn't yours", server.message)
        val plain = assertThrows(ApiException::class.java) { answering(502, "Bad gateway") { Net.directory() } }
        // A body that isn't the JSON shape falls back to a status line, and code keeps the status.
        assertEquals("Request failed (HTTP 502)", plain.message)
        assertEquals(502, plain.code)
    }

    @Test
    fun allowWithoutATokenIsAFormErrorNotANavigation() {
        val error = mutableStateOf<String?>(null)
        val submitting = mutableStateOf(true)
        answering(200, """{"code":"ALLOW","checks_run":["wallet_frozen"]}""") {
            // The two callbacks fail the test if the payment is treated as a decline or navigates
            // on.
            payScreenPayment(
                "w-1001", 4500, 5812, "chaipoint@okaxis", { fail("declined") }, { _, _, _ -> fail("navigated") },
                "Chai Point", error, RuntimeEnvironment.getApplication(), submitting,
            )
        }
        ShadowLooper.idleMainLooper() // applies the state writes before Robolectric resets the looper
        assertEquals("Approved but no token was issued \u2014 please try again.", error.value)
        // The flag is cleared on this path too, so the form can be submitted again.
        assertFalse(submitting.value)
    }
}
