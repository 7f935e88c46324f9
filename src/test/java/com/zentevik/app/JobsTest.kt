/*
 * Drives MainActivity end to end under Robolectric against a local backend rule. It covers
 * sign-in, home, receipts, the pay form, declines, the approval sheet with its live feed, and
 * logout. Helpers find nodes by their shown text and answer activities started for a result. They
 * wait up to ten seconds for text because network calls run on real threads. payUpToSheet is the
 * shared path to the approval sheet, whose URL the last tests call to approve or decline.
 */
package com.zentevik.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.google.zxing.client.android.Intents
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** One test a job of JOBS.md, each through MainActivity against a fresh stubs/Backend.java. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class JobsTest {
    /**
     * Order 0 is the outer rule, so the backend is up before the activity launches and its first
     * load runs.
     */
    @get:Rule(order = 0)
    val backend = StandIn()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Lets calls in flight land before teardown: Robolectric clears the main looper between tests,
     * and a state write left pending there would stall Compose for every later test.
     */
    @After
    fun settle() {
        // A fixed pause; requests that outlast it can still write state after teardown.
        Thread.sleep(500)
        rule.waitForIdle()
    }

    /**
     * Substring match with a count, e.g. waitFor("Attach receipt", 2) waits until two rows offer
     * the button. It throws after ten seconds.
     */
    private fun waitFor(text: String, count: Int = 1) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size >= count
    }

    /**
     * Matches an editable node showing the text anywhere in it: its label, its placeholder (the
     * amount field's "0.00") or what has been typed.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))

    /**
     * Exact text, first match, since a word like "Pay" can appear on more than one node.
     */
    private fun tap(text: String) = rule.onAllNodesWithText(text).onFirst().performClick()

    private fun signIn(wallet: String = "w-1001", passcode: String = "2468") {
        field("Wallet ID").performTextInput(wallet)
        field("App passcode").performTextInput(passcode)
        tap("Sign in")
    }

    /**
     * A new activity instance in the same process; the saved preferences survive it.
     */
    private fun restart() = rule.activityRule.scenario.recreate()

    /** Answers the activity that the app started for a result (scanner or image picker). */
    private fun answer(data: Intent) {
        val waiting = shadowOf(rule.activity).nextStartedActivityForResult
        shadowOf(rule.activity).receiveResult(waiting.intent, Activity.RESULT_OK, data)
    }

    /** Fills the Pay form and submits it. */
    private fun pay(vpa: String, rupees: String) {
        field("Merchant VPA").performTextInput(vpa)
        // The amount field has no label to match, so it is found by its placeholder.
        field("0.00").performTextInput(rupees)
        tap("Continue")
    }

    /** Pays Chai Point ₹45 up to the approval sheet; returns the sheet's URL from the Custom Tab. */
    private fun payUpToSheet(): String {
        signIn()
        waitFor("Recent activity")
        tap("Pay")
        pay("chaipoint@okaxis", "45")
        waitFor("Policy check passed")
        // The sheet opens as an ACTION_VIEW intent, and the last path segment of its URL is the
        // rrn shown as "Reference …".
        val sheet = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sheet.action)
        waitFor("Reference ${sheet.data!!.lastPathSegment}")
        // Without this pause, an approve call could send its event before the stream is open, and
        // the screen would keep waiting.
        Thread.sleep(1_000) // the feed connects while the sheet is open
        return sheet.dataString!!
    }

    @Test
    fun startShowsLoginOrTheSavedSession() {
        waitFor("Wallet ID")
        // An expired token written straight to the preferences the session is read from. commit is
        // synchronous, so the restart sees it.
        rule.activity.getSharedPreferences("zentevik_session", 0).edit()
            .putString("token", "expired").putString("wallet_id", "w-1001").commit()
        restart()
        waitFor("Recent activity")
        waitFor("Not signed in") // the load fails: the server's error shows on Home
    }

    @Test
    fun signInSavesTheSessionAndRefusalsShowTheServerText() {
        rule.onNodeWithText("Brightmark").assertExists()
        rule.onNodeWithText("Sign in").assertIsNotEnabled()
        // A wrong passcode first, to check that the refusal text comes from the server.
        signIn(passcode = "0000")
        waitFor("Wrong wallet ID or passcode")
        // Replacement, not input, so the earlier text isn't appended to.
        field("Wallet ID").performTextReplacement("w-1002")
        field("App passcode").performTextReplacement("1357")
        tap("Sign in")
        waitFor("Vikram Das")
        waitFor("No payments yet.")
        // Home comes back with the name after a restart, so the session was stored.
        restart()
        waitFor("Vikram Das")
    }

    @Test
    fun homeShowsWalletNudgesAndRecentPayments() {
        signIn()
        waitFor("₹5,000.00")
        waitFor("Needs attention")
        waitFor("Payment failed") // FAILED_UPI_REJECTED has its own copy: its title shows
        waitFor("Attach a receipt for ₹340.00 at Metro Cabs.")
        // An exact match, so it finds the row, not the nudge sentence that also contains the name.
        rule.onNodeWithText("Inkwell Stationers").assertExists() // a row: the nudge only contains it
        rule.onNodeWithText("FAILED").assertExists()
        tap("Pay")
        waitFor("Scan to pay")
    }

    @Test
    fun receiptAttachesFromThePickerAndFailuresShowInTheRow() {
        signIn()
        // The fixture has two recent payments without a receipt.
        waitFor("Attach receipt", 2)
        tap("Attach receipt")
        // A zero-byte file; the server's refusal should show in the row.
        answer(Intent().setData(Uri.fromFile(File.createTempFile("empty", ".jpg"))))
        waitFor("The image is empty")
        tap("Attach receipt")
        val image = File.createTempFile("receipt", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        answer(Intent().setData(Uri.fromFile(image)))
        // One button left means a row switched to Attached, whose chip is checked next.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Attach receipt").fetchSemanticsNodes().size == 1 }
        rule.onAllNodesWithText("Receipt ✓").onFirst().assertExists()
    }

    @Test
    fun payChoosesAChipATypedVpaOrAScannedQr() {
        signIn()
        waitFor("Recent activity")
        tap("Pay")
        waitFor("Chai Point")
        rule.onNodeWithText("Continue").assertIsNotEnabled()
        tap("Chai Point")
        rule.onNodeWithText("Merchant VPA").assertIsNotEnabled() // the chip is the payee
        tap("Chai Point")
        rule.onNodeWithText("Merchant VPA").assertIsEnabled() // a second tap clears it
        tap("Scan to pay")
        answer(Intent().putExtra(Intents.Scan.RESULT, "upi://pay?pa=metrocabs@okicici&am=12.50"))
        field("Merchant VPA").assertTextContains("metrocabs@okicici")
        field("12.50").assertExists()
        tap("Scan to pay")
        answer(Intent().putExtra(Intents.Scan.RESULT, "upi:pay?pa=chaipoint@okaxis&am=45.50"))
        field("Merchant VPA").assertTextContains("chaipoint@okaxis")
        field("45.50").assertExists()
        rule.onNodeWithText("Continue").assertIsEnabled()
        rule.onNodeWithContentDescription("Back").performClick()
        waitFor("Recent activity")
    }

    @Test
    fun declinedPaymentShowsTheReasonThenTryAgainOrHome() {
        signIn()
        waitFor("Recent activity")
        tap("Pay")
        // A personal address is refused with its own title and body.
        pay("friend@okaxis", "10")
        waitFor("Personal payments aren't allowed")
        waitFor("That looks like a personal payment address")
        tap("Try again")
        waitFor("Scan to pay")
        // A second decline with a different reason, then Home instead of Try again.
        pay("lastcall.bar@okhdfc", "10")
        waitFor("Not an approved merchant type")
        tap("Home")
        waitFor("Recent activity")
    }

    @Test
    fun approvedPaymentOpensTheSheetAndTheFeedBringsSuccess() {
        val sheet = payUpToSheet()
        assertTrue(sheet.startsWith(backend.url + "/sheet/"))
        // Approving through the backend's sheet URL should reach the app as a SUCCESS event on the
        // feed.
        URL("$sheet/approve").readText()
        waitFor("Paid ₹45.00")
        // The typed VPA stands as the merchant name when no directory entry was chosen.
        waitFor("to chaipoint@okaxis")
        tap("Done")
        // The balance after the payment: ₹5,000.00 − ₹45.00 = ₹4,955.00, reloaded when Home
        // re-enters.
        waitFor("₹4,955.00")
    }

    @Test
    fun declinedSheetBringsTheFailureScreen() {
        URL(payUpToSheet() + "/decline").readText()
        waitFor("Payment of ₹45.00 failed")
        tap("Done")
        waitFor("Recent activity")
    }

    @Test
    fun logOutEndsTheSessionAndARestartStaysOnLogin() {
        signIn()
        waitFor("Recent activity")
        // Read before logging out, so the old token can be tried against the server.
        val token = rule.activity.getSharedPreferences("zentevik_session", 0).getString("token", null)
        tap("Log out")
        waitFor("Wallet ID")
        val nudges = URL(backend.url + "/v1/nudges").openConnection() as HttpURLConnection
        nudges.setRequestProperty("Authorization", "Bearer $token")
        assertEquals(401, nudges.responseCode) // the server ended the session too
        restart()
        waitFor("Wallet ID")
        // After the restart only the login screen is shown: no Home text is on screen.
        assertTrue(rule.onAllNodesWithText("Recent activity").fetchSemanticsNodes().isEmpty())
    }
}
