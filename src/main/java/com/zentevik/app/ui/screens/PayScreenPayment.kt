package com.zentevik.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.runtime.MutableState
import com.zentevik.app.ApiException
import com.zentevik.app.Net
import java.util.UUID

/**
 * Drives the two-phase payment.
 *
 *  1. PREFLIGHT — get a fresh server-issued allow_token.
 *  2. INITIATE — exchange the allow_token + idempotency_key for an
 *     npci_rrn and a sheet_url.
 *
 * On ALLOW the approval-sheet link (sheet_url) is opened in a Custom Tab and
 * [onAwaitingApproval] is called with the rrn. On any other code we surface it via
 * [onDeclined]. The idempotency_key is generated once per call (at preflight) and
 * reused for initiate.
 */
internal suspend fun payScreenPayment(walletId: String, amount: Long, payeeMcc: Int, payeeVpa: String, onDeclined: (String) -> Unit, onAwaitingApproval: (rrn: String, payee: String, amountPaise: Long) -> Unit, payeeName: String, error: MutableState<String?>, context: Context, submitting: MutableState<Boolean>) {
    try {
        // One key per attempt: preflight and initiate share it, so a retried initiate can be
        // matched to this preflight, while a fresh tap starts a new payment.
        val idempotencyKey = UUID.randomUUID().toString()
        val preflight = Net.preflight(idempotencyKey, walletId, amount, payeeMcc, payeeVpa)
        // Any code other than ALLOW goes to onDeclined and stops before initiate, so no token is
        // requested.
        if (preflight.code != "ALLOW") {
            onDeclined(preflight.code)
            return
        }
        val allowToken = preflight.allowToken
        // ALLOW without a token is reported as an error, not a decline, since initiate cannot run
        // without it.
        if (allowToken == null) {
            error.value = "Approved but no token was issued \u2014 please try again."
            return
        }
        val initiated = Net.initiate(idempotencyKey, allowToken)
        // Failing to open the sheet must not stop navigation to the status screen.
        runCatching {
            CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(initiated.sheetUrl))
        }
        onAwaitingApproval(initiated.npciRrn, payeeName, amount)
    } catch (e: ApiException) {
        error.value = e.message ?: "That didn't go through. Please try again."
    } catch (e: Exception) {
        error.value = "Couldn't reach the server. Check your connection and try again."
    } finally {
        // Runs on every exit, including declines and the early returns, so the submit control is
        // re-enabled.
        submitting.value = false
    }
}
