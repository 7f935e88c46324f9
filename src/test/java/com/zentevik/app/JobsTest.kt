package com.zentevik.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JobsTest {
    @get:Rule(order = 0)
    val backend = StandIn()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun signIn(wallet: String = "w-1001", passcode: String = "2468") {
        rule.onNodeWithText("Wallet ID").performTextInput(wallet)
        rule.onNodeWithText("App passcode").performTextInput(passcode)
        rule.onNodeWithText("Sign in").performClick()
    }

    @Test
    fun signInLandsOnHome() {
        signIn()
        waitFor("Asha Rao")
        waitFor("₹5,000.00")
        rule.onNodeWithText("Recent activity").assertIsDisplayed()
    }
}
