/*
 * Screens shown once a payment has been submitted: a decline with its reason, a wait for approval,
 * and success or failure results. All share OutcomeColumn and OutcomeText, so they use one centred
 * layout. Only AwaitApprovalScreen has behaviour. It holds an SseClient stream while composed and
 * calls onSuccess or onFailure when an event for its rrn reports SUCCESS or FAILED. Decline and
 * waiting copy come from ReasonCodes.
 */
package com.zentevik.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zentevik.app.ReasonCodes
import com.zentevik.app.SseClient
import com.zentevik.app.fmtPaise
import com.zentevik.app.strOrNull
import com.zentevik.app.ui.components.CheckGlyph
import com.zentevik.app.ui.components.XGlyph
import com.zentevik.app.ui.theme.ZentevikGreen
import com.zentevik.app.ui.theme.ZentevikSubText
import kotlinx.coroutines.launch

/**
 * spacedBy with CenterVertically centres the whole group vertically and puts 12dp between
 * children.
 */
@Composable
private fun OutcomeColumn(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().statusBarsPadding().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        content = content,
    )
}

@Composable
private fun OutcomeText(title: String, vararg lines: String) {
    Text(title, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
    // Extra lines use the subdued colour beneath the title.
    lines.forEach { Text(it, color = ZentevikSubText, textAlign = TextAlign.Center) }
}

@Composable
fun DeclineScreen(declineCode: String, onBack: () -> Unit, onHome: () -> Unit) {
    // An unknown code still yields copy: RulesTest expects a generic title and a body naming the
    // code.
    val copy = ReasonCodes.forCode(declineCode)
    OutcomeColumn {
        XGlyph(color = MaterialTheme.colorScheme.error)
        OutcomeText(copy.title, copy.body)
        Button(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("Try again") }
        OutlinedButton(onClick = onHome, modifier = Modifier.fillMaxWidth()) { Text("Home") }
    }
}

// Waits on the live feed for this rrn's outcome; leaving the screen cancels the stream. Events
// arrive on OkHttp's thread and are handed to the composition's scope.
@Composable
fun AwaitApprovalScreen(npciRrn: String, onSuccess: () -> Unit, onFailure: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Keyed on npciRrn, so a new reference disposes the old stream and opens another.
    DisposableEffect(npciRrn) {
        EventSourceDisposable(
            SseClient.connect(onEvent = { event ->
                scope.launch {
                    // Events for other payments are ignored. So are states other than SUCCESS and
                    // FAILED, which leave the screen waiting.
                    if (event.strOrNull("npci_rrn") == npciRrn) {
                        when (event.strOrNull("state")) {
                            "SUCCESS" -> onSuccess()
                            "FAILED" -> onFailure()
                        }
                    }
                }
            })
        )
    }
    // The ALLOW copy doubles as the waiting text, with the reference line added beneath it.
    val copy = ReasonCodes.forCode("ALLOW")
    OutcomeColumn {
        CircularProgressIndicator()
        OutcomeText(copy.title, copy.body, "Reference $npciRrn")
    }
}

@Composable
fun ResultSuccessScreen(npciRrn: String, merchantName: String, amountPaise: Long, onDone: () -> Unit) {
    OutcomeColumn {
        CheckGlyph(color = ZentevikGreen)
        // fmtPaise turns 4500 paise into "₹45.00", giving "Paid ₹45.00" as JobsTest expects.
        OutcomeText("Paid ${fmtPaise(amountPaise)}", "to $merchantName", "Reference $npciRrn")
        Button(onClick = onDone, modifier = Modifier.fillMaxWidth()) { Text("Done") }
    }
}

@Composable
fun ResultFailureScreen(merchantName: String, amountPaise: Long, onDone: () -> Unit) {
    OutcomeColumn {
        XGlyph(color = MaterialTheme.colorScheme.error)
        // No reference line here, unlike the success screen.
        OutcomeText("Payment of ${fmtPaise(amountPaise)} failed", "to $merchantName")
        Button(onClick = onDone, modifier = Modifier.fillMaxWidth()) { Text("Done") }
    }
}
